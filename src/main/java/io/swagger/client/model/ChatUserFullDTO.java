/*
 * A chat end-user, used as the registration body and as the profile update response in
 * EndUsersApi. Fields are filled through chainable setters. Each setter returns the same object,
 * so a body builds in one expression, e.g. new ChatUserFullDTO().name(n).email(e).session(s).
 */
package io.swagger.client.model;

public class ChatUserFullDTO {
    private Long id;
    private Integer userId;
    private String code;
    private Boolean isDemo;
    private String name;
    private String email;
    private String telephone;
    private CountryDTO country;
    /**
     * The user's current stay record: hotel, application, platform, dates and room.
     */
    private ChatUserHistoryRecordDTO session;

    /**
     * Each setter assigns its field and returns this.
     */
    public ChatUserFullDTO id(Long id) { this.id = id; return this; }
    public ChatUserFullDTO userId(Integer userId) { this.userId = userId; return this; }
    public ChatUserFullDTO code(String code) { this.code = code; return this; }
    public ChatUserFullDTO isDemo(Boolean isDemo) { this.isDemo = isDemo; return this; }
    public ChatUserFullDTO name(String name) { this.name = name; return this; }
    public ChatUserFullDTO email(String email) { this.email = email; return this; }
    public ChatUserFullDTO telephone(String telephone) { this.telephone = telephone; return this; }
    public ChatUserFullDTO country(CountryDTO country) { this.country = country; return this; }
    public ChatUserFullDTO session(ChatUserHistoryRecordDTO session) { this.session = session; return this; }

    /**
     * Only these fields can be read back; code, isDemo and country have setters only.
     */
    public Long getId() { return id; }
    public Integer getUserId() { return userId; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getTelephone() { return telephone; }
    public ChatUserHistoryRecordDTO getSession() { return session; }
}
