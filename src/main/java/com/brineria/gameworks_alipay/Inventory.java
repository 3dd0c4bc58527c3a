/*
 * Keeps a persisted record of payment trades keyed by trade number. The plugin adds a trade after
 * a successful payment and lists the trade numbers still to confirm for a restore request. It then
 * applies the server's answer through SetConsumed. Load and Save round-trip the whole object as
 * JSON in the app data file SYSTEMIAP.dat.
 */
package com.brineria.gameworks_alipay;

import android.content.Context;
import android.util.Log;

import com.brineria.gameworks_payment.unity.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// 支付缓存数据库

public class Inventory {

	/**
	 * TreeMap keeps trades sorted by trade number.
	 */
	public Map<String, InventoryItem> inventoryItemList = new TreeMap<String, InventoryItem>();

	/**
	 * The first record for a trade number wins; later calls with the same trade number change
	 * nothing.
	 */
	public void StoreIn(String pTradeNo, String pPurchaseID, Boolean isConsumable, Boolean hasConsumed) {
		Log.d("Alipay Inventory", String.format("TradeNo:%s,PurchaseID:%s", pTradeNo, pPurchaseID));
		if(!inventoryItemList.containsKey(pTradeNo)) { // 是否存在的检查基于TradeNo
			inventoryItemList.put(pTradeNo, new InventoryItem(pPurchaseID, pTradeNo, isConsumable, hasConsumed));
		} 
	}

	/**
	 * Matches on both product ID and trade number. An unconsumed consumable is removed from the
	 * inventory; a non-consumable is kept with HasConsumed reset to false. Iterating over a copy
	 * of the keys lets entries be removed during the loop.
	 */
	public void SetConsumed(String pProductID, String pTradeNo) {		
		for(String key: new ArrayList<String>(inventoryItemList.keySet())) { 
			InventoryItem tItem = inventoryItemList.get(key);
			if(pProductID.equals(tItem.PurchaseID) && pTradeNo.equals(tItem.TradeNo)) {
				if(tItem.IsConsumable == true && tItem.HasConsumed == false) {
					tItem.HasConsumed = true;
					inventoryItemList.remove(key);
				} else if (tItem.IsConsumable == false) {
					tItem.IsConsumable = false;
					tItem.HasConsumed = false;
					inventoryItemList.remove(key);
					inventoryItemList.put(key, tItem);
				}
			}				
		}		
	}

	public String[] SearchUnConsumedProducts() {
		Set<String> strSets = new HashSet<String>();
		for(String key: inventoryItemList.keySet()) {
			InventoryItem tItem = inventoryItemList.get(key);
			// Items the plugin stores after a payment have HasConsumed true. So only
			// non-consumables and unconsumed consumables are listed, and the set removes
			// duplicates.
			if(tItem.HasConsumed == true && tItem.IsConsumable == true) {
				continue;
			} else {
				strSets.add(tItem.TradeNo);
			}
		}
		String[] dst = new String[strSets.size()];
		Object[] array = strSets.toArray();
		for(int i = 0; i < strSets.size(); i ++) {
			dst[i] = (String) array[i];
		}
		return dst;
	}
	
	public void Load(Context context) {
		byte[] data = Utility.LoadFromData(context, "SYSTEMIAP.dat");
		if(data != null) {
			try {
				String res = new String(data, "UTF-8");
				// Only content starting with a U+FEFF mark is parsed, after the mark is stripped;
				// other content leaves the current list untouched.
				if (res != null && res.startsWith("\uFEFF")) {
					res = res.substring(1);
					Inventory etemp = Utility.JsonDeserialize(res, Inventory.class);
					this.inventoryItemList = etemp.inventoryItemList;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void Save(Context context) {		
		try {
			byte[] data = Utility.JsonSerialize(this, true).getBytes("UTF-8");
			Utility.SaveToData(context, data, "SYSTEMIAP.dat");		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}

	public class InventoryItem {
		public String PurchaseID; // 购买ID，一对多
		public String TradeNo; // 交易编号，一对一
		public Boolean IsConsumable; // 是否为消耗性道具
		public Boolean HasConsumed; // 是否已经被消耗掉
		public InventoryItem(String purchaseID, String tradeNo, boolean isConsumable, boolean hasConsumed) {
			this.PurchaseID = purchaseID;
			this.TradeNo = tradeNo;
			this.IsConsumable = isConsumable;
			this.HasConsumed = hasConsumed;
		}
	}

}
