/*
 * Queues upload jobs by task number and runs one at a time through UploadUtil. uploadCloud stores
 * each job in an insertion-ordered map, and runUpload starts it only if the shared UploadManager
 * from UploadConfig has no task sending, connecting or waiting. When a job succeeds, fails or is
 * cancelled, swUploadTask drops it and starts the oldest remaining job. Results go to the optional
 * OnShareUploadListener. It also writes PNG thumbnails for mp4 files.
 */
package com.evroren.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.evroren.www.R;
import com.evroren.www.entity.TaskInfo;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.ToastUtil;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.UploadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class QShareUploadUtil {
	protected final String TAG = "QShareUploadUtil";
	protected Context mContext;
	protected OnShareUploadListener mListener = null;
	protected UploadUtil cosUploadUtil;
	/**
	 * Insertion order decides which job swUploadTask starts next; a repeated task number replaces
	 * its file list but keeps its position.
	 */
	protected LinkedHashMap<Integer, List<String>> taskLinkMap = new LinkedHashMap<Integer, List<String>>();

	public QShareUploadUtil(Context c) {
		mContext = c;
		cosUploadUtil = new UploadUtil(c);
	}

	public void setOnShareUploadListener(OnShareUploadListener l) {
		mListener = l;
	}

	/**
	 * The job is stored before the status check, so a job with another status stays queued for
	 * swUploadTask. True means only that runUpload was called, not that an upload began.
	 */
	public boolean uploadCloud(TaskInfo tInfo, final List<String> uploadFiles) {
		boolean flag = false;
		int taskNo = tInfo.getTaskNum();
		int tState = tInfo.getTaskStatus();
		taskLinkMap.put(taskNo, uploadFiles);
		switch (tState) {
		case 2:
		case 4:
			runUpload(taskNo, uploadFiles);
			flag = true;
			break;
		default:
			break;
		}

		return flag;

	}

	/**
	 * Example: jobs 7, 3 and 9 are queued in that order; when 7 ends it is removed and 3 starts,
	 * while 9 waits.
	 */
	protected void swUploadTask(int oldTaskNo) {
		taskLinkMap.remove(oldTaskNo);
		if (taskLinkMap.size() > 0) {
			int mtaskNo = taskLinkMap.keySet().iterator().next();
			runUpload(mtaskNo, taskLinkMap.get(mtaskNo));
		}
	}

	protected void runUpload(final int taskNo, final List<String> uploadFiles) {
		// This notification, or setting status 5 when there is no listener, happens before the
		// busy check, so it also happens when the upload is deferred.
		if (mListener != null) {
			mListener.onStartUpload(taskNo);
		} else {
			for (int i = 0; i < GlobalVariableUtil.taskList.size(); i++) {
				TaskInfo info = GlobalVariableUtil.taskList.get(i);
				if (info.getTaskNum() == taskNo) {
					info.setTaskStatus(5);
				}
			}

		}
		for (int i = 0; i < uploadFiles.size(); i++) {
			LogUtils.INSTANCE.e(TAG, "当前任务栈id：" + taskNo + ",资源路径：" + (i + 1) + "."
					+ uploadFiles.get(i));
		}
		int uploadCount = 0;
		// This is null until UploadConfig builds a manager; the job then stays queued and nothing
		// starts.
		UploadManager uManager = UploadConfig.getInstance().getUploadManager();
		if (uManager != null) {
			int uSize = uManager.getUploadTasks().size();
			for (int i = 0; i < uSize; i++) {
				UploadTask uploadTask = uManager.getUploadTasks()
						.get(i);
				ITask.TaskState taskState = uploadTask.getTaskState();
				if (taskState == ITask.TaskState.SENDING
						|| taskState == ITask.TaskState.CONNECTING
						|| taskState == ITask.TaskState.WAITING) {
					uploadCount++;
				}
			}
		} else
			return;
		// If another task is active, this job waits in taskLinkMap. The callback is replaced on
		// every start, so it always refers to the current taskNo and file list.
		if (uploadCount == 0) {
			cosUploadUtil
					.setIUploadOperateCallBack(new IUploadOperateCallBack() {
						@Override
						public void onUploadSucceed(List<String> urls) {
							if (mListener != null) {
								mListener.onUploadSucceed(taskNo, urls);
							}
							swUploadTask(taskNo);
						}

						@Override
						public void onUploadProgress(int uploadIndex,
								int progress) {
							if (mListener != null) {
								mListener.onUploadProgress(taskNo,
										uploadFiles.size(), uploadIndex,
										progress);
							}
						}

						@Override
						public void onUploadFailed(int uploadIndex, int err,
								String msg) {
							ToastUtil.showTips(mContext, R.string.uploadFail,
									2000);
							if (mListener != null) {
								mListener.onUploadFailed(taskNo, uploadIndex,
										err, msg);
							}
							swUploadTask(taskNo);
						}
					});
			cosUploadUtil.startUpload(uploadFiles);
		}
	}

	public void cancelUpload(int taskNo) {
		// Removes the job and advances the queue even if this job was not the one running.
		List<String> uList = taskLinkMap.get(taskNo);
		if (uList != null) {
			cosUploadUtil.cancel(taskNo, uList);
		}
		taskLinkMap.remove(taskNo);
		swUploadTask(taskNo);
	}

	/**
	 * A paused job stays in taskLinkMap, so swUploadTask can start it again later.
	 */
	public void pauseUpload(int taskNo) {
		List<String> uList = taskLinkMap.get(taskNo);
		if (uList != null) {
			cosUploadUtil.pause(taskNo, uList);
		}
	}

	/* 上传回调 */
	public interface OnShareUploadListener {
		void onStartUpload(int taskNum);

		void onUploadSucceed(int taskNum, List<String> urls);

		void onUploadProgress(int taskNum, int uploadCount, int uploadIndex,
				int progress);

		void onUploadFailed(int taskNum, int uploadIndex, int err, String msg);
	}

	/**
	 * Example: /media/clip.MP4 gives clip.png, because the extension check ignores case. An
	 * existing thumbnail is not regenerated.
	 */
	protected void creatVideoThumb(List<String> list) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		File dir = new File(ConstantUtil.THUMB_PATH);
		if (!dir.exists())
			dir.mkdir();
		for (String filePath : list) {
			String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
			if (ext.toLowerCase().equals("mp4")) {
				String fileName = filePath.substring(
						filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."))
						+ ".png";
				if (!new File(ConstantUtil.THUMB_PATH + fileName).exists()) {
					retriever.setDataSource(filePath);
					LogUtils.INSTANCE.i(TAG, "视频路径：" + filePath + " 图片路径："
							+ fileName);
					saveBitmap(fileName, retriever.getFrameAtTime());
				}
			}
		}
	}

	/***
	 * 保存缩略图
	 */
	protected void saveBitmap(String fileName, Bitmap bmp) {
		// Any older file is replaced. I/O errors are only printed, so the caller gets no signal
		// that the write failed.
		File f = new File(ConstantUtil.THUMB_PATH + "/", fileName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
