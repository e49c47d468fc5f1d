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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    private SdkBackend backend;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        backend = new SdkBackend(0, AppInfoProvider.getString(context, "appId"), AppInfoProvider.getString(context, "game_key"));
        AppUrls.setDomains(List.of(backend.endpoint()));
        SdkState.getInstance().setRegion(backend.publicKey());
        SdkState.getInstance().setPendingUrl("+86");
        ActivityPhone.smsSendTimeStamp = System.nanoTime() - 61_000_000_000L;
    }

    @After
    public void tearDown() {
        backend.stop();
        SdkState.getInstance().clearForLogout();
        SdkState.getInstance().setPhoneResultListener(null);
    }

    private void open(Class<? extends Fragment> screen, Bundle arguments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhone.class)
                .putExtra(ActivityPhone.EXTRA_FRAGMENT, screen.getName());
        if (arguments != null) {
            intent.putExtra(ActivityPhone.EXTRA_ARGUMENTS, arguments);
        }
        activity = Robolectric.buildActivity(ActivityPhone.class, intent).setup().get();
    }

    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R_id("global_phone_container"));
    }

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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not reached", done.getAsBoolean());
    }

    private void next(String number) throws InterruptedException {
        ((EditText) view("global_edit_phone_lppm")).setText(number);
        ShadowToast.reset();
        view("global_btn_next").performClick();
    }

    private static String dead() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void phoneLoginChoosesCodeOrPasswordAndGuardsItsRequests() throws Exception {
        Bundle login = new Bundle();
        login.putBoolean("fragment_phone_is_login", true);
        open(FragmentPhoneLoginMain.class, login);
        assertEquals(string("global_lib_phone_pwd_login"), ((TextView) view("global_head_title")).getText().toString());
        assertEquals(string("global_lib_phone_input_new_hint"), ((EditText) view("global_edit_phone_lppm")).getHint().toString());
        assertEquals("+86", ((TextView) view("global_phone_login_cc")).getText().toString());

        next("  ");
        assertEquals(string("global_lib_phone_num_empty_hint"), ShadowToast.getTextOfLatestToast());

        next("5550100");
        await(() -> shown() instanceof FragmentPhoneVerifyCode);
        Bundle args = shown().getArguments();
        assertEquals("+86", args.getString("country_code"));
        assertEquals("5550100", args.getString("phone_number"));
        assertTrue(args.getBoolean("fragment_phone_is_login"));
        assertTrue(args.getBoolean("is_send_code"));
        activity.onBackPressed();
        assertTrue(shown() instanceof FragmentPhoneLoginMain);

        SdkBackend.Account withPassword = new SdkBackend.Account("77", 7);
        withPassword.phone = "+86 5550111";
        withPassword.password = "abc123";
        backend.accounts.put("77", withPassword);
        next("5550111");
        await(() -> shown() instanceof FragmentPhoneLoginPwd);
        assertFalse(shown().getArguments().containsKey("is_send_code"));
        activity.onBackPressed();

        ActivityPhone.smsSendTimeStamp = System.nanoTime();
        next("5550100");
        assertEquals(string("global_lib_vc_request_frequently_hint"), ShadowToast.getTextOfLatestToast());
        ActivityPhone.smsSendTimeStamp = System.nanoTime() - 61_000_000_000L;

        AppUrls.setDomains(List.of(dead()));
        next("5550100");
        await(() -> string("global_lib_warm_prompt_hint").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneBindSendsTheCodeOrCancels() throws Exception {
        List<String> cancelled = new java.util.ArrayList<>();
        SdkState.getInstance().setPhoneResultListener(() -> cancelled.add("cancel"));
        open(FragmentPhoneLoginMain.class, null);
        assertEquals(string("global_lib_phone_bind"), ((TextView) view("global_head_title")).getText().toString());
        next("5550100");
        await(() -> shown() instanceof FragmentPhoneVerifyCode);
        assertEquals(string("global_lib_phone_sms_send_success"), ShadowToast.getTextOfLatestToast());
        assertNotNull(backend.codes.get("+86 5550100"));
        assertFalse(shown().getArguments().getBoolean("fragment_phone_is_login"));
        activity.onBackPressed();

        AppUrls.setDomains(List.of(dead()));
        next("5550100");
        await(() -> string("global_lib_phone_sms_send_error").equals(ShadowToast.getTextOfLatestToast()));

        activity.onBackPressed();
        assertEquals(string("global_lib_bind_cancel_hint"), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("cancel"), cancelled);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCountryRowPicksTheCode() {
        open(FragmentPhoneLoginMain.class, new Bundle());
        view("global_view_country").performClick();
        assertTrue(shown() instanceof FragmentPhoneCountry);
        ListView list = view("global_country_list");
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertTrue(shown() instanceof FragmentPhoneLoginMain);
        ShadowLooper.idleMainLooper();
        assertEquals("+44", ((TextView) view("global_phone_login_cc")).getText().toString());
    }

    private void logIn(String json) {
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
        logIn("{\"uid\":\"81\",\"token\":\"tok81\",\"loginType\":7,\"countryCode\":\"+86\",\"phoneNumber\":\"5550122\"}");
        open(FragmentPhoneResetPwd.class, new Bundle());
        assertEquals(string("global_lib_set_pwd_title"), ((TextView) view("global_head_title")).getText().toString());
        Button getCode = view("global_btn_reset_get_sms");
        getCode.performClick();
        await(() -> backend.codes.containsKey("+86 5550122") && string("global_lib_phone_sms_send_success").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith(" s"));
        assertTrue(System.nanoTime() - ActivityPhone.smsSendTimeStamp < 1_000_000_000L);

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
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ShadowToast.reset();
        view("global_btn_reset_get_sms").performClick();
        await(() -> backend.codes.containsKey("e@x.example") && ShadowToast.getTextOfLatestToast() != null);
        typeAndConfirm(backend.codes.get("e@x.example"), "mail42", "mail42");
        await(() -> "mail42".equals(emailUser.password));

        SdkState.getInstance().clearForLogout();
        open(FragmentPhoneResetPwd.class, new Bundle());
        assertTrue(activity.isFinishing());
    }
}
