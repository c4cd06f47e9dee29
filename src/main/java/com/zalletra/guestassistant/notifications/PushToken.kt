/*
 * A push token stored with the app, entity, user and server ids it belongs to; the id is
 * assignable, so the caller supplies the row id.
 */
package com.zalletra.guestassistant.notifications

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class PushToken(
    @Id(assignable = true)
    var id: Long = 0,

    var token: String? = null,
    var appId: Long = 0,
    var entityId: Long = 0,
    var userId: Long = 0,
    var serverId: String? = null
)
