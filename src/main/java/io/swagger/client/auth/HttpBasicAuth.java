/*
 * OkHttp interceptor that adds an HTTP Basic Authorization header to each request it sees.
 */
package io.swagger.client.auth;

import java.io.IOException;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpBasicAuth implements Interceptor {
    private final String credentials;

    public HttpBasicAuth(String username, String password) {
        // Encoded once when constructed, then reused for every request.
        credentials = Credentials.basic(username, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization header the request already had.
        return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
    }
}
