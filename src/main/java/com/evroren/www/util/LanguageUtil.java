/*
 * Switches the app's resource locale using an index from 0 to 5. getLocale maps the index to a
 * Locale, and the private setLanguage writes it into the current Resources configuration. An index
 * outside 0 to 5 gives null, and the public method then changes nothing.
 */
package com.evroren.www.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtil {
	/**
	 * 0、自动根据系统语言
	 * 1、简体中文
	 * 2、繁体中文
	 * 3、英文
	 * 4、韩语
	 * 5、日文
	 */
	public static void setLanguage(Context context,int index){
		Locale sLocale = getLocale(index);
		if (sLocale != null) {
			setLanguage(context,sLocale);
		}
	}
	/**
	 * 0、自动根据系统语言
	 * 1、简体中文
	 * 2、繁体中文
	 * 3、英文
	 * 4、韩语
	 * 5、日文
	 */
	private static Locale getLocale(int index) {
		Locale sLocale = null;
		switch (index) {
			case 0:
				try {
					// Index 0 takes whatever Locale.getDefault() returns at the time of the call.
					sLocale = Locale.getDefault();
				} catch (Exception e) {
					sLocale = null;
				}
				break;
			case 1:
				try {
					sLocale = Locale.SIMPLIFIED_CHINESE;
				} catch (Exception e) {
					sLocale = null;
				}
				break;
			case 2:
				try {
					sLocale = Locale.TRADITIONAL_CHINESE;
				} catch (Exception e) {
					sLocale = null;
				}
				break;
			case 3:
				try {
					sLocale = Locale.ENGLISH;
				} catch (Exception e) {
					sLocale = null;
				}
				break;
			case 4:
				try {
					// Korean and Japanese map to country locales (KOREA, JAPAN), while English
					// maps to a language-only locale.
					sLocale = Locale.KOREA;
				} catch (Exception e) {
					sLocale = null;
				}
				break;
			case 5:
				try {
					sLocale = Locale.JAPAN;
				} catch (Exception e) {
					sLocale = null;
				}
				break;
		}
		return sLocale;
	}


	private static void setLanguage(Context context,Locale l) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// updateConfiguration applies the locale to this Resources; only text loaded afterwards
		// uses it.
		config.locale = l;
		resources.updateConfiguration(config, dm);
	}
}
