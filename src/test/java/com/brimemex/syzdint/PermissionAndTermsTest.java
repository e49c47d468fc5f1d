/*
 * Walks CheckPermissionNew through its dialogs, and tests the user-terms dialog. A permission
 * request appears in Robolectric as an activity started for result, and answer() replies as the
 * system would, granting the permission to the app first on a grant so later checks agree. Each
 * flow ends in a PermissionCallback whose text holds the request code, then three comma-ended
 * lists: granted, denied with a rationale to show, and denied without one. The terms test records
 * the listener's answers in order and spots a shown dialog by comparing the newest dialog before
 * and after opening.
 */
package com.brimemex.syzdint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class PermissionAndTermsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private MainActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = MainActivityTest.start(4096);
    }

    /**
     * Assumes one permission was requested, since the result array has one entry; idling
     * afterwards lets dialogs posted by the result handler appear.
     */
    private ShadowActivity.PermissionsRequest answer(int result) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        ShadowLooper.idleMainLooper();
        return request;
    }

    /**
     * Idles after the click so work the handler posts, such as the next dialog, has run.
     */
    private static void click(android.view.View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Called again after onBackPressed, this proves back does not close the dialog.
     */
    private static AlertDialog dialogSaying(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void tipThenRequestThenGranted() {
        // A non-empty tip shows its dialog before any request is made; its positive button then
        // starts the request with code 7.
        activity.CheckPermissionNew(7, CAMERA, "Camera", "We need the camera", "Retry?", "Settings?");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        dialogSaying("We need the camera").onBackPressed();
        click(dialogSaying("We need the camera").getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(7, answer(PackageManager.PERMISSION_GRANTED).requestCode);
        // A grant goes in the first list.
        assertEquals("OneSDKListener.PermissionCallback:7;android.permission.CAMERA,;;", MainActivityTest.last());
    }

    @Test
    public void deniedOfferARetryThatAsksAgain() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // With an empty tip, the request starts at once; the rationale flag marks the denial as
        // one the user can be asked about again.
        activity.CheckPermissionNew(8, CAMERA, "Camera", "", "Retry?", "Settings?");
        answer(PackageManager.PERMISSION_DENIED);
        // Nothing is reported while the retry dialog is open.
        assertTrue(UnityPlayer.messages.isEmpty());
        dialogSaying("Retry?").onBackPressed();
        click(dialogSaying("Retry?").getButton(DialogInterface.BUTTON_POSITIVE));
        // Retry asks again. A second denial brings the same dialog back, and its negative button
        // reports the permission in the second list.
        answer(PackageManager.PERMISSION_DENIED);
        click(dialogSaying("Retry?").getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("OneSDKListener.PermissionCallback:8;;android.permission.CAMERA,;", MainActivityTest.last());
    }

    @Test
    public void deniedForGoodLeadsToSettingsAndItsReturnRechecks() {
        // Without the rationale flag, the denial leads to the settings dialog; its negative button
        // reports into the third list.
        activity.CheckPermissionNew(9, CAMERA, "Camera", "", "Retry?", "Settings?");
        answer(PackageManager.PERMISSION_DENIED);
        dialogSaying("Settings?").onBackPressed();
        click(dialogSaying("Settings?").getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("OneSDKListener.PermissionCallback:9;;;android.permission.CAMERA,", MainActivityTest.last());

        activity.CheckPermissionNew(9, CAMERA, "Camera", "", "Retry?", "Settings?");
        answer(PackageManager.PERMISSION_DENIED);
        // The positive button opens this app's details settings, with the request code reused as
        // the result code.
        click(dialogSaying("Settings?").getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.brimemex.syzdint", settings.intent.getDataString());
        assertEquals(9, settings.requestCode);
        // The returning result code is ignored: the permission is checked again, and since it was
        // granted meanwhile, it is reported in the first list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("OneSDKListener.PermissionCallback:9;android.permission.CAMERA,;;", MainActivityTest.last());
    }

    private final List<String> answers = new ArrayList<>();
    private final UserTermManager.IUserTermListener listener = new UserTermManager.IUserTermListener() {
        @Override public void agree() { answers.add("agree"); }
        @Override public void disagree() { answers.add("disagree"); }
    };

    private Dialog openTerms() {
        Dialog before = ShadowDialog.getLatestDialog();
        UserTermManager.getInstance().openUserTerm(activity, listener);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null means no new dialog appeared, which is how an already-agreed state shows.
        return dialog == before ? null : dialog;
    }

    private String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.lib_tip_textview)).getText().toString();
    }

    @Test
    public void userTermsDisagreeTwiceThenAgreeIsRemembered() throws ReflectiveOperationException {
        // A null listener is refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> UserTermManager.getInstance().openUserTerm(activity, null));

        Dialog dialog = openTerms();
        assertTrue(dialog.isShowing());
        Activity closing = Robolectric.buildActivity(Activity.class).create().get();
        closing.finish();
        UserTermManager.getInstance().openUserTerm(closing, listener); // keeps the dialog showing
        // The first text must include one string and exclude another. The first disagree keeps the
        // dialog open with a new text, and only the second closes it, calling disagree once.
        assertTrue(text(dialog), text(dialog).contains("示例游戏个人信息保护政策") && !text(dialog).contains("渠道使用"));
        click(dialog.findViewById(R.id.lib_tip_serveTerms_disagreeButton));
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog).startsWith("收集个人信息为我们向您提供服务所必需哦"));
        click(dialog.findViewById(R.id.lib_tip_serveTerms_disagreeButton));
        assertFalse(dialog.isShowing());
        assertEquals(List.of("disagree"), answers);

        dialog = openTerms();
        click(dialog.findViewById(R.id.lib_tip_serveTerms_agreeButton));
        assertFalse(dialog.isShowing());
        assertEquals(List.of("disagree", "agree"), answers);
        // After agreeing, opening again shows nothing and calls agree straight away.
        assertNull(openTerms());

        Field agreed = UserTermManager.class.getDeclaredField("mAgree"); // as in a new process
        agreed.setAccessible(true);
        agreed.setBoolean(null, false);
        // With the static flag cleared, the agreement is still found: nothing shows, agree is
        // called again, and there are four answers in all.
        assertNull(openTerms());
        assertEquals(List.of("disagree", "agree", "agree", "agree"), answers);
    }
}
