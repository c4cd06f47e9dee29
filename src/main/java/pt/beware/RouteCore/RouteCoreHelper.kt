package pt.beware.RouteCore

import com.renleren.common.CFApp
import com.zalletra.services.AppDatabaseHelper
import pt.beware.RouteCore.Sync.MySightApi

/** Where RouteCore syncs from: the app server's base URL and the app id. */
class RouteCoreConfiguration(val url: String, val appId: Int)

object RouteCoreHelper {
    /** Translation keys of RouteCore's yes / no answers. */
    @JvmStatic
    var YES = "Yes"
    @JvmStatic
    var NO = "No"

    @JvmStatic
    fun setup(configuration: RouteCoreConfiguration) {
        MySightApi.Get().setUrl(configuration.url)
        MySightApi.Get().setAppId(configuration.appId)
    }

    /**
     * Sets RouteCore up over the database bundled in the assets as `routeCore.db` (or [dbName]),
     * copied in place when none exists yet or when [overwrite].
     */
    @JvmStatic
    fun setupWithPrePopulatedDB(dbName: String, overwrite: Boolean, configuration: RouteCoreConfiguration) {
        val context = CFApp.storedContext
        val target = context.getDatabasePath(AppDatabaseHelper.DATABASE_NAME)
        if (overwrite || !target.exists()) {
            target.parentFile?.mkdirs()
            context.assets.open(dbName.ifEmpty { AppDatabaseHelper.DATABASE_NAME }).use { input ->
                target.outputStream().use { input.copyTo(it) }
            }
        }
        setup(configuration)
    }
}
