package com.zalletra.guestassistant.user

import io.reactivex.functions.Function
import io.swagger.client.model.ChatUserFullDTO

/**
 * Like RegistrationDtoToUser, but it keeps the local code, access token and demo flag as they are.
 */
internal class FullDtoToUser(private val user: User) : Function<ChatUserFullDTO, User> {

    override fun apply(it: ChatUserFullDTO): User = with(user) {
        copy(
            serverId = it.id.toLong(),
            userId = it.userId.toLong(),
            name = (name ?: it.name),
            email = (it.email ?: email)?.takeUnless { it == UserRemoteRepositoryV2.placeholderEmail },
            phone = (it.telephone ?: phone)?.takeUnless { it == UserRemoteRepositoryV2.placeholderPhone },
            sessionId = it.session.id,
        )
    }
}
