/*
 * Turns a full chat-user reply into an updated copy of the local User after a profile update.
 */
package com.zalletra.guestassistant.user

import io.reactivex.functions.Function
import io.swagger.client.model.ChatUserFullDTO

internal class FullDtoToUser(private val user: User) : Function<ChatUserFullDTO, User> {

    override fun apply(dto: ChatUserFullDTO): User = with(user) {
        // Local name wins; server email and phone win, and placeholder values become null.
        copy(
            serverId = dto.id.toLong(),
            userId = dto.userId.toLong(),
            name = (name ?: dto.name),
            email = (dto.email ?: email)?.takeUnless { it == UserRemoteRepositoryV2.placeholderEmail },
            phone = (dto.telephone ?: phone)?.takeUnless { it == UserRemoteRepositoryV2.placeholderPhone },
            sessionId = dto.session.id,
        )
    }
}
