/*
 * Subclasses the ShareSDK authorize adapter, adding only the logo-hiding onCreate.
 */
package com.evroren.www.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 自定义的授权页面适配器，用于隐藏ShareSDK标志
 */
public class MyAdapter extends AuthorizeAdapter {
	public void onCreate() {
		//隐藏ShareSDK标志
		hideShareSDKLogo();
	}

}
