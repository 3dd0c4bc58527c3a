/*
 * Runs Alipay payments for the Unity payment manager and reports each outcome back to it.
 * InitPlugin attaches this headless fragment to Unity's current activity and keeps the manager,
 * and SetEnvironment marks the plugin loaded. ExecutePay calls the Alipay SDK on a new background
 * thread and adds the purchase ID and trade number to the SDK's result map. It then posts the map
 * to a Handler, so toasts, callbacks and the inventory save run on the thread that created the
 * fragment. There, PayResult reduces the map to a status, purchase ID and trade number, and the
 * outcome goes to the manager through the IStoreCallback methods.
 */
package com.brineria.gameworks_payment.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment.IStoreCallback;
import com.brineria.gameworks_payment.unity.GamepayConst;
import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.brineria.gameworks_payment.unity.Utility;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class AlipayFragment extends Fragment implements IPaymentFragment, IStoreCallback {
    private Activity mActivity;
    private GameworkPaymentMgr mParent;
    private final String DEBUG_TAG = "AliPayPlugin";
    private boolean isLoaded = false;
    private String mAppId = null;
    private String mChannelId = null;
    private final int SDK_PAY_FLAG = 1;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so
     * results sent from the pay thread are handled there, not on the worker.
     */
    private Handler mAliPayHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map) msg.obj);
                    Log.d(DEBUG_TAG, payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    String purchaseID = payResult.getPurchaseid();
                    String tradeNo = payResult.getTradeno();
                    // Only an exact match with RESULT_CODE_SUCCESS counts as success; any other
                    // status, including null, takes the failure branch.
                    if (TextUtils.equals(resultStatus, GamepayConst.RESULT_CODE_SUCCESS)) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        OnProcessPurchaseCallback(purchaseID, resultStatus, tradeNo);
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        // A missing status is replaced so the failure callback always receives a
                        // non-null code.
                        if (resultStatus == null) {
                            resultStatus = GamepayConst.RESULT_CODE_UNKNOWN;
                        }
                        OnPurchaseFailedCallback(purchaseID, resultStatus);
                    }
                    // The inventory is saved after either outcome, once the manager has been
                    // notified.
                    mParent.CurrentInventory.Save(mActivity);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Parses the raw SDK map by key: resultStatus, result, memo, and the purchaseid and tradeno
     * entries that ExecutePay adds; other keys are ignored.
     */
    public class PayResult {
        private String memo;
        private String purchaseid;
        private String reftradeno;
        private String resultStatus;
        private String result = null;
        private String tradeno = null;

        /**
         * Mirrors the JSON response held in the result string; only out_trade_no is read.
         */
        public class TAlipay_trade_app_pay_response {
            public String app_id;
            public String charset;
            public String code;
            public String msg;
            public String out_trade_no;
            public String seller_id;
            public String timestamp;
            public String total_amount;
            public String trade_no;
        }

        /**
         * Top-level shape of the result JSON, wrapping the response object with its signature
         * fields.
         */
        public class TResult {
            public TAlipay_trade_app_pay_response alipay_trade_app_pay_response;
            public String sign;
            public String sign_type;
        }

        public PayResult(Map<String, String> rawResult) {
            if (rawResult != null) {
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        this.resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        this.result = rawResult.get(key);
                        try {
                            // Parsing is tried only when the result is longer than 4 characters
                            // and contains a brace; backslashes are stripped first so escaped
                            // quotes become plain JSON. Any exception, such as malformed JSON or a
                            // missing response object, leaves tradeno null, so getTradeno falls
                            // back to the trade number passed to ExecutePay.
                            if (this.result.length() > 4) {
                                if (this.result.contains("{")) {
                                    String presult = this.result.replace("\\", "");
                                    Log.d(DEBUG_TAG, "Get result:" + presult);
                                    TResult tResult = Utility.JsonDeserialize(presult, TResult.class);
                                    TAlipay_trade_app_pay_response resp = tResult.alipay_trade_app_pay_response;
                                    this.tradeno = resp.out_trade_no;
                                }
                            }
                        } catch (Exception e) {
                            this.tradeno = null;
                        }
                    } else if (TextUtils.equals(key, "memo")) {
                        this.memo = rawResult.get(key);
                    } else if (TextUtils.equals(key, "purchaseid")) {
                        this.purchaseid = rawResult.get(key);
                        Log.d(DEBUG_TAG, "Get purchaseid:" + this.purchaseid);
                    } else if (TextUtils.equals(key, "tradeno")) {
                        this.reftradeno = rawResult.get(key);
                        Log.d(DEBUG_TAG, "Get tradeno:" + this.reftradeno);
                    }
                }
            }
        }

        public String toString() {
            return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
        }

        public String getResultStatus() {
            return this.resultStatus;
        }

        public String getMemo() {
            return this.memo;
        }

        public String getResult() {
            return this.result;
        }

        public String getPurchaseid() {
            return this.purchaseid;
        }

        /**
         * Prefers the out_trade_no parsed from the result, otherwise the tradeno added by
         * ExecutePay; values of one character or less count as absent and give the string "null".
         * For example, tradeno "" returns "null" without consulting reftradeno, while tradeno null
         * and reftradeno "T123" returns "T123".
         */
        public String getTradeno() {
            if (this.tradeno != null) {
                if (this.tradeno.length() > 1) {
                    return this.tradeno;
                }
            } else if (this.reftradeno != null && this.reftradeno.length() > 1) {
                return this.reftradeno;
            }
            return "null";
        }
    }

    @Override
    public boolean IsPluginLoaded() {
        return this.isLoaded;
    }

    @Override
    public void InitPlugin(GameworkPaymentMgr parent) {
        // The transaction only adds the fragment under its tag; the manager and activity fields
        // are set right after, and the pay handler depends on both.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this, "AliPayPlugin").commit();
        this.mParent = parent;
        this.mActivity = UnityPlayer.currentActivity;
    }

    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        // Loading is flagged here, not in InitPlugin; the app and channel IDs are stored but not
        // read elsewhere in this class.
        this.isLoaded = true;
        this.mAppId = app_id;
        this.mChannelId = channel_id;
    }

    @Override
    public void ExecutePay(final String orderInfo, final String purchaseID, final String tradeNo) {
        Log.d(DEBUG_TAG, "[Alipay Execute]Get方式请求，result--->" + orderInfo);
        // An empty order string starts nothing and sends no callback.
        if (orderInfo.length() > 0) {
            final Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the payment flow ends, which is why it runs on its own
                    // thread.
                    PayTask alipay = new PayTask(mActivity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // These two entries let PayResult recover the purchase ID and the fallback
                    // trade number when the result arrives.
                    result.put("purchaseid", purchaseID);
                    result.put("tradeno", tradeNo);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mAliPayHandle.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * The four callbacks pass their arguments to the manager unchanged.
     */
    @Override
    public void OnProcessPurchaseCallback(String PurchaseID, String result, String tradeNo) {
        this.mParent.OnProcessPurchaseCallback(PurchaseID, result, tradeNo);
    }

    @Override
    public void OnPurchaseFailedCallback(String product, String result) {
        this.mParent.OnPurchaseFailedCallback(product, result);
    }

    @Override
    public void OnRestoreCallback(String products) {
        this.mParent.OnRestoreCallback(products);
    }

    @Override
    public void OnRequestPurchaseCallback(String requestid, String productid, String mode, String purchaseid) {
        this.mParent.OnRequestPurchaseCallback(requestid, productid, mode, purchaseid);
    }

    /**
     * Unlike the handler path, this checks for a missing inventory before saving.
     */
    public void SaveInventory() {
        if (this.mParent.CurrentInventory != null) {
            this.mParent.CurrentInventory.Save(this.mActivity);
        }
    }
}
