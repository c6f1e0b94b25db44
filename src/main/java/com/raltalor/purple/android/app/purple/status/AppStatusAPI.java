/*
 * Retrofit interface that fetches the app's status with a GET request to status/app.
 */
package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.config.AppStatusResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppStatusAPI {
    @GET("status/app")
    Call<AppStatusResponse> checkAppStatus();
}
