/*
 * Retrofit declarations of the end-user endpoints. Registration posts a full user and profile
 * updates put a partial one. Each call emits the decoded response body.
 */
package io.swagger.client.api;

import io.reactivex.Observable;
import io.swagger.client.model.ChatUserFullDTO;
import io.swagger.client.model.ChatUserRegistrationDTO;
import io.swagger.client.model.ChatUserUpdateProfileDTO;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface EndUsersApi {
    @POST("endusers")
    Observable<ChatUserRegistrationDTO> endUsersRegister(@Body ChatUserFullDTO body);

    /**
     * id fills the {id} path segment of the URL.
     */
    @PUT("endusers/{id}")
    Observable<ChatUserFullDTO> endUsersUpdateProfile(@Path("id") Long id, @Body ChatUserUpdateProfileDTO body);
}
