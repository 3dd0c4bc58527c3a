/*
 * Stand-in for the Unity engine's player activity, the game's main screen (the manifest's PSTART):
 * it shows no game, it only makes itself UnityPlayer.currentActivity for the plug-ins.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
