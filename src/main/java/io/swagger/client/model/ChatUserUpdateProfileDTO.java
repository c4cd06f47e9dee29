/*
 * Carries the changes to a chat user's profile: the chat user and user ids, code, name, email,
 * telephone and a country. Each method stores its value and returns the same object, so calls can
 * be chained in any order.
 */
package io.swagger.client.model;

public class ChatUserUpdateProfileDTO {
    private Long chatUserId;
    private Integer userId;
    private String code;
    private String name;
    private String email;
    private String telephone;
    private CountryDTO country;

    public ChatUserUpdateProfileDTO chatUserId(Long chatUserId) { this.chatUserId = chatUserId; return this; }
    public ChatUserUpdateProfileDTO userId(Integer userId) { this.userId = userId; return this; }
    public ChatUserUpdateProfileDTO code(String code) { this.code = code; return this; }
    public ChatUserUpdateProfileDTO name(String name) { this.name = name; return this; }
    public ChatUserUpdateProfileDTO email(String email) { this.email = email; return this; }
    public ChatUserUpdateProfileDTO telephone(String telephone) { this.telephone = telephone; return this; }
    /**
     * The country is carried as a CountryDTO, which holds only an id.
     */
    public ChatUserUpdateProfileDTO country(CountryDTO country) { this.country = country; return this; }
}
