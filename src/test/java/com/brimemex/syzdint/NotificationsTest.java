/*
 * Tests the local-notification path: alarms the activity schedules for a given time, their
 * cancellation, and the receiver that posts a notification when an alarm fires. Times are passed
 * as text in the colon-separated UNITY_TIME format, built relative to now by inHours. The receiver
 * is driven directly with a built intent, and foreground() sets the process list whose importance
 * decides whether it posts.
 */
package com.brimemex.syzdint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class NotificationsTest {
    private static final SimpleDateFormat UNITY_TIME = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = MainActivityTest.start(4096);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // piList is static and survives between tests, so it is emptied to keep earlier alarms
        // out.
        AlarmReceiver.piList.clear();
    }

    private static String inHours(double hours) {
        // The format drops milliseconds, so the parsed time can be up to a second earlier than now
        // plus the offset.
        return UNITY_TIME.format(new Date(System.currentTimeMillis() + (long) (hours * 3600_000)));
    }

    @Test
    public void onlyAFutureWellFormedTimeSetsAnAlarm() {
        // A time an hour in the past and a time written in a different format both leave nothing
        // scheduled.
        activity.PushLocalNotification(5, "Title", "Label", inHours(-1));
        activity.PushLocalNotification(5, "Title", "Label", "2099-01-01 09:00:00");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        activity.PushLocalNotification(5, "Title", "Label", inHours(2));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 2000 ms of slack covers the dropped milliseconds and the time spent between formatting
        // and checking.
        assertEquals(System.currentTimeMillis() + 2 * 3600_000, alarm.getTriggerAtMs(), 2000.0);
        // The notification id becomes the request code, and the pending intent is immutable.
        assertEquals(5, shadowOf(alarm.operation).getRequestCode());
        assertTrue((shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Title", intent.getStringExtra("title"));
        assertEquals("Label", intent.getStringExtra("label"));
    }

    @Test
    public void loopSetsOneAlarmPerFutureDayAndClearCancelsAll() {
        // Three daily times starting 23 hours ago fall at -23 h, +1 h and +25 h; only the two
        // future ones get alarms, as the two request codes show.
        activity.PushLocalNotificationLoop(1, "Title", "Label", inHours(-23), 3);
        List<Integer> codes = alarms.getScheduledAlarms().stream()
                .map(a -> shadowOf(a.operation).getRequestCode()).sorted().collect(Collectors.toList());
        assertEquals(List.of(10303, 1040604), codes);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        AlarmReceiver.piList.clear(); // as in a new process
        // With piList emptied, this still cancels every scheduled alarm and posted notification,
        // so cancelling does not depend on that list.
        activity.ClearLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    private void foreground(boolean inFront) {
        // Reports a single process for this package, either foreground or cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void receiverPostsANotificationOnlyInTheBackground() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent fired = new Intent(activity, AlarmReceiver.class).putExtra("title", "Title").putExtra("label", "Label");
        foreground(true);
        // While the app is in front, the receiver posts nothing.
        new AlarmReceiver().onReceive(activity, fired);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        foreground(false);
        // In the background it posts one notification carrying the title and label, the app icon,
        // an immutable tap intent to MainActivity, and an existing channel.
        new AlarmReceiver().onReceive(activity, fired);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Label", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }
}
