package cn.sharesdk.framework.authorize;

// Stand-in for ShareSDK's AuthorizeAdapter: customises a sign-in page, which never shows here.
public class AuthorizeAdapter {

	public void onCreate() {
	}

	protected void hideShareSDKLogo() {
	}
}
