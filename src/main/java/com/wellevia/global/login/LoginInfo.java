package com.wellevia.global.login;

/**
 * The third-party account config the backend gives.
 */
public class LoginInfo {
}
