package com.lidroid.xutils.http;

// Stand-in for xUtils 2's RequestParams: headers, query string parameters, and files sent as a
// multipart/form-data body.

import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();
	final StringBuilder query = new StringBuilder();

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addQueryStringParameter(String name, String value) {
		query.append(query.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(value));
	}

	public void addBodyParameter(String key, File file) {
		files.put(key, file);
	}
}
