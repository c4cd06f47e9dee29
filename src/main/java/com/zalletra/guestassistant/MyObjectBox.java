/*
 * Builds the ObjectBox store configuration for the guest-assistant data. builder() registers six
 * entity info classes on a BoxStoreBuilder created from the binary model that getModel()
 * describes. Each entity, property and index carries a small local id paired with a long uid, and
 * the store matches these against the schema it already holds on disk. A uid must therefore stay
 * fixed once data exists, and the last-id markers must cover the highest ids in use. Callers
 * configure the returned builder further and build it to open the store.
 */
package com.zalletra.guestassistant;

import com.zalletra.guestassistant.chat.ChatMessage_;
import com.zalletra.guestassistant.notifications.PushToken_;
import com.zalletra.guestassistant.notifications.VisibleNotification_;
import com.zalletra.guestassistant.requests.Note_;
import com.zalletra.guestassistant.requests.Request_;
import com.zalletra.guestassistant.user.User_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

@SuppressWarnings("all")
public class MyObjectBox {
    /**
     * The six entities registered here are the six described in getModel; the two lists must stay
     * in step.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(ChatMessage_.__INSTANCE);
        builder.entity(User_.__INSTANCE);
        builder.entity(Note_.__INSTANCE);
        builder.entity(Request_.__INSTANCE);
        builder.entity(VisibleNotification_.__INSTANCE);
        builder.entity(PushToken_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Marks the highest entity id, 7, which is PushToken's id with the same uid; no entity
        // below uses local id 4, and a new entity has to take an id above 7.
        modelBuilder.lastEntityId(7, 1961401775557150345L);
        // Index id 4 with this uid is the ChatMessage serverId index, the highest of the four
        // indexes declared below, which use ids 1 to 4.
        modelBuilder.lastIndexId(4, 2394977166298390918L);
        // Zero because there are no standalone relations; Note's link to Request is declared as a
        // to-one property.
        modelBuilder.lastRelationId(0, 0L);
        // The lastPropertyId pair must name the entity's highest property id, here 8 for
        // isLocalOnly.
        ModelBuilder.EntityBuilder chatMessageEntityBuilder = modelBuilder.entity("ChatMessage")
        .id(5, 3000413348760867105L).lastPropertyId(8, 5947631387926249696L);
        chatMessageEntityBuilder.property("id", 6)
        .id(1, 7376475326492730677L).flags(1);
        // serverId carries its own index so rows can be found by the server's id; Note and Request
        // follow the same pattern.
        chatMessageEntityBuilder.property("serverId", 6)
        .id(2, 2455039526167882990L).flags(10).indexId(4, 2394977166298390918L);
        chatMessageEntityBuilder.property("message", 9)
        .id(3, 6536688290756024853L);
        chatMessageEntityBuilder.property("isFromUser", 1)
        .id(4, 8485984676208901023L).flags(4);
        chatMessageEntityBuilder.property("createdOn", 9)
        .id(5, 3450247102530956779L);
        chatMessageEntityBuilder.property("isRead", 1)
        .id(6, 1073898627097713432L).flags(4);
        chatMessageEntityBuilder.property("didNotifyAsRead", 1)
        .id(7, 4507575276454921364L).flags(4);
        chatMessageEntityBuilder.property("isLocalOnly", 1)
        .id(8, 5947631387926249696L).flags(4);
        chatMessageEntityBuilder.entityDone();
        // Properties need not be listed in id order: accessToken has id 13 but sits second, and
        // the marker 27 matches title, the highest id.
        ModelBuilder.EntityBuilder userEntityBuilder = modelBuilder.entity("User")
        .id(2, 2326611029684170151L).lastPropertyId(27, 978144127065909393L);
        userEntityBuilder.property("id", 6)
        .id(1, 5567464455146916468L).flags(129);
        userEntityBuilder.property("accessToken", 9)
        .id(13, 2921557157894927582L);
        userEntityBuilder.property("serverId", 6)
        .id(2, 7017268648484641138L).flags(4);
        userEntityBuilder.property("userId", 6)
        .id(17, 5800216975957229181L).flags(4);
        userEntityBuilder.property("code", 9)
        .id(3, 2355689182120632596L);
        userEntityBuilder.property("name", 9)
        .id(4, 3871427712085573467L);
        userEntityBuilder.property("email", 9)
        .id(5, 6010380913818263092L);
        userEntityBuilder.property("phone", 9)
        .id(6, 8383451836709667826L);
        userEntityBuilder.property("isDemo", 1)
        .id(7, 2760580618114001094L).flags(4);
        userEntityBuilder.property("countryIsoCode", 9)
        .id(8, 2413232608625621250L);
        userEntityBuilder.property("appId", 6)
        .id(14, 3017558594093995220L).flags(4);
        userEntityBuilder.property("entityId", 6)
        .id(9, 4695368447092048497L).flags(4);
        userEntityBuilder.property("checkInDate", 9)
        .id(10, 7750211489539346421L);
        userEntityBuilder.property("checkOutDate", 9)
        .id(11, 7963802383489377524L);
        userEntityBuilder.property("checkinLocation", 9)
        .id(12, 5530202617855362346L);
        userEntityBuilder.property("room", 9)
        .id(15, 8568207102310608076L);
        userEntityBuilder.property("language", 9)
        .id(16, 580371110419891347L);
        userEntityBuilder.property("modifiedLocally", 1)
        .id(18, 5534760405832855668L).flags(4);
        userEntityBuilder.property("reservationName", 9)
        .id(22, 9009424807750301483L);
        userEntityBuilder.property("reservationNumber", 9)
        .id(19, 4405343093160704195L);
        userEntityBuilder.property("pmsReservationNumber", 9)
        .id(20, 4783326710687250727L);
        userEntityBuilder.property("roomValidated", 1)
        .id(21, 2365496312767497622L).flags(4);
        userEntityBuilder.property("isPreCheckinValidated", 1)
        .id(23, 3788017481904838306L).flags(4);
        userEntityBuilder.property("accountId", 9)
        .id(24, 6931551362425014222L);
        userEntityBuilder.property("sessionId", 6)
        .id(25, 6617766259499872331L).flags(2);
        userEntityBuilder.property("numberOfGuests", 5)
        .id(26, 3943500965180144695L).flags(2);
        userEntityBuilder.property("title", 9)
        .id(27, 978144127065909393L);
        userEntityBuilder.entityDone();
        ModelBuilder.EntityBuilder noteEntityBuilder = modelBuilder.entity("Note")
        .id(3, 4126355922868287922L).lastPropertyId(8, 2193456548780425692L);
        noteEntityBuilder.property("id", 6)
        .id(1, 6057527820407889087L).flags(1);
        // A to-one link named requestId targeting the Request entity and backed by index id 1, so
        // each note points at a single request.
        noteEntityBuilder.property("requestId", "Request", 11)
        .id(7, 2184566852665647154L).flags(524).indexId(1, 6516496910047672598L);
        noteEntityBuilder.property("serverId", 6)
        .id(2, 3293811192687432201L).flags(10).indexId(2, 1123257509695407411L);
        noteEntityBuilder.property("text", 9)
        .id(3, 9040063803733137261L);
        noteEntityBuilder.property("wasSentByUser", 1)
        .id(4, 346411888055056606L).flags(2);
        noteEntityBuilder.property("wasRead", 1)
        .id(5, 3051434521463316688L).flags(4);
        noteEntityBuilder.property("readOn", 9)
        .id(6, 3137753758105106447L);
        // Note's createdOn has a different type code from the createdOn properties of ChatMessage
        // and Request, so the stored kind of value differs between these entities.
        noteEntityBuilder.property("createdOn", 10)
        .id(8, 2193456548780425692L);
        noteEntityBuilder.entityDone();
        // Request's property ids have gaps, since 3 to 6, 16 and 24 appear nowhere below, so
        // lastPropertyId is the highest id, 26 for newData, not the count of 20 properties.
        ModelBuilder.EntityBuilder requestEntityBuilder = modelBuilder.entity("Request")
        .id(1, 67722407813541471L).lastPropertyId(26, 8596259041085062253L);
        requestEntityBuilder.property("id", 6)
        .id(1, 8579729406688179186L).flags(1);
        requestEntityBuilder.property("serverId", 6)
        .id(2, 4998633122795456167L).flags(10).indexId(3, 5392832337684951447L);
        requestEntityBuilder.property("oldData", 9)
        .id(7, 7533802099893099993L);
        requestEntityBuilder.property("newData", 9)
        .id(26, 8596259041085062253L);
        requestEntityBuilder.property("updatedOn", 9)
        .id(8, 6254705886009878262L);
        requestEntityBuilder.property("state", 9)
        .id(9, 989292816382295968L);
        requestEntityBuilder.property("createdOn", 9)
        .id(10, 2466153777116981649L);
        requestEntityBuilder.property("lastCheckForNotes", 10)
        .id(17, 2697513821695661551L);
        requestEntityBuilder.property("unreadNotes", 5)
        .id(18, 7045018956238351132L).flags(2);
        requestEntityBuilder.property("typeId", 6)
        .id(11, 2004961958199858435L).flags(2);
        requestEntityBuilder.property("typeName", 9)
        .id(12, 1959057263210466018L);
        requestEntityBuilder.property("typeIcon", 9)
        .id(13, 2477283700350463708L);
        requestEntityBuilder.property("typeImage", 9)
        .id(14, 5155431167409855256L);
        requestEntityBuilder.property("typeBackgroundImage", 9)
        .id(15, 2976557886523267992L);
        requestEntityBuilder.property("lastNoteCreatedOn", 9)
        .id(19, 1892839670712755255L);
        requestEntityBuilder.property("mostRecentCachedNote", 9)
        .id(20, 4827135618390933358L);
        requestEntityBuilder.property("needsNotesUpdate", 1)
        .id(21, 2347748134783237216L).flags(4);
        requestEntityBuilder.property("userFields", 9)
        .id(22, 3886660208694981636L);
        requestEntityBuilder.property("content", 9)
        .id(23, 808030012184203701L);
        requestEntityBuilder.property("uniworld", 9)
        .id(25, 690996874227028949L);
        requestEntityBuilder.entityDone();
        // title has the highest id, 6, so it sets this marker even though message, with id 2, is
        // listed before it.
        ModelBuilder.EntityBuilder visibleNotificationEntityBuilder = modelBuilder.entity("VisibleNotification")
        .id(6, 1514451033748165836L).lastPropertyId(6, 8636013286352148317L);
        visibleNotificationEntityBuilder.property("id", 6)
        .id(1, 824864415450507328L).flags(1);
        visibleNotificationEntityBuilder.property("message", 9)
        .id(2, 7062352104831400388L);
        visibleNotificationEntityBuilder.property("title", 9)
        .id(6, 8636013286352148317L);
        visibleNotificationEntityBuilder.property("action", 9)
        .id(3, 4373488710803991981L);
        visibleNotificationEntityBuilder.property("time", 9)
        .id(4, 6557475296619040889L);
        visibleNotificationEntityBuilder.property("isRead", 1)
        .id(5, 8348396330414256675L).flags(4);
        visibleNotificationEntityBuilder.entityDone();
        // This id and uid pair is the one lastEntityId names at the top, making PushToken the
        // highest-numbered entity.
        ModelBuilder.EntityBuilder pushTokenEntityBuilder = modelBuilder.entity("PushToken")
        .id(7, 1961401775557150345L).lastPropertyId(6, 1332565634240560840L);
        pushTokenEntityBuilder.property("id", 6)
        .id(1, 3188103809401352936L).flags(129);
        pushTokenEntityBuilder.property("token", 9)
        .id(2, 8748449460729382470L);
        pushTokenEntityBuilder.property("appId", 6)
        .id(3, 7581814401184999596L).flags(4);
        pushTokenEntityBuilder.property("entityId", 6)
        .id(4, 4633063791479103609L).flags(4);
        pushTokenEntityBuilder.property("userId", 6)
        .id(5, 5302112661418796958L).flags(4);
        pushTokenEntityBuilder.property("serverId", 9)
        .id(6, 1332565634240560840L);
        pushTokenEntityBuilder.entityDone();
        // Serializes the description into the byte array BoxStoreBuilder expects; changing any id
        // or uid here changes how existing data on the device is matched.
        return modelBuilder.build();
    }
}
