/*
 * Registers and updates an end user on the server, converting the local User to generated request
 * DTOs and mapping replies back. Registration sends a full DTO and merges the reply through
 * RegistrationDtoToUser. A profile update sends an update DTO, merges the reply through
 * FullDtoToUser, then pushes stay details to the stays API before emitting the user. Blank email
 * and phone go out as placeholder constants that both mappers turn back into null. The builders
 * throw IllegalArgumentException for a missing name, code, entity ID or app ID.
 */
package com.zalletra.guestassistant.user

import com.renleren.common.utils.CFLocation
import com.zalletra.api.ApplicationDTOSimple
import com.zalletra.api.ChatUserDTOSimple
import com.zalletra.api.ChatUserHistoryRecordDTOSimple
import com.zalletra.api.EntityDTOSimple
import com.zalletra.app.AppObservables
import com.zalletra.guestassistant.Coord
import com.zalletra.guestassistant.CountryIsoCodeToServerId
import com.zalletra.guestassistant.stays.ApiStays

import io.reactivex.Completable
import io.reactivex.Single
import io.swagger.client.api.EndUsersApi
import io.swagger.client.model.ApplicationDTO
import io.swagger.client.model.ChatUserFullDTO
import io.swagger.client.model.ChatUserHistoryRecordDTO
import io.swagger.client.model.ChatUserUpdateProfileDTO
import io.swagger.client.model.CountryDTO
import io.swagger.client.model.EntityDTO
import io.swagger.client.model.GeoPointDTO

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

