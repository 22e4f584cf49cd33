/*
 * Downloads a newer APK in the background, shows its progress in a status-bar notification, and
 * offers it for install once its signing certificates match the running app. onStart reads the
 * version entity and fixes the target path. It calls createNotification before createThread,
 * because the download thread writes into the notification, its view and the manager that
 * createNotification sets up. The worker thread runs upgradeApp, which streams the file and then
 * calls hasSameSignature. It then posts one result Message to a Handler, which switches the
 * notification to a success or failure state and stops the service.
 */
package com.evroren.www.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.evroren.www.R;
import com.evroren.www.activity.GuideNextConnectActivity;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpgradeService extends Service {
	private Notification notification;

	private NotificationManager notificationManager;

	private PendingIntent pendingIntent;

	private RemoteViews contentView;

	private Intent updateIntent;

	/**
	 * Result codes carried in Message.what from the download thread to the handler in
	 * createThread.
	 */
	private final static int DOWN_OK = 1;

	private final static int DOWN_ERROR = 0;

	/**
	 * File name of the downloaded package, also shown as the notification title; keepUrl joins it
	 * to the update directory.
	 */
	private String keepFName = ConstantUtil.APKNAME;
	
	public IBinder onBind(Intent intent) {
		return null;
	};
	
	private AppVersionEntity avEntity;
	private String keepUrl;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent, as when the system restarts the service, skips the whole download.
		if (intent != null) {
			avEntity = (AppVersionEntity) intent.getExtras().getSerializable(
					"version");
			// With ConstantUtil.APKNAME this becomes the update directory followed by evroren.apk;
			// UpdateUrl already ends in a separator, so no extra one is added.
			keepUrl = ConstantUtil.UpdateUrl + keepFName;
			// The directory is made here because upgradeApp only creates the file itself, which
			// fails if its parent is missing.
			File file = new File(ConstantUtil.UpdateUrl);
			if (!file.exists()) {
				file.mkdirs();
			}
			this.createNotification();
			this.createThread();
		}
	}	
	
	
	/***** 更新版本要使用的方法，开启新的线程下载安装包 *****/
	public void createThread() {
		// Built with no Looper argument, so it binds to the thread calling createThread, here the
		// main thread via onStart, and handleMessage runs there rather than on the download
		// thread.
		final Handler handler = new Handler() {

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					// Points the notification at the saved APK with the package-archive MIME type
					// so tapping it opens the installer; this replaces the earlier intent that
					// opened GuideNextConnectActivity.
					Uri uri = Uri.fromFile(new File(keepUrl));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					pendingIntent = PendingIntent.getActivity(AppUpgradeService.this, 0, intent, 0);
					notification.setLatestEventInfo(AppUpgradeService.this,
							keepFName, getString(R.string.downSuccessInstall),
							pendingIntent);

					// Id 0 matches every other notify call in this class, so the progress entry is
					// replaced rather than a second one added.
					notificationManager.notify(0, notification);
					stopSelf();

					break;
				case DOWN_ERROR:
					// On failure the notification keeps the intent from createNotification, so
					// tapping it opens GuideNextConnectActivity.
					notification.setLatestEventInfo(AppUpgradeService.this,
							keepFName, getString(R.string.downloadFail),
							pendingIntent);
					notificationManager.notify(0, notification);
					stopSelf();
					break;
				default:
					stopSelf();
				}
			}
		};
		final Message message = new Message();
		new Thread(new Runnable() {
			public void run() {
				try {
					if (upgradeApp()) {
						message.what = DOWN_OK;
						handler.sendMessage(message);
					} else {
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	private boolean upgradeApp() {
		try {
			//down_step  * 100  必须整除
			int down_step = 5; // 提示步骤
			int totalSize;// 文件总大小
			int downloadCount = 0; // 已经下载好的大小
			int updateCount = 0;
			// Needs avEntity, set in onStart, with downloadurl filled in, for example by
			// AnalyXmlPullUpadte.
			URL url = new URL(avEntity.downloadurl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 5000 ms; a timeout throws into the catch below,
			// which returns false.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection != null) {

				// Is -1 when the server sends no length, which leaves only the first progress
				// update below.
				totalSize = connection.getContentLength();

				InputStream in = connection.getInputStream();
				File file = new File(keepUrl);
				// The old file is deleted and recreated, and the stream opens with append false,
				// so the download always starts from an empty file.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				OutputStream os = new FileOutputStream(file, false);
				byte[] buffer = new byte[1024];
				int readsize = 0;
				while ((readsize = in.read(buffer)) != -1) {
					os.write(buffer, 0, readsize);
					os.flush();
					downloadCount += readsize;
					// 未知长度时不计算百分比
					if (updateCount == 0
							|| (totalSize > 0 && ((long) downloadCount * 100 / totalSize - down_step) >= updateCount)) {
						// Progress moves by down_step at most once per chunk. With totalSize
						// 10240, the first 1024-byte chunk shows 5% via updateCount == 0; at 2048
						// bytes 20 - 5 = 15 >= 5 gives 10%, so the display can trail a fast
						// download. The long cast keeps downloadCount * 100 from overflowing int
						// past about 21 MB.
						updateCount += down_step;
						contentView.setTextViewText(R.id.notificationPercent,
								updateCount + "%");
						contentView.setProgressBar(R.id.notificationProgress,
								100, updateCount, false);
						// Re-posts the same Notification object, whose contentView was just
						// changed, under id 0.
						notificationManager.notify(0, notification);
					}
				}
				connection.disconnect();
				in.close();
				os.close();
				// A package whose certificates or package name differ from the installed app is
				// deleted and reported as a failure.
				if (!hasSameSignature(file)) {
					file.delete();
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * Rejects an archive that can't be parsed, has no signatures or names another package, then
	 * compares the certificate sets of archive and installed app. Sets make the check ignore order
	 * and repeats; any exception yields false.
	 */
	@SuppressWarnings("deprecation")
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/***** 在状态栏中显示下载数据的进度 ******/
	@SuppressWarnings("deprecation")
	public void createNotification() {
		// Must run before createThread, since upgradeApp and the handler use notificationManager,
		// notification and contentView set here.
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		notification.icon = R.drawable.ic_launcher;
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, getString(R.string.downloading));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// The bar runs 0 to 100, the same scale upgradeApp writes its percentages in.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		 updateIntent = new Intent(this,
		 GuideNextConnectActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;

		notificationManager.notify(0, notification);
	}


}
