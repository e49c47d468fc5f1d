/*
 * Static entry points the game calls to report analytics events. Each method except trackAd first
 * asks TrackSwitch.checkApi with its own API name and returns silently when that fails. The role
 * methods then need a logged-in user from SdkState and pass its uid to the game recorder; role
 * login may also run AccountGate and hands the uid, role and server to OneGuardServiceManager.
 * trackAd is the exception: it is gated on an active session and sent through the log recorder
 * instead of the game recorder.
 */
package com.wellevia.global.core.facade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.Permissions;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.init.AccountGate;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.utils.TrackSwitch;
import com.wellevia.onegameguard.OneGuardServiceManager;
import com.wellevia.onegameguard.UserInfoConfig;

import java.util.HashMap;
import java.util.Map;

public class TrackEventFacade {

  /**
   * 角色创建
   *
   * @param context
   * @param roleId         角色ID
   * @param serverId       角色所在服务器ID
   * @param roleName       角色名称
   * @param roleLevel      角色等级
   * @param customServerId 接入方自己的sid
   * @param customRoleId   接入方自己的rid
   */
  public static void trackRoleCreate(Context context, String roleId, String serverId, String roleName, String roleLevel, String customServerId, String customRoleId) {
    // A false result from checkApi drops the event with no log here; the user check below runs
    // only after it passes.
    if (!TrackSwitch.checkApi(context, "trackEventRoleCreate")) {
      return;
    }
    // Role events need a logged-in user because the recorder call takes its uid; with no user the
    // event is dropped after logging an error.
    if (getCurrentUser() == null) {
      Logger2.error("---RecordPlatform---must call after login");
      return;
    }
    EventRecorder.getGameRecorder().trackRoleCreate(context, getCurrentUser().getUid(), roleId, serverId,
        roleName, roleLevel, customServerId, customRoleId);
  }

  /**
   * 角色登录
   *
   * @param context
   * @param roleId         角色ID
   * @param serverId       角色所在服务器ID
   * @param roleName       角色名称
   * @param roleLevel      角色等级
   * @param customServerId 接入方自己的sid
   * @param customRoleId   接入方自己的rid
   */
  public static void trackRoleLogin(Context context, String roleId, String serverId, String roleName, String roleLevel, String customServerId, String customRoleId) {
    if (!TrackSwitch.checkApi(context, "trackEventRoleLogin")) {
      return;
    }

    if (getCurrentUser() == null) {
      Logger2.error("---RecordPlatform---must call after login");
      return;
    }

    // When checkFlag for flag 1 returns true, AccountGate.check runs with the uid and an empty
    // string; the context is cast to Activity here, so a non-Activity Context on this path throws
    // ClassCastException.
    if (TrackSwitch.checkFlag(context, 1, false)) {
      AccountGate.check((Activity) context, getCurrentUser().getUid(), "");
    }
    // The role login is recorded with a final false argument, before and regardless of the
    // permission check below.
    EventRecorder.getGameRecorder().trackRoleLogin(context, getCurrentUser().getUid(), roleId, serverId,
        roleName, roleLevel, customServerId, customRoleId, false);

    // Without granted permissions the guard service is not given the user, though the event above
    // has already been recorded.
    if (!Permissions.isGranted()) {
      return;
    }
    //传入用户信息
    OneGuardServiceManager.getInstance().setUserInfo(new UserInfoConfig.Builder()
        .setUserId(getCurrentUser().getUid()) //用户账号id
        .setRoldId(roleId) //游戏角色id
        .setServerId(serverId) //游戏角色服务器id
        .build());
  }

  /**
   * 角色登录失败
   *
   * @param context
   * @param roleId         角色ID
   * @param serverId       角色所在服务器ID
   * @param roleName       角色名称
   * @param roleLevel      角色等级
   * @param customServerId 接入方自己的sid
   * @param customRoleId   接入方自己的rid
   */
  public static void trackRoleLoginError(Context context, String roleId, String serverId, String roleName, String roleLevel, String customServerId, String customRoleId) {
    if (!TrackSwitch.checkApi(context, "trackEventRoleLoginError")) {
      return;
    }
    if (getCurrentUser() == null) {
      Logger2.error("---RecordPlatform---must call after login");
      return;
    }
    EventRecorder.getGameRecorder().trackRoleLoginError(context, getCurrentUser().getUid(), roleId, serverId,
        roleName, roleLevel, customServerId, customRoleId);
  }

  /**
   * 角色更新
   *
   * @param context
   * @param roleId    角色ID
   * @param serverId  角色所在服务器ID
   * @param roleName  角色名称
   * @param roleLevel 角色等级
   */
  public static void trackRoleUpdate(Context context, String roleId, String serverId, String roleName, String roleLevel) {
    if (!TrackSwitch.checkApi(context, "trackEventRoleUpdate")) {
      return;
    }
    if (getCurrentUser() == null) {
      Logger2.error("---RecordPlatform---must call after login");
      return;
    }
    // Update and logout take no custom server or role ids, unlike create, login and login error.
    EventRecorder.getGameRecorder().trackRoleUpdate(context, getCurrentUser().getUid(), roleId,
        serverId, roleName, roleLevel);
  }

