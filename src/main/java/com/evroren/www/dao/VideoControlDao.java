/*
 * Receives per-device video frame buffers with length, size, timing and session fields, H.264
 * frames, camera version strings, raw file lists, message notices and device search hits.
 */
package com.evroren.www.dao;

public interface VideoControlDao {
	void setVideoData(String did, byte[] data, int h264Data, int len, int width,
			int height, int time, short miniStamp, int sessid, int version);
	
	/**
	 * Here width is a short while height stays an int, unlike setVideoData where both are ints.
	 */
	void setH264Data(String did, byte[] data, int arg2, int arg3, int arg4, short width, int height, int timestamp);
	
	void CallBack_CameraStatusParams(String did, String sysver, String appver,
			String oemid);
	void callBackFileLists(final String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
	public void setSearchResult(final int cnt, final String did, final String ip,
			final String port, final String devInitStr, final int devStatus);
}
