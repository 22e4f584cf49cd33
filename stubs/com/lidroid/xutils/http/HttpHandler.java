package com.lidroid.xutils.http;

// Stand-in for xUtils 2's HttpHandler: runs one request on its own thread and posts the callbacks to
// the main thread. With a target file it is a download (resumed with Range where asked).

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume, autoRename;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;
	private volatile HttpURLConnection conn;
	private long lastLoading;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public HttpHandler<T> start() {
		new Thread(this, "HttpHandler").start();
		return this;
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		post(() -> callBack.onStart());
		try {
			String u = url;
			if (params != null && params.query.length() > 0) {
				u += (u.contains("?") ? "&" : "?") + params.query;
			}
			HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
			conn = c;
			c.setConnectTimeout(15000);
			c.setRequestMethod(method.name());
			long have = target != null && autoResume && target.isFile() ? target.length() : 0;
			if (have > 0) {
				c.setRequestProperty("Range", "bytes=" + have + "-");
			}
			if (params != null) {
				for (Map.Entry<String, String> h : params.headers.entrySet()) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
				if (!params.files.isEmpty()) {
					sendMultipart(c);
				}
			}
			int code = c.getResponseCode();
			if (code == 416 && have > 0) {
				throw new HttpException(code, "maybe the file has downloaded completely");
			}
			if (code >= 300) {
				throw new HttpException(code, code + " " + c.getResponseMessage());
			}
			if (code != 206) {
				have = 0;
			}
			long length = c.getContentLength();
			long total = length < 0 ? -1 : have + length;
			InputStream in = c.getInputStream();
			final Object result;
			try {
				if (target == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(in, out, have, total, false);
					result = out.toString("UTF-8");
				} else {
					target.getAbsoluteFile().getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target, have > 0);
					try {
						copy(in, out, have, total, false);
					} finally {
						out.close();
					}
					result = autoRename ? rename(c.getHeaderField("Content-Disposition")) : target;
				}
			} finally {
				in.close();
			}
			post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
		} catch (HttpException e) {
			post(() -> callBack.onFailure(e, e.getMessage()));
		} catch (IOException e) {
			post(() -> callBack.onFailure(new HttpException(e), e.toString()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the files as a multipart/form-data body, with the boundary of a Content-Type the caller set. */
	private void sendMultipart(HttpURLConnection c) throws IOException {
		String type = params.headers.get("Content-Type");
		String boundary;
		if (type != null && type.contains("boundary=")) {
			boundary = type.substring(type.indexOf("boundary=") + 9).trim();
		} else {
			boundary = UUID.randomUUID().toString();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		}
		List<byte[]> heads = new ArrayList<byte[]>();
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		long total = tail.length;
		for (Map.Entry<String, File> f : params.files.entrySet()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
					+ "\"; filename=\"" + f.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			heads.add(head);
			total += head.length + f.getValue().length() + 2;
		}
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode((int) total);
		OutputStream out = c.getOutputStream();
		long done = 0;
		int i = 0;
		for (File f : params.files.values()) {
			byte[] head = heads.get(i++);
			out.write(head);
			InputStream in = new FileInputStream(f);
			try {
				done = copy(in, out, done + head.length, total, true);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
			done += 2;
		}
		out.write(tail);
		out.close();
		loading(total, total, true);
	}

	private long copy(InputStream in, OutputStream out, long done, long total, boolean uploading) throws IOException {
		byte[] buf = new byte[16384];
		int n;
		while ((n = in.read(buf)) > 0) {
			if (cancelled) {
				throw new IOException("cancelled");
			}
			out.write(buf, 0, n);
			done += n;
			loading(total, done, uploading);
		}
		if (total < 0) {
			loading(done, done, uploading);
		}
		return done;
	}

	/** Progress, at most about every 300 ms, and always at the end. */
	private void loading(final long total, final long current, final boolean uploading) {
		long now = System.nanoTime() / 1000000;
		if ((total < 0 || current < total) && now - lastLoading < 300) {
			return;
		}
		lastLoading = now;
		post(() -> callBack.onLoading(total, current, uploading));
	}

	/** Renames the download to the file name the server gives, if it gives one. */
	private File rename(String disposition) {
		int i = disposition == null ? -1 : disposition.indexOf("filename=");
		if (i < 0) {
			return target;
		}
		String name = new File(disposition.substring(i + 9).split(";")[0].replace("\"", "").trim()).getName();
		File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
		return name.length() > 0 && target.renameTo(renamed) ? renamed : target;
	}

	/**
	 * Once cancelled, every callback still queued is dropped and none follows, whereas xUtils 2
	 * reports a cancel through the callback's onCancelled.
	 */
	private void post(final Runnable r) {
		main.post(() -> {
			if (!cancelled) {
				r.run();
			}
		});
	}
}
