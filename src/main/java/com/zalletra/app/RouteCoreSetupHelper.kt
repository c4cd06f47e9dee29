package com.zalletra.app

import com.zalletra.common.Registry
import pt.beware.RouteCore.RouteCoreConfiguration
import pt.beware.RouteCore.RouteCoreHelper

/** Points RouteCore at the app server and the current app id; safe to call again. */
object RouteCoreSetupHelper {
    fun getRouteCoreConfiguration() = RouteCoreConfiguration(AppObservables.build.server.app, Registry.appId ?: 0)

    fun setup() = RouteCoreHelper.setup(getRouteCoreConfiguration())
}
