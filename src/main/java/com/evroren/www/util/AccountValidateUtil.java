package com.evroren.www.util;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.evroren.share.ShareConstant;
import com.evroren.www.able.IAccountAuthorListener;
import com.evroren.www.entity.AccountEntity;
import com.tencent.tauth.Tencent;

/**
 * Third-party sign-in: type 1002 is QQ (through Tencent; its openId, token and expiry are kept in
 * SharePreferencesUtil), 1003 is WeChat (through ShareSDK, which keeps its own authorisation).
 */
public enum AccountValidateUtil {
	INSTANCE;

	public Tencent mTencent;

	public void initTencentObj(Context context) {
		if (mTencent == null)
			mTencent = Tencent.createInstance(ShareConstant.appId, context.getApplicationContext());
	}

	/**
	 * Stores a QQ login: data is {openId, token, expires_in seconds}; the expiry is kept as a time.
	 */
	public void setQQValidData(Context context, String[] data) {
		long expiresAt = System.currentTimeMillis() + Long.parseLong(data[2]) * 1000;
		SharePreferencesUtil.appQQAccountAuthorOperate(context, SharePreferencesUtil.SP_SAVE_OPERATE,
				data[0], data[1], String.valueOf(expiresAt));
	}

	public boolean isValid(Context context, int vType) {
		if (vType == 1003)
			return ShareSDK.getPlatform(Wechat.NAME).isAuthValid();
		String[] data = SharePreferencesUtil.appQQAccountAuthorOperate(context,
				SharePreferencesUtil.SP_SELECT_OPERATE);
		try {
			return data != null && Long.parseLong(data[2]) > System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Asks the platform to sign in; the answer comes to listener. */
	public void login(Activity activity, String scope, IAccountAuthorListener listener, int vType) {
		if (vType == 1003) {
			Platform platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.setPlatformActionListener(listener);
			platform.authorize(null);
		} else {
			initTencentObj(activity);
			mTencent.login(activity, scope == null ? "all" : scope, listener);
		}
	}

	/** The signed-in account of vType from the stored login; null when there is none. */
	public AccountEntity getUserInfo(Context context, int vType, IAccountAuthorListener listener) {
		if (!isValid(context, vType))
			return null;
		AccountEntity entity = new AccountEntity();
		entity.aValidateType = vType;
		if (vType == 1002)
			entity.aId = SharePreferencesUtil.appQQAccountAuthorOperate(context,
					SharePreferencesUtil.SP_SELECT_OPERATE)[0];
		return entity;
	}

	public void logout(Context context, int vType) {
		if (vType == 1002)
			SharePreferencesUtil.appQQAccountAuthorOperate(context, SharePreferencesUtil.SP_CLEAR_OPERATE);
		AccountEntity.CURRENT_ACCOUNT = null;
	}
}
