/*
 * Holds a chat user's registration record: ids, code, access token, name, email, telephone and a
 * session history record. The fields are only read through getters, since no setter or constructor
 * here assigns them.
 */
package io.swagger.client.model;

public class ChatUserRegistrationDTO {
    private Long id;
    private Integer userId;
    private String code;
    private String accessToken;
    private String name;
    private String email;
    private String telephone;
    private ChatUserHistoryRecordDTO session;

    public Long getId() { return id; }
    public Integer getUserId() { return userId; }
    public String getCode() { return code; }
    public String getAccessToken() { return accessToken; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getTelephone() { return telephone; }
    public ChatUserHistoryRecordDTO getSession() { return session; }
}
