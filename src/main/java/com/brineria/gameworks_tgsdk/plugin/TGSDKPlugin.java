/*
 * Starts the ad SDK on Unity's current activity and keeps that activity, so Dispose hands the same
 * one to onDestroy. InitPlugin has to run before Dispose.
 */
package com.brineria.gameworks_tgsdk.plugin;

import android.app.Activity;

import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.unity3d.player.UnityPlayer;

// 广告SDK的启动与释放
public class TGSDKPlugin {
	private Activity mActivity;

	public void InitPlugin() {
		mActivity = UnityPlayer.currentActivity;
		TGSDK.initialize(mActivity);
	}

	public void Dispose() {
		TGSDK.onDestroy(mActivity);
		mActivity = null;
	}
}
