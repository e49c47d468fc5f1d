/*
 * Holds the config the backend returns as a set of read-only values. There is no constructor or
 * setter, so the private fields can only be filled by reflection, as a JSON deserializer does, and
 * are then read through the getters. A field the source omits keeps its Java default: null for
 * strings, lists and the nested beans, and 0 for int and long. Callers therefore have to
 * null-check each list and nested object before use.
 */
package com.wellevia.global.core.bean;

import java.util.List;

/**
 * The SDK config the backend gives: its urls, switches, keys and texts.
 */
public class GetConfigBean {
    /**
     * Wraps the dev key in its own object, so reading it takes two steps. getAppsFlyerConfig
     * returns null when the config carries no such object, so check it before calling getDevKey.
     */
    public static class AppsFlyerConfig {
        private String devKey;

        public String getDevKey() {
            return devKey;
        }
    }

    /**
     * Like AppsFlyerConfig, this is a single-value wrapper: getPushContract may be null, and
     * getContent is only reachable through it.
     */
    public static class PushContract {
        private String content;

        public String getContent() {
            return content;
        }
    }

    private AIHelpConfigBean aiHelpConfig;
    private String adidFacebook;
    private AppsFlyerConfig appsFlyerConfig;
    private long timestamp;
    /**
     * The int switches here and below read 0 when omitted, so a caller cannot tell an absent value
     * from an explicit 0.
     */
    private int kgRoleLoginLog;
    private long roleLoginLogInterval;
    private List<String> domains;
    private List<String> activityProHosts;
    private List<String> languages;
    private String languageDefault;
    private String urlHelp;
    private int kgLog;
    private String urlProtocol;
    /**
     * Elements are boxed Integers. Auto-unboxing a null element into an int throws
     * NullPointerException, and contains(1) matches by value.
     */
    private List<Integer> loginTypes;
    private List<Integer> bindTypes;
    private PrivacyStateBean privacyType;
    private String urlPrivacy;
    private PrivacyContentBean privacyContent;
    /**
     * A list of per-language privacy texts held beside the single privacyContent; either may be
     * null independently of the other.
     */
    private List<PrivacyContentBean> privacyContentMulLang;
    private PushContract pushContract;
    /**
     * Reads 0 when omitted, and no unit is recorded here.
     */
    private int networkTimeout;
    private String googleTranslateKey;
    private String translationType;
    private int kgShareCode;
    private int kgSh;
    private int twpKg;
    private String twpUrl;
    private int kgUnbind;
    private int kgQuickLogin;
    private int guestBindPromptType;
    private int guestBindPromptDays;
    private String clientPublicKey;
    /**
     * Stored as a String rather than a number, so a caller needing a day count must parse it;
     * Integer.parseInt throws NumberFormatException on null or non-numeric text.
     */
    private String maxUserRecoverDays;
    private List<Integer> reissuePayTypes;
    private int customerServiceType;
    private String customerServiceUrl;
    private String defaultCountryCode;
    private String patchUrl;

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public String getAdidFacebook() {
        return adidFacebook;
    }

    public AppsFlyerConfig getAppsFlyerConfig() {
        return appsFlyerConfig;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getKgRoleLoginLog() {
        return kgRoleLoginLog;
    }

    public long getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    public List<String> getDomains() {
        return domains;
    }

    public List<String> getActivityProHosts() {
        return activityProHosts;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getLanguageDefault() {
        return languageDefault;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public int getKgLog() {
        return kgLog;
    }

    public String getUrlProtocol() {
        return urlProtocol;
    }

    public List<Integer> getLoginTypes() {
        return loginTypes;
    }

    public List<Integer> getBindTypes() {
        return bindTypes;
    }

    public PrivacyStateBean getPrivacyType() {
        return privacyType;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    public List<PrivacyContentBean> getPrivacyContentMulLang() {
        return privacyContentMulLang;
    }

    public PushContract getPushContract() {
        return pushContract;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public String getGoogleTranslateKey() {
        return googleTranslateKey;
    }

    public String getTranslationType() {
        return translationType;
    }

    public int getKgShareCode() {
        return kgShareCode;
    }

    public int getKgSh() {
        return kgSh;
    }

    public int getTwpKg() {
        return twpKg;
    }

    public String getTwpUrl() {
        return twpUrl;
    }

    public int getKgUnbind() {
        return kgUnbind;
    }

    public int getKgQuickLogin() {
        return kgQuickLogin;
    }

    public int getGuestBindPromptType() {
        return guestBindPromptType;
    }

    public int getGuestBindPromptDays() {
        return guestBindPromptDays;
    }

    public String getClientPublicKey() {
        return clientPublicKey;
    }

    public String getMaxUserRecoverDays() {
        return maxUserRecoverDays;
    }

    public List<Integer> getReissuePayTypes() {
        return reissuePayTypes;
    }

    public int getCustomerServiceType() {
        return customerServiceType;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public String getPatchUrl() {
        return patchUrl;
    }
}
