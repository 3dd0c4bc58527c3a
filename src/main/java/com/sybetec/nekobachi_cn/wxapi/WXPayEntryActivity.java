/*
 * Receives WeChat payment callbacks through the WeChat open SDK and passes their results to the
 * shared GameworkPaymentMgr singleton. onCreate and onNewIntent hand the incoming intent to the
 * IWXAPI, which then calls onReq or onResp on this activity. Both callbacks read the pending trade
 * number, purchase ID and price from the manager's Current fields, so those must be set before
 * WeChat returns. onResp turns the SDK error code into a success, failure, cancel or unknown
 * callback and then closes the activity.
 */
package com.sybetec.nekobachi_cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brineria.gameworks_payment.unity.GamepayConst;
import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	 private String APP_ID="YOUR_WECHAT_APP_ID";
	 private static final String TAG = "WXPayEntryActivity";
	 private IWXAPI api;
	 
     @Override
     public void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         // The API object is built here and reused by onNewIntent, so onCreate must run before any
         // later intent is handled.
         api = WXAPIFactory.createWXAPI(this,APP_ID);
         api.handleIntent(getIntent(), this);
     }
     
     @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 // Storing the new intent keeps getIntent in step with the callback being handled next.
		 setIntent(intent);
		 api.handleIntent(intent, this);
	 }

     @Override
     public void onReq(BaseReq baseReq)
     {
    	   GameworkPaymentMgr gameworkMgr = GameworkPaymentMgr.GetInstance();
           // If the manager is not loaded, the request is only logged and no purchase callback
           // fires.
           if(gameworkMgr.isLoaded() == false)
           {
               Log.d(TAG, "Game manager not ready, ??");
           }
           else
           {
               // The request is reported with the WeChat pay method constant and the trade
               // currently recorded in the manager.
               gameworkMgr.OnRequestPurchaseCallback(gameworkMgr.CurrentTradeNo, gameworkMgr.CurrentPurchaseID, gameworkMgr.CurrentPrice, GamepayConst.REQUEST_PAYMETHOD_WXPAY);
           }
     }

     @Override
     public void onResp(BaseResp baseResp)
     {
    	 GameworkPaymentMgr gameworkMgr = GameworkPaymentMgr.GetInstance();
	    	 try{
	             if(gameworkMgr.isLoaded() == false)
	             {
	                 Log.d(TAG, "Game manager not ready, ??");
	                 Log.d(TAG,"onPayFinish, errCode = " + baseResp.errCode);
	             }
	             else
	             {
	                 Log.d(TAG,"onPayFinish, errCode = " + baseResp.errCode);
	                 // Responses to any other command type are logged but trigger no purchase
	                 // callback.
	                 if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
	                     // Error code 0 means success, -1 failure and -2 user cancel; any other
	                     // code, for example -3, goes to default and is reported as unknown.
	                     switch(baseResp.errCode)
	                     {
		                     case -1:
		                     {
		                         Log.d(TAG, "wxpay fail");
		                         gameworkMgr.OnPurchaseFailedCallback(gameworkMgr.CurrentPurchaseID, GamepayConst.RESULT_CODE_FAIL);
		                         break;
		                     }
		                     case -2:
		                     {
		                    	 Log.d(TAG, "wxpay cancel");
		                    	 gameworkMgr.OnPurchaseFailedCallback(gameworkMgr.CurrentPurchaseID, GamepayConst.RESULT_CODE_CANCEL); 
		                         break;
		                     }
		                     
		                     case 0:
		                     {
		                         Log.d(TAG, "wxpay success");
		                         gameworkMgr.OnProcessPurchaseCallback(gameworkMgr.CurrentPurchaseID, GamepayConst.RESULT_CODE_SUCCESS, gameworkMgr.CurrentTradeNo); //成功后回调执行法币支付成功
		                         break;
		                     }
	                     	default:{
	                     		gameworkMgr.OnPurchaseFailedCallback(gameworkMgr.CurrentPurchaseID, GamepayConst.RESULT_CODE_UNKNOWN);
	                     		break;
	                     	}
	                     }            
	                 }
	              }
	         }catch(Exception e){
	        	 // An exception thrown while dispatching, such as from a null response, is
	        	 // reported as an unknown failure for the current purchase.
	        	 gameworkMgr.OnPurchaseFailedCallback(gameworkMgr.CurrentPurchaseID, GamepayConst.RESULT_CODE_UNKNOWN);
	        	 e.printStackTrace();
	         }
	         // The activity closes after a response is handled, whether it was dispatched, skipped
	         // or failed.
	         finish();
     }         
}
