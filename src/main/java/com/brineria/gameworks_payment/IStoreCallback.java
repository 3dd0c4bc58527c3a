/*
 * Callback contract for store events: restored products, processed purchases with trade number,
 * failed purchases, and purchase requests with a mode.
 */
package com.brineria.gameworks_payment;

public interface IStoreCallback {
   public void OnRestoreCallback(String products);
   
   public void OnProcessPurchaseCallback(String PurchaseID, String errorCode,String TradeNo);
   
   public void OnPurchaseFailedCallback(String product, String errorCode);
   
   public void OnRequestPurchaseCallback(String requestid, String productid,String mode, String purchaseid);
}
