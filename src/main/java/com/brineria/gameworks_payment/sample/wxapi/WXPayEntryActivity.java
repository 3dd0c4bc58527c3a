/*
 * Receives payment results from the IWXAPI event handler, forwards them to the GameworkPaymentMgr
 * singleton, then closes itself. onCreate and onNewIntent both pass the current intent to
 * api.handleIntent, which calls back onReq or onResp. The manager's CurrentTradeNo,
 * CurrentPurchaseID and CurrentPrice fields are the shared state read here, so they must be set
 * before the payment returns. While the manager reports isLoaded false, nothing is forwarded.
 */
package com.brineria.gameworks_payment.sample.wxapi;

import static com.brineria.gameworks_payment.unity.GamepayConst.REQUEST_PAYMETHOD_WXPAY;
import static com.brineria.gameworks_payment.unity.GamepayConst.RESULT_CODE_CANCEL;
import static com.brineria.gameworks_payment.unity.GamepayConst.RESULT_CODE_FAIL;
import static com.brineria.gameworks_payment.unity.GamepayConst.RESULT_CODE_SUCCESS;
import static com.brineria.gameworks_payment.unity.GamepayConst.RESULT_CODE_UNKNOWN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brineria.gameworks_payment.unity.GameworkPaymentMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
	private String APP_ID = "YOUR_WXPAY_APP_ID";
    
	private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent, and onNewIntent relies on this same instance
        // created here.
        api = WXAPIFactory.createWXAPI(this, APP_ID);

        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent instead of the one that
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		GameworkPaymentMgr mgr = GameworkPaymentMgr.GetInstance();
		// A request reports the pending purchase back with the "wxpay" pay method, reusing the
		// manager's current trade fields.
		if(!mgr.isLoaded())
		{
			Log.d(TAG, "Game manager not ready, ??");
		}
		else
			mgr.OnRequestPurchaseCallback(mgr.CurrentTradeNo,mgr.CurrentPurchaseID,mgr.CurrentPrice,REQUEST_PAYMETHOD_WXPAY);
	}

	@Override
	public void onResp(BaseResp baseResp) {
		GameworkPaymentMgr mgr = GameworkPaymentMgr.GetInstance();
		try
		{
			if(!mgr.isLoaded())
			{
				Log.d(TAG, "Game manager not ready, ??");
				// The error code is logged even when nothing is forwarded, and returning here
				// skips the finish() call at the end.
				Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
				return;
			}
			Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);

			// Only pay responses are mapped; any other response type sends no callback and just
			// reaches finish().
			if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) 
			{
				// Maps the SDK code onto result strings: 0 gives "9000", -1 gives "4000", -2 gives
				// "6001", and any other value gives "6004".
				switch (baseResp.errCode) {
					case 0:
						Log.d(TAG,"wxpay success");
						mgr.OnProcessPurchaseCallback(mgr.CurrentPurchaseID,RESULT_CODE_SUCCESS,mgr.CurrentTradeNo);
						break;
					case -1:
						Log.d(TAG,"wxpay fail");
						mgr.OnPurchaseFailedCallback(mgr.CurrentPurchaseID,RESULT_CODE_FAIL);
						break;
					case -2:
						Log.d(TAG,"wxpay cancel");
						mgr.OnPurchaseFailedCallback(mgr.CurrentPurchaseID,RESULT_CODE_CANCEL);
						break;
					default:
						mgr.OnPurchaseFailedCallback(mgr.CurrentPurchaseID,RESULT_CODE_UNKNOWN);
						break;
				}//end of switch (baseResp.errCode) {
			}//end of  if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
		}//end of try
		catch(Exception e)
		{
			// Any exception while forwarding is reported to the manager as an unknown result.
			mgr.OnPurchaseFailedCallback(mgr.CurrentPurchaseID,RESULT_CODE_UNKNOWN);
			e.printStackTrace();
		}
		finish();
	}
}
