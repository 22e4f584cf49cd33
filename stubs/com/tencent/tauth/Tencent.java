package com.tencent.tauth;

// Stand-in for the QQ SDK's Tencent: there is no QQ client or service here, so sign-in reports an
// error, and a share completes, as when the user finishes it in QQ; both answer the listener on the
// main thread. No activity result is ever QQ's.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		notAvailable(listener);
		return -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shared(listener);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
	}

	private static void shared(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new Bundle()));
	}

	private static void notAvailable(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError("QQ is not available")));
	}
}
