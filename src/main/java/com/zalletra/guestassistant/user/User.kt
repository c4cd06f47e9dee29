/*
 * Persists a guest's profile and stay details as an ObjectBox entity that implements IUser. Its
 * status is derived on each read from the server ids, the access token, the name and the
 * local-edit flag. The check-in and check-out dates and the check-in location are stored as
 * strings through converters. The companion supplies an empty default user and trim-and-match
 * validators for names and phones.
 */
package com.zalletra.guestassistant.user

import android.util.Patterns
import com.zalletra.app.IUser
import com.zalletra.app.UserStatus
import com.zalletra.guestassistant.Coord
import com.zalletra.guestassistant.CoordConverter
import com.zalletra.guestassistant.requests.OffsetDateTimeConverter
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * The id defaults to 1 and is assignable, so a default-constructed User always carries id 1.
 */
@Entity
data class User(
    @Id(assignable = true)
    var id: Long = 1,

    var accessToken: String? = null,
    override var serverId: Long = 0L,
    var userId: Long = 0,
    override var code: String? = null,
    override var name: String? = null,
    override var email: String? = null,
    override var phone: String? = null,
    var isDemo: Boolean = false,
    override var countryIsoCode: String? = null,
    var appId: Long = 0L,
    var entityId: Long = 0L,
    @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
    var checkInDate: OffsetDateTime? = null,
    @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
    override var checkOutDate: OffsetDateTime? = null,
    @Convert(converter = CoordConverter::class, dbType = String::class)
    var checkinLocation: Coord? = null,

    override var room: String? = null,
    override val language: String? = null,
    var modifiedLocally: Boolean = true,
    override var reservationName: String? = null,
    override var reservationNumber: String? = null,
    override var pmsReservationNumber: String? = null,
    var roomValidated: Boolean = false,
    var isPreCheckinValidated: Boolean = false,
    var accountId: String? = null,
    var sessionId: Long? = null,
    var numberOfGuests: Int? = null,
    var title: String? = null
) : IUser {

    /**
     * Registration is checked first, so a registered user never reports NoData. For example,
     * serverId 5, userId 3 and a token give Registered only once modifiedLocally is false, and
     * that flag defaults to true.
     */
    override val status: UserStatus
        get() = if (isRegistered) {
            if (modifiedLocally) {
                UserStatus.NeedsUpdate
            } else {
                UserStatus.Registered
            }
        } else {
            if (hasEnoughDataToRegister) {
                UserStatus.NeedsRegistration
            } else {
                UserStatus.NoData
            }
        }

    val daysCheckedIn: Long?
        get() {
            val checkIn = checkInDate
            val checkOut = checkOutDate
            // Each date keeps its own offset before being truncated, so check-in at 23:00 on the
            // 10th and check-out at 01:00 on the 12th give 2. The result is negative if check-out
            // precedes check-in.
            return if (checkIn == null || checkOut == null) null else ChronoUnit.DAYS.between(checkIn.toLocalDate(), checkOut.toLocalDate())
        }

    val registrationTriggeringFields: List<String?>
        get() = listOf(name, email, phone, countryIsoCode)

    private val isRegistered: Boolean
        get() = serverId > 0 && userId > 0 && accessToken != null

    private val hasEnoughDataToRegister: Boolean
        get() = name != null

    override fun toString(): String {
        // This uses data-class equality, so any User whose fields all equal the defaults prints
        // "NO USER".
        return if (this == NONE) {
            "NO USER"
        } else {
            "User[$serverId, '$name', AppId:$appId, Lang:$language, $status, $checkOutDate, AccId:$accountId]"
        }
    }

    companion object {
        val NONE = User()

        /**
         * Because matches() tests the whole trimmed string, "Anne Marie" or "José" yields null.
         */
        private val NAME_REGEX by lazy { "[a-zA-Z]+".toRegex() }

        /**
         * @return null if the name is invalid
         */
        fun validateName(name: String?): String? =
            name?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { it.matches(NAME_REGEX) }

        /**
         * @return null if the phone is invalid
         */
        fun validatePhone(phone: String?): String? =
            phone?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { it.matches(Patterns.PHONE.toRegex()) }
    }
}
