/*
 * Retrofit endpoints for account access: registration, password login and provider login each post
 * a JSON body and get Auth back, while me reads the current user.
 */
package com.zalsarix.musicalbead.controller.api.services;

import com.zalsarix.musicalbead.model.api.Auth;
import com.zalsarix.musicalbead.model.api.Login;
import com.zalsarix.musicalbead.model.api.PasswordResetRequest;
import com.zalsarix.musicalbead.model.api.SocialLogin;
import com.zalsarix.musicalbead.model.dao.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthService {
    @Headers("Content-Type: application/json")
    @POST("auth/register/")
    Call<Auth> register(@Body User user);

    /**
     * The no-cache header goes out with every login request and asks any HTTP cache to revalidate
     * rather than reuse a stored response.
     */
    @Headers({"Cache-Control: no-cache", "Content-Type: application/json"})
    @POST("auth/login/")
    Call<Auth> login(@Body Login login);

    /**
     * The social segment is filled from the argument and URL-encoded, so one method serves every
     * provider name.
     */
    @Headers({"Cache-Control: no-cache", "Content-Type: application/json"})
    @POST("oauth/{social}/")
    Call<Auth> loginWithSocial(
            @Path("social") String social,
            @Body SocialLogin login
    );

    @POST("auth/password/reset/")
    Call<Void> resetPassword(@Body PasswordResetRequest passwordResetRequest);

    @GET("auth/user/")
    Call<User> me();
}
