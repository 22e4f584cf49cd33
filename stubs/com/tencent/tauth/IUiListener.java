package com.tencent.tauth;

// Stand-in for the QQ SDK's IUiListener: the outcome of a sign-in or share.
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
