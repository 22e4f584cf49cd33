/*
 * Fetches remote content over plain URL connections. sendGetFile reads a whole text resource into
 * one string, and getImage downloads an image into a local cache directory, naming the file after
 * the last path segment of its URL, and returns a file Uri so later calls reuse the cached copy
 * without a network request.
 */
package com.evroren.www.util;

import android.net.Uri;
import android.widget.ImageView;

import com.evroren.www.util.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFromServiceUtil {
	public static final String TAG = "DownloadFromServiceUtil";

	/**
	 * @param strUrl file Url(including the string of file's name and suffix)
	 *               返回文件的文本内容
	 */
	public static String sendGetFile(String strUrl) {

		// Empty until lines arrive; each line read gets a trailing newline, so lines "a" and "b"
		// give "a\nb\n".
		String response = "";
		URL url = null;
		URLConnection conn = null;
		BufferedReader reader = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("url 格式错误");
		}

		try {

			conn = url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.connect();

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("服务器连接错误");
		}

		try {
			// The body is always decoded as GB2312, whatever charset the server declares.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "gb2312"));

			String line;
			while ((line = reader.readLine()) != null) {
				response += line + "\n";
			}

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("读取数据错误");
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return response;
	}

	/**
	 * Returns null when the cached file exists but is empty, or when the server answers with
	 * anything other than 200; the imageView argument is not read.
	 */
	public static Uri getImage(String url, ImageView imageView) throws Exception {
		Uri uri = null;
		LogUtils.INSTANCE.d(TAG, "path:" + url);
		File cacheDir = new File(ConstantUtil.localUrl);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// 以图片的名字作为缓存文件名
		File cacheFile = new File(ConstantUtil.localUrl,
				url.substring(url.lastIndexOf("/") + 1));
		// 如果file已经存在说明之前已被缓存，直接调用
		if (cacheFile.exists()) {
			// A zero-length cached file produces no Uri, and the download branch is not taken for
			// it.
			if (cacheFile.length() != 0) {
				uri = Uri.fromFile(cacheFile);
			}
		} else {
			// Reached only when nothing is cached under that name yet.
			HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
			connect.setConnectTimeout(5 * 1000);
			connect.setRequestMethod("GET");
			// 响应码为200即为连接成功
			if (connect.getResponseCode() == 200) {
				// 将图片写入缓存文件
				FileOutputStream fos = new FileOutputStream(cacheFile);
				InputStream inSream = connect.getInputStream();
				byte buffer[] = new byte[1024];
				int len = 0;
				try {
					while ((len = inSream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					inSream.close();
					fos.close();
					if (len != -1) { // cut short: no partial file is left to be served as cached
						cacheFile.delete();
					}
				}
				uri = Uri.fromFile(cacheFile);
			}
		}
		return uri;
	}
}
