/*
 * Runs DownloadManager against a local HttpServer that serves a fixed 300000-byte body, or answers
 * 500 while serverFails is set. One shared listener records callback names in order and keeps
 * every reported error. Each test waits on those events through Phone.waitFor, then checks the
 * saved file and the manager's task count.
 */
package com.evroren.download.services;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evroren.download.error.FileAlreadyExistException;
import com.evroren.www.entity.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private final byte[] body = new byte[300000];
	/**
	 * Read on the server's handler thread and flipped on the test thread, hence volatile.
	 */
	private volatile boolean serverFails;
	private HttpServer server;
	private final List<String> events = new ArrayList<String>();
	private final List<Throwable> errors = new ArrayList<Throwable>();
	private final DownloadTaskListener listener = new DownloadTaskListener() {
		public void updateProcess(DownloadTask task) {
			// Each progress callback must already see a total size, which the server sends as the
			// Content-Length.
			assertTrue(task.getTotalSize() > 0);
			events.add("progress");
		}

		public void preDownload(DownloadTask task) {
			events.add("pre");
		}

		public void finishDownload(DownloadTask task) {
			events.add("finish");
		}

		public void errorDownload(DownloadTask task, Throwable error) {
			events.add("error");
			errors.add(error);
		}
	};

	@Before
	public void serve() throws IOException {
		// A seeded Random fills the body, so every run serves the same bytes and the saved file
		// can be compared byte for byte.
		new Random(7).nextBytes(body);
		// Port 0 lets the system pick a free port; info() reads it back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/media/clip.mp4", exchange -> {
			if (serverFails) {
				// A length of -1 sends the 500 with no body at all.
				exchange.sendResponseHeaders(500, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private DownloadInfo info(File save) {
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/media/clip.mp4");
		info.setFileSavePath(save.getPath());
		return info;
	}

	@Test
	public void servedFileIsSavedAtItsPathWithProgress() throws Exception {
		File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/clip.mp4");
		DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
		manager.addTask(info(save), listener);
		// The task is listed under its URL straight after addTask, before it has run.
		assertTrue(manager.hasTask(info(save).getDownloadUrl()));

		waitFor(() -> events.contains("finish"));
		assertArrayEquals(body, Files.readAllBytes(save.toPath()));
		assertEquals("pre", events.get(0));
		assertTrue(events.contains("progress"));
		// A finished task leaves the manager.
		assertEquals(0, manager.getTotalTaskCount());
	}

	@Test
	public void failedTaskWaitsAndContinues() throws Exception {
		serverFails = true;
		File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
		manager.addTask(info(save), listener);
		waitFor(() -> events.contains("error"));
		assertTrue(errors.get(0) instanceof IOException);
		// A failed task stays with the manager, giving a count of 1, and nothing is left at the
		// save path.
		assertEquals(1, manager.getTotalTaskCount());
		assertFalse(save.exists());

		serverFails = false;
		// With the server healthy again, continueAllTask runs the same waiting task to completion.
		manager.continueAllTask();
		waitFor(() -> events.contains("finish"));
		assertArrayEquals(body, Files.readAllBytes(save.toPath()));
	}

	@Test
	public void existingFileIsReportedAndTheTaskLeaves() throws Exception {
		File save = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kept.mp4");
		// A one-byte file already sits at the path: the task reports FileAlreadyExistException,
		// leaves the manager, and the file keeps its single byte.
		Files.write(save.toPath(), new byte[] { 1 });
		DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
		manager.addTask(info(save), listener);
		waitFor(() -> events.contains("error"));
		assertTrue(errors.get(0) instanceof FileAlreadyExistException);
		assertEquals(0, manager.getTotalTaskCount());
		assertEquals(1, save.length());
	}
}