  /**
   * 游戏角色退出
   *
   * @param context
   * @param roleId    角色ID
   * @param serverId  角色所在服务器ID
   * @param roleName  角色名称
   * @param roleLevel 角色等级
   */
  public static void trackRoleLogout(Context context, String roleId, String serverId, String roleName, String roleLevel) {
    if (!TrackSwitch.checkApi(context, "trackEventRoleLogout")) {
      return;
    }
    if (getCurrentUser() == null) {
      Logger2.error("---RecordPlatform---must call after login");
      return;
    }
    EventRecorder.getGameRecorder().trackRoleLogout(context, getCurrentUser().getUid(), roleId,
        serverId, roleName, roleLevel);
  }

  /**
   * 获取当前用户信息（辅助方法）
   */
  static UserInfo getCurrentUser() {
    // Shared by all role methods; it reads SdkState on each call rather than keeping the user.
    return SdkState.getInstance().getUserInfo();
  }

  /**
   * 上报广告事件，需在初始化回调之后调用。
   */
  public static void trackAd(String eventName, HashMap<String, Object> param) {
    // Ads are gated on an active session instead of checkApi, and go to the log recorder rather
    // than the game recorder.
    if (!SdkState.getInstance().isSessionActive()) {
      Logger2.error("---RecordPlatform---trackEventAD must call after init callback");
      return;
    }
    EventRecorder.getLogRecorder().trackEventAd(eventName, param);
  }

  /**
   * 进入游戏场景时调用
   *
   * @param scene     场景
   * @param sceneType 场景类型
   * @param extraData 事件内容
   */
  public static void trackEnterGameScene(Context context, String scene, int sceneType, Map<String, String> extraData) {
    if (!TrackSwitch.checkApi(context, "trackEventEnterGameScene")) {
      return;
    }
    // TextUtils.isEmpty treats both null and an empty scene as missing, so neither is reported.
    if (TextUtils.isEmpty(scene)) {
      Logger2.info("---RecordPlatform---scene is null");
      return;
    }
    // sceneType and extraData are forwarded unchecked; only the scene name is validated.
    EventRecorder.getGameRecorder().trackEnterGameScene(context, scene, sceneType, extraData);
  }

  /**
   * 退出游戏场景时调用
   */
  public static void trackExitGameScene(Context context) {
    if (!TrackSwitch.checkApi(context, "trackEventExitGameScene")) {
      return;
    }
    EventRecorder.getGameRecorder().trackExitGameScene(context);
  }

  /**
   * 添加接入方自定义的设备信息，为空时不上报。
   */
  public static void trackExtraDeviceInfo(Context context, Map<String, String> extraDevice) {
    if (!TrackSwitch.checkApi(context, "trackEventAddExtraDeviceInfo")) {
      return;
    }
    // Both null and an empty map count as empty here, and the skip is logged at info rather than
    // error level.
    if (extraDevice == null || extraDevice.isEmpty()) {
      Logger2.info("---RecordPlatform---extraDevice is null or isEmpty");
      return;
    }
    EventRecorder.getGameRecorder().addExtraDeviceInfo(context, extraDevice);
  }

    // ═══════════════════════════════════════════════════════════════
    // Sdk 打点 — 公开入口
    // ═══════════════════════════════════════════════════════════════

    /** Sdk 打点 — 由接入方指定 eventName 上报自定义事件 */
    public static void trackSdkEvent(Context context, String eventName, Map<String, String> extraParams) {
      if (!TrackSwitch.checkApi(context, "sdkTrackEvent")) {
        return;
      }
      // Unlike the scene methods, neither eventName nor extraParams is checked for null or empty
      // before forwarding.
      EventRecorder.getGameRecorder().trackSdkEvent(context, eventName, extraParams);
    }

    // ═══════════════════════════════════════════════════════════════
    // 资源管理相关打点
    // ═══════════════════════════════════════════════════════════════

    /** 游戏资源请求 — 上报游戏资源的请求事件 */
    public static void trackGameResRequest(Context context, String gameId, String gameName, String resName) {
      if (!TrackSwitch.checkApi(context, "trackGameResReqEvent")) {
        return;
      }
      // An empty string is passed as the fourth recorder argument; the update-asset and
      // server-list calls do the same, while decompress has no such argument.
      EventRecorder.getGameRecorder().trackGameResRequest(context, gameId, gameName, "", resName);
    }

    /** 游戏更新资源 — 上报游戏资源的更新事件 */
    public static void trackGameUpdateAsset(Context context, String gameId, String gameName, String assetHash) {
      if (!TrackSwitch.checkApi(context, "trackGameUpdateAssetEvent")) {
        return;
      }
      EventRecorder.getGameRecorder().trackGameUpdateAsset(context, gameId, gameName, "", assetHash);
    }

    /** 游戏资源解压 — 上报游戏资源的解压事件 */
    public static void trackGameResDecompress(Context context, String gameId, String gameName) {
      if (!TrackSwitch.checkApi(context, "trackGameResDecEvent")) {
        return;
      }
      EventRecorder.getGameRecorder().trackGameResDecompress(context, gameId, gameName);
    }

    /** 游戏获取区服列表 — 上报区服列表请求事件 */
    public static void trackGameServerList(Context context, String gameId, String gameName, String resultCode) {
      if (!TrackSwitch.checkApi(context, "trackGameGetServerListEvent")) {
        return;
      }
      EventRecorder.getGameRecorder().trackGameServerList(context, gameId, gameName, "", resultCode);
    }
}