class UserRemoteRepositoryV2(
    private val endUsersApi: EndUsersApi, private val countryConverter: CountryIsoCodeToServerId
) : UserRemoteRepository, KoinComponent {

    /**
     * Resolved lazily from Koin on first access, not at construction.
     */
    private val userRepo: UserRepositoryInterface by inject()

    companion object {
        private val TAG: String = UserRemoteRepositoryV2::class.java.simpleName
        // Sent in place of a blank phone at registration and turned back into null by both
        // mappers; placeholderEmail works the same way for email.
        const val placeholderPhone = "00000000"
        const val placeholderEmail = "no_email@no.email"
    }

    /**
     * Deferred so that an IllegalArgumentException from toDTO surfaces as an error of the Single
     * at subscription, not as a throw from register.
     */
    override fun register(user: User): Single<User> = Single.defer {
        endUsersApi.endUsersRegister(toDTO(user)).firstOrError().map(RegistrationDtoToUser(user))
    }

    /**
     * Unlike register this is not deferred, so toUpdateDTO throws at call time; the merged user is
     * emitted only after updateStay completes, and a stay failure fails the whole Single.
     */
    override fun updateProfile(user: User): Single<User> =
        endUsersApi.endUsersUpdateProfile(
            user.serverId, toUpdateDTO(
                user
            )
        ).firstOrError().map(FullDtoToUser(user)).flatMap { updateStay(it).toSingleDefault(it) }

    /**
     * Updates the user's stay in the stays API
     */
    internal fun updateStay(userData: User): Completable =
        with(userData) {
            val roomNumber = room ?: ""
            val chatUserId = serverId
            val guestAccountId = accountId
            // Without an account ID there is no stay to update, so it completes at once; otherwise
            // accountId must parse as a Long, or toLong throws while the request is built.
            if (guestAccountId.isNullOrEmpty()) return Completable.complete()

            val staysApi = ApiStays()

            return staysApi.updateStay(
                chatUserId,
                sessionId, ChatUserHistoryRecordDTOSimple(
                    userData.sessionId,
                    ChatUserDTOSimple(chatUserId),
                    EntityDTOSimple(userData.entityId),
                    ApplicationDTOSimple(userData.appId),
                    checkInDate?.truncatedTo(ChronoUnit.SECONDS)
                        ?.format(DateTimeFormatter.ISO_DATE_TIME),
                    checkOutDate?.withOffsetSameInstant(ZoneOffset.UTC)
                        ?.truncatedTo(ChronoUnit.SECONDS)
                        ?.format(DateTimeFormatter.ISO_DATE_TIME),
                    roomNumber,
                    reservationNumber,
                    guestAccountId.toLong(),
                )
            ).ignoreElement()
        }

    /**
     * Builds the registration body: serverId 0 and a userId of 0 or less are sent as null IDs, a
     * missing code or an entityId or appId of 0 or less throws, and a missing check-in location
     * falls back to Coord(CFLocation(0.0, 0.0)).
     */
    internal fun toDTO(user: User): ChatUserFullDTO {
        return ChatUserFullDTO().id(if (user.serverId != 0L) user.serverId else null)
            .userId(user.userId.takeIf { it > 0 }?.toInt()).code(user.code ?: throw IllegalArgumentException("Code is null!"))
            .isDemo(user.isDemo).name(nameWithStuff(user)).email(
                user.email?.trim()?.takeIf { it.isNotEmpty() } ?: placeholderEmail).telephone(
                user.phone?.trim()?.takeIf { it.isNotEmpty() } ?: placeholderPhone).country(
                convertCountry(user.countryIsoCode)).session(
                ChatUserHistoryRecordDTO().hospitality(EntityDTO().id(user.entityId.takeIf { it > 0 } ?: throw IllegalArgumentException("Entity ID [${user.entityId}] is not valid!")))
                    .application(ApplicationDTO().id(user.appId.takeIf { it > 0 } ?: throw IllegalArgumentException("AppId [${user.appId}] is not valid!"))).platform(
                        if (AppObservables.build.isGP()) ChatUserHistoryRecordDTO.PlatformEnum.GUESTUPHONE
                        else ChatUserHistoryRecordDTO.PlatformEnum.B2BAPP).mobileOS(
                        ChatUserHistoryRecordDTO.MobileOSEnum.ANDROID).coordinates((user.checkinLocation ?: Coord(CFLocation(0.0, 0.0))).let { (lat, lon) -> GeoPointDTO().latitude(lat).longitude(lon) }).checkInDate(
                        user.checkInDate).checkOutDate(user.checkOutDate).room(
                        user.room))
    }

    /**
     * Builds the same session record as toDTO does, with the same validation and the same defaults
     * for platform, OS and coordinates.
     */
    private fun toSession(user: User): ChatUserHistoryRecordDTO? {
        return ChatUserHistoryRecordDTO()
            .hospitality(EntityDTO().id(user.entityId.takeIf { it > 0 } ?: throw IllegalArgumentException("Entity ID [${user.entityId}] is not valid!")))
            .application(ApplicationDTO().id(user.appId.takeIf { it > 0 } ?: throw IllegalArgumentException("AppId [${user.appId}] is not valid!"))).platform(
                if (AppObservables.build.isGP()) ChatUserHistoryRecordDTO.PlatformEnum.GUESTUPHONE
                else ChatUserHistoryRecordDTO.PlatformEnum.B2BAPP).mobileOS(
                ChatUserHistoryRecordDTO.MobileOSEnum.ANDROID).coordinates((user.checkinLocation ?: Coord(CFLocation(0.0, 0.0))).let { (lat, lon) -> GeoPointDTO().latitude(lat).longitude(lon) }).checkInDate(
                user.checkInDate).checkOutDate(user.checkOutDate).room(
                user.room)
    }


    /**
     * Unlike toDTO, the user ID is required (0 or less throws after toInt), the phone is sent
     * unchanged without a placeholder, and a null country code sends a null country.
     */
    private fun toUpdateDTO(user: User): ChatUserUpdateProfileDTO {
        return ChatUserUpdateProfileDTO().chatUserId(user.serverId).userId(
            user.userId.toInt().takeIf { it > 0 } ?: throw IllegalArgumentException("UserID is not set!")
        ).code(user.code ?: throw IllegalArgumentException("Code is null!"))
            .name(nameWithStuff(user)).email(
                user.email?.trim()?.takeIf { it.isNotEmpty() } ?: placeholderEmail).telephone(
                user.phone).country(
                user.countryIsoCode?.let { countryConverter.countryDTO(it) })
    }

    /**
     * Example: name "Ann", room "12" gives "Ann (12)". On GP builds the gpId goes before the room,
     * with "ZalleTraPhone" shortened to "GP". A blank name throws.
     */
    private fun nameWithStuff(user: User): String {
        val name = user.name?.trim()?.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("Name is null!")
        // On a non-GP build with no room, only the trimmed name is returned; a blank room such as
        // "  " adds no suffix.
        return name + (if (!AppObservables.build.isGP()) "" else (" (" + AppObservables.gpId.replace(
            "ZalleTraPhone", "GP"
        ) + ")")) + (user.room?.trim()?.takeIf { it.isNotEmpty() }?.let { " ($it)" }
            ?: "")
    }

    /**
     * A null ISO code gives null without calling the converter.
     */
    private fun convertCountry(countryCode: String?): CountryDTO? = countryCode?.let { countryConverter.countryDTO(it) }
}
