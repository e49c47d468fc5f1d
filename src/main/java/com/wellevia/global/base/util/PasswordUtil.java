package com.wellevia.global.base.util;

/**
 * The password rule: 6 to 16 letters and digits, with at least one of each.
 */
public class PasswordUtil {
    public static boolean isValid(String password) {
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}");
    }
}
