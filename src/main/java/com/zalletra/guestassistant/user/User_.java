/*
 * Describes the User entity to ObjectBox: its class, stored name, every property with its position
 * and model id, which property is the key, and how to build a cursor and read an id. Each Property
 * pairs an ordinal, which matches its index in __ALL_PROPERTIES, with a model id that UserCursor
 * reads to tag the values it writes. Static fields are initialized in text order, so __INSTANCE
 * exists before the properties that refer to it. Three properties are stored as a String while the
 * entity holds an OffsetDateTime or a Coord, through the converter named in their constructor.
 */
package com.zalletra.guestassistant.user;

import com.zalletra.guestassistant.Coord;
import com.zalletra.guestassistant.CoordConverter;
import com.zalletra.guestassistant.requests.OffsetDateTimeConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.threeten.bp.OffsetDateTime;

/**
 * ObjectBox generated properties for entity {@link User}.
 *
 * @see User User
 */
public final class User_ implements EntityInfo<User> {

// Leading underscores for static constants to avoid any conflicts with property names:

    /**
     * The entity class.
     */
    public static final Class<User> __ENTITY_CLASS = User.class;
    /**
     * The DB name given to ObjectBox.
     */
    public static final String __DB_NAME = "User";

    /**
     * Returned by getEntityId; this is the entity's id in the model and is separate from the
     * property ids.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "User";
    /**
     * A single factory instance is shared by every cursor this entity info hands out.
     */
    public static final CursorFactory<User> __CURSOR_FACTORY = new UserCursor.Factory();

    /**
     * The single shared instance; it must be declared before the Property fields below, which pass
     * it to their constructors and would otherwise receive null.
     */
    public final static User_ __INSTANCE = new User_();

    /**
     * The arguments are the entity info, ordinal, model id, Java type and name; the added true
     * marks this as the key property, stored under the name "id".
     */
    public final static Property<User> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal and model id differ here: ordinal 1 is this property's slot in __ALL_PROPERTIES,
     * while 13 is the id UserCursor writes it under.
     */
    public final static Property<User> accessToken =
            new Property<>(__INSTANCE, 1, 13, String.class, "accessToken");

    public final static Property<User> serverId =
            new Property<>(__INSTANCE, 2, 2, long.class, "serverId");

    public final static Property<User> userId =
            new Property<>(__INSTANCE, 3, 17, long.class, "userId");

    public final static Property<User> code =
            new Property<>(__INSTANCE, 4, 3, String.class, "code");

    public final static Property<User> name =
            new Property<>(__INSTANCE, 5, 4, String.class, "name");

    public final static Property<User> email =
            new Property<>(__INSTANCE, 6, 5, String.class, "email");

    public final static Property<User> phone =
            new Property<>(__INSTANCE, 7, 6, String.class, "phone");

    public final static Property<User> isDemo =
            new Property<>(__INSTANCE, 8, 7, boolean.class, "isDemo");

    public final static Property<User> countryIsoCode =
            new Property<>(__INSTANCE, 9, 8, String.class, "countryIsoCode");

    public final static Property<User> appId =
            new Property<>(__INSTANCE, 10, 14, long.class, "appId");

    public final static Property<User> entityId =
            new Property<>(__INSTANCE, 11, 9, long.class, "entityId");

    /**
     * The stored type is String; the trailing arguments name OffsetDateTimeConverter and the
     * entity-side type OffsetDateTime.
     */
    public final static Property<User> checkInDate = new Property<>(__INSTANCE, 12, 10, String.class, "checkInDate", false, "checkInDate", OffsetDateTimeConverter.class, OffsetDateTime.class);

    public final static Property<User> checkOutDate = new Property<>(__INSTANCE, 13, 11, String.class, "checkOutDate", false, "checkOutDate", OffsetDateTimeConverter.class, OffsetDateTime.class);

    /**
     * Follows the same pattern with CoordConverter, so the Coord is kept as a String.
     */
    public final static Property<User> checkinLocation = new Property<>(__INSTANCE, 14, 12, String.class, "checkinLocation", false, "checkinLocation", CoordConverter.class, Coord.class);

    public final static Property<User> room =
            new Property<>(__INSTANCE, 15, 15, String.class, "room");

    public final static Property<User> language =
            new Property<>(__INSTANCE, 16, 16, String.class, "language");

    public final static Property<User> modifiedLocally =
            new Property<>(__INSTANCE, 17, 18, boolean.class, "modifiedLocally");

    public final static Property<User> reservationName =
            new Property<>(__INSTANCE, 18, 22, String.class, "reservationName");

    public final static Property<User> reservationNumber =
            new Property<>(__INSTANCE, 19, 19, String.class, "reservationNumber");

    public final static Property<User> pmsReservationNumber =
            new Property<>(__INSTANCE, 20, 20, String.class, "pmsReservationNumber");

    public final static Property<User> roomValidated =
            new Property<>(__INSTANCE, 21, 21, boolean.class, "roomValidated");

    public final static Property<User> isPreCheckinValidated =
            new Property<>(__INSTANCE, 22, 23, boolean.class, "isPreCheckinValidated");

    public final static Property<User> accountId =
            new Property<>(__INSTANCE, 23, 24, String.class, "accountId");

    /**
     * The boxed Long here and the Integer below allow null, which UserCursor leaves as an unset
     * property.
     */
    public final static Property<User> sessionId =
            new Property<>(__INSTANCE, 24, 25, Long.class, "sessionId");

    public final static Property<User> numberOfGuests =
            new Property<>(__INSTANCE, 25, 26, Integer.class, "numberOfGuests");

    public final static Property<User> title =
            new Property<>(__INSTANCE, 26, 27, String.class, "title");

    /**
     * The order must match the ordinals passed above, from index 0 for id through 26 for title;
     * the unchecked warning comes from creating an array of a generic type.
     */
    @SuppressWarnings("unchecked")
    public final static Property<User>[] __ALL_PROPERTIES = new Property[]{
            id,
            accessToken,
            serverId,
            userId,
            code,
            name,
            email,
            phone,
            isDemo,
            countryIsoCode,
            appId,
            entityId,
            checkInDate,
            checkOutDate,
            checkinLocation,
            room,
            language,
            modifiedLocally,
            reservationName,
            reservationNumber,
            pmsReservationNumber,
            roomValidated,
            isPreCheckinValidated,
            accountId,
            sessionId,
            numberOfGuests,
            title
    };

    public final static Property<User> __ID_PROPERTY = id;

    @Override
    public Class<User> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<User>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<User> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<User> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<User> getIdGetter() {
        // The same instance that UserCursor caches as its ID_GETTER.
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    final static class UserIdGetter implements IdGetter<User> {
        @Override
        public long getId(User object) {
            return object.getId();
        }
    }

    @Internal
    final static UserIdGetter __ID_GETTER = new UserIdGetter();


}
