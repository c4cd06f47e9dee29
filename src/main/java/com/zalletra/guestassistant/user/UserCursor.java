/*
 * Writes a User into an ObjectBox store. It reads each field, marks null fields as skipped slots,
 * converts date and location values to their stored String form, and passes the values to the
 * native cursor in a fixed series of collect calls. The Factory builds one cursor per transaction
 * and cursor handle, and every property id comes from User_, so the two files must agree. In put,
 * the first call opens the record, the middle calls add to it, and only the last call, which
 * carries the object's key, completes it and returns its id.
 */
package com.zalletra.guestassistant.user;

import com.zalletra.guestassistant.Coord;
import com.zalletra.guestassistant.CoordConverter;
import com.zalletra.guestassistant.requests.OffsetDateTimeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.OffsetDateTime;

/**
 * Cursor used by {@link User_}'s query and property fields.
 *
 * You should usually not need to work with cursors directly, as higher level constructs
 * can be used for data access (e.g. {@link io.objectbox.query.Query} and
 * {@link io.objectbox.relation.ToMany}).
 *
 * @see io.objectbox.Cursor
 */
public final class UserCursor extends Cursor<User> {
    /** Factory/creator to create a cursor for the entity class {@link User}. */
    @Internal
    static final class Factory implements CursorFactory<User> {
        /**
         * The store calls this with an open transaction and a native cursor handle, and each call
         * returns a new cursor bound to both.
         */
        @Override
        public Cursor<User> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Reads an entity's key through the same getter instance that User_ exposes.
     */
    private static final User_.UserIdGetter ID_GETTER = User_.__ID_GETTER;

    /**
     * These property ids are cached from User_'s Property fields, so accessToken, for example, is
     * written under id 13 as declared there; renumbering in User_ changes what these constants
     * hold.
     */
    private final static int __ID_accessToken = User_.accessToken.id;
    private final static int __ID_serverId = User_.serverId.id;
    private final static int __ID_userId = User_.userId.id;
    private final static int __ID_code = User_.code.id;
    private final static int __ID_name = User_.name.id;
    private final static int __ID_email = User_.email.id;
    private final static int __ID_phone = User_.phone.id;
    private final static int __ID_isDemo = User_.isDemo.id;
    private final static int __ID_countryIsoCode = User_.countryIsoCode.id;
    private final static int __ID_appId = User_.appId.id;
    private final static int __ID_entityId = User_.entityId.id;
    private final static int __ID_checkInDate = User_.checkInDate.id;
    private final static int __ID_checkOutDate = User_.checkOutDate.id;
    private final static int __ID_checkinLocation = User_.checkinLocation.id;
    private final static int __ID_room = User_.room.id;
    private final static int __ID_language = User_.language.id;
    private final static int __ID_modifiedLocally = User_.modifiedLocally.id;
    private final static int __ID_reservationName = User_.reservationName.id;
    private final static int __ID_reservationNumber = User_.reservationNumber.id;
    private final static int __ID_pmsReservationNumber = User_.pmsReservationNumber.id;
    private final static int __ID_roomValidated = User_.roomValidated.id;
    private final static int __ID_isPreCheckinValidated = User_.isPreCheckinValidated.id;
    private final static int __ID_accountId = User_.accountId.id;
    private final static int __ID_sessionId = User_.sessionId.id;
    private final static int __ID_numberOfGuests = User_.numberOfGuests.id;
    private final static int __ID_title = User_.title.id;

    /**
     * Each cursor has its own converter instances, which turn an OffsetDateTime into the String
     * stored for the check-in and check-out properties.
     */
    private final OffsetDateTimeConverter checkInDateConverter = new OffsetDateTimeConverter();
    private final OffsetDateTimeConverter checkOutDateConverter = new OffsetDateTimeConverter();

    /**
     * Turns a Coord into the String stored for checkinLocation.
     */
    private final CoordConverter checkinLocationConverter = new CoordConverter();

