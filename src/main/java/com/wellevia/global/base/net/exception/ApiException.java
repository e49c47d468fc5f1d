package com.wellevia.global.base.net.exception;

import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A failed request as callbacks see it: -1 for a network failure, the HTTP status for an HTTP error, -2 for an
 * answer that can't be read.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ApiException handleException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        if (throwable instanceof HttpException) {
            return new ApiException(((HttpException) throwable).code(), "http error " + ((HttpException) throwable).code());
        }
        if (throwable instanceof JsonParseException) {
            return new ApiException(-2, "bad answer: " + throwable.getMessage());
        }
        if (throwable instanceof IOException) {
            return new ApiException(-1, "network error: " + throwable.getMessage());
        }
        return new ApiException(-1, String.valueOf(throwable.getMessage()));
    }
}
