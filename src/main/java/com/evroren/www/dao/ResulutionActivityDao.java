/*
 * Callbacks for raw file-list text and per-device message notices with a type and parameter.
 */
package com.evroren.www.dao;

public interface ResulutionActivityDao {
	void callBackFileLists(final String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
}
