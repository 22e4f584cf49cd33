package com.tencent.upload.task;

// Stand-in for the cloud upload SDK's IUploadTaskListener: a task's events, from the task's thread.

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
	void onUploadSucceed(FileInfo result);

	void onUploadFailed(int errorCode, String errorMsg);

	void onUploadProgress(long totalSize, long recvDataSize);

	void onUploadStateChange(ITask.TaskState state);
}
