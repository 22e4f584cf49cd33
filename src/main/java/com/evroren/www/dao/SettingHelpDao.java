/*
 * Callbacks for file-list text, device message notices, and search hits carrying IP, a string
 * port, init string and integer status.
 */
package com.evroren.www.dao;

public interface SettingHelpDao {
	void callBackFileLists(final String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
	public void setSearchResult(final int cnt, final String did, final String ip, final String port, final String devInitStr, final int devStatus);
}
