package com.wellevia.global.bridge.callback;

/**
 * The bridge's callback types.
 */
public class IGlobalBridgeAPICallback {
    public interface IOnBackPressed {
    }
}
