/*
 * Writes a Note into the store in a single native call that both starts and completes the put,
 * then stores the returned key back into the object. text and the ISO text of readOn go in string
 * slots. requestId, serverId and createdOn, as epoch milliseconds, go in long slots, and the two
 * flags go in int slots as 1 or 0. Property ids come from Note_. A nullable field that is null is
 * sent with id 0, so no value is written for it.
 */
package com.zalletra.guestassistant.requests;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.OffsetDateTime;

/**
 * Cursor for {@link Note}: all its properties fit in one call.
 */
public final class NoteCursor extends Cursor<Note> {
    @Internal
    static final class Factory implements CursorFactory<Note> {
        @Override
        public Cursor<Note> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new NoteCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Note_.NoteIdGetter ID_GETTER = Note_.__ID_GETTER;

    private final static int __ID_requestId = Note_.requestId.id;
    private final static int __ID_serverId = Note_.serverId.id;
    private final static int __ID_text = Note_.text.id;
    private final static int __ID_wasSentByUser = Note_.wasSentByUser.id;
    private final static int __ID_wasRead = Note_.wasRead.id;
    private final static int __ID_readOn = Note_.readOn.id;
    private final static int __ID_createdOn = Note_.createdOn.id;

    /**
     * readOn is written as ISO offset text. createdOn is written as a Date, whose milliseconds are
     * sent.
     */
    private final OffsetDateTimeConverter readOnConverter = new OffsetDateTimeConverter();
    private final OffsetDateTimeDateConverter createdOnConverter = new OffsetDateTimeDateConverter();

    public NoteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Note_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Note entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Note entity) {
        String text = entity.getText();
        int __id3 = text != null ? __ID_text : 0;
        OffsetDateTime readOn = entity.getReadOn();
        int __id6 = readOn != null ? __ID_readOn : 0;
        Long serverId = entity.getServerId();
        int __id2 = serverId != null ? __ID_serverId : 0;
        OffsetDateTime createdOn = entity.getCreatedOn();
        int __id7 = createdOn != null ? __ID_createdOn : 0;
        Boolean wasSentByUser = entity.getWasSentByUser();
        int __id4 = wasSentByUser != null ? __ID_wasSentByUser : 0;
        // The id-0 checks also keep null boxed values from being unboxed. serverId and
        // wasSentByUser are read only when present, and createdOn is converted and turned into
        // milliseconds only when it is non-null. The slots after readOn, a third string and a byte
        // array, are unused, as are the third int, float and double pairs.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, text,
                __id6, __id6 != 0 ? readOnConverter.convertToDatabaseValue(readOn) : null,
                0, null, 0, null,
                __ID_requestId, entity.getRequestId(),
                __id2, __id2 != 0 ? serverId : 0,
                __id7, __id7 != 0 ? createdOnConverter.convertToDatabaseValue(createdOn).getTime() : 0,
                __id4, __id4 != 0 && wasSentByUser ? 1 : 0,
                __ID_wasRead, entity.getWasRead() ? 1 : 0,
                0, 0,
                0, 0, 0, 0);
        // The returned key replaces the object's id, so putting the object again updates the same
        // row.
        entity.setId(id);
        return id;
    }
}
