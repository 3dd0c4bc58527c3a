package com.sybetec.nekobachi_cn;

import android.app.AlertDialog;

import com.brineria.gameworks_alipay.AliPayPlugin;
import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.brineria.gameworks_tgsdk.unity.GameworksTGSDKMgr;
import com.sybetec.nekobachi_cn.m0.app.StartActivity;
import com.sybetec.nekobachi_cn.m0.app.WelcomeActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import payserver.PayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: in Robolectric the launcher opens StartActivity, which unpacks and goes on
 * through the splash into the game's screen; then this does the Unity engine's part alone, the
 * calls that the game's scripts make on the three plug-ins, with the pay server stand-in running.
 * UnityPlayer prints each message back to the scripts. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        PayServer server = Robo.payServer();
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Robo.idleUntil(start::isFinishing);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
            shadowOf(welcome.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
            System.out.println("StartActivity -> WelcomeActivity -> " + UnityPlayer.currentActivity.getClass().getName());

            GameworksTGSDKMgr tgsdk = GameworksTGSDKMgr.GetInstance();
            tgsdk.InitPlugin();
            tgsdk.InitTracker();
            tgsdk.SetTrackerUserWithIMEI();
            tgsdk.SetTrackerLevel(1);

            GameworkPaymentMgr payment = GameworkPaymentMgr.GetInstance();
            payment.PurchaseItem("coin60,60 coins,A bag of coins");
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            Robo.unityMessage(2);
            payment.RestorePurchase();

            AliPayPlugin alipay = AliPayPlugin.GetInstance();
            alipay.InitPlugin();
            alipay.PurchaseItem("coin60,60 coins,A bag of coins,consumable");
            Robo.unityMessage(3);
            alipay.RestorePurchase();
            tgsdk.DestroyPlugin();

            for (String tag : new String[] {"TGSDK", "TyrantdbGameTracker"}) {
                for (String line : Robo.logs(tag)) {
                    System.out.println(tag + " " + line);
                }
            }
        } finally {
            server.stop();
        }
    }
}
