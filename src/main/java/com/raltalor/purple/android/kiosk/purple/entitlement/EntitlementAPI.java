package com.raltalor.purple.android.kiosk.purple.entitlement;

import io.reactivex.z;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit API to access the entitlement server.
 */
public interface EntitlementAPI {

    /**
     * Login with username and password.
     *
     * @param username login name
     * @param password login password
     * @return the EntitlementResponse
     */
    @FormUrlEncoded
    @POST("v3/entitlement/login")
    z<EntitlementResponse> login(
        @Field("username") String username,
        @Field("password") String password
    );

    /**
     * Login without password, sending the given token as username.
     *
     * @param accessToken token sent as username
     * @return the EntitlementResponse
     */
    @FormUrlEncoded
    @POST("v3/entitlement/login")
    z<EntitlementResponse> login(@Field("username") String accessToken);

    /**
     * Logout from the EntitlementAPI
     *
     * @param accessToken client specific accessToken
     * @return the result of the logout request
     */
    @FormUrlEncoded
    @POST("v2/entitlement/logout")
    z<Result<Response<String>>> logout(@Field("accessToken") String accessToken);

    /**
     * Refresh the access token using the given refreshToken.
     *
     * @return the EntitlementResponse
     */
    @POST("entitlement/oauth/refresh")
    z<EntitlementResponse> refreshAccessToken(
        @Query("refreshToken") final String refreshToken
    );

    /**
     * Verify the given accessToken.
     *
     * @return the EntitlementResponse
     */
    @GET("v3/entitlement/verifyLogin")
    z<EntitlementResponse> verifyLogin(
        @Query("accessToken") final String accessToken
    );
}
