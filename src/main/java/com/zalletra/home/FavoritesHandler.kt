package com.zalletra.home

import io.reactivex.Completable

/**
 * Re-links the user's favourites to freshly synced content. This build keeps no favourites (no
 * favourites store exists), so there is never anything to do.
 */
object FavoritesHandler {
    fun populateFavoritesRelationsIfNeeded(): Completable = Completable.complete()
}
