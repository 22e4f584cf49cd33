/*
 * Treats a string as empty when it is null or has zero length.
 */
package com.evroren.download.utils;

public class TextUtils {

	public static boolean isEmpty(final String s) {
		return s == null || s.equals("");
	}

}
