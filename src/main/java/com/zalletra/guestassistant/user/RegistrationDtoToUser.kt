/*
 * Turns a registration reply into an updated copy of the local User, storing the returned code and
 * session and clearing the demo flag.
 */
package com.zalletra.guestassistant.user

import io.reactivex.functions.Function
import io.swagger.client.model.ChatUserRegistrationDTO

internal class RegistrationDtoToUser(private val user: User) : Function<ChatUserRegistrationDTO, User> {

    override fun apply(dto: ChatUserRegistrationDTO): User = with(user) {
        // A missing access token keeps the old one; for example, a reply email equal to
        // placeholderEmail yields null.
        copy(
            code = dto.code,
            accessToken = dto.accessToken ?: user.accessToken,
            serverId = dto.id.toLong(),
            userId = dto.userId.toLong(),
            name = name ?: dto.name,
            email = (dto.email ?: email)?.takeUnless { it == UserRemoteRepositoryV2.placeholderEmail },
            phone = (dto.telephone ?: phone)?.takeUnless { it == UserRemoteRepositoryV2.placeholderPhone },
            isDemo = false,
            sessionId = dto.session.id,
        )
    }
}
