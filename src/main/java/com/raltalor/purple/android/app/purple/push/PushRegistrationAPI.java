/*
 * Declares a Retrofit call that registers a device for push messages and returns the raw, unparsed
 * response body.
 */
package com.raltalor.purple.android.app.purple.push;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PushRegistrationAPI {
    /**
     * The path resolves against the Retrofit base URL; the token is sent in the query string and
     * the credentials in the body.
     */
    @POST("deviceregistration")
    Call<ResponseBody> registerDevice(@Query("token") String token, @Body String credentialsRequest);
}
