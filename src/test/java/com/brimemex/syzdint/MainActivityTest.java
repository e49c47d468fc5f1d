/*
 * Checks MainActivity's entry points and what it reports back. Messages to Unity collect in the
 * static UnityPlayer.messages list as arrays read as object, method and text. last() formats the
 * newest one, and clear() empties the list before each test because it outlives test instances.
 * start() is shared with the other test classes: it sets the total memory the activity sees, then
 * launches through the package's launch intent. Timed and process-level behaviour is checked with
 * real sleeps, the process shadow, and a security manager that turns exit into an exception.
 */
package com.brimemex.syzdint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlarmManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensorManager;

import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class MainActivityTest {

    /**
     * Memory is given in MB and stored in bytes; the parameter is a long, so 4096 * 1024 * 1024 =
     * 4294967296 does not overflow int. setup() carries the activity through create, start and
     * resume, so launch-time checks have run by the time this returns.
     */
    public static MainActivity start(long totalMemMb) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMemMb * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * With an empty list the index is -1 and get throws, so this is called only after something
     * was sent.
     */
    public static String last() {
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return m[0] + "." + m[1] + ":" + m[2];
    }

    @Before
    public void clear() {
        UnityPlayer.messages.clear();
    }

    @Test
    public void startsAndSendsPhoneInfo() {
        MainActivity activity = start(4096);
        assertFalse(activity.isFinishing());
        activity.SyncPhoneInfoToUnity();
        assertTrue(last(), last().startsWith("OneSDKListener.SDKCallbackUnity:userinfo_result:channelId=1,"));
        // The Ram figure is the totalMem set by start(), reported in MB.
        assertTrue(last(), last().contains(",Ram=4096MB,Mac="));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("OneSDKListener.SDKCallbackUnity:keycode_back", last());
    }

    @Test
    public void lowRamDeviceFinishesInBomb() {
        // At 1024 MB, the activity finishes itself during launch and kills its own process.
        MainActivity activity = start(1024);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void batteryReportsChangesOfThreePointsOrMore() {
        MainActivity activity = start(4096);
        activity.RegisterBattery();
        // From a first report of 50, the levels 49 and 48 are within 3 of it and dropped. 47 is 3
        // below 50 and sent, and 70 is sent against the new base 47, giving three messages.
        int[] levels = {50, 49, 48, 47, 70};
        for (int level : levels) {
            activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
            // Idling delivers each broadcast before the next is sent, which keeps the order of
            // levels.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, UnityPlayer.messages.size());
        assertEquals("battery_receiver:battery=50", UnityPlayer.messages.get(0)[2]);
        assertEquals("battery_receiver:battery=47", UnityPlayer.messages.get(1)[2]);
        assertEquals("battery_receiver:battery=70", UnityPlayer.messages.get(2)[2]);
    }

    @Test
    public void memoryIsSentOnceOrEverySecondUntilStopped() throws InterruptedException {
        MainActivity activity = start(4096);
        activity.SyncMemory();
        assertTrue(last(), last().matches("OneSDKListener.SDKCallbackUnity:memory:USS=\\d+,RSS=\\d+,PSS=\\d+"));
        UnityPlayer.messages.clear();
        // The test waits in real time rather than idling the looper. 1.5 s must yield at least two
        // reports, and once stopped, 1.2 s more must add none.
        activity.DebugMemory(true);
        Thread.sleep(1500);
        activity.DebugMemory(false);
        int sent = UnityPlayer.messages.size();
        assertTrue(sent + " reports", sent >= 2);
        Thread.sleep(1200);
        assertEquals(sent, UnityPlayer.messages.size());
    }

    @Test
    public void displayModesAreSentAndTheMatchingOneApplied() {
        // Modes 1 and 2 share a size and differ in rate; mode 3 differs in both.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 320, 470, 60f), new Display.Mode(2, 320, 470, 90f), new Display.Mode(3, 640, 940, 120f));
        MainActivity activity = start(4096);
        activity.GetDeviceDisplayModels();
        assertEquals("OneSDKListener.GetDeviceDisplayModels:id:1,width:320,height:470,fps:60.0;"
                + "id:2,width:320,height:470,fps:90.0;id:3,width:640,height:940,fps:120.0", last());
        // 90 fps picks mode 2. 120 fps exists only in mode 3, whose size differs, and the expected
        // result is the display's current mode instead.
        activity.SetDeviceFPS(90);
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
        activity.SetDeviceFPS(120);
        ShadowLooper.idleMainLooper();
        assertEquals(((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0).getMode().getModeId(), activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void deviceFacts() {
        MainActivity activity = start(4096);
        // With no light sensor the device counts as a simulator; adding one flips the answer.
        assertTrue(activity.IsSimulator());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = Shadow.extract(sensors);
        shadowSensors.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(activity.IsSimulator());
        assertEquals(Build.MANUFACTURER, activity.GetManufacture());
        assertEquals(35, activity.GetAndroidVersion());
        assertTrue(activity.CheckPackage(activity.getPackageName()));
        assertFalse(activity.CheckPackage("com.example.absent"));
        assertFalse(activity.IsNotch());
        // MakePhotoDir returns the public DCIM path, and NotifyAlbum asks the media scanner to
        // scan the given path as a file URI.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), activity.MakePhotoDir());
        activity.NotifyAlbum("/sdcard/DCIM/a.jpg");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/a.jpg", scan.getDataString());
        assertEquals("unsupport", activity.GetHWHapticsGradeValue());
    }

    @Test
    public void userInfoLandsInUserInfoManager() {
        MainActivity activity = start(4096);
        // Eight strings and one int go into the first call; the zone arrives as the int 7, while
        // the creation time stays a string.
        activity.SyncUserInfo("r1", "Hero", "12", 7, "Zone", "Party", "100", "3", "1700000000");
        activity.SyncUserInfo2("7", "u1", "p1", "Mage", "1", "999", "t1", "Chief", "f1,f2");
        UserInfoManager info = UserInfoManager.GetInstance();
        assertEquals("r1", info.getRoleId());
        assertEquals("Hero", info.getRoleName());
        assertEquals(7, info.getZoneId());
        assertEquals("1700000000", info.getRoleCreateTime());
        assertEquals("Mage", info.getProfessionName());
        assertEquals("f1,f2", info.getFriendList());
    }

    @Test
    public void restartSetsTheAlarmBeforeTheProcessExits() {
        MainActivity activity = start(4096);
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing and restoring the manager still work.
        // checkExit throws, so System.exit(0) inside ReStart becomes a SecurityException the test
        // can catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.ReStart();
            fail("ReStart returned without exiting");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The alarm is read after the exit attempt, so it must have been scheduled before ReStart
        // called exit.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void entryPointsNotToBeCalledOnlyLog() {
        MainActivity activity = start(4096);
        // Six entry points are called, Login through GetUnityThreadId. Each must log one info line
        // with the fixed prefix and return a neutral value without messaging Unity.
        activity.Login();
        activity.Logout();
        assertFalse(activity.IsHasLogin());
        assertFalse(activity.IsSDKInit());
        assertEquals(0, activity.GetLoginCount());
        assertEquals("", activity.GetUnityThreadId());
        long logged = ShadowLog.getLogsForTag("jdoe SDKAndroid:").stream()
                .filter(l -> l.type == Log.INFO && l.msg.startsWith("Should not Call this Method : ")).count();
        assertEquals(6, logged);
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
