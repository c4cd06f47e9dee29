/*
 * Describes the Note entity to ObjectBox through one __INSTANCE: entity id 3, one Property per
 * field, and the factory that builds NoteCursor. NoteCursor reads each Property's id as the number
 * it writes a value under, while the ordinal is the index in __ALL_PROPERTIES. The two differ
 * here: requestId sits at ordinal 1 with property id 7, and createdOn sits at ordinal 7 with id 8.
 * Ids must therefore not be renumbered by position.
 */
package com.zalletra.guestassistant.requests;

import java.util.Date;

import org.threeten.bp.OffsetDateTime;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox properties for entity {@link Note}, in the model's order (MyObjectBox).
 */
public final class Note_ implements EntityInfo<Note> {

    public static final Class<Note> __ENTITY_CLASS = Note.class;
    public static final String __DB_NAME = "Note";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "Note";
    public static final CursorFactory<Note> __CURSOR_FACTORY = new NoteCursor.Factory();

    /**
     * Declared before the properties, which all take it as their entity.
     */
    public final static Note_ __INSTANCE = new Note_();

    public final static Property<Note> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Note> requestId =
            new Property<>(__INSTANCE, 1, 7, long.class, "requestId");

    /**
     * A boxed Long, so a missing server id stays absent in the store instead of becoming 0.
     */
    public final static Property<Note> serverId =
            new Property<>(__INSTANCE, 2, 2, Long.class, "serverId");

    public final static Property<Note> text =
            new Property<>(__INSTANCE, 3, 3, String.class, "text");

    public final static Property<Note> wasSentByUser =
            new Property<>(__INSTANCE, 4, 4, Boolean.class, "wasSentByUser");

    public final static Property<Note> wasRead =
            new Property<>(__INSTANCE, 5, 5, boolean.class, "wasRead");

    /**
     * Stored as ISO offset text through OffsetDateTimeConverter, so the offset survives a round
     * trip.
     */
    public final static Property<Note> readOn = new Property<>(__INSTANCE, 6, 6, String.class, "readOn", false, "readOn", OffsetDateTimeConverter.class, OffsetDateTime.class);

    /**
     * Stored as a Date, unlike readOn, so only the instant remains, at millisecond precision, and
     * the original offset is lost.
     */
    public final static Property<Note> createdOn = new Property<>(__INSTANCE, 7, 8, Date.class, "createdOn", false, "createdOn", OffsetDateTimeDateConverter.class, OffsetDateTime.class);

    /**
     * The array order must match the ordinals 0 to 7 above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Note>[] __ALL_PROPERTIES = new Property[]{
            id,
            requestId,
            serverId,
            text,
            wasSentByUser,
            wasRead,
            readOn,
            createdOn
    };

    public final static Property<Note> __ID_PROPERTY = id;

    @Override
    public Class<Note> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Note>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Note> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<Note> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Note> getIdGetter() {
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
    final static class NoteIdGetter implements IdGetter<Note> {
        @Override
        public long getId(Note object) {
            return object.getId();
        }
    }

    @Internal
    final static NoteIdGetter __ID_GETTER = new NoteIdGetter();
}
