/*
 * Builds one Retrofit instance on first use, with a Gson converter and a default OkHttpClient, and
 * returns that same instance on every later call.
 */
package com.torratec.installtool.services;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read from the installtool.api system property, falling back to the built-in address when it
     * is unset.
     */
    public static final String BASE_URL = System.getProperty("installtool.api", "https://services-us.example/");
    private static Retrofit retrofit = null;


    public static Retrofit getClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }
}
