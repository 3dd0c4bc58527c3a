/*
 * Callbacks through which the payment flow reports purchase success, purchase failure and restored
 * trades.
 */
package com.brineria.gameworks_alipay;

// 支付回调

public interface IStoreCallback {

	public void OnProcessPurchaseCallback(String PurchaseID, String result, String tradeNo);
	public void OnPurchaseFailedCallback(String PurchaseID, String result);
	public void OnRestoreCallback(String trades);
	
}
