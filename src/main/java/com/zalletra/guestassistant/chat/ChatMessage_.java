/*
 * Describes the ChatMessage entity to ObjectBox: its entity id and name, one Property per field
 * with its ordinal and property id, and the cursor factory and id getter the store uses for rows.
 * Queries such as ChatRepository's equal on serverId and order on createdOn take these Property
 * objects. ChatMessageCursor reads each property's id from here.
 */
package com.zalletra.guestassistant.chat;

import com.zalletra.guestassistant.requests.OffsetDateTimeConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.threeten.bp.OffsetDateTime;

/**
 * ObjectBox generated properties for entity {@link ChatMessage}.
 */
public final class ChatMessage_ implements EntityInfo<ChatMessage> {

    public static final Class<ChatMessage> __ENTITY_CLASS = ChatMessage.class;
    public static final String __DB_NAME = "ChatMessage";

    // Must match the entity id in MyObjectBox's model.
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "ChatMessage";
    public static final CursorFactory<ChatMessage> __CURSOR_FACTORY = new ChatMessageCursor.Factory();

    public final static ChatMessage_ __INSTANCE = new ChatMessage_();

    /**
     * Ordinal 0 with property id 1; the true marks it as the id property.
     */
    public final static Property<ChatMessage> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    // Boxed and indexed: null when the message has not reached the server yet.
    public final static Property<ChatMessage> serverId =
            new Property<>(__INSTANCE, 1, 2, Long.class, "serverId");

    /**
     * Nullable String, so ChatFragment shows a missing text as empty.
     */
    public final static Property<ChatMessage> message =
            new Property<>(__INSTANCE, 2, 3, String.class, "message");

    public final static Property<ChatMessage> isFromUser =
            new Property<>(__INSTANCE, 3, 4, boolean.class, "isFromUser");

    // Stored as a String through OffsetDateTimeConverter.
    public final static Property<ChatMessage> createdOn = new Property<>(__INSTANCE, 4, 5, String.class, "createdOn", false, "createdOn", OffsetDateTimeConverter.class, OffsetDateTime.class);

    /**
     * Kept by ChatRepository when a refresh rewrites a message, together with didNotifyAsRead.
     */
    public final static Property<ChatMessage> isRead =
            new Property<>(__INSTANCE, 5, 6, boolean.class, "isRead");

    public final static Property<ChatMessage> didNotifyAsRead =
            new Property<>(__INSTANCE, 6, 7, boolean.class, "didNotifyAsRead");

    /**
     * True while the guest's message exists only on the device, shown as a pending bubble.
     */
    public final static Property<ChatMessage> isLocalOnly =
            new Property<>(__INSTANCE, 7, 8, boolean.class, "isLocalOnly");

    /**
     * Listed in ordinal order, 0 through 7, matching the constructors above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ChatMessage>[] __ALL_PROPERTIES = new Property[]{
            id,
            serverId,
            message,
            isFromUser,
            createdOn,
            isRead,
            didNotifyAsRead,
            isLocalOnly
    };

    /**
     * The same object as id, returned by getIdProperty.
     */
    public final static Property<ChatMessage> __ID_PROPERTY = id;

    @Override
    public Class<ChatMessage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ChatMessage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ChatMessage> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<ChatMessage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ChatMessage> getIdGetter() {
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
    final static class ChatMessageIdGetter implements IdGetter<ChatMessage> {
        @Override
        public long getId(ChatMessage object) {
            return object.getId();
        }
    }

    @Internal
    final static ChatMessageIdGetter __ID_GETTER = new ChatMessageIdGetter();


}
