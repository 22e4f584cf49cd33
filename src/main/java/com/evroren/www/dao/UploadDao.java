/*
 * Upload result callbacks keyed by upload id: success with the list of file URLs, progress with a
 * position and two length totals, and failure with error type and text.
 */
package com.evroren.www.dao;

import java.util.List;

/**
 * 上传文件接口
 *
 */
public interface UploadDao {
	void onUploadSucceed(int uploadId, List<String> fileUrls);

	void onUploadProgress(int uploadId, int currentPosition,
			int totalUploadLength, int totalLength);

	void onUploadFailed(int uploadId, int currentPosition,
			int errorType, String errorString);
}
