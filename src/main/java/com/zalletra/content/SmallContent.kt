package com.zalletra.content

import com.zalletra.services.EntityRequest

/** What a small card shows of [original]: a title and an image. */
class SmallContent<T>(val original: T, val title: String?, val imageUrl: String?) {
    companion object {
        operator fun invoke(request: EntityRequest) = SmallContent(request, request.name, request.imageUrl)
    }
}

object SmallContentAdapter {
    /** The cards of the first [n] items. */
    fun <T> convert(n: Int, items: List<T>, map: (T) -> SmallContent<T>): List<SmallContent<T>> = items.take(n).map(map)
}
