package com.brimemex.syzdint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.wellevia.global.core.ui.ActivityPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: Android launches MainActivity from the launcher intent, then this plays Unity's part. It reads lines
 * "MethodName arg1 arg2 ..." (a "quoted arg" may hold spaces, "" is empty, # starts a comment) from the file named
 * by -Dcalls, calls those public MainActivity methods with the arguments converted to their parameter types, lets
 * posted work run, and prints every UnitySendMessage the stand-in received. A line "openPhoneScreen Screen key=value
 * ..." opens one of the SDK's phone screens (com.wellevia.global.core.ui.Screen) in ActivityPhone with those
 * arguments ("true" and "false" as booleans; no pairs, no arguments) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class UnityExample {
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        MainActivity activity = MainActivityTest.start(4096);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = new ArrayList<>();
            Matcher m = ARG.matcher(line.trim());
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            if (words.get(0).equals("openPhoneScreen")) {
                openPhoneScreen(words);
                continue;
            }
            Method method = find(words.get(0), words.size() - 1);
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(method.getParameterTypes()[i], words.get(i + 1));
            }
            System.out.println("> " + line.trim());
            Object result = method.invoke(activity, args);
            if (method.getReturnType() != void.class) {
                System.out.println("< " + result);
            }
            settle();
        }
        System.out.println("UnitySendMessage received " + UnityPlayer.messages.size() + ":");
        for (String[] message : UnityPlayer.messages) {
            System.out.println("  " + message[0] + " " + message[1] + " " + message[2]);
        }
    }

    private static void openPhoneScreen(List<String> words) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhone.class)
                .putExtra(ActivityPhone.EXTRA_FRAGMENT, "com.wellevia.global.core.ui." + words.get(1));
        if (words.size() > 2) {
            Bundle arguments = new Bundle();
            for (String pair : words.subList(2, words.size())) {
                String[] kv = pair.split("=", 2);
                if (kv[1].equals("true") || kv[1].equals("false")) {
                    arguments.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    arguments.putString(kv[0], kv[1]);
                }
            }
            intent.putExtra(ActivityPhone.EXTRA_ARGUMENTS, arguments);
        }
        System.out.println("> " + String.join(" ", words));
        ActivityPhone screen = Robolectric.buildActivity(ActivityPhone.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("< " + texts(screen.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            found.add(text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static Method find(String name, int count) {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                return method;
            }
        }
        throw new IllegalArgumentException("MainActivity has no public " + name + " with " + count + " parameters");
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** Runs what is posted to the main thread, giving work on other threads a moment to post its own. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
