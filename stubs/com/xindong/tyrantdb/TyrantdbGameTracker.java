/*
 * Stand-in for the TapDB analytics SDK's TyrantdbGameTracker (an outside service, not rebuilt
 * here): it only logs each call with its values, under the tag TyrantdbGameTracker.
 */
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

public class TyrantdbGameTracker {
    public enum TGTUserType { TGTTypeAnonymous }

    public enum TGTUserSex { TGTSexUnknown }

    private static void log(String call) {
        Log.i("TyrantdbGameTracker", call);
    }

    public static void init(Activity activity, String appId, String channel, String version, boolean requestPermission) {
        log("init " + appId + "," + channel + "," + version + "," + requestPermission);
    }

    public static void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int userAge, String userName) {
        log("setUser " + userId + "," + userType + "," + userSex + "," + userAge + "," + userName);
    }

    public static void setLevel(int level) {
        log("setLevel " + level);
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType,
                                           long virtualCurrencyAmount, String paymentType) {
        log("onChargeOnlySuccess " + orderId + "," + product + "," + amount + "," + currencyType + ","
                + virtualCurrencyAmount + "," + paymentType);
    }
}
