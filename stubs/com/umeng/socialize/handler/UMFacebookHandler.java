package com.umeng.socialize.handler;

// Stand-in for the Umeng share SDK's Facebook handler: tells whether the phone has the Facebook app,
// from the package manager.

import android.content.Context;
import android.content.pm.PackageManager;

public class UMFacebookHandler {

	public boolean isInstall(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
