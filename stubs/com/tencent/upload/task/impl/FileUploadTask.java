package com.tencent.upload.task.impl;

// Stand-in for the cloud upload SDK's FileUploadTask: uploads one local file to bucket/dest.

import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;

public class FileUploadTask extends UploadTask {

	public FileUploadTask(String bucket, String srcFilePath, String destFilePath, String bizAttr,
			IUploadTaskListener listener) {
		// bizAttr is dropped here, while the SDK stores it with the uploaded file as its
		// attribute.
		super(bucket, srcFilePath, destFilePath, listener);
	}
}
