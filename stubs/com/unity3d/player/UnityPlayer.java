/*
 * Stand-in for the Unity engine's UnityPlayer, which is not part of this project: it holds the
 * current activity and, in place of the game's scripts, prints and logs each message sent to them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println("UnitySendMessage " + line);
        Log.i("Unity", line);
    }
}
