/*
 * Keeps process-wide, in-memory SDK state: login status and the current UserInfo, callbacks and
 * listeners passed between API and UI code, privacy, configuration and game or role data, plus a
 * set of flags. One lazily created instance is shared through getInstance, and nothing here is
 * written to disk. releaseMemoryCache drops that instance so the next getInstance starts again
 * from the field defaults, while code that kept the old reference still sees the old values. Only
 * instance creation is locked; every field is read and written without synchronization.
 */
package com.wellevia.global.core.store;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.AIHelpConfigBean;
import com.wellevia.global.core.bean.GameInfo;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.PrivacyContentBean;
import com.wellevia.global.core.bean.PrivacyStateBean;
import com.wellevia.global.core.bean.RoleInfo;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.moudle.handler.ModuleHandler;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.base.NativeLoginResultListener;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.List;

public class SdkState {

    /**
     * volatile makes the fully constructed instance visible to other threads once the
     * double-checked locking in getInstance publishes it.
     */
    private static volatile SdkState instance = null;
    private SdkState() { }


    public static SdkState getInstance() {
        // The first check skips the lock on the common path; the second, under the lock, stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SdkState.class) {
                if (instance == null) {
                    instance = new SdkState();
                }
            }
        }
        return instance;
    }
    /**
     * The callbacks and listeners below are strong references held by the singleton, so each stays
     * reachable until it is replaced, cleared or the instance is released.
     */
    private IGlobalSdkAPICallback.IPayCallback payCallback;
    public IGlobalSdkAPICallback.IPayCallback getPayCallback() {
        return payCallback;
    }
    public void setPayCallback(IGlobalSdkAPICallback.IPayCallback payCallback) {
        this.payCallback = payCallback;
    }
    private FragmentLegalTerms.LegalTermsCallback legalTermsCallback;
    public FragmentLegalTerms.LegalTermsCallback getLegalTermsCallback() {
        return legalTermsCallback;
    }
    public void setLegalTermsCallback(FragmentLegalTerms.LegalTermsCallback legalTermsCallback) {
        this.legalTermsCallback = legalTermsCallback;
    }

    private IGlobalSdkAPICallback.IGetActivityDetailCallback activityDetailCallback;

    public IGlobalSdkAPICallback.IGetActivityDetailCallback getActivityDetailCallback() {
        return activityDetailCallback;
    }
    public void setActivityDetailCallback(IGlobalSdkAPICallback.IGetActivityDetailCallback activityDetailCallback) {
        this.activityDetailCallback = activityDetailCallback;
    }
    private PrivacyStateBean privacyState;
    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }
    public void setPrivacyState(PrivacyStateBean privacyState) {
        this.privacyState = privacyState;
    }

    private AIHelpConfigBean aiHelpConfig;
    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }
    public void setAiHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    /**
     * Plain flag, false by default, that changes only through setNeedsRefresh or when a new
     * instance replaces this one.
     */
    private boolean needsRefresh = false;

    public boolean isNeedsRefresh() {
        return needsRefresh ;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }




    /**
     * authToken, clientId, appKey, tags and channelCode start null and are only stored and
     * returned here; the tags list is kept as the reference passed in, not copied.
     */
    private String authToken;
    private String  clientId;
    private String  appKey;
    private List<String> tags;
    private String  channelCode;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
    private String language;
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Like the other list fields, the setter keeps the caller's list reference, so later changes
     * the caller makes to that list show through the getter.
     */
    private List<Integer> allowedTypes;



    public List<Integer> getAllowedTypes() {
        return allowedTypes;
    }

    public void setAllowedTypes(List<Integer> allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    /**
     * No initializer, so status reads 0 until it is set.
     */
    private int status;

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    private IGlobalSdkAPICallback.ILoginCallback loginCallback;
    private IGlobalSdkAPICallback.ILogoutCallback logoutCallback;
    /**
     * loggedIn is separate from userInfo, and clearForLogout does not reset it, so it keeps
     * whatever value was last set.
     */
    private boolean loggedIn = false;
    private UserInfo userInfo;
    private ThirdInfo thirdInfo;

    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return loginCallback;
    }
    public void setLoginCallback(IGlobalSdkAPICallback.ILoginCallback callback) {
        this.loginCallback = callback;
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutCallback() {
        return logoutCallback;
    }
    public void setLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback callback) {
        this.logoutCallback = callback;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces userInfo with a new object built from the bean. Login type 7 also copies
     * passwordExist, country code and phone number, and every other type leaves those fields
     * unset. The numeric type is stored as text, so type 7 becomes "7".
     */
    public void saveLoginInfo(LoginBean loginInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(loginInfo.getUid());
        userInfo.setToken(loginInfo.getToken());
        userInfo.setName(loginInfo.getUsername());
        userInfo.setAvatar(loginInfo.getAvatar());
        userInfo.setType(String.valueOf(loginInfo.getLoginType()));
        userInfo.setInheritCode(loginInfo.getInheritCode());
        userInfo.setThirdUsers(ConvertUtil.toThirdUsers(loginInfo.getThirdUsers()));
        if(loginInfo.getLoginType() == 7){
            userInfo.setPasswordExist(loginInfo.getPasswordExist());
            userInfo.setCountryCode(loginInfo.getCountryCode());
            userInfo.setPhoneNumber(loginInfo.getPhoneNumber());
        }
        this.userInfo = userInfo;
    }

    /**
     * Reverse of saveLoginInfo for the given UserInfo: the text type is parsed back with
     * Integer.parseInt, so a null or non-numeric type throws NumberFormatException, and
     * third-party users are not copied into the bean.
     */
    public LoginBean toLoginBean(UserInfo userInfo) {
        LoginBean loginBean = new LoginBean();
        loginBean.setUid(userInfo.getUid());
        loginBean.setToken(userInfo.getToken());
        loginBean.setUsername(userInfo.getName());
        loginBean.setAvatar(userInfo.getAvatar());
        loginBean.setLoginType(Integer.parseInt(userInfo.getType()));
        loginBean.setInheritCode(userInfo.getInheritCode());

        // Same type-7 rule as saveLoginInfo, so the phone fields survive a round trip only for
        // that type.
        if(Integer.parseInt(userInfo.getType()) == 7){
            loginBean.setPasswordExist(userInfo.getPasswordExist());
            loginBean.setCountryCode(userInfo.getCountryCode());
            loginBean.setPhoneNumber(userInfo.getPhoneNumber());
        }
        return loginBean;
    }

    public void setInheritCode(String inheritCode){
        // Does nothing before a login has filled userInfo or after clearForLogout.
        if(userInfo != null){
            userInfo.setInheritCode(inheritCode);
        }
    }
    /**
     * Drops only userInfo; loggedIn, thirdInfo, the callbacks and every other field keep their
     * values.
     */
    public void clearForLogout(){
        this.userInfo = null;
        Logger2.log("---CrsObLog---cleanForLogout call");
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }


    private boolean sessionActive = false;
    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean activated) {
        this.sessionActive = activated;
    }

    /**
     * Only nulls the static reference and leaves this object's fields untouched; the next
     * getInstance builds a new instance with defaults such as timeoutSec 5 and an empty
     * deviceToken.
     */
    public void releaseMemoryCache() {
        instance = null;
        Logger2.log("---CrsObLog---releaseMemoryCache call");
    }


    /**
     * Starts at 0 and changes only through setLoginCount; nothing in this class increments it.
     */
    private int loginCount = 0;

    /**
     * deviceToken and lastUserId start as empty strings rather than null.
     */
    private String deviceToken = "";

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
    private boolean bindRequired = false;

    private List<Integer> codes;

    public List<Integer> getCodes() {
        return codes;
    }

    public void setCodes(List<Integer> codes) {
        this.codes = codes;
    }

    private List<Integer> extraCodes;
    public List<Integer> getExtraCodes() {
        return extraCodes;
    }
    public void setExtraCodes(List<Integer> extraCodes) {
        this.extraCodes = extraCodes;
    }

    private boolean phoneBound = false;

    /**
     * Held separately from AccountManager's account id, which ConfigCache uses for file names, and
     * nothing here keeps the two in sync.
     */
    private String accountId;

    private FragmentPhone.PhoneResultListener phoneResultListener;

    public FragmentPhone.PhoneResultListener getPhoneResultListener() {
        return phoneResultListener;
    }

    public void setPhoneResultListener(FragmentPhone.PhoneResultListener listener) {
        this.phoneResultListener = listener;
    }

    private NativeLoginResultListener nativeLoginListener;

    public NativeLoginResultListener getNativeLoginListener() {
        return nativeLoginListener;
    }

    public void setNativeLoginListener(NativeLoginResultListener listener) {
        this.nativeLoginListener = listener;
    }

    /**
     * Only the phone listener has a clear method; the native login and migration code listeners
     * are released only by setting null or by releasing the instance.
     */
    public void clearPhoneResultListener() {
        phoneResultListener = null;
    }


    private String lastUserId = "";

    public String getLastUserId() {
        return lastUserId;
    }

    public void setLastUserId(String lastUserId) {
        this.lastUserId = lastUserId;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private PrivacyContentBean privacyContent;

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }
    private List<PrivacyContentBean> privacyContents;

    public List<PrivacyContentBean> getPrivacyContents() {
        return privacyContents;
    }

    public void setPrivacyContents(List<PrivacyContentBean> privacyContents) {
        this.privacyContents = privacyContents;
    }

    private GameInfo gameInfo;

    public GameInfo getGameInfo() {
        // Creates an empty GameInfo on first use, so this getter never returns null and callers
        // fill in the shared object in place.
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        return gameInfo;
    }

    /**
     * Unlike gameInfo, roleInfo is not created on demand and can be null.
     */
    private RoleInfo roleInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    private String gameExtra;

    public String getGameExtra() {
        return gameExtra;
    }

    public void setGameExtra(String extra) {
        this.gameExtra = extra;
    }

    private int timeoutSec = 5;

    /**
     * Converts the stored seconds to milliseconds on each call; the default 5 gives 5000.
     */
    public int getTimeoutMillis() {
        // Seconds above 2,147,483 wrap past the int range.
        return timeoutSec * 1000;
    }

    /**
     * Takes seconds; getTimeoutMillis does the conversion on each read.
     */
    public void setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    /**
     * The kind of translation the backend's translate proxy is asked for; "" leaves it to the backend.
     */
    private String translationType = "";

    public String getTranslationType() {
        return translationType;
    }

    public void setTranslationType(String translationType) {
        this.translationType = translationType;
    }

    public boolean isBindRequired() {
        return bindRequired;
    }

    public void setBindRequired(boolean bindRequired) {
        this.bindRequired = bindRequired;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public void setPhoneBound(boolean phoneBound) {
        this.phoneBound = phoneBound;
    }

    private ActivityMigrationCodeLogin.MCodeLoginListener mCodeLoginListener;

    public ActivityMigrationCodeLogin.MCodeLoginListener getMCodeLoginListener() {
        return mCodeLoginListener;
    }



    public void setMCodeLoginListener(ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        this.mCodeLoginListener = listener;
    }

    /**
     * Null until set; no default handler is created, unlike getGameInfo.
     */
    private ModuleHandler moduleHandler;

    public ModuleHandler getModuleHandler() {
        return moduleHandler;
    }

    public void setModuleHandler(ModuleHandler moduleHandler) {
        this.moduleHandler = moduleHandler;
    }

    private String lastKey;

    private String lastOrderId;

    public void setLastKey(String key) {
        this.lastKey = key;
    }

    public String getLastOrderId() {
        return lastOrderId;
    }

    public void setLastOrderId(String lastOrderId) {
        this.lastOrderId = lastOrderId;
    }

    /**
     * False by default and independent of loggedIn; nothing here keeps the two consistent.
     */
    private boolean guestLogin = false;

    public boolean isGuestLogin() {
        return guestLogin;
    }

    public void setGuestLogin(boolean guestLogin) {
        this.guestLogin = guestLogin;
    }

    private IGlobalSdkAPICallback.IQrScanResultCallback qrScanCallback;

    public IGlobalSdkAPICallback.IQrScanResultCallback getQrScanCallback() {
        return qrScanCallback;
    }

    public void setQrScanCallback(IGlobalSdkAPICallback.IQrScanResultCallback callback) {
        this.qrScanCallback = callback;
    }

    /**
     * autoLogin, bindPromptEnabled and eventLogEnabled have no initializer, so they read false
     * until set.
     */
    private boolean autoLogin;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    private boolean bindPromptEnabled;

    public boolean isBindPromptEnabled() {
        return bindPromptEnabled;
    }

    public void setBindPromptEnabled(boolean bindPromptEnabled) {
        this.bindPromptEnabled = bindPromptEnabled;
    }

    private boolean eventLogEnabled;

    public boolean isEventLogEnabled() {
        return eventLogEnabled;
    }

    public void setEventLogEnabled(boolean eventLogEnabled) {
        this.eventLogEnabled = eventLogEnabled;
    }

    private boolean guestBindPrompted = false;

    public boolean isGuestBindPrompted() {
        return guestBindPrompted;
    }

    public void setGuestBindPrompted(boolean guestBindPrompted) {
        this.guestBindPrompted = guestBindPrompted;
    }

    /**
     * Default of three days in seconds: 3 * 24 * 60 * 60 = 259200.
     */
    private int guestBindPromptSeconds = 3 * 24 * 60 * 60;

    public int getGuestBindPromptSeconds() {
        return guestBindPromptSeconds;
    }

    /**
     * Takes days but stores seconds, so 7 becomes 604800; zero or a negative number is logged and
     * ignored, keeping the previous value, and more than 24855 days overflows the int product.
     */
    public void setGuestBindPromptDays(int promptDays) {
        if (promptDays > 0) {
            this.guestBindPromptSeconds = promptDays * 24 * 60 * 60;
        } else {
            Logger2.log("---CrsObLog---guestBindPromptDays error=" + promptDays);
        }
    }

    /**
     * autoRelogin and adEnabled default to false and change only through their setters.
     */
    private boolean autoRelogin = false;

    public boolean isAutoRelogin() {
        return autoRelogin;
    }

    public void setAutoRelogin(boolean autoRelogin) {
        this.autoRelogin = autoRelogin;
    }

    private boolean adEnabled = false;

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    /**
     * No initializer, so it reads 0 until set, and the setter stores any int without checking it.
     */
    private int screenOrientation;

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * promoCode, defaultCountryCode, pendingReceipt and qrCodeText start null, so readers must
     * handle null before a setter has run.
     */
    private String promoCode;

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    private String defaultCountryCode;

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public void setDefaultCountryCode(String defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    private String pendingReceipt;

    public String getPendingReceipt() {
        return pendingReceipt;
    }

    public void setPendingReceipt(String pendingReceipt) {
        this.pendingReceipt = pendingReceipt;
    }

    /**
     * No initializer, so it reads false until set, and releaseMemoryCache drops it along with the
     * rest of the instance.
     */
    private boolean forceLogout;

    public boolean isForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    private String qrCodeText;

    public String getQrCodeText() {
        return qrCodeText;
    }

    public void setQrCodeText(String qrCodeText) {
        this.qrCodeText = qrCodeText;
    }
}
