package com.zalletra.screens

import io.reactivex.Single

/** A host screen that asks for the location permission once and shares the answer with its fragments. */
interface HasLocationPermission {
    val locationPermissionOk: Single<Boolean>
}
