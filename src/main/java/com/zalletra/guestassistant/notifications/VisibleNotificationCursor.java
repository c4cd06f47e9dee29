/*
 * Writes a VisibleNotification into the store in two native calls on one cursor handle. The first
 * call sends the four text values, and the second sends the boolean with the object's id and
 * completes the put. The Factory builds one cursor per transaction. Property ids are read from
 * VisibleNotification_, so writes follow that model. time becomes text through the converter
 * before it is sent.
 */
package com.zalletra.guestassistant.notifications;

import com.zalletra.guestassistant.requests.OffsetDateTimeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.OffsetDateTime;

/**
 * Cursor used by {@link VisibleNotification_}'s query and property fields.
 */
public final class VisibleNotificationCursor extends Cursor<VisibleNotification> {
    @Internal
    static final class Factory implements CursorFactory<VisibleNotification> {
        @Override
        public Cursor<VisibleNotification> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new VisibleNotificationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final VisibleNotification_.VisibleNotificationIdGetter ID_GETTER = VisibleNotification_.__ID_GETTER;

    private final static int __ID_message = VisibleNotification_.message.id;
    private final static int __ID_title = VisibleNotification_.title.id;
    private final static int __ID_action = VisibleNotification_.action.id;
    private final static int __ID_time = VisibleNotification_.time.id;
    private final static int __ID_isRead = VisibleNotification_.isRead.id;

    /**
     * Turns time into ISO offset text before it is written.
     */
    private final OffsetDateTimeConverter timeConverter = new OffsetDateTimeConverter();

    public VisibleNotificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VisibleNotification_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(VisibleNotification entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(VisibleNotification entity) {
        String message = entity.getMessage();
        int __id1 = message != null ? __ID_message : 0;
        String title = entity.getTitle();
        int __id2 = title != null ? __ID_title : 0;
        String action = entity.getAction();
        int __id3 = action != null ? __ID_action : 0;
        OffsetDateTime time = entity.getTime();
        int __id4 = time != null ? __ID_time : 0;
        // Null fields get property ID 0, so the store skips them.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, message,
                __id2, title,
                __id3, action,
                __id4, __id4 != 0 ? timeConverter.convertToDatabaseValue(time) : null);

        // Only this call passes the entity id and PUT_FLAG_COMPLETE, so it returns the key the
        // store used. The first call passes 0 as the key because the key only matters on
        // completion. isRead goes in a long slot as 1 or 0, and the three trailing pairs with id 0
        // are unused.
        long id = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_isRead, entity.isRead() ? 1 : 0,
                0, 0, 0, 0, 0, 0);
        // The key is written back so that a later put of the same object updates its row instead
        // of inserting again.
        entity.setId(id);
        return id;
    }
}
