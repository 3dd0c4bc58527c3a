/*
 * Stand-in for the TGSDK ad SDK that TGSDKPlugin starts (an ad service, not rebuilt here): it only
 * logs each call with its values, under the tag TGSDK.
 */
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;
import android.util.Log;

public class TGSDK {
    public static void initialize(Activity activity) {
        Log.i("TGSDK", "initialize " + activity.getClass().getName());
    }

    public static void onDestroy(Activity activity) {
        Log.i("TGSDK", "onDestroy " + activity.getClass().getName());
    }
}
