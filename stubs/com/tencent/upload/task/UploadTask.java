package com.tencent.upload.task;

// Stand-in for the cloud upload SDK's UploadTask: copies its file in chunks, on its own thread,
// into the UploadManager's local store, reporting to its listener.

import android.text.TextUtils;

import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class UploadTask implements ITask, Runnable {
	private final String bucket, src, dest;
	private final IUploadTaskListener listener;
	private String auth;
	private File store;
	private volatile TaskState state = TaskState.WAITING;
	private volatile boolean stop, cancel;

	protected UploadTask(String bucket, String src, String dest, IUploadTaskListener listener) {
		this.bucket = bucket;
		this.src = src;
		this.dest = dest;
		this.listener = listener;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	/** The same bucket, source and destination give the same id. */
	public int getTaskId() {
		return (bucket + "|" + src + "|" + dest).hashCode() & 0x7fffffff;
	}

	public TaskState getTaskState() {
		return state;
	}

	/** Called by UploadManager: starts or resumes the copy into the store folder. */
	public void start(File store) {
		this.store = store;
		stop = false;
		state(TaskState.WAITING);
		new Thread(this, "UploadTask").start();
	}

	/** Called by UploadManager: a pause keeps the copied part, a cancel drops it. */
	public void stop(boolean cancel) {
		this.cancel = cancel;
		stop = true;
		if (state == TaskState.PAUSE && cancel) {
			new File(target().getPath() + ".part").delete();
			state(TaskState.CANCEL);
		}
	}

	@Override
	public void run() {
		File in = new File(src), out = target(), part = new File(out.getPath() + ".part");
		state(TaskState.CONNECTING);
		// Any non-empty sign passes here, while the real service rejects a sign that does not
		// verify.
		if (TextUtils.isEmpty(auth)) {
			fail(-1, "no sign");
		} else if (!in.isFile()) {
			fail(-2, "no such file: " + src);
		} else if (out.exists()) {
			fail(-4018, "file already exists: " + dest);
		} else {
			state(TaskState.SENDING);
			long total = in.length(), done = part.length();
			try {
				part.getParentFile().mkdirs();
				InputStream is = new FileInputStream(in);
				OutputStream os = new FileOutputStream(part, true);
				try {
					is.skip(done);
					byte[] buf = new byte[65536];
					int n;
					while (!stop && (n = is.read(buf)) > 0) {
						os.write(buf, 0, n);
						done += n;
						listener.onUploadProgress(total, done);
					}
				} finally {
					is.close();
					os.close();
				}
				if (stop && cancel) {
					part.delete();
					state(TaskState.CANCEL);
				} else if (stop) {
					state(TaskState.PAUSE);
				} else if (part.renameTo(out)) {
					FileInfo info = new FileInfo();
					info.url = "file://" + out.getAbsolutePath();
					state(TaskState.SUCCEED);
					listener.onUploadSucceed(info);
				} else {
					fail(-3, "cannot store " + dest);
				}
			} catch (IOException e) {
				fail(-3, e.toString());
			}
		}
	}

	private File target() {
		return new File(store, bucket + "/" + dest);
	}

	private void fail(int code, String msg) {
		state(TaskState.FAILED);
		listener.onUploadFailed(code, msg);
	}

	private void state(TaskState s) {
		state = s;
		listener.onUploadStateChange(s);
	}
}
