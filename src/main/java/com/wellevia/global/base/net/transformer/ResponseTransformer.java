/*
 * Wraps an Observable chain so it subscribes on the io scheduler and delivers results on the main
 * thread. An optional ProgressDialog appears at subscription and is dismissed when the chain ends
 * by completion, error or disposal. Every chain made from the same instance shares the one dialog
 * field.
 */
package com.wellevia.global.base.net.transformer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the io thread and delivers it on the main thread, with a loading indicator over the
 * activity while asked.
 */
public class ResponseTransformer<T> {
    private final Context context;
    /**
     * Set in doOnSubscribe and cleared in doFinally; null while no dialog is showing.
     */
    private ProgressDialog loading;

    public ResponseTransformer(Context context) {
        this.context = context;
    }

    public <U> ObservableTransformer<U, U> transform(final boolean showLoading) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
                        // Indeterminate and not cancelable, so the user can't close it while the
                        // request runs; it is shown only over an Activity that is not finishing.
                        loading = ProgressDialog.show(context, null, null, true, false);
                    }
                })
                .doFinally(() -> {
                    if (loading != null) {
                        loading.dismiss();
                        loading = null;
                    }
                });
    }
}
