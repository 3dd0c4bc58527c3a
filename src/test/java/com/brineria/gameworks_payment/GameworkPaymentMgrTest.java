/*
 * Exercises the unified pay manager as Unity would. PurchaseItem opens a pay-method dialog, and
 * clicking row 0 picks Alipay while row 1 picks WeChat Pay. Outcomes return as Unity messages,
 * read in order with a counter that runs within each test. On the Alipay path, PayTask's static
 * paid flag decides success. On the WeChat path a PayReq goes out, and a WXPayEntryActivity
 * launched with an errCode delivers the result. tearDown clears both static flags. One server
 * serves the whole class and is replaced in the static field when a test stops it.
 */
package com.brineria.gameworks_payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment.plugin.IPaymentFragment;
import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.brineria.gameworks_payment.unity.Utility;
import com.sybetec.nekobachi_cn.Robo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import payserver.PayServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unified pay plug-in as the game's scripts call it, against the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameworkPaymentMgrTest {
    private static PayServer server;
    private UnityPlayerActivity game;
    private GameworkPaymentMgr mgr;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Robo.payServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts a fresh game activity and then takes the manager singleton.
        game = Robo.startGame(GameworkPaymentMgr.class);
        mgr = GameworkPaymentMgr.GetInstance();
    }

    @After
    public void tearDown() {
        // Both flags are static and would otherwise carry over into later tests.
        PayTask.setPaid(false);
        WXAPIFactory.setWXAppInstalled(false);
    }

    /** Unity's PurchaseItem, then a pick in the pay-method dialog. */
    private void purchase(String order, int row) {
        mgr.PurchaseItem(order);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(row);
    }

    @Test
    public void setUpAddsTheFragmentsAndHandsThemTheConfig() {
        // Idling the main looper runs pending fragment transactions before the fragments are
        // looked up.
        shadowOf(game.getMainLooper()).idle();
        FragmentManager fragments = game.getFragmentManager();
        assertTrue(mgr.isLoaded());
        // The manager is itself a fragment, found under its class name as tag, alongside one
        // fragment for each pay method.
        assertSame(mgr, fragments.findFragmentByTag("GameworkPaymentMgr"));
        assertTrue(((IPaymentFragment) fragments.findFragmentByTag("AliPayPlugin")).IsPluginLoaded());
        assertTrue(((IPaymentFragment) fragments.findFragmentByTag("WxPayPlugin")).IsPluginLoaded());
    }

    @Test
    public void alipayPurchaseFailsUnpaidAndIsStoredWhenPaid() throws Exception {
        purchase("coin60,60 coins,A bag of coins", 0);
        // Message 1 is the request callback, split on ": " and then on commas into trade number,
        // purchase ID, price and pay method; here request[2] is 6.00.
        String[] request = Robo.unityMessage(1).split(": ")[1].split(",");
        // Robo.unity().get(0) is that same first message; this line checks its callback name.
        assertEquals("GameworkPaymentMgr.OnRequestPurchaseCallback", Robo.unity().get(0).split(": ")[0]);
        assertEquals("coin60", request[1]);
        assertEquals("6.00", request[2]);
        assertEquals("alipay", request[3]);
        // Unpaid, Alipay's 6001 is passed on as the failure code.
        assertEquals("GameworkPaymentMgr.OnPurchaseFailedCallback: coin60,6001", Robo.unityMessage(2));

        PayTask.setPaid(true);
        purchase("coin60,60 coins,A bag of coins", 0);
        // In the paid run, message 3 is the new request, and its first field is the trade number
        // the server made.
        String tradeNo = Robo.unityMessage(3).split(": ")[1].split(",")[0];
        // Unlike a failure, the success callback adds the trade number and the price after the
        // code 9000.
        assertEquals("GameworkPaymentMgr.OnProcessPurchaseCallback: coin60,9000," + tradeNo + ",6.00", Robo.unityMessage(4));
        // The unified manager saves to SYSTEMIAP_B1.dat, not to the older plug-in's SYSTEMIAP.dat.
        assertTrue(new String(Utility.LoadFromData(game, "SYSTEMIAP_B1.dat"), "UTF-8").contains(tradeNo));
    }

    @Test
    public void wxpayPurchaseSendsThePrepayAndTakesWeChatsResult() throws Exception {
        WXAPIFactory.setWXAppInstalled(true);
        purchase("coin60,60 coins,A bag of coins", 1);
        String[] request = Robo.unityMessage(1).split(": ")[1].split(",");
        assertEquals("wxpay", request[3]);
        // The PayReq is not recorded at once, so the test idles until WXAPIFactory holds one.
        Robo.idleUntil(() -> WXAPIFactory.lastRequest != null);
        PayReq req = (PayReq) WXAPIFactory.lastRequest;
        assertEquals("wx_dev_app_id", req.appId);
        // Both prepayId and extData are built from the trade number in request[0].
        assertEquals("wx" + request[0], req.prepayId);
        assertEquals(request[0], req.extData);

        // Launching WXPayEntryActivity with errCode 0 delivers WeChat's result to the app.
        Robolectric.buildActivity(com.sybetec.nekobachi_cn.wxapi.WXPayEntryActivity.class, weChatResult(0)).setup();

        // errCode 0 becomes code 9000, followed by the request's trade number and price.
        assertEquals("GameworkPaymentMgr.OnProcessPurchaseCallback: coin60,9000," + request[0] + ",6.00", Robo.unityMessage(2));
    }

    @Test
    public void wxpayWithoutWeChatAlertsAndFails() throws Exception {
        purchase("coin60,60 coins,A bag of coins", 1);

        // Without WeChat installed, message 2 follows the request and fails with 4000.
        assertEquals("GameworkPaymentMgr.OnPurchaseFailedCallback: coin60,4000", Robo.unityMessage(2));
        // The apology alert is identified by its title.
        assertEquals("很抱歉", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    /** Both WXPayEntryActivity copies turn WeChat's errCode into the plug-in's codes, and a request into OnRequestPurchaseCallback. */
    @Test
    public void weChatResultsBecomePaymentCodes() throws Exception {
        // Each row pairs an errCode with the expected message tail. 0 gives 9000, -1 gives 4000,
        // -2 gives 6001, -5 gives 6004, and an intent without errCode gives the request callback.
        String[][] cases = {{"0", "OnProcessPurchaseCallback: noads,9000,T1,12.00"}, {"-1", "OnPurchaseFailedCallback: noads,4000"},
                {"-2", "OnPurchaseFailedCallback: noads,6001"}, {"-5", "OnPurchaseFailedCallback: noads,6004"},
                {"request", "OnRequestPurchaseCallback: T1,noads,12.00,wxpay"}};
        int count = 0;
        for (Class<? extends Activity> entry : Arrays.asList(com.sybetec.nekobachi_cn.wxapi.WXPayEntryActivity.class,
                com.brineria.gameworks_payment.sample.wxapi.WXPayEntryActivity.class)) {
            for (String[] c : cases) {
                // Purchase, trade and price are set again before every launch, because the
                // expected messages are built from these values.
                mgr.CurrentPurchaseID = "noads";
                mgr.CurrentTradeNo = "T1";
                mgr.CurrentPrice = "12.00";
                // The request case starts from an errCode 0 intent and then removes errCode,
                // leaving only the command type.
                Intent intent = weChatResult(c[0].equals("request") ? 0 : Integer.parseInt(c[0]));
                if (c[0].equals("request")) {
                    intent.removeExtra(WXAPIFactory.EXTRA_ERR_CODE);
                }
                Robolectric.buildActivity(entry, intent).setup();
                // The counter runs across both entry classes, ten messages in all. The class name
                // in the assertion message shows which copy failed.
                assertEquals(entry.getName(), "GameworkPaymentMgr." + c[1], Robo.unityMessage(++count));
            }
        }
    }

    private Intent weChatResult(int errCode) {
        // Carries the pay command type and errCode under the extra keys that WXAPIFactory defines.
        return new Intent(game, com.sybetec.nekobachi_cn.wxapi.WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
    }

    @Test
    public void cancelShortOrderHttpAndNetworkErrorsFailWith0000() throws Exception {
        mgr.PurchaseItem("coin60,60 coins,A bag of coins");
        // Cancelling the pay-method dialog fails with 0000 and echoes the whole order string, not
        // only the purchase ID.
        ShadowAlertDialog.getLatestDialog().cancel();
        assertEquals("GameworkPaymentMgr.OnPurchaseFailedCallback: coin60,60 coins,A bag of coins,0000", Robo.unityMessage(1));

        // An order of only two fields fails with 0000 once Alipay is picked.
        purchase("coin60,60 coins", 0);
        assertEquals("GameworkPaymentMgr.OnPurchaseFailedCallback: coin60,0000", Robo.unityMessage(2));

        purchase("gems,Gems,Not on sale", 0);
        assertEquals("GameworkPaymentMgr.OnPurchaseFailedCallback: gems,0000", Robo.unityMessage(3));

        // With the server stopped the request cannot connect. finally restarts it and stores it
        // back in the static field.
        server.stop();
        try {
            purchase("coin60,60 coins,A bag of coins", 0);
            assertEquals("GameworkPaymentMgr.OnPurchaseFailedCallback: coin60,0000", Robo.unityMessage(4));
        } finally {
            server = Robo.payServer();
        }
    }

    @Test
    public void restoreSendsTheSavedTradesAndMarksThem() throws Exception {
        mgr.RestorePurchase();
        // An empty restore is checked only through its log line.
        assertTrue(Robo.logs("GameworkPaymentMgr").contains("Restore Test: true, false"));

        PayTask.setPaid(true);
        purchase("noads,No ads,Removes the ads,false", 0);
        // The request message gives the trade number. Message 2, the success, is only consumed.
        String tradeNo = Robo.unityMessage(1).split(": ")[1].split(",")[0];
        Robo.unityMessage(2);

        // the game starts anew: the manager loads the saved trades
        Robo.startGame(GameworkPaymentMgr.class);
        mgr = GameworkPaymentMgr.GetInstance();
        // After the restart the saved trade is still unconsumed, so it is the only one listed.
        assertArrayEquals(new String[] {tradeNo}, mgr.CurrentInventory.SearchUnConsumedProducts());
        mgr.RecoverPurchase();
        // RecoverPurchase answers with the saved product IDs, each followed by a comma.
        assertEquals("GameworkPaymentMgr.OnRestoreCallback: noads,", Robo.unityMessage(3));

        mgr.ForceServerTestEnabled = true;
        mgr.RestorePurchase();
        assertEquals("GameworkPaymentMgr.OnRestoreCallback: ", Robo.unityMessage(4));
        // The forced server path logs the fixed test trade numbers it sends, and the restore comes
        // back empty.
        assertTrue(Robo.logs("GameworkPaymentMgr").contains("Restore Test:Send data - [DEBUG_TEST1,DEBUG_TEST2]"));
    }

    @Test
    public void helpersAnswerFromTheDeviceAndAssets() {
        mgr.ShowAlartDialog("Title", "Text");
        assertEquals("Title", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertTrue(mgr.ReadTextFileFromAssets("gamepayConf.json").contains("PRUCHASE_BASE_URL"));
        assertTrue(mgr.GetNetworkAndIMEI());
        // Stores a trade directly so that the saved file has something to search for.
        mgr.CurrentInventory.StoreIn("T9", "noads", false, true);
        mgr.SaveInventory();
        assertTrue(new String(Utility.LoadFromData(game, "SYSTEMIAP_B1.dat")).contains("T9"));
    }

    @Test
    public void payListRowsShowIconAndName() {
        mgr.PurchaseItem("coin60,60 coins,A bag of coins");
        // The dialog's list adapter must have exactly two rows.
        ListAdapter adapter = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(2, adapter.getCount());
        for (int row = 0; row < 2; row++) {
            // getView gets neither a recycled view nor a parent, so each row is newly inflated.
            View view = adapter.getView(row, null, null);
            ImageView icon = view.findViewById(R.id.list_item_icon);
            // Row 0 must show the Alipay icon and row 1 the WeChat Pay icon, checked by the
            // resource each drawable was created from.
            assertEquals(row == 0 ? R.drawable.g_icon_alipay : R.drawable.g_icon_wxpay, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(adapter.getItem(row), ((TextView) view.findViewById(R.id.list_item_info)).getText().toString());
        }
    }
}
