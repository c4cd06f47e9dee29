/*
 * Writes a Request into the store as one put spread over four native calls on the same cursor. The
 * first call, flagged PUT_FLAG_FIRST, and the next two each send four string values. The last call
 * sends the remaining two strings, the long and int values, and the object's id with
 * PUT_FLAG_COMPLETE, and returns the key. Converted fields become text through one converter
 * instance per field before they are sent. Property ids come from Request_, and a null field is
 * sent with id 0, so nothing is written for it.
 */
package com.zalletra.guestassistant.requests;

import java.util.Date;
import java.util.List;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import org.threeten.bp.OffsetDateTime;

/**
 * Cursor for {@link Request}: writes its properties in the form of {@link com.zalletra.guestassistant.user.UserCursor}.
 */
public final class RequestCursor extends Cursor<Request> {
    @Internal
    static final class Factory implements CursorFactory<Request> {
        @Override
        public Cursor<Request> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new RequestCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Request_.RequestIdGetter ID_GETTER = Request_.__ID_GETTER;

    private final static int __ID_serverId = Request_.serverId.id;
    private final static int __ID_oldData = Request_.oldData.id;
    private final static int __ID_newData = Request_.newData.id;
    private final static int __ID_updatedOn = Request_.updatedOn.id;
    private final static int __ID_state = Request_.state.id;
    private final static int __ID_createdOn = Request_.createdOn.id;
    private final static int __ID_lastCheckForNotes = Request_.lastCheckForNotes.id;
    private final static int __ID_unreadNotes = Request_.unreadNotes.id;
    private final static int __ID_typeId = Request_.typeId.id;
    private final static int __ID_typeName = Request_.typeName.id;
    private final static int __ID_typeIcon = Request_.typeIcon.id;
    private final static int __ID_typeImage = Request_.typeImage.id;
    private final static int __ID_typeBackgroundImage = Request_.typeBackgroundImage.id;
    private final static int __ID_lastNoteCreatedOn = Request_.lastNoteCreatedOn.id;
    private final static int __ID_mostRecentCachedNote = Request_.mostRecentCachedNote.id;
    private final static int __ID_needsNotesUpdate = Request_.needsNotesUpdate.id;
    private final static int __ID_userFields = Request_.userFields.id;
    private final static int __ID_content = Request_.content.id;
    private final static int __ID_uniworld = Request_.uniworld.id;

    /**
     * updatedOn, createdOn and lastNoteCreatedOn each become ISO offset text through their own
     * instance.
     */
    private final OffsetDateTimeConverter updatedOnConverter = new OffsetDateTimeConverter();
    private final RequestStateConverter stateConverter = new RequestStateConverter();
    private final OffsetDateTimeConverter createdOnConverter = new OffsetDateTimeConverter();
    private final OffsetDateTimeConverter lastNoteCreatedOnConverter = new OffsetDateTimeConverter();
    private final StringListConverter userFieldsConverter = new StringListConverter();
    private final RequestContentConverter contentConverter = new RequestContentConverter();
    private final UniworldStatusConverter uniworldConverter = new UniworldStatusConverter();

    public RequestCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Request_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Request entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Request entity) {
        // Strings and converted values are grouped four to a call because collect400000 takes four
        // string pairs.
        String oldData = entity.getOldData();
        int __id2 = oldData != null ? __ID_oldData : 0;
        String newData = entity.getNewData();
        int __id3 = newData != null ? __ID_newData : 0;
        OffsetDateTime updatedOn = entity.getUpdatedOn();
        int __id4 = updatedOn != null ? __ID_updatedOn : 0;
        RequestState state = entity.getState();
        int __id5 = state != null ? __ID_state : 0;
        // PUT_FLAG_FIRST starts the put. The two calls after it pass flags 0, so they only add
        // values to the same pending put.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, oldData,
                __id3, newData,
                __id4, __id4 != 0 ? updatedOnConverter.convertToDatabaseValue(updatedOn) : null,
                __id5, __id5 != 0 ? stateConverter.convertToDatabaseValue(state) : null);

