/*
 * Schedules download tasks across three lists. addTask appends to the waiting list, and schedule
 * moves tasks from its head into the running list and starts each one, while fewer than
 * MAX_RUNNING run and the manager is started. Task threads report back through finished and
 * failed, which drop the task from the running list, refill the free slots and post the listener
 * callback to the main thread. Every public method and both callbacks are synchronized on the
 * manager, so the lists only change under one lock.
 */
package com.evroren.download.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evroren.download.error.FileAlreadyExistException;
import com.evroren.www.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads added tasks, up to MAX_RUNNING at once, the rest waiting in order. A task that fails,
 * or is running or waiting when pauseAllTask is called, waits for continueAllTask. A task stays
 * counted until it finishes, is deleted or completeTask is called.
 */
public class DownloadManager {
	private static final int MAX_RUNNING = 3;
	/**
	 * Main-thread handler; tasks also post their own listener callbacks through it.
	 */
	final Handler ui = new Handler(Looper.getMainLooper());
	private final List<DownloadTask> mWaiting = new ArrayList<DownloadTask>();
	private final List<DownloadTask> mRunning = new ArrayList<DownloadTask>();
	private final List<DownloadTask> mPaused = new ArrayList<DownloadTask>();
	/**
	 * Starts true, so tasks added before startManage already run; close sets it false, and
	 * schedule then starts nothing.
	 */
	private boolean mStarted = true;

	public DownloadManager(Context context) {
	}

	public synchronized void addTask(DownloadInfo info, DownloadTaskListener listener) {
		mWaiting.add(new DownloadTask(this, info, listener));
		schedule();
	}

	public synchronized boolean hasTask(String url) {
		return find(url) != null;
	}

	/** Stops and forgets the task for url, with its part file. */
	public synchronized void deleteTask(String url) {
		DownloadTask task = find(url);
		if (task == null)
			return;
		// Stopping first takes ownership away from a running transfer, so its later finished or
		// failed call returns without touching the lists.
		task.stop();
		remove(task);
		// Only the part file is removed; a completed file at the save path stays.
		task.tempFile().delete();
		schedule();
	}

	public synchronized void completeTask(DownloadTask task) {
		remove(task);
		schedule();
	}

	public synchronized int getDownloadingTaskCount() {
		return mRunning.size();
	}

	public synchronized int getTotalTaskCount() {
		return mWaiting.size() + mRunning.size() + mPaused.size();
	}

	public synchronized boolean isRunning() {
		return mStarted;
	}

	public synchronized void startManage() {
		mStarted = true;
		schedule();
	}

	/** Tells each task's listener again that the task is under way. */
	public synchronized void reBroadcastAddAllTask() {
		for (final DownloadTask task : all())
			ui.post(() -> task.listener.preDownload(task));
	}

	public synchronized void pauseAllTask() {
		// Running tasks move to paused ahead of waiting ones, so continueAllTask restarts them in
		// that order.
		for (DownloadTask task : mRunning)
			task.stop();
		mPaused.addAll(mRunning);
		mPaused.addAll(mWaiting);
		mRunning.clear();
		mWaiting.clear();
	}

	public synchronized void continueAllTask() {
		mWaiting.addAll(mPaused);
		mPaused.clear();
		schedule();
	}

	public synchronized void close() {
		mStarted = false;
		for (DownloadTask task : mRunning)
			task.stop();
		mWaiting.clear();
		mRunning.clear();
		mPaused.clear();
	}

	synchronized void finished(final DownloadTask task) {
		// A report counts only from the thread the task currently owns, and only while the task is
		// still running; reports from stopped, deleted or paused tasks are dropped.
		if (!task.isOwner() || !mRunning.remove(task))
			return;
		task.stop();
		schedule();
		ui.post(() -> task.listener.finishDownload(task));
	}

	synchronized void failed(final DownloadTask task, final Throwable error) {
		if (!task.isOwner() || !mRunning.remove(task))
			return;
		task.stop();
		// A file that is already present is not retried: the task just leaves the lists, as if it
		// were done.
		if (!(error instanceof FileAlreadyExistException))
			mPaused.add(task);
		schedule();
		ui.post(() -> task.listener.errorDownload(task, error));
	}

	private void schedule() {
		// Example: with three tasks running and two waiting, nothing starts; once one finishes,
		// the head of the waiting list starts.
		while (mStarted && mRunning.size() < MAX_RUNNING && !mWaiting.isEmpty()) {
			DownloadTask task = mWaiting.remove(0);
			mRunning.add(task);
			task.start();
		}
	}

	private List<DownloadTask> all() {
		List<DownloadTask> all = new ArrayList<DownloadTask>(mRunning);
		all.addAll(mWaiting);
		all.addAll(mPaused);
		return all;
	}

	private DownloadTask find(String url) {
		for (DownloadTask task : all())
			if (url.equals(task.getUrl()))
				return task;
		return null;
	}

	private void remove(DownloadTask task) {
		mWaiting.remove(task);
		mRunning.remove(task);
		mPaused.remove(task);
	}
}
