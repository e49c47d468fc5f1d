package com.wellevia.global.base.net.callback;

import com.wellevia.global.base.net.bean.StandardBaseResult;
import com.wellevia.global.base.net.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one backend answer: onSuccess with the result when its code is 0, else onError with the code and
 * message; a failed request reaches onError as ApiException gives it.
 */
public abstract class HttpCallback<T> implements Observer<StandardBaseResult<T>> {

    protected abstract void onSuccess(T result);

    protected abstract void onError(int code, String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(StandardBaseResult<T> result) {
        if (result.getCode() == 0) {
            onSuccess(result.getResult());
        } else {
            onError(result.getCode(), result.getMessage());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        ApiException e = ApiException.handleException(throwable);
        onError(e.getCode(), e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
