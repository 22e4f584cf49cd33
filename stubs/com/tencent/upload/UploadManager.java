/*
 * Nothing leaves the device here, unlike the SDK, which sends each file to its cloud service.
 * Tasks that have finished stay listed until the next lookup removes them.
 */
package com.tencent.upload;

// Stand-in for the cloud upload SDK's UploadManager: "uploads" files into a local folder,
// <files dir>/cloud/<bucket>/<dest>, and keeps the tasks not yet finished.

import android.content.Context;

import com.tencent.upload.task.ITask.TaskState;
import com.tencent.upload.task.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	private final File store;
	private final List<UploadTask> tasks = new ArrayList<UploadTask>();

	/**
	 * appId, fileType and persistenceId are ignored, though the SDK uses them to reach and set up
	 * its cloud service.
	 */
	public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
		store = new File(context.getFilesDir(), "cloud");
	}

	public synchronized boolean upload(UploadTask task) {
		if (find(task.getTaskId()) != null) {
			return false;
		}
		tasks.add(task);
		task.start(store);
		return true;
	}

	public synchronized boolean pause(int taskId) {
		UploadTask t = find(taskId);
		if (t == null || t.getTaskState() == TaskState.PAUSE) {
			return false;
		}
		t.stop(false);
		return true;
	}

	public synchronized boolean resume(int taskId) {
		UploadTask t = find(taskId);
		if (t == null || t.getTaskState() != TaskState.PAUSE) {
			return false;
		}
		t.start(store);
		return true;
	}

	public synchronized boolean cancel(int taskId) {
		UploadTask t = find(taskId);
		if (t == null) {
			return false;
		}
		t.stop(true);
		tasks.remove(t);
		return true;
	}

	public synchronized List<UploadTask> getUploadTasks() {
		find(-1);
		return new ArrayList<UploadTask>(tasks);
	}

	/** The unfinished task with this id; finished tasks are dropped on the way. */
	private UploadTask find(int taskId) {
		UploadTask found = null;
		for (UploadTask t : new ArrayList<UploadTask>(tasks)) {
			TaskState s = t.getTaskState();
			if (s == TaskState.SUCCEED || s == TaskState.FAILED || s == TaskState.CANCEL) {
				tasks.remove(t);
			} else if (t.getTaskId() == taskId) {
				found = t;
			}
		}
		return found;
	}
}
