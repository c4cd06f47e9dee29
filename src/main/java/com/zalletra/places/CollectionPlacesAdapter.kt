package com.zalletra.places

import java.util.concurrent.Executor
import java.util.concurrent.Executors

abstract class CollectionPlacesAdapter {
    companion object {
        /** Runs the cells' image and rating look-ups off the main thread. */
        @JvmField
        val EXECUTOR: Executor = Executors.newFixedThreadPool(2)
    }
}
