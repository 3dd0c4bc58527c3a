/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here): only the members that
 * this project calls. See openapi/WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
