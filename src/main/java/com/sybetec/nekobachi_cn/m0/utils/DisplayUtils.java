/*
 * Multiplies dp by the display density and adds 0.5 so the int cast rounds to nearest. For
 * example, 3 dp at density 1.5 gives 5.
 */
package com.sybetec.nekobachi_cn.m0.utils;

import android.content.Context;

public class DisplayUtils {
	/** dp转换为像素 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
