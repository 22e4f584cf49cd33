package com.evroren.www.dao;

import com.evroren.download.services.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One interface mixes download and upload callbacks. Every implementer must supply all of them,
 * including upload methods it may not use.
 */
public interface DownloadDao {
	void callBackPreDownload(DownloadTask task);
	
	void callBackUpdate(DownloadTask task);
	
	void callBackFinish(DownloadTask task,boolean isSucceed);
	
	void callBackErrorDownload(DownloadTask task,Throwable error);
	
	/**
	 * Passes the local file list together with a separate count. The count is not derived from the
	 * list here.
	 */
	void callBackDownFileLocal(ArrayList<String> fileList, int num);
	
	
    void onStartUpload(int clientId);
    void onUploadSucceed(int clientId, List<String> fileUrls);
    /**
     * All progress values are ints, so byte counts above Integer.MAX_VALUE cannot be passed.
     */
    void onUploadProgress(int clientId, int iCurr, int uploadPct, int totalPct);
    void onUploadFailed(int clientId, int nThreadIndex, int errCode, String failReason);
    
	void callBackFileLists(String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
	public void setSearchResult(final int cnt, final String did, final String ip,
			final String port, final String devInitStr, final int devStatus);
}
