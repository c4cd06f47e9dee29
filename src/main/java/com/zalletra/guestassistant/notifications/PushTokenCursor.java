/*
 * Writes PushToken objects into the ObjectBox store through a transaction's cursor. Unlike
 * ChatMessageCursor, all five properties fit one collect call, which both opens and completes the
 * put. entity.getId() is passed as the key, and the id the store returns is written back into the
 * entity.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor used by {@link PushToken_}'s query and property fields.
 */
public final class PushTokenCursor extends Cursor<PushToken> {
    /**
     * The store uses this through PushToken_ to create a cursor for each transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<PushToken> {
        @Override
        public Cursor<PushToken> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new PushTokenCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final PushToken_.PushTokenIdGetter ID_GETTER = PushToken_.__ID_GETTER;

    /**
     * Read once from PushToken_, so put does not look properties up on every write.
     */
    private final static int __ID_token = PushToken_.token.id;
    private final static int __ID_appId = PushToken_.appId.id;
    private final static int __ID_entityId = PushToken_.entityId.id;
    private final static int __ID_userId = PushToken_.userId.id;
    private final static int __ID_serverId = PushToken_.serverId.id;

    public PushTokenCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PushToken_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PushToken entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(PushToken entity) {
        String token = entity.getToken();
        // A null token or serverId is sent as property 0 and not stored, so it reads back as null.
        // serverId here is a String, unlike ChatMessage's Long.
        int __id1 = token != null ? __ID_token : 0;
        String serverId = entity.getServerId();
        int __id5 = serverId != null ? __ID_serverId : 0;
        // All properties fit one call, so it both opens and completes the put.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, token,
                __id5, serverId,
                0, null, 0, null,
                __ID_appId, entity.getAppId(),
                __ID_entityId, entity.getEntityId(),
                __ID_userId, entity.getUserId(),
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // The caller's object keeps the id the store used.
        entity.setId(id);
        return id;
    }
}
