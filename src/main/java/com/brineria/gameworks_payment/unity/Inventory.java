/*
 * Keeps a record of purchases keyed by trade number and persists it as JSON in the
 * "SYSTEMIAP_B1.dat" data file through Utility. StoreIn adds or replaces an entry, SetConsumed
 * drops consumable entries once consumed, and SearchUnConsumedProducts returns the trade numbers
 * still pending. Load restores the stored map, and Save must be called after changes because no
 * method here writes on its own.
 */
package com.brineria.gameworks_payment.unity;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Inventory {

	/**
	 * A sorted map keyed by trade number; each item repeats that key in its TradeNo field.
	 */
	public Map<String, InventoryItem> inventoryItemList;
	
	public class InventoryItem
	{
		public String PurchaseID;
		public String TradeNo;
		public Boolean IsConsumable;
		public Boolean HasConsumed;
		
		public InventoryItem(String purchaseID,String tradeNo,boolean isConsumable,boolean hasConsumed)
		{
			PurchaseID = purchaseID;
			TradeNo = tradeNo;
			IsConsumable = isConsumable;
			HasConsumed = hasConsumed;
		}
	}

	public Inventory() {

		inventoryItemList = new TreeMap<String, InventoryItem>();

	}

	public void StoreIn(String pTradeNo,String pPurchaseID,Boolean isConsumable,Boolean hasConsumed) {
		Log.d("Inventory",String.format("TradeNo:%s,PurchaseID:%s",pTradeNo,pPurchaseID));
		// Both branches put the same new item, so storing an existing trade number replaces the
		// earlier entry.
		if (inventoryItemList.containsKey(pTradeNo) == false) {
			inventoryItemList.put(pTradeNo, new InventoryItem(pPurchaseID, pTradeNo,isConsumable,hasConsumed));
		} else {
			inventoryItemList.put(pTradeNo, new InventoryItem(pPurchaseID, pTradeNo,isConsumable,hasConsumed));
		}
	}

	/**
	 * An entry matches only when both PurchaseID and TradeNo are equal. A consumable not yet
	 * consumed is removed; a non-consumable is reset and kept under its key; a consumable already
	 * consumed is left untouched.
	 */
	public void SetConsumed(String pProductID,String pTradeNo) {
		// iterate over a copy of the keys, entries are removed inside the loop
		for (String key : new ArrayList<String>(inventoryItemList.keySet())) {
			InventoryItem tItem = inventoryItemList.get(key);
			if (tItem.PurchaseID != null && tItem.PurchaseID.equals(pProductID)
					&& tItem.TradeNo != null && tItem.TradeNo.equals(pTradeNo)) {
				if (tItem.IsConsumable == true && tItem.HasConsumed == false) {
					tItem.IsConsumable = true;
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

		for (String key : inventoryItemList.keySet()) {
			InventoryItem tItem = inventoryItemList.get(key);
			// Only consumed consumables are skipped; collecting into a set collapses duplicate
			// trade numbers, and the returned order follows the HashSet, so it is not sorted.
			if (tItem.HasConsumed == true && tItem.IsConsumable == true) {
				continue;
			} else {
				strSets.add(tItem.TradeNo);
			}
		}

		String[] dst = new String[strSets.size()];
		Object[] array = strSets.toArray();
		for (int i = 0; i < strSets.size(); i++) {
			dst[i] = (String) array[i];
		}

		return dst;

	}

	public void Load(Context context) {
		byte[] data = Utility.LoadFromData(context, "SYSTEMIAP_B1.dat");
		String res;
		if (data != null) {
			try {
				res = new String(data, "UTF-8");
				Inventory etemp;
				// Only content beginning with the byte-order mark is parsed; the mark is stripped
				// first, and any other content leaves the current map unchanged.
				if (res != null && res.startsWith("\uFEFF")) {
					res = res.substring(1);

					etemp = Utility.JsonDeserialize(res, Inventory.class);
					this.inventoryItemList = etemp.inventoryItemList;
				}
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure the map is reset to empty.
				inventoryItemList = new TreeMap<String, InventoryItem>();
				e.printStackTrace();
			}
		}
	}

	public void Save(Context context) {
		try {
			// The whole object is serialized, so its inventoryItemList field is what Load reads
			// back.
			String str = Utility.JsonSerialize(this,true);
			Log.i("Inventory", "Save:" + str);
			byte[] data = str.getBytes("UTF-8");
			Utility.SaveToData(context, data, "SYSTEMIAP_B1.dat");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