    public UserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Passes the User_ entity info so that the base cursor knows this entity's properties.
        super(tx, cursor, User_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(User entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(User entity) {
        // A null field gets slot id 0, which the collect call skips, so the property stays unset
        // rather than being written with some value; for example, a null accessToken gives __id1 =
        // 0 and the paired value is ignored.
        String accessToken = entity.getAccessToken();
        int __id1 = accessToken != null ? __ID_accessToken : 0;
        String code = entity.getCode();
        int __id3 = code != null ? __ID_code : 0;
        String name = entity.getName();
        int __id4 = name != null ? __ID_name : 0;
        String email = entity.getEmail();
        int __id5 = email != null ? __ID_email : 0;
        // First call of the chain: PUT_FLAG_FIRST starts a new record, and the key argument 0 here
        // is not used, since only the completing call supplies the key. Each of these calls
        // carries four string slots.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, accessToken,
                __id3, code,
                __id4, name,
                __id5, email);

        String phone = entity.getPhone();
        int __id7 = phone != null ? __ID_phone : 0;
        String countryIsoCode = entity.getCountryIsoCode();
        int __id8 = countryIsoCode != null ? __ID_countryIsoCode : 0;
        OffsetDateTime checkInDate = entity.getCheckInDate();
        int __id10 = checkInDate != null ? __ID_checkInDate : 0;
        OffsetDateTime checkOutDate = entity.getCheckOutDate();
        int __id11 = checkOutDate != null ? __ID_checkOutDate : 0;
        // The middle calls pass flag 0 to add to the record started above; the converters run only
        // when the slot id is non-zero, so they never receive null.
        collect400000(cursor, 0, 0,
                __id7, phone,
                __id8, countryIsoCode,
                __id10, __id10 != 0 ? checkInDateConverter.convertToDatabaseValue(checkInDate) : null,
                __id11, __id11 != 0 ? checkOutDateConverter.convertToDatabaseValue(checkOutDate) : null);

        Coord checkinLocation = entity.getCheckinLocation();
        int __id12 = checkinLocation != null ? __ID_checkinLocation : 0;
        String room = entity.getRoom();
        int __id15 = room != null ? __ID_room : 0;
        String language = entity.getLanguage();
        int __id16 = language != null ? __ID_language : 0;
        String reservationName = entity.getReservationName();
        int __id14 = reservationName != null ? __ID_reservationName : 0;
        // The order of slots within a call does not have to follow property id order, because each
        // value is matched by the id passed beside it.
        collect400000(cursor, 0, 0,
                __id12, __id12 != 0 ? checkinLocationConverter.convertToDatabaseValue(checkinLocation) : null,
                __id15, room,
                __id16, language,
                __id14, reservationName);

        String reservationNumber = entity.getReservationNumber();
        int __id19 = reservationNumber != null ? __ID_reservationNumber : 0;
        String pmsReservationNumber = entity.getPmsReservationNumber();
        int __id20 = pmsReservationNumber != null ? __ID_pmsReservationNumber : 0;
        String accountId = entity.getAccountId();
        int __id23 = accountId != null ? __ID_accountId : 0;
        String title = entity.getTitle();
        int __id26 = title != null ? __ID_title : 0;
        collect400000(cursor, 0, 0,
                __id19, reservationNumber,
                __id20, pmsReservationNumber,
                __id23, accountId,
                __id26, title);

        // The Integer is unboxed only when it is non-null; when it is null, __id25 is 0, and the
        // placeholder 0 that is sent is ignored.
        Integer numberOfGuests = entity.getNumberOfGuests();
        int __id25 = numberOfGuests != null ? __ID_numberOfGuests : 0;
        // The four leading empty slots and the two trailing ones are passed with id 0, so they are
        // skipped. The filled slots take three long values and three int values. The booleans are
        // stored as 1 or 0, and they and the primitive long ids are written on every put.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_serverId, entity.getServerId(),
                __ID_userId, entity.getUserId(),
                __ID_appId, entity.getAppId(),
                __id25, __id25 != 0 ? numberOfGuests : 0,
                __ID_isDemo, entity.isDemo() ? 1 : 0,
                __ID_modifiedLocally, entity.getModifiedLocally() ? 1 : 0,
                0, 0, 0, 0);

        Long sessionId = entity.getSessionId();
        int __id24 = sessionId != null ? __ID_sessionId : 0;
        // The last call uses PUT_FLAG_COMPLETE to finish the record with entity.getId() as the
        // key, and it returns the id the store used; ObjectBox assigns a new id when the key is 0.
        // Its four long slots again store the booleans as 1 or 0.
        long id = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_entityId, entity.getEntityId(),
                __id24, __id24 != 0 ? sessionId : 0,
                __ID_roomValidated, entity.getRoomValidated() ? 1 : 0,
                __ID_isPreCheckinValidated, entity.isPreCheckinValidated() ? 1 : 0);
        // Writes the id back into the object, so a later put of the same object updates the stored
        // record instead of adding a new one.
        entity.setId(id);
        return id;
    }
}
