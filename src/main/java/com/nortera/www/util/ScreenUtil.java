package com.nortera.www.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in portrait terms whatever the rotation (the video screen swaps the two in landscape). */
public class ScreenUtil {
	public static int getScreenWidth(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return Math.min(m.widthPixels, m.heightPixels);
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return Math.max(m.widthPixels, m.heightPixels);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
