package com.wellevia.global.base.net;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Retrofit client: its services answer in RxJava 2 Observables read with Gson, on the base url and OkHttp
 * client its subclass gives.
 */
public abstract class BaseHttpClient {
    private OkHttpClient client;

    protected abstract String getBaseUrl();

    protected abstract OkHttpClient.Builder createClientBuilder();

    /** A service on the base url as it is now. */
    public synchronized <S> S create(Class<S> service) {
        if (client == null) {
            client = createClientBuilder().build();
        }
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
