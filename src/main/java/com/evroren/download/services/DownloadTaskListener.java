/*
 * Receives a task's lifecycle events, which DownloadTask and DownloadManager post through the
 * manager's main-thread handler.
 */
package com.evroren.download.services;

/**
 * A task's events, called on the main thread.
 */
public interface DownloadTaskListener {
	void updateProcess(DownloadTask task);

	void preDownload(DownloadTask task);

	void finishDownload(DownloadTask task);

	void errorDownload(DownloadTask task, Throwable error);
}
