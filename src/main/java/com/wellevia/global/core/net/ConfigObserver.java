/*
 * Receives server results from an RxJava stream and merges a GetConfigBean and a LoginInfo into
 * one AllConfigBean for the caller. Each onNext item goes through handleResult, which sends code 0
 * payloads to handleSuccess and everything else to handleError; stream errors from onError also
 * end in handleError. The two payload fields persist across items, so the success callback needs
 * both to have arrived, in either order, and every error report carries whatever was collected so
 * far.
 */
package com.wellevia.global.core.net;

import android.content.Context;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.base.net.bean.StandardBaseResult;
import com.wellevia.global.base.net.exception.ApiException;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.login.LoginInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

public class ConfigObserver implements Observer {

    /**
     * Receives the merged result or an error; on error the bundle may hold null for any part not
     * yet received.
     */
    public interface ConfigCallback {

        void onSuccess(AllConfigBean allConfigBean);

        void onError2(int code, String errorMsg, AllConfigBean config);
    }

    protected Context context;

    /**
     * Set by handleSuccess; stays null until a GetConfigBean payload arrives and is never cleared
     * afterwards.
     */
    private GetConfigBean config;

    /**
     * Set by handleSuccess; stays null until a LoginInfo payload arrives and is never cleared
     * afterwards.
     */
    private LoginInfo loginInfo;

    protected ConfigCallback callback;

    public ConfigObserver(Context context, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel its own subscription.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object value) {
        // Items that are not StandardBaseResult fail this cast with a ClassCastException.
        handleResult((StandardBaseResult) value);
    }

    public void handleResult(StandardBaseResult result) {
        if (result == null) {
            handleError(-1, "data from server is null");
            return;
        }
        Object bean;
        // Code 0 is success (with a payload) and -1 is a network error. Any other server code is
        // passed on with the server's message.
        switch (result.getCode()) {
            case 0:
                bean = result.getResult();
                // A success code without a payload is reported as an error with code -1.
                if (bean == null) {
                    handleError(-1, "data from server is null");
                    break;
                }
                handleSuccess(bean);
                break;
            case -1:
                handleError(-1, "network error");
                break;
            default:
                Logger2.error("---ConfigObserver---code : " + result.getCode() + " message : " + result.getMessage());
                handleError(result.getCode(), result.getMessage());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        Logger2.error("---ConfigObserver---actual error:" + throwable.getMessage());
        // A CompositeException reports only how many exceptions it wraps; any other throwable is
        // mapped through ApiException.handleException for its message. Both cases use code -1.
        if (throwable instanceof CompositeException) {
            sb.append("CompositeException  error");
            sb.append(((CompositeException) throwable).getExceptions().size());
            handleError(-1, sb.toString());
        } else {
            handleError(-1, ApiException.handleException(throwable).getMessage());
        }
    }

    @Override
    public void onComplete() {
        Logger2.info("---ConfigObserver---onComplete");
    }

    // Collects both results; the callback fires once config and login info are present.
    private void handleSuccess(Object result) {
        Logger2.info("---ConfigObserver---onSuccess result=" + result
                + "  --thread:" + Thread.currentThread().getName());
        if (result instanceof GetConfigBean) {
            config = (GetConfigBean) result;
        } else if (result instanceof LoginInfo) {
            loginInfo = (LoginInfo) result;
        } else {
            Logger2.error("---ConfigObserver---should not happen " + result.getClass().getName());
        }
        // Once both are set, every later successful payload fires onSuccess again with the latest
        // pair.
        if (config != null && loginInfo != null) {
            callback.onSuccess(new AllConfigBean(config, loginInfo));
        }
    }

    private void handleError(int code, String errorMsg) {
        Logger2.info("---ConfigObserver---onError code=" + code + " errorMsg=" + errorMsg
                + "  --thread:" + Thread.currentThread().getName());
        callback.onError2(code, errorMsg, new AllConfigBean(config, loginInfo));
    }
}
