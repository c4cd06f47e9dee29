/*
 * Describes the Request entity to ObjectBox: its class, database name, entity id, cursor factory
 * and one Property per stored field, gathered in __ALL_PROPERTIES with id as the id property.
 * Queries such as RequestsRepository's equal(Request_.serverId, ...) and equal(Request_.id, ...)
 * refer to these constants. The instance methods only return the static fields, so every call
 * returns the same objects.
 */
package com.zalletra.guestassistant.requests;

import java.util.Date;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox properties for entity {@link Request}, in the model's order (MyObjectBox).
 */
public final class Request_ implements EntityInfo<Request> {

    public static final Class<Request> __ENTITY_CLASS = Request.class;
    public static final String __DB_NAME = "Request";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "Request";
    public static final CursorFactory<Request> __CURSOR_FACTORY = new RequestCursor.Factory();

    /**
     * __INSTANCE must be created before the properties below, because each Property is given it as
     * its entity and Java runs static initializers in textual order; placed after them, every
     * property would receive null.
     */
    public final static Request_ __INSTANCE = new Request_();

    /**
     * Each Property gets the entity, its ordinal (its index in __ALL_PROPERTIES, 0 to 19), the
     * model's property id, the Java type and the name; the true flag marks id as the id property.
     * The model ids do not follow the ordinals: oldData has 7 while newData has 26.
     */
    public final static Property<Request> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Request> serverId =
            new Property<>(__INSTANCE, 1, 2, Long.class, "serverId");

    public final static Property<Request> oldData =
            new Property<>(__INSTANCE, 2, 7, String.class, "oldData");

    public final static Property<Request> newData =
            new Property<>(__INSTANCE, 3, 26, String.class, "newData");

    /**
     * A property with a converter has String as its database type and is read back through the
     * converter class as the custom type, so updatedOn is stored as text and seen as an
     * OffsetDateTime.
     */
    public final static Property<Request> updatedOn = new Property<>(__INSTANCE, 4, 8, String.class, "updatedOn", false, "updatedOn", OffsetDateTimeConverter.class, OffsetDateTime.class);

    public final static Property<Request> state = new Property<>(__INSTANCE, 5, 9, String.class, "state", false, "state", RequestStateConverter.class, RequestState.class);

    public final static Property<Request> createdOn = new Property<>(__INSTANCE, 6, 10, String.class, "createdOn", false, "createdOn", OffsetDateTimeConverter.class, OffsetDateTime.class);

    public final static Property<Request> lastCheckForNotes =
            new Property<>(__INSTANCE, 7, 17, Date.class, "lastCheckForNotes");

    public final static Property<Request> unreadNotes =
            new Property<>(__INSTANCE, 8, 18, Integer.class, "unreadNotes");

    public final static Property<Request> typeId =
            new Property<>(__INSTANCE, 9, 11, Long.class, "typeId");

    public final static Property<Request> typeName =
            new Property<>(__INSTANCE, 10, 12, String.class, "typeName");

    public final static Property<Request> typeIcon =
            new Property<>(__INSTANCE, 11, 13, String.class, "typeIcon");

    public final static Property<Request> typeImage =
            new Property<>(__INSTANCE, 12, 14, String.class, "typeImage");

    public final static Property<Request> typeBackgroundImage =
            new Property<>(__INSTANCE, 13, 15, String.class, "typeBackgroundImage");

    public final static Property<Request> lastNoteCreatedOn = new Property<>(__INSTANCE, 14, 19, String.class, "lastNoteCreatedOn", false, "lastNoteCreatedOn", OffsetDateTimeConverter.class, OffsetDateTime.class);

    public final static Property<Request> mostRecentCachedNote =
            new Property<>(__INSTANCE, 15, 20, String.class, "mostRecentCachedNote");

    /**
     * The primitive boolean here cannot be null, unlike the boxed Integer of unreadNotes or the
     * Long of serverId.
     */
    public final static Property<Request> needsNotesUpdate =
            new Property<>(__INSTANCE, 16, 21, boolean.class, "needsNotesUpdate");

    /**
     * The whole list is held in one String column through StringListConverter; List is named raw
     * because a class literal cannot carry a type argument.
     */
    public final static Property<Request> userFields = new Property<>(__INSTANCE, 17, 22, String.class, "userFields", false, "userFields", StringListConverter.class, List.class);

    public final static Property<Request> content = new Property<>(__INSTANCE, 18, 23, String.class, "content", false, "content", RequestContentConverter.class, RequestContent.class);

    public final static Property<Request> uniworld = new Property<>(__INSTANCE, 19, 25, String.class, "uniworld", false, "uniworld", UniworldStatusConverter.class, UniworldStatus.class);

    /**
     * The array order matches each property's ordinal, from id at 0 to uniworld at 19; the
     * unchecked cast is needed because Java cannot create an array of the generic
     * Property<Request>.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Request>[] __ALL_PROPERTIES = new Property[]{
            id,
            serverId,
            oldData,
            newData,
            updatedOn,
            state,
            createdOn,
            lastCheckForNotes,
            unreadNotes,
            typeId,
            typeName,
            typeIcon,
            typeImage,
            typeBackgroundImage,
            lastNoteCreatedOn,
            mostRecentCachedNote,
            needsNotesUpdate,
            userFields,
            content,
            uniworld
    };

    public final static Property<Request> __ID_PROPERTY = id;

    @Override
    public Class<Request> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Request>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Request> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<Request> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Request> getIdGetter() {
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

    /**
     * Reads an object's id through Request.getId(); the single instance below is what getIdGetter
     * returns.
     */
    @Internal
    final static class RequestIdGetter implements IdGetter<Request> {
        @Override
        public long getId(Request object) {
            return object.getId();
        }
    }

    @Internal
    final static RequestIdGetter __ID_GETTER = new RequestIdGetter();
}
