package cn.sharesdk.framework;

// Stand-in for ShareSDK's PlatformActionListener: the outcome of a share or sign-in.

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
