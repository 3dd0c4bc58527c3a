/*
 * Checks, without starting a game, the rules that purchase and restore rest on. These are how
 * Inventory stores, consumes and persists trades, which server answers ParseTradeData accepts, and
 * how AlipayFragment's PayResult picks a trade number. The private ParseTradeData is reached by
 * reflection on a fresh manager.
 */
package com.brineria.gameworks_payment;

import com.brineria.gameworks_payment.plugin.AlipayFragment;
import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.brineria.gameworks_payment.unity.Inventory;
import com.brineria.gameworks_payment.unity.TradeData;
import com.brineria.gameworks_payment.unity.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that purchase and restore rest on: the inventory, the server's trade data and Alipay's result. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void inventoryKeepsTradesUntilConsumed() {
        Inventory inventory = new Inventory();
        inventory.StoreIn("T1", "coin60", true, false);
        // A second StoreIn of T1 overwrites the first, so T1 ends up consumed and is not listed.
        inventory.StoreIn("T1", "coin60", true, true);
        inventory.StoreIn("T2", "coin60", true, false);
        inventory.StoreIn("T3", "noads", false, true);
        assertEquals(Boolean.TRUE, inventory.inventoryItemList.get("T1").HasConsumed);
        // Only T2 and T3 are unconsumed. sorted turns the unordered array into a list for the
        // comparison.
        assertEquals(Arrays.asList("T2", "T3"), sorted(inventory.SearchUnConsumedProducts()));

        // Only the call that names T2's own product removes T2. noads with T3 leaves T3 in place
        // with HasConsumed still false.
        inventory.SetConsumed("noads", "T2");
        inventory.SetConsumed("coin60", "T2");
        inventory.SetConsumed("noads", "T3");

        assertFalse(inventory.inventoryItemList.containsKey("T2"));
        assertEquals(Boolean.FALSE, inventory.inventoryItemList.get("T3").HasConsumed);
        assertArrayEquals(new String[] {"T3"}, inventory.SearchUnConsumedProducts());
    }

    @Test
    public void inventorySavesAndLoadsOnlyItsOwnFile() {
        Inventory inventory = new Inventory();
        inventory.StoreIn("T3", "noads", false, true);
        inventory.Save(RuntimeEnvironment.getApplication());
        Inventory loaded = new Inventory();
        loaded.Load(RuntimeEnvironment.getApplication());
        assertEquals("noads", loaded.inventoryItemList.get("T3").PurchaseID);

        // The same inventory written without the byte-order mark is ignored by Load, which leaves
        // the list empty.
        Utility.SaveToData(RuntimeEnvironment.getApplication(), Utility.JsonSerialize(inventory, false).getBytes(), "SYSTEMIAP_B1.dat");
        Inventory unmarked = new Inventory();
        unmarked.Load(RuntimeEnvironment.getApplication());
        assertTrue(unmarked.inventoryItemList.isEmpty());
    }

    @Test
    public void tradeDataNeedsAllFieldsOrARestoreValue() throws Exception {
        // A dopurchase answer with every field present is valid and exposes its tradeno and price.
        TradeData purchase = parse("{\"value\":\"b3JkZXI=\",\"out_trade_no\":\"T1\",\"state\":\"dopurchase\",\"paymethod\":\"alipay\",\"price\":\"6.00\"}");
        assertTrue(purchase.isVaild);
        assertEquals("T1", purchase.tradeno);
        assertEquals("6.00", purchase.price);
        // A restorepurchase answer is valid with only value and state.
        assertTrue(parse("{\"value\":\"e30=\",\"state\":\"restorepurchase\"}").isVaild);
        // Dropping price makes a dopurchase answer invalid.
        assertFalse(parse("{\"value\":\"b3JkZXI=\",\"out_trade_no\":\"T1\",\"state\":\"dopurchase\"}").isVaild);
        // A restore without value is invalid. Text that is not JSON gives an invalid result rather
        // than an exception.
        assertFalse(parse("{\"state\":\"restorepurchase\"}").isVaild);
        assertFalse(parse("not json").isVaild);
    }

    private static TradeData parse(String answer) throws Exception {
        // ParseTradeData is private, so it is invoked by reflection on a manager made with the
        // public constructor.
        Method parse = GameworkPaymentMgr.class.getDeclaredMethod("ParseTradeData", String.class);
        parse.setAccessible(true);
        return (TradeData) parse.invoke(new GameworkPaymentMgr(), answer);
    }

    @Test
    public void payResultPrefersAlipaysTradeNumber() {
        AlipayFragment fragment = new AlipayFragment();
        // PayResult is an inner class, so it is built through a fragment instance. The
        // out_trade_no inside result wins over the tradeno entry.
        assertEquals("T7", fragment.new PayResult(result("{\\\"alipay_trade_app_pay_response\\\":{\\\"out_trade_no\\\":\\\"T7\\\"}}", "T1")).getTradeno());
        // An empty result, like an unparseable one, falls back to the tradeno entry.
        assertEquals("T1", fragment.new PayResult(result("", "T1")).getTradeno());
        assertEquals("T1", fragment.new PayResult(result("{broken json}", "T1")).getTradeno());
        // A tradeno of 1 with an empty result comes back as the string null.
        assertEquals("null", fragment.new PayResult(result("", "1")).getTradeno());
    }

    /**
     * Wraps the given result and trade number in a raw map with status 9000 and purchase ID
     * coin60.
     */
    static Map<String, String> result(String result, String tradeNo) {
        Map<String, String> raw = new HashMap<String, String>();
        raw.put("resultStatus", "9000");
        raw.put("result", result);
        raw.put("purchaseid", "coin60");
        raw.put("tradeno", tradeNo);
        return raw;
    }

    static java.util.List<String> sorted(String[] items) {
        // Sorts in place before wrapping, so the caller's array is reordered too.
        Arrays.sort(items);
        return Arrays.asList(items);
    }
}
