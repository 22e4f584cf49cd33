/*
 * Holds the process-wide upload setup: the Tencent UploadManager and a signature fetched from a
 * remote sign service. init must run first, because it opens the cloud_sign preferences that
 * loadSign and saveSign read and write; it then checks the cached sign and builds a File-type
 * manager. A cached sign is reused while it expires more than a day ahead. Otherwise getSign
 * requests a new one asynchronously, and saveSign stores it with a 30-day expiry. Other classes
 * read the manager through getUploadManager().
 */
package com.evroren.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.log.LogUtils;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class UploadConfig {
	private final String TAG = "BizService";
	public static String APPID = "YOUR_APP_ID";
	public static String USERID = "0";
	public static String BUCKET = "live";
	public static String SIGN = null;
	public static String SECRETID = "";

	private UploadManager mUploadManager = null;
	private SharedPreferences mSharedPreferences;

	public static Const.ServerEnv ENVIRONMENT;

	private static UploadConfig sIntance = null;
	/**
	 * A zero-length array used only as the monitor for creating the instance.
	 */
	private static final byte[] INSTANCE_LOCK = new byte[0];

	/**
	 * The file type of the current manager; the two-argument getUploadManager reuses that manager
	 * only when the requested type matches this.
	 */
	private static Const.FileType CURRENT_FILETYPE = Const.FileType.Other;

	private UploadConfig() {
		// ENVIRONMENT is static but is assigned here, so it becomes NORMAL when the instance is
		// first created.
		ENVIRONMENT = Const.ServerEnv.NORMAL;
	}

	public static synchronized UploadConfig getInstance() {
		if (sIntance == null) {
			synchronized (INSTANCE_LOCK) {
				if (sIntance == null)
					sIntance = new UploadConfig();
			}
		}
		return sIntance;
	}

	public UploadManager getUploadManager() {
		// Returns the manager built last, or null before init or any builder call.
		return mUploadManager;
	}

	public UploadManager getUploadManager(Context mContext) {
		// Always builds a new File-type manager and replaces any earlier one, whatever its type.
		CURRENT_FILETYPE = Const.FileType.File;
		mUploadManager = new UploadManager(mContext, APPID, Const.FileType.File,
				"persistenceId");
		return mUploadManager;
	}

	public UploadManager getUploadManager(Context mContext, Const.FileType fileType) {
		if (CURRENT_FILETYPE == fileType && mUploadManager != null) {
			return mUploadManager;
		}

		CURRENT_FILETYPE = fileType;
		mUploadManager = new UploadManager(mContext, APPID, CURRENT_FILETYPE,
				"persistenceId");
		return mUploadManager;
	}

	public void init(Context mContext) {
		mSharedPreferences = mContext.getSharedPreferences("cloud_sign",
				Context.MODE_PRIVATE);
		checkSign(mContext);
		getUploadManager(mContext);
	}

	public void checkSign(Context mContext) {
		// getSign does not block, so SIGN keeps its previous value, possibly null, until the
		// response arrives. getSaveSign can therefore return null on a first call.
		if (!loadSign(mContext)) {
			getSign();
		}
	}

	public String getSaveSign(Context context) {
		if (SIGN == null)
			checkSign(context);
		return SIGN;
	}

	protected boolean loadSign(Context context) {
		boolean flag = false;
		// A cached sign counts only if it is non-empty, is not an error reply and is more than a
		// day from expiry; otherwise SIGN is left unchanged.
		String sign = mSharedPreferences.getString("sign", null);
		long signTime = mSharedPreferences.getLong("signTime", 0);
		if (!TextUtils.isEmpty(sign) && checkSignTime(signTime)
				&& !sign.startsWith("error")) {
			flag = true;
			SIGN = sign;
		}
		return flag;
	}

	protected void saveSign(String sign, long time) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("sign", sign);
		edit.putLong("signTime", time);
		// SIGN is updated together with the stored copy, so memory and preferences agree.
		edit.commit();
		SIGN = sign;
	}

	protected void getSign() {
		// The relative lifetime of 2592000 seconds (30 days) is sent to the server, while the
		// absolute expiry is what gets stored on success.
		long expired = this.getSignTime(false);
		String date = String.valueOf(System.currentTimeMillis());
		// On one device model the timestamp comes from Calendar instead; both give epoch
		// milliseconds.
		if (Build.MODEL.contains("HUAWEI P6")) {
			Calendar calendar = Calendar.getInstance();
			Date dateTime = calendar.getTime();
			date = String.valueOf(dateTime.getTime());
		}

		// ran is 0 to 9999. The lower-cased MD5 of salt, date and ran is sent as encryp together
		// with date and ran.
		String ran = Integer.toString(new Random().nextInt(10000));
		String encryp = getMD5("YOUR_SIGN_SALT" + date + ran)
				.toLowerCase();
		String fString = "%s/Test_cloud/getsign?expired=%d&UserId=%s&appid=%s&bucket=%s&date=%s&ran=%s&encryp=%s";

		String url = String.format(fString, HttpUtil.pointed("http://sign-server.example"), expired,
				USERID, APPID, BUCKET, date, ran, encryp);

		System.out.println("sign:" + url);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// the sign itself is a credential, only error replies are logged in full
						LogUtils.INSTANCE.e(TAG, "签名结果:"
								+ (responseInfo.result != null
										&& !responseInfo.result.startsWith("error") ? "***"
										: responseInfo.result));
						// Null or error replies are not stored, so the old cache stays and the
						// next checkSign requests again.
						if (responseInfo.result != null
								&& !responseInfo.result.startsWith("error")) {
							saveSign(responseInfo.result, getSignTime(true));
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.INSTANCE.e(TAG, "签名失败:" + msg);
					}
				});
	}

	/**
	 * With true, returns an absolute expiry in epoch seconds; for example, now = 1,000,000 gives
	 * 3,592,000.
	 */
	protected long getSignTime(boolean timeFlag) {
		if (timeFlag) {
			return 30 * 24 * 60 * 60 + (System.currentTimeMillis() / 1000);
		}
		return 30 * 24 * 60 * 60;
	}

	protected boolean checkSignTime(long signTime) {
		// Example: a stored expiry of 3,592,000 is accepted only while now is below 3,505,600,
		// which is one day before expiry.
		boolean flag = signTime > 0
				&& signTime > (System.currentTimeMillis() / 1000)
						+ (24 * 60 * 60);
		return flag;
	}

	protected String encodeUrl(String url) {
		// Null or empty input is returned as is; if encoding fails, the unencoded value is
		// returned.
		if (!TextUtils.isEmpty(url)) {
			try {
				url = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	protected String getMD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// Each digest byte becomes two hex digits, high nibble first. The & 0xf removes the
			// sign extension, so byte 0xA5 gives "A5", and MD5's 16 bytes give 32 characters.
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null if the digest cannot be computed.
			return null;
		}
	}
}
