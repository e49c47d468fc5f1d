package com.brimemex.syzdint;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;

/**
 * Device facts that the app reports to Unity or checks itself.
 */
public class AndroidTool {
    private static final String BASE_PACKET_NAME = "com.brimemex.syzdint";
    private static final String NO_MAC = "02:00:00:00:00:00";

    /** The highest frequency of the first CPU in kHz, as the kernel gives it; "" when unreadable. */
    public static String GetCPUFreq() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** Total RAM in megabytes. */
    public static int getTotalRamInt(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.totalMem / (1024 * 1024));
    }

    public static String getTotalRam(Context context) {
        return getTotalRamInt(context) + "MB";
    }

    /** The Wi-Fi MAC address with ':' separators; Android's placeholder when the system hides it. */
    public static String getAdresseMAC(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return builder.toString();
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String address = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            if (address != null) {
                return address;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NO_MAC;
    }

    /** Whether the package is the base package of the game. */
    public static boolean IsPacketNameBase(String packetName) {
        return BASE_PACKET_NAME.equals(packetName);
    }

    /** Whether this app's process is in the foreground. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
