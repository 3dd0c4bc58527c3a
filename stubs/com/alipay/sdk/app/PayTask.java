/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here). It answers unpaid
 * (resultStatus 6001). Only a test's own call to setPaid(true) makes it pay: then it answers 9000
 * with the out_trade_no of the order string it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean pays) {
        paid = pays;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("memo", "");
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            return result;
        }
        Map<String, Object> response = new HashMap<String, Object>();
        response.put("code", "10000");
        response.put("out_trade_no", bizContent(orderInfo).get("out_trade_no"));
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("alipay_trade_app_pay_response", response);
        result.put("resultStatus", "9000");
        result.put("result", new Gson().toJson(answer));
        return result;
    }

    private static Map<?, ?> bizContent(String orderInfo) {
        try {
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    return new Gson().fromJson(URLDecoder.decode(pair.substring(12), "UTF-8"), Map.class);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new HashMap<String, Object>();
    }
}
