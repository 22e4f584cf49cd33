package com.umeng.socialize.handler;

// Stand-in for the Umeng share SDK's Facebook handler: there is no Facebook client here.

import android.content.Context;

public class UMFacebookHandler {

	public boolean isInstall(Context context) {
		return false;
	}
}
