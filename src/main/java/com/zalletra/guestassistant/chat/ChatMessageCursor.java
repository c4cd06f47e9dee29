/*
 * Writes ChatMessage objects into the ObjectBox store through a transaction's cursor. put splits
 * each entity across two native collect calls. The first call opens the put with the text, the
 * date, the server id and three of the booleans. The second completes it with isLocalOnly and
 * returns the row id, which is written back into the entity. Property ids come from ChatMessage_,
 * so both classes must agree on the model.
 */
package com.zalletra.guestassistant.chat;

import com.zalletra.guestassistant.requests.OffsetDateTimeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.OffsetDateTime;

/**
 * Cursor used by {@link ChatMessage_}'s query and property fields.
 */
public final class ChatMessageCursor extends Cursor<ChatMessage> {
    /**
     * The store reaches this through ChatMessage_.__CURSOR_FACTORY to get a cursor for each
     * transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<ChatMessage> {
        @Override
        public Cursor<ChatMessage> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChatMessageCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final ChatMessage_.ChatMessageIdGetter ID_GETTER = ChatMessage_.__ID_GETTER;

    /**
     * Read once from ChatMessage_, so put does not look properties up on every write.
     */
    private final static int __ID_serverId = ChatMessage_.serverId.id;
    private final static int __ID_message = ChatMessage_.message.id;
    private final static int __ID_isFromUser = ChatMessage_.isFromUser.id;
    private final static int __ID_createdOn = ChatMessage_.createdOn.id;
    private final static int __ID_isRead = ChatMessage_.isRead.id;
    private final static int __ID_didNotifyAsRead = ChatMessage_.didNotifyAsRead.id;
    private final static int __ID_isLocalOnly = ChatMessage_.isLocalOnly.id;

    /**
     * One converter per cursor, turning createdOn into the String the store keeps.
     */
    private final OffsetDateTimeConverter createdOnConverter = new OffsetDateTimeConverter();

    public ChatMessageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMessage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ChatMessage entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(ChatMessage entity) {
        String message = entity.getMessage();
        // For example, a message not yet on the server has a null serverId, so its slot is sent as
        // property 0 with value 0. Nothing is stored for it, and it reads back as null.
        int __id2 = message != null ? __ID_message : 0;
        OffsetDateTime createdOn = entity.getCreatedOn();
        int __id4 = createdOn != null ? __ID_createdOn : 0;
        Long serverId = entity.getServerId();
        int __id1 = serverId != null ? __ID_serverId : 0;
        // Null fields get property ID 0, so the store skips them.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id2, message,
                __id4, __id4 != 0 ? createdOnConverter.convertToDatabaseValue(createdOn) : null,
                0, null, 0, null,
                __id1, __id1 != 0 ? serverId : 0,
                0, 0, 0, 0,
                __ID_isFromUser, entity.isFromUser() ? 1 : 0,
                __ID_isRead, entity.isRead() ? 1 : 0,
                __ID_didNotifyAsRead, entity.getDidNotifyAsRead() ? 1 : 0,
                0, 0, 0, 0);

        // entity.getId() is the key: 0 makes the store assign a new id, and an existing id
        // overwrites that row, which is how ChatRepository.store replaces a known message.
        long id = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_isLocalOnly, entity.isLocalOnly() ? 1 : 0,
                0, 0, 0, 0, 0, 0);
        // The caller's object gets the assigned id, so a later put of the same object updates the
        // same row.
        entity.setId(id);
        return id;
    }
}
