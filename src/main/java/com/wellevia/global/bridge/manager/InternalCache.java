/*
 * Keeps one process-wide store of the current Activity, the login and logout callbacks, the
 * back-press callback and a main-thread Handler. Other code reads and writes it through the
 * getters and setters. Each setter only replaces its field, and each getter returns null until its
 * setter has run.
 */
package com.wellevia.global.bridge.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.global.bridge.callback.IGlobalBridgeAPICallback;
import com.wellevia.global.core.IGlobalSdkAPICallback;

public class InternalCache {
    /**
     * Created eagerly when the class loads, so the constructor and its Handler run once, and
     * getInstance always returns this same object.
     */
    private static final InternalCache sInternalCache = new InternalCache();
    private final Handler mHandler;
    /**
     * Kept as a strong reference until setActivity replaces it or is passed null.
     */
    private Activity mActivity;
    private IGlobalSdkAPICallback.ILoginCallback mLoginCallback;
    private IGlobalSdkAPICallback.ILogoutCallback mLogoutCallback;
    private IGlobalBridgeAPICallback.IOnBackPressed mOnBackPressed;

    private InternalCache() {
        // Bound to the main looper, so anything posted through getHandler runs on the UI thread,
        // whatever thread first touches the class.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static InternalCache getInstance() {
        return sInternalCache;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    public void setLoginCallback(IGlobalSdkAPICallback.ILoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutCallback() {
        return mLogoutCallback;
    }

    public void setLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        this.mLogoutCallback = logoutCallback;
    }

    public IGlobalBridgeAPICallback.IOnBackPressed getOnBackPressed() {
        return mOnBackPressed;
    }

    public void setOnBackPressed(IGlobalBridgeAPICallback.IOnBackPressed onBackPressed) {
        this.mOnBackPressed = onBackPressed;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
