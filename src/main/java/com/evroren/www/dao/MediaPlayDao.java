/*
 * Receives three callbacks: download completion, a raw file-list string, and per-device message
 * notices.
 */
package com.evroren.www.dao;

public interface MediaPlayDao {
	void finishDownloaded();
	
	void callBackFileLists(final String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
}
