/*
 * Retrofit declarations of the same kiosk.xml GET request in two forms: a Call for direct
 * execution and a q of Result; each map entry becomes a query parameter.
 */
package com.raltalor.purple.android.kiosk.purple.api;

import com.raltalor.purple.android.kiosk.purple.model.network.KioskResponse;

import io.reactivex.q;

import java.util.Map;

import retrofit2.Call;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Retrofit API to access the kiosk data.
 */
public interface KioskAPI {
    @GET("kiosk.xml")
    Call<KioskResponse> getKiosk(@QueryMap Map<String, String> extra);

    @GET("kiosk.xml")
    q<Result<KioskResponse>> kiosk(@QueryMap Map<String, String> params);
}
