package com.evroren.www.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	private Context mContext;
	/** The height last seen; starts at the current one. */
	public int windowHeight;

	public ScreenUtils(Context context) {
		mContext = context;
		windowHeight = getScreenWidthAndSizeInPx()[1];
	}

	/** The usable window size: {width, height} in px. */
	public int[] getScreenWidthAndSizeInPx() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
