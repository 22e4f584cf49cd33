package com.jalnotro.ah264decode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Common {
	private static final String KEY_FFMPEG_DECODE_STATUS = "key_ffmpeg_decode_status";

	/** null until a decoder check has been recorded; true once it recorded status 1. */
	public static Boolean isFFMPEGSupported(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (!sp.contains(KEY_FFMPEG_DECODE_STATUS)) {
			return null;
		}
		return sp.getInt(KEY_FFMPEG_DECODE_STATUS, 0) == 1;
	}
}
