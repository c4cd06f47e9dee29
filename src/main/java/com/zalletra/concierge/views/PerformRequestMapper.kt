/*
 * An RxJava Function that takes an (Entity, User) pair and returns a copy of the user. The entity
 * id and app id come from the entity, and the contact fields and room come from the constructor.
 */
package com.zalletra.concierge.views

import com.zalletra.guestassistant.user.User
import com.zalletra.services.Entity
import io.reactivex.functions.Function
import kotlin.Pair

class PerformRequestMapper(
  val name: String,
  val phone: String,
  val email: String,
  val room: String
) : Function<Pair<Entity, User>, User> {
  override fun apply(it: Pair<Entity, User>): User {
    val entity = it.first
    val user = it.second
    return user.copy(entityId = entity.id.toLong(), appId = entity.appId, name = name, phone = phone, email = email, room = room)
  }
}