        OffsetDateTime createdOn = entity.getCreatedOn();
        int __id6 = createdOn != null ? __ID_createdOn : 0;
        String typeName = entity.getTypeName();
        int __id10 = typeName != null ? __ID_typeName : 0;
        String typeIcon = entity.getTypeIcon();
        int __id11 = typeIcon != null ? __ID_typeIcon : 0;
        String typeImage = entity.getTypeImage();
        int __id12 = typeImage != null ? __ID_typeImage : 0;
        // Adds createdOn's ISO text and the three type strings to the pending put without starting
        // or completing it.
        collect400000(cursor, 0, 0,
                __id6, __id6 != 0 ? createdOnConverter.convertToDatabaseValue(createdOn) : null,
                __id10, typeName,
                __id11, typeIcon,
                __id12, typeImage);

        String typeBackgroundImage = entity.getTypeBackgroundImage();
        int __id13 = typeBackgroundImage != null ? __ID_typeBackgroundImage : 0;
        OffsetDateTime lastNoteCreatedOn = entity.getLastNoteCreatedOn();
        int __id14 = lastNoteCreatedOn != null ? __ID_lastNoteCreatedOn : 0;
        String mostRecentCachedNote = entity.getMostRecentCachedNote();
        int __id15 = mostRecentCachedNote != null ? __ID_mostRecentCachedNote : 0;
        List<String> userFields = entity.getUserFields();
        int __id17 = userFields != null ? __ID_userFields : 0;
        // userFields cannot be null on the Kotlin side, so an empty list is still written, as [].
        // Two entries a and b are written as ["a","b"].
        collect400000(cursor, 0, 0,
                __id13, typeBackgroundImage,
                __id14, __id14 != 0 ? lastNoteCreatedOnConverter.convertToDatabaseValue(lastNoteCreatedOn) : null,
                __id15, mostRecentCachedNote,
                __id17, __id17 != 0 ? userFieldsConverter.convertToDatabaseValue(userFields) : null);

        // The final call sends content and uniworld as strings, serverId, typeId and
        // lastCheckForNotes as longs, and unreadNotes and needsNotesUpdate as ints.
        // needsNotesUpdate is sent as 1 or 0.
        RequestContent content = entity.getContent();
        int __id18 = content != null ? __ID_content : 0;
        UniworldStatus uniworld = entity.getUniworld();
        int __id19 = uniworld != null ? __ID_uniworld : 0;
        // serverId and typeId are boxed Longs that are unboxed only when their id is nonzero, so
        // null stays absent instead of becoming 0.
        Long serverId = entity.getServerId();
        int __id1 = serverId != null ? __ID_serverId : 0;
        Long typeId = entity.getTypeId();
        int __id9 = typeId != null ? __ID_typeId : 0;
        // The Date is written as getTime() epoch milliseconds. The id-0 check keeps a null Date
        // from being dereferenced.
        Date lastCheckForNotes = entity.getLastCheckForNotes();
        int __id7 = lastCheckForNotes != null ? __ID_lastCheckForNotes : 0;
        // unreadNotes is boxed. Checking its id before use keeps a null from being unboxed, so
        // null is stored as no value rather than 0.
        Integer unreadNotes = entity.getUnreadNotes();
        int __id8 = unreadNotes != null ? __ID_unreadNotes : 0;
        // The ID goes with the last call, which completes the put.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id18, __id18 != 0 ? contentConverter.convertToDatabaseValue(content) : null,
                __id19, __id19 != 0 ? uniworldConverter.convertToDatabaseValue(uniworld) : null,
                0, null, 0, null,
                __id1, __id1 != 0 ? serverId : 0,
                __id9, __id9 != 0 ? typeId : 0,
                __id7, __id7 != 0 ? lastCheckForNotes.getTime() : 0,
                __id8, __id8 != 0 ? unreadNotes : 0,
                __ID_needsNotesUpdate, entity.getNeedsNotesUpdate() ? 1 : 0,
                0, 0,
                0, 0, 0, 0);
        // The returned key is written back, so the next put of this object updates the same row.
        entity.setId(id);
        return id;
    }
}
