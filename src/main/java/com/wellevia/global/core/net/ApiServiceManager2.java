/*
 * Wraps each backend call in a static method that fills a map of string fields and passes it
 * through buildParams, which adds appId, a clock-corrected timestamp and a sign digest. The signed
 * map then goes to the matching LibApiService method, obtained from the NetClient singleton. Most
 * methods compose a ResponseTransformer with a loading flag and subscribe the caller's
 * HttpCallback, so results come back only through that callback. A few methods return the
 * Observable instead, or set RxJava schedulers themselves and skip the transformer. Almost every
 * field value goes through nullToEmpty, so missing inputs are sent and signed as empty strings.
 * Every field must be in the map before buildParams runs, because the sign covers only what the
 * map holds at that moment.
 */
package com.wellevia.global.core.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellevia.global.base.config.info.AppInfoProvider;
import com.wellevia.global.base.utils.CryptoUtils;
import com.wellevia.global.base.utils.JsonUtil;
import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.base.net.callback.HttpCallback;
import com.wellevia.global.base.net.bean.StandardBaseResult;
import com.wellevia.global.base.net.transformer.ResponseTransformer;
import com.wellevia.global.core.bean.ActivateCodeKg;
import com.wellevia.global.core.bean.ActivateCodeResultBean;
import com.wellevia.global.core.bean.ActivityListBean;
import com.wellevia.global.core.bean.AnnounceList;
import com.wellevia.global.core.bean.ConfirmOrderBean;
import com.wellevia.global.core.bean.CountryCodeBean;
import com.wellevia.global.core.bean.CreateOrderBean;
import com.wellevia.global.core.bean.DeviceList;
import com.wellevia.global.core.bean.EmailBean;
import com.wellevia.global.core.bean.EventLogGetBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.bean.GuestCodeExist;
import com.wellevia.global.core.bean.InheritCode;
import com.wellevia.global.core.bean.IpLocationResult;
import com.wellevia.global.core.bean.KgBean;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.PrivacyStateBean;
import com.wellevia.global.core.bean.PwdCheckResultBean;
import com.wellevia.global.core.bean.RoleBean;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.bean.ShareCodeExit;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.TokenList;
import com.wellevia.global.core.bean.TokenResults;
import com.wellevia.global.core.bean.TranslationBean;
import com.wellevia.global.core.bean.XAccessTokenBean;
import com.wellevia.global.core.bean.apj.ApjProxyResultBean;
import com.wellevia.global.core.bean.apj.ApjRegisterResultBean;
import com.wellevia.global.core.bean.apj.ApjTokenResultBean;
import com.wellevia.global.core.init.ActivityResultRouter;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.utils.LanguageUtils;
import com.wellevia.global.login.LoginInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Keeps no state of its own. Every method is static and each call builds a fresh map, so the only
 * shared inputs are the NetClient singleton, the values read through AppInfoProvider, stored
 * preferences and SdkState.
 */
public class ApiServiceManager2 {

    /**
     * 获取 SDK 配置信息
     *
     * @param context Android 上下文
     * @param showLoading 是否显示 loading 提示
     */
    public static Observable<StandardBaseResult<GetConfigBean>> getConfig(Context context, boolean showLoading) {
        // Returns the composed Observable without subscribing, so the caller decides when to
        // subscribe and how to consume the result. The empty map still receives appId, timestamp
        // and sign from buildParams.
        return NetClient.getInstance().create(LibApiService.class)
                .getConfig(buildParams(context, new HashMap<String, String>()))
                .compose(new ResponseTransformer<GetConfigBean>(context).transform(showLoading));
    }

    /**
     * 获取第三方账号配置信息
     *
     * @param context Android 上下文
     * @param showLoading 是否显示 loading 提示
     */
    public static Observable<StandardBaseResult<LoginInfo>> getThirdAccountConfig(Context context, boolean showLoading) {
        // Works like getConfig: an empty field map that carries only the three common fields, and
        // an Observable left for the caller to subscribe to, here typed for LoginInfo.
        return NetClient.getInstance().create(LibApiService.class)
                .getThirdAccountConfig(buildParams(context, new HashMap<String, String>()))
                .compose(new ResponseTransformer<LoginInfo>(context).transform(showLoading));
    }

    /**
     * 获取KG
     */
    public static void getKg(Context context, HttpCallback<KgBean> callback) {
        // Passes false to transform and subscribes the callback at once. Nothing is returned, so
        // the KgBean result reaches the caller only through the callback.
        NetClient.getInstance().create(LibApiService.class)
                .getKg(buildParams(context, new HashMap<String, String>()))
                .compose(new ResponseTransformer<KgBean>(context).transform(false))
                .subscribe(callback);

    }

