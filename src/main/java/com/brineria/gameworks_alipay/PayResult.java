/*
 * Turns the key/value map returned by an Alipay payment call into one object. resultStatus, memo,
 * purchaseid and a caller-supplied tradeno are copied as they are. When the "result" value looks
 * like JSON, its backslashes are stripped and it is deserialized into the nested TResult and
 * TAlipay_trade_app_pay_response classes to pull out the order number. getTradeno then prefers
 * that parsed number and falls back to the one passed in.
 */
package com.brineria.gameworks_alipay;

import android.text.TextUtils;
import android.util.Log;

import com.brineria.gameworks_payment.unity.Utility;

import java.util.Map;

/**
 * 支付结果的处理类
 * 
 */
public class PayResult 
{
	private String resultStatus;
	private String result;
	private String memo;
	private String purchaseid; //自定义PurchaseID
	private String tradeno; //alipay交易订单号
	private String reftradeno; //传入的tradeno，在没有解析到tradeno时使用
	
	public PayResult(Map<String, String> rawResult )
	{
		// A null map leaves every field null, so getTradeno returns the string "null".
		if( rawResult == null )
			return;
		
		for(String key : rawResult.keySet()) 
		{
			if( TextUtils.equals(key, "resultStatus") )
				resultStatus = rawResult.get(key);
			else if(TextUtils.equals(key, "result") )
			{
				result = rawResult.get(key);
				
				try
				{
					//Parse actual ALIPAY tradeno
					if (result.length() > 4 && result.contains("{")) {
						String presult = result.replace("\\", "");
						Log.d("Payresult", "Get result:" + presult);
                        TResult tResult = Utility.JsonDeserialize(presult,
                                TResult.class);
                        TAlipay_trade_app_pay_response resp = tResult.alipay_trade_app_pay_response;
                        tradeno = resp.out_trade_no;
					}
				}
				catch(Exception e)
				{
					tradeno = null;
				}
			}
			else if( TextUtils.equals(key, "memo"))
				memo = rawResult.get(key);
			else if (TextUtils.equals(key, "purchaseid"))
			{
				purchaseid = rawResult.get(key);
				Log.d("Payresult", "Get purchaseid:" + purchaseid);
			}
			else if (TextUtils.equals(key, "tradeno"))
			{
				reftradeno = rawResult.get(key);
				Log.d("Payresult", "Get tradeno:" + reftradeno);
			}
		}
	}
	
	@Override
	public String toString() 
	{
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
		
	public String getResultStatus() 
	{
		return resultStatus;
	}
	public String getMemo() 
	{
		return memo;
	}
	public String getResult() 
	{
		return result;
	}
	
	public String getPurchaseid()
	{
		return purchaseid;
	}
	
	public String getTradeno()
	{
		// Example: a tradeno of "A1" is returned as is. With tradeno null and reftradeno "B2",
		// "B2" is returned. A parsed tradeno of length 0 or 1 yields "null" without trying
		// reftradeno.
		if(tradeno != null)
		{
			if (tradeno.length() > 1)
			{
				return tradeno;
			}
		}
		else if(reftradeno != null)
		{
			if (reftradeno.length() > 1)
			{
				return reftradeno;				
			}
		}
		
		return "null";
	}
	
	public class TAlipay_trade_app_pay_response
	{
		public String code;
	    public String msg;
	    public String out_trade_no;
	    public String trade_no;
	    public String timestamp;
	    public String total_amount;
	    public String seller_id;
	    public String charset;
	    public String app_id;
	}
	 
	public class TResult
	{
		public TAlipay_trade_app_pay_response alipay_trade_app_pay_response;
		public String sign;
		public String sign_type;
	}
}
