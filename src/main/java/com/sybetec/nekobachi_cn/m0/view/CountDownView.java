/*
 * Round close button for a splash screen: a TextView drawn over a light gray circle that counts
 * down from 3. When the count reaches 0, or when the button is tapped, it launches the activity
 * named by the PSTART meta-data entry and finishes the hosting Activity. add2Layout creates the
 * button, starts the countdown and places it in the top-right corner of the given container.
 */
package com.sybetec.nekobachi_cn.m0.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetec.nekobachi_cn.m0.utils.DisplayUtils;

/**
 * SDK 欢迎界面关闭按钮<br>
 * 圆形按钮实现如下功能：<br>
 * <b>1.3秒倒计时，计数完成，关闭闪屏界面；</b><br>
 * <b>2.响应用户点击事件，关闭闪屏界面；</b><br>
 */
public class CountDownView extends TextView {
	/**圆形画笔*/
	private Paint mPaint;
	/**计数器的起始数字*/
	private int mIndex;
	
	public CountDownView(Context context) {
		super(context);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.LTGRAY);
		
		setGravity(Gravity.CENTER);
		setTextSize(14);
		setTextColor(getResources().getColor(android.R.color.white));
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The radius is half the width, so the circle fits only a square view, which the 35x35 dp
		// size from add2Layout provides. Drawing before super.onDraw keeps the text on top.
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, mPaint);
		canvas.restore();
		super.onDraw(canvas);
	}
	
	/**
	 * 将需要进行倒计时的view添加到父容器上
	 * @param context
	 * @param viewGroup
	 */
	public static final CountDownView add2Layout(Context context, ViewGroup viewGroup) {
		CountDownView closeView = new CountDownView(context);
		closeView.mIndex = 3;
		// With a delay of 0 the label shows "3s" at once, then "2s", "1s" and "0s" one second
		// apart. finish runs at the "0s" tick, about three seconds in.
		closeView.runTimer(closeView.mIndex, 0);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35), DisplayUtils.dip2px(context, 35));
		layout.rightMargin = DisplayUtils.dip2px(context, 25);
		layout.topMargin = DisplayUtils.dip2px(context, 25);
		// RelativeLayout rules such as ALIGN_PARENT_RIGHT take effect only when viewGroup is a
		// RelativeLayout.
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(closeView, layout);
		return closeView;
	}
	
	/**
	 * 倒计时器<br>
	 * 延迟delayTime后显示index，然后每秒递减一次，到0时关闭界面；
	 * @param index
	 * @param delayTime
	 */
	private void runTimer(final int index, final long delayTime) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				mIndex = index;
				
				setText(index+"s");
				if(index > 0) {
					runTimer(index - 1, 1000);
				} else {
					finish();
				}
			}
		}, delayTime);
	}
	
	/**
	 * 关闭界面<br>
	 * 启动meta-data中PSTART指定的游戏主界面，并关闭当前界面；
	 */
	private void finish() {
		// A tap finishes the screen while the next tick is still pending; that tick then stops here.
		if(((Activity)getContext()).isFinishing()) return;
		// getContext() is cast to Activity here, so the view must be created with an Activity
		// context.
		String mainClass="";
		try {
			ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			mainClass = appInfo.metaData.getString("PSTART");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent i = new Intent();
		i.setClassName(getContext(), mainClass);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
		((Activity)getContext()).finish();
		
	}
}
