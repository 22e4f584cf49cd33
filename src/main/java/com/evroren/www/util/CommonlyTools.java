package com.evroren.www.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonlyTools {
	/**
	 * Saves the bitmap as a PNG in the cache folder and returns its path; null if it can't be written.
	 */
	public static String createEvrorenLogo(Bitmap bitmap) {
		File file = new File(ConstantUtil.THUMB_PATH + "evroren_logo.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
