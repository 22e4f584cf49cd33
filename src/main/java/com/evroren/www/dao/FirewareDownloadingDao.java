/*
 * Callbacks for a firmware download screen: raw file-list text, per-device message notices, and
 * one device search hit with address, port, init string and status.
 */
package com.evroren.www.dao;

public interface FirewareDownloadingDao {
	void callBackFileLists(final String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
	public void setSearchResult(final int cnt, final String did,
			final String ip, final String port, final String devInitStr,
			final int devStatus);
}
