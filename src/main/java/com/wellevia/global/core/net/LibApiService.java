/*
 * Declares the SDK backend calls for Retrofit. Each method's map is URL-encoded into form fields,
 * and the returned RxJava Observable emits the parsed result once subscribed. The generic argument
 * of StandardBaseResult names the bean the answer's data is read into, or Object where the data is
 * not mapped. The tag_group headers split the calls into user (accounts, logins, tokens, devices,
 * share codes), gcode (activation codes, redeem codes, roles) and activity groups, while config,
 * payment, push, log and lookup calls carry no header. The two streaming GET methods skip the
 * relative paths and take a full URL.
 */
package com.wellevia.global.core.net;

import com.wellevia.global.base.net.bean.StandardBaseResult;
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
import com.wellevia.global.core.bean.TokenList;
import com.wellevia.global.core.bean.TokenResults;
import com.wellevia.global.core.bean.TranslationBean;
import com.wellevia.global.core.bean.XAccessTokenBean;
import com.wellevia.global.core.bean.apj.ApjProxyResultBean;
import com.wellevia.global.core.bean.apj.ApjRegisterResultBean;
import com.wellevia.global.core.bean.apj.ApjTokenResultBean;
import com.wellevia.global.login.LoginInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The SDK backend's endpoints, each a signed form POST to sdk/&lt;name&gt; answered with a StandardBaseResult.
 * A "tag_group" header sends the request to that group's base url (BuildBaseUrlInterceptor).
 */
public interface LibApiService {

    /**
     * Retrofit rejects a null map, or any null key or value in it, with IllegalArgumentException,
     * so callers leave out absent parameters rather than passing null.
     */
    @FormUrlEncoded
    @POST("sdk/getConfig")
    Observable<StandardBaseResult<GetConfigBean>> getConfig(@FieldMap Map<String, String> params);

    /**
     * Its answer is read into LoginInfo from the login package rather than into a bean of this
     * package.
     */
    @FormUrlEncoded
    @POST("sdk/getThirdAccountConfig")
    Observable<StandardBaseResult<LoginInfo>> getThirdAccountConfig(@FieldMap Map<String, String> params);

