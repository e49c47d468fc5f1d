package com.wellevia.global.core.web.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error code and its message, as the web page receives it.
 */
public class ErrorResult {
    private final int code;
    private final String message;

    public ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("message", message == null ? JSONObject.NULL : message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
