/*
 * Device message notices and search hits, where each hit carries IP, MAC, device name and an
 * integer port.
 */
package com.evroren.www.dao;

public interface GuideLastPageDao {
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	public void setSearchResult(final int cnt, final String did,
			final String ip, final String mac, final String devName,
			final int port);
}
