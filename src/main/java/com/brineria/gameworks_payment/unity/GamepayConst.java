/*
 * Holds the string and int constants the payment code shares: request states, pay-method names and
 * type indexes, and result codes. Result codes are strings compared as text, so callers pass them
 * as-is, for example an SDK cancel becomes RESULT_CODE_CANCEL "6001".
 */
package com.brineria.gameworks_payment.unity;

public class GamepayConst {

	public static final String REQUEST_STATE_PURCHASE = "dopurchase";
	public static final String REQUEST_STATE_RESTORE = "restorepurchase";
	/** 支付宝*/
	public static final String REQUEST_PAYMETHOD_ALIPAY = "alipay";
	/**微信支付*/
	public static final String REQUEST_PAYMETHOD_WXPAY = "wxpay";
	
	/** 支付宝*/
	public static final int REQUEST_TYPE_ALIPAY = 0;
	/**微信支付*/
	public static final int REQUEST_TYPE_WXPAY = 1;
	
	public static final String RESULT_CODE_SUCCESS = "9000"; 
	public static final String RESULT_CODE_FAIL = "4000";
	public static final String RESULT_CODE_CANCEL = "6001";
	public static final String RESULT_CODE_PAYING = "8000";
	public static final String RESULT_CODE_UNKNOWN = "6004";
	public static final String RESULT_CODE_NETWORK_ERR = "6002";
	
	public static final String UNKNOWN = "unknown";
	
	
}
