/*
 * Lazily builds one Retrofit-backed ApiServices whose base URL comes from the "nl.stat.url" system
 * property, falling back to the local default, with bodies converted by JsonConverterFactory;
 * every caller shares the cached instance.
 */
package com.nl.lib.core;

import com.nl.lib.core.convert.JsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpUtil {
    /** The stats server's base URL: the "nl.stat.url" setting, by default this machine. */
    public static final String BASE_URL_KEY = "nl.stat.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8390/";

    private static ApiServices mApiServices;

    /**
     * Builds the client only on the first call and reads the base URL at that moment, so changing
     * the property afterwards does not affect the cached instance.
     */
    public static ApiServices getInstance() {
        if (mApiServices == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_KEY, DEFAULT_BASE_URL))
                    .addConverterFactory(JsonConverterFactory.create())
                    .client(new OkHttpClient())
                    .build();
            mApiServices = retrofit.create(ApiServices.class);
        }
        return mApiServices;
    }
}
