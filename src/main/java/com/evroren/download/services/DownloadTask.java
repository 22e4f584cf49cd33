/*
 * Runs one transfer per start call, each on its own thread. The new thread first joins the
 * previous one, then transfer fetches the URL into the part file, reports progress, renames the
 * file, and calls the manager's finished or failed. Ownership is the handoff between threads: stop
 * clears mThread and disconnects the connection, so the old thread sees isOwner as false, leaves
 * its read loop, and the manager ignores its report. Sizes are volatile so listener callbacks on
 * the main thread read current values.
 */
package com.evroren.download.services;

import com.evroren.download.error.FileAlreadyExistException;
import com.evroren.www.entity.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file fetched over HTTP into "<save path>.tmp" and renamed to the save path when complete. A
 * stopped task resumes from the part it has when the server honours Range.
 */
public class DownloadTask {
	private final DownloadManager mManager;
	private final DownloadInfo mInfo;
	final DownloadTaskListener listener;
	private volatile long mDownloadSize;
	private volatile long mTotalSize;
	/** The thread that owns the transfer; null when stopped. */
	private volatile Thread mThread;
	/**
	 * The last thread started, kept past stop so the next start can wait for it.
	 */
	private Thread mLast;
	private volatile HttpURLConnection mConn;

	DownloadTask(DownloadManager manager, DownloadInfo info, DownloadTaskListener listener) {
		mManager = manager;
		mInfo = info;
		this.listener = listener;
	}

	public DownloadInfo getDownloadInfo() {
		return mInfo;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public String getUrl() {
		return mInfo.getDownloadUrl();
	}

	File tempFile() {
		return new File(mInfo.getFileSavePath() + ".tmp");
	}

	void start() {
		final Thread previous = mLast;
		mLast = mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A stopped transfer may still be closing the part file.
				try {
					if (previous != null)
						previous.join();
				} catch (InterruptedException e) {
					return;
				}
				transfer();
			}
		}, "download");
		mThread.start();
	}

	void stop() {
		mThread = null;
		HttpURLConnection conn = mConn;
		if (conn != null)
			conn.disconnect();
	}

	boolean isOwner() {
		return mThread == Thread.currentThread();
	}

	private void transfer() {
		File file = new File(mInfo.getFileSavePath());
		// A finished file at the save path ends the task through failed with
		// FileAlreadyExistException, which the manager does not retry.
		if (file.exists()) {
			mManager.failed(this, new FileAlreadyExistException(file.getPath()));
			return;
		}
		mManager.ui.post(() -> listener.preDownload(this));
		File temp = tempFile();
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			// The part file's length is the resume point; for example, 5000 bytes on disk sends
			// Range: bytes=5000-.
			long done = temp.length();
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			mConn = conn;
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code + " " + getUrl());
			// A 200 reply ignores Range, so the whole body is fetched again and the part file is
			// overwritten instead of appended to.
			if (code == HttpURLConnection.HTTP_OK)
				done = 0;
			long length = conn.getContentLengthLong();
			// When resuming, the server's length is the remainder: 5000 done plus 3000 remaining
			// gives a total of 8000. An unknown length leaves the total at 0.
			mTotalSize = length < 0 ? 0 : done + length;
			mDownloadSize = done;
			long reported = 0;
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp, done > 0)) {
				byte[] buf = new byte[8192];
				int n;
				// Checking ownership before each read lets stop end the loop between chunks.
				while (isOwner() && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					mDownloadSize += n;
					// The listener divides by the total, so progress waits for a known length.
					if (mTotalSize > 0 && System.currentTimeMillis() - reported >= 200) {
						reported = System.currentTimeMillis();
						mManager.ui.post(() -> listener.updateProcess(this));
					}
				}
			}
			if (!isOwner())
				return;
			// A known length that is not reached means the stream ended early; the task fails and
			// keeps its part file for resuming.
			if (length >= 0 && mDownloadSize < mTotalSize)
				throw new IOException("Connection closed at " + mDownloadSize + " of " + mTotalSize + " bytes");
			// With no known length, whatever arrived becomes the total, so the final progress
			// report shows completion.
			mTotalSize = mDownloadSize;
			if (mTotalSize > 0)
				mManager.ui.post(() -> listener.updateProcess(this));
			// A failed rename keeps the complete part file and sends the task to paused through
			// failed.
			if (!temp.renameTo(file))
				throw new IOException("Cannot save " + file);
			mManager.finished(this);
		} catch (IOException e) {
			mManager.failed(this, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
