/*
 * Drives the phone screens hosted by ActivityPhone, each opened by an intent that names a fragment
 * class and an optional argument Bundle, against a local SdkBackend. Helpers find views and
 * strings by resource name, type a number and press next, and run the main looper until a
 * fragment, a toast or the finishing state appears. The phone result listener set in SdkState
 * collects "cancel" or a LoginBean into results. ActivityPhone.smsSendTimeStamp is static; setUp
 * sets it 61 s in the past so the first code request is not held back. Tests read the issued codes
 * and the account records straight from the backend's maps.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.wellevia.global.base.config.info.AppInfoProvider;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.utils.AppUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    private SdkBackend backend;
    private FragmentActivity activity;
    /** What the phone screens hand the listener, which is set as the SDK's login flow sets it. */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Built but not set up; it is only used to read appId and game_key.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        backend = new SdkBackend(0, AppInfoProvider.getString(context, "appId"), AppInfoProvider.getString(context, "game_key"));
        AppUrls.setDomains(List.of(backend.endpoint()));
        SdkState.getInstance().setRegion(backend.publicKey());
        // Shown in the country-code field and used as the prefix of the backend's code keys, as in
        // "+86 5550100".
        SdkState.getInstance().setDefaultCountryCode("+86");
        // The timestamp is in System.nanoTime units: 61_000_000_000 ns is 61 s.
        ActivityPhone.smsSendTimeStamp = System.nanoTime() - 61_000_000_000L;
        SdkState.getInstance().setPhoneResultListener(new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onSuccess(LoginBean bean) {
                results.add(bean);
            }
        });
    }

    @After
    public void tearDown() {
        backend.stop();
        // Clears the login and the listener so neither carries into the next test.
        SdkState.getInstance().clearForLogout();
        SdkState.getInstance().setPhoneResultListener(null);
    }

    /**
     * The fragment is named by class name; arguments are attached only when non-null.
     */
    private void open(Class<? extends Fragment> screen, Bundle arguments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhone.class)
                .putExtra(ActivityPhone.EXTRA_FRAGMENT, screen.getName());
        if (arguments != null) {
            intent.putExtra(ActivityPhone.EXTRA_ARGUMENTS, arguments);
        }
        // setup() runs the lifecycle so the named fragment is added to the container.
        activity = Robolectric.buildActivity(ActivityPhone.class, intent).setup().get();
    }

    /**
     * Idles the looper first so pending fragment transactions have committed before the container
     * is looked up.
     */
    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R_id("global_phone_container"));
    }

    /**
     * getIdentifier returns 0 when no id has that name, and the lookup then finds no view.
     */
    private int R_id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private <T extends View> T view(String name) {
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R_id(name));
    }

    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, running main-looper tasks between checks, and fails
     * with "not reached" on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not reached", done.getAsBoolean());
    }

    private void next(String number) throws InterruptedException {
        ((EditText) view("global_edit_phone_lppm")).setText(number);
        // Cleared before the click so getTextOfLatestToast only shows toasts raised by this press.
        ShadowToast.reset();
        view("global_btn_next").performClick();
    }

    private static String dead() throws Exception {
        // The port is closed on return, so connections to this URL fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void phoneLoginChoosesCodeOrPasswordAndGuardsItsRequests() throws Exception {
        Bundle login = new Bundle();
        login.putBoolean("fragment_phone_is_login", true);
        open(FragmentPhoneLoginMain.class, login);
        // With the login flag set, the title is the password-login string and the code shown is
        // the default "+86".
        assertEquals(string("global_lib_phone_pwd_login"), ((TextView) view("global_head_title")).getText().toString());
        assertEquals(string("global_lib_phone_input_new_hint"), ((EditText) view("global_edit_phone_lppm")).getHint().toString());
        assertEquals("+86", ((TextView) view("global_phone_login_cc")).getText().toString());

        // A number of only spaces shows the empty-number toast at once, without any wait.
        next("  ");
        assertEquals(string("global_lib_phone_num_empty_hint"), ShadowToast.getTextOfLatestToast());

        // An unknown number moves to the verify-code screen with the country code, number, login
        // flag and is_send_code true, then the send-success toast appears.
        next("5550100");
        await(() -> shown() instanceof FragmentPhoneVerifyCode);
        Bundle args = shown().getArguments();
        assertEquals("+86", args.getString("country_code"));
        assertEquals("5550100", args.getString("phone_number"));
        assertTrue(args.getBoolean("fragment_phone_is_login"));
        assertTrue(args.getBoolean("is_send_code"));
        await(() -> string("global_lib_phone_sms_send_success").equals(ShadowToast.getTextOfLatestToast()));
        activity.onBackPressed();
        assertTrue(shown() instanceof FragmentPhoneLoginMain);
        // Pressing next again right after a send shows the too-frequent toast; moving the
        // timestamp 61 s back allows sending again.
        next("5550100");
        assertEquals(string("global_lib_vc_request_frequently_hint"), ShadowToast.getTextOfLatestToast());
        ActivityPhone.smsSendTimeStamp = System.nanoTime() - 61_000_000_000L;

        // A number whose account has a password leads to the password screen, without is_send_code
        // in its arguments.
        SdkBackend.Account withPassword = new SdkBackend.Account("77", 7);
        withPassword.phone = "+86 5550111";
        withPassword.password = "abc123";
        backend.accounts.put("77", withPassword);
        next("5550111");
        await(() -> shown() instanceof FragmentPhoneLoginPwd);
        assertFalse(shown().getArguments().containsKey("is_send_code"));
        activity.onBackPressed();

        // With only an unreachable domain, the login screen shows the warm-prompt toast.
        AppUrls.setDomains(List.of(dead()));
        next("5550100");
        await(() -> string("global_lib_warm_prompt_hint").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneBindSendsTheCodeOrCancels() throws Exception {
        // Null arguments give the bind screen. Sending a code stores it under "+86 5550100", and
        // the verify screen gets the login flag false.
        open(FragmentPhoneLoginMain.class, null);
        assertEquals(string("global_lib_phone_bind"), ((TextView) view("global_head_title")).getText().toString());
        next("5550100");
        await(() -> shown() instanceof FragmentPhoneVerifyCode);
        assertEquals(string("global_lib_phone_sms_send_success"), ShadowToast.getTextOfLatestToast());
        assertNotNull(backend.codes.get("+86 5550100"));
        assertFalse(shown().getArguments().getBoolean("fragment_phone_is_login"));
        activity.onBackPressed();

        // With an unreachable domain, the bind flow shows the send-error toast instead.
        AppUrls.setDomains(List.of(dead()));
        next("5550100");
        await(() -> string("global_lib_phone_sms_send_error").equals(ShadowToast.getTextOfLatestToast()));

        // Backing out of the bind screen toasts the cancel hint, reports "cancel" to the listener
        // and finishes the activity.
        activity.onBackPressed();
        assertEquals(string("global_lib_bind_cancel_hint"), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("cancel"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCountryRowPicksTheCode() {
        open(FragmentPhoneLoginMain.class, new Bundle());
        view("global_view_country").performClick();
        assertTrue(shown() instanceof FragmentPhoneCountry);
        ListView list = view("global_country_list");
        // populateItems makes the ListView create its rows so item 1 can be clicked; item 1
        // carries "+44".
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertTrue(shown() instanceof FragmentPhoneLoginMain);
        ShadowLooper.idleMainLooper();
        assertEquals("+44", ((TextView) view("global_phone_login_cc")).getText().toString());
    }

    /**
     * Ids are built from the screen name: "verify_code" gives global_phone_verify_code_edit and
     * global_btn_phone_verify_code_confirm.
     */
    private void confirm(String screen, String text) {
        ((EditText) view("global_phone_" + screen + "_edit")).setText(text);
        view("global_btn_phone_" + screen + "_confirm").performClick();
    }

    @Test
    public void aNewNumberLogsInBySmsCodeAndAWrongCodeFails() throws Exception {
        open(FragmentPhoneLoginMain.class, new Bundle());
        next("5550133");
        await(() -> string("global_lib_phone_sms_send_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+86 5550133", ((TextView) view("global_phone_verify_code_number")).getText().toString());
        // Confirm stays disabled until a code is typed.
        assertFalse(view("global_btn_phone_verify_code_confirm").isEnabled());
        String code = backend.codes.get("+86 5550133");
        // Picks a code that differs from the issued one. The progress dialog closing marks the
        // request as done; the wrong code leaves results empty and the activity open.
        confirm("verify_code", code.equals("000000") ? "000001" : "000000");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());

        // The right code finishes the activity, and the backend account for the returned uid holds
        // the number.
        confirm("verify_code", code);
        await(activity::isFinishing);
        assertEquals("+86 5550133", backend.accounts.get(((LoginBean) results.get(0)).getUid()).phone);
    }

    @Test
    public void aNumberWithAPasswordLogsInByPassword() throws Exception {
        // A number whose account has a password goes to the password screen, where confirm stays
        // disabled until a password is typed.
        SdkBackend.Account user = new SdkBackend.Account("78", 7);
        user.phone = "+86 5550144";
        user.password = "abc123";
        backend.accounts.put("78", user);
        open(FragmentPhoneLoginMain.class, new Bundle());
        next("5550144");
        await(() -> shown() instanceof FragmentPhoneLoginPwd);
        assertFalse(view("global_btn_phone_login_pwd_confirm").isEnabled());
        confirm("login_pwd", "abc123");
        await(activity::isFinishing);
        assertEquals("78", ((LoginBean) results.get(0)).getUid());
    }

    @Test
    public void bindAddsTheNumberToTheLoggedInAccount() throws Exception {
        // Guest 91 is known to the backend with token tok91 and is logged in locally; with null
        // arguments the code confirm binds the number to this account, and uid 91 is returned.
        SdkBackend.Account guest = new SdkBackend.Account("91", 0);
        guest.tokens.add("tok91");
        backend.accounts.put("91", guest);
        logIn("{\"uid\":\"91\",\"token\":\"tok91\",\"loginType\":0}");
        open(FragmentPhoneLoginMain.class, null);
        next("5550155");
        await(() -> shown() instanceof FragmentPhoneVerifyCode);
        confirm("verify_code", backend.codes.get("+86 5550155"));
        await(activity::isFinishing);
        assertEquals("+86 5550155", guest.phone);
        assertEquals("91", ((LoginBean) results.get(0)).getUid());
    }

    private void logIn(String json) {
        // Sets SdkState's user as if a login had returned this JSON.
        SdkState.getInstance().saveLoginInfo(new Gson().fromJson(json, LoginBean.class));
    }

    private void typeAndConfirm(String code, String password, String again) {
        ((EditText) view("global_reset_vc_code")).setText(code);
        ((EditText) view("global_reset_pwd")).setText(password);
        ((EditText) view("global_reset_pwd_confirm")).setText(again);
        view("global_btn_pwd_reset_confirm").performClick();
    }

    @Test
    public void setPasswordByPhoneOrEmail() throws Exception {
        SdkBackend.Account phoneUser = new SdkBackend.Account("81", 7);
        phoneUser.phone = "+86 5550122";
        phoneUser.tokens.add("tok81");
        backend.accounts.put("81", phoneUser);
        // Phone user 81 is logged in with country code and number, so the reset screen sends its
        // code to "+86 5550122".
        logIn("{\"uid\":\"81\",\"token\":\"tok81\",\"loginType\":7,\"countryCode\":\"+86\",\"phoneNumber\":\"5550122\"}");
        open(FragmentPhoneResetPwd.class, new Bundle());
        assertEquals(string("global_lib_set_pwd_title"), ((TextView) view("global_head_title")).getText().toString());
        Button getCode = view("global_btn_reset_get_sms");
        getCode.performClick();
        await(() -> backend.codes.containsKey("+86 5550122") && string("global_lib_phone_sms_send_success").equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the button is disabled with a countdown ending in " s", and
        // smsSendTimeStamp was set less than a second ago.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith(" s"));
        assertTrue(System.nanoTime() - ActivityPhone.smsSendTimeStamp < 1_000_000_000L);

        // "abc" fails the password rule and a mismatched repeat fails the match check, both shown
        // at once; a matching pair sets the backend password, sets passwordExist to 1 in SdkState
        // and finishes the activity.
        typeAndConfirm(backend.codes.get("+86 5550122"), "abc", "abc");
        assertEquals(string("global_lib_phone_input_pwd_rule_hint"), ShadowToast.getTextOfLatestToast());
        typeAndConfirm(backend.codes.get("+86 5550122"), "abc123", "abc124");
        assertEquals(string("global_lib_set_pwd_not_match_hint"), ShadowToast.getTextOfLatestToast());
        typeAndConfirm(backend.codes.get("+86 5550122"), "abc123", "abc123");
        await(() -> string("global_lib_set_pwd_suc").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", phoneUser.password);
        assertEquals(1, SdkState.getInstance().getUserInfo().getPasswordExist());
        assertTrue(activity.isFinishing());

        SdkBackend.Account emailUser = new SdkBackend.Account("82", 8);
        emailUser.email = "e@x.example";
        emailUser.tokens.add("tok82");
        backend.accounts.put("82", emailUser);
        logIn("{\"uid\":\"82\",\"token\":\"tok82\",\"loginType\":8}");
        open(FragmentPhoneResetPwd.class, new Bundle());
        // Runs main-looper tasks due within the next 2 s and then clears the toasts, so the wait
        // below only matches a toast raised by this code request.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ShadowToast.reset();
        view("global_btn_reset_get_sms").performClick();
        await(() -> backend.codes.containsKey("e@x.example") && ShadowToast.getTextOfLatestToast() != null);
        typeAndConfirm(backend.codes.get("e@x.example"), "mail42", "mail42");
        await(() -> "mail42".equals(emailUser.password));

        // With no one logged in, the reset screen finishes as soon as it opens.
        SdkState.getInstance().clearForLogout();
        open(FragmentPhoneResetPwd.class, new Bundle());
        assertTrue(activity.isFinishing());
    }
}
