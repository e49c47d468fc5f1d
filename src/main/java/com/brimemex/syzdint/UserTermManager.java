/*
 * Shows a one-time consent dialog for the user agreement and privacy terms, then reports the
 * user's choice to the caller through IUserTermListener. openUserTerm reads a channel name from a
 * bundled JSON text resource, maps it to a numeric channel ID, and getUserTerm either answers at
 * once from the stored agreement flag or builds the dialog with the HTML text for that channel.
 * Agreeing sets the static mAgree flag and writes true into SharedPreferences, so later calls skip
 * the dialog in this run and in later runs. The first disagree click swaps in the second notice; a
 * second click closes the dialog, and the dismiss listener then reports disagree.
 */
package com.brimemex.syzdint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brimemex.google.gson.Gson;
import com.brimemex.google.gson.GsonBuilder;
import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.brimemex.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Process-wide singleton, so the channel ID, the dialog, the listener and the flags persist
 * between calls to openUserTerm.
 */
public class UserTermManager {
    private static final String TAG = "UserTerm";
    // 默认用户协议提示第一部分内容
    private static final String USER_TERM_CONTENT_FIRST = "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(如您通过第三方游戏应用分发平台等渠道方使用我们的服务，该渠道方通过我们的服务所收集和分享的个人信息可以参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用渠道方的相应隐私政策)\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";
    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_HUYA_166 = "<body>\n" +
            "<!-- 温馨提示1-0 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(当您通过虎牙渠道使用我们的服务，虎牙联运SDK所收集的您的个人信息参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://hd.huya.com/huyaDIYzt/6811/pc/index.html#diySetTab=1\" target=\"_blank\" t=\"虎牙游戏联运SDK隐私政策\">虎牙游戏联运SDK隐私政策</a></u>)\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";
    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_TIGER_9 = "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》</p>\n" +
            "</body>";
    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_360_3 = "<body>\n" +
            "<!-- 温馨提示1-0 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(当您通过360渠道使用我们的服务，360 SDK所收集的您的个人信息参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"http://sqhd.u.360.cn/prod_use_agreement.html\" target=\"_blank\" t=\"360手游SDK用户协议\">360手游SDK用户协议</a></u>、<u><a href=\"http://sqhd.u.360.cn/ue_plan.html\" target=\"_blank\" t=\"360手游SDK隐私政策\">隐私政策</a></u>)\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";

    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_XIAOMI_6 = "<body>\n" +
            "<!-- 温馨提示1-0 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(当您通过小米渠道使用我们的服务，小米SDK所收集的您的个人信息参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://privacy.mi.com/xiaomigame-sdk/zh_CN/\" target=\"_blank\" t=\"小米游戏服务隐私政策\">小米游戏服务隐私政策</a></u>》)\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";
    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_DOUYU_126 = "<body>\n" +
            "<!-- 温馨提示1-0 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(当您通过斗鱼渠道使用我们的服务，斗鱼SDK所收集的您的个人信息参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://www.douyu.com/cms/ptgz/202007/31/16102.shtml\" target=\"_blank\" t=\"斗鱼用户注册协议\">斗鱼用户注册协议</a></u>》、《<u><a href=\"https://www.douyu.com/cms/ptgz/202008/06/16154.shtml\" target=\"_blank\" t=\"斗鱼隐私权协议\">斗鱼隐私权协议</a></u>》)\n" +
            "\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";
    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_KUPAI_44 = "<body>\n" +
            "<!-- 温馨提示1-0 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(当您通过酷派渠道使用我们的服务，酷派SDK所收集的您的个人信息参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://static.coolyun.com/help/coolpad_agreement.html\" target=\"_blank\" t=\"酷派用户协议\">酷派用户协议</a></u>、<u><a href=\"https://static.coolyun.com/help/coolpad_privacy.html\" target=\"_blank\" t=\"酷派SDK隐私政策\">酷派隐私政策</a></u>)\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";
    // OneSDK渠道-登陆提示第一部分的内容
    private static final String USER_TERM_CONTENT_FIRST_TT_78 = "<body>\n" +
            "<!-- 温馨提示1-0 -->\n" +
            "<p>欢迎您使用示例游戏的服务！我们将按照 《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》向您提供服务，并按照《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》收集和处理您的个人信息。</p>\n" +
            "<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>\n" +
            "(当您通过TT玩加渠道使用我们的服务，TT玩加SDK所收集的您的个人信息参见<u><a href=\"https://static.publisher.example/www/channelprivacy.html\" target=\"_blank\" t=\"示例游戏渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"http://tg.ttwanjia.com/tt/yisi20210316.html\" target=\"_blank\" t=\"TT玩加隐私保护指引\">TT玩加隐私保护指引</a></u>》)\n" +
            "\n" +
            "<p><b>点击“同意”表示您已理解并接受：</b></p>\n" +
            "<p>《<a href=\"https://static.publisher.example/www/contract.html\" target=\"_blank\" t=\"示例游戏用户协议\">示例游戏用户协议</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/privacy.html\" target=\"_blank\" t=\"示例游戏个人信息保护政策\">示例游戏个人信息保护政策</a>》\n" +
            "《<a href=\"https://static.publisher.example/www/kidsprivacy.html\" target=\"_blank\" t=\"儿童个人信息保护指引\">儿童个人信息保护指引</a>》</p>\n" +
            "</body>";


