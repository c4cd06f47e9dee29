/*
 * Merges server DTOs into a copy of the local User. Both keep a local name over the server's, and
 * they prefer the server email and phone, passing each through notEquals with its placeholder. The
 * registration merge also takes the server code, keeps the old access token when none is returned,
 * and sets modifiedLocally.
 */
package com.zalletra.guestassistant.user

import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ChatUserRegistrationDTO

private fun User.merge(dto: ChatUserRegistrationDTO): User = copy(
        userId = dto.userId.toLong(),
        serverId = dto.id,
        sessionId = dto.session.id,
        modifiedLocally = true,
        accessToken = dto.accessToken ?: this.accessToken,
        code = dto.code,
        name = name ?: dto.name,
        email = (dto.email ?: email).notEquals(UserRemoteRepositoryV2.placeholderEmail),
        phone = (dto.telephone ?: phone).notEquals(UserRemoteRepositoryV2.placeholderPhone)
)


private fun User.merge(dto: ChatUserFullDTO): User = copy(
        userId = dto.userId.toLong(),
        serverId = dto.id,
        sessionId = dto.session.id,
        name = name ?: dto.name,
        email = (dto.email ?: email).notEquals(UserRemoteRepositoryV2.placeholderEmail),
        phone = (dto.telephone ?: phone).notEquals(UserRemoteRepositoryV2.placeholderPhone)
)
