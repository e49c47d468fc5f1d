/*
 * Static hooks that a host Activity forwards its lifecycle callbacks to, each passing the event on
 * to intent routing, the share and login platforms, the event recorder, network and session state,
 * and OneGuardServiceManager. The guard-service calls in initSdk, onStart2 and onStop2 are each
 * skipped while Permissions.isGranted() is false, so the service is started and stopped under the
 * same condition it was initialised under. release cancels network requests tagged with the
 * context's toString().
 */
package com.wellevia.global.core.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wellevia.global.base.config.manifest.AppInfoProvider;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.Permissions;
import com.wellevia.global.base.net.NetPlatform;
import com.wellevia.global.core.init.ActivityResultRouter;
import com.wellevia.global.core.moudle.session.SessionCleaner;
import com.wellevia.global.core.moudle.intent.IntentRouter;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.utils.AppUrls;
import com.wellevia.global.login.LoginPlatform;
import com.wellevia.global.share.SharePlatform;
import com.wellevia.onegameguard.InitConfig;
import com.wellevia.onegameguard.OneGuardServiceManager;
import com.wellevia.onegameguard.SDKTYPE;

/**
 * SDK 生命周期管理。
 * 负责 Activity 生命周期事件的分发，包括初始化、恢复、启动、停止、释放、活动结果等。
 */
public class SdkLifecycle {

  /** 初始化 SDK 相关组件 — 路由 Intent、检查权限、启动安全服务 */
  public static void initSdk(Activity activity, Intent oIntent) {
    // The intent is routed before the permission check, so it is handled even when guard setup is
    // skipped.
    IntentRouter.handle(oIntent);
    if (!Permissions.isGranted()) {
      return;
    }
    // 初始化安全验证服务
    InitConfig initConfig = new InitConfig.Builder()
        .setAppId(Integer.parseInt(AppInfoProvider.getValue(activity, "appId")))
        .setAppKey(AppInfoProvider.getValue(activity, "game_key"))
        .setSDKType(SDKTYPE.OVERSEA)
        .setDomain(AppUrls.getDomain())
        .build();
    // appId is read as text and parsed with Integer.parseInt above, so a missing or non-numeric
    // value throws NumberFormatException before init runs.
    OneGuardServiceManager.getInstance().init(activity, initConfig);
  }

  /** 处理 Activity 的新 Intent 事件 */
  public static void onNewIntent(Activity activity, Intent newIntent) {
    IntentRouter.handle(newIntent);
    SharePlatform.getInstance().handleIntent(newIntent);
  }

  public static void onResume(Context context) {
    // A resume is tracked only for an active session, while the recorder's own onResume runs on
    // every call.
    if (SdkState.getInstance().isSessionActive()) {
      EventRecorder.getSdkRecorder().trackResume();
    }
    EventRecorder.getSdkRecorder().onResume();
  }

  /**
   * 调用安全服务的 onStart
   */
  public static void onStart2(Context context) {
    if (!Permissions.isGranted()) {
      return;
    }
    OneGuardServiceManager.getInstance().onStart();
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    SharePlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    LoginPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    ActivityResultRouter.onActivityResult(activity, requestCode, resultCode, data);
  }

  /**
   * 调用安全服务的 onStop
   */
  public static void onStop2() {
    // Logs are flushed before the permission check, so they flush on every stop.
    Logger2.flush();
    if (!Permissions.isGranted()) {
      return;
    }
    OneGuardServiceManager.getInstance().onStop();
  }

  /**
   * 清理 SDK 内存数据并取消与该 Context 关联的网络请求。
   */
  public static void release(Context context) {
    SdkState.getInstance().releaseMemoryCache();
    // Uses the same context.toString() tag that UiPlatform's ApiCallback requests return from
    // setTag, so those pending requests are cancelled.
    NetPlatform.getInstance().cancelByTag(context.toString());
    SessionCleaner.clear();
  }

}
