/*
 * Describes the VisibleNotification entity to ObjectBox: entity id and name, one Property per
 * field, the cursor factory and the id getter. All of these are reached through the single
 * __INSTANCE and the EntityInfo methods, which return the static fields. Each Property gives its
 * ordinal, which is its index in __ALL_PROPERTIES, and its model property id, which
 * VisibleNotificationCursor reads as .id when it writes values. The two numbers need not match:
 * title sits at ordinal 2 with property id 6.
 */
package com.zalletra.guestassistant.notifications;

import com.zalletra.guestassistant.requests.OffsetDateTimeConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.threeten.bp.OffsetDateTime;

/**
 * ObjectBox generated properties for entity {@link VisibleNotification}.
 */
public final class VisibleNotification_ implements EntityInfo<VisibleNotification> {

    public static final Class<VisibleNotification> __ENTITY_CLASS = VisibleNotification.class;
    public static final String __DB_NAME = "VisibleNotification";

    // Must match the entity id in MyObjectBox's model.
    public static final int __ENTITY_ID = 6;
    public static final String __ENTITY_NAME = "VisibleNotification";
    public static final CursorFactory<VisibleNotification> __CURSOR_FACTORY = new VisibleNotificationCursor.Factory();

    /**
     * Declared before the properties, which all take it as their entity, because static fields
     * initialize in textual order.
     */
    public final static VisibleNotification_ __INSTANCE = new VisibleNotification_();

    public final static Property<VisibleNotification> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<VisibleNotification> message =
            new Property<>(__INSTANCE, 1, 2, String.class, "message");

    // Property id 6 at ordinal 2: title was added to the model last.
    public final static Property<VisibleNotification> title =
            new Property<>(__INSTANCE, 2, 6, String.class, "title");

    public final static Property<VisibleNotification> action =
            new Property<>(__INSTANCE, 3, 3, String.class, "action");

    // Stored as a String through OffsetDateTimeConverter.
    public final static Property<VisibleNotification> time = new Property<>(__INSTANCE, 4, 4, String.class, "time", false, "time", OffsetDateTimeConverter.class, OffsetDateTime.class);

    /**
     * isRead is the only field that cannot be null. The cursor writes it as 1 or 0 in a long slot.
     */
    public final static Property<VisibleNotification> isRead =
            new Property<>(__INSTANCE, 5, 5, boolean.class, "isRead");

    /**
     * The array order must follow the ordinals 0 to 5 given above, so that each index matches its
     * Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<VisibleNotification>[] __ALL_PROPERTIES = new Property[]{
            id,
            message,
            title,
            action,
            time,
            isRead
    };

    public final static Property<VisibleNotification> __ID_PROPERTY = id;

    @Override
    public Class<VisibleNotification> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<VisibleNotification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<VisibleNotification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<VisibleNotification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<VisibleNotification> getIdGetter() {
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
    final static class VisibleNotificationIdGetter implements IdGetter<VisibleNotification> {
        @Override
        public long getId(VisibleNotification object) {
            // VisibleNotificationCursor.getId goes through this getter, so the key used on put
            // comes from the object's id field.
            return object.getId();
        }
    }

    @Internal
    final static VisibleNotificationIdGetter __ID_GETTER = new VisibleNotificationIdGetter();


}
