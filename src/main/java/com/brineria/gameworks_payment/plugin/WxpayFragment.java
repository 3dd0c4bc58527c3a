/*
 * Starts WeChat Pay payments for the Unity payment manager. InitPlugin attaches this headless
 * fragment and keeps the manager; SetEnvironment stores the app ID that every WXAPIFactory call
 * uses and marks the plugin loaded, so it has to run before ExecutePay. ExecutePay checks that
 * WeChat is installed, then on a background thread reads orderInfo as a JSON string map, builds a
 * PayReq and sends it. This class reports only failures that happen before the request is sent,
 * through the manager's OnPurchaseFailedCallback.
 */
package com.brineria.gameworks_payment.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brineria.gameworks_payment.IStoreCallback;
import com.brineria.gameworks_payment.unity.GamepayConst;
import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class WxpayFragment extends Fragment implements IPaymentFragment, IStoreCallback {
    private IWXAPI api;
    private Activity mActivity;
    private GameworkPaymentMgr mParent;
    private final String DEBUG_TAG = "WxpayPlugin";
    private boolean isLoaded = false;
    private String mAppId = null;
    private String mChannelId = null;

    @Override
    public boolean IsPluginLoaded() {
        return this.isLoaded;
    }

    @Override
    public void InitPlugin(GameworkPaymentMgr parent) {
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(this, "WxPayPlugin").commit();
        this.mActivity = UnityPlayer.currentActivity;
        this.mParent = parent;
    }

    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        this.mAppId = app_id;
        this.mChannelId = channel_id;
        this.isLoaded = true;
    }

    @Override
    public void ExecutePay(final String orderInfo, final String purchaseID, final String tradeNo) {
        // When WeChat is missing or unsupported, a dialog is shown and the purchase fails with
        // RESULT_CODE_FAIL before any thread starts.
        if (!isWXAppInstalledAndSupported()) {
            this.mParent.ShowAlartDialog("很抱歉", "您没有安装微信，暂时无法使用微信支付功能。");
            OnPurchaseFailedCallback(purchaseID, GamepayConst.RESULT_CODE_FAIL);
            return;
        }
        Log.d(DEBUG_TAG, "[Wxpay Execute]Get方式请求，result--->" + orderInfo);
        // A fresh API object is made on each call and kept in the field that the worker thread
        // reads to send the request.
        this.api = WXAPIFactory.createWXAPI(this.mActivity, this.mAppId);
        Log.d(DEBUG_TAG, "[Wxpay Execute]通过微信api请求订单");
        if (orderInfo.length() > 0) {
            final Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    GsonBuilder gb = new GsonBuilder().enableComplexMapKeySerialization();
                    Gson g = gb.create();
                    Map<String, String> map = g.fromJson(orderInfo, new TypeToken<Map<String, String>>() {
                    }.getType());
                    // Only a map that contains prepayid is sent; any other parse result falls
                    // through to the failure callback on the worker thread.
                    if (map != null && map.containsKey("prepayid")) {
                        PayReq req = new PayReq();
                        req.appId = map.get("appid");
                        req.partnerId = map.get("partnerid");
                        req.prepayId = map.get("prepayid");
                        req.nonceStr = map.get("noncestr");
                        req.timeStamp = map.get("timestamp");
                        req.packageValue = map.get("package");
                        req.sign = map.get("sign");
                        // The trade number rides in extData, which the WeChat SDK returns with the
                        // payment response.
                        req.extData = tradeNo;
                        api.sendReq(req);
                        return;
                    }
                    OnPurchaseFailedCallback(purchaseID, GamepayConst.RESULT_CODE_FAIL);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            return;
        }
        // An empty order string fails with RESULT_CODE_UNKNOWN, whereas the Alipay plugin reports
        // nothing in that case.
        OnPurchaseFailedCallback(purchaseID, GamepayConst.RESULT_CODE_UNKNOWN);
    }

    /**
     * Registers the app ID with the SDK on every check and returns true only if WeChat is
     * installed and supports the API.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this.mActivity, this.mAppId);
        msgApi.registerApp(this.mAppId);
        return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
    }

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
}
