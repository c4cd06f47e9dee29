/*
 * One chat-user session: the hosting entity, the application, the platform and mobile OS,
 * coordinates, check-in and check-out dates, and the room. It is attached to a ChatUserFullDTO
 * through session(). Values are set by chainable setters that return this; only id has a getter.
 */
package io.swagger.client.model;

import org.threeten.bp.OffsetDateTime;

public class ChatUserHistoryRecordDTO {
    /**
     * The enum constants fix the values allowed: two platforms and one mobile OS.
     */
    public enum PlatformEnum { GUESTUPHONE, B2BAPP }
    public enum MobileOSEnum { ANDROID }

    private Long id;
    private EntityDTO hospitality;
    private ApplicationDTO application;
    private PlatformEnum platform;
    private MobileOSEnum mobileOS;
    private GeoPointDTO coordinates;
    /**
     * OffsetDateTime from the threeten backport, so each date keeps its UTC offset.
     */
    private OffsetDateTime checkInDate;
    private OffsetDateTime checkOutDate;
    private String room;

    /**
     * id is read-only here; it is filled only from decoded responses.
     */
    public Long getId() { return id; }
    public ChatUserHistoryRecordDTO hospitality(EntityDTO hospitality) { this.hospitality = hospitality; return this; }
    public ChatUserHistoryRecordDTO application(ApplicationDTO application) { this.application = application; return this; }
    public ChatUserHistoryRecordDTO platform(PlatformEnum platform) { this.platform = platform; return this; }
    public ChatUserHistoryRecordDTO mobileOS(MobileOSEnum mobileOS) { this.mobileOS = mobileOS; return this; }
    public ChatUserHistoryRecordDTO coordinates(GeoPointDTO coordinates) { this.coordinates = coordinates; return this; }
    public ChatUserHistoryRecordDTO checkInDate(OffsetDateTime checkInDate) { this.checkInDate = checkInDate; return this; }
    public ChatUserHistoryRecordDTO checkOutDate(OffsetDateTime checkOutDate) { this.checkOutDate = checkOutDate; return this; }
    public ChatUserHistoryRecordDTO room(String room) { this.room = room; return this; }
}
