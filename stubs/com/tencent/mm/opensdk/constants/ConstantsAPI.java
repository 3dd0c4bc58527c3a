/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here): only the members that
 * this project calls. See openapi/WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
