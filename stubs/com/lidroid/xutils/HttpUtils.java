package com.lidroid.xutils;

// Stand-in for xUtils 2's HttpUtils: HTTP over HttpURLConnection, each request on its own thread.

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return download(url, target, autoResume, false, callBack);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		// Each request gets a new thread with no limit on how many run at once, whereas xUtils 2
		// queues requests on a shared pool of a few threads.
		return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target), autoResume, autoRename,
				callBack).start();
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return new HttpHandler<T>(method, url, params, null, false, false, callBack).start();
	}
}
