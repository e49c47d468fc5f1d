package com.wellevia.global.core;

/**
 * The SDK's callback types.
 */
public class IGlobalSdkAPICallback {
    public interface ILoginCallback {
    }

    public interface ILogoutCallback {
    }
}
