/*
 * Robolectric tests for standalone SDK helpers: cache settings read from a URL query, app resource
 * lookup, error JSON, offline download with an MD5 check and size formatting, device id providers,
 * JSON parsing through the bundled Gson copy, and platform code mapping. The download test serves
 * fixed bytes from an in-process HTTP server on loopback and compares the outcomes its listener
 * records. Files go under a TemporaryFolder that the rule creates and removes for each test. Each
 * test uses the application context and depends on no other test.
 */
package com.wellevia;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.util.Log;

import com.brimemex.syzdint.R;
import com.elvano.openid.base.OpenIdSDK;
import com.sun.net.httpserver.HttpServer;
import com.wellevia.global.bridge.until.ConvertUtil;
import com.wellevia.global.core.web.offline.callback.OnDownloadListener;
import com.wellevia.global.core.web.support.CacheConfig;
import com.wellevia.global.core.web.support.ErrorMessages;
import com.wellevia.global.core.web.support.OfflineManager;
import com.wellevia.global.core.web.support.StringResources;
import com.wellevia.google.gson.Gson;
import com.wellevia.onegameguard.bean.UploadConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
    /**
     * Gives each test a fresh directory, deleted afterwards; both the MD5 source file and the
     * download target live in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheConfigReadsTheUrlsQuery() {
        // Only offlinecache=1 turns the cache on; another value or a missing key does not.
        assertTrue(CacheConfig.isOfflineCache("https://h.example/p?offlinecache=1&timeout=9"));
        assertFalse(CacheConfig.isOfflineCache("https://h.example/p?offlinecache=2"));
        assertFalse(CacheConfig.isOfflineCache("https://h.example/p"));
        assertEquals(9, CacheConfig.getTimeout("https://h.example/p?offlinecache=1&timeout=9"));
        // A timeout that is missing or not a number falls back to 5.
        assertEquals(5, CacheConfig.getTimeout("https://h.example/p?timeout=soon"));
        assertEquals(5, CacheConfig.getTimeout("https://h.example/p"));
    }

    @Test
    public void stringResourcesPreferTheApps() {
        // The app's own strings are expected to win, and a name found nowhere gives null rather
        // than an exception.
        assertEquals("Security", StringResources.getString(context, "app_name"));
        assertEquals("Network exception, request failed.", StringResources.getString(context, "global_lib_wp_act_error_net"));
        assertNull(StringResources.getString(context, "global_lib_wp_act_absent"));
        // Drawable ids resolve to the app's R, and colors come back as parsed ARGB ints.
        assertEquals(R.drawable.global_lib_wp_act_nav_back, StringResources.getNavBackId(context));
        assertEquals(R.drawable.global_lib_wp_act_nav_close, StringResources.getNavCloseId(context));
        assertEquals(R.drawable.global_lib_wp_act_net_error_retry, StringResources.getNetErrorRetryId(context));
        assertEquals(Color.parseColor("#555555"), StringResources.getNetErrorTipColor(context));
        assertEquals(Color.parseColor("#3F7FBF"), StringResources.getNetProgressColor(context));
        // The round background is expected to be a ShapeDrawable painted in the progress color.
        ShapeDrawable round = (ShapeDrawable) StringResources.createRoundBackground(context);
        assertEquals(Color.parseColor("#3F7FBF"), round.getPaint().getColor());
    }

    @Test
    public void errorMessagesGiveCodeAndText() {
        // init must run before getError so the messages are loaded from the context.
        ErrorMessages.getInstance().init(context);
        assertEquals("{\"code\":-5,\"message\":\"The user canceled the operation\"}", ErrorMessages.getInstance().getError(-5));
        // An unknown code still gives JSON with the code, with message set to null.
        assertEquals("{\"code\":-7,\"message\":null}", ErrorMessages.getInstance().getError(-7));
    }

    /**
     * Records every progress percentage and the final outcome; result stays null if neither end
     * callback fires.
     */
    private static class Outcome implements OnDownloadListener {
        final List<Double> progress = new ArrayList<>();
        String result;
        @Override public void onDownLoadProgress(double percent) { progress.add(percent); }
        @Override public void onDownLoadSuccess() { result = "success"; }
        @Override public void onDownLoadFail(String message) { result = "fail: " + message; }
    }

    @Test
    public void offlineDownloadChecksTheMd5() throws IOException {
        // 60 KiB, which is 61,440 bytes of the letter x.
        byte[] page = new byte[60 * 1024];
        Arrays.fill(page, (byte) 'x');
        // Port 0 lets the system choose a free loopback port, which is read back to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page.zip", exchange -> {
            // Announces the exact length of 61,440 bytes; the progress values reported are
            // expected to stay within (0, 100].
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.createContext("/broken", exchange -> {
            // Length -1 sends no body, so this path fails on the 500 status alone.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The expected MD5 is computed from the same bytes, written to a temporary file.
        String md5 = com.wellevia.global.core.web.utils.HashUtils.fileMd5(write(page));
        try {
            File target = new File(folder.getRoot(), "offline/page.zip");
            Outcome ok = new Outcome();
            // Passing the hash in upper case expects the comparison to ignore case; downloadFile
            // is expected to finish before it returns, since the result is read right after.
            OfflineManager.getInstance().downloadFile(base + "/page.zip", target.getPath(), md5.toUpperCase(), ok);
            assertEquals("success", ok.result);
            assertFalse(ok.progress.isEmpty());
            assertTrue(ok.progress.toString(), ok.progress.stream().allMatch(p -> p > 0 && p <= 100));
            assertEquals(page.length, target.length());

            Outcome changed = new Outcome();
            // A wrong hash fails with this exact message even though the bytes arrive intact.
            OfflineManager.getInstance().downloadFile(base + "/page.zip", target.getPath(), "0123", changed);
            assertEquals("fail: onDownLoadFail md5 not same.", changed.result);

            Outcome broken = new Outcome();
            // The broken URL only has to fail; its message is not pinned.
            OfflineManager.getInstance().downloadFile(base + "/broken", target.getPath(), md5, broken);
            assertTrue(broken.result, broken.result.startsWith("fail: "));
        } finally {
            // Stopped in finally so the server ends even when an assertion fails.
            server.stop(0);
        }
        // Sizes below 1024 stay in bytes, and larger ones use steps of 1024 with one decimal: 1536
        // / 1024 = 1.5kb. The 3L keeps 3 * 1024^3 = 3,221,225,472 from overflowing int.
        assertEquals("1000b", OfflineManager.formatSize(1000));
        assertEquals("1.5kb", OfflineManager.formatSize(1536));
        assertEquals("2.0mb", OfflineManager.formatSize(2 * 1024 * 1024));
        assertEquals("3.0gb", OfflineManager.formatSize(3L * 1024 * 1024 * 1024));
    }

    private File write(byte[] data) throws IOException {
        File file = folder.newFile();
        java.nio.file.Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void openIdReachesTheProvidersThroughTools() {
        // Gives the secure settings an ANDROID_ID before any id is requested.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        OpenIdSDK ids = OpenIdSDK.getInstance();
        // Before initOAID, the OAID is expected to be empty.
        assertEquals("", ids.getOaid(context, true));
        ids.initOAID(context, false);
        String oaid = ids.getOaid(context, false);
        // After init, the OAID is a 36-character string that stays the same on repeated calls.
        assertEquals(36, oaid.length());
        assertEquals(oaid, ids.getOaid(context, false));

        ids.initShumeiId(context, "org1");
        String shumei = ids.getShumeiId(context);
        assertEquals(36, shumei.length());
        // Each of the other two ids must be 36 characters long and differ from the OAID.
        assertNotEquals(oaid, shumei);

        ids.initElvanoId(context, true);
        String elvano = ids.getElvanoId(context);
        assertEquals(36, elvano.length());
        assertNotEquals(oaid, elvano);
    }

    @Test
    public void uploadConfigParsesWithTheRelocatedGson() {
        // The JSON key upload_period_time_day is expected to map to getUploadTimesPerDay.
        UploadConfig config = new Gson().fromJson("{\"upload_period_time_day\": 3}", UploadConfig.class);
        assertEquals(3, config.getUploadTimesPerDay());
    }

    @Test
    public void convertUtilMapsPlatformsAndLogsUnknownOnes() {
        // Server codes and client names map both ways; an unmapped server code gives an empty
        // string and an unknown name gives -1.
        assertEquals("phone", ConvertUtil.serverToClient(7));
        assertEquals("shareCode", ConvertUtil.serverToClient(18));
        assertEquals(7, ConvertUtil.clientToServer("phone"));
        assertEquals(24, ConvertUtil.clientToServer("apj"));
        assertEquals("", ConvertUtil.serverToClient(6));
        assertEquals(9, ConvertUtil.clientToServer(ConvertUtil.serverToClient(9)));
        assertEquals(-1, ConvertUtil.clientToServer("VK"));
        // Exactly two entries are expected under GlobalBridge, the first at error level and the
        // last ending with the unknown name.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("GlobalBridge");
        assertEquals(2, logged.size());
        assertEquals(Log.ERROR, logged.get(0).type);
        assertTrue(logged.get(1).msg.endsWith(":VK"));
    }
}
