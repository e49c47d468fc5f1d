package com.wellevia.global.core.utils;

import android.text.TextUtils;

import com.wellevia.global.core.store.SdkState;

import java.util.Locale;

public class LanguageUtils {
    /** The language the SDK shows: the one set in SdkState, else the device's, as a tag such as "en-US". */
    public static String getCurrentLanguage() {
        String language = SdkState.getInstance().getLanguage();
        return TextUtils.isEmpty(language) ? Locale.getDefault().toLanguageTag() : language;
    }

    /** The language a translation is asked in: the tag's language, with Chinese kept apart by script. */
    public static String toTranslateLanguage(String languageTag) {
        Locale locale = Locale.forLanguageTag(languageTag);
        if (locale.getLanguage().equals("zh")) {
            boolean traditional = locale.getScript().equals("Hant") || locale.getCountry().equals("TW") || locale.getCountry().equals("HK");
            return traditional ? "zh-TW" : "zh-CN";
        }
        return locale.getLanguage();
    }
}
