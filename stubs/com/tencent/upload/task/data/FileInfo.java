package com.tencent.upload.task.data;

// Stand-in for the cloud upload SDK's FileInfo: where the uploaded file can be read.
public class FileInfo {
	public String url;
}
