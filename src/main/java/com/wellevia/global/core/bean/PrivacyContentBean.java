package com.wellevia.global.core.bean;

/**
 * A part of the SDK config.
 */
public class PrivacyContentBean {
}
