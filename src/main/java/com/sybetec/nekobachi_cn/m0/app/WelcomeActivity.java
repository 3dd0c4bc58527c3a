/*
 * Builds the splash screen in code: a RelativeLayout becomes the content view and is handed to
 * CountDownView.add2Layout together with this activity.
 */
package com.sybetec.nekobachi_cn.m0.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.sybetec.nekobachi_cn.m0.view.CountDownView;

/**
 * 闪屏界面: 倒计时结束或点击后进入PSTART指定的游戏主界面
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		CountDownView.add2Layout(this, layout);
	}
}
