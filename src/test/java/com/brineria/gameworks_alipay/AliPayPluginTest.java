/*
 * Drives the older Alipay plug-in as Unity would, then checks the Unity messages, toasts, dialogs
 * and the saved SYSTEMIAP.dat. One pay server serves the whole class. Each test starts a fresh
 * game activity and calls InitPlugin on the singleton. tearDown makes PayTask unpaid again, so
 * every test begins with payments failing. Within a test, the numbers passed to Robo.unityMessage
 * count up with each message expected.
 */
package com.brineria.gameworks_alipay;

import android.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment.unity.Utility;
import com.sybetec.nekobachi_cn.Robo;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import payserver.PayServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older Alipay plug-in as the game's scripts call it, against the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AliPayPluginTest {
    private static PayServer server;
    private UnityPlayerActivity game;
    private AliPayPlugin plugin;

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
        // Every test gets a new game activity before the plug-in singleton is fetched and
        // initialized.
        game = Robo.startGame(AliPayPlugin.class);
        plugin = AliPayPlugin.GetInstance();
        plugin.InitPlugin();
    }

    @After
    public void tearDown() {
        // PayTask's paid flag is static, so leaving it set would let the next test's first
        // purchase succeed.
        PayTask.setPaid(false);
    }

    @Test
    public void purchaseFailsUnpaidAndIsStoredWhenPaid() throws Exception {
        plugin.PurchaseItem("coin60,60 coins,A bag of coins,consumable");
        // Unpaid, the failure callback carries the purchase ID and the code 6001.
        assertEquals("GameworksAlipayMgr.OnPurchaseFailedCallback: coin60,6001", Robo.unityMessage(1));

        PayTask.setPaid(true);
        plugin.PurchaseItem("coin60,60 coins,A bag of coins,consumable");
        String processed = Robo.unityMessage(2);
        // The trade number is whatever follows the last comma, since the server assigns it. The
        // next lines rebuild the full message around it and require it to be all digits.
        String tradeNo = processed.substring(processed.lastIndexOf(',') + 1);
        assertEquals("GameworksAlipayMgr.OnProcessPurchaseCallback: coin60,9000," + tradeNo, processed);
        assertTrue(tradeNo.matches("\\d+"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The paid trade is written to SYSTEMIAP.dat, which is read back as UTF-8 and searched for
        // that trade number.
        assertTrue(new String(Utility.LoadFromData(game, "SYSTEMIAP.dat"), "UTF-8").contains(tradeNo));
    }

    @Test
    public void shortOrderHttpAndNetworkErrorsFailWith0000() throws Exception {
        // An order with only two comma fields fails with 0000.
        plugin.PurchaseItem("coin60,60 coins");
        assertEquals("GameworksAlipayMgr.OnPurchaseFailedCallback: coin60,0000", Robo.unityMessage(1));
        plugin.PurchaseItem("gems,Gems,Not on sale");
        assertEquals("GameworksAlipayMgr.OnPurchaseFailedCallback: gems,0000", Robo.unityMessage(2));

        // With the server stopped the request cannot connect, which also ends in 0000.
        server.stop();
        try {
            plugin.PurchaseItem("coin60,60 coins,A bag of coins");
            assertEquals("GameworksAlipayMgr.OnPurchaseFailedCallback: coin60,0000", Robo.unityMessage(3));
        } finally {
            // Restarted in finally and stored back in the static field, so later tests and
            // stopServer find a running server even when the assertion fails.
            server = Robo.payServer();
        }
    }

    @Test
    public void restoreSendsTheSavedTrades() throws Exception {
        plugin.RestorePurchase();
        // With nothing saved, restore makes no request, so no line is logged under RequestAlipay.
        assertTrue(Robo.logs("RequestAlipay").isEmpty());

        PayTask.setPaid(true);
        plugin.PurchaseItem("noads,No ads,Removes the ads");
        // Takes the purchase's message, so that after the restart the count goes on at 2.
        Robo.unityMessage(1);

        // the game starts anew: InitPlugin loads the saved trades
        Robo.startGame(AliPayPlugin.class);
        plugin = AliPayPlugin.GetInstance();
        plugin.InitPlugin();
        // RecoverPurchase lists the saved unconsumed product IDs, each followed by a comma, so one
        // trade gives noads, in the message.
        plugin.RecoverPurchase();
        assertEquals("GameworksAlipayMgr.OnRestoreCallback: noads,", Robo.unityMessage(2));

        // With ForceServerTestEnabled set, RestorePurchase answers with an empty restore callback.
        plugin.ForceServerTestEnabled = true;
        plugin.RestorePurchase();
        assertEquals("GameworksAlipayMgr.OnRestoreCallback: ", Robo.unityMessage(3));
    }

    @Test
    public void helpersAnswerFromTheDeviceAndAssets() {
        plugin.ShowAlartDialog("Title", "Text");
        assertEquals("Title", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertTrue(plugin.ReadTextFileFromAssets("gamepayConf.json").contains("UseDebugMode"));
        assertTrue(plugin.GetNetworkAndIMEI());
        plugin.SaveInventory();
        // SaveInventory writes the byte-order mark, so the file starts with U+FEFF followed by the
        // JSON object.
        assertTrue(new String(Utility.LoadFromData(game, "SYSTEMIAP.dat")).startsWith("\uFEFF{"));
    }

    @Test
    public void setConsumedMarksOnlyTheTradeOfThatProduct() {
        Inventory inventory = new Inventory();
        inventory.StoreIn("T1", "coin60", true, false);
        inventory.StoreIn("T2", "noads", false, true);
        inventory.StoreIn("T3", "coin60", true, false);

        // Trace: noads with T1 changes nothing, because T1 was stored for coin60. coin60 with T1
        // removes T1. noads with T2 keeps T2 with HasConsumed false.
        inventory.SetConsumed("noads", "T1");
        inventory.SetConsumed("coin60", "T1");
        inventory.SetConsumed("noads", "T2");

        assertFalse(inventory.inventoryItemList.containsKey("T1"));
        assertEquals(Boolean.FALSE, inventory.inventoryItemList.get("T2").HasConsumed);
        // The returned trade numbers come in no fixed order, so they are sorted before the
        // comparison.
        String[] left = inventory.SearchUnConsumedProducts();
        java.util.Arrays.sort(left);
        assertArrayEquals(new String[] {"T2", "T3"}, left);
    }

    @Test
    public void parseTradeNoReadsTheOrderString() throws Exception {
        Method parse = AliPayPlugin.class.getDeclaredMethod("ParseTradeNo", String.class);
        parse.setAccessible(true);
        // ParseTradeNo is private and reached by reflection. It finds out_trade_no inside the
        // URL-encoded biz_content.
        assertEquals("T42", parse.invoke(plugin, "app_id=a&biz_content=%7B%22out_trade_no%22%3A%22T42%22%2C%22total_amount%22%3A%226.00%22%7D"));
        // When biz_content has no out_trade_no, the result is the empty string, not null.
        assertEquals("", parse.invoke(plugin, "app_id=a&biz_content=%7B%7D"));
    }

    @Test
    public void payResultPrefersAlipaysTradeNumber() {
        Map<String, String> raw = new HashMap<String, String>();
        // When the result JSON holds an out_trade_no, it wins over the tradeno entry.
        raw.put("result", "{\\\"alipay_trade_app_pay_response\\\":{\\\"out_trade_no\\\":\\\"T7\\\"}}");
        raw.put("tradeno", "T1");
        assertEquals("T7", new PayResult(raw).getTradeno());
        // Unparseable result JSON falls back to the tradeno entry.
        raw.put("result", "{broken json}");
        assertEquals("T1", new PayResult(raw).getTradeno());
        // A tradeno of 1 together with a broken result yields the string null.
        raw.put("tradeno", "1");
        assertEquals("null", new PayResult(raw).getTradeno());
    }
}
