package com.umeng.socialize;

// Stand-in for the Umeng share SDK's ShareAction: there is no share service here; share() reports
// the share done to the callback on the main thread, as when the user finishes it in the platform's app,
// or as the user ends it there (userEnds).

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	/** How the user ends the next share in the platform's app: null finishes it, "cancel" backs out of
	 * it, any other text is the error it fails with. Taken by that share. */
	public static String userEnds;

	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public void share() {
		final UMShareListener l = callback;
		final SHARE_MEDIA p = platform;
		final String end = userEnds;
		userEnds = null;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (end == null) {
					l.onResult(p);
				} else if (end.equals("cancel")) {
					l.onCancel(p);
				} else {
					l.onError(p, new Throwable(end));
				}
			});
		}
	}
}
