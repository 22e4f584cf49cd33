/*
 * Callbacks for file-list text, device message notices, and search hits carrying IP, MAC, device
 * name and an integer port.
 */
package com.evroren.www.dao;

public interface SettingActivityDao {
	void callBackFileLists(final String ret);

	public void setPPPPMsgNotifyData(String did, int msgType, int param);

	public void setSearchResult(final int cnt, final String did,
			final String ip, final String mac, final String devName,
			final int port);
}
