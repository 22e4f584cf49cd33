package cn.sharesdk.framework;

// Stand-in for ShareSDK's Platform: there is no platform service here, so it is never signed in and
// a sign-in reports an error; a share completes, as when the user finishes it in the platform's app.
// Both answer the listener on the main thread.

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.function.Consumer;

public class Platform {
	private static final int ACTION_AUTHORIZING = 1, ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isAuthValid() {
		return false;
	}

	public void authorize(String[] permissions) {
		answer(l -> l.onError(this, ACTION_AUTHORIZING, new Throwable(name + " is not available")));
	}

	public void share(ShareParams params) {
		answer(l -> l.onComplete(this, ACTION_SHARE, new HashMap<String, Object>()));
	}

	/** Hands the answer to the listener, if any, on the main thread. */
	private void answer(final Consumer<PlatformActionListener> call) {
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> call.accept(l));
		}
	}

	/** What to share; with no service behind it, nothing reads it. */
	public static class ShareParams {

		public void setShareType(int shareType) {
		}

		public void setUrl(String url) {
		}

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
