/*
 * Drives ApiServiceManager2's static request methods end to end against an SdkBackend on a local
 * endpoint, which setUp installs as the only user domain and activity host in AppUrls. Each
 * request is given an Answer, and Answer.await runs the Robolectric main looper until onSuccess or
 * onError fires, so callbacks posted to the main thread are delivered. Tests then read the
 * backend's public maps (codes, accounts, shareCodes, orders, files, apjAccounts) to get the SMS
 * and email codes it issued and to check what reached it. AppUrls, SdkState, SdkSettings and the
 * shared preferences hold state across calls, and some tests change it and set it back in place.
 */
package com.wellevia.global.core.net;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.wellevia.activity.dfga.DfgaManager;
import com.wellevia.activity.dfga.IDfgaInterface;
import com.wellevia.global.base.config.info.AppInfoProvider;
import com.wellevia.global.base.net.callback.HttpCallback;
import com.wellevia.global.core.bean.*;
import com.wellevia.global.core.bean.apj.ApjProxyResultBean;
import com.wellevia.global.core.bean.apj.ApjRegisterResultBean;
import com.wellevia.global.core.facade.SdkSettings;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.utils.AppUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import standin.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceManager2Test {
    /**
     * Built and set up fresh for each test; its resources supply appId and game_key, and it is the
     * Context passed to every request.
     */
    private Activity activity;
    /**
     * Keyed with the same appId and game_key the SDK reads from resources, so requests signed with
     * them are accepted; stopped in tearDown.
     */
    private SdkBackend backend;

    /** Keeps what one request answered. */
    static class Answer<T> extends HttpCallback<T> {
        T result;
        /**
         * Kept as an Integer so null means no error arrived; ok() and error() tell the two
         * outcomes apart by it.
         */
        Integer code;
        String message;
        /**
         * Set by either callback and never cleared, so each Answer serves exactly one request.
         */
        boolean done;

        @Override
        protected void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        protected void onError(int code, String msg) {
            this.code = code;
            this.message = msg;
            done = true;
        }

        /**
         * Waits, then fails with the code and message as assertion text (for example "1002 ...")
         * if onError ran; otherwise returns what onSuccess stored.
         */
        T ok() throws InterruptedException {
            await();
            assertNull(code + " " + message, code);
            return result;
        }

        /**
         * Waits, then fails with "no error" if the request succeeded; returns the code so the
         * caller can compare it.
         */
        int error() throws InterruptedException {
            await();
            assertNotNull("no error", code);
            return code;
        }

        /**
         * Polls up to 500 times with 10 ms sleeps, about five seconds, running pending main-looper
         * tasks each round so callbacks posted to the main thread get delivered; fails with "no
         * answer" if neither callback ran by then.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
        }
    }

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through its lifecycle so it has resources and preferences the
        // SDK reads.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        backend = new SdkBackend(0, AppInfoProvider.getString(activity, "appId"), AppInfoProvider.getString(activity, "game_key"));
        // Both lists point at the backend so requests routed through either reach it; the gcode
        // URL is set separately by the test that needs it.
        AppUrls.setDomains(List.of(backend.endpoint()));
        AppUrls.setActivityProHosts(List.of(backend.endpoint()));
    }

    @After
    public void tearDown() {
        // A second backend started inside a test is stopped by that test itself.
        backend.stop();
    }

    /**
     * Runs a guest login and returns its LoginBean, failing the test on any error; tests use it
     * both for a fresh session and to show that requests succeed again.
     */
    private LoginBean guest() throws InterruptedException {
        Answer<LoginBean> login = new Answer<>();
        ApiServiceManager2.guestLogin(activity, login, false);
        return login.ok();
    }

    @Test
    public void requestsAreSignedAndAWrongKeyOrClockIsRefused() throws Exception {
        // The appId from test resources, which both the backend and the request signing use.
        assertEquals("10086", AppInfoProvider.getString(activity, "appId"));
        LoginBean guest = guest();
        assertEquals(0, guest.getLoginType());
        assertFalse(guest.getToken().isEmpty());

        // With 3600 stored under the time-difference preference the next guest login is refused
        // with 1002; with -30 stored, guest() succeeds again. commit() writes synchronously, so
        // the value is in place before the request starts.
        activity.getSharedPreferences("global_sdk_preferences", Context.MODE_PRIVATE).edit()
                .putLong("preference_param_time_d_value", 3600).commit();
        Answer<LoginBean> late = new Answer<>();
        ApiServiceManager2.guestLogin(activity, late, false);
        assertEquals(1002, late.error());
        activity.getSharedPreferences("global_sdk_preferences", Context.MODE_PRIVATE).edit()
                .putLong("preference_param_time_d_value", -30).commit();
        guest();

        // Same appId, different game key: requests signed with the app's key are refused by this
        // backend with 1001 and the message "sign error".
        SdkBackend other = new SdkBackend(0, AppInfoProvider.getString(activity, "appId"), "another-game-key");
        try {
            // Only the user domains move; the activity hosts still point at the first backend.
            AppUrls.setDomains(List.of(other.endpoint()));
            Answer<LoginBean> refused = new Answer<>();
            ApiServiceManager2.guestLogin(activity, refused, true);
            assertEquals(1001, refused.error());
            assertEquals("sign error", refused.message);
        } finally {
            // Runs even if an assertion fails; the domains are left pointing at the stopped
            // backend, but nothing else in this test sends requests.
            other.stop();
        }
    }

    @Test
    public void codesAndPasswords() throws Exception {
        Answer<LoginBean> wrong = new Answer<>();
        // Asks for a code without waiting for its answer; the 200 ms sleep gives the request time
        // to reach the backend before the wrong code is tried, which is refused with 2001.
        ApiServiceManager2.getSmsCode(activity, "5550100", "86", new Answer<>());
        Thread.sleep(200);
        ApiServiceManager2.phoneLogin(activity, "5550100", "86", "000000x", wrong);
        assertEquals(2001, wrong.error());

        Answer<Object> sent = new Answer<>();
        // The issued code is read back from backend.codes under the key "86 5550100", the country
        // code as passed, a space, then the number.
        ApiServiceManager2.getSmsCode(activity, "5550100", "86", sent);
        sent.ok();
        Answer<LoginBean> phone = new Answer<>();
        ApiServiceManager2.phoneLogin(activity, "5550100", "86", backend.codes.get("86 5550100"), phone);
        LoginBean phoneUser = phone.ok();
        // A phone login has type 7 and starts without a password (passwordExist 0).
        assertEquals(7, phoneUser.getLoginType());
        assertEquals("5550100", phoneUser.getPhoneNumber());
        assertEquals(0, phoneUser.getPasswordExist());

        Answer<PwdCheckResultBean> check = new Answer<>();
        ApiServiceManager2.checkPwdExist(activity, "5550100", "86", check);
        assertNotNull(check.ok());
        // setPhonePwd takes an SMS code, so a fresh one is requested and awaited first.
        Answer<Object> code = new Answer<>();
        ApiServiceManager2.getSmsCode(activity, "5550100", "86", code);
        code.ok();
        Answer<Object> set = new Answer<>();
        ApiServiceManager2.setPhonePwd(activity, "5550100", "86", backend.codes.get("86 5550100"), "s3cret", set);
        set.ok();
        Answer<LoginBean> byPwd = new Answer<>();
        ApiServiceManager2.phoneLoginByPwd(activity, "5550100", "86", "s3cret", byPwd);
        // The password login reaches the same uid as the SMS login; a wrong password is refused
        // with 2002.
        assertEquals(phoneUser.getUid(), byPwd.ok().getUid());
        Answer<LoginBean> badPwd = new Answer<>();
        ApiServiceManager2.phoneLoginByPwd(activity, "5550100", "86", "guess", badPwd);
        assertEquals(2002, badPwd.error());

        // Email codes are kept in backend.codes under the address alone, with no country prefix.
        Answer<EmailBean> mail = new Answer<>();
        ApiServiceManager2.getEmailCode(activity, "a@b.example", mail);
        assertNotNull(mail.ok());
        Answer<LoginBean> email = new Answer<>();
        ApiServiceManager2.emailLogin(activity, "a@b.example", backend.codes.get("a@b.example"), email);
        LoginBean emailUser = email.ok();
        assertEquals(8, emailUser.getLoginType());
        Answer<EmailBean> withToken = new Answer<>();
        // Asks for the code by uid and token instead of by address, for the account just logged in
        // by email.
        ApiServiceManager2.getEmailCodeWithToken(activity, emailUser.getUid(), emailUser.getToken(), withToken);
        withToken.ok();
        Answer<Object> setEmail = new Answer<>();
        // Uses whatever code the backend holds under the address after both email code requests.
        ApiServiceManager2.setEmailPwd(activity, "a@b.example", backend.codes.get("a@b.example"), "pw2", setEmail);
        setEmail.ok();
        Answer<PwdCheckResultBean> emailCheck = new Answer<>();
        ApiServiceManager2.emailCheckPwdExist(activity, "a@b.example", emailCheck);
        emailCheck.ok();
        Answer<LoginBean> emailPwd = new Answer<>();
        ApiServiceManager2.emailLoginByPwd(activity, "a@b.example", "pw2", emailPwd);
        // Once a password is set, a password login reports passwordExist 1.
        assertEquals(1, emailPwd.ok().getPasswordExist());
    }

    @Test
    public void loginsAndAccounts() throws Exception {
        // Only id and token fields are filled; the same ThirdInfo is reused for login as type 5,
        // for binding as type 2 and for the login after deletion.
        ThirdInfo google = new Gson().fromJson("{\"thirdId\":\"g-1\",\"thirdAuthToken\":\"t\",\"googleId\":\"g-1\"}", ThirdInfo.class);
        Answer<LoginBean> third = new Answer<>();
        ApiServiceManager2.thirdLogin(activity, 5, google, third);
        LoginBean googleUser = third.ok();
        // The new account lists its own third-party type, 5, in thirdUsers.
        assertEquals(List.of(5), googleUser.getThirdUsers());

        Answer<LoginBean> byToken = new Answer<>();
        // Token login with type 5 returns the same uid; with type 18 the result carries loginType
        // 18, the type a share-code login also returns.
        ApiServiceManager2.tokenLogin(activity, googleUser.getToken(), googleUser.getUid(), 5, byToken, false);
        assertEquals(googleUser.getUid(), byToken.ok().getUid());
        Answer<LoginBean> byShareToken = new Answer<>();
        ApiServiceManager2.tokenLogin(activity, googleUser.getToken(), googleUser.getUid(), 18, byShareToken, false);
        assertEquals(18, byShareToken.ok().getLoginType());

        LoginBean guest = guest();
        Answer<LoginBean> bound = new Answer<>();
        // Binding type 2 to a guest shows [2]; unbinding type 2 empties the list again.
        ApiServiceManager2.bindThird(activity, guest.getToken(), guest.getUid(), 2, google, bound);
        assertEquals(List.of(2), bound.ok().getThirdUsers());
        Answer<LoginBean> unbound = new Answer<>();
        ApiServiceManager2.unBindThird(activity, 2, guest.getToken(), guest.getUid(), unbound);
        assertEquals(List.of(), unbound.ok().getThirdUsers());
        Answer<DeviceList> devices = new Answer<>();
        ApiServiceManager2.getDevices(activity, guest.getUid(), guest.getToken(), devices);
        assertNotNull(devices.ok());

        // After tokenDelete, token login with the same token is refused with 2004.
        Answer<Object> logout = new Answer<>();
        ApiServiceManager2.tokenDelete(activity, guest.getToken(), guest.getUid(), logout);
        logout.ok();
        Answer<LoginBean> stale = new Answer<>();
        ApiServiceManager2.tokenLogin(activity, guest.getToken(), guest.getUid(), 0, stale, false);
        assertEquals(2004, stale.error());

        Answer<Object> delete = new Answer<>();
        // Deletes with the token from the token-login result, not the first login's token.
        // Afterwards third login with the same ThirdInfo is refused with 2005, and recoverUser by
        // uid brings back the same account.
        ApiServiceManager2.deleteUser(activity, googleUser.getUid(), byToken.result.getToken(), "", delete);
        delete.ok();
        Answer<LoginBean> deleted = new Answer<>();
        ApiServiceManager2.thirdLogin(activity, 5, google, deleted);
        assertEquals(2005, deleted.error());
        Answer<LoginBean> recovered = new Answer<>();
        ApiServiceManager2.recoverUser(activity, googleUser.getUid(), recovered);
        assertEquals(googleUser.getUid(), recovered.ok().getUid());
    }

    @Test
    public void shareCodesPushNewsPaymentsTranslationDownloadsAndApj() throws Exception {
        LoginBean user = guest();
        Answer<ShareCode> generated = new Answer<>();
        ApiServiceManager2.generateShareCode(activity, user.getUid(), user.getToken(), "3600", "3", generated);
        assertNotNull(generated.ok());
        // The backend is new for this test and only one code was generated, so shareCodes holds
        // exactly this entry.
        String shareCode = backend.shareCodes.keySet().iterator().next();
        Answer<LoginBean> shared = new Answer<>();
        ApiServiceManager2.loginShareCode(activity, shareCode, shared);
        assertEquals(user.getUid(), shared.ok().getUid());
        // Share-code login returns the sharer's uid with loginType 18.
        assertEquals(18, shared.result.getLoginType());

        Answer<Object> push = new Answer<>();
        ApiServiceManager2.registerGlobalPush(activity, "push-1", user.getUid(), "r1", "s1", 1, false, push);
        push.ok();
        // Checked on the backend's account record, not through the SDK.
        assertEquals("push-1", backend.accounts.get(user.getUid()).pushToken);
        // Role requests use the gcode URL, which setUp does not set, so it is pointed at the
        // backend here. Server "s1", the one named in the push registration, returns one role;
        // "s2" returns none.
        AppUrls.setGcodeUrl(backend.endpoint());
        Answer<List<RoleBean>> roles = new Answer<>();
        ApiServiceManager2.getRolesWithServerId(activity, user.getUid(), "s1", user.getToken(), roles);
        assertEquals(1, roles.ok().size());
        Answer<List<RoleBean>> none = new Answer<>();
        ApiServiceManager2.getRolesWithServerId(activity, user.getUid(), "s2", user.getToken(), none);
        assertEquals(0, none.ok().size());
        Answer<GuestCodeExist> guestLogin = new Answer<>();
        ApiServiceManager2.guestAccountExist(activity, user.getUid(), user.getToken(), guestLogin);
        assertEquals(1, guestLogin.ok().getExist());

        // An announcement is placed under key "2" before getAnnounceBefore is called with 1 and 2;
        // only a non-null result is asserted.
        backend.announcements.put("2", List.of(Map.of("title", "Maintenance")));
        Answer<AnnounceList> news = new Answer<>();
        ApiServiceManager2.getAnnounceBefore(activity, 1, 2, user.getUid(), "r1", "s1", news);
        assertNotNull(news.ok());
        Answer<ActivityListBean> events = new Answer<>();
        ApiServiceManager2.getActivityList(activity, user.getUid(), user.getToken(), "s1", "r1", "10", "0", "0", null, events);
        assertNotNull(events.ok());

        // createOrder and confirmOrder use the same order id "G-1"; after confirming, the
        // backend's only order has status "paid".
        Answer<CreateOrderBean> created = new Answer<>();
        ApiServiceManager2.createOrder(activity, user.getUid(), "G-1", "r1", "s1", "", "0.99", "USD", "gem", "Gems",
                user.getToken(), "", created);
        assertNotNull(created.ok());
        Answer<ConfirmOrderBean> confirmed = new Answer<>();
        ApiServiceManager2.confirmOrder(activity, 1, user.getUid(), "G-1", "r1", "s1", "GP-9", user.getToken(), "sig", "receipt", confirmed);
        assertNotNull(confirmed.ok());
        assertEquals("paid", backend.orders.values().iterator().next().get("status"));

        Answer<TranslationBean> translated = new Answer<>();
        ApiServiceManager2.translate(activity, "hola", user.getUid(), translated);
        assertNotNull(translated.ok());

        // Files are served by path; the link is the endpoint plus "files/notice.txt" with no
        // leading slash, so the endpoint ends in "/". blockingFirst waits on the test thread, so
        // no looper pumping is needed here.
        backend.files.put("/files/notice.txt", "news".getBytes(StandardCharsets.UTF_8));
        assertEquals("news", ApiServiceManager2.downloadFileByLink(backend.endpoint() + "files/notice.txt")
                .map(ResponseBody::string).blockingFirst());

        Answer<ApjProxyResultBean<ApjRegisterResultBean>> apj = new Answer<>();
        // The body is passed as raw JSON; the backend keeps the password under the account name.
        ApiServiceManager2.apjRegister(activity, "{\"account\":\"p1\",\"password\":\"x\"}", apj);
        assertNotNull(apj.ok());
        assertEquals("x", backend.apjAccounts.get("p1"));
    }

    @Test
    public void failuresReachOnErrorMoveTheUrlAndAreRecorded() throws Exception {
        List<String> recorded = new ArrayList<>();
        // Records only event keys, so the test can check which events the SDK reports and in what
        // order.
        DfgaManager.getInstance().init(new IDfgaInterface() {
            @Override
            public void initAppInfo(Context context, String taskVersion) {
            }

            @Override
            public void uploadEvent(String eventKey, HashMap hashMap) {
                recorded.add(eventKey);
            }
        });
        String dead;
        // Binding port 0 picks a free local port; once the socket is closed nothing listens there,
        // so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // The unreachable domain comes first. The request fails with -1, getUserUrl then returns
        // the backend endpoint, and both sdkNetworkError and sdkRequestFailed are reported; the
        // guest() that follows succeeds on the new URL.
        AppUrls.setDomains(List.of(dead, backend.endpoint()));
        Answer<LoginBean> failed = new Answer<>();
        ApiServiceManager2.guestLogin(activity, failed, false);
        assertEquals(-1, failed.error());
        assertEquals(backend.endpoint(), AppUrls.getUserUrl());
        assertTrue(recorded.toString(), recorded.containsAll(List.of("sdkNetworkError", "sdkRequestFailed")));
        guest();

        recorded.clear();
        try {
            // The path is not in backend.files; blockingFirst throws instead of returning a body,
            // and the events arrive as sdkHttpError, then sdkRequestFailed.
            ApiServiceManager2.downloadFileByLink(backend.endpoint() + "files/absent").blockingFirst();
            fail("a 404 was delivered");
        } catch (RuntimeException expected) {
            assertEquals(List.of("sdkHttpError", "sdkRequestFailed"), recorded);
        }

        recorded.clear();
        // A 0 s timeout lets the test trigger the slow-request event: with recording disabled
        // nothing is recorded, and with it enabled exactly one sdkSlowRequest is recorded. The
        // timeout is set back to 5 s afterwards.
        SdkState.getInstance().setTimeoutSec(0);
        SdkSettings.setRecordEnabled(false);
        guest();
        assertEquals(List.of(), recorded);
        SdkSettings.setRecordEnabled(true);
        guest();
        SdkState.getInstance().setTimeoutSec(5);
        assertEquals(List.of("sdkSlowRequest"), recorded);
    }

    @Test
    public void sdkStateKeepsPhoneFieldsForPhoneLoginsOnly() {
        // A phone login (type 7) keeps its phone number and passwordExist through saveLoginInfo
        // and the toLoginBean round trip.
        LoginBean phone = new Gson().fromJson("{\"uid\":\"7\",\"token\":\"t\",\"loginType\":7,\"thirdUsers\":[2,18],"
                + "\"passwordExist\":1,\"countryCode\":\"86\",\"phoneNumber\":\"5550100\"}", LoginBean.class);
        SdkState state = SdkState.getInstance();
        state.saveLoginInfo(phone);
        LoginBean back = state.toLoginBean(state.getUserInfo());
        assertEquals("5550100", back.getPhoneNumber());
        assertEquals(1, back.getPasswordExist());

        // The guest JSON carries the same phone fields, but after saving a type 0 login,
        // getUserInfo has no phone number and the rebuilt bean has no country code.
        LoginBean guest = new Gson().fromJson("{\"uid\":\"8\",\"token\":\"t\",\"loginType\":0,\"passwordExist\":1,"
                + "\"countryCode\":\"86\",\"phoneNumber\":\"5550100\"}", LoginBean.class);
        state.saveLoginInfo(guest);
        assertNull(state.getUserInfo().getPhoneNumber());
        assertNull(state.toLoginBean(state.getUserInfo()).getCountryCode());
        // 5000 ms matches a 5 s timeout.
        assertEquals(5000, state.getTimeoutMillis());
    }
}
