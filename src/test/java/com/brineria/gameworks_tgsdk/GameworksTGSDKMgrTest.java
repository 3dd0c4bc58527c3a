/*
 * Checks the ads-and-analytics manager through the log lines its SDK calls leave under the TGSDK
 * and TyrantdbGameTracker tags, along with its device and asset helpers. Each test starts a new
 * game activity before taking the singleton.
 */
package com.brineria.gameworks_tgsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.brineria.gameworks_tgsdk.unity.GameworksTGSDKMgr;
import com.sybetec.nekobachi_cn.Robo;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads and analytics as the game's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class GameworksTGSDKMgrTest {
    private UnityPlayerActivity game;
    private GameworksTGSDKMgr mgr;

    @Before
    public void setUp() throws Exception {
        game = Robo.startGame(GameworksTGSDKMgr.class);
        mgr = GameworksTGSDKMgr.GetInstance();
    }

    @Test
    public void adSdkStartsOnceAndIsDisposed() {
        mgr.InitPlugin();
        // A second InitPlugin must not initialize the ad SDK again, so exactly one initialize line
        // comes before onDestroy.
        mgr.InitPlugin();
        mgr.DestroyPlugin();
        assertEquals(Arrays.asList("initialize " + UnityPlayerActivity.class.getName(), "onDestroy " + UnityPlayerActivity.class.getName()),
                Robo.logs("TGSDK"));
    }

    @Test
    public void trackerCallsReachTheAnalyticsSdk() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        mgr.InitTracker();
        // Without the phone-state permission, the user ID is a fallback rather than the device ID.
        // It fills both the first and the last setUser field.
        phone.setReadPhoneStatePermission(false);
        mgr.SetTrackerUserWithIMEI();
        phone.setReadPhoneStatePermission(true);
        // With the permission granted and a device ID set, that ID becomes the tracker user.
        phone.setDeviceId("861234567890123");
        mgr.SetTrackerUserWithIMEI();
        mgr.SetTrackerLevel(7);
        mgr.OnChargeOnlySuccess("T1", "coin60", 600, "CNY", 60, "alipay");
        // The expected lines record each call's arguments in call order, beginning with init.
        assertEquals(Arrays.asList("init tapdb_dev_app_id,devchannel,v1.0.0,true",
                "setUser 380000000000000,TGTTypeAnonymous,TGTSexUnknown,0,380000000000000",
                "setUser 861234567890123,TGTTypeAnonymous,TGTSexUnknown,0,861234567890123",
                "setLevel 7",
                "onChargeOnlySuccess T1,coin60,600,CNY,60,alipay"), Robo.logs("TyrantdbGameTracker"));
    }

    @Test
    public void helpersAnswerFromTheDeviceAndAssets() {
        assertEquals("v1.0.0", mgr.getVersion());
        mgr.ShowAlartDialog("Title", "Text");
        assertEquals("Text", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertTrue(mgr.ReadTextFileFromAssets("TGSDKConf.json").contains("TapDB_Tracker_AppID"));
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // Here GetNetworkAndIMEI returns the device ID string from TelephonyManager.
        assertEquals("861234567890123", mgr.GetNetworkAndIMEI());
        // The fake IMEI is 35 followed by 13 digits. Because it comes from Build fields, it is the
        // same on every call.
        assertTrue(mgr.GetFakeIMEI().matches("35\\d{13}"));
        assertEquals(mgr.GetFakeIMEI(), mgr.GetFakeIMEI());
    }
}
