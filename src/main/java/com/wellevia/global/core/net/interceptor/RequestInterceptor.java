/*
 * Rewrites each outgoing OkHttp request so it carries the SDK's language, then passes the rebuilt
 * request down the chain.
 */
package com.wellevia.global.core.net.interceptor;

import com.wellevia.global.core.utils.LanguageUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the backend the SDK's language on every request.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces an Accept-Language the request already carries rather than adding a
        // second one.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", LanguageUtils.getCurrentLanguage())
                .build());
    }
}
