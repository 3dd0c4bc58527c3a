/*
 * Bridges a Unity game to two payment plugins (an Alipay fragment and a WeChat Pay fragment) and a
 * purchase server, and reports every outcome back to the Unity object "GameworkPaymentMgr" through
 * UnitySendMessage. A purchase runs PurchaseItem, then the payment-method dialog, then
 * RequestPurchaseItem, then a background POST in requestPayItem, then webpayRequestHandler, then
 * ExecutePay, then the chosen plugin, and finally OnProcessPurchaseCallback or
 * OnPurchaseFailedCallback. Restores run RestorePurchase, then a background POST in
 * requestRestore, then webrecoverRequestHandler, then OnRestoreCallback. Shared state
 * (CurrentPayMethod, the Current* purchase fields, ConsumableDict and the persisted Inventory)
 * lives on the singleton from GetInstance, which must exist before any other call.
 */
package com.brineria.gameworks_payment.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brineria.gameworks_payment.IStoreCallback;
import com.brineria.gameworks_payment.plugin.AlipayFragment;
import com.brineria.gameworks_payment.plugin.IPaymentFragment;
import com.brineria.gameworks_payment.plugin.WxpayFragment;
import com.brineria.gameworks_payment.ui.UIPayListAdapter;
import com.brineria.gameworks_payment.utils.GCallbackHandler;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GameworkPaymentMgr extends Fragment implements IStoreCallback {

    public String DEBUG_TAG = "GameworkPaymentMgr";
    // 缺省为false, 与调试模式同时开启时, 恢复内购会向服务器发送测试数据
    public boolean ForceServerTestEnabled = false;

    // 存储私有的成员变量
    private static GameworkPaymentMgr Instance;

    // 当前进行中的购买
    public String CurrentPurchaseID;
    /**
     * Set by the worker thread in requestPayItem from the server reply and cleared by both
     * purchase callbacks, so they describe only the purchase in progress.
     */
    public String CurrentTradeNo;
    public String CurrentPrice;

    // Inventory
    public Inventory CurrentInventory;

    // Plugin相关
    private boolean mIsPluginInited = false;
    /**
     * Assigned in GetInstance before Inventory.Load and InitPlugin, both of which need it to reach
     * assets and storage.
     */
    private Activity mActivity;
    /**
     * Null until InitPlugin runs; SetAlipayEnvironment, SetWxpayEnvironment and ExecutePay
     * dereference these without checks.
     */
    private IPaymentFragment mAlipayFragment;
    private IPaymentFragment mWxpayFragment;

    // 商品是否为消耗品?
    // 某些商品允许重复购买，使用此特性避免请求服务端进行恢复过程
    public Map<String, Boolean> ConsumableDict = new HashMap<String, Boolean>();

    // Gamepay 的配置表
    private QAndroidConfigFile mPayInfo;
    // 当前设备数据
    private String mIMEI; // 重要的设备识别信息

    // 在订单请求发出后网络请求状态返回，ExecutePay将会被调用
    Handler webpayRequestHandler = new Handler() {
        // A Handler built with no Looper argument delivers on the thread that constructed this
        // singleton. This moves the server's order reply off the network worker before ExecutePay
        // runs.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            String purchaseid = data.getString("purchaseid");
            String tradeno = data.getString("tradeno");
            String paymethod = data.getString("paymethod");
            // The server's paymethod string overrides the dialog choice. If it matches neither
            // constant, CurrentPayMethod keeps the row the user picked.
            if (GamepayConst.REQUEST_PAYMETHOD_ALIPAY.equals(paymethod))
                CurrentPayMethod = GamepayConst.REQUEST_TYPE_ALIPAY;
            if (GamepayConst.REQUEST_PAYMETHOD_WXPAY.equals(paymethod))
                CurrentPayMethod = GamepayConst.REQUEST_TYPE_WXPAY;

            Log.i(DEBUG_TAG, "\u8d2d\u4e70\u5546\u54c1\u7f51\u7edc\u8bf7\u6c42\u7ed3\u679c:" + val);
            ExecutePay(val, purchaseid, tradeno);
        }
    };

    // 在恢复内购网络请求状态返回之后，解析数据并调用OnRestoreCallback
    Handler webrecoverRequestHandler = new Handler() {
        // Receives the Base64 "value" that requestRestore accepted. It decodes it to a JSON string
        // map and acts only on the "restorepurchase" key.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("value");
            Log.i(DEBUG_TAG, "\u6062\u590d\u5185\u8d2d\u7f51\u7edc\u8bf7\u6c42\u7ed3\u679c:" + val);
            try {
                String encJson = Utility.DecodeBase64(val);
                GsonBuilder gb = new GsonBuilder().enableComplexMapKeySerialization();
                Gson g = gb.create();
                // A missing key, bad Base64 or bad JSON leads to no OnRestoreCallback at all, so
                // Unity hears nothing for that restore. Exceptions are only printed.
                Map<String, String> map = g.fromJson(encJson, new TypeToken<Map<String, String>>(){}.getType());
                if (map.containsKey("restorepurchase")) {
                    String purchaseIds = map.get("restorepurchase");
                    OnRestoreCallback(purchaseIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    ///////////////////////////////////////////////////////////////
    // GameworkPaymentMgr dialog listener
    ///////////////////////////////////////////////////////////////
    class Purchase_exec_handler implements GCallbackHandler {
        /**
         * Holds the raw order string from PurchaseItem until the user picks a payment method in
         * the dialog.
         */
        private String message;

        @Override
        public void Regist(String msg) {
            message = msg;
        }

        @Override
        public void Execute() {
            // Runs on the UI thread from the dialog's item click, after CurrentPayMethod has
            // already been set to the clicked row.
            RequestPurchaseItem(message);
        }
    }

    class Purchase_dismiss_handler implements GCallbackHandler {
        private String message;

        @Override
        public void Regist(String msg) {
            message = msg;
        }
        @Override
        public void Execute()
        {
            // Passes the whole order string as the product. For example, cancelling
            // "gem100,Gems,100 gems" sends "gem100,Gems,100 gems,0000" to Unity.
            OnPurchaseFailedCallback(message, "0000");
        }
    }
    ///////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////
    // GameworkPaymentMgr 初始化过程
    ///////////////////////////////////////////////////////////////
    public static GameworkPaymentMgr GetInstance() {
        // Lazy singleton. The first call attaches the fragment to UnityPlayer.currentActivity
        // under the tag "GameworkPaymentMgr", loads the saved inventory and initialises both
        // plugins. Later calls return the same object without checking whether the activity has
        // changed.
        if (Instance == null) {
            Instance = new GameworkPaymentMgr();
            // 使得Fragment为子Activity生命周期
            UnityPlayer.currentActivity
                    .getFragmentManager().beginTransaction()
                    .add(Instance, "GameworkPaymentMgr").commit();
            Log.d("GameworkPaymentMgr", "init Instance");
            // Must precede Inventory.Load and InitPlugin, because SetEnvironment reads
            // gamepayConf.json through mActivity.
            Instance.mActivity = UnityPlayer.currentActivity; // gets current activity;
            Instance.CurrentInventory = new Inventory();
            Instance.CurrentInventory.Load(Instance.mActivity);
            Instance.InitPlugin();
        }
        return Instance;
    }

    public boolean isLoaded() {
        return mIsPluginInited;
    }

    /**
     * Guarded by mIsPluginInited, so repeated calls only log and leave the existing fragments and
     * configuration untouched.
     */
    public void InitPlugin() {
        if (!mIsPluginInited)
        {
            mAlipayFragment = new AlipayFragment();
            mWxpayFragment = new WxpayFragment();
            mAlipayFragment.InitPlugin(this);
            mWxpayFragment.InitPlugin(this);
            mIsPluginInited = true;
            // Runs after both fragments are constructed, because SetEnvironment forwards the
            // configured IDs into them.
            SetEnvironment();
        }
        else {
            Log.d(DEBUG_TAG, "\u5df2\u7ecf\u52a0\u8f7d\u8fc7\u652f\u4ed8\u5b9d\u548c\u5fae\u4fe1\u63d2\u4ef6\u4e86\uff0c\u4e0d\u8981\u91cd\u590d\u52a0\u8f7d");
        }
    }

    public void SetEnvironment() {
        try {
            // If reading or parsing fails, the exception is printed and mPayInfo stays null. Later
            // purchase requests then throw inside their own try blocks and report failure code
            // "0000".
            String tinfo = Utility.ReadTextFileFromAssets(mActivity, "gamepayConf.json");
            mPayInfo = Utility.JsonDeserialize(tinfo, QAndroidConfigFile.class);

            // 设备的唯一识别符
            mIMEI = Utility.GetFakeDeviceCRC();
            Log.d(DEBUG_TAG, String.format("Got Alipay APP ID:%s; Alipay Channel ID:%s", mPayInfo.ALIPAY_APP_ID, mPayInfo.ALIPAY_CHANNEL_ID));
            Log.d(DEBUG_TAG, String.format("Got Wxpay APP ID:%s; Wxpay Channel ID:%s", mPayInfo.WXPAY_APP_ID, mPayInfo.WXPAY_CHANNEL_ID));
            SetAlipayEnvironment(mPayInfo.ALIPAY_APP_ID, mPayInfo.ALIPAY_CHANNEL_ID);
            SetWxpayEnvironment(mPayInfo.WXPAY_APP_ID, mPayInfo.WXPAY_CHANNEL_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SetAlipayEnvironment(String app_id, String channel_id) {
        mAlipayFragment.SetEnvironment(app_id, channel_id);
    }


    public void SetWxpayEnvironment(String app_id, String channel_id) {
        mWxpayFragment.SetEnvironment(app_id, channel_id);
    }
    ///////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////
    // 以下是Fragment执行完毕的回调
    ///////////////////////////////////////////////////////////////

    // 购买商品返回过程
    public void OnProcessPurchaseCallback(String PurchaseID, String result, String tradeNo) {
        // Called by a plugin when payment finishes. It records the trade in the inventory with a
        // success flag, saves it, and sends "PurchaseID,result,tradeNo,price" to Unity.
        Log.i(DEBUG_TAG, PurchaseID + "," + result + "," + tradeNo);
        // 查询这个物品是否为消耗品?
        // 缺省为消耗品，特别指出才为非消耗品
        Boolean isConsumable = true;
        // Items default to consumable. Only an earlier RequestPurchaseItem with a "false" fourth
        // field stores false here.
        if (ConsumableDict.containsKey(PurchaseID)) {
            isConsumable = ConsumableDict.get(PurchaseID);
        }
        // Both branches record the trade and save immediately. A failed trade is stored with false
        // as its last argument, so the inventory keeps a trace of it too.
        if (result.equals(GamepayConst.RESULT_CODE_SUCCESS)) {
            CurrentInventory.StoreIn(tradeNo, PurchaseID, isConsumable, true);
            CurrentInventory.Save(mActivity);
        } else {
            CurrentInventory.StoreIn(tradeNo, PurchaseID, isConsumable, false);
            CurrentInventory.Save(mActivity);
        }
        String dst = PurchaseID + "," + result + "," + tradeNo + "," + CurrentPrice;
        if (dst == null)
            dst = "";
        // Cleared after dst is built, so the price is still included. With CurrentPrice null, Java
        // string concatenation appends the text "null", as in "gem100,<result>,T1,null".
        CurrentPurchaseID = null;
        CurrentTradeNo = null;
        CurrentPrice = null;
        // 消息交给Unity端的GameworkPaymentMgr作出回应
        UnityPlayer.UnitySendMessage("GameworkPaymentMgr", "OnProcessPurchaseCallback", dst);
    }


    // 购买商品失败(数据校验失败)
    public void OnPurchaseFailedCallback(String product, String result) {
        // Sends "product,result" to Unity, e.g. "gem100,0000". It also resets the in-progress
        // purchase fields so the next purchase starts empty.
        String dst = product + "," + result;
        if (dst == null)
            dst = "";
        CurrentPurchaseID = null;
        CurrentTradeNo = null;
        CurrentPrice = null;
        UnityPlayer.UnitySendMessage("GameworkPaymentMgr", "OnPurchaseFailedCallback", dst);
    }


    // 恢复内购
    public void OnRestoreCallback(String products) {
        // The input is a comma list of key=value pairs. For example, "A=1,B=2" calls
        // SetConsumed("A","1") and SetConsumed("B","2"), then sends "A,B," with a trailing comma.
        // Entries without "=" are skipped.
        String[] tmp = products.split(",");
        StringBuilder dstBuilder = new StringBuilder();

        for (int i = 0; i < tmp.length; i++) {
            String tradeInfo = tmp[i];
            if (tradeInfo.contains("=")) {
                String[] tInfo = tradeInfo.split("=");
                CurrentInventory.SetConsumed(tInfo[0], tInfo[1]);
                dstBuilder.append(tInfo[0]);
                dstBuilder.append(",");
            }
        }

        // Saves once after all entries, even when none matched. In that case Unity receives an
        // empty string.
        CurrentInventory.Save(mActivity);
        UnityPlayer.UnitySendMessage("GameworkPaymentMgr", "OnRestoreCallback", dstBuilder.toString());
    }

    // 在订单请求发出后网络请求状态返回, 数据校验成功
    public void OnRequestPurchaseCallback(String tradeNo, String PurchaseID, String amount, String payment) {
        // Tells Unity the server created an order before the payment SDK opens. It is called from
        // the network worker thread.
        UnityPlayer.UnitySendMessage("GameworkPaymentMgr", "OnRequestPurchaseCallback", tradeNo + "," + PurchaseID + "," + amount + "," + payment);
    }
    ///////////////////////////////////////////////////////////////

    // 客户端请求执行购买指定商品
    public void PurchaseItem(String order) {
        // 弹出支付方式选择对话框
        Purchase_exec_handler exec = new Purchase_exec_handler();
        // Both handlers capture the same order string. Confirming forwards it to
        // RequestPurchaseItem, and cancelling reports it as failed.
        exec.Regist(order);

        Purchase_dismiss_handler dismiss = new Purchase_dismiss_handler();
        dismiss.Regist(order);

        ShowPaymentMethodDialog(exec, dismiss);
    }

    public void RequestPurchaseItem(String order) {
        try {
            // 购买物品只接受 purchaseid, name, desc, consumable 数据
            Log.d(DEBUG_TAG, "request purchase:" + order);
            // The expected order format is "purchaseid,name,desc[,consumable]". For example,
            // "vip,VIP,Forever,false" gives a non-consumable item, while "gem100,Gems,100 gems"
            // defaults to consumable. Fewer than three fields reports failure for the first field.
            String[] orderData = order.split(",");
            if (orderData.length < 3) {
                Log.e(DEBUG_TAG, "Error order format error orderData.length < 3 :" + order);
                OnPurchaseFailedCallback(orderData[0], "0000");
            } else {
                Product payItem = new Product();
                payItem.PurchaseID = orderData[0];
                payItem.Name = orderData[1];
                payItem.Desc = orderData[2];
                if (orderData.length > 3 && "false".equals(orderData[3]))
                    payItem.IsConsumable = false;
                else
                    payItem.IsConsumable = true;
                Log.d(DEBUG_TAG, "IsConsumable:" + payItem.IsConsumable);

                // The first flag seen for an ID is kept. A later order for the same ID with a
                // different fourth field does not change what OnProcessPurchaseCallback uses.
                if (!ConsumableDict.containsKey(payItem.PurchaseID)) {
                    ConsumableDict.put(payItem.PurchaseID, payItem.IsConsumable);
                }

                // 附带的订单参数：方便服务端处理
                Map<String, String> requestInfo = new HashMap<String, String>();
                // The package name comes from the Alipay section of the config for both payment
                // methods.
                requestInfo.put("package", mPayInfo.ALIPAY_PACKAGE_NAME);
                requestInfo.put("purchaseid", payItem.PurchaseID);
                requestInfo.put("imei", mIMEI);
                requestInfo.put("state", GamepayConst.REQUEST_STATE_PURCHASE);

                // Selects appid and channel by the method chosen in the dialog. The default branch
                // sends no appid or channel, only an UNKNOWN paymethod.
                switch (CurrentPayMethod)
                {
                    case GamepayConst.REQUEST_TYPE_ALIPAY: // 支付宝参数
                        requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                        requestInfo.put("channel", mPayInfo.ALIPAY_CHANNEL_ID);
                        requestInfo.put("paymethod", GamepayConst.REQUEST_PAYMETHOD_ALIPAY);
                        break;
                    case GamepayConst.REQUEST_TYPE_WXPAY: // 微信支付参数
                        requestInfo.put("appid", mPayInfo.WXPAY_APP_ID);
                        requestInfo.put("channel", mPayInfo.WXPAY_CHANNEL_ID);
                        requestInfo.put("paymethod", GamepayConst.REQUEST_PAYMETHOD_WXPAY);
                        break;
                    default:
                        requestInfo.put("paymethod", GamepayConst.UNKNOWN);
                        break;
                }

                requestInfo.put("subject", payItem.Name);
                if (payItem.IsConsumable) {
                    requestInfo.put("consumable", "true");
                } else {
                    requestInfo.put("consumable", "false");
                }

                // The parameters are serialised to JSON and then Base64, so the server receives a
                // single opaque "params" value.
                String jsonData = Utility.JsonSerialize(requestInfo, false);
                String base64enc = Utility.EncodeBase64(jsonData); // 确保跨平台一致性

                // 请求购买指定的商品
                requestPayItem(base64enc, payItem);
            }
        } catch (Exception e) {
            Log.e("AliPayPlugin", e.toString());
            OnPurchaseFailedCallback(order.split(",")[0], "0000");
        }
    }

    // 请求服务端生成订单
    private void requestPayItem(String pUrl, final Product payItem) {
        Log.d(DEBUG_TAG, pUrl);
        // 去掉Base64编码中的换行符
        final String fUrl = pUrl.replace("\n", "");
        Map<String, String> requestInfo = new HashMap<String, String>();
        requestInfo.put("params", fUrl);
        requestInfo.put("state", "post");
        // Builds a body such as "params=<url-encoded>&state=post&end=postend". The order of the
        // first two pairs follows HashMap iteration and is not fixed.
        final String postdata = getRequestData(requestInfo, "UTF-8").toString();
        Log.d(DEBUG_TAG, postdata);

        // 开启新线程，发起POST请求
        // 网络请求结果处理为 webpayRequestHandler
        // 再定向到ExecutePay(alipayorder);
        Runnable runnable = new Runnable() {
            // Runs on a new thread because Android forbids network I/O on the main thread. Connect
            // and read each time out after 5000 ms.
            @Override
            public void run() {
                try {
                    String requestUrl = mPayInfo.PRUCHASE_BASE_URL;
                    Log.d(DEBUG_TAG, "POST\u65b9\u5f0fURL:" + requestUrl);

                    URL url = new URL(requestUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // postdata is URL-encoded ASCII, so its byte length under the default charset
                    // equals its character count.
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes().length));
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(postdata.getBytes());
                    outputStream.close();
                    int response = httpURLConnection.getResponseCode();    //获得服务器的响应码

                    // Any non-200 status, or any exception below, ends the purchase with failure
                    // code "0000" for this item.
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = httpURLConnection.getInputStream();
                        String result = Utility.StreamToString(inptStream);        //将流转换为字符串。
                        Log.d(DEBUG_TAG, "POST\u65b9\u5f0f\u8bf7\u6c42\u6210\u529f\uff0cresult--->" + result);

                        Message msg = new Message();
                        Bundle data = new Bundle();
                        // CurrentTradeNo and CurrentPrice are taken from the reply here, and
                        // OnProcessPurchaseCallback later appends that price to its message.
                        TradeData tradeData = ParseTradeData(result);
                        CurrentTradeNo = tradeData.tradeno;
                        CurrentPrice = tradeData.price;
                        if (!tradeData.isVaild) {
                            Log.e("AliPayPlugin", "post\u65b9\u5f0f\u8bf7\u6c42\u6210\u529f, \u4f46\u8fd4\u56de\u4e86\u672a\u9a8c\u8bc1\u7684TradeData" + result);
                            OnPurchaseFailedCallback(payItem.PurchaseID, "0000");
                        } else {
                            data.putString("value", tradeData.value);
                            data.putString("purchaseid", payItem.PurchaseID);
                            data.putString("tradeno", tradeData.tradeno);
                            data.putString("state", tradeData.state);
                            data.putString("paymethod", tradeData.paymethod);
                            // 通知Unity订单已创建
                            OnRequestPurchaseCallback(tradeData.tradeno, payItem.PurchaseID, tradeData.price, tradeData.paymethod);
                            msg.setData(data);
                            // The message carries the still-encoded order "value". ExecutePay
                            // decodes it on the handler's thread.
                            webpayRequestHandler.sendMessage(msg);
                        }
                    } else {
                        Log.e("AliPayPlugin", "post\u65b9\u5f0f\u8bf7\u6c42\u5931\u8d25,\u9519\u8befhttp\u4ee3\u7801" + response);
                        OnPurchaseFailedCallback(payItem.PurchaseID, "0000");
                    }

                    //断开连接，释放资源
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    OnPurchaseFailedCallback(payItem.PurchaseID, "0000");
                }
            }
        };//end runnable

        Thread authThread = new Thread(runnable);
        authThread.start();
    }


    // 网络请求返回购买伪订单(必须是Base64编码)
    public void ExecutePay(String orderInfo, String purchaseID, String tradeNo) {
        try {
            // Records the purchase ID, Base64-decodes the order, and hands it to the plugin
            // matching CurrentPayMethod. Any other method value reports RESULT_CODE_UNKNOWN
            // instead.
            CurrentPurchaseID = purchaseID; // 设置当前买入商品(ConfigID)
            String pOrderInfo = Utility.DecodeBase64(orderInfo);
            Log.e(DEBUG_TAG, "ExecutePay\u8bf7\u6c42\uff0cresult--->" + pOrderInfo);
            switch (CurrentPayMethod)
            {
                case GamepayConst.REQUEST_TYPE_ALIPAY:
                    mAlipayFragment.ExecutePay(pOrderInfo, purchaseID, tradeNo);
                    break;
                case GamepayConst.REQUEST_TYPE_WXPAY:
                    mWxpayFragment.ExecutePay(pOrderInfo, purchaseID, tradeNo);
                    break;
                default: // unknown payment method
                    OnPurchaseFailedCallback(purchaseID, GamepayConst.RESULT_CODE_UNKNOWN);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            OnPurchaseFailedCallback(purchaseID, "0000");
        }
    }

    /**
     * Same behaviour as RestorePurchase under a second name.
     */
    public void RecoverPurchase() {
        RestorePurchase();
    }

    // 恢复内购
    public void RestorePurchase() {
        try {
            // Gathers the trade numbers the inventory still holds unconsumed and sends them to the
            // recover server, with three cases: forced test data, real trades, or nothing.
            String[] tradenos = CurrentInventory.SearchUnConsumedProducts();
            // The debug branch wins even when real unconsumed trades exist. It sends the fixed
            // list "DEBUG_TEST1,DEBUG_TEST2" in their place.
            if (mPayInfo.USE_DEBUG_MODE && ForceServerTestEnabled) {
                // Append Fake Data
                Log.d(DEBUG_TAG, "Restore Test:Send data - [DEBUG_TEST1,DEBUG_TEST2]");
                Map<String, String> requestInfo = new HashMap<String, String>();
                requestInfo.put("state", GamepayConst.REQUEST_STATE_RESTORE);
                requestInfo.put("restoretrades", "DEBUG_TEST1,DEBUG_TEST2");
                requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                requestInfo.put("package", mPayInfo.ALIPAY_PACKAGE_NAME);
                requestInfo.put("imei", mIMEI);

                String jsonData = Utility.JsonSerialize(requestInfo, false);
                String base64enc = Utility.EncodeBase64(jsonData); // 确保跨平台一致性
                // 提交订单恢复信息，等待服务器返回
                requestRestore(base64enc);
            } else if (tradenos.length > 0) {
                // For example, trades ["T1","T2"] become restoretrades "T1,T2". OnRestoreCallback
                // later receives its pairs from the server's answer.
                Log.d(DEBUG_TAG, "Restore Test:Send data - " + Utility.StringJoin(",", tradenos));
                Map<String, String> requestInfo = new HashMap<String, String>();
                requestInfo.put("state", GamepayConst.REQUEST_STATE_RESTORE);
                requestInfo.put("restoretrades", Utility.StringJoin(",", tradenos)); // 将订单号使用,连接
                requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                requestInfo.put("package", mPayInfo.ALIPAY_PACKAGE_NAME);
                requestInfo.put("imei", mIMEI);

                String jsonData = Utility.JsonSerialize(requestInfo, false);
                String base64enc = Utility.EncodeBase64(jsonData); // 确保跨平台一致性
                // 提交订单恢复信息，等待服务器返回
                requestRestore(base64enc);
            } else {
                // With nothing to restore and no forced test, no request is sent and Unity gets no
                // OnRestoreCallback.
                Log.d(DEBUG_TAG, String.format("Restore Test: %b, %b", mPayInfo.USE_DEBUG_MODE, ForceServerTestEnabled));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 网络请求, 恢复内购接口
    private void requestRestore(String pUrl) {
        // Mirrors requestPayItem but posts to RECOVER_BASE_URL. None of its failure paths call
        // back to Unity.
        Log.d(DEBUG_TAG, pUrl);
        // 去掉Base64编码中的换行符
        final String fUrl = pUrl.replace("\n", "");
        Map<String, String> requestInfo = new HashMap<String, String>();
        requestInfo.put("params", fUrl);
        requestInfo.put("state", "post");
        final String postdata = getRequestData(requestInfo, "UTF-8").toString();
        Log.d(DEBUG_TAG, postdata);
        Log.d(DEBUG_TAG, pUrl);
        // 开启新线程，发起POST请求，结果交给webrecoverRequestHandler处理
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = mPayInfo.RECOVER_BASE_URL;
                    Log.d(DEBUG_TAG, "POST\u65b9\u5f0fURL:" + requestUrl);
                    URL url = new URL(requestUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes().length));
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(postdata.getBytes());
                    outputStream.close();
                    //获得服务器的响应码
                    int response = httpURLConnection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = httpURLConnection.getInputStream();
                        //将流转换为字符串。
                        String result = Utility.StreamToString(inptStream);
                        Log.d(DEBUG_TAG, "POST\u65b9\u5f0f\u8bf7\u6c42\u6210\u529f\uff0cresult--->" + result);
                        Message msg = new Message();
                        Bundle data = new Bundle();

                        TradeData tradeData = ParseTradeData(result);
                        // A reply is accepted only if ParseTradeData marked it valid and its state
                        // equals the restore state. Anything else is dropped, and it is logged
                        // only when ForceServerTestEnabled is true.
                        if (tradeData.isVaild == false || tradeData.state.equals(GamepayConst.REQUEST_STATE_RESTORE) == false) {
                            if (ForceServerTestEnabled) // 只在研发环境打印无效订单调试信息
                                Log.e(DEBUG_TAG, String.format("TradeData not valid, state=%s,value=%s,isValid=%b", tradeData.state, tradeData.value, tradeData.isVaild));
                        } else { // 验证通过 继续执行
                            // The restore payload stays Base64 here and is decoded in
                            // webrecoverRequestHandler.
                            data.putString("value", tradeData.value); // Base64编码的恢复数据
                            msg.setData(data);
                            webrecoverRequestHandler.sendMessage(msg);
                        }
                    } else {
                        Log.e(DEBUG_TAG, "POST\u65b9\u5f0f\u8bf7\u6c42\u5931\u8d25,\u9519\u8befhttp\u4ee3\u7801" + response);
                    }
                    //断开连接，释放资源
                    httpURLConnection.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };//end runnable

        Thread authThread = new Thread(runnable);
        authThread.start();
    }

    /*
     * 从服务器端返回的订单字符串中，分解得到交易金额、状态、订单号、支付方式等信息.
     */
    private TradeData ParseTradeData(String encData) {
        // Parses the server reply as a flat JSON string map. The "price" field is copied whenever
        // present, while the other fields are copied only once one of two acceptance rules passes.
        TradeData tradeData = new TradeData();
        // 检查返回的数据有效性
        String pValue = null;
        String pTradeNo = null;
        String pState = null;
        String pPaymethod = null;

        try {
            // 数据由服务器端送达, 并不需要解密
            String decJson = encData;
            GsonBuilder gb = new GsonBuilder().enableComplexMapKeySerialization();
            Gson g = gb.create();
            Map<String, String> map = g.fromJson(decJson, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map.containsKey("value")) { // 订单详细信息
                pValue = map.get("value");
            }

            if (map.containsKey("out_trade_no")) {
                pTradeNo = map.get("out_trade_no");
            }

            if (map.containsKey("state")) {
                pState = map.get("state");
            }

            if (map.containsKey("paymethod")) {
                pPaymethod = map.get("paymethod");
            }

            // 交易金额 来自于服务器数据
            if (map.containsKey("price")) {
                String pPrice = map.get("price");
                tradeData.price = pPrice;
            }

            // Full order rule: value, out_trade_no, state and paymethod must all be present. For
            // example, {"value":"X","out_trade_no":"T1","state":"s","paymethod":"p","price":"6"}
            // is accepted with price "6".
            if (pValue != null && pTradeNo != null && pState != null && pPaymethod != null) {
                Log.d(DEBUG_TAG, "\u786e\u8ba4TradeData\u6570\u636e");
                tradeData.value = pValue;
                tradeData.tradeno = pTradeNo;
                tradeData.state = pState;
                tradeData.paymethod = pPaymethod;
                tradeData.isVaild = true;
            } else if (GamepayConst.REQUEST_STATE_RESTORE.equals(pState) && pValue != null) {
                Log.d(DEBUG_TAG, "\u6062\u590d\u5185\u8d2d");
                tradeData.value = pValue;
                tradeData.tradeno = pTradeNo;
                tradeData.state = pState;
                tradeData.paymethod = pPaymethod;
                tradeData.isVaild = true;
            } else {
                Log.d(DEBUG_TAG, "\u6062\u590d\u5185\u8d2d\u7f51\u7edc\u8bf7\u6c42\u7ed3\u679c:" + pValue + "," + pState);
                tradeData.isVaild = false;
            }
        } catch (Exception e) {
            // Unparseable JSON, or a non-string value that Gson cannot map, yields isVaild false
            // rather than an exception to the caller.
            tradeData.isVaild = false;
            e.printStackTrace();
        }
        return tradeData;
    }



    ///////////////////////////////////////////////////////////////
    // 以下是为Inventory Cache文件定制的访问接口
    ///////////////////////////////////////////////////////////////

    /*
     * 保存订单
     */
    public void SaveInventory() {
        // Persists the current inventory through the activity, matching what the purchase and
        // restore callbacks do after they change it.
        CurrentInventory.Save(mActivity);
    }


    /**
     * Posts to the UI thread because dialogs must be built there, while this may be called from
     * Unity or a worker thread.
     */
    public void ShowAlartDialog(String title, String desc) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(title)
                        .setMessage(desc)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    ///////////////////////////////////////////////////////////////
    // 支付界面 支付宝 微信支付
    ///////////////////////////////////////////////////////////////

    // 支付方式
    public int CurrentPayMethod = GamepayConst.REQUEST_TYPE_ALIPAY; // 默认为支付宝

    /**
     * Shows a two-row list. Clicking a row stores its index as CurrentPayMethod and runs event_ok,
     * while cancelling runs event_cancel.
     */
    public void ShowPaymentMethodDialog(final GCallbackHandler event_ok,
                                        final GCallbackHandler event_cancel) {
        final String[] pDesc = {"\u652f\u4ed8\u5b9d", "\u5fae\u4fe1\u652f\u4ed8"};
        // Clamps to the two rows (indices 0 and 1). The switches elsewhere compare this index
        // against the GamepayConst request types, so the row order must line up with those values.
        if (CurrentPayMethod >= 2 || CurrentPayMethod < 0)
            CurrentPayMethod = GamepayConst.REQUEST_TYPE_ALIPAY; // 默认为支付宝
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseAdapter adapter = new UIPayListAdapter(mActivity, pDesc);
                AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f")
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // id 为所选支付方式的序号
                                CurrentPayMethod = id;
                                // Runs RequestPurchaseItem synchronously on the UI thread, which
                                // then hands the network POST to its own worker thread.
                                event_ok.Execute();
                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button dismisses without firing OnCancelListener.
                                // The back key or an outside touch fires onCancel instead, and
                                // both paths report the purchase as failed.
                                dialog.dismiss();
                                event_cancel.Execute();
                            }
                        })
                        .create();

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 取消内购
                        event_cancel.Execute();
                    }
                });

                // Allows the back key to cancel, which routes through the OnCancelListener.
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }

    // post的map到字符串转换
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        // Joins entries as key=URL-encoded-value pairs separated by "&". For example,
        // {"params":"abc="} becomes "params=abc%3D&end=postend".
        StringBuffer stringBuffer = new StringBuffer();    //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {

                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");

            }

            // The fixed end=postend pair guarantees a trailing "&" for deleteCharAt to remove,
            // even when params is empty.
            stringBuffer.append("end").append("=").append("postend").append("&");

            // If encoding throws partway through, this line is skipped and the partial buffer is
            // returned still ending in "&".
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;
    }

    public String ReadTextFileFromAssets(String name)
    {
        return Utility.ReadTextFileFromAssets(mActivity, name);
    }

    /**
     * Calls GetFakeDeviceCRC without keeping its result, then returns whether the activity reports
     * a network connection.
     */
    public boolean GetNetworkAndIMEI() {
        Utility.GetFakeDeviceCRC();
        return Utility.isNetworkConnected(mActivity);
    }
}
