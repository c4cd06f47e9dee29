/*
 * Retrofit declarations of the hotel cloud's reservation, check-in and membership calls, and the
 * Gson models of their JSON bodies. Each call POSTs one request object and returns a Single that
 * emits the decoded reply once, or fails with HttpException on a non-2xx status. @SerializedName
 * maps the Kotlin fields to the lower-case keys used on the wire. Status codes, stages and
 * identity values travel as strings, and the enums list their known values.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The Pestana hotel cloud's calls (Basic auth, JSON bodies). */
interface PestanaApiInterface {
    /**
     * Looks up one reservation from its confirmation number and the guest's surname.
     */
    @POST("Reservation/SearchReservationByConfirmationNumber")
    fun Reservation_SearchReservationByConfirmationNumber(@Body body: SearchByConfirmationNumberRequest): Single<ReservationResponse>

    /**
     * The reply's room number is nullable, and its status reports success or failure.
     */
    @POST("CheckIn/OnlineCheckIn")
    fun CheckIn_OnlineCheckIn(@Body body: OnlineCheckInRequest): Single<OnlineCheckInResponse>

    /**
     * Returns reservations with their stage, which ReservationStatusMapper reduces to the first
     * entry.
     */
    @POST("Reservation/CheckReservationStatus")
    fun Reservation_CheckReservationStatus(@Body body: CheckReservationStatusRequest): Single<ReservationResponse>

    /**
     * Member login; a success carries the member's Guest profile.
     */
    @POST("Membership/Login")
    fun PestanaLogin(@Body body: MembershipLoginRequest): Single<PestanaLoginResponse>

    @POST("Reservation/SearchReservationByMembershipNumber")
    fun Reservation_SearchReservationByMembershipNumber(@Body body: SearchByMembershipRequest): Single<ReservationResponse>
}

enum class Cod { OK, KO }

/**
 * The status object that comes with each reply; message is optional.
 */
data class PestanaStatus(@SerializedName("cod") val cod: String, @SerializedName("message") val message: String? = null)

data class PestanaLoginResponse(@SerializedName("status") val status: PestanaStatus?, @SerializedName("profile") val profile: Guest?)

/**
 * status is declared non-null, but Gson fills fields by reflection, so a reply without it still
 * yields null here.
 */
data class OnlineCheckInResponse(@SerializedName("status") val status: PestanaStatus, @SerializedName("roomnumber") val roomNumber: String?)

data class ReservationResponse(@SerializedName("status") val status: PestanaStatus?, @SerializedName("reservations") val reservations: List<Reservation>?)

data class ReservationStatus(val confirmationNumber: String?, val stage: String?)

data class SearchByConfirmationNumberRequest(
    @SerializedName("hotelcode") val hotelCode: String?,
    @SerializedName("confirmationnumber") val confirmationNumber: String,
    @SerializedName("surname") val surname: String
)

/**
 * Gson leaves null fields out by default, so hotelcode is omitted from the body unless it is set.
 */
data class CheckReservationStatusRequest(
    @SerializedName("hotelcode") val hotelCode: String? = null,
    @SerializedName("confirmationnumber") val confirmationNumber: String
)

data class MembershipLoginRequest(@SerializedName("login") val emailOrMembershipNumber: String, @SerializedName("password") val password: String)

/**
 * A null fromDate is likewise left out of the JSON.
 */
data class SearchByMembershipRequest(
    @SerializedName("hotelcode") val hotelCode: String,
    @SerializedName("membershipnumber") val membershipNumber: String,
    @SerializedName("fromdate") val fromDate: String?
)

/**
 * Dates and the document type are plain strings; Type's names list the known document types.
 */
data class Identity(
    @SerializedName("type") val type: String,
    @SerializedName("number") val number: String,
    @SerializedName("issuer") val issuer: String,
    @SerializedName("expiration") val expiration: String,
    @SerializedName("nationality") val nationality: Nationality?,
    @SerializedName("birthdate") val birthdate: String
)

/** Identity document types. */
enum class Type { PASSPORT, ID_CARD, DRIVING_LICENCE }

/** Reservation stages of the Pestana cloud. */
enum class Stage { CHECKIN_READY, CHECKED_IN }

/** ISO 3166 alpha-2 country codes. */
enum class Nationality {
    /**
     * Gson matches constant names to the JSON value exactly and gives null for a code not listed,
     * which fits the nullable nationality field.
     */
    AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI, BJ,
    BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN, CO, CR,
    CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR,
    GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU,
    ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ,
    LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ,
    MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF,
    PG, PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI,
    SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR,
    TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, YE, YT, ZA, ZM, ZW
}
