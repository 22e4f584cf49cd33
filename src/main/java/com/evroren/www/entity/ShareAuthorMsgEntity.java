/*
 * Public-field record for one entry in the share authorisation list, filled once through the
 * constructor.
 */
package com.evroren.www.entity;

/**
 * 分享授权功能列表对象类
 */

public class ShareAuthorMsgEntity {

	/**
	 * Field initialisers run before this body, so the -1, null and true defaults are always
	 * overwritten here.
	 */
	public ShareAuthorMsgEntity(int platformIcon, int platformId,
			String platformName, boolean isShare) {
		sPlatformIcon = platformIcon;
		sPlatformId = platformId;
		sPlatformName = platformName;
		this.isShare = isShare;
	}

	// 分享平台
	public int sPlatformIcon = -1;
	// ID
	public int sPlatformId = -1;
	// 平台名称
	public String sPlatformName = null;
	// 是否分享
	public boolean isShare = true;

}
