/*
 * Contract that payment plugins implement: attach to a manager, receive app and channel IDs, and
 * start a payment.
 */
package com.brineria.gameworks_payment.plugin;

import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;

public interface IPaymentFragment {
    void ExecutePay(String orderInfo, String purchaseID, String tradeNo);

    void InitPlugin(GameworkPaymentMgr parent);

    boolean IsPluginLoaded();

    void SetEnvironment(String app_id, String channel_id);
}
