/*
 * One listener type that joins the Tencent IUiListener and ShareSDK PlatformActionListener
 * callbacks, so a single object gets the complete, error and cancel results from both SDKs, plus
 * onValid, which reports an authList code and whether the check ended in an exception.
 */
package com.evroren.www.able;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

public interface IAccountAuthorListener extends IUiListener,PlatformActionListener {
	/**
	 * 判断令牌是否有效
	 * @param authList 接口返回的信息
	 * @param isException true 异常，false 正常
	 */
	public void onValid(int authList,boolean isException);
	
	@Override
	public void onComplete(Object response);
	@Override
	public void onError(UiError e);
	@Override
	public void onCancel();
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res);
	
	@Override
	public void onError(Platform palform, int action, Throwable t);
	
	@Override
	public void onCancel(Platform palform, int action);
}
