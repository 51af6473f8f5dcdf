/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not available here).
 * Only the members our code uses: the current activity and UnitySendMessage, which prints each
 * message and keeps it, in order, so a caller can read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Set by UnityPlayerNativeActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent, in order, as {object, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println(object + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{object, method, message});
    }
}
