/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here). WeChat counts as not
 * installed unless a test's own call to setWXAppInstalled(true) says so. sendReq keeps the request
 * in lastRequest. handleIntent reads what WeChat would put in the intent that starts the
 * WXPayEntryActivity: the command type (EXTRA_COMMAND_TYPE) and, for a result, its error code
 * (EXTRA_ERR_CODE), which it hands to onResp; an intent with a command and no error code is a
 * request, handed to onReq.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static volatile BaseReq lastRequest;
    private static volatile boolean installed = false;

    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "sendReq " + req.getClass().getSimpleName() + " for " + appId);
                lastRequest = req;
                return installed;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                if (type == 0) {
                    return false;
                }
                if (intent.hasExtra(EXTRA_ERR_CODE)) {
                    handler.onResp(new BaseResp(type, intent.getIntExtra(EXTRA_ERR_CODE, 0)));
                } else {
                    handler.onReq(new BaseReq());
                }
                return true;
            }
        };
    }
}
