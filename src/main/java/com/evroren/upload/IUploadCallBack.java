/*
 * Callback for a single file upload: success with its FileInfo, error code and message, byte
 * progress, and task state changes.
 */
package com.evroren.upload;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

public interface IUploadCallBack {
	void onUploadSucceed(FileInfo result);

	void onUploadFailed(int errCode, String msg);

	void onUploadProgress(long totalSize, long sendSize);

	void onUploadStateChange(ITask.TaskState state);
}
