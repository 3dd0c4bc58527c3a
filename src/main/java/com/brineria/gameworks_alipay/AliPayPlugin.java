/*
 * Bridges a Unity game to Alipay payments through a retained headless fragment attached to the
 * Unity activity. A purchase string from Unity becomes a Base64 JSON request, which a worker
 * thread posts to a configured purchase server. The server's reply goes to a Handler, then to the
 * Alipay SDK's PayTask on another thread. The SDK result returns through a second Handler, which
 * records the trade in the Inventory and reports to Unity. Restores post stored trade numbers to a
 * recover server and feed the decoded reply into OnRestoreCallback. InitPlugin must run before
 * purchases or restores, since it loads the config and the inventory.
 */
package com.brineria.gameworks_alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment.unity.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPayPlugin extends Fragment implements IStoreCallback {

    /**
     * Single shared plugin, created lazily by GetInstance.
     */
    private static AliPayPlugin Instance = null;

    public boolean ForceServerTestEnabled = false;
    private Activity mActivity;
    private Inventory mInventory;
    private QAndroidConfigFile mPayInfo;
    private String mPackageName = ""; // 本地包名

    /**
     * Consumable flag per purchase ID, filled by PurchaseItem and read when the SDK result
     * arrives; only the first flag seen for an ID is kept.
     */
    private Map<String, Boolean> ConsumableDict = new HashMap<String, Boolean>(); // 是否为消耗性道具

    /**
     * Creates the plugin on first call, attaches it to the current Unity activity under the tag
     * "AliPayPlugin" and gives it an empty Inventory; later calls return the same object. The
     * Handler fields are built during construction here, so they bind to the looper of the calling
     * thread.
     */
    public static AliPayPlugin GetInstance() {
        if (Instance == null) {
            Instance = new AliPayPlugin();
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, "AliPayPlugin").commit();
            Log.d("AliPayPlugin", "init Instance");
            Instance.mActivity = UnityPlayer.currentActivity;
            Instance.mInventory = new Inventory();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("AliPayPlugin", "OnCreate");
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps this instance, its inventory and its handlers across
        // activity recreation.
        this.setRetainInstance(true);
    }

    // Public API
    public void InitPlugin() {
        // Stored trades are loaded before anything else, so later restores and saves start from
        // persisted data.
        mInventory.Load(mActivity);
        PackageManager packageManager = mActivity.getPackageManager();
        if (packageManager == null)
            return;

        try {
            // Reads gamepayConf.json from assets; an empty config is created below if
            // deserialization yields null.
            LoadPayEnvironment();
            if (mPayInfo == null) {
                mPayInfo = new QAndroidConfigFile();
            }
            // The package name always comes from the running app, replacing any value from the
            // config file.
            mPayInfo.ALIPAY_PACKAGE_NAME = mActivity.getApplicationContext().getPackageName();
            // Sets isPluginPayable and the device identifier sent with every request.
            GetNetworkAndIMEI();
            ApplicationInfo aInfo = packageManager.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
            if (aInfo != null) {
                Bundle metaData = aInfo.metaData;
            }
        } catch (Exception e) {
            // Any failure during setup is only logged; the plugin keeps whatever state was reached
            // before it.
            Log.e("AliPayPlugin", e.getMessage());
        }
    }

    private void LoadPayEnvironment() {
        String tinfo = Utility.ReadTextFileFromAssets(mActivity, "gamepayConf.json");
        mPayInfo = Utility.JsonDeserialize(tinfo, QAndroidConfigFile.class);
        Log.d("AliPayPlugin", String.format("Got Alipay APP ID:%s; Alipay Channel ID:%s", mPayInfo.ALIPAY_APP_ID,
                mPayInfo.ALIPAY_CHANNEL_ID));
    }

    /**
     * Expects "purchaseId,name,description[,consumable]". For example "gem100,Gems,100
     * gems,consumable" yields a consumable item, while no fourth field, or any other fourth field,
     * yields a non-consumable. The item is sent as JSON, Base64-encoded, to the purchase server.
     * Failures here report code "0000" to Unity with the first field as the purchase ID.
     */
    public void PurchaseItem(String order) {
        try {
            String[] orderData = order.split(",");
            // With fewer than three fields no request is made; split always returns at least one
            // element, so orderData[0] exists.
            if (orderData.length < 3) {
                Log.e("AlipayPlugin", "Error order format error orderData.length < 3 :" + order);
                OnPurchaseFailedCallback(orderData[0], "0000");
            } else {
                Product payItem = new Product();
                payItem.PurchaseID = orderData[0];
                payItem.Name = orderData[1];
                payItem.Desc = orderData[2];
                if (orderData.length > 3 && "consumable".equals(orderData[3]))
                    payItem.IsConsumable = true;
                else
                    payItem.IsConsumable = false;

                if (!ConsumableDict.containsKey(payItem.PurchaseID)) {
                    ConsumableDict.put(payItem.PurchaseID, payItem.IsConsumable);
                }

                // The description is not part of the request; subject carries the name.
                Map<String, String> requestInfo = new HashMap<String, String>();
                requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                requestInfo.put("channel", mPayInfo.ALIPAY_CHANNEL_ID);
                requestInfo.put("package", mPayInfo.ALIPAY_PACKAGE_NAME);
                requestInfo.put("purchaseid", payItem.PurchaseID);
                requestInfo.put("imei", mIMEI);
                requestInfo.put("paymethod", "alipay");
                requestInfo.put("subject", payItem.Name);
                if (payItem.IsConsumable)
                    requestInfo.put("consumable", "true");
                else
                    requestInfo.put("consumable", "false");
                String jsonData = Utility.JsonSerialize(requestInfo, false);
                String base64enc = Utility.EncodeBase64(jsonData);
                requestPayItem(base64enc, payItem);
            }

        } catch (Exception e) {
            Log.e("AliPayPlugin", e.toString());
            // The catch splits the raw order again to recover the purchase ID for the failure
            // report.
            OnPurchaseFailedCallback(order.split(",")[0], "0000");
        }

    }

    /**
     * Builds an application/x-www-form-urlencoded body: each value is URL-encoded in the given
     * charset, keys are not, and a fixed end=postend pair closes the list. For example
     * {params=abc} gives "params=abc&end=postend". Pair order follows the map's iteration order.
     * On an encoding error the partly built buffer is returned.
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode)).append("&");
            }
            stringBuffer.append("end");
            stringBuffer.append("=");
            stringBuffer.append("postend");
            stringBuffer.append("&");
            // The trailing "&" appended just above is removed again, so the body ends with
            // "postend".
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    private void requestPayItem(String pUrl, final Product pItem) {
        Log.d("RequestAlipay", pUrl);
        // Line breaks are stripped from the Base64 text so the whole payload is one form value.
        String fUrl = pUrl.replace("\n", "");

        Map<String, String> requestInfo = new HashMap<String, String>();
        requestInfo.put("params", fUrl);
        requestInfo.put("state", "post"); // 使用POST方式
        String postdata = getRequestData(requestInfo, "UTF-8").toString();
        Log.d("RequestAlipay", postdata);
        // Network I/O runs on a new thread. Only an HTTP 200 response moves the flow on; any other
        // code, or an exception, reports failure "0000" straight from this worker thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = mPayInfo.PRUCHASE_BASE_URL;
                    Log.d("AliPayPlugin", "POST方式URL:" + requestUrl);
                    URL url = new URL(requestUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);// 设置连接超时为5秒
                    httpURLConnection.setDoInput(true);// 设置输入流
                    httpURLConnection.setDoOutput(true);// 设置输出流
                    httpURLConnection.setRequestMethod("POST");// 设置请求方法为post
                    httpURLConnection.setUseCaches(false);// Post请求时不能缓存数据
                    /**
                     * 注意这里，需要设置ContentType为application/x-www-form-urlencoded:表单数据
                     * 用于向服务器提交表单。表单数据会编码为键值对，这也是标准编码格式。
                     *             *******************
                     *             事实上，在HTTP协议中，数据都是以流的形式进行传输的，
                     *             因此这里可以随意设置请求头中的ContentType字段的值，
                     *             这样在接收端可以获取同样的ContentType，这种方法可以用于区分不同种的数据，
                     *             比如登录数据和注册数据分开而便于后台在接收时判别
                     *             *******************
                     */
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    /**
                     *    最后，这里说一下，设置请求头中的Content-Length，
                     *    注意这里不能随便设置length，
                     *    不然就会出现length不准确，然后imputStream读取就会产生异常
                     */
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes().length));
                    // 连接，注意先设置请求头信息，然后才能connect，否则会抛出connect already has been called异常
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    // The Content-Length header above is computed from the same getBytes() call,
                    // so both use the platform default charset and agree.
                    outputStream.write(postdata.getBytes());
                    outputStream.close();
                    int response = httpURLConnection.getResponseCode(); // 请求码
                    // 这里的write和close方法必须调用，缺一不可！
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = httpURLConnection.getInputStream();
                        String result = streamToString(inptStream); // 自定义把输入流转换成字符串的方法
                        Log.d("AliPayPlugin", "POST方式请求成功，result--->" + result);
                        // The raw response, the purchase ID and the trade number parsed from the
                        // response go to webpayRequestHandler, so the SDK step starts on the
                        // handler's thread.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("value", result);
                        data.putString("purchaseid", pItem.PurchaseID);
                        data.putString("tradeno", ParseTradeNo(result));
                        msg.setData(data);
                        webpayRequestHandler.sendMessage(msg);
                    } else {
                        Log.e("AliPayPlugin", "post方式请求失败,错误http代码" + response);
                        OnPurchaseFailedCallback(pItem.PurchaseID, "0000");
                    }
                    httpURLConnection.disconnect();// 关闭连接
                } catch (Exception e) {
                    e.printStackTrace();
                    OnPurchaseFailedCallback(pItem.PurchaseID, "0000");
                }
            }
        };
        Thread authThread = new Thread(runnable);
        authThread.start();
    }

    /**
     * Marks SDK pay results for mAliPayHandle.
     */
    private final static int SDK_PAY_FLAG = 1; // 调用sdk支付返回码

    @SuppressLint("HandlerLeak")
    Handler webpayRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // 网页POST请求成功后回调结果
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            String purchaseid = data.getString("purchaseid");
            String tradeno = data.getString("tradeno");
            Log.i("AliPayPlugin", "购买商品网络请求结果:" + val);
            _PayInternal(val, purchaseid, tradeno); // 异步
        }
    };

    /**
     * An empty order string starts nothing and sends no callback to Unity. Otherwise PayTask.payV2
     * runs on its own thread because it blocks until the Alipay flow ends. Its result map is
     * extended with purchaseid and tradeno so PayResult can read them in mAliPayHandle.
     */
    private void _PayInternal(String orderInfo, final String purchaseID, final String tradeNo) {
        Log.e("PAY VALUE", "Get方式请求，result--->" + orderInfo);

        if (orderInfo.length() > 0) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);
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

    @SuppressLint("HandlerLeak")
    private Handler mAliPayHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.d("PayResult", payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    String purchaseID = payResult.getPurchaseid();
                    String tradeNo = payResult.getTradeno();

                    Boolean isConsumable = false;
                    if (ConsumableDict.containsKey(purchaseID)) {
                        isConsumable = ConsumableDict.get(purchaseID);
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        // Successful trades are stored with HasConsumed true and keyed by trade
                        // number; StoreIn ignores a repeated trade number.
                        mInventory.StoreIn(tradeNo, purchaseID, isConsumable, true);
                        mInventory.Save(mActivity);
                        OnProcessPurchaseCallback(purchaseID, resultStatus, tradeNo);
                    } else {
                        // Any other status is forwarded to Unity unchanged as the failure code.
                        OnPurchaseFailedCallback(purchaseID, resultStatus);
                    }
                    // The inventory is saved on both branches.
                    mInventory.Save(mActivity);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Same as RestorePurchase.
     */
    public void RecoverPurchase() {
        RestorePurchase();
    }

    /**
     * Asks the recover server about stored trades. Normally the request carries only the trade
     * numbers from SearchUnConsumedProducts, joined with commas, and nothing is sent when there
     * are none. When the config's UseDebugMode and ForceServerTestEnabled are both true, two fixed
     * test trade numbers are sent instead. Exceptions are printed and dropped.
     */
    public void RestorePurchase() {
        try {
            String[] tradenos = mInventory.SearchUnConsumedProducts();
            if (mPayInfo.UseDebugMode && ForceServerTestEnabled) {
                Log.d("AlipayPlugin", "Restore Test:Send data - [DEBUG_TEST1,DEBUG_TEST2]");
                Map<String, String> requestInfo = new HashMap<String, String>();
                requestInfo.put("restoretrades", "DEBUG_TEST1,DEBUG_TEST2");
                requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                requestInfo.put("package", mPayInfo.ALIPAY_PACKAGE_NAME);
                requestInfo.put("imei", mIMEI);
                String jsonData = Utility.JsonSerialize(requestInfo, false);
                String base64enc = Utility.EncodeBase64(jsonData);
                requestRestore(base64enc);
            } else {
                if (tradenos.length > 0) {
                    Map<String, String> requestInfo = new HashMap<String, String>();
                    requestInfo.put("restoretrades", Utility.StringJoin(",", tradenos));
                    requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                    requestInfo.put("package", mPayInfo.ALIPAY_PACKAGE_NAME);
                    requestInfo.put("imei", mIMEI);
                    String jsonData = Utility.JsonSerialize(requestInfo, false);
                    String base64enc = Utility.EncodeBase64(jsonData);
                    requestRestore(base64enc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same POST procedure as requestPayItem but against RECOVER_BASE_URL. A non-200 response or an
     * exception is only logged, so Unity gets no restore callback in that case.
     */
    private void requestRestore(String pUrl) {
        Log.d("RequestAlipay", pUrl);
        String fUrl = pUrl.replace("\n", "");
        Map<String, String> requestInfo = new HashMap<String, String>();
        requestInfo.put("params", fUrl);
        requestInfo.put("state", "post"); // 使用POST方式
        String postdata = getRequestData(requestInfo, "UTF-8").toString();
        Log.d("RequestAlipay", postdata);
        Log.d("RequestAlipay", pUrl);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = mPayInfo.RECOVER_BASE_URL;
                    Log.d("AliPayPlugin", "POST方式URL:" + requestUrl);
                    URL url = new URL(requestUrl);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);// 设置连接超时为5秒
                    httpURLConnection.setDoInput(true);// 设置输入流
                    httpURLConnection.setDoOutput(true);// 设置输出流
                    httpURLConnection.setRequestMethod("POST");// 设置请求方法为post
                    httpURLConnection.setUseCaches(false);// Post请求不用缓存
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    /**
                     *    最后，这里说一下，设置请求头中的Content-Length，
                     *    注意这里不能随便设置length，
                     *    不然就会出现length不准确，然后imputStream读取就会产生异常
                     */
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes().length));
                    // 连接，注意先设置请求头信息，然后才能connect，否则会抛出connect already has been called异常
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(postdata.getBytes());
                    outputStream.close();
                    int response = httpURLConnection.getResponseCode(); // 请求码
                    // 这里的write和close方法必须调用，缺一不可！
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inptStream = httpURLConnection.getInputStream();
                        String result = streamToString(inptStream); // 自定义把输入流转换成字符串的方法
                        Log.d("AliPayPlugin", "POST方式请求成功，result--->" + result);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("value", result);
                        msg.setData(data);
                        webrecoverRequestHandler.sendMessage(msg);
                    } else {
                        Log.e("AliPayPlugin", "Get方式请求失败,错误http代码" + response);
                    }
                    httpURLConnection.disconnect();// 断开连接
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread authThread = new Thread(runnable);
        authThread.start();
    }

    @SuppressLint("HandlerLeak")
    Handler webrecoverRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // 网页POST请求成功后回调结果
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            Log.i("AliPayPlugin", "恢复内购网络请求结果:" + val);
            try {
                String encJson = Utility.DecodeBase64(val);
                GsonBuilder gb = new GsonBuilder().enableComplexMapKeySerialization();
                final Gson g = gb.create();
                Map<String, String> map = g.fromJson(encJson, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map.containsKey("restorepurchase")) {
                    String purchaseIds = map.get("restorepurchase");
                    OnRestoreCallback(purchaseIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by GetNetworkAndIMEI.
     */
    boolean isPluginPayable = false; // 本DLL插件是否应该被允许支付
    /**
     * Sent as the imei field; stays "null" until GetNetworkAndIMEI obtains an identifier while the
     * network is connected.
     */
    private String mIMEI = "null";

    /**
     * The plugin is payable only when the network is connected and Utility returns a non-null
     * identifier; an exception also means not payable. When not payable, the previous mIMEI is
     * kept.
     */
    public boolean GetNetworkAndIMEI() {
        try {
            String pIMEI = Utility.GetFakeIMEI();
            if (Utility.isNetworkConnected(mActivity) && pIMEI != null) {
                isPluginPayable = true;
                mIMEI = pIMEI;
            } else {
                isPluginPayable = false;
            }
        } catch (Exception e) {
            isPluginPayable = false;
        }
        return isPluginPayable;
    }

    /**
     * Reads the stream in 1024-byte chunks until the end, closes it and decodes the bytes with the
     * platform default charset; returns null if reading fails.
     */
    private static String streamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            inputStream.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);

        } catch (Exception e) {
            Log.e("AliPayPlugin", e.toString());
        }
        return null;
    }

    /**
     * URL-decodes the response and returns the value of the last "out_trade_no":"..." pair found.
     * Returns "" when nothing matches or decoding fails.
     */
    private String ParseTradeNo(String responseText) {
        Log.d("AlipayPlugin", "ParseTradeNo" + responseText);
        Pattern regexPattern = Pattern.compile("\"out_trade_no\":\"([^\"]+)\"");
        String temp = "";
        String out_trade_no = "";
        try {
            temp = URLDecoder.decode(responseText, "UTF-8");
            Matcher matcher = regexPattern.matcher(temp);
            while (matcher.find()) {
                String match = matcher.group(0).toString();
                // 16 is the length of the prefix "out_trade_no":" with its quotes and colon, and
                // the trailing quote is dropped; for example "out_trade_no":"T123" gives T123.
                out_trade_no = match.substring(16, match.length() - 1);
                Log.d("AlipayPlugin", String.format("Got out_trade_no %s", out_trade_no));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return out_trade_no;
    }

    /**
     * Dialogs must be built on the UI thread, so creation is posted there; the single OK button
     * only dismisses it.
     */
    public void ShowAlartDialog(final String title, final String desc) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(desc)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    // 支付结果回调部分

    @Override
    public void OnProcessPurchaseCallback(String PurchaseID, String result, String tradeNo) {
        // Unity receives "purchaseId,status,tradeNo" on the GameworksAlipayMgr object, for example
        // "gem100,9000,T123".
        String dst = PurchaseID + "," + result + "," + tradeNo;
        if (dst == null)
            dst = "";
        UnityPlayer.UnitySendMessage("GameworksAlipayMgr", "OnProcessPurchaseCallback", dst);
    }

    @Override
    public void OnPurchaseFailedCallback(String PurchaseID, String result) {
        // Unity receives "purchaseId,code", where the code is the SDK status, or "0000" for
        // failures raised inside this plugin.
        String dst = PurchaseID + "," + result;
        if (dst == null)
            dst = "";
        UnityPlayer.UnitySendMessage("GameworksAlipayMgr", "OnPurchaseFailedCallback", dst);
    }

    @Override
    public void OnRestoreCallback(String trades) {
        // Expects "productId=tradeNo" pairs separated by commas; pairs without "=" are skipped.
        // Each matching pair updates the inventory, and Unity gets the product IDs each followed
        // by a comma. For example "gem100=T1,vip=T2" sends "gem100,vip,".
        String[] tmp = trades.split(",");
        StringBuilder dstBuilder = new StringBuilder();
        for (int i = 0; i < tmp.length; i++) {
            String tradeInfo = tmp[i];
            if (tradeInfo.contains("=")) {
                String[] tInfo = tradeInfo.split("=");
                mInventory.SetConsumed(tInfo[0], tInfo[1]);
                dstBuilder.append(tInfo[0]);
                dstBuilder.append(",");
            }
        }
        // The inventory is saved once, after all pairs are applied.
        mInventory.Save(mActivity);
        UnityPlayer.UnitySendMessage("GameworksAlipayMgr", "OnRestoreCallback", dstBuilder.toString());
    }

    public void SaveInventory() {
        if (mInventory != null) {
            mInventory.Save(mActivity);
        }
    }

    public String ReadTextFileFromAssets(String name) {
        return Utility.ReadTextFileFromAssets(mActivity, name);
    }

    /**
     * Both lifecycle hooks persist the inventory, so trades recorded in memory reach storage
     * whenever the host activity stops or pauses.
     */
    @Override
    public void onStop() {
        Log.d("AlipayPlugin", "onStop");
        mInventory.Save(mActivity);
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.d("TGSDKPlugin", "onPause");
        mInventory.Save(mActivity);
        super.onPause();
    }

}
