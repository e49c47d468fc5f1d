/*
 * Sends requests tagged with a tag_group header to the base url of that group and tells AppUrls
 * when such a request fails at the network level. intercept rewrites the request through
 * buildNewRequest and proceeds; on any exception it calls handleFailure and then rethrows, so
 * callers still see the original failure. The group urls are read from AppUrls on every request.
 */
package com.wellevia.global.core.net.interceptor;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.utils.AppUrls;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class BuildBaseUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String tagGroup = originalRequest.header("tag_group");

        // Untagged requests pass through unchanged.
        Request newRequest = (tagGroup == null) ? originalRequest : buildNewRequest(originalRequest, tagGroup);

        try {
            return chain.proceed(newRequest);
        } catch (Exception e) {
            Logger2.exception("---BuildBaseUrlInterceptor---", e);
            handleFailure(tagGroup, e);
            throw e;
        }
    }

    private void handleFailure(String tagGroup, Exception e) {
        // Only timeout, connection, DNS and TLS failures count; other exceptions are logged and
        // rethrown without notifying AppUrls.
        boolean isNetworkError = (e instanceof SocketTimeoutException)
                || (e instanceof ConnectException)
                || (e instanceof ConnectTimeoutException)
                || (e instanceof UnknownHostException)
                || (e instanceof SSLException);

        if (isNetworkError && tagGroup != null) {
            // Only the user and activity groups report failures to AppUrls; gcode and unknown
            // groups are only logged.
            switch (tagGroup) {
                case "user":
                    AppUrls.onUserUrlFailed();
                    break;
                case "activity":
                    AppUrls.onActivityUrlFailed();
                    break;
                case "gcode":
                    Logger2.error("---BuildBaseUrlInterceptor---TAG_GROUP_GCODE url request failed");
                    break;
                default:
                    Logger2.error("---BuildBaseUrlInterceptor---未分组url_tag");
            }
        }
    }

    // Replaces scheme, host and port of the request with the base url of its tag group.
    private Request buildNewRequest(Request originalRequest, String tagGroup) {
        Logger2.info("---BuildBaseUrlInterceptor---getNewUrlRequest start: oldUrl:" + originalRequest.url().toString());

        // Stays null for unknown groups, for activity when AppUrls has no activity url, or when
        // HttpUrl.parse rejects the configured string.
        HttpUrl newBaseUrl = null;
        if (tagGroup.equals("user")) {
            newBaseUrl = HttpUrl.parse(AppUrls.getUserUrl());
        }
        if (tagGroup.equals("activity")) {
            if (AppUrls.hasActivityUrl()) {
                newBaseUrl = HttpUrl.parse(AppUrls.getActivityUrl());
            }
        }
        if (tagGroup.equals("gcode")) {
            newBaseUrl = HttpUrl.parse(AppUrls.getGcodeUrl());
        }

        // Falling back keeps the original url and also leaves the tag_group header on the request.
        if (newBaseUrl == null) {
            Logger2.error("---BuildBaseUrlInterceptor---HttpUrl parse error:current url is:");
            return originalRequest;
        }

        HttpUrl currentUrl = originalRequest.url();
        // Only scheme, host and port change; path, query and fragment are kept. If the base url
        // names no port, HttpUrl.port() gives the scheme default, for example 443 for https.
        HttpUrl newFullUrl = currentUrl.newBuilder()
                .scheme(newBaseUrl.scheme())
                .host(newBaseUrl.host())
                .port(newBaseUrl.port())
                .build();
        Logger2.info("---BuildBaseUrlInterceptor---getNewUrlRequest start: newUrl:" + newFullUrl.toString());

        Request.Builder requestBuilder = originalRequest.newBuilder();
        // The routing header is dropped here so it is not sent on to the server.
        requestBuilder.removeHeader("tag_group");
        requestBuilder.url(newFullUrl);
        return requestBuilder.build();
    }
}
