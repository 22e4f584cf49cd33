/*
 * Callback for a batch upload: all result URLs, per-file percent progress, or a failure at one
 * file index.
 */
package com.evroren.upload;

import java.util.List;

public interface IUploadOperateCallBack {
	void onUploadSucceed(List<String> urls);

	void onUploadProgress(int index, int percent);

	// 上传失败
	void onUploadFailed(int index, int errCode, String msg);
}
