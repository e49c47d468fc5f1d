/*
 * Provides the app's single HTTP client, built on BaseHttpClient with the default base url and an
 * OkHttp builder that rewrites hosts by tag group, adds shared request handling and times every
 * call.
 */
package com.wellevia.global.core.net;

import com.wellevia.global.base.net.BaseHttpClient;
import com.wellevia.global.core.net.interceptor.BuildBaseUrlInterceptor;
import com.wellevia.global.core.net.interceptor.RequestInterceptor;
import com.wellevia.global.core.net.interceptor.RequestTimingListener;
import com.wellevia.global.core.utils.AppUrls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetClient extends BaseHttpClient {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NetClient instance;

    private NetClient() {
        super();
    }

    public static NetClient getInstance() {
        if (instance == null) {
            synchronized (NetClient.class) {
                if (instance == null) {
                    instance = new NetClient();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return AppUrls.getDefaultBaseUrl();
    }

    @Override
    protected OkHttpClient.Builder createClientBuilder() {
        // Application interceptors run in the order they are added, so the host is rewritten
        // before RequestInterceptor sees the request; connect and read each time out after 10
        // seconds.
        return new OkHttpClient.Builder()
                .addInterceptor(new BuildBaseUrlInterceptor())
                .addInterceptor(new RequestInterceptor())
                .eventListenerFactory(RequestTimingListener.FACTORY)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS);
    }
}
