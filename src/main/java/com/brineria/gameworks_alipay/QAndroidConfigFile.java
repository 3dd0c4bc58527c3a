/*
 * Plain settings holder for the Alipay integration: app and channel identifiers, package name,
 * debug flag, and base URLs for purchase and recovery requests.
 */
package com.brineria.gameworks_alipay;

public class QAndroidConfigFile
{
	public boolean UseDebugMode;
	public String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
	public String ALIPAY_CHANNEL_ID = "null";
	public String ALIPAY_PACKAGE_NAME = "com.brineria.gameworks";
	public String PRUCHASE_BASE_URL = "http://pay.example/payment/orderstr/?params=";
	public String RECOVER_BASE_URL = "http://pay.example/payment/orderstr/?params=";
}