    /**
     * Reads the answer into KgBean; like getConfig, it has no tag_group header.
     */
    @FormUrlEncoded
    @POST("sdk/getKg")
    Observable<StandardBaseResult<KgBean>> getKg(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/getPrivacyState")
    Observable<StandardBaseResult<PrivacyStateBean>> getPrivacyState(@FieldMap Map<String, String> params);

    /**
     * guestLogin and the other login, bind, unbind, recover and code-login calls in the user group
     * answer with LoginBean, so the same LoginBean handling serves all of them; the QR calls are
     * the exception.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/guestLogin")
    Observable<StandardBaseResult<LoginBean>> guestLogin(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/thirdLogin")
    Observable<StandardBaseResult<LoginBean>> thirdLogin(@FieldMap Map<String, String> params);

    /**
     * Distinct from loginShareCode further down; both return LoginBean but use different paths.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/tokenLoginByShareCode")
    Observable<StandardBaseResult<LoginBean>> tokenLoginByShareCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/tokenLogin")
    Observable<StandardBaseResult<LoginBean>> tokenLogin(@FieldMap Map<String, String> params);

    /**
     * Data is typed Object, so it is not mapped to any bean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/tokenDelete")
    Observable<StandardBaseResult<Object>> tokenDelete(@FieldMap Map<String, String> params);

    /**
     * Binding and unbinding answer with a full LoginBean rather than an unmapped result.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/bindThird")
    Observable<StandardBaseResult<LoginBean>> bindThird(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/unBindThird")
    Observable<StandardBaseResult<LoginBean>> unBindThird(@FieldMap Map<String, String> params);

    /**
     * Shares DeviceList with getShareCodeDeviceList, so both lists parse the same way.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/getDevices")
    Observable<StandardBaseResult<DeviceList>> getDevices(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/deleteDevice")
    Observable<StandardBaseResult<Object>> deleteDevice(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/newGuest")
    Observable<StandardBaseResult<LoginBean>> newGuest(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/thirdGetUserInfo")
    Observable<StandardBaseResult<LoginBean>> thirdGetUserInfo(@FieldMap Map<String, String> params);

    /**
     * Payment calls carry no tag_group header. createOrder and each store-specific create call
     * answer with CreateOrderBean, and confirmOrder and xsollaConfirmOrder answer with
     * ConfirmOrderBean.
     */
    @FormUrlEncoded
    @POST("sdk/createOrder")
    Observable<StandardBaseResult<CreateOrderBean>> createOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/confirmOrder")
    Observable<StandardBaseResult<ConfirmOrderBean>> confirmOrder(@FieldMap Map<String, String> params);

    /**
     * The SMS code call maps no data, while the email code call below returns an EmailBean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/getSmsCode")
    Observable<StandardBaseResult<Object>> getSmsCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/getEmailCode")
    Observable<StandardBaseResult<EmailBean>> getEmailCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/emailLogin")
    Observable<StandardBaseResult<LoginBean>> emailLogin(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/emailBind")
    Observable<StandardBaseResult<LoginBean>> emailBind(@FieldMap Map<String, String> params);

    /**
     * The password logins for email and phone sit beside their code-based logins, and both forms
     * return LoginBean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/emailLoginByPwd")
    Observable<StandardBaseResult<LoginBean>> emailLoginByPwd(@FieldMap Map<String, String> params);

    /**
     * Answers with PwdCheckResultBean, whose only field is subCode; checkPwdExist below uses the
     * same bean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/emailCheckPwdExist")
    Observable<StandardBaseResult<PwdCheckResultBean>> emailCheckPwdExist(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/setEmailPwd")
    Observable<StandardBaseResult<Object>> setEmailPwd(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/phoneLogin")
    Observable<StandardBaseResult<LoginBean>> phoneLogin(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/phoneBind")
    Observable<StandardBaseResult<LoginBean>> phoneBind(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/phoneLoginByPwd")
    Observable<StandardBaseResult<LoginBean>> phoneLoginByPwd(@FieldMap Map<String, String> params);

    /**
     * Unlike the phone login calls around it, this lookup carries no tag_group header.
     */
    @FormUrlEncoded
    @POST("sdk/getPhoneCountryCode")
    Observable<StandardBaseResult<CountryCodeBean>> getPhoneCountryCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/checkPwdExist")
    Observable<StandardBaseResult<PwdCheckResultBean>> checkPwdExist(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/setPhonePwd")
    Observable<StandardBaseResult<Object>> setPhonePwd(@FieldMap Map<String, String> params);

    /**
     * The APJ calls carry no header. This one wraps an unmapped answer in ApjProxyResultBean;
     * Retrofit passes the full generic type to its converter, so the type argument decides how the
     * inner answer is read.
     */
    @FormUrlEncoded
    @POST("sdk/apjRequestInner")
    Observable<StandardBaseResult<ApjProxyResultBean<Object>>> apjRequestInner(@FieldMap Map<String, String> params);

    /**
     * Uses the same wrapper, with the inner answer read as ApjRegisterResultBean.
     */
    @FormUrlEncoded
    @POST("sdk/apjRegisterOrLogin")
    Observable<StandardBaseResult<ApjProxyResultBean<ApjRegisterResultBean>>> apjRegisterOrLogin(@FieldMap Map<String, String> params);

    /**
     * Not wrapped in ApjProxyResultBean: the token result is the data itself.
     */
    @FormUrlEncoded
    @POST("sdk/apjGetToken")
    Observable<StandardBaseResult<ApjTokenResultBean>> apjGetToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/registerGlobalPush")
    Observable<StandardBaseResult<Object>> registerGlobalPush(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/eventLogGet")
    Observable<StandardBaseResult<EventLogGetBean>> eventLogGet(@FieldMap Map<String, String> params);

    /**
     * deleteUser and deleteWithoutRecover map no data, while recoverUser returns a LoginBean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/deleteUser")
    Observable<StandardBaseResult<Object>> deleteUser(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/recoverUser")
    Observable<StandardBaseResult<LoginBean>> recoverUser(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/deleteWithoutRecover")
    Observable<StandardBaseResult<Object>> deleteWithoutRecover(@FieldMap Map<String, String> params);

    /**
     * The only call in the activity group.
     */
    @Headers("tag_group: activity")
    @FormUrlEncoded
    @POST("sdk/getActivityList")
    Observable<StandardBaseResult<ActivityListBean>> getActivityList(@FieldMap Map<String, String> params);

    /**
     * oneStore has only a create call here, while huawei, honor, flexion and samsung each pair a
     * create call with a submit call that maps no data.
     */
    @FormUrlEncoded
    @POST("sdk/oneStoreCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> oneStoreCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/huaweiCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> huaweiCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/huaweiSubmitOrder")
    Observable<StandardBaseResult<Object>> huaweiSubmitOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/honorCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> honorCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/honorSubmitOrder")
    Observable<StandardBaseResult<Object>> honorSubmitOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/flexionCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> flexionCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/flexionSubmitOrder")
    Observable<StandardBaseResult<Object>> flexionSubmitOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/samsungCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> samsungCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/samsungSubmitOrder")
    Observable<StandardBaseResult<Object>> samsungSubmitOrder(@FieldMap Map<String, String> params);

    /**
     * xsolla uses three calls: create, an access token fetch read into XAccessTokenBean, and a
     * confirm read into ConfirmOrderBean.
     */
    @FormUrlEncoded
    @POST("sdk/xsollaCreateOrder")
    Observable<StandardBaseResult<CreateOrderBean>> xsollaCreateOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/xsollaGetAccessToken")
    Observable<StandardBaseResult<XAccessTokenBean>> xsollaGetAccessToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/xsollaConfirmOrder")
    Observable<StandardBaseResult<ConfirmOrderBean>> xsollaConfirmOrder(@FieldMap Map<String, String> params);

    /**
     * Neither lookup call carries a tag_group header.
     */
    @FormUrlEncoded
    @POST("sdk/getIpLocationData")
    Observable<StandardBaseResult<IpLocationResult>> getIpLocationData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/tranlateProxy")
    Observable<StandardBaseResult<TranslationBean>> tranlateProxy(@FieldMap Map<String, String> params);

    @Streaming
    @GET
    Observable<ResponseBody> downloadImageByLink(@Url String url);

    /**
     * Declared the same way as downloadImageByLink, so the same reading and closing rules apply.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFileByLink(@Url String url);

    /**
     * Creating an inherit code returns InheritCode, and logging in with one returns a LoginBean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/inheritCodeCreate")
    Observable<StandardBaseResult<InheritCode>> inheritCodeCreate(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/inheritCodeLogin")
    Observable<StandardBaseResult<LoginBean>> inheritCodeLogin(@FieldMap Map<String, String> params);

    /**
     * getTokenList returns the device's accounts as a TokenList, and checkTokenList answers with a
     * TokenResults entry per token.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/getTokenList")
    Observable<StandardBaseResult<TokenList>> getTokenList(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/checkTokenList")
    Observable<StandardBaseResult<TokenResults>> checkTokenList(@FieldMap Map<String, String> params);

    /**
     * generateShareCode and getShareCode both answer with ShareCode, and loginShareCode turns a
     * code into a LoginBean.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/generateShareCode")
    Observable<StandardBaseResult<ShareCode>> generateShareCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/getShareCode")
    Observable<StandardBaseResult<ShareCode>> getShareCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/loginShareCode")
    Observable<StandardBaseResult<LoginBean>> loginShareCode(@FieldMap Map<String, String> params);

    /**
     * Disabling a share code, whether by code or by device, maps no data.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/disableShareCode")
    Observable<StandardBaseResult<Object>> disableShareCode(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/disableShareCodeByDevice")
    Observable<StandardBaseResult<Object>> disableShareCodeByDevice(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/getShareCodeDeviceList")
    Observable<StandardBaseResult<DeviceList>> getShareCodeDeviceList(@FieldMap Map<String, String> params);

    /**
     * Read exist from ShareCodeExit: 1 means the account has a share code.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/shareCodeExist")
    Observable<StandardBaseResult<ShareCodeExit>> shareCodeExist(@FieldMap Map<String, String> params);

    /**
     * The gcode group holds the activation code calls here, plus the redeem code and role lookups
     * at the end.
     */
    @Headers("tag_group: gcode")
    @FormUrlEncoded
    @POST("sdk/getActivateCodeKg")
    Observable<StandardBaseResult<ActivateCodeKg>> getActivateCodeKg(@FieldMap Map<String, String> params);

    @Headers("tag_group: gcode")
    @FormUrlEncoded
    @POST("sdk/verifyActivateCode")
    Observable<StandardBaseResult<ActivateCodeResultBean>> verifyActivateCode(@FieldMap Map<String, String> params);

    /**
     * Answers with GuestCodeExist, whose exist is 1 when a guest login exists.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/guestAccountExist")
    Observable<StandardBaseResult<GuestCodeExist>> guestAccountExist(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/deleteGuestToUnBind")
    Observable<StandardBaseResult<Object>> deleteGuestToUnBind(@FieldMap Map<String, String> params);

    /**
     * qrLoginRequest maps no data, and qrLoginExist reuses GuestCodeExist, so its answer is also
     * read through exist.
     */
    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/qrLoginRequest")
    Observable<StandardBaseResult<Object>> qrLoginRequest(@FieldMap Map<String, String> params);

    @Headers("tag_group: user")
    @FormUrlEncoded
    @POST("sdk/qrLoginExist")
    Observable<StandardBaseResult<GuestCodeExist>> qrLoginExist(@FieldMap Map<String, String> params);

    /**
     * A payment-side call with no tag_group header that maps no data.
     */
    @FormUrlEncoded
    @POST("sdk/replenishmentOrder")
    Observable<StandardBaseResult<Object>> replenishmentOrder(@FieldMap Map<String, String> params);

    /**
     * Reads announcements into AnnounceList, with no tag_group header.
     */
    @FormUrlEncoded
    @POST("sdk/getAnnounceBefore")
    Observable<StandardBaseResult<AnnounceList>> getAnnounceBefore(@FieldMap Map<String, String> params);

    /**
     * Back in the gcode group, verifying a redeem code maps no data.
     */
    @Headers("tag_group: gcode")
    @FormUrlEncoded
    @POST("sdk/redeemCodeVerifyWithRoleId")
    Observable<StandardBaseResult<Object>> redeemCodeVerifyWithRoleId(@FieldMap Map<String, String> params);

    /**
     * The data is a list of RoleBean rather than a single bean.
     */
    @Headers("tag_group: gcode")
    @FormUrlEncoded
    @POST("sdk/getRolesWithServerId")
    Observable<StandardBaseResult<List<RoleBean>>> getRolesWithServerId(@FieldMap Map<String, String> params);
}
