package com.wellevia.global.core.bean;

/**
 * A backend result that the SDK passes on as it is.
 */
public class ActivateCodeResultBean {
}
