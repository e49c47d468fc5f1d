/*
 * Schedules one-shot wake-up alarms that later post a status-bar notification, and cancels them
 * again. startAlarm registers a broadcast PendingIntent with AlarmManager, keyed by a
 * caller-chosen request code. It records that intent in the static piList and the code as a string
 * in SharedPreferences. When the alarm fires, onReceive builds the notification from the title and
 * label extras. clearNotification removes shown notifications and cancels every recorded alarm
 * through both records, so it works whether or not the process survived since scheduling.
 */
package com.brimemex.syzdint;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Lives only as long as the process; the preferences copy of the request codes covers alarms
     * scheduled before a restart.
     */
    static public List<PendingIntent> piList = new ArrayList<>();
    private static final String PREFS = "alarm_receiver";

    /**
     * triggerTimeInt is the PendingIntent request code. A repeated code yields the same
     * PendingIntent, so FLAG_UPDATE_CURRENT refreshes its extras and AlarmManager replaces the
     * earlier alarm instead of adding a second one. For example, nSecond=30 makes the alarm fire
     * about 30 seconds after this call.
     */
    static public void startAlarm(Activity activity, String title, String label, int nSecond, int triggerTimeInt)
    {
        Calendar calendar = Calendar.getInstance(); // 创建一个Calendar的实例
        calendar.add(Calendar.SECOND, nSecond); // 在当前时间上加上指定秒数
        long triggerTime = calendar.getTimeInMillis(); // 获得毫秒值

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, AlarmReceiver.class);
        System.out.println(activity.getPackageName());
        intent.putExtra("name", activity.getPackageName());
        intent.putExtra("title", title);
        //设置标题，通知消息
        intent.putExtra("label", label);

        PendingIntent pi = PendingIntent.getBroadcast(activity, triggerTimeInt, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
        piList.add(pi);
        // 请求码另存一份，进程重启后 clearNotification 仍能取消
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set returned by SharedPreferences must not be modified in place, so it is copied
        // before the new code is added.
        Set<String> codes = new HashSet<>(prefs.getStringSet("codes", new HashSet<String>()));
        codes.add(String.valueOf(triggerTimeInt));
        prefs.edit().putStringSet("codes", codes).apply();
    }

    public static void clearNotification(Context context) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // 通知栏管理类
        // 清除所有已展示的通知
        nManager.cancelAll();
        // 清除所有预定的通知
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent pi : piList) {
            aManager.cancel(pi);
        }
        piList.clear();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String code : prefs.getStringSet("codes", new HashSet<String>())) {
            // Extras are not part of PendingIntent matching, so a bare Intent to this receiver
            // with the same request code and flags finds the alarm that was scheduled.
            aManager.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(code), new Intent(context, AlarmReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        prefs.edit().remove("codes").apply();

    }

    /**
     * Runs when an alarm goes off. It loads MainActivity by name and takes the app icon from
     * ApplicationInfo; if either lookup fails it only logs and returns, so no notification is
     * shown.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // 应用在前台时不弹通知
        if (AndroidTool.isForeground(context)) {
            return;
        }

        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // 通知栏管理类

        Bundle bundle = intent.getExtras();
        System.out.println(bundle.get("title"));

        Class mainActivityClass = null;
        try {
            mainActivityClass = context.getClassLoader().loadClass("com.brimemex.syzdint.MainActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.i("devlogger", e.toString());
            return;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null; //获取应用信息
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("devlogger", e.toString());
            return;
        }

        int icon = appInfo.icon;

        // Picks an id in 1..10000: Math.random()*10000 lies in [0,10000), which truncates to
        // 0..9999, plus one. Separate ids let several alarms show separate notifications, and the
        // same id also serves as the content PendingIntent's request code.
        int notificationId = (int) (Math.random() * 10000) + 1;
        Intent mainIntent = new Intent(context, mainActivityClass);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_IMMUTABLE);
        // 8.0 起通知须发在已创建的渠道上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the "default" channel again on every alarm is allowed; a channel that
            // already exists keeps its importance.
            mManager.createNotificationChannel(new NotificationChannel("default",
                    context.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder;
        // Auto-cancel removes the notification when it is tapped, and the tap opens MainActivity
        // through contentIntent.
        mBuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(icon)
                .setTicker("通知来了")
                .setContentTitle((String) bundle.get("title"))
                .setContentText((String) bundle.get("label"))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        mManager.notify(notificationId, notification);
    }
}
