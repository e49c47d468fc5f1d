package com.wellevia.global.core.net.callback.base;

import android.content.Context;

import com.wellevia.global.base.net.callback.HttpCallback;
import com.wellevia.global.base.util.LogUtil;

/**
 * A screen's HttpCallback: its failures are logged under the screen's tag before onError gets them.
 */
public abstract class ApiCallback2<T> extends HttpCallback<T> {
    protected final Context context;

    public ApiCallback2(Context context) {
        this.context = context;
    }

    /** The tag of the screen that asked. */
    protected abstract String setTag();

    @Override
    public void onError(Throwable throwable) {
        LogUtil.error(setTag() + " request failed: " + throwable);
        super.onError(throwable);
    }
}
