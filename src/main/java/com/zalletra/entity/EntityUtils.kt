package com.zalletra.entity

import com.zalletra.services.Entity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pt.beware.RouteCore.RouteCore

object EntityUtils {
    /** The entity's image, else the galleries of the places at the entity's location. */
    fun getEntityOrLocationMultimedias1(entity: Entity): Single<List<String>> = Single.fromCallable {
        listOfNotNull(entity.imageUrlEntity).ifEmpty {
            RouteCore.getCore().getPoints()
                .filter { it.latitude == entity.latitude && it.longitude == entity.longitude }
                .flatMap { it.gallery }
        }
    }.subscribeOn(Schedulers.io())
}
