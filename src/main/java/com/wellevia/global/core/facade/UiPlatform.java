/*
 * Opens the SDK's login, user-center and account-bind screens and handles an account switch.
 * openLoginView passes through CallGuard, TrackSwitch and a bind-required flag in SdkState, sets
 * that flag, records the view, then starts login either directly or after the legal-terms step.
 * openUserCenter fails through the callback without an active session and user; otherwise
 * showUserCenter uses the auto-login state, the user's type and the bind-prompt switch to choose
 * which guest-code and share-code lookups to run before starting ActivityUserCenter with
 * FragmentUserCenter and calling onOpenSuccess.
 */
package com.wellevia.global.core.facade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellevia.global.base.utils.CallGuard;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.net.bean.StandardBaseResult;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.GuestCodeExist;
import com.wellevia.global.core.bean.ShareCodeExit;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.init.LoginFlow;
import com.wellevia.global.core.moudle.record.EventRecorder;
import com.wellevia.global.core.net.ApiServiceManager2;
import com.wellevia.global.core.net.observer.ShareAndGuestSubscriber;
import com.wellevia.global.core.net.observer.base.ApiCallback;
import com.wellevia.global.core.store.SdkState;
import com.wellevia.global.core.ui.ActivityUserCenter;
import com.wellevia.global.core.ui.FragmentAccountBind;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentUserCenter;
import com.wellevia.global.core.utils.TrackSwitch;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UiPlatform {

  public static void openLoginView(Context context) {
    if (CallGuard.isBlocked("loginBySdkView")) {
      return;
    }
    if (!TrackSwitch.checkApi(context, "loginBySdkView")) {
      return;
    }
    if (!TrackSwitch.canLogin(context)) {
      return;
    }

    // The flag is checked and then set true, so a second call returns here; this class never sets
    // it back to false.
    if (SdkState.getInstance().isBindRequired()) {
      return;
    }
    SdkState.getInstance().setBindRequired(true);
    EventRecorder.getSdkRecorder().trackLoginView();
    // The view is recorded and the log recorder uploaded before the login flow starts, whichever
    // branch follows.
    EventRecorder.getLogRecorder().upload();

    if (SdkState.getInstance().isTermsAgreed()) {
      LoginFlow.startLogin(context);
    } else {
      showLegalTermsThenLogin(context);
    }
  }

  public static void openUserCenter(Context context, IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
    if (CallGuard.isBlocked("openUserCenterBySdkView")) {
      return;
    }
    if (!TrackSwitch.checkApi(context, "openUserCenterBySdkView")) {
      return;
    }
    EventRecorder.getSdkRecorder().trackUserCenter();

    UserInfo user = SdkState.getInstance().getUserInfo();
    // trackUserCenter has already run, so a failed open is still recorded as a user-center event.
    if (!SdkState.getInstance().isSessionActive()
        || user == null) {
      Logger2.info("---UIPlatform---is Init? " + SdkState.getInstance().isSessionActive());
      callback.onOpenFail();
      return;
    }

    showUserCenter(context, user, callback);
  }

  private static void showUserCenter(Context context, UserInfo user, IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
    // The type is parsed with Integer.parseInt, so a non-numeric type throws
    // NumberFormatException, and a type of 18 never enables the share-code check. Example: type
    // "0" with auto login and bind prompt on gives isCheckRSC and isGuest true, so the else branch
    // sets isExistGuestCode true and then queries the share code.
    boolean isCheckRSC = SdkState.getInstance().isAutoLogin()
        && Integer.parseInt(user.getType()) != 18;
    boolean isUnbindSupport = SdkState.getInstance().isBindPromptEnabled();
    boolean isGuest = String.valueOf(0).equals(user.getType());
    Logger2.info("---UIPlatform---beforeEnterUserCenter  isCheckRSC=" + isCheckRSC + " isUnbindSupport=" + isUnbindSupport + " isGuest=" + isGuest);
    if (isCheckRSC && isUnbindSupport && !isGuest) {
      Observable<StandardBaseResult<GuestCodeExist>> guestObserver = ApiServiceManager2.queryGuestCodeExist(context,
          user.getUid(), user.getToken());
      Observable<StandardBaseResult<ShareCodeExit>> sharedObserver = ApiServiceManager2.queryShareCodeExist(context,
          user.getUid(), user.getToken());
      // mergeDelayError runs both lookups on the io scheduler and delivers on the main thread,
      // holding an error from one until the other finishes, so ShareAndGuestSubscriber sees both
      // results.
      Observable.mergeDelayError(
          guestObserver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
          sharedObserver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          ).subscribe(new ShareAndGuestSubscriber(context, callback));

    } else {

      Bundle bundle = new Bundle();
      if (isUnbindSupport) {
        //支持游客解绑
        if (isGuest) {
          Logger2.info("---UIPlatform---guest login type and isUnbindSupport");
          bundle.putBoolean("isExistGuestCode", true);
        } else {
          // Non-guest users with unbind support ask the server whether a guest code exists; the
          // return below means the share-code check is skipped on this path.
          ApiServiceManager2.checkGuestCode(context, user.getUid(), user.getToken(), new ApiCallback(context) {
            @Override protected void onSuccess(Object data) {
              onGuestCodeResult((GuestCodeExist) data);
            }

            // The tag is the context's toString(), the same tag SdkLifecycle.release cancels.
            @Override protected String setTag() {
              return context.toString();
            }

            @Override protected void onError(int code, String msg) {
              // On error the user center still opens, but without a bundle.
              Intent intent = ActivityUserCenter.getIntent(context, FragmentUserCenter.class);
              context.startActivity(intent);
              callback.onOpenSuccess();
            }

            protected void onGuestCodeResult(GuestCodeExist guestCodeExist) {
              Intent intent;
              if (guestCodeExist != null) {
                // Only an exist value of 1 counts as true; a null result opens the screen without
                // the bundle.
                bundle.putBoolean("isExistGuestCode", guestCodeExist.getExist() == 1);
                intent = ActivityUserCenter.getIntent(context, FragmentUserCenter.class, bundle);
              } else {
                intent = ActivityUserCenter.getIntent(context, FragmentUserCenter.class);
              }
              context.startActivity(intent);
              callback.onOpenSuccess();
            }
          });
          return;
        }
      }

      // Reached when unbind support is off or the user is a guest, in which case the bundle
      // already carries isExistGuestCode.
      if (isCheckRSC) {
        ApiServiceManager2.checkShareCode(context, user.getUid(), user.getToken(), new ApiCallback(context) {
          @Override protected void onSuccess(Object data) {
            onShareCodeResult((ShareCodeExit) data);
          }

          @Override protected String setTag() {
            return context.toString();
          }

          @Override protected void onError(int code, String msg) {
            // On error the screen opens with the bundle as built so far.
            Intent intent = ActivityUserCenter.getIntent(context, FragmentUserCenter.class, bundle);
            context.startActivity(intent);
            callback.onOpenSuccess();
          }

          protected void onShareCodeResult(ShareCodeExit shareCodeExit) {
            if (shareCodeExit != null) {
              // A null result leaves isExitShareCode unset rather than false.
              bundle.putBoolean("isExitShareCode", shareCodeExit.getExist() == 1);
            }
            Intent intent = ActivityUserCenter.getIntent(context, FragmentUserCenter.class, bundle);
            context.startActivity(intent);
            callback.onOpenSuccess();
          }
        });
      } else {
        context.startActivity(
            ActivityUserCenter.getIntent(context, FragmentUserCenter.class, bundle));
        callback.onOpenSuccess();
      }
    }
  }

  public static void switchAccount(Context context) {
    if (!TrackSwitch.checkApi(context, "uiSwitchAccount")) {
      return;
    }
    EventRecorder.getSdkRecorder().trackSwitchAccount();
    // The ad switch is re-enabled and state cleared before the logout callback, which fires with
    // "ui_switch" only when one is registered; no login or session check guards this path.
    SdkState.getInstance().setAdEnabled(true);
    SdkState.getInstance().clearForLogout();
    if (SdkState.getInstance().getLogoutCallback() != null) {
      SdkState.getInstance().getLogoutCallback().onLogoutSuccess("ui_switch");
    }
  }

  public static void showBindAccount(Context context) {
    if (SdkState.getInstance().getUserInfo() == null) {
      Logger2.error("---UIPlatform---showBindByGlobalView must call after login");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putBoolean("from_js_call", true);
    context.startActivity(ActivityUserCenter.getIntent(context, FragmentAccountBind.class, bundle));
  }

  //登录前先检测条款
  private static void showLegalTermsThenLogin(Context context) {
    // A login count of 0 or 1 starts login directly, and 2 shows the legal terms first and logs in
    // on agreement; any other count, such as 3, starts nothing, though openLoginView has already
    // set the bind-required flag.
    if (SdkState.getInstance().getLoginCount() == 0 || SdkState.getInstance().getLoginCount() == 1) {
      LoginFlow.startLogin(context);
    } else if (SdkState.getInstance().getLoginCount() == 2) {
      LoginFlow.showLegalTerms(context, new FragmentLegalTerms.LegalTermsCallback() {
        @Override
        public void onAgreed() {
          LoginFlow.startLogin(context);
        }
      });
    }
  }
}
