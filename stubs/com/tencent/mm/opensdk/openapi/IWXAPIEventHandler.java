/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here): only the members that
 * this project calls. See openapi/WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
