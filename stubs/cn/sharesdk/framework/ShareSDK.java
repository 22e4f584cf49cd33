package cn.sharesdk.framework;

// Stand-in for ShareSDK's entry point: hands out platforms that have no service behind them.

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, boolean enableStatistics) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
