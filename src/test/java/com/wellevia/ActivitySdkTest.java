/*
 * Robolectric tests for the SDK's activity-side pieces, run against a started MainActivity or the
 * bare application: the log console popup, session state, pending community shares, analytics
 * event reporting and the log and record switches. Small helpers advance the main looper by a
 * chosen virtual time, collect every TextView's text from a view tree depth-first, and read back
 * messages logged under one tag. Most tests go through getInstance singletons whose state they set
 * and then read back. Order matters within a test: the activity is started before the console or
 * orientation is checked, and DfgaManager is initialised before the events it should pass on.
 */
package com.wellevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimemex.syzdint.MainActivity;
import com.brimemex.syzdint.MainActivityTest;
import com.brimemex.syzdint.ProcessMemoryShadow;
import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.console.widget.ConsoleView;
import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.activity.log.ConsolePopup;
import com.wellevia.activity.session.SessionState;
import com.wellevia.activity.session.ShareCommunityManager;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.base.utils.DebugLog;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.facade.SdkSettings;
import com.wellevia.global.core.utils.TrackSwitch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * ProcessMemoryShadow is installed so that any ActivityManager process-memory query made while the
 * activity runs gets figures back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class ActivitySdkTest {

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then, so 0 runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Walks children in index order, depth-first, so the list follows child order; views that are
     * neither text nor groups add nothing.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns only the message strings for one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void consoleShowsOverTheRunningActivity() {
        MainActivity activity = MainActivityTest.start(4096);
        // Starting the activity is expected to register it in InternalCache.
        assertSame(activity, InternalCache.getInstance().getActivity());
        ConsolePopup console = ConsolePopup.getInstance();
        // A log added before the popup is shown is expected to appear once it is, as the first of
        // the last three lines checked below.
        console.addSdkLog("net", "early");
        idle(0);
        console.show(activity.getWindow().getDecorView());
        // Half a second of looper time lets delayed work from show() run before the popup is
        // inspected.
        idle(500);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(console.isVisible());
        float density = activity.getResources().getDisplayMetrics().density;
        // The collapsed popup is 120 by 50 dp rounded to pixels: at density 1.5, 120 * 1.5 + 0.5 =
        // 180.5, which truncates to 180.
        assertEquals((int) (120 * density + 0.5f), popup.getWidth());
        assertEquals((int) (50 * density + 0.5f), popup.getHeight());
        ConsoleView view = (ConsoleView) popup.getContentView();
        // The filter labels are expected somewhere among the console's texts.
        assertTrue(texts(view).containsAll(List.of("All", "Error", "Dfga", "Fairy")));

        console.addApkLog("game", "later");
        // An empty tag is expected to be dropped: it shows no line and logs nothing.
        console.addLog("", "dropped", "js");
        console.addLog("web", "page", "js");
        idle(0);
        List<String> shown = texts(view);
        // Lines read "[source] tag: message", with source sdk, apk or the third argument of
        // addLog; only the tail is compared because the view also holds labels and buttons.
        assertEquals(List.of("[sdk] net: early", "[apk] game: later", "[js] web: page"), shown.subList(shown.size() - 3, shown.size()));
        // Each accepted entry is also logged under ConsoleLog, prefixed with MainActivity.
        assertEquals(List.of("MainActivity [sdk] net: early", "MainActivity [apk] game: later", "MainActivity [js] web: page"),
                logs("ConsoleLog"));

        // The console's first child is expected to be a Button that toggles full-width mode.
        Button full = (Button) ((ViewGroup) view).getChildAt(0);
        full.performClick();
        // The popup is fetched again after the first click, and the second click is then checked
        // on that same object.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
        full.performClick();
        assertEquals((int) (120 * density + 0.5f), popup.getWidth());
        // hide() must both close the popup and clear isVisible().
        console.hide();
        assertFalse(popup.isShowing());
        assertFalse(console.isVisible());
    }

    @Test
    public void sessionFollowsTheActivityAndKeepsTheFirstStart() throws InterruptedException {
        MainActivity activity = MainActivityTest.start(4096);
        // The configuration is changed in place, so SessionState sees the new orientation with no
        // configuration change; portrait maps to "1" and landscape to "0".
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
        assertEquals("1", SessionState.getOrientationFlag());
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertEquals("0", SessionState.getOrientationFlag());
        // With no cached activity, the flag is expected to stay "0" rather than fail.
        InternalCache.getInstance().setActivity(null);
        assertEquals("0", SessionState.getOrientationFlag());

        SessionState.recordStartTime();
        String first = SessionState.getStartTimeText();
        Thread.sleep(5);
        // A second call 5 ms later must not replace the first recorded start.
        SessionState.recordStartTime();
        assertEquals(first, SessionState.getStartTimeText());
        // The start text is Base64 of the decimal millisecond count, which must lie between 0 and
        // now.
        long recorded = Long.parseLong(new String(Base64.getDecoder().decode(first), StandardCharsets.UTF_8));
        assertTrue(recorded > 0 && recorded <= System.currentTimeMillis());
    }

    @Test
    public void aPendingShareFailsOnce() {
        List<String> failures = new ArrayList<>();
        // Each failure that reaches the listener is recorded as "code message".
        ActivitySDK.IOnOpenShareCommunityWithUrlListener listener = (code, msg) -> failures.add(code + " " + msg);
        ShareCommunityManager shares = ShareCommunityManager.getInstance();
        shares.setPendingShare(new com.wellevia.activity.bean.open.SocialForumShareImgInfo(), listener);
        // Only the first failure reaches the listener, and that failure also clears the pending
        // share info.
        shares.notifyShareFailed(3, "cancelled");
        shares.notifyShareFailed(4, "again");
        assertEquals(List.of("3 cancelled"), failures);
        assertNull(shares.getShareInfo());
    }

    @Test
    public void eventsReachTheAnalyticsPlatformOnlyAfterInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the user info is stored before any report reads it;
        // uid, roleId and serverId come back in events as uid, roleid and serverid.
        context.getSharedPreferences("activity_sdk_game_user_info", Context.MODE_PRIVATE).edit()
                .putString("uid", "u7").putString("roleId", "r7").putString("serverId", "s7").commit();
        List<DfgaPlatform.Event> events = DfgaPlatform.getInstance().events;
        // Emptied so that only this test's events are counted.
        events.clear();
        DfgaManager dfga = DfgaManager.getInstance();
        // Before init a report is discarded, not queued: the list stays empty, and this event is
        // missing from the list after init too.
        dfga.reportActWebShow("https://h.example", "1");
        assertTrue(events.isEmpty());

        dfga.init(null);
        dfga.initAppInfo(context, "7");
        dfga.reportOpenWebUrlStart(context, "https://h.example", "1");
        dfga.reportActWebShow("https://h.example", "1");
        dfga.reportOpenWebUrlError("https://h.example", "1", "404");
        dfga.reportFinishOpenWebUrl("https://h.example", "1");
        dfga.reportCustomizeWebUrl("tap", new JSONObject().put("x", 1));
        dfga.reportEnterVoiceRoom("room", 1, 0, 0, "2.9");
        dfga.reportQuitVoiceRoom("room", 1, 0, 0, "2.9");
        dfga.reportOpenMicrophone("room", 1, 1, 1, 1, 50, 60, 0, "2.9");
        dfga.reportCloseMicrophone("room", 1, 1, 1, 0, 50, 60, 0, "2.9");
        dfga.reportOpenSpeaker("room", 1, 1, 1, 1, 50, 60, 0, "2.9");
        dfga.reportCloseSpeaker("room", 1, 1, 1, 0, 50, 60, 0, "2.9");
        dfga.reportUploadVoice("r7", "fix", "url", 3, 0, "2.9");
        dfga.reportDownloadVoice("r7", "fix", "url", 3, 0, "2.9");
        dfga.reportCustomEvent("custom", new JSONObject().put("level", 5).put("extra", new JSONObject().put("a", "b")));
        // One event per call, in call order, each under its own event key; the custom event keeps
        // the caller's key.
        assertEquals(List.of("startOpenWebUrlASDK", "actWebShowUrlASDK", "errorOpenWebUrlASDK", "finishOpenWebUrlASDK",
                "customizeWebUrlASDK", "EnterVoiceRoom", "QuitVoiceRoom", "OpenMicrophone", "CloseMicrophone",
                "OpenSpeaker", "CloseSpeaker", "UploadGMEVoice", "DownloadGMEVoice", "custom"),
                events.stream().map(e -> e.key).collect(Collectors.toList()));
        assertSame(context, events.get(0).context);
        // The first event carries url, type, the stored user ids and the SDK version, all as
        // strings.
        assertEquals(Map.of("url", "https://h.example", "type", "1", "uid", "u7", "roleid", "r7", "serverid", "s7",
                "sdkVersion", "1.32.4"), events.get(0).values);
        // Index 4 is the customize event: the name goes under "event" and the JSON object is
        // flattened to its JSON text under "value".
        assertEquals(Map.of("event", "tap", "value", "{\"x\":1}", "sdkVersion", "1.32.4"), events.get(4).values);
        // Index 7 is OpenMicrophone; the 60 passed to it arrives as the string "60" under
        // microphoneVolume.
        assertEquals("60", events.get(7).values.get("microphoneVolume"));
        // Custom event fields all become strings: numbers as their text and nested objects as JSON
        // text.
        assertEquals(Map.of("level", "5", "extra", "{\"a\":\"b\"}", "sdkVersion", "1.32.4"), events.get(13).values);
    }

    @Test
    public void settingsSwitchRecordsAndLogs() {
        // The setting is expected to write straight through to TrackSwitch.recordEnabled.
        SdkSettings.setRecordEnabled(false);
        assertFalse(TrackSwitch.recordEnabled);
        SdkSettings.setRecordEnabled(true);
        assertTrue(TrackSwitch.recordEnabled);

        // With logging off, the first info message is dropped; enableLog() turns logging back on,
        // so only "shown" appears under GlobalSDK.
        SdkSettings.setLogEnabled(false);
        Logger2.info("hidden");
        SdkSettings.enableLog();
        Logger2.info("shown");
        assertEquals(List.of("shown"), logs("GlobalSDK"));

        // Debug output is expected to be off by default, and setDebugEnabled(false) also silences
        // DebugLog.error.
        DebugLog.debug("hidden");
        SdkSettings.setDebugEnabled(true);
        DebugLog.debug("shown");
        SdkSettings.setDebugEnabled(false);
        DebugLog.error("hidden");
        assertEquals(List.of("shown"), logs("GlobalSDKDebug"));
    }
}
