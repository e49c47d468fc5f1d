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
    private Retrofit retrofit;

    protected abstract String getBaseUrl();

    protected abstract OkHttpClient.Builder createClientBuilder();

    /** A service on the base url as it is now; the Retrofit behind it is built again only when that url changes. */
    public synchronized <S> S create(Class<S> service) {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            if (client == null) {
                client = createClientBuilder().build();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }
}
