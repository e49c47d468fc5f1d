package com.wellevia.global.core.utils;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {
    /** The client names of the third-party platforms the backend lists by number; null stays null. */
    public static List<String> toThirdUsers(List<Integer> thirdTypes) {
        if (thirdTypes == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Integer type : thirdTypes) {
            names.add(com.wellevia.global.bridge.until.ConvertUtil.serverToClient(type));
        }
        return names;
    }
}
