// Stand-in for the Unity engine's player, which is not rebuilt here: UnitySendMessage records and
// prints each message (object, method, message), so a run or a test reads what Unity would receive.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message sent so far, each as {object, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        messages.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }
}
