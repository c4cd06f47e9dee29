/*
 * Describes the stored PushToken entity to ObjectBox: its entity id and name, one Property per
 * field, the factory for the cursor that writes rows, and the getter that reads an object's id.
 * The store reaches all of it through the single __INSTANCE and the EntityInfo methods below,
 * which only return the static fields. Each Property carries two numbers. The ordinal is its index
 * in __ALL_PROPERTIES, and the model property id is the number a cursor sends with each value.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated properties for entity {@link PushToken}.
 */
public final class PushToken_ implements EntityInfo<PushToken> {

    public static final Class<PushToken> __ENTITY_CLASS = PushToken.class;
    public static final String __DB_NAME = "PushToken";

    // Must match the entity id in MyObjectBox's model.
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "PushToken";
    /**
     * The store calls this factory to get a PushTokenCursor bound to a transaction.
     */
    public static final CursorFactory<PushToken> __CURSOR_FACTORY = new PushTokenCursor.Factory();

    /**
     * Every Property below takes this instance as its entity, so it must be declared before them,
     * because static fields initialize in textual order.
     */
    public final static PushToken_ __INSTANCE = new PushToken_();

    // The id is assignable: a nonzero id set by the caller is kept as given.
    public final static Property<PushToken> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<PushToken> token =
            new Property<>(__INSTANCE, 1, 2, String.class, "token");

    public final static Property<PushToken> appId =
            new Property<>(__INSTANCE, 2, 3, long.class, "appId");

    public final static Property<PushToken> entityId =
            new Property<>(__INSTANCE, 3, 4, long.class, "entityId");

    public final static Property<PushToken> userId =
            new Property<>(__INSTANCE, 4, 5, long.class, "userId");

    public final static Property<PushToken> serverId =
            new Property<>(__INSTANCE, 5, 6, String.class, "serverId");

    /**
     * Each entry's index must equal the ordinal given to its Property: id is 0, token is 1, and so
     * on up to serverId at 5.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PushToken>[] __ALL_PROPERTIES = new Property[]{
            id,
            token,
            appId,
            entityId,
            userId,
            serverId
    };

    public final static Property<PushToken> __ID_PROPERTY = id;

    @Override
    public Class<PushToken> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<PushToken>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PushToken> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<PushToken> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<PushToken> getIdGetter() {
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
    final static class PushTokenIdGetter implements IdGetter<PushToken> {
        @Override
        public long getId(PushToken object) {
            return object.getId();
        }
    }

    @Internal
    final static PushTokenIdGetter __ID_GETTER = new PushTokenIdGetter();


}
