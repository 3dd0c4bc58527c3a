/*
 * Settings with default values: app and channel ids for two pay methods, a package name, base URLs
 * for purchase and recovery requests, and a debug switch that is off by default.
 */
package com.brineria.gameworks_payment.unity;

public class QAndroidConfigFile {
	public String WXPAY_APP_ID = "YOUR_WXPAY_APP_ID";
	public String WXPAY_CHANNEL_ID = "examplechannel";
	
	public String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
	public String ALIPAY_CHANNEL_ID = "examplechannel";
	public String ALIPAY_PACKAGE_NAME = "com.brineria.gameworks";
	

	public String PRUCHASE_BASE_URL = "http://payment.example/payment/unifiedpay/";
	public String RECOVER_BASE_URL = "http://payment.example/payment/unifiedpay/";
	
	public boolean USE_DEBUG_MODE = false;
}
