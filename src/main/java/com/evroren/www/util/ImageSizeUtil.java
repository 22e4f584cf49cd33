package com.evroren.www.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * The size to decode for: the view's laid-out size, else its layout size, else its maximum,
	 * else the screen's.
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize size = new ImageSize();
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();
		size.width = pick(imageView.getWidth(), lp == null ? 0 : lp.width, imageView.getMaxWidth(), dm.widthPixels);
		size.height = pick(imageView.getHeight(), lp == null ? 0 : lp.height, imageView.getMaxHeight(), dm.heightPixels);
		return size;
	}

	private static int pick(int laidOut, int param, int max, int screen) {
		if (laidOut > 0)
			return laidOut;
		if (param > 0)
			return param;
		return max > 0 && max != Integer.MAX_VALUE ? max : screen;
	}

	/**
	 * The largest power of two that still leaves the picture at least the requested size.
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
