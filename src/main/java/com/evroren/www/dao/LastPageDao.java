/*
 * Device message notices and search hits, where each hit carries IP, a string port, an init string
 * and an integer status.
 */
package com.evroren.www.dao;

public interface LastPageDao {
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	public void setSearchResult(final int cnt, final String did,
			final String ip, final String port, final String devInitStr,
			final int devStatus);
}
