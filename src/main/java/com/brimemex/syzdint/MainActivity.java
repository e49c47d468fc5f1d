/*
 * Bridges a Unity game to native Android services: Unity-side code calls the public methods of
 * this activity, and most of them forward to helper objects built in Init. mAliSDKAgent receives
 * the account, payment, sharing, fatigue and lifecycle calls; mXgPush handles local notifications;
 * mPhoneCamera handles capture; mBrightManager handles screen brightness; and mAliyun handles
 * uploads. Results flow back to Unity through UnitySendMessage, mostly to the "OneSDKListener"
 * object. Init must run before any forwarding method does anything. It is skipped when onCreate
 * finishes a duplicate launcher instance, so almost every forwarder null-checks its helper first.
 */
package com.brimemex.syzdint;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.brimemex.permission.PermissionData;
import com.brimemex.permission.PermissionsUtils;
import com.unity3d.player.UnityPlayer;
import com.wellevia.global.bridge.GlobalUnityActivity;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends GlobalUnityActivity {

        private static final String TAG = "jdoe SDKAndroid:";
	/**
	 * Only SDKTYPE_ONE and SDKTYPE_DALAN are acted on by LogEvent and LogEventOnlyName.
	 * SDKTYPE_JinKuo is public but isn't compared against anywhere in this class.
	 */
	private static final int SDKTYPE_DALAN = 11;
        public static final int SDKTYPE_JinKuo = 13;
	private static final int SDKTYPE_ONE = 1;

	/**
	 * Same object as this, kept as a field so that anonymous Runnables and callbacks can pass the
	 * activity as a Context.
	 */
	private MainActivity mContext = this;

	/**
	 * Replaced in Init with the real application package name, so this literal is only what
	 * GetPacketName returns if Init never ran.
	 */
	private String packetName = "com.brimemex.syzdint";

	/**
	 * Stays null when onCreate finishes early. The lifecycle overrides check it for that reason,
	 * because onDestroy and others still run on a finished activity.
	 */
	private AliSDKAgent mAliSDKAgent = null;
	private PhoneCamera mPhoneCamera = null;
	private BrightManager mBrightManager = null;
	private XgPushSDK mXgPush = null;
	private AliYunSDK mAliyun = null;

	/**
	 * Holds the most recent dialog built by StartWebView, so onActivityResult can pass results to
	 * it. It stays set after the dialog closes.
	 */
	private WebViewActivity webdialog = null;
	private RecordVideoDialog recordVideoDialog = null;
	/**
	 * Static and set to true, so LogPhone and LogPhoneError print unless this value changes.
	 * LogCat ignores it.
	 */
	private static boolean isLogcat = true;

	/**
	 * Overwritten by each onNewIntent with the latest delivered intent.
	 */
	private Intent onHomeIntent;

	// 电量
	private int intLevel;
	/**
	 * Last raw level and scale from the battery broadcast. onBatteryInfoReceiver converts them to
	 * a percentage.
	 */
	private int intScale;

	/**
	 * When a launcher tap creates a second instance on top of an existing task, that instance is
	 * finished before Init. This means no SDK objects are created twice for one task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogPhone("---- onCreate = ");
		super.onCreate(savedInstanceState);
		// A non-root instance is kept and initialised unless its intent is exactly the
		// MAIN/LAUNCHER pair that an icon tap produces.
		if (!isTaskRoot()) {
			LogPhone("MainActivity is not task root, finish()!");
			// 不是任务根且由桌面图标启动时，直接结束这个新实例
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
				finish();
				return;
			}
		}
		// Runs only for instances that survive the task-root check above.
		Init(savedInstanceState);
	}

	/**
	 * Order matters here. The package name is read first, then Bomb may kill the process before
	 * any SDK starts, and then the helpers are built with mAliSDKAgent first so it can receive the
	 * saved state right away.
	 */
	private void Init(final Bundle savedInstanceState){
		packetName = getApplicationContext().getPackageName();
		LogPhone("---- packetName = " + packetName);

		LogPhone("a Init = 1");
		// Done before any SDK is created, so a low-memory device exits without partially
		// initialised agents.
		this.Bomb();

		LogPhone("a Init = 2");
		mAliSDKAgent = new AliSDKAgent(mContext);
		LogPhone("a Init = 3");
		// Passes the same Bundle that onCreate received, which may be null on a fresh start.
		mAliSDKAgent.onCreate(savedInstanceState);
		LogPhone("a Init = 4");

		LogPhone("a Init = 5");
		mXgPush = new XgPushSDK(this);
		LogPhone("a Init = 6");

		LogPhone("a Init = 7");
		mPhoneCamera = new PhoneCamera(this);
		LogPhone("a Init = 8");
		mBrightManager = new BrightManager(this);
		LogPhone("a Init = 9");
		mAliyun = new AliYunSDK(this);
		LogPhone("a Init = 10");
		LogPhone(" a Init end ");
	}

	// 读取 EMUI 版本号，失败时返回 null
	public String getEMUI() {
		String emui_ver = null;
		try {
			// Reaches the hidden android.os.SystemProperties.get(String) through reflection. Any
			// failure is caught and printed, and the method then returns null.
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getDeclaredMethod("get", String.class);
			emui_ver = (String) get.invoke(clz, "ro.build.version.emui");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return emui_ver;
	}

	/**
	 * Resolves the activity class to a component and reports whether any of up to 10 running tasks
	 * has it as its base activity. An unresolvable class returns false before the task list is
	 * queried.
	 */
	private boolean isExistMainActivity(final Class<?> c) {
		Intent intent = new Intent(this, c);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean flag = false;
		if (cmpName == null) {
			LogPhone("isExistMainActivity null");
			return false;
		}
		LogPhone("isExistMainActivity cmpName:" + cmpName + " flattenToString:" + cmpName.flattenToString());
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
			LogPhone("isExistMainActivity taskInfo.baseActivity:" + taskInfo.baseActivity + " flattenToString:" + taskInfo.baseActivity.flattenToString());
			// ComponentName equality compares package and class, so a match means that exact
			// activity roots the task.
			if (taskInfo.baseActivity.equals(cmpName)) {
				flag = true;
				break;		//跳出循环，优化效率
			}
		}
		return flag;
	}

    // ----------------------------------------------------------------------------
    // = 初始化
    // ----------------------------------------------------------------------------

    public void Login() {
        LogPhone("Android Login()");
	LogPhoneError("Login");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.Login();
        }
    }

    /**
     * Receives the login result string and only logs it. The argument is not used.
     */
    public void LoginResponse(final String JsonDataForm) {
        LogPhone("Android LoginResponse");

    }

    public void Logout() {
        LogPhone("Android Logout()");
	LogPhoneError("Logout");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.Logout();
        }
    }

    public void Exit() {
        LogPhone("Android Exit()");
	LogPhoneError("Exit");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.Exit();
        }
    }

    public void IsShowQrCodeScan() {
        LogPhone("IsShowQrCodeScan()");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.IsShowQrCodeScan();
        }
    }

    public void ScanBusiness() {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.ScanBusiness();
        }
    }

    public void ScanBusinessAllPlatform(final String JsonDataForm) {
        LogPhone("ScanBusiness() param = " + JsonDataForm);
        if (mAliSDKAgent != null) {
            mAliSDKAgent.ScanBusinessAllPlatform(JsonDataForm);
        }
    }

    /**
     * Returns false while mAliSDKAgent is null, so callers see "not logged in" before Init or on a
     * finished duplicate instance.
     */
    public boolean IsHasLogin() {
	LogPhoneError("IsHasLogin");
        if (mAliSDKAgent != null) {
            return mAliSDKAgent.IsHasLogin();
        }
        return false;
    }

    public boolean IsSDKInit() {
	LogPhoneError("IsSDKInit");
        if (mAliSDKAgent != null) {
            return mAliSDKAgent.IsSDKInit();
        }
        return false;
    }

    /**
     * Returns 0 when there is no agent.
     */
    public int GetLoginCount() {
	LogPhoneError("GetLoginCount");
        if (mAliSDKAgent != null) {
            return mAliSDKAgent.GetLoginCount();
        }
        return 0;
    }

    public String GetPacketName() {
        return packetName;
    }

    public void UnityInitFinished() {
	LogPhoneError("UnityInitFinished");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.UnityInitFinished();
        }
    }

    /**
     * Schedules a relaunch of MainActivity through AlarmManager and then ends the process. The
     * alarm is held by the system service, so it still fires after System.exit.
     */
    public void ReStart() {
        Intent mainIntent = new Intent(mContext, MainActivity.class);

        // Request code 123456 identifies this PendingIntent. A second ReStart with the same code
        // and intent resolves to the same PendingIntent slot.
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 123456, mainIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC time one second from now. RTC alarms don't wake a sleeping device, so the relaunch
        // can wait until the screen is on.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        System.exit(0);
    }

    /**
     * This lifecycle override, like the ones below, calls super first and then forwards to
     * mAliSDKAgent only if Init created it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onStart();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAliSDKAgent != null) {
            mAliSDKAgent.onDetachedFromWindow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onResume();
        }
        LogPhone("Android onResume ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mAliSDKAgent != null) {
            mAliSDKAgent.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The trailing "1" or "0" in the log shows whether Init ran for this instance.
        Log.i(TAG, "Android onDestroy 11 " + ((mAliSDKAgent != null) ? "1" : "0"));

        if (mAliSDKAgent != null) {
            Log.i(TAG, "Android onDestroy 2");
            mAliSDKAgent.onDestroy();
        }
        Log.i(TAG, "Android onDestroy 3");
        // Passing false cancels and clears the memory-sampling timer, so no SyncMemory task
        // outlives the activity.
        DebugMemory(false);
        try {
            unregisterReceiver(mBatInfoReveiver);
        } catch (IllegalArgumentException e) {
            // RegisterBattery was never called
        }
        super.onDestroy();
        Log.i(TAG, "Android onDestroy 4");
    }

    /**
     * Key handling is decided entirely by the agent. Without an agent it returns false and skips
     * super, so the key is reported as not consumed here.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (mAliSDKAgent != null) {
            return mAliSDKAgent.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Results go in turn to the agent, the camera helper, the last web dialog and
     * PermissionsUtils, and finally to super. Each receiver sees every request code and filters
     * for its own.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onActivityResult(requestCode, resultCode, data);
        }

        // mPhoneCamera is created in Init, so this line depends on Init having run.
        mPhoneCamera.onActivityResult(requestCode, resultCode, data);

        if (webdialog != null) {
            webdialog.onActivityResult(requestCode, resultCode, data);
        }

	// Lets PermissionsUtils finish flows that went through an activity result, such as a return
	// from a settings screen it opened.
	PermissionsUtils.getInstance().onActivityResult(this, requestCode, resultCode, data);


        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The camera helper is informed first, then the agent, then PermissionsUtils. PermissionsUtils
     * may call permissionsResult, which sends PermissionCallback to Unity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPhoneCamera.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mAliSDKAgent != null) {
			mAliSDKAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mAliSDKAgent != null) {
            mAliSDKAgent.onNewIntent(intent);
        }
        // Kept after the agent has seen the intent.
        onHomeIntent = intent;

    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Brightness is re-applied each time the window gains focus. It is posted to the UI thread
        // because it changes window state.
        if (hasFocus && mBrightManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBrightManager.onResume();
                }
            });
        }

        if (mAliSDKAgent != null) {
            mAliSDKAgent.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Price is an int passed through unchanged. Its unit is whatever mAliSDKAgent.Pay expects.
     */
    public void Pay(final String orderid, final int price, final String body, final String subject, final String productId, final String cpcallbackurl,final String roleName) {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.Pay(orderid, price, body, subject, productId, cpcallbackurl,roleName);
        }
    }

    /**
     * LogPhoneError prints a "Should not Call this Method" line before forwarding. The forward
     * still happens.
     */
    public void SubmitUserInfo_LOGIN(final String UserInfoDataForm) {
	LogPhoneError("SubmitUserInfo_LOGIN");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SubmitUserInfo_LOGIN(UserInfoDataForm);
        }
    }

    public void SubmitUserInfo_LOGIN_ERROR(final String UserInfoDataForm) {
	LogPhoneError("SubmitUserInfo_LOGIN_ERROR");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SubmitUserInfo_LOGIN_ERROR(UserInfoDataForm);
        }
    }

    public void SubmitUserInfo_CREATE_ROLE(final String UserInfoDataForm) {
	LogPhoneError("SubmitUserInfo_CREATE_ROLE");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SubmitUserInfo_CREATE_ROLE(UserInfoDataForm);
        }
    }

    public void SubmitUserInfo_ROLE_LEVEL_CHANGE() {

	LogPhoneError("SubmitUserInfo_ROLE_LEVEL_CHANGE");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SubmitUserInfo_ROLE_LEVEL_CHANGE();
        }
    }

    public void SubmitUserInfo_ROLE_EXIT() {
	LogPhoneError("SubmitUserInfo_ROLE_EXIT");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SubmitUserInfo_ROLE_EXIT();
        }
    }


    /**
     * Writes every field into the UserInfoManager singleton first, then asks the agent to push the
     * updated game info. The agent therefore reads values that are already stored.
     */
    public void SyncUserInfo(final String RoleId, final String RoleName, final String Lv, final int ZoneId,
                             final String ZoneName, final String PartyName, final String Balance, final String Vip, final String RoleCreateTime) {

        UserInfoManager manager = UserInfoManager.GetInstance();
        manager.setRoleId(RoleId);
        manager.setRoleName(RoleName);
        manager.setLv(Lv);
        manager.setZoneId(ZoneId);
        manager.setZoneName(ZoneName);
        manager.setPartyName(PartyName);
        manager.setBalance(Balance);
        manager.setVip(Vip);
        manager.setRoleCreateTime(RoleCreateTime);

        if (mAliSDKAgent != null) {
            mAliSDKAgent.UpdateGameInfo();
        }
    }

    /**
     * Stores only the extra role fields in UserInfoManager. Unlike SyncUserInfo, it doesn't notify
     * the agent.
     */
    public void SyncUserInfo2(
            final String ZoneIdStr,
            final String UnionId,
            final String ProfessionId,
            final String ProfessionName,
            final String Sex,
            final String Fight,
            final String UnionTitleId,
            final String UnionTitleName,
            final String FriendList) {

        UserInfoManager manager = UserInfoManager.GetInstance();
        manager.setUnionId(UnionId);
        manager.setProfessionId(ProfessionId);
        manager.setProfessionName(ProfessionName);
        manager.setSex(Sex);
        manager.setFight(Fight);
        manager.setUnionTitleId(UnionTitleId);
        manager.setUnionTitleName(UnionTitleName);
        manager.setFriendList(FriendList);
    }

    public String GetManufacture() {
        return Build.MANUFACTURER;
    }

    /**
     * Treats a missing light sensor as a sign of an emulator. For example, a device reporting no
     * TYPE_LIGHT sensor yields true.
     */
    public boolean IsSimulator() {
        boolean result = false;
        try {
            SensorManager sm = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            Sensor gsensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT); // 光线感应器

            if (gsensor == null) {
                result = true;
            }
        } catch (Exception e) {
            // Any failure while querying sensors is reported as "not a simulator".
            result = false;
        }
        return result;
    }

    // ----------------------------------------------------------------------------
    // = 统计接口
    // ----------------------------------------------------------------------------

    public void LogEvent(final String ev, final String argStr, final int sdktype) {
        // SDKTYPE_ONE (1) goes to the main event log and SDKTYPE_DALAN (11) goes to the Dalan log.
        // Every other value, including SDKTYPE_JinKuo, is dropped without logging.
        if (mAliSDKAgent != null) {
            if(sdktype == SDKTYPE_ONE)
            	mAliSDKAgent.LogEvent(ev, argStr);
			else if(sdktype == SDKTYPE_DALAN)
				mAliSDKAgent.DalanLogEvent(ev, argStr);
        }
    }

    /**
     * Uses the same routing as LogEvent, with only the event name. Any sdktype other than 1 or 11
     * is ignored.
     */
    public void LogEventOnlyName(final String ev, final int sdktype) {
        if (mAliSDKAgent != null) {
            if(sdktype == SDKTYPE_ONE)
            	mAliSDKAgent.LogEventOnlyName(ev);
			else if(sdktype == SDKTYPE_DALAN)
				mAliSDKAgent.DalanLogEvent(ev);
        }
    }

    // ----------------------------------------------------------------------------
    // = 拍照录像
    // ----------------------------------------------------------------------------

    public void TakePicture(final String path, final String Name, final boolean bcapture, final int width,
                            final int height, final String jsonHead, final String jsonEnd, final String failDir) {
        // Forwards straight to mPhoneCamera with no null check. The camera helper writes its own
        // results, and the json head and tail strings are passed through unchanged.
        mPhoneCamera.TakePicture(path, Name, bcapture, width, height, jsonHead, jsonEnd, failDir);
    }

    public void TakeVideo(final String path, final String Name, final boolean bcapture, final String jsonHead, final String jsonEnd, final String failDir,
                          final int quality, final int maxSize, final int maxDuration) {

        mPhoneCamera.TakeVideo(path, Name, bcapture, jsonHead, jsonEnd, failDir, quality, maxSize, maxDuration);
    }


    /**
     * Posted to the UI thread because brightness is applied through the window. The force variant
     * below differs only by passing true as the second argument.
     */
    public void BrightnessSetValue(final float BrightValue) {
        if (mBrightManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBrightManager.BrightnessSetValue(BrightValue, false);
                }
            });
        }
    }

    public void BrightnessSetValueForce(final float BrightValue) {
        if (mBrightManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBrightManager.BrightnessSetValue(BrightValue, true);
                }
            });
        }
    }

    /**
     * Also runs on the UI thread, handing restoration to mBrightManager.
     */
    public void BrightnessRecover() {
        if (mBrightManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBrightManager.BrightnessRecover();
                }
            });
        }
    }

    // ----------------------------------------------------------------------------
    // = webView 接口
    // ----------------------------------------------------------------------------

    public void StartWebView(final String userid) {
        // Builds a new dialog on every call and replaces webdialog. The no-title feature is
        // requested before show(), and the window is sized to full width with content height.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // setData receives the activity and the user id before any window changes.
                    webdialog = new WebViewActivity(mContext);
                    webdialog.setData(mContext, userid);

                    webdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    //去掉对话框title部分
                    webdialog.getWindow().getDecorView().setPadding(5, 5, 5, 5);//设置对话框四周的空隙
                    android.view.WindowManager.LayoutParams lp = webdialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置对话框的宽度为手机屏幕的宽度
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置对话框的高度为包裹内容
                    webdialog.getWindow().setAttributes(lp);
                    webdialog.show();

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Does nothing, so an open web dialog is closed only by its own UI.
     */
    public void CloseWebView()
    {

    }

    public void OpenWebUrl(String url){
		
	}

    //------------------H5平台------------------
    public void ActivitySdkNativeToJs(String type, String data) {

    }

    /**
     * This method and the other ActivitySdk methods are empty, so calls from Unity have no effect.
     */
    public void ActivitySdkSetConfig(String config) {

    }

    public void ActivitySdkClearConfig() {

    }

    public void ActivitySdkOnJsActionResultCallback(String actionId, String result) {

    }

    // ----------------------------------------------------------------------------
    // = 他家录屏接口
    // ----------------------------------------------------------------------------
    public void StartVideoRecord() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Writes to the fixed path "/sdcard/" with the fixed file name "myVideo.3gp",
                    // whatever the caller wants. The activity is passed both as context and as the
                    // third argument.
                    recordVideoDialog = new RecordVideoDialog(mContext, "/sdcard/",
                            "myVideo.3gp", mContext);

                    recordVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    //去掉对话框title部分
                    recordVideoDialog.getWindow().getDecorView().setPadding(5, 5, 5, 5);//设置对话框四周的空隙
                    android.view.WindowManager.LayoutParams lp = recordVideoDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置对话框的宽度为手机屏幕的宽度
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置对话框的高度为包裹内容
                    recordVideoDialog.getWindow().setAttributes(lp);
                    recordVideoDialog.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ----------------------------------------------------------------------------
    // = 信鸽本地通知接口
    // ----------------------------------------------------------------------------
    public void PushLocalNotification(long Id, String Title, String Content, String Date) {
        // The notification id, title, content and date string pass unchanged to mXgPush, which
        // parses the date.
        if (mXgPush != null) {
            mXgPush.PushLocalNotification(Id, Title, Content, Date);
        }
    }

    /**
     * DayLoop is forwarded as given. The repeat interval is decided by mXgPush.
     */
    public void PushLocalNotificationLoop(long Id, String Title, String Content, String Date, int DayLoop) {
        if (mXgPush != null) {
            mXgPush.PushLocalNotificationLoop(Id, Title, Content, Date, DayLoop);
        }
    }

    public void ClearLocalNotification() {
        if (mXgPush != null) {
            mXgPush.ClearLocalNotification();
        }
    }

    // ----------------------------------------------------------------------------
    // = 电量监控
    // ----------------------------------------------------------------------------
    private int lastBattery = -100;

    /**
     * Reads "level", defaulting to 0, and "scale", defaulting to 100, from each battery broadcast.
     * It receives broadcasts only after RegisterBattery.
     */
    private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))// 监听电量的广播
            {
                intLevel = intent.getIntExtra("level", 0);// 目前的电量
                intScale = intent.getIntExtra("scale", 100);// 获取手机的总电量

                onBatteryInfoReceiver(intLevel, intScale);
            }
        }
    };

    /**
     * Calling this twice registers the same receiver twice on the context. onDestroy unregisters
     * it once.
     */
    public void RegisterBattery() {
        //注册广播

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatInfoReveiver, filter);
    }

    /**
     * Reports to Unity only when the percentage moves by at least 3 from the last reported value.
     */
    private void onBatteryInfoReceiver(int intLevel, int intScale) {
        // Integer percentage. For example, level 57 and scale 100 give 57, and level 4 and scale 5
        // give 80.
        int battery = intLevel * 100 / intScale;
        if (battery == lastBattery) {
            // The -100 start value makes the first reading differ by 100 or more when the level is
            // at least 0, so the first broadcast is always forwarded.
            return;
        }
        // If the last value was 57, a reading of 59 is dropped and 60 is sent. lastBattery then
        // becomes 60.
        if (Math.abs(battery - lastBattery) < 3)        //百分之二内的电量变化不通知
            return;

        lastBattery = battery;
        // Unity receives "battery_receiver:battery=60" in that case.
        String message = "battery_receiver:battery=" + String.valueOf(battery);
        UnitySendMessage("OneSDKListener", "SDKCallbackUnity", message);
    }


    // ----------------------------------------------------------------------------
    // = 阿里云
    // ----------------------------------------------------------------------------

    public void InitAliYunByData(final String strAccessKeyId, final String strSecretKeyId, final String strEndPoint, final String strBucket) {
        // The key id, secret, endpoint and bucket are handed to mAliyun as given. The upload
        // methods below assume this ran first.
        if (mAliyun != null) {
            mAliyun.InitAliYunByData(strAccessKeyId, strSecretKeyId, strEndPoint, strBucket);
        }
    }

    /**
     * Uploads to an explicit bucket, while UploadFile relies on the bucket chosen in
     * InitAliYunByData.
     */
    public void UpLoadFileBucket(final String strBucket, final String strUploadObjectName, final String strUploadFilePath) {
        if (mAliyun != null) {
            mAliyun.UpLoadFileBucket(strBucket, strUploadObjectName, strUploadFilePath);
        }
    }

    public void UploadFile(final String strUploadObjectName, final String strUploadFilePath) {
        if (mAliyun != null) {
            mAliyun.UploadFile(strUploadObjectName, strUploadFilePath);
        }
    }


    //---------------				VGB				---------------


    public void VGBInit() {
        // VGBInit and the other VGB methods only log that they were called.
        LogPhoneError("VGBInit");
    }

    public void VGBStart() {
        LogPhoneError("VGBStart");
    }

    public void VGBStop() {
        LogPhoneError("VGBStop");
    }

    public void VGBSend(final String jsonString) {
        LogPhoneError("VGBSend");
    }

    /**
     * unity获取线程id
     */
    public String GetUnityThreadId() {
        // Logs the call and always returns an empty string.
        LogPhoneError("GetUnityThreadId");
        return "";
    }

    /**
     * Every Unity callback passes through here. The text is always logged through LogCat, whatever
     * isLogcat is set to.
     */
    public void UnitySendMessage(final String objName, final String methods, final String info) {
        LogCat(info);
        // objName is the target GameObject and methods is the method that receives info as its
        // single string argument.
        UnityPlayer.UnitySendMessage(objName, methods, info);
    }

    /**
     * Gated by isLogcat, unlike LogCat.
     */
    public void LogPhone(final String info) {
        if (isLogcat) {
            Log.i(TAG, info);
        }
    }

    /**
     * Used to mark bridge methods that are still reachable. It logs the method name with a fixed
     * prefix.
     */
    public void LogPhoneError(final String name) {
        if (isLogcat) {
            Log.i(TAG, "Should not Call this Method : " + name);
        }
    }

    public void LogCat(final String info) {
        Log.i(TAG, info);
    }

    //---------------				memory				---------------
    public void DebugMemory(final boolean isDebug) {
        // False stops and discards the timer. True starts one-second sampling, and each true call
        // adds another repeating task to the same timer.
        if (!isDebug) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }

        // Zero delay, then every 1000 ms on the Timer thread, not the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SyncMemory();
            }
        }, 0, 1000);
    }

    /**
     * Shared by DebugMemory and onDestroy. It is null whenever sampling is off.
     */
    Timer timer = null;

    /**
     * Queries memory only for this process's pid, so the array normally holds one entry, and sends
     * one message per entry.
     */
    public void SyncMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        for (android.os.Debug.MemoryInfo mi : memoryInfo) {
            // The labels map to getTotalPrivateDirty, getTotalSharedDirty and getTotalPss, all in
            // kilobytes as reported by the platform.
            String info = "memory:USS=" + mi.getTotalPrivateDirty() + ",RSS=" + mi.getTotalSharedDirty() + ",PSS=" + mi.getTotalPss();
            UnitySendMessage("OneSDKListener", "SDKCallbackUnity", info);
        }
    }

    /**
     * Acts only after login. Super is called only then, and only the three RUNNING levels reach
     * Unity, for example "onTrimMemory:level=10" for TRIM_MEMORY_RUNNING_LOW.
     */
    @Override
    public void onTrimMemory(int level) {
        if (mAliSDKAgent != null && mAliSDKAgent.IsHasLogin()) {
            super.onTrimMemory(level);
            if (level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_MODERATE) {
                String info = "onTrimMemory:level=" + level;
                UnitySendMessage("OneSDKListener", "SDKCallbackUnity", info);
            }
        }
    }

    /**
     * Same login gate as onTrimMemory. Unity receives the bare text "onLowMemory".
     */
    @Override
    public void onLowMemory() {
        if (mAliSDKAgent != null && mAliSDKAgent.IsHasLogin()) {
            super.onLowMemory();
            String info = "onLowMemory";
            UnitySendMessage("OneSDKListener", "SDKCallbackUnity", info);
        }
    }

    /**
     * Fixed answer, so Unity always treats haptics grading as unsupported.
     */
    public String GetHWHapticsGradeValue() {
        return "unsupport";
    }

    public void IsNeedShowYYB() {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.IsNeedShowYYB();
        }
    }

    public void ShowYYB() {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.ShowYYB();
        }
    }

    // ----------------------------------------------------------------------------
    // = 内存小于1300的时候强行退出。
    // ----------------------------------------------------------------------------
    public void Bomb() {
        // getTotalRamInt's unit is not shown here; values below 1300 of it count as too small. For
        // example, a reading of 1024 finishes the activity and kills the process.
        float mRam = AndroidTool.getTotalRamInt(mContext);
        if (mRam < 1300) {
            LogPhone("内存过小，炸掉!! Ram = " + mRam);
            // The process is killed right after, so the finish may not complete a normal
            // lifecycle.
            MainActivity.this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    //---------------				相册				---------------
    //取得相册的路径
    public String MakePhotoDir() {
        // Returns the shared DCIM folder path and does not create it.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        LogPhone("MakePhotoDir = " + path);
        return path;
    }

    //刷新相册
    public void NotifyAlbum(String path) {
        Uri data = Uri.parse("file://" + path);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    //---------------				刘海屏适配				---------------
    public boolean IsNotch() {
        // Delegates detection to NotchScreenTool using this activity.
        return NotchScreenTool.isNotch(mContext);
    }

    /**
     * Turns the permission outcome into one Unity message. Readable descriptions from
     * paramLinkedHashMap are logged, while raw permission names are sent.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
		@Override
		public void callbackPermissons(PermissionData permissionData) {
			String sdeniedPermissions= "";
			String sdeniedPermissionsTip= "";
			// Each list gets its own pair of strings: descriptions joined with "、" for the log,
			// and names joined with "," for Unity. An empty list leaves both strings empty.
			for (int i = 0; i < permissionData.deniedPermissions.size(); i++) {
				sdeniedPermissions += permissionData.paramLinkedHashMap.get(permissionData.deniedPermissions.get(i)) + "、";
				sdeniedPermissionsTip += permissionData.deniedPermissions.get(i) + ",";
			}
			Log.i("PermissionsUtils", "PermissionsUtils不通过:" + sdeniedPermissions);

			String spermanentlyDeniedPermissions= "";
			String spermanentlyDeniedPermissionsTip= "";
			for (int i = 0; i < permissionData.permanentlyDeniedPermissions.size(); i++) {
				spermanentlyDeniedPermissions += permissionData.paramLinkedHashMap.get(permissionData.permanentlyDeniedPermissions.get(i)) + "、";
				spermanentlyDeniedPermissionsTip += permissionData.permanentlyDeniedPermissions.get(i) + ",";
			}
			Log.i("PermissionsUtils", "PermissionsUtils不通过且不再询问:" + spermanentlyDeniedPermissions);

			String sgrantedPermissions="";
			String sgrantedPermissionsTip="";
			for (int i = 0; i < permissionData.grantedPermissions.size(); i++) {
				sgrantedPermissions += permissionData.paramLinkedHashMap.get(permissionData.grantedPermissions.get(i)) + "、";
				sgrantedPermissionsTip += permissionData.grantedPermissions.get(i) + ",";
			}
			Log.i("PermissionsUtils", "PermissionsUtils通过:" + sgrantedPermissions);

			// Format is requestCode;granted;denied;permanentlyDenied, with a trailing comma kept
			// per name. For example, code 3 with CAMERA granted gives
			// "3;android.permission.CAMERA,;;".
			String msg=permissionData.RequestCode+";"+sgrantedPermissionsTip+";"+sdeniedPermissionsTip+";"+spermanentlyDeniedPermissionsTip;

			UnitySendMessage("OneSDKListener", "PermissionCallback", msg);
        	Log.i("PermissionsUtils", "PermissionsUtilsCallBack:" + msg);
        }
    };
    //游戏中申请权限的代码
    public void CheckPermissionNew(int RequestCode,String strPermission,String Permissiondesc,String strTip1, String strTip2, String strTip3) {
         // Checks one permission per call: the map holds just strPermission mapped to its
         // description, so each callback lists at most that one name.
         LinkedHashMap<String, String> hashMap=new LinkedHashMap<>();
		hashMap.put(strPermission, Permissiondesc);
		PermissionData permissionData=new PermissionData();
		permissionData.paramLinkedHashMap=hashMap;
		permissionData.RequestCode=RequestCode;
		// The three tip strings are passed as an array in the same order to PermissionsUtils.
		permissionData.tipInfos=new String[]{strTip1, strTip2, strTip3};
         PermissionsUtils.getInstance().chekPermissions(this, permissionData, permissionsResult, true);
     }

    //---------------				疲劳系统				---------------
    public void FatigueBeforeRoleLogin(String userId) {
        // The fatigue methods pass user, server and role ids unchanged to the agent. They do
        // nothing before Init.
        if (mAliSDKAgent != null) {
            mAliSDKAgent.FatigueBeforeRoleLogin(userId);
        }
    }

    public void FatigueAfterRoleLogin(String userId, int serverId, String roleId) {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.FatigueAfterRoleLogin(userId, serverId, roleId);
        }
    }

    public void FatigueAfterRoleLogout() {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.FatigueAfterRoleLogout();
        }
    }

    public void FatigueClearCache() {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.FatigueClearCache();
        }
    }

    //---------------				其他				---------------
    public int GetAndroidVersion() {
        // Returns the platform API level as an int, for example 29 on Android 10.
        return Build.VERSION.SDK_INT;
    }

    //---------------				分享				---------------

    public void Share(String title, String desc, String path, int type, String data) {
        // type and data are passed through to the agent unchanged.
        if (mAliSDKAgent != null) {
            mAliSDKAgent.Share(title, desc, path, type, data);
        }
    }

    //---------------				刷新率修改		---------------

    private int preferredDisplayModeId = 0;

    /**
     * Needs API 23 for display modes and does nothing below that. It picks a mode matching
     * fpsvalue, stores the id in the window attributes and applies them on the UI thread.
     */
    public void SetDeviceFPS(final int fpsvalue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogPhone("SetDeviceFPS " + fpsvalue);
            // Modifies the window's own LayoutParams object, which is then passed to
            // updateViewLayout.
            final WindowManager.LayoutParams newlp = getWindow().getAttributes();

            final int modelId = getModeId(fpsvalue);
            newlp.preferredDisplayModeId = modelId;

            LogPhone("preferredDisplayModeId  " + newlp.preferredDisplayModeId);
            // Records the chosen mode id on the activity.
            this.preferredDisplayModeId = modelId;
            try{
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // peekDecorView returns the existing decor view without creating one.
                        WindowManager wm = getWindowManager();// 获取wm对象
                        wm.updateViewLayout(getWindow().peekDecorView(), newlp);
                        LogPhone("set Android preferredDisplayModeId "+modelId);
                    }
                });
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks only at modes with the current mode's physical width, so resolution stays the same.
     * The first refresh rate within 0.1 of fpsvalue wins.
     */
    private int getModeId(int fpsvalue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
            Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);

            Display.Mode[] modeList = display.getSupportedModes();
            for (int i = 0; i < modeList.length; i++) {
                Display.Mode mode = modeList[i];
                LogPhone("currentModeId: "+display.getMode().getModeId());
                LogPhone("modeList " + i + " id:" + mode.getModeId() + " :" + "Width:" + mode.getPhysicalWidth() + " height:" + mode.getPhysicalHeight() + " fps:" + mode.getRefreshRate());
                if (display.getMode().getPhysicalWidth() == mode.getPhysicalWidth()) {    //宽度相同比较刷新率
                    // The tolerance absorbs float rates. For example, a request of 60 matches a
                    // mode reporting 59.94 only if the difference is under 0.1, which 0.06 is.
                    if (Math.abs(mode.getRefreshRate() - fpsvalue) < 0.1) {
                        return mode.getModeId();
                    }
                }
            }
            // No match keeps the current mode, so an unsupported rate such as 144 on a 60/90 panel
            // changes nothing.
            return display.getMode().getModeId();
        }
        // Below API 23 the id is 0. SetDeviceFPS doesn't reach this branch because it checks the
        // same level.
        return 0;
    }

    /**
     * Sends every supported mode to Unity's GetDeviceDisplayModels method. Below API 23 nothing is
     * sent.
     */
    public void GetDeviceDisplayModels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
            Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);

            Display.Mode[] modeList = display.getSupportedModes();
            String result = "";
            for (int i = 0; i < modeList.length; i++) {
                Display.Mode mode = modeList[i];
                // Entries are separated by ";" with none at the end, for example
                // "id:1,width:1080,height:2400,fps:60.0;id:2,width:1080,height:2400,fps:90.0".
                if(i> 0)
                    result = result.concat(";");
                result = result.concat("id:"+mode.getModeId()+",width:"+mode.getPhysicalWidth()+",height:"+mode.getPhysicalHeight()+",fps:"+mode.getRefreshRate());
            }
            LogPhone("GetDeviceDisplayModels:"+result);
            UnitySendMessage("OneSDKListener", "GetDeviceDisplayModels", result);
        }
    }

    /**
     * Generic channel: methodName and data go to the agent, which interprets them.
     */
    public void SDKCommonCallFunction(String methodName, String data) {
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SDKCommonCallFunction(methodName, data);
        }
    }

    //---------------				合规				---------------
    public void OpenComplianceOnWebView() {
        // Does nothing before Init.
        if (mAliSDKAgent != null) {
            mAliSDKAgent.OpenComplianceOnWebView();
        }
    }

    /**
     * Reports whether the package is installed and visible to this app. getPackageInfo with flags
     * 0 throws NameNotFoundException when it isn't, which leaves packgeInfo null.
     */
    public boolean CheckPackage(String packName) {
        LogPhone("CheckPackage packageName : " + packName);
        boolean bInstall = false;
        PackageInfo packgeInfo = null;
        try {
            packgeInfo = mContext.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null result from the lookup means false, and any non-null PackageInfo means true.
        if (packgeInfo != null) {
            bInstall = true;
        } else {
            bInstall = false;
        }
        return bInstall;
    }

    /**
     * These Live methods have empty bodies, so Unity calls to them are accepted and ignored.
     */
    public void LiveSetDebugMode(boolean v){};
	public void LiveSetUserId(String v){};
	public void LiveSetParams(String v, String w){};
	public void LiveGetRoomList(){};
	public void LiveDoStartByRoomId(String v){};
	public void LiveGetSchedule(){};
	public void LiveDoStart(){};
	public void LiveSendGift(String v){};
	public void LiveChat(String v){};
	public void LiveStop(){};

    /**
     * Logs the request and leaves gathering and sending the phone info to the agent.
     */
    public void SyncPhoneInfoToUnity(){
        LogPhone("SyncPhoneInfoToUnity");
        if (mAliSDKAgent != null) {
            mAliSDKAgent.SyncPhoneInfoToUnity();
        }
    }

}
