/*
 * Listener for the life of a DownloadTask: before start, progress updates, finish with a success
 * flag, and error with the Throwable. It also takes upload events keyed by task number, raw
 * file-list text, per-device message notices and device search hits. Each download callback
 * receives the task itself as the event source.
 */
package com.evroren.www.dao;

import com.evroren.download.services.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public interface DownloadDao {
	void callBackPreDownload(DownloadTask task);
	
	void callBackUpdate(DownloadTask task);
	
	void callBackFinish(DownloadTask task,boolean isSucceed);
	
	void callBackErrorDownload(DownloadTask task,Throwable error);
	
	/**
	 * Passes the local file list together with the task's position in the task list.
	 */
	void callBackDownFileLocal(ArrayList<String> fileList, int position);
	
	
    /**
     * Upload events identify their task by an int number rather than a DownloadTask, and report
     * per-file index, count, progress or error.
     */
    void onStartUpload(int taskNo);
    void onUploadSucceed(int taskNo, List<String> fileUrls);
    void onUploadProgress(int taskNo, int fileCount, int uploadIndex, int progress);
    void onUploadFailed(int taskNo, int uploadIndex, int errCode, String failReason);
    
	void callBackFileLists(String ret);
	
	public void setPPPPMsgNotifyData(String did, int msgType, int param);
	
	public void setSearchResult(final int cnt, final String did, final String ip,
			final String port, final String devInitStr, final int devStatus);
}
