package com.wellevia.global.base.net.bean;

/**
 * Every backend answer: a code (0 is success), its message and the result.
 */
public class StandardBaseResult<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
