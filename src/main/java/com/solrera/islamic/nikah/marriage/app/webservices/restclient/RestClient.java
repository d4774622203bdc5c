package com.solrera.islamic.nikah.marriage.app.webservices.restclient;

import android.content.Context;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Restapi for one base URL. Callers construct it and then call the static get(), which
 * answers the Restapi built last. Plain answers come back as String (scalars), model answers
 * through Gson. All instances share one OkHttpClient.
 */
public class RestClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Restapi REST_CLIENT;

    public RestClient(String baseUrl, Context context) {
        REST_CLIENT = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Restapi.class);
    }

    public static Restapi get() {
        return REST_CLIENT;
    }
}
