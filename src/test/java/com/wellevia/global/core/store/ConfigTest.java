/*
 * Tests ConfigObserver and ConfigCache against an SdkBackend whose default country code is "+44".
 * ConfigObserver takes the results of getConfig and getThirdAccountConfig, merged into one stream,
 * and calls the ConfigCallback once: onSuccess with an AllConfigBean holding both parts, or
 * onError2 with a code, a message and whatever part did arrive. ConfigCache saves config under the
 * account id held in SdkState, plus location, country code, logged events and announcements; its
 * async loads answer through AsyncCallbacks.ResultCallback. Got implements both callback kinds, so
 * one helper collects either.
 */
package com.wellevia.global.core.store;

import static org.junit.Assert.*;

import android.app.Activity;

import com.wellevia.global.base.config.info.AppInfoProvider;
import com.wellevia.global.base.net.bean.StandardBaseResult;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.AnnounceList;
import com.wellevia.global.core.bean.CountryCodeBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.ConfigObserver;
import com.wellevia.global.core.utils.AppUrls;
import com.wellevia.global.core.utils.AsyncCallbacks;
import com.wellevia.global.login.LoginInfo;
import com.wellevia.google.gson.Gson;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Activity activity;
    private SdkBackend backend;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fourth argument is what the init config returns as its default country code.
        backend = new SdkBackend(0, AppInfoProvider.getString(activity, "appId"), AppInfoProvider.getString(activity, "game_key"), "+44");
        AppUrls.setDomains(List.of(backend.endpoint()));
    }

    @After
    public void tearDown() {
        backend.stop();
        // The cache keys depend on the account id, so it is reset after each test.
        SdkState.getInstance().setAccountId(null);
    }

    /** What a ConfigCallback or a ResultCallback got. */
    static class Got<T> implements ConfigObserver.ConfigCallback, AsyncCallbacks.ResultCallback<T> {
        /**
         * Set by onSuccess and also by onError2, so a partial config can be inspected after a
         * failure.
         */
        AllConfigBean config;
        Integer code;
        String message;
        T result;
        Throwable failure;
        boolean done;

        @Override public void onSuccess(AllConfigBean allConfigBean) { config = allConfigBean; done = true; }
        @Override public void onError2(int code, String errorMsg, AllConfigBean config) {
            this.code = code; this.message = errorMsg; this.config = config; done = true;
        }
        @Override public void onSuccess(T result) { this.result = result; done = true; }
        @Override public void onFail(Throwable throwable) { failure = throwable; done = true; }

        /**
         * Polls like the other test helpers but clears done before returning, so one Got can await
         * several answers in turn. result and failure are not cleared, which is why the cache test
         * nulls failure by hand.
         */
        Got<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            done = false;
            return this;
        }
    }

    @Test
    public void observerMergesBothPartsOrReportsTheFailure() throws Exception {
        Got<Object> got = new Got<>();
        ConfigObserver observer = new ConfigObserver(activity, got);
        // Both config requests go to one observer; its onSuccess carries both the init part and
        // the third-account part.
        Observable.merge(ApiServiceManager2.getConfig(activity, false), ApiServiceManager2.getThirdAccountConfig(activity, false))
                .subscribe(observer);
        got.await();
        assertNotNull(got.config.getThirdAccountConfigBean());
        // The live init config and the copy saved and reloaded from the cache must agree on
        // domains, public key and "+44".
        ConfigCache.getInstance().saveInitConfig(activity, got.config.getInitConfigBean());
        for (GetConfigBean config : List.of(got.config.getInitConfigBean(), ConfigCache.getInstance().loadInitConfig(activity))) {
            assertEquals(List.of(backend.endpoint()), config.getDomains());
            assertEquals(backend.publicKey(), config.getClientPublicKey());
            assertEquals("+44", config.getDefaultCountryCode());
        }

        SdkBackend other = new SdkBackend(0, AppInfoProvider.getString(activity, "appId"), "another-game-key");
        Got<Object> partial = new Got<>();
        ConfigObserver second = new ConfigObserver(activity, partial);
        // The init config request runs against the good backend first; the sleep and looper idle
        // let it finish before the domains move to the backend with the other key. Only the
        // third-account part then fails, reported as 1001 "sign error" with the init part kept and
        // the third part null.
        ApiServiceManager2.getConfig(activity, false).subscribe(second);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        AppUrls.setDomains(List.of(other.endpoint()));
        ApiServiceManager2.getThirdAccountConfig(activity, false).subscribe(second);
        partial.await();
        other.stop();
        assertEquals(Integer.valueOf(1001), partial.code);
        assertEquals("sign error", partial.message);
        assertNotNull(partial.config.getInitConfigBean());
        assertNull(partial.config.getThirdAccountConfigBean());

        try (ServerSocket socket = new ServerSocket(0)) {
            AppUrls.setDomains(List.of("http://127.0.0.1:" + socket.getLocalPort() + "/"));
        }
        Got<Object> failed = new Got<>();
        ApiServiceManager2.getConfig(activity, false).subscribe(new ConfigObserver(activity, failed));
        failed.await();
        assertEquals(Integer.valueOf(-1), failed.code);
        assertTrue(failed.message, failed.message.startsWith("network error: "));

        Got<Object> both = new Got<>();
        // mergeDelayError lets both requests fail and combines the errors, which the observer
        // reports with this exact message text, double space included.
        Observable.mergeDelayError(ApiServiceManager2.getConfig(activity, false), ApiServiceManager2.getThirdAccountConfig(activity, false))
                .subscribe(new ConfigObserver(activity, both));
        both.await();
        assertEquals("CompositeException  error2", both.message);

        Got<Object> empty = new Got<>();
        // A result with only code 0 and no data, fed straight to onNext, is reported as -1.
        new ConfigObserver(activity, empty).onNext(new Gson().fromJson("{\"code\": 0}", StandardBaseResult.class));
        assertEquals(Integer.valueOf(-1), empty.await().code);
    }

    @Test
    public void cacheKeepsEachConfigPerAccount() throws Exception {
        ConfigCache cache = ConfigCache.getInstance();
        SdkState.getInstance().setAccountId("123");
        // Only the init config is saved, so loadAllConfigAsync fails with the message about the
        // missing third config file.
        cache.saveInitConfig(activity, new GetConfigBean());
        Got<AllConfigBean> all = new Got<>();
        cache.loadAllConfigAsync(activity, all);
        assertEquals("thirdConfig cache file is no exits!", all.await().failure.getMessage());
        cache.saveThirdConfig(activity, new LoginInfo());
        // Cleared by hand because Got keeps an old failure between awaits.
        all.failure = null;
        cache.loadAllConfigAsync(activity, all);
        assertNotNull(all.await().result.getThirdAccountConfigBean());
        Got<GetConfigBean> init = new Got<>();
        cache.loadInitConfigAsync(activity, init);
        assertNotNull(init.await().result);
        Got<LoginInfo> third = new Got<>();
        cache.loadThirdConfigAsync(activity, third);
        assertNotNull(third.await().result);

        // Under account "456" neither config is found; back under "123" the init config is there
        // again, so entries are kept per account rather than overwritten.
        SdkState.getInstance().setAccountId("456");
        assertNull(cache.loadInitConfig(activity));
        assertNull(cache.loadThirdConfig(activity));
        SdkState.getInstance().setAccountId("123");
        assertNotNull(cache.loadInitConfig(activity));
    }

    @Test
    public void cacheKeepsLocationCountryEventsAndAnnouncements() throws Exception {
        ConfigCache cache = ConfigCache.getInstance();
        Map<String, String> location = new HashMap<>();
        location.put("country", "NZ");
        // The location is reloaded as a HashMap equal to the saved map.
        cache.saveIpLocation(activity, location);
        Got<HashMap<String, String>> loadedLocation = new Got<>();
        cache.loadIpLocation(activity, loadedLocation);
        assertEquals(location, loadedLocation.await().result);

        Got<CountryCodeBean> country = new Got<>();
        cache.loadCountryCode(activity, country);
        // Fails before anything is saved; the same Got is reused, and after the save only its
        // result is checked.
        assertNotNull(country.await().failure);
        cache.saveCountryCode(activity, new CountryCodeBean());
        cache.loadCountryCode(activity, country);
        assertNotNull(country.await().result);

        cache.saveLoggedEvents(activity, List.of("login", "pay"));
        Got<List<String>> events = new Got<>();
        cache.loadLoggedEvents(activity, events);
        assertEquals(List.of("login", "pay"), events.await().result);

        // Announcements are kept per index: saved under 1, while loading index 2 fails.
        cache.saveAnnounce(activity, 1, new AnnounceList());
        Got<AnnounceList> before = new Got<>();
        cache.loadAnnounce(activity, 1, before);
        assertNotNull(before.await().result);
        Got<AnnounceList> after = new Got<>();
        cache.loadAnnounce(activity, 2, after);
        assertNotNull(after.await().failure);
    }
}
