package com.zalletra.guestassistant.user

import io.reactivex.functions.Function
import io.swagger.client.model.ChatUserRegistrationDTO

/**
 * Merges the registration reply into the local user. Server ids, code and session replace the
 * local ones, and a local name is kept over the server's.
 */
internal class RegistrationDtoToUser(private val user: User) : Function<ChatUserRegistrationDTO, User> {

    override fun apply(it: ChatUserRegistrationDTO): User = with(user) {
        copy(
            code = it.code,
            accessToken = it.accessToken ?: user.accessToken,
            serverId = it.id.toLong(),
            userId = it.userId.toLong(),
            name = name ?: it.name,
            email = (it.email ?: email)?.takeUnless { it == UserRemoteRepositoryV2.placeholderEmail },
            phone = (it.telephone ?: phone)?.takeUnless { it == UserRemoteRepositoryV2.placeholderPhone },
            isDemo = false,
            sessionId = it.session.id,
        )
    }
}
