/*
 * Holds integer codes for share platforms, share types, results and errors, plus two lookups that
 * turn platform codes into names and back. getStringPlatform and getIntPlatform cover the same
 * eleven platforms, so any listed code survives a round trip through both. Two static fields are
 * mutable and shared across the process: CURRENT_SHARE_TYPE, which is written when the share popup
 * is built, and CHECK_QQSHARE_TASK.
 */
package com.evroren.share;

public class ShareConstant {
	
	public static final int TENCENT_SHARE_SDK = 510000;
	/**
	 * The platform codes from 50001 to 50011 are passed to IShareListener and used as keys for the
	 * preference switches.
	 */
	public static final int WEIXIN_SHARE = 50001;
	public static final int WEIXIN_FRIENDS_SHARE = 50002;
	public static final int SINA_WEIBO_SHARE = 50003;
	public static final int QQ_SHARE = 50004;
	public static final int QZONE_SHARE = 50005;
	public static final int FACEBOOK_SHARE = 50006;
	public static final int TWITTER_SHARE = 50007;
	public static final int INSTAGRAM_SHARE = 50008;
	public static final int EMAIL_SHARE = 50009;
	public static final int CONSERVE_LOCAL = 50010;
	public static final int CONSERVE_CLOUDET = 50011;
	public static final String[] FACEBOOK_PERMISSIONS = 
		{"user_about_me","user_birthday","user_photos","publish_actions","user_friends"};
	
	/**
	 * 0 matches none of the SHARE_ type constants below; PopShareUtil overwrites this field each
	 * time it shows a window.
	 */
	public static int CURRENT_SHARE_TYPE = 0;
	
	public static String appId = "YOUR_QQ_APP_ID";
	public static final int WECHAT_SHARE_IMAGE = 55000;
	public static final int WECHAT_SHARE_VIDEO = 55001;
	public static final int WECHAT_SHARE_WEBPAGE = 55002;
	/**
	 * Success is 200, and the error codes are negative, running from -10000 down to -10007.
	 */
	public static final int SUCCESS_OPERATE = 200;
	public static final int UNWANTED_TASK_ID = -11000;
	public static final int ERROR_CALLBACK_NULL = -10000;
	public static final int ERROR_PARAMS_NULL = -10001;
	public static final int ERROR_SHARE_TYPE_NULL = -10002;
	public static final int ERROR_SHARE_TEXT_NULL = -10003;
	public static final int ERROR_LOCALIMAGE_NULL = -10004;
	public static final int ERROR_NOT_LOCALIMAGE = -10005;
	public static final int ERROR_GET_PLATFORM = -10006;
	public static final int ERROR_APP_NOTINSTALL = -10007;
	/**
	 * These are the values judgeSType produces from the image and video counts.
	 */
	public static final int SHARE_IMAGE = 30001;
	public static final int SHARE_VIDEO = 30002;
	public static final int SHARE_IMAGES = 30003;
	public static final int SHARE_VIDEOS = 30004;
	public static final int SHARE_FILES = 30005;
	/**
	 * A static holder for one message; it is null until something assigns it.
	 */
	public static ShareMsgVo CHECK_QQSHARE_TASK = null;
	
	
	public static final String SHARE_TITLE_CLICK_URL_DF = "http://www.vendor.example/";
	public static final String SHARE_IMAGE_URL_DF = "http://download.cdn.example/Updates/2000/backup/logo.png";
	public static final String WECHAT_PACKNAME = "com.tencent.mm";
	public static final String INSTAGRAM_PACKNAME = "com.instagram.android";
	public static final String SHARE_APP_NAME = "CamShare";
	
	/**
	 * Codes that are not listed return an empty string; for example, SHARE_IMAGE (30001) gives "".
	 */
	public static String getStringPlatform(int req_pf){
		String retVal = "";
		switch (req_pf) {
		case WEIXIN_SHARE:
			retVal = "Wechat";
			break;
		case WEIXIN_FRIENDS_SHARE:
			retVal = "WechatMoments";
			break;
		case SINA_WEIBO_SHARE:
			retVal = "SinaWeibo";
			break;
		case QQ_SHARE:
			retVal = "QQ";
			break;
		case CONSERVE_CLOUDET:
			retVal = "CosCloud";
			break;
		case QZONE_SHARE:
			retVal = "QZone";
			break;
		case FACEBOOK_SHARE:
			retVal = "facebook";
			break;
		case TWITTER_SHARE:
			retVal = "twitter";
			break;
		case INSTAGRAM_SHARE:
			retVal = "instagram";
			break;
		case EMAIL_SHARE:
			retVal = "Email";
			break;
		case CONSERVE_LOCAL:
			retVal = "Phone";
			break;
		default:break;
		}
		return retVal;
	}
	
	/**
	 * Matching is exact and case-sensitive: "QQ" gives QQ_SHARE, but "Facebook" gives 0 because
	 * only lowercase "facebook" is listed. A null argument throws NullPointerException.
	 */
	public static int getIntPlatform(String req_pf){
		int retVal = 0;
		if(req_pf.equals("CosCloud")) retVal = CONSERVE_CLOUDET;
		else if(req_pf.equals("Phone")) retVal = CONSERVE_LOCAL;
		else if(req_pf.equals("WechatMoments")) retVal = WEIXIN_FRIENDS_SHARE;
		else if(req_pf.equals("Email")) retVal = EMAIL_SHARE;
		else if(req_pf.equals("QQ")) retVal = QQ_SHARE;
		else if(req_pf.equals("QZone")) retVal = QZONE_SHARE;
		else if(req_pf.equals("SinaWeibo")) retVal = SINA_WEIBO_SHARE;
		else if(req_pf.equals("Wechat")) retVal = WEIXIN_SHARE;
		else if(req_pf.equals("facebook")) retVal = FACEBOOK_SHARE;
		else if(req_pf.equals("twitter")) retVal = TWITTER_SHARE;
		else if(req_pf.equals("instagram")) retVal = INSTAGRAM_SHARE;
		
		return retVal;
	}
	
}
