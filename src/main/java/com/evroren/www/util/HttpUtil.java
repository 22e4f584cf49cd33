/*
 * Fetches firmware version and content with an HTTP GET on an AsyncTask and reports through a
 * FirewareUpdateDao callback. Each public method builds a URL, passes it through pointed, and
 * starts a ReadHttpGet. The task calls onStart first. On a non-200 status or an I/O error, it
 * calls onFailure from the background thread. A body beginning with {"name" goes to onSuccess; any
 * other body goes to getUpdareContent and is also stored through SharePreferencesUtil.
 */
package com.evroren.www.util;

import android.content.Context;
import android.os.AsyncTask;

import com.evroren.www.dao.FirewareUpdateDao;
import com.evroren.www.util.log.LogUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * http请求 get
 *
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * 获取网络固件文件版本
	 */
	public void getServerFirmwareVersion(Context context, String fireware,
			FirewareUpdateDao firewareUpdateDao) {
		// The firmware name becomes a path segment, so "abc" yields .../firmware/abc/cn before any
		// host redirection.
		String downurl = pointed("http://firmware.example:808/firmware/"
				+ fireware + "/cn");
		LogUtils.INSTANCE.d(TAG, ">>>获得网络的版本信息:" + downurl);
		new ReadHttpGet(context, firewareUpdateDao).execute(downurl);
	}

	/**
	 * 获取网络固件文件内容
	 */
	public void getServerFirmwareContent(Context context, int lagguage,
			FirewareUpdateDao firewareUpdateDao) {
		String url=pointed("http://203.0.113.10"+"/firmware/48.200.192.13/all");
		new ReadHttpGet(context,firewareUpdateDao).execute(url);
	}

	/**
	 * The address the code names, or the same path on the base that the system property
	 * "evroren.camera" (for the camera's own address) or "evroren.server" (for the servers) gives.
	 */
	public static String pointed(String url) {
		String base = System.getProperty(url.startsWith("http://192.168.168.1:81") ? "evroren.camera" : "evroren.server");
		return base == null ? url : url.replaceFirst("^[a-z]+://[^/]+", base);
	}

	/**
	 * get请求
	 */
	class ReadHttpGet extends AsyncTask<Object, Object, Object> {
		/**
		 * Kept for the shared-preferences write in onPostExecute.
		 */
		private Context context;
		private FirewareUpdateDao firewareUpdateDao;

		ReadHttpGet(Context context, FirewareUpdateDao firewareUpdateDao) {
			this.context = context;
			this.firewareUpdateDao = firewareUpdateDao;
		}

		/**
		 * 后台耗时操作
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// 创建请求对象
			HttpGet httpRequest = new HttpGet(params[0].toString());
			try {
				// 获取HttpClient对象
				HttpClient httpClient = new DefaultHttpClient();
				// 获取HttpResponse实例
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获取返回的数据
					return EntityUtils.toString(httpResponse.getEntity());
				} else {
					// A non-200 reply returns null after this callback, so onPostExecute does
					// nothing further.
					firewareUpdateDao.onFailure("请求出错");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				firewareUpdateDao.onFailure(e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				firewareUpdateDao.onFailure(e.toString());
			}
			return null;
		}

		@Override
		protected void onCancelled(Object result) {
			super.onCancelled(result);
		}

		/**
		 * 显示获取的内容
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// 判断返回的数据是否为空
			if (result != null) {
				// 显示返回的数据
				System.out.println(">>>result.toString()" + result.toString());
				// This is a literal prefix match, so leading whitespace or a different first key
				// sends a reply down the content branch.
				if (result.toString().startsWith("{\"name\"")) {
					firewareUpdateDao.onSuccess(result.toString());
				} else {
					firewareUpdateDao.getUpdareContent(result.toString());
					SharePreferencesUtil.appFirmwareContentOperate(context,
							result.toString());
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so onStart always comes before any
			// onFailure or result callback.
			firewareUpdateDao.onStart();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}
}
