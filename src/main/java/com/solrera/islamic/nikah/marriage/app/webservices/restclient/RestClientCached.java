package com.solrera.islamic.nikah.marriage.app.webservices.restclient;

import android.content.Context;

import com.solrera.islamic.nikah.marriage.app.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Like RestClient, but answers are kept in an OkHttp disk cache under the app's cache folder
 * (which Utils.trimCache empties). Online every call goes to the server; offline, GET calls are
 * answered from the cache, up to MAX_STALE_DAYS old, or fail when nothing was kept.
 */
public class RestClientCached {

    private static final String CACHE_FOLDER = "http-cache";
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static final int MAX_STALE_DAYS = 7;

    // One client for all instances: two caches must never share the folder.
    private static OkHttpClient CLIENT;
    private static Restapi REST_CLIENT;

    public RestClientCached(String baseUrl, Context context) {
        REST_CLIENT = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient(context.getApplicationContext()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Restapi.class);
    }

    private static synchronized OkHttpClient getClient(final Context appContext) {
        if (CLIENT == null) {
            CLIENT = new OkHttpClient.Builder()
                    .cache(new Cache(new File(appContext.getCacheDir(), CACHE_FOLDER), CACHE_SIZE))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            if (!Utils.isConnected(appContext)) {
                                request = request.newBuilder()
                                        .cacheControl(new CacheControl.Builder()
                                                .onlyIfCached()
                                                .maxStale(MAX_STALE_DAYS, TimeUnit.DAYS)
                                                .build())
                                        .build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return CLIENT;
    }

    public static Restapi get() {
        return REST_CLIENT;
    }
}
