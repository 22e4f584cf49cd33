package com.evroren.www.dao;

public interface VideoControlDao {
	/**
	 * In this method width and height are both ints, unlike setH264Data.
	 */
	void setVideoData(String did, byte[] data, int param, int arg3, int arg4,
			int width, int height, short arg7, int timestamp, int arg9);
	
	/**
	 * Width is a short but height is an int, so widths above 32767 do not fit here.
	 */
	void setH264Data(String did, byte[] data, int arg2, int arg3, int arg4, short width, int height, int timestamp);
	
	void CallBack_CameraStatusParams(String did, String ccode, String chanel,
			String arg3);
	void callBackFileLists(final String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
	public void setSearchResult(final int cnt, final String did, final String ip,
			final String port, final String devInitStr, final int devStatus);
}
