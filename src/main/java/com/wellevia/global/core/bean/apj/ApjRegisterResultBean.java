package com.wellevia.global.core.bean.apj;

/**
 * A result of the APJ account service, passed on as it is.
 */
public class ApjRegisterResultBean {
}
