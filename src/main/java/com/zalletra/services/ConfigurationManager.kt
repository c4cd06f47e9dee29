package com.zalletra.services

/** The synced configuration, read from the local store once and kept until [clear]. */
object ConfigurationManager {
    @Volatile
    private var configuration: Configuration? = null

    @JvmStatic
    fun getConfiguration(): Configuration? = configuration
            ?: AppDatabaseHelper.getHelper().read("configuration", Configuration::class.java).firstOrNull()?.also { configuration = it }

    @JvmStatic
    fun clear() {
        configuration = null
    }
}
