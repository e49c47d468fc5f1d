package com.wellevia.global.core.bean.apj;

/**
 * What the APJ account service answered through the backend's proxy.
 */
public class ApjProxyResultBean<T> {
}
