/*
 * Times each HTTP call through OkHttp's event callbacks and reports failed, non-2xx and slow calls
 * to EventRecorder. FACTORY builds one listener per call and resolves the url the call will
 * actually reach, because the listener is created with the call, before BuildBaseUrlInterceptor
 * rewrites the host. Every callback funnels into recordEvent, which stamps the elapsed time into
 * an ordered timings map and a text log; only the callEnd and callFailed events trigger reporting.
 * responseHeadersEnd and callFailed store the response or exception first because recordEvent
 * reads them.
 */
package com.wellevia.global.core.net.interceptor;

import android.text.TextUtils;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.base.net.exception.NetworkDisconnectedException;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.utils.AppUrls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class RequestTimingListener extends EventListener {

    // Creates one listener per call, each with its own sequential id.
    public static final Factory FACTORY = new Factory() {
        // Shared by all calls made through FACTORY; AtomicLong keeps ids unique when calls are
        // created on several threads. Ids start at 1.
        final AtomicLong idGenerator = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            return new RequestTimingListener(idGenerator.getAndIncrement(), resolveUrl(call), System.nanoTime());
        }
    };

    /**
     * Taken when the factory creates the listener, not at callStart, so every elapsed time
     * includes any delay between call creation and callStart.
     */
    private final long startNanos;
    private Response response;
    private String url;
    private IOException failure;
    /**
     * Slow-call limit in milliseconds, read from SdkState once per listener.
     */
    private int slowThreshold;

    /**
     * LinkedHashMap keeps events in the order they fired for the reports; a repeated event name,
     * such as connectStart on a retry, overwrites the earlier time but keeps its first position.
     */
    private Map<String, String> timings = new LinkedHashMap<>();
    private Map<String, String> errorInfo = new HashMap<>();
    private StringBuilder log;

    private RequestTimingListener(long id, HttpUrl url, long startNanos) {
        this.startNanos = startNanos;
        this.slowThreshold = SdkState.getInstance().getTimeoutMillis();
        this.url = url.toString();
        this.log = new StringBuilder(url.toString())
                .append(" ")
                .append(id)
                .append("\n");
    }

    /**
     * Mirrors the host rewrite of BuildBaseUrlInterceptor for the user and activity groups; other
     * groups, including gcode, and unparsable base urls keep the request's own url.
     */
    private static HttpUrl resolveUrl(Call call) {
        String tagGroup = call.request().header("tag_group");
        if (TextUtils.isEmpty(tagGroup)) {
            return call.request().url();
        }
        HttpUrl newBaseUrl = null;
        if (tagGroup.equals("user")) {
            newBaseUrl = HttpUrl.parse(AppUrls.getUserUrl());
        }
        if (tagGroup.equals("activity")) {
            if (AppUrls.hasActivityUrl()) {
                newBaseUrl = HttpUrl.parse(AppUrls.getActivityUrl());
            }
        }
        if (newBaseUrl == null) {
            return call.request().url();
        }
        return call.request().url().newBuilder()
                .scheme(newBaseUrl.scheme())
                .host(newBaseUrl.host())
                .port(newBaseUrl.port())
                .build();
    }

    // Stores the elapsed seconds for the event and reports failed, non-2xx or slow calls.
    private void recordEvent(String name) {
        long elapsedNanos = System.nanoTime() - startNanos;
        // Converts to seconds with three decimals under a fixed locale; for example 1,234,567,890
        // ns becomes 1.235.
        String timeStr = String.format(Locale.CHINA, "%.3f", elapsedNanos / 1000000000.0);
        log.append(String.format(Locale.CHINA, "%s-%s", timeStr, name))
                .append("\n");

        timings.put(name, timeStr);

        if (name.equalsIgnoreCase("callFailed")) {
            // Disconnection failures are left unreported; every other failure is recorded both as
            // a network error and as a failed request.
            if (!(failure instanceof NetworkDisconnectedException)) {
                errorInfo.put("error", failure.getMessage());
                errorInfo.put("url", url);
                EventRecorder.getInstance().recordNetworkError(url, "", errorInfo);
                // 上报事件
                EventRecorder.getInstance().recordFailedRequest(url, "", failure.getMessage(), timings);

                // The slow check compares milliseconds: 1,234,567,890 ns is 1234.57 ms, which
                // counts as slow against a 1000 ms threshold.
                if (elapsedNanos / 1000000.0 > slowThreshold) {
                    Logger2.error(log.toString());
                    EventRecorder.getInstance().recordSlowRequest(url, timings);
                }
            }
        }

        // response is set only by responseHeadersEnd, so a call that ended without response
        // headers skips these checks.
        if (name.equalsIgnoreCase("callEnd") && response != null) {
            // Any status outside 200 to 299 is reported, with the code passed as text.
            if (response.code() < 200 || response.code() >= 300) {
                EventRecorder.getInstance().recordHttpError(url, String.valueOf(response.code()));
                // 上报事件
                EventRecorder.getInstance().recordFailedRequest(url, String.valueOf(response.code()), "", timings);
            }

            // A slow call is reported here even when its status is fine; slow failures are handled
            // in the callFailed branch.
            if (elapsedNanos / 1000000.0 > slowThreshold) {
                Logger2.error(log.toString());
                EventRecorder.getInstance().recordSlowRequest(url, timings);
            }
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        recordEvent("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        recordEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        recordEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        recordEvent("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        recordEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Recorded only for timing; a failed connect attempt triggers no report by itself, since
        // reporting waits for callFailed.
        recordEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        recordEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEvent("connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEvent("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        recordEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEvent("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEvent("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        // Stored before recordEvent so that the callEnd check can read the status code.
        this.response = response;
        recordEvent("responseHeadersEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEvent("responseBodyEnd");
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        recordEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // Must be set before recordEvent, which reads its type and message in the callFailed
        // branch.
        this.failure = ioe;
        recordEvent("callFailed");
    }
}
