/*
 * Groups five callback interfaces as nested types; none of them declares a method.
 */
package com.wellevia.global.core;

/**
 * The SDK's callback types.
 */
public class IGlobalSdkAPICallback {
    public interface ILoginCallback {
    }

    public interface ILogoutCallback {
    }

    public interface IPayCallback {
    }

    public interface IGetActivityDetailCallback {
    }

    public interface IQrScanResultCallback {
    }
}