    // 用户点击不同意后展示的第二部分提示内容
    private static final String USER_TERM_CONTENT_SECOND = "<body>\n" +
            "<!-- 温馨提示2 -->\n" +
            "<p>收集个人信息为我们向您提供服务所必需哦。我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。</p> \n" +
            "</body>";
    /**
     * Name of the SharedPreferences file holding the persisted agreement flag; read by
     * isUserTermCacheAgree and written by saveUserTermCacheAgree.
     */
    private static final String USER_TERM_CACHE_FILE = "sp_fatigue_user_term_cache_file";
    private static final String USER_TERM_CACHE_KEY = "sp_fatigue_user_term_agree_key";// 本地是否缓存过用户协议同意状态数据
    /**
     * In-memory agreement for the current process; once true, openUserTerm calls agree() at once
     * without touching preferences or building a dialog.
     */
    private static boolean mAgree;
    /**
     * 渠道名 -> 渠道ID
     */
    private static HashMap<String, String> CHANNEL_NAME_ID_MAP;

    static {
        // Keys are the sdkName values read from the channel resource; values are decimal strings
        // that openUserTerm parses into mChannelId and that must match the case labels in
        // getContentPartByChannel.
        CHANNEL_NAME_ID_MAP = new HashMap<>();
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_360", "3");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_小米", "6");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_老虎", "9");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_酷派", "44");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_52tt", "78");

        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_斗鱼", "126");
        CHANNEL_NAME_ID_MAP.put("OneSDK渠道_虎牙", "166");
    }


    /**
     * Exactly one of these callbacks is expected per completed dialog; agree() may also come
     * without any dialog when consent is already recorded.
     */
    public interface IUserTermListener {
        void agree();

        void disagree();
    }

    // 渠道ID {360：3；小米：6；老虎：9；酷派：44；52tt：78；斗鱼：126；虎牙：166}
    private int mChannelId;
    /**
     * Set by the first disagree click so that the second click dismisses instead of showing the
     * second notice again.
     */
    private boolean isDisagree = false;
    /**
     * Kept so a later call can find and replace a dialog that is still showing.
     */
    private Dialog mDialog;
    /**
     * Replaced on every openUserTerm call that passes the mAgree check, so only the latest caller
     * receives the dialog's result.
     */
    private IUserTermListener mUserTermListener;
    /**
     * Marks a dismissal made by the code while replacing an old dialog, so that onDismiss does not
     * report it as a disagreement.
     */
    private boolean mAutoDismiss;

    /**
     * Chosen HTML for the first notice; set in getUserTerm just before showUserTermDialog reads it
     * through initTextView.
     */
    private String mContentPart1;


    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which happens on
     * the first getInstance call.
     */
    private static class UserTermManagerHolder {
        private final static UserTermManager INSTANCE = new UserTermManager();
    }

    private UserTermManager() {
    }

    /**
     * Every caller gets the same instance, so all state above is shared across activities.
     */
    public static UserTermManager getInstance() {
        return UserTermManagerHolder.INSTANCE;
    }

    /**
     * 打开用户协议提示
     */
    void openUserTerm(Activity activityContext,
                      IUserTermListener listener) {
        // The listener is required because every path below answers through it.
        if (listener == null) {
            throw new RuntimeException("IUserTermCallback can't be NULL!!!!");
        }

        // 本次运行中已同意过，不需要再弹用户协议弹窗--直接返回agree状态
        if (mAgree) {
            // Returns before any channel lookup or preference access, so a second call in the same
            // process never shows the dialog.
            listener.agree();
            return;
        }

        try {
            // 登陆提示-用户协议渠道差异化
            String channelName = getChannelName();
            Log.d(TAG, "channelName=" + channelName);
            // An unknown or missing channel name leaves mChannelId unchanged, which is 0 on the
            // first call and selects the default content. For example, a name mapped to "78"
            // parses to 78 and picks the case 78 constant.
            if (!TextUtils.isEmpty(channelName)
                    && !TextUtils.isEmpty(CHANNEL_NAME_ID_MAP.get(channelName))) {
                mChannelId = Integer.parseInt(CHANNEL_NAME_ID_MAP.get(channelName));
            }
        } catch (Exception ex) {
            // Channel lookup failures are only logged, so the dialog still opens, with the default
            // or a previously chosen channel text.
            Log.e(TAG, ex.getMessage());
        } catch (Error ex) {
            Log.e(TAG, ex.getMessage());
        }

        // Stored before getUserTerm because the dialog callbacks and saveAgree or saveDisAgree
        // read it from the field later, not from this parameter.
        mUserTermListener = listener;

        try {
            // Any Exception while checking preferences or building the dialog is treated as
            // consent and the caller gets agree(); an Error is only logged and no callback is
            // made.
            getUserTerm(activityContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mUserTermListener != null) {
                mUserTermListener.agree();
            }
            Log.e(TAG, "openUserTerm Exception:" + ex.getMessage());
        } catch (Error ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * 如果本地没缓存同意状态，展示用户协议提示弹窗
     */
    private void getUserTerm(final Context mContext) {
        // Persisted consent from an earlier run answers immediately, so the dialog appears only
        // until agree has been clicked once on this install.
        if (isUserTermCacheAgree(mContext)) {
            if (mUserTermListener != null)
                mUserTermListener.agree();
        } else {
            // 先获取各渠道用户协议的第一部分内容
            mContentPart1 = getContentPartByChannel();
            // 再显示弹框
            showUserTermDialog(mContext);
        }
    }

    /**
     * 按渠道ID选择第一部分内容，未知渠道使用默认内容
     */
    private String getContentPartByChannel() {
        // mChannelId comes from CHANNEL_NAME_ID_MAP in openUserTerm; any value without a case,
        // including the initial 0, falls through to USER_TERM_CONTENT_FIRST.
        switch (mChannelId) {
            case 6:// 小米
                return USER_TERM_CONTENT_FIRST_XIAOMI_6;
            case 78:// 52tt
                return USER_TERM_CONTENT_FIRST_TT_78;
            case 3:// 360
                return USER_TERM_CONTENT_FIRST_360_3;
            case 9:// 老虎
                return USER_TERM_CONTENT_FIRST_TIGER_9;
            case 126:// 斗鱼
                return USER_TERM_CONTENT_FIRST_DOUYU_126;
            case 166:// 虎牙
                return USER_TERM_CONTENT_FIRST_HUYA_166;
            case 44:// 酷派
                return USER_TERM_CONTENT_FIRST_KUPAI_44;
        }
        // 其他渠道
        return USER_TERM_CONTENT_FIRST;
    }

    /**
     * Sets mAgree before the agree callback and the dismiss handling run, so onDismiss sees true
     * and does not also report disagree; it also clears isDisagree and persists the choice.
     */
    private void saveAgree(Context context) {
        mAgree = true;
        isDisagree = false;
        saveUserTermCacheAgree(context);
        if (mUserTermListener != null) {
            mUserTermListener.agree();
        }
    }

    /**
     * Only the in-memory state is reset here; nothing is written to preferences, so the next
     * openUserTerm shows the dialog again.
     */
    private void saveDisAgree() {
        mAgree = false;
        isDisagree = false;
        if (mUserTermListener != null) {
            mUserTermListener.disagree();
        }
    }

    private void showUserTermDialog(final Context context) {
        try {
            // An existing visible dialog is closed with mAutoDismiss set, so its onDismiss skips
            // the disagree callback and only resets the flag.
            if (mDialog != null && mDialog.isShowing()) {
                // When the context is no longer usable, the dialog already showing is kept and no
                // second one is built. With a usable activity it is dismissed and replaced.
                if (!isActivityValid(TAG, context)) {
                    Log.d(TAG, "showUserTermDialog dismiss context not invalid!!!");
                    return;
                }
                mAutoDismiss = true;
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built from the passed context, so showing it needs a live Activity; isActivityValid
        // checks this before show().
        mDialog = new Dialog(context);

        // Window features must be requested before setContentView, which comes later in this
        // method.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //导入布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view IDs are looked up by name at run time through getResId, so the resources
        // must exist under these exact names in the host app's package.
        View myLayout = inflater.inflate(getResId(context,
                "lib_tip_textview_user_term", "layout"), null);
        //查找控件
        Button cancelBtn = myLayout.findViewById(getResId(context,
                "lib_tip_serveTerms_disagreeButton", "id"));// 不同意
        Button confirmBtn = myLayout.findViewById(getResId(context,
                "lib_tip_serveTerms_agreeButton", "id"));// 同意
        TextView msgTextView = myLayout.findViewById(getResId(context,
                "lib_tip_textview", "id"));

        // Fills the text from mContentPart1, which getUserTerm must set before this method is
        // called.
        initTextView(msgTextView);
        // The click handlers capture the local dialog, text view and context, so a later
        // replacement of mDialog does not redirect them.
        initDialogListener(confirmBtn, cancelBtn, msgTextView, mDialog, context);

        mDialog.setContentView(myLayout);
        // Touches outside do not close the dialog, but the back key still can, and that dismissal
        // reports disagree through onDismiss.
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reports disagree for any dismissal that was neither an agreement nor a
                // replacement by a newer dialog, covering the second disagree click and the back
                // key.
                if (!mAgree && !mAutoDismiss) {
                    saveDisAgree();
                }
                // Cleared after every dismissal so the next dismissal of a different dialog is
                // judged afresh.
                mAutoDismiss = false;
            }
        });
        // If the activity is finishing or the context is not an Activity, the new dialog stays in
        // mDialog unshown and neither callback is made.
        if (!isActivityValid(TAG, context)) {
            Log.d(TAG, "showUserTermDialog show context not invalid!!!");
            return;
        }
        mDialog.show();

        // Window size is adjusted after show(), starting from a copy of the window's current
        // attributes so the other settings stay as they were.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            // In landscape the dialog is 540dp wide and full height; in portrait it is full width
            // and 540dp tall.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                // With density 1.5, 540dp becomes 810 pixels.
                lp.width = getPixelByDIP(context, 540);// 单位dip-长540dp
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = getPixelByDIP(context, 540);
            }
            window.setAttributes(lp);
            // Fullscreen flag hides the status bar while the dialog is up; the animation style is
            // also found by name through getResId.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(getResId(context, "LibTipDialog_EnterAnimationDialog", "style"));
        }

    }


    /**
     * 初始化内容view
     */
    private void initTextView(TextView msgTextView) {
        // An empty mContentPart1 leaves the text view with whatever the layout already set,
        // because loadRequestData skips empty input.
        loadRequestData(msgTextView, mContentPart1);
    }

    private void initDialogListener(View confirmButton, View cancleBtn, final TextView msgTextView,
                                    final Dialog mDialog, final Context context) {

        // Agree closes the dialog and then records consent; the activity check stops the dismissal
        // when the activity is finishing, so no callback is made in that case.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActivityValid(TAG, context)) {
                    Log.d(TAG, "initDialogListener agreeBtn context not invalid!!!");
                    return;
                }
                // The dismiss listener checks mAgree, so saveAgree must have set it before
                // onDismiss runs or a disagree would be reported as well.
                mDialog.dismiss();
                saveAgree(context);
            }
        });

        // 第一次点击不同意时展示第二部分提示，再次点击才关闭弹窗
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only swaps the text to USER_TERM_CONTENT_SECOND and keeps the
                // dialog open; onDismiss reports disagree only on the second press.
                if (!isDisagree) {
                    isDisagree = true;
                    loadRequestData(msgTextView, USER_TERM_CONTENT_SECOND);
                } else {
                    if (!isActivityValid(TAG, context)) {
                        Log.d(TAG, "initDialogListener disagreeBtn context not invalid!!!");
                        return;
                    }
                    // This dismissal leads to saveDisAgree through the dismiss listener, since
                    // mAgree and mAutoDismiss are both false here.
                    mDialog.dismiss();
                }
            }
        });
    }

    // 将HTML内容加载到TextView中，并使链接可点击
    private void loadRequestData(TextView textView, String source) {
        // Html.fromHtml turns the anchors into link spans, and LinkMovementMethod makes those
        // spans respond to taps.
        if (!TextUtils.isEmpty(source)) {
            textView.setText(Html.fromHtml(source));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private <T> T fromJson(String json, Type classOfT) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation() // 忽略实体中没有用@Expose注解的属性
                .create();
        Object o = null;
        try {
            // Malformed JSON is caught and printed, leaving o null, so callers get null instead of
            // an exception.
            o = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unchecked cast; the caller's Type must match T or a ClassCastException appears at the
        // call site.
        return (T) o;
    }

    // 返回true表示activity仍可用；不可用时不再处理dialog显示或dismiss(避免crash)
    private boolean isActivityValid(String tag, Context context) {
        // True only for a non-null Activity that is not finishing; an application or service
        // context always fails this check.
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    return true;
                } else {
                    Log.d(tag, "isActivityValid " + context.getClass().getName() + " is finishing!!!");
                }
            } else {
                Log.d(tag, "isActivityValid " + context.getClass().getName() + " is Not Activity!!!");
            }
        } else {
            Log.d(tag, "isActivityValid context is NULL!!!");
        }
        return false;
    }

    /**
     * Missing context or missing preferences are read as no consent, which leads getUserTerm to
     * show the dialog.
     */
    private boolean isUserTermCacheAgree(final Context context) {
        boolean isLocalAgree = false;

        if (context == null) {
            Log.d(TAG, "isUserTermCacheAgree context null!");
            return isLocalAgree;
        }

        Log.d(TAG, "isUserTermCacheAgree");
        // Opened through the application context, so the flag is shared by every activity of the
        // app.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(USER_TERM_CACHE_FILE,
                Activity.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Defaults to false when the key was never written, such as on a first launch.
            isLocalAgree = sharedPreferences.getBoolean(USER_TERM_CACHE_KEY, false);
            Log.d(TAG, "isUserTermCacheAgree isLocalAgree=" + isLocalAgree);
        } else {
            Log.d(TAG, "isUserTermCacheAgree sharedPreferences null.");
        }
        return isLocalAgree;
    }

    /**
     * Only a true value is ever written; nothing in this class resets the stored flag.
     */
    private void saveUserTermCacheAgree(final Context context) {
        if (context == null) {
            Log.d(TAG, "saveUserTermCacheAgree context null!");
            return;
        }

        Log.d(TAG, "saveUserTermCacheAgree");
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(
                USER_TERM_CACHE_FILE, Activity.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // commit() writes synchronously and its result is not checked.
            sharedPreferences.edit().putBoolean(
                    USER_TERM_CACHE_KEY, true).commit();
            Log.d(TAG, "saveUserTermCacheAgree isLocalAgree=true");
        }
    }


    /**
     * 从ver_onesdk_channel.txt中读取OneSDK渠道名(sdkName)
     */
    private String getChannelName() {
        // An empty read leads to a null channel name, which openUserTerm treats as an unknown
        // channel.
        String txt = readChannelText();
        if (TextUtils.isEmpty(txt)) {
            Log.d(TAG, "oneChannel");
        }

        try {
            if (!TextUtils.isEmpty(txt)) {
                // The resource text must be a JSON object whose sdkName value matches a key of
                // CHANNEL_NAME_ID_MAP.
                OneChannelTxt o = fromJson(txt, new TypeToken<OneChannelTxt>() {
                }.getType());
                if (o != null) {
                    // May return null when the JSON lacks sdkName.
                    return o.getSdkName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读入TXT文件
     */
    private String readChannelText() {
        String result = "";
        // The leading slash makes the path absolute from the classpath root; a missing resource
        // gives null, the reader construction then throws, and the catch leaves the builder empty.
        InputStream in = UserTermManager.class.getResourceAsStream("/wellevia/sdk/ver_onesdk_channel.txt");
        StringBuilder builder = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line = "";
            // A newline is appended after every line, so a non-empty result always ends with one;
            // Gson ignores that trailing whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the text read before any failure, or an empty string when nothing was read.
        result = builder.toString();
        return result;
    }

    /**
     * JSON model of the channel resource; it is public and static so Gson can build it without an
     * outer instance.
     */
    public static class OneChannelTxt {
        // oneSDKChannel
        @SerializedName("sdkName")
        @Expose
        private String sdkName;

        public String getSdkName() {
            return sdkName;
        }

        public void setSdkName(String sdkName) {
            this.sdkName = sdkName;
        }

    }


    /**
     * Resources are resolved by name inside the host app's package; a missing name gives 0, which
     * makes the inflate or findViewById calls above fail.
     */
    private static int getResId(Context mContext, String pVariableName, String pResourcename) {
        return mContext.getResources().getIdentifier(pVariableName, pResourcename, mContext.getPackageName());
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: density 2.625 times 540 gives
     * 1417.5, plus 0.5 gives 1418.
     */
    private int getPixelByDIP(Context context, int dip) {
        // 按当前屏幕像素密度将dip换算为像素
        return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
    }

}
