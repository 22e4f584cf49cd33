/*
 * Reports the result of a share for a platform code: completion with a message, an error string,
 * or a cancel.
 */
package com.evroren.share;

public interface IShareCallBack {

    public void onComplete(int platform, ShareMsgVo reValue);

    public void onError(int platform, String exStr);

    public void onCancel(int platform);
}
