/*
 * Lazily created singleton, attached to the Unity activity as a retained fragment, that wraps a
 * TGSDKPlugin and the TyrantdbGameTracker calls. GetInstance builds it on first use, loading its
 * configuration from the "TGSDKConf.json" asset and storing the current activity, which the later
 * methods read. InitPlugin is guarded by isInited, so the plugin is created at most once; since
 * DestroyPlugin does not reset that flag, InitPlugin does nothing after a destroy. Dialogs are
 * posted to the UI thread.
 */
package com.brineria.gameworks_tgsdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brineria.gameworks_payment.unity.Utility;
import com.brineria.gameworks_tgsdk.plugin.TGSDKPlugin;
import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;

public class GameworksTGSDKMgr extends Fragment {
	private static GameworksTGSDKMgr Instance = null;
	public boolean isInited = false;
	private TGSDKPlugin mTGSDKPlugin = null;
	private String mIMEI;

	private QAndroidConfigFile mConfig;
	private Activity mActivity;
	public static GameworksTGSDKMgr GetInstance() {
		if (Instance == null) {
			Instance = new GameworksTGSDKMgr();
			// The fragment is added with an empty tag, and commit only schedules the add; the
			// config and activity fields below are set right away either way.
			UnityPlayer.currentActivity.getFragmentManager()
			.beginTransaction().add(Instance, "").commit();
			Log.d("GameworksTGSDKMgr", "init Instance");
			String tinfo = Utility.ReadTextFileFromAssets(
					UnityPlayer.currentActivity, "TGSDKConf.json");
			Instance.mConfig = Utility.JsonDeserialize(tinfo,
					QAndroidConfigFile.class);
			Instance.mActivity = UnityPlayer.currentActivity;
		}
		return Instance;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this fragment object, and the singleton's state, across
		// activity configuration changes.
		setRetainInstance(true);
	}	
	
	public void InitPlugin() {
		if (isInited == false) {
			isInited = true;
			mTGSDKPlugin = new TGSDKPlugin();
			mTGSDKPlugin.InitPlugin();
		} 
	}

	public void DestroyPlugin() {
		if (mTGSDKPlugin != null) {
			mTGSDKPlugin.Dispose();
			mTGSDKPlugin = null;
		}
	}
	
	public String getVersion() {
		try {
			PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					UnityPlayer.currentActivity.getPackageName(), 0);
			// Returns the package version name with a "v" prefix, or "v1.0" if the lookup throws.
			return "v" + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "v1.0";
		}
	}
	
	public void InitTracker()
	{
        // Needs mConfig and mActivity, so it only works on an instance obtained through
        // GetInstance.
        TyrantdbGameTracker.init(mActivity, mConfig.TapDB_Tracker_AppID, mConfig.TapDB_Tracker_ChannelID, getVersion(), true);
	}

	public void SetTrackerUserWithIMEI()
	{
		String pImei = GetNetworkAndIMEI();
        // The same device id string is passed as the first and last argument.
        TyrantdbGameTracker.setUser(pImei, TyrantdbGameTracker.TGTUserType.TGTTypeAnonymous,
                TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, pImei);

	}

	public void SetTrackerLevel(int pLevel) {
		TyrantdbGameTracker.setLevel(pLevel);
	}

	public void OnChargeOnlySuccess(String orderId, String product,
			int amount, String currencyType, int virtualCurrencyAmount,
			String paymentType) {
		TyrantdbGameTracker.onChargeOnlySuccess(orderId, product, amount,
				currencyType, virtualCurrencyAmount, paymentType);
	}
	

	public void ShowAlartDialog(String title,String desc)
	{
		// The dialog is built and shown on the UI thread; title and desc are captured by the
		// Runnable.
		mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(desc)
                .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();

				
			}});
				
	}
	
	public String ReadTextFileFromAssets(String name)
	{
		return Utility.ReadTextFileFromAssets(mActivity, name);
	}
	
	
	public String GetNetworkAndIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			
			String pIMEI =tm.getDeviceId();
			// Both branches store the same value, so mIMEI is whatever getDeviceId returned, null
			// included.
			if (Utility.isNetworkConnected(mActivity)
					&& pIMEI != null) {
				mIMEI = pIMEI;
			}
			else
			{
				mIMEI = pIMEI;
			}
		} catch (Exception e) {
			// Any exception, such as a missing phone permission, stores a fixed fallback string
			// instead.
			mIMEI = "380000000000000";

		}

		return mIMEI;
	}
	
	public String GetFakeIMEI()
	{
		// Delegates to Utility and returns its value unchanged.
		return Utility.GetFakeIMEI();
	}
}
