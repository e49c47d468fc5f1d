/*
 * Drives the activity's web and video-recording dialogs and its brightness control through
 * Robolectric. Each test starts a MainActivity that sees 4096 MB of memory, with the system
 * brightness at 128. It opens a dialog, finds views by walking the decor view or reads private
 * fields by reflection, then checks what the activity and dialog did. The recording tests fire the
 * surface-created callbacks by hand before any camera checks. Brightness is read through a helper
 * that runs the main looper first.
 */
package com.brimemex.syzdint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class DialogsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = MainActivityTest.start(4096);
        // 128 on the 0 to 255 scale sets the cap used below to 128/255, about 0.502.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    private float brightness() {
        // Idling first applies any change still queued on the main thread; -1 means the window
        // sets no override and follows the system setting.
        ShadowLooper.idleMainLooper();
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * Searches depth-first, parent before children, and stops at the first view of the type, so a
     * second match is never returned; gives null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webDialogLoadsTheUrlAndServesTheFileChooser() {
        activity.StartWebView("https://example.com/page");
        // Runs what StartWebView queued on the main thread before the newest dialog is taken.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());

        // Two slots and a counter record each value delivered, in order: the picked file lands in
        // slot 0, the cancelled pick puts null in slot 1, and a count of 2 shows a cancel still
        // answers the callback.
        Uri[][] chosen = new Uri[2][];
        int[] calls = {0};
        ValueCallback<Uri[]> callback = value -> chosen[calls[0]++] = value;
        // Returning true means the dialog accepts the request and will answer through the callback
        // once the chooser result arrives.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        Uri file = Uri.parse("content://media/external/file/3");
        // Delivering the result for the same chooser intent hands the data URI to the pending
        // callback as a one-element array.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(chosen[1]);

        // The view with id 99 blanks the page and closes the dialog.
        dialog.findViewById(99).performClick();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    /**
     * No real surface is ever created, so every callback on the fake holder gets surfaceCreated
     * here; the camera checks in the tests depend on it.
     */
    private Dialog startRecordDialog() {
        activity.StartVideoRecord();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SurfaceView surface = find(dialog.getWindow().getDecorView(), SurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return dialog;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void recordDialogRecordsThenStopsOnTheSecondPress() throws ReflectiveOperationException {
        Dialog dialog = startRecordDialog();
        // Once the surface exists, the preview runs and the screen is forced to full brightness,
        // 1.
        Camera camera = (Camera) field(dialog, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(1f, brightness(), 0f);

        // One button toggles, and its background shows the state: video_start before recording,
        // video_ending during it.
        Button button = (Button) field(dialog, "startBtn");
        assertEquals(R.drawable.video_start, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        MediaRecorder recorder = (MediaRecorder) field(dialog, "mediarecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals("/sdcard/myVideo.3gp", shadowRecorder.getOutputPath());
        assertEquals(R.drawable.video_ending, shadowOf(button.getBackground()).getCreatedFromResId());

        // The second press releases the recorder and camera, closes the dialog and returns
        // brightness to -1.
        button.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(dialog.isShowing());
        assertEquals(-1f, brightness(), 0f);
    }

    @Test
    public void losingTheSurfaceEndsTheRecording() throws ReflectiveOperationException {
        Dialog dialog = startRecordDialog();
        Camera camera = (Camera) field(dialog, "mCamera");
        ((Button) field(dialog, "startBtn")).performClick();
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(dialog, "mediarecorder"));
        ((SurfaceHolder.Callback) dialog).surfaceDestroyed(null);
        // surfaceDestroyed was given a null holder, yet the running recording and the camera are
        // still released and mCamera is cleared.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(field(dialog, "mCamera"));
    }

    @Test
    public void backKeyStopsTheRecordDialog() throws ReflectiveOperationException {
        Dialog dialog = startRecordDialog();
        Camera camera = (Camera) field(dialog, "mCamera");
        // The back key is consumed, returning true, and tears down like the second button press.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(dialog.isShowing());
        assertEquals(-1f, brightness(), 0f);
    }

    @Test
    public void brightnessFollowsTheSystemCapUnlessForced() {
        float system = 128 / 255f;
        // 0.3 is under the cap and kept, 0.9 is lowered to the cap, and -2 is raised to 0. The
        // forced call skips the cap but still clamps 2 to 1, and recover returns to -1.
        activity.BrightnessSetValue(0.3f);
        assertEquals(0.3f, brightness(), 0f);
        activity.BrightnessSetValue(0.9f);
        assertEquals(system, brightness(), 0f);
        activity.BrightnessSetValue(-2f);
        assertEquals(0f, brightness(), 0f);
        activity.BrightnessSetValueForce(2f);
        assertEquals(1f, brightness(), 0f);
        activity.BrightnessRecover();
        assertEquals(-1f, brightness(), 0f);

        // Setting the system value to 51 moves the cap to 51/255 = 0.2; regaining focus reapplies
        // the stored 0.4, clamped to the new cap.
        activity.BrightnessSetValue(0.4f);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        activity.onWindowFocusChanged(true);
        assertEquals(0.2f, brightness(), 0f);
    }
}
