package com.wellevia.global.core.ui.base;

/**
 * Hears how a native login screen ended.
 */
public interface NativeLoginResultListener {
}
