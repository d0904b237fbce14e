package com.nl.lib.core;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Declares the Retrofit endpoints for the stats server: a POST that sends a JSON string body to
 * the Android-info action and returns the reply as a string, and a callback-style GET taking a
 * code.
 */
public interface ApiServices {
    @POST("common/app-real!receiveAndroidInfo.action?")
    Call<String> uploadDataPost(@Body String jsonInfo);

    @GET
    void uploadData(@Path(value = "code") String code, Callback<String> callback);
}
