package com.zalletra.services

import com.renleren.common.utils.Log

/** The synced entity, read from the local store once and kept until [clear]. */
object EntityRepository {
    @Volatile
    private var entity: Entity? = null

    @JvmStatic
    fun getEntity(): Entity? = entity ?: AppDatabaseHelper.getHelper().read("entity", Entity::class.java).firstOrNull()?.also { entity = it }

    /** Like [getEntity], but null when the store can't be read. */
    fun tryGetEntity(): Entity? = try {
        getEntity()
    } catch (e: Exception) {
        Log.w("EntityRepository", e)
        null
    }

    @JvmStatic
    fun clear() {
        entity = null
    }
}