    /**
     * 获取政策开关状态
     */
    public static void getPrivacyState(Context context, HttpCallback<PrivacyStateBean> callback) {
        // Like getKg, sends only the common signed fields with the flag fixed to false. The caller
        // cannot choose the loading behaviour for this call.
        NetClient.getInstance().create(LibApiService.class)
                .getPrivacyState(buildParams(context, new HashMap<String, String>()))
                .compose(new ResponseTransformer<PrivacyStateBean>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 游客登录
     */
    public static void guestLogin(Context context, HttpCallback<LoginBean> callback, boolean showLoading) {
        // No account fields are sent. The request holds only appId, timestamp and sign, and the
        // caller chooses the loading flag passed to transform.
        NetClient.getInstance().create(LibApiService.class)
                .guestLogin(buildParams(context, new HashMap<String, String>()))
                .compose(new ResponseTransformer<LoginBean>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * 第三方注册登录
     */
    public static void thirdLogin(Context context, int thirdType, ThirdInfo thirdInfo, HttpCallback<LoginBean> callback) {
        // thirdInfo must be non-null. Its getters are called unconditionally while the map is
        // filled, so a null would throw NullPointerException before any request is made.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();

        // These five fields are always present. A null from a getter still produces the key, sent
        // and signed as an empty string, so the field set does not depend on which values the
        // third party supplied.
        params.put("thirdType", String.valueOf(thirdType));
        params.put("thirdId", nullToEmpty(thirdInfo.getThirdId()));
        params.put("thirdAuthToken", nullToEmpty(thirdInfo.getThirdAuthToken()));
        params.put("thirdUsername", nullToEmpty(thirdInfo.getThirdUsername()));
        params.put("thirdEmail", nullToEmpty(thirdInfo.getThirdEmail()));
        params.put("thirdAvatar", nullToEmpty(thirdInfo.getThirdAvatar()));
        // thirdCode is added only when it is non-empty. A null or empty code leaves the key out of
        // both the request and the signed string instead of sending an empty value.
        if (!TextUtils.isEmpty(thirdInfo.getThirdCode())) {
            params.put("thirdCode", nullToEmpty(thirdInfo.getThirdCode()));
        }
        // The provider-specific checks are separate ifs on one int, so at most one of them matches
        // a given call. For example, thirdType 11 adds only appleIdentityToken, and a value other
        // than 5, 11, 3 or 4 adds nothing extra.
        if (thirdType == 5) {
            params.put("googleId", nullToEmpty(thirdInfo.getGoogleId()));
        }
        if (thirdType == 11) {
            params.put("appleIdentityToken", nullToEmpty(thirdInfo.getAppleIdToken()));
        }
        if (thirdType == 3) {
            params.put("twitterTokenSecret", nullToEmpty(thirdInfo.getTwitterSecret()));
        }
        if (thirdType == 4) {
            params.put("lineIdToken", nullToEmpty(thirdInfo.getLineIdToken()));
        }

        // transform always receives true here, so callers of this method cannot turn the loading
        // behaviour off.
        apiService.thirdLogin(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * Token 登录
     */
    public static void tokenLogin(Context context, String token, String uid, int loginType, HttpCallback<LoginBean> callback, boolean showLoading) {
        // Both endpoints receive an identical field map of token and uid. loginType only selects
        // which service method gets it.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));
        // Only loginType 18 goes to tokenLoginByShareCode. Every other value, including 0 or a
        // negative number, falls through to tokenLogin.
        if (loginType == 18) {
            apiService.tokenLoginByShareCode(buildParams(context, params))
                    .compose(new ResponseTransformer<LoginBean>(context).transform(showLoading))
                    .subscribe(callback);
        } else {
            apiService.tokenLogin(buildParams(context, params))
                    .compose(new ResponseTransformer<LoginBean>(context).transform(showLoading))
                    .subscribe(callback);
        }
    }

    /**
     * Token 注销
     */
    public static void tokenDelete(Context context, String token, String uid, HttpCallback<Object> callback) {
        // Uses the same tokenDelete service method and the same two fields as tokenDeleteSilently.
        // This version goes through ResponseTransformer with true.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));
        apiService.tokenDelete(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * Token 登出
     */
    public static void tokenDeleteSilently(Context context, String token, String uid, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));
        // Skips ResponseTransformer and sets threads directly: the request is subscribed on the
        // RxJava io scheduler and the callback is invoked on the Android main thread. Anything the
        // transformer would do to the response is not applied on this path.
        apiService.tokenDelete(buildParams(context, params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 账号绑定第三方
     */
    public static void bindThird(Context context, String tokenGuest, String uidGuest, int thirdType, ThirdInfo thirdInfo, HttpCallback<LoginBean> callback) {
        // Builds the same third-party field set as thirdLogin, plus the guest account's
        // credentials. thirdInfo must be non-null for the same reason as in thirdLogin.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();

        // The guest credentials go under their own keys, tokenGuest and uidGuest, not token and
        // uid. Servers reading this request must look for those names.
        params.put("tokenGuest", nullToEmpty(tokenGuest));
        params.put("uidGuest", nullToEmpty(uidGuest));

        params.put("thirdType", String.valueOf(thirdType));
        params.put("thirdId", nullToEmpty(thirdInfo.getThirdId()));
        params.put("thirdAuthToken", nullToEmpty(thirdInfo.getThirdAuthToken()));
        params.put("thirdUsername", nullToEmpty(thirdInfo.getThirdUsername()));
        params.put("thirdEmail", nullToEmpty(thirdInfo.getThirdEmail()));
        params.put("thirdAvatar", nullToEmpty(thirdInfo.getThirdAvatar()));
        // Follows the same optional-field rules as thirdLogin: thirdCode only when non-empty, plus
        // at most one provider-specific field chosen by thirdType. The two maps are built
        // separately, so a new provider field must be added in both places.
        if (!TextUtils.isEmpty(thirdInfo.getThirdCode())) {
            params.put("thirdCode", nullToEmpty(thirdInfo.getThirdCode()));
        }
        if (thirdType == 5) {
            params.put("googleId", nullToEmpty(thirdInfo.getGoogleId()));
        }
        if (thirdType == 11) {
            params.put("appleIdentityToken", nullToEmpty(thirdInfo.getAppleIdToken()));
        }
        if (thirdType == 3) {
            params.put("twitterTokenSecret", nullToEmpty(thirdInfo.getTwitterSecret()));
        }
        if (thirdType == 4) {
            params.put("lineIdToken", nullToEmpty(thirdInfo.getLineIdToken()));
        }

        // The loading flag is fixed to true, the same as thirdLogin.
        apiService.bindThird(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 账号解绑第三方
     */
    public static void unBindThird(Context context, int thirdType, String token, String uid, HttpCallback<LoginBean> callback) {
        // Only the thirdType number and the current account's token and uid are sent. No ThirdInfo
        // is needed to unbind.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("thirdType", String.valueOf(thirdType));
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));

        apiService.unBindThird(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 获取当前账号的设备列表
     */
    public static void getDevices(Context context, String uid, String token, HttpCallback<DeviceList> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // uid is put before token here, but insertion order has no effect: sign sorts entries by
        // key, so the signed string is the same in either order.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));

        apiService.getDevices(buildParams(context, params))
                .compose(new ResponseTransformer<DeviceList>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 删除设备
     */
    public static void deleteDevice(Context context, String token, String ndid, String uid, HttpCallback<Object> callback) {
        // The ndid value is sent as given, next to the account's token and uid. The response is
        // typed as Object.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("ndid", nullToEmpty(ndid));
        params.put("uid", nullToEmpty(uid));

        apiService.deleteDevice(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 转换游客模式
     */
    public static void newGuest(Context context, String token, String uid, HttpCallback<LoginBean> callback) {
        // Sends the current account's token and uid and expects a LoginBean back. The loading flag
        // is fixed to true.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));

        apiService.newGuest(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 仅获取　第三方登录后的用户信息
     */
    public static void thirdGetUserInfo(Context context, int thirdType, String token, ThirdInfo thirdInfo, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Unlike thirdLogin, this map carries token, never sends thirdCode, and adds only googleId
        // for thirdType 5. appleIdentityToken, twitterTokenSecret and lineIdToken are never sent
        // here, even for their matching thirdType values.
        Map<String, String> params = new HashMap<>();
        params.put("thirdType", String.valueOf(thirdType));
        params.put("token", nullToEmpty(token));
        params.put("thirdId", nullToEmpty(thirdInfo.getThirdId()));
        params.put("thirdAuthToken", nullToEmpty(thirdInfo.getThirdAuthToken()));
        params.put("thirdUsername", nullToEmpty(thirdInfo.getThirdUsername()));
        params.put("thirdEmail", nullToEmpty(thirdInfo.getThirdEmail()));
        params.put("thirdAvatar", nullToEmpty(thirdInfo.getThirdAvatar()));
        if (thirdType == 5) {
            params.put("googleId", nullToEmpty(thirdInfo.getGoogleId()));
        }

        apiService.thirdGetUserInfo(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 创建订单
     */
    public static void createOrder(Context context, String uid, String gameOrderId, String gameRoleId,
                         String gameServerId, String gamePaySuccessUrl, String orderAmount,
                         String orderCurrency, String productId, String productName, String token,
                         String gameExtraInfo, HttpCallback<CreateOrderBean> callback) {

        // context is cast to Activity to read device info, so any other Context type throws
        // ClassCastException before the request is built.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>();

        // The device info object is serialized with toJson and travels as one string field,
        // deviceInfo, among the order fields.
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        params.put("orderAmount", nullToEmpty(orderAmount));
        params.put("orderCurrency", nullToEmpty(orderCurrency));
        params.put("productId", nullToEmpty(productId));
        params.put("productName", nullToEmpty(productName));
        // Quantity is fixed at one for every order. orderAmount is sent exactly as the caller
        // formatted it.
        params.put("productQuantity", "1");
        params.put("token", nullToEmpty(token));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.createOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 确认订单接口
     */
    public static void confirmOrder(Context context, long payType, String uid, String gameOrderId,
                         String gameRoleId, String gameServerId, String gatewayOrderId,
                         String token, String receiptSignatureAndroid, String receiptAndroid, HttpCallback<ConfirmOrderBean> callback) {

        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Passes false to transform, unlike createOrder. The purchase receipt and its signature
        // are sent as two plain string fields.
        Map<String, String> params = new HashMap<>(9);

        // payType arrives as a long and is sent as its decimal string, so 2 becomes "2".
        params.put("payType", nullToEmpty(String.valueOf(payType)));
        params.put("uid", nullToEmpty(uid));
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gatewayOrderId", nullToEmpty(gatewayOrderId));
        params.put("token", nullToEmpty(token));
        params.put("receiptSignatureAndroid", nullToEmpty(receiptSignatureAndroid));
        params.put("receiptAndroid", nullToEmpty(receiptAndroid));

        apiService.confirmOrder(buildParams(context, params))
                .compose(new ResponseTransformer<ConfirmOrderBean>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 请求手机短信 验证码
     */
    public static void getSmsCode(Context context, String phoneNumber, String countryCode, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // phoneNumber and countryCode stay in separate fields and are not joined here.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        apiService.getSmsCode(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 请求邮件验证码
     */
    public static void getEmailCode(Context context, String email, HttpCallback<EmailBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Sends only the email address. getEmailCodeWithToken reaches the same service method with
        // a different field set.
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        apiService.getEmailCode(buildParams(context, params))
                .compose(new ResponseTransformer<EmailBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 根据token和uid，请求邮件验证码,主要用在绑定的时候
     */
    public static void getEmailCodeWithToken(Context context, String uid, String token, HttpCallback<EmailBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Calls apiService.getEmailCode, the same service method as getEmailCode, but the map
        // holds uid and token and has no email key at all.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.getEmailCode(buildParams(context, params))
                .compose(new ResponseTransformer<EmailBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 根据邮箱+验证码登录
     */
    public static void emailLogin(Context context, String email, String captcha, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // The email and the captcha obtained through getEmailCode are sent together in one
        // request. The result is a LoginBean.
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        params.put("captcha", nullToEmpty(captcha));

        apiService.emailLogin(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 账号绑定邮箱
     */
    public static void emailBind(Context context, String uid, String token, String email, String captcha,
                         HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Binding needs both the account credentials (uid, token) and the email plus its captcha
        // in the same request.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("email", nullToEmpty(email));
        params.put("captcha", nullToEmpty(captcha));

        apiService.emailBind(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 使用邮箱密码登录
     */
    public static void emailLoginByPwd(Context context, String email, String password, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // The password is just another map value. It takes part in the signed string at its key's
        // sorted position like every other field.
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        params.put("password", nullToEmpty(password));

        apiService.emailLoginByPwd(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 检测指定邮箱是否存在密码
     */
    public static void emailCheckPwdExist(Context context, String email, HttpCallback<PwdCheckResultBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Only the email is sent. The answer arrives as a PwdCheckResultBean through the callback.
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));

        apiService.emailCheckPwdExist(buildParams(context, params))
                .compose(new ResponseTransformer<PwdCheckResultBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 修改邮箱密码
     */
    public static void setEmailPwd(Context context, String email, String captcha, String password, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Setting a password needs the captcha as well as the new password, all three sent in one
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("email", nullToEmpty(email));
        params.put("captcha", nullToEmpty(captcha));
        params.put("password", nullToEmpty(password));

        apiService.setEmailPwd(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 根据手机号+验证码登录
     */
    public static void phoneLogin(Context context, String phoneNumber, String countryCode, String smsCode, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Mirrors emailLogin for phones: number, country code and the SMS code from getSmsCode go
        // in one request.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params.put("smsCode", nullToEmpty(smsCode));

        apiService.phoneLogin(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 账号绑定手机号
     */
    public static void phoneBind(Context context, String uid, String token, String phoneNumber, String countryCode, String smsCode,
                         HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Binding needs the account credentials plus the full phone triple of number, country code
        // and SMS code.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params.put("smsCode", nullToEmpty(smsCode));

        apiService.phoneBind(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 使用根据手机号密码登录
     */
    public static void phoneLoginByPwd(Context context, String phoneNumber, String countryCode, String password,
                         HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // The same three-field shape as phoneLogin, with password in place of smsCode.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params.put("password", nullToEmpty(password));

        apiService.phoneLoginByPwd(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 获取手机号国家码列表
     */
    public static void getPhoneCountryCode(Context context, HttpCallback<CountryCodeBean> callback) {
        // No caller fields are sent. The map holds only the common signed fields, and the loading
        // flag is fixed to true.
        NetClient.getInstance().create(LibApiService.class)
                .getPhoneCountryCode(buildParams(context, new HashMap<String, String>()))
                .compose(new ResponseTransformer<CountryCodeBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 根据指定手机号查询该手机号是否存在密码
     */
    public static void checkPwdExist(Context context, String phoneNumber, String countryCode, HttpCallback<PwdCheckResultBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Checks a phone by number plus country code. Each value is sent as given, with null sent
        // as an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));

        apiService.checkPwdExist(buildParams(context, params))
                .compose(new ResponseTransformer<PwdCheckResultBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 为指定手机号设置密码
     */
    public static void setPhonePwd(Context context, String phoneNumber, String countryCode, String smsCode,
                         String password, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Requires the SMS code together with the new password. All four values are sent in one
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", nullToEmpty(phoneNumber));
        params.put("countryCode", nullToEmpty(countryCode));
        params.put("smsCode", nullToEmpty(smsCode));
        params.put("password", nullToEmpty(password));

        apiService.setPhonePwd(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 发送验证码
     */
    public static void apjGetVerifyCode(Context context, String apjRegMailboxOrPhoneNumber, HttpCallback<ApjProxyResultBean<Object>> callback) {
        // Forwards a fixed path and the caller's body string to apjRequestInner with a null token,
        // so no apjAccessToken field is sent.
        apjRequestInner(context,
                "/api/user/v1/passport_verify_code",
                apjRegMailboxOrPhoneNumber,
                null,
                callback);
    }

    /**
     * 发送验证码 Token接口
     */
    public static void apjGetVerifyCodeWithToken(Context context, String apjRegMailboxOrPhoneNumber, String apjToken, HttpCallback<ApjProxyResultBean<Object>> callback) {
        // The same as apjGetVerifyCode but passes apjToken, which apjRequestInner adds as
        // apjAccessToken only when it is non-empty.
        apjRequestInner(context,
                "/api/user/v1/get_verify_code_with_token",
                apjRegMailboxOrPhoneNumber,
                apjToken,
                callback);
    }

    /**
     * 密码找回
     */
    public static void apjForgetPassword(Context context, String apjRegMailboxOrPhoneNumber, HttpCallback<ApjProxyResultBean<Object>> callback) {
        // Uses a null token, so the request carries only the path and body fields besides the
        // common signed ones.
        apjRequestInner(context,
                "/api/user/v1/passport_forget_password",
                apjRegMailboxOrPhoneNumber,
                null,
                callback);
    }

    /**
     * 修改游戏密码
     */
    public static void apjResetPassword(Context context, String apjRegMailboxOrPhoneNumber, String apjToken, HttpCallback<ApjProxyResultBean<Object>> callback) {
        // Passes apjToken through, so the request includes apjAccessToken whenever the token is
        // non-empty.
        apjRequestInner(context,
                "/api/user/v1/passport_reset_password",
                apjRegMailboxOrPhoneNumber,
                apjToken,
                callback);
    }

    /**
     * 修改邮箱
     */
    public static void apjResetEmail(Context context, String apjRegMailboxOrPhoneNumber, String apjToken, HttpCallback<ApjProxyResultBean<ApjRegisterResultBean>> callback) {
        // Goes through apjRegisterOrLogin rather than apjRequestInner, so the callback is typed
        // for ApjRegisterResultBean although the call changes an email.
        apjRegisterOrLogin(context,
                "/api/user/v1/reset_email",
                apjRegMailboxOrPhoneNumber,
                apjToken,
                callback);
    }

    private static void apjRequestInner(Context context, String httpPath, String httpBody, String token, HttpCallback<ApjProxyResultBean<Object>> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // The target path and the caller's body string travel as the fields apjHttpPath and
        // apjHttpBody. The body is not parsed or changed here, so it must already be in the form
        // the proxied path expects.
        Map<String, String> params = new HashMap<>();
        Logger2.log("requestApjRegister apjHttpPath:" + httpPath);
        Logger2.log("requestApjRegister apjHttpBody:" + httpBody);

        params.put("apjHttpPath", nullToEmpty(httpPath));
        params.put("apjHttpBody", nullToEmpty(httpBody));
        // A null or empty token leaves apjAccessToken out of the map, and therefore out of the
        // signed string as well.
        if(!TextUtils.isEmpty(token)){
            params.put("apjAccessToken", token);
        }

        // The result type is ApjProxyResultBean<Object>, which leaves reading the proxied payload
        // to the caller.
        apiService.apjRequestInner(buildParams(context, params))
                .compose(new ResponseTransformer<ApjProxyResultBean<Object>>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * apj 注册
     */
    public static void apjRegister(Context context, String apjRegisterBean, HttpCallback<ApjProxyResultBean<ApjRegisterResultBean>> callback) {
        // The apjRegisterBean argument is already a string and is sent as the body without any
        // conversion.
        apjRegisterOrLogin(context,
                "/api/user/v1/passport_register",
                apjRegisterBean,
                null,
                callback);
    }

    /**
     * apj 登录
     */
    public static void apjLogin(Context context, String apjLoginBean, HttpCallback<ApjProxyResultBean<ApjRegisterResultBean>> callback) {
        // Passes a null token, so the login request carries no apjAccessToken field.
        apjRegisterOrLogin(context,
                "/api/user/v1/passport_login",
                apjLoginBean,
                null,
                callback);
    }

    /**
     * 验证验证码
     */
    public static void apjConfirmVerifyCode(Context context, String apjLoginBean, String apjToken, HttpCallback<ApjProxyResultBean<ApjRegisterResultBean>> callback) {
        // The only register-or-login style call here that passes a token. It is added as
        // apjAccessToken when non-empty.
        apjRegisterOrLogin(context,
                "/api/user/v1/confirm_verify_code",
                apjLoginBean,
                apjToken,
                callback);
    }

    private static void apjRegisterOrLogin(Context context, String httpPath, String httpBody, String token,
                          HttpCallback<ApjProxyResultBean<ApjRegisterResultBean>> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Builds the same three fields as apjRequestInner. It differs only in the service method
        // it calls and in typing the result as ApjRegisterResultBean inside the proxy wrapper.
        Map<String, String> params = new HashMap<>();
        Logger2.log("apjRegisterOrLogin apjHttpPath:" + httpPath);
        Logger2.log("apjRegisterOrLogin apjHttpBody:" + httpBody);

        params.put("apjHttpPath", nullToEmpty(httpPath));
        params.put("apjHttpBody", nullToEmpty(httpBody));
        // Same rule as apjRequestInner: the access-token field exists only for a non-empty token.
        if(!TextUtils.isEmpty(token)){
            params.put("apjAccessToken", token);
        }

        apiService.apjRegisterOrLogin(buildParams(context, params))
                .compose(new ResponseTransformer<ApjProxyResultBean<ApjRegisterResultBean>>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 获取apj用户token
     */
    public static void apjGetToken(Context context, String token, String uid, HttpCallback<ApjTokenResultBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Sends the account's token and uid. The result comes back as an ApjTokenResultBean
        // through the callback.
        Map<String, String> params = new HashMap<>();
        params.put("token", nullToEmpty(token));
        params.put("uid", nullToEmpty(uid));

        apiService.apjGetToken(buildParams(context, params))
                .compose(new ResponseTransformer<ApjTokenResultBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 注册推送
     */
    public static void registerGlobalPush(Context context, String pushToken, String uid, String gameRoleId, String gameServerId, int openPush, boolean showLoading, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("pushToken", nullToEmpty(pushToken));
        params.put("uid", nullToEmpty(uid));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        // openPush is an int sent as its decimal string, so 1 is sent as "1". The caller also
        // chooses the loading flag.
        params.put("openPush", nullToEmpty(String.valueOf(openPush)));

        apiService.registerGlobalPush(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(showLoading))
                .subscribe(callback);
    }

    /***
     * 获取自动上传的事件
     */
    public static void eventLogGet(Context context, String uid, String token, String eventsLogged, HttpCallback<EventLogGetBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Like tokenDeleteSilently, this sets io and main-thread schedulers itself instead of
        // using ResponseTransformer. eventsLogged is sent as one string exactly as given.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("eventsLogged", nullToEmpty(eventsLogged));
        apiService.eventLogGet(buildParams(context, params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 用户注销
     */
    public static void deleteUser(Context context, String uid, String token, String ndid, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Sends uid, token and ndid together. The loading flag is fixed to true.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("ndid", nullToEmpty(ndid));
        apiService.deleteUser(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 用户注销恢复
     */
    public static void recoverUser(Context context, String uid, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Only uid is sent here, with no token, unlike the other account calls.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        apiService.recoverUser(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 用户注销（不可恢复）
     */
    public static void deleteWithoutRecover(Context context, String uid, String token, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Sends uid and token only. The ndid field that deleteUser carries is not part of this
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.deleteWithoutRecover(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }


    /**
     * 获取活动列表
     */
    public static void getActivityList(Context context, String uid, String token, String gameServerId, String gameRoleId, String gameRoleUpgradeLevel,
               String gameRoleVipLevel, String offlineDuration, Map<String, String> extraJsonInfo, HttpCallback<ActivityListBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // The role and server values are sent as plain strings, and none is parsed as a number
        // here.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        // The gameRoleUpgradeLevel argument goes out under the key gameRoleLevel.
        params.put("gameRoleLevel", nullToEmpty(gameRoleUpgradeLevel));
        params.put("gameRoleVipLevel", nullToEmpty(gameRoleVipLevel));
        params.put("offlineDuration", nullToEmpty(offlineDuration));
        // A null map omits extraJSONInfo. A non-null map, even an empty one, is serialized by
        // JsonUtil and sent as a single string field.
        if (extraJsonInfo != null) {
            params.put("extraJSONInfo", nullToEmpty(JsonUtil.toJson(extraJsonInfo)));
        }

        apiService.getActivityList(buildParams(context, params))
                .compose(new ResponseTransformer<ActivityListBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * OneStore内购 创建订单接口
     *
     * @param productName  商品名称
     * @param productPrice 商品价格
     */
    public static void oneStoreCreateOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId,
                         String gamePaySuccessUrl, String productPrice,String currency, String productId, String productName,
                         String accessToken, String gameExtraInfo, HttpCallback<CreateOrderBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // productPrice and currency fill the orderAmount and orderCurrency keys, so this map
        // matches createOrder key for key. context must be an Activity for the device info cast.
        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        params.put("orderAmount", nullToEmpty(productPrice));
        params.put("orderCurrency", nullToEmpty(currency));//币种
        params.put("productId", nullToEmpty(productId));  //商品id
        params.put("productName", nullToEmpty(productName));  //商品名称
        params.put("productQuantity", "1");//商品数量
        params.put("token", nullToEmpty(accessToken));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.oneStoreCreateOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * Same parameter set and keys as createOrder and oneStoreCreateOrder, sent to the Huawei
     * endpoint. context must be an Activity.
     */
    public static void huaweiCreateOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId,
                         String gamePaySuccessUrl, String orderAmount, String orderCurrency, String productId, String productName,
                         String token, String gameExtraInfo, HttpCallback<CreateOrderBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        params.put("orderAmount", nullToEmpty(orderAmount));
        params.put("orderCurrency", nullToEmpty(orderCurrency));//币种
        params.put("productId", nullToEmpty(productId));  //商品id
        params.put("productName", nullToEmpty(productName));  //商品名称
        params.put("productQuantity", "1");//商品数量
        params.put("token", nullToEmpty(token));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.huaweiCreateOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * context must be an Activity for the device info cast. The order id is sent under the key
     * orderId, and the loading indicator follows showLoading.
     */
    public static void huaweiSubmitOrder(Context context, String orderId, String purchaseData, String purchaseSignature,
                         boolean showLoading, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        // The order id goes under orderId here, while honorSubmitOrder sends it as sdkOrderId, so
        // the two submit calls cannot share a server handler without mapping that key.
        params.put("orderId", nullToEmpty(orderId));  //订单id
        params.put("inAppPurchaseData", nullToEmpty(purchaseData));
        params.put("inAppDataSignature", nullToEmpty(purchaseSignature));

        apiService.huaweiSubmitOrder(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * 荣耀内购 创建订单接口
     */
    public static void honorCreateOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId,
                         String gamePaySuccessUrl, String productPrice, String orderCurrency,
                          String productId, String productName, String accessToken,
                         String gameExtraInfo, HttpCallback<CreateOrderBean> callback) {
        // Same keys as the other create-order calls. productPrice is sent as orderAmount, and
        // context must be an Activity.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        params.put("orderAmount", nullToEmpty(productPrice));
        params.put("orderCurrency", nullToEmpty(orderCurrency));//币种
        params.put("productId", nullToEmpty(productId));  //商品id
        params.put("productName", nullToEmpty(productName));  //商品名称
        params.put("productQuantity", "1");//商品数量
        params.put("token", nullToEmpty(accessToken));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.honorCreateOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    public static void honorSubmitOrder(Context context, String orderId, String purchaseData, String purchaseSignature,
                         boolean showLoading, HttpCallback<Object> callback) {
        // context must be an Activity for the device info cast.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        // gatewayOrderId is always sent as an empty string, and the order id travels under
        // sdkOrderId instead of orderId.
        params.put("gatewayOrderId", "");
        params.put("sdkOrderId", nullToEmpty(orderId));  //订单id
        params.put("inAppPurchaseData", nullToEmpty(purchaseData));
        params.put("inAppDataSignature", nullToEmpty(purchaseSignature));

        apiService.honorSubmitOrder(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * Flexion内购 创建订单接口
     */
    public static void flexionCreateOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId,
                      String gamePaySuccessUrl, String productPrice, String orderCurrency,
                      String productId, String productName, String accessToken,
                      String gameExtraInfo, HttpCallback<CreateOrderBean> callback) {
        // Same keys as the other create-order calls, sent to the Flexion endpoint. context must
        // be an Activity.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        params.put("orderAmount", nullToEmpty(productPrice));
        params.put("orderCurrency", nullToEmpty(orderCurrency));//币种
        params.put("productId", nullToEmpty(productId));  //商品id
        params.put("productName", nullToEmpty(productName));  //商品名称
        params.put("productQuantity", "1");//商品数量
        params.put("token", nullToEmpty(accessToken));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.flexionCreateOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    public static void flexionSubmitOrder(Context context, String orderId, String purchaseData, String purchaseSignature,
                         boolean showLoading, HttpCallback<Object> callback) {
        // The order id is sent under orderId. context must be an Activity.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Sends device info, the order id and the purchase data with its signature. The caller's
        // showLoading reaches transform.
        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("orderId", nullToEmpty(orderId));  //订单id
        params.put("inAppPurchaseData", nullToEmpty(purchaseData));
        params.put("inAppDataSignature", nullToEmpty(purchaseSignature));

        apiService.flexionSubmitOrder(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * Samsung内购 创建订单接口
     */
    public static void samsungCreateOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId,
                         String gamePaySuccessUrl, String productPrice, String orderCurrency,
                         String productId, String productName, String accessToken, String gameExtraInfo,
                         HttpCallback<CreateOrderBean> callback) {
        // Same keys as the other create-order calls, sent to the Samsung endpoint. context must
        // be an Activity.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        params.put("orderAmount", nullToEmpty(productPrice));
        params.put("orderCurrency", nullToEmpty(orderCurrency));//币种
        params.put("productId", nullToEmpty(productId));  //商品id
        params.put("productName", nullToEmpty(productName));  //商品名称
        params.put("productQuantity", "1");//商品数量
        params.put("token", nullToEmpty(accessToken));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.samsungCreateOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    public static void samsungSubmitOrder(Context context, String orderId, String purchaseData, String purchaseSignature,
                         boolean showLoading, HttpCallback<Object> callback) {
        // The order id is sent under orderId. context must be an Activity.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // The same four fields as the other submit calls that use the orderId key. The caller's
        // showLoading reaches transform.
        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("orderId", nullToEmpty(orderId));  //订单id
        params.put("inAppPurchaseData", nullToEmpty(purchaseData));
        params.put("inAppDataSignature", nullToEmpty(purchaseSignature));

        apiService.samsungSubmitOrder(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * Xsolla内购 创建订单接口
     */
    public static void xsollaCreateOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId,
                         String gamePaySuccessUrl, String productPrice, String orderCurrency,
                         String productId, String productName, String accessToken, String gameExtraInfo,
                         HttpCallback<CreateOrderBean> callback) {
        // Same keys as the other create-order calls, sent to the Xsolla endpoint. context must be
        // an Activity.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        Map<String, String> params = new HashMap<>(13);
        params.put("deviceInfo", nullToEmpty(ActivityResultRouter.getDeviceInfo((Activity) context).toJson()));
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("gameOrderId", nullToEmpty(gameOrderId));
        params.put("gameRoleId", nullToEmpty(gameRoleId));
        params.put("gameServerId", nullToEmpty(gameServerId));
        params.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        // As in the other create-order calls, productPrice is sent as orderAmount and
        // productQuantity is always "1".
        params.put("orderAmount", nullToEmpty(productPrice));
        params.put("orderCurrency", nullToEmpty(orderCurrency));//币种
        params.put("productId", nullToEmpty(productId));  //商品id
        params.put("productName", nullToEmpty(productName));  //商品名称
        params.put("productQuantity", "1");//商品数量
        params.put("token", nullToEmpty(accessToken));
        params.put("gameExtraInfo", nullToEmpty(gameExtraInfo));

        apiService.xsollaCreateOrder(buildParams(context, params))
                .compose(new ResponseTransformer<CreateOrderBean>(context).transform(true))
                .subscribe(callback);
    }

    public static void xsollaGetAccessToken(Context context, String uid, String token, HttpCallback<XAccessTokenBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Sends only uid and token. The result arrives as an XAccessTokenBean through the
        // callback, with the loading flag fixed to true.
        Map<String, String> params = new HashMap<>(13);
        params.put("uid", nullToEmpty(uid));  //用户id
        params.put("token", nullToEmpty(token));

        apiService.xsollaGetAccessToken(buildParams(context, params))
                .compose(new ResponseTransformer<XAccessTokenBean>(context).transform(true))
                .subscribe(callback);
    }

    public static void xsollaConfirmOrder(Context context, String sdkOrderId, String invoiceId, HttpCallback<ConfirmOrderBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Confirms by sdkOrderId and invoiceId only, with no uid or token, and passes false to
        // transform like confirmOrder.
        Map<String, String> params = new HashMap<>(6);
        params.put("sdkOrderId", nullToEmpty(sdkOrderId));
        params.put("invoiceId", nullToEmpty(invoiceId));

        apiService.xsollaConfirmOrder(buildParams(context, params))
                .compose(new ResponseTransformer<ConfirmOrderBean>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 定位ip的接口
     */
    public static void getIpLocationData(Context context, HttpCallback<IpLocationResult> callback) {

        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // The map starts empty, so the request carries only appId, timestamp and sign.
        Map<String, String> params = new HashMap<>(1);

        apiService.getIpLocationData(buildParams(context, params))
                .compose(new ResponseTransformer<IpLocationResult>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 翻译接口
     */
    public static void translate(Context context, String text, String userId, HttpCallback<TranslationBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(4);
        // text is not passed through nullToEmpty, so a null text stays null in the map. sign
        // treats a null value as an empty string when it builds its input.
        params.put("textFrom", text);
        // The target language comes from the current app language, mapped by
        // LanguageUtils.toTranslateLanguage, not from a parameter.
        String targetLangTo = LanguageUtils.toTranslateLanguage(LanguageUtils.getCurrentLanguage());
        Logger2.log("---ApiServiceManager---targetLanguage = "+targetLangTo);
        params.put("langTo", targetLangTo);
        // translationType is read from the SdkState singleton at call time, so changing it there
        // affects the next call.
        params.put("translationType", SdkState.getInstance().getTranslationType());
        // userId is added only when non-empty. A null or empty id omits the key instead of sending
        // "".
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        apiService.tranlateProxy(buildParams(context, params)).compose(new ResponseTransformer<TranslationBean>(context).transform(false))
                .subscribe(callback);
    }

    public static Observable<ResponseBody> downloadImageByLink(Context context, String url) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // The URL goes straight to the service and never passes through buildParams, so no appId,
        // timestamp or sign is added. The transformer is applied with true, and the Observable is
        // returned for the caller to subscribe.
        return apiService.downloadImageByLink(url)
                .compose(new ResponseTransformer<ResponseBody>(context).transform(true));
    }

    public static Observable<ResponseBody> downloadFileByLink(String url) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);

        // Returns the service Observable untouched: no signing, no transformer and no scheduler.
        // The caller must choose threads before subscribing.
        return apiService.downloadFileByLink(url);
    }

    /**
     * 继承码创建
     */
    public static void inheritCodeCreate(Context context, String uid, String token, String inheritCode, HttpCallback<InheritCode> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Sends the caller-supplied inheritCode together with the account's uid and token. The
        // created code comes back as an InheritCode.
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("inheritCode", nullToEmpty(inheritCode));
        apiService.inheritCodeCreate(buildParams(context, params))
                .compose(new ResponseTransformer<InheritCode>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 继承码登录
     */
    public static void inheritCodeLogin(Context context, String uid, String inheritCode, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Logs in with uid plus inheritCode and no token. The result is a LoginBean like the other
        // login calls.
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", nullToEmpty(uid));
        params.put("inheritCode", nullToEmpty(inheritCode));
        apiService.inheritCodeLogin(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 拉取指定设备的所有账号
     */
    public static void getTokenList(Context context, String ndid, HttpCallback<TokenList> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(1);
        // Looks up accounts by the ndid value alone, with the loading flag fixed to false.
        params.put("ndid", nullToEmpty(ndid));
        apiService.getTokenList(buildParams(context, params))
                .compose(new ResponseTransformer<TokenList>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 验证token
     */
    public static void checkTokenList(Context context, String userTokenList, HttpCallback<TokenResults> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(1);
        // userTokenList is one pre-built string and is sent as is. This method does not format or
        // split it.
        params.put("userTokenList", nullToEmpty(userTokenList));
        apiService.checkTokenList(buildParams(context, params))
                .compose(new ResponseTransformer<TokenResults>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 生成协助码
     */
    public static void generateShareCode(Context context, String uid, String token, String expireTimeFromNow, String
            deviceCountMax, HttpCallback<ShareCode> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(1);
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        // Both limits are optional. Each is sent only when non-empty, and a null or empty value
        // omits the key instead of sending "".
        if (!TextUtils.isEmpty(expireTimeFromNow)) {
            params.put("expireTimeFromNow", expireTimeFromNow);
        }
        if (!TextUtils.isEmpty(deviceCountMax)) {
            params.put("deviceCountMax", deviceCountMax);
        }
        apiService.generateShareCode(buildParams(context, params))
                .compose(new ResponseTransformer<ShareCode>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 拉取协助码
     */
    public static void getShareCode(Context context, String uid, String token, HttpCallback<ShareCode> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // Fetches the code with uid and token. Unlike generateShareCode, it takes no limits.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.getShareCode(buildParams(context, params))
                .compose(new ResponseTransformer<ShareCode>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 协助码登录
     */
    public static void loginShareCode(Context context, String shareCode, HttpCallback<LoginBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(4);
        // Logs in with the share code alone. No uid or token is sent, and the loading flag is
        // fixed to false.
        params.put("shareCode", nullToEmpty(shareCode));
        apiService.loginShareCode(buildParams(context, params))
                .compose(new ResponseTransformer<LoginBean>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 禁用协助码
     */
    public static void disableShareCode(Context context, String uid, String token, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(5);
        // Sends only uid and token. The response is typed as Object and read through the callback.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.disableShareCode(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 禁用设备协助码
     */
    public static void disableShareCodeByDevice(Context context, String uid, String token, String disableNdid, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        // disableNdid is sent as given next to the account credentials. The loading flag is fixed
        // to true.
        params.put("disableNdid", nullToEmpty(disableNdid));
        apiService.disableShareCodeByDevice(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 获取协助码设备列表
     */
    public static void getShareCodeDeviceList(Context context, String uid, String token, HttpCallback<DeviceList> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // The result is a DeviceList, the same type getDevices returns, but it comes from the
        // share-code endpoint.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.getShareCodeDeviceList(buildParams(context, params))
                .compose(new ResponseTransformer<DeviceList>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 判断是否有协助码
     */
    public static void shareCodeExist(Context context, String uid, String token, HttpCallback<ShareCodeExit> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // Uses the transformer with false and subscribes the callback. shareCodeExistObservable
        // sends the same fields without both of those steps.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.shareCodeExist(buildParams(context, params))
                .compose(new ResponseTransformer<ShareCodeExit>(context).transform(false))
                .subscribe(callback);
    }

    public static Observable<StandardBaseResult<ShareCodeExit>> shareCodeExistObservable(Context context, String uid, String token) {
        // Observable form of shareCodeExist: same fields and service method, but no transformer
        // and no schedulers. The caller must apply both before subscribing.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        return apiService.shareCodeExist(buildParams(context, params));
    }

    /**
     * 激活码活动判断
     */
    public static void getActivateCodeKg(Context context, String uid, String token, String serverId, boolean showLoading, HttpCallback<ActivateCodeKg> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(6);
        // serverId is sent under the key serverId, not gameServerId. The caller chooses the
        // loading flag.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("serverId", nullToEmpty(serverId));
        apiService.getActivateCodeKg(buildParams(context, params))
                .compose(new ResponseTransformer<ActivateCodeKg>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * 验证激活码是否有效
     */
    public static void verifyActivateCode(Context context, String uid, String token, String activateCode, boolean showLoading,
                         HttpCallback<ActivateCodeResultBean> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>(6);
        // Sends the activation code with the account's uid and token. The caller chooses the
        // loading flag.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("activateCode", nullToEmpty(activateCode));
        apiService.verifyActivateCode(buildParams(context, params))
                .compose(new ResponseTransformer<ActivateCodeResultBean>(context).transform(showLoading))
                .subscribe(callback);
    }

    /**
     * 判断当前账号是否存在游客登录
     */
    public static void guestAccountExist(Context context, String uid, String token, HttpCallback<GuestCodeExist> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // Sends uid and token with the transformer flag false. guestAccountExistObservable builds
        // the same request without the transformer.
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.guestAccountExist(buildParams(context, params))
                .compose(new ResponseTransformer<GuestCodeExist>(context).transform(false))
                .subscribe(callback);
    }

    public static Observable<StandardBaseResult<GuestCodeExist>> guestAccountExistObservable(Context context, String uid, String token) {
        // Returns the unsubscribed, untransformed Observable for the same request as
        // guestAccountExist. The caller must add scheduling.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        return apiService.guestAccountExist(buildParams(context, params));
    }

    /**
     * 执行删除游客关联的其他账号
     */
    public static void deleteGuestToUnBind(Context context, String uid, String token, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        // Only uid and token are sent. The result is typed as Object with the loading flag fixed
        // to false.
        Map<String, String> params = new HashMap<>();
        params.put("uid", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.deleteGuestToUnBind(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 扫描二维码登录请求
     */
    public static void qrLoginRequest(Context context, String loginQrcode, String uid, String token, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // uid goes under userId here, while most other calls in this class use uid.
        params.put("loginQrcode", nullToEmpty(loginQrcode));
        params.put("userId", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.qrLoginRequest(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);

    }

    /**
     * 扫描二维码判断用户信息状态
     */
    public static void qrLoginExist(Context context, String loginQrcode, HttpCallback<GuestCodeExist> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // Only the QR code value is sent, with no account credentials. The result is typed as
        // GuestCodeExist.
        params.put("loginQrcode", nullToEmpty(loginQrcode));
        apiService.qrLoginExist(buildParams(context, params))
                .compose(new ResponseTransformer<GuestCodeExist>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 内购补单
     */
    public static void replenishmentOrder(Context context, int payType, String gatewayOrderId, String uid, String token, HttpCallback<Object> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // payType is sent as its decimal string, gatewayOrderId goes under thirdOrderId and uid
        // goes under userId.
        params.put("payType", String.valueOf(payType));
        params.put("thirdOrderId", nullToEmpty(gatewayOrderId));
        params.put("userId", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        apiService.replenishmentOrder(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(true))
                .subscribe(callback);
    }

    /**
     * 获取公告信息
     */
    public static void getAnnounceBefore(Context context, int showTime, int showType, String uid, String roleId, String serverId,
                         HttpCallback<AnnounceList> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();
        // showTime is sent under the key showtimeType. Any int, including 0, is sent as its
        // decimal string.
        params.put("showtimeType", String.valueOf(showTime));
        // 0 表示同时请求两种展示类型
        if (showType == 0) {
            params.put("showType", "1,2");
        } else {
            // Any non-zero showType is sent alone, so 2 becomes "2". Only 0 expands to the
            // combined value.
            params.put("showType", String.valueOf(showType));
        }

        // uid, roleId and serverId are each optional. An empty or null value omits its key, so
        // announcements can be requested with none of them.
        if(!TextUtils.isEmpty(uid)){
            params.put("uid", uid);
        }

        if(!TextUtils.isEmpty(roleId)){
            params.put("roleId", roleId);
        }

        if(!TextUtils.isEmpty(serverId)){
            params.put("serverId", serverId);
        }

        apiService.getAnnounceBefore(buildParams(context, params))
                .compose(new ResponseTransformer<AnnounceList>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 礼包码校验 （包含角色信息）
     */
    public static void redeemCodeVerifyWithRoleId(Activity context, String uid, String token, String roleId, String roleLevel,
                         String roleVipLevel, String serverId, String redeemCode,
                         String extra, HttpCallback<Object> callback) {
        // context is already typed as Activity, so this method needs no cast. The loading flag is
        // fixed to false.
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();

        // uid is sent as userId.
        params.put("userId", nullToEmpty(uid));
        params.put("token", nullToEmpty(token));
        params.put("roleId", nullToEmpty(roleId));
        params.put("serverId", nullToEmpty(serverId));

        // The level values are strings sent as given. null becomes an empty string, like every
        // other field here.
        params.put("roleLevel", nullToEmpty(roleLevel));
        params.put("roleVipLevel", nullToEmpty(roleVipLevel));

        params.put("redeemCode", nullToEmpty(redeemCode));
        params.put("extra", nullToEmpty(extra));

        apiService.redeemCodeVerifyWithRoleId(buildParams(context, params))
                .compose(new ResponseTransformer<Object>(context).transform(false))
                .subscribe(callback);
    }

    /**
     * 查询指定的用户下面指定的角色信息
     */
    public static void getRolesWithServerId(Activity context, String uid, String gameServerId, String token, HttpCallback<List<RoleBean>> callback) {
        LibApiService apiService = NetClient.getInstance().create(LibApiService.class);
        Map<String, String> params = new HashMap<>();

        // uid goes under userId and gameServerId under serverId. The result is a list of RoleBean.
        params.put("userId", nullToEmpty(uid));
        params.put("serverId", nullToEmpty(gameServerId));
        params.put("token", nullToEmpty(token));

        apiService.getRolesWithServerId(buildParams(context, params))
                .compose(new ResponseTransformer<List<RoleBean>>(context).transform(false))
                .subscribe(callback);
    }

    /***--------------------------------------------私有方法--------------------------------------------***/

    /**
     * 参数处理
     */
    private static Map<String, String> buildParams(Context context, Map<String, String> params) {
        // Mutates and returns the caller's own map. appId and timestamp must be in it before sign
        // runs so both are covered by the digest, and sign is put last so it never feeds its own
        // input.
        params.put("appId", AppInfoProvider.getString(context, "appId"));
        // Whole seconds from the device clock plus a stored correction. For example, 1000500 ms
        // with an offset of 30 gives 1000 + 30 = 1030, sent as "1030"; integer division drops the
        // milliseconds before the offset is added.
        long time = System.currentTimeMillis() / 1000 + PreferenceUtil.getLong(context, "preference_param_time_d_value");
        params.put("timestamp", "" + time);
        // Each map must pass through buildParams exactly once. A second call would find the
        // earlier sign in the map and fold it into the new digest.
        params.put("sign", sign(context, params));
        return params;
    }

    /**
     * 生成签名
     */
    private static String sign(Context context, Map<String, String> params) {
        // Copies the entries into a list so they can be sorted without changing the map that is
        // sent.
        List<Map.Entry<String, String>> infos = new ArrayList<>(params.entrySet());

        // Sorts by key with String.compareTo, which compares UTF-16 code units, so uppercase
        // letters sort before lowercase. For example, apjHttpBody comes before appId because 'j'
        // precedes 'p'.
        Collections.sort(infos, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });

        StringBuilder sb = new StringBuilder();
        // Only the values are joined, in key order, with no keys or separators, and a null value
        // adds nothing. For {uid=7, appId=a, timestamp=1030} the sorted keys give "a" + "1030" +
        // "7", followed by the game key.
        for (Map.Entry<String, String> item : infos) {
            sb.append(item.getValue() == null ? "" : item.getValue());
        }

        // The game_key setting is appended after all values. It enters the digest but is never put
        // in the map, so it is not sent as a field.
        sb.append(AppInfoProvider.getString(context, "game_key"));
        // CryptoUtils.digest turns the joined string into the sign value. The hash used is chosen
        // inside that utility.
        return CryptoUtils.digest(sb.toString());
    }

    private static String nullToEmpty(String s) {
        // Applied to almost every field before it enters a map, so null arguments become empty
        // strings in both the request and the signed string.
        return s == null ? "" : s;
    }

}
