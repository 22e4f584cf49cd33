/*
 * Full-screen APK upgrade screen: it takes an AppVersionEntity from the intent, downloads the
 * package with xUtils to a path built from the version code, and shows the progress. The download
 * callbacks never touch views; they post APPPROGRESSING or APPDOWNLOADED messages to
 * updateHandler, which updates the bar or switches to the finished layout and then launches the
 * system package installer. A failed download cancels the handle and offers a retry or exit
 * dialog. The handle in httpDownload and the handler's pending messages are both cleared when the
 * screen is destroyed.
 */
package com.evroren.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 升级apk
 * 下载升级的activity
 * 
 *
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class GuideAppDownloadActivity extends Activity implements OnClickListener{
	private static final String TAG = "GuideAppDownloadActivity";
	private Context mContext;
	private LinearLayout updateDownloadFinishLayout;// 下载完成后布局
	private LinearLayout updateDownloadingLayout;// 下载中布局
	private TextView cancelDownloading;
	private ProgressBar upgradeBar;//进度条
	private AppVersionEntity appEntity;
	/**
	 * Non-null only while a download is running; cancelDownloading nulls it.
	 */
	private HttpHandler httpDownload;//网络下载处理
	/**
	 * Message codes that updateHandler switches on; the download callbacks send only these two.
	 */
	private static final int APPPROGRESSING = 1;// 更新进度
	private static final int APPDOWNLOADED = 2;// 下载完成
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_app_downloading);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕一直亮着

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);// 返回布局
		TextView settingTitle = (TextView) findViewById(R.id.settingTitle);// 返回标题
		upgradeBar = (ProgressBar) findViewById(R.id.sfa_upgrade_pbar);
		updateDownloadFinishLayout = (LinearLayout) findViewById(R.id.updateDownloadFinishLayout);
		updateDownloadingLayout = (LinearLayout) findViewById(R.id.updateDownloadingLayout);
		// Back is hidden, so the cancel button and the back key are the only ways to leave this
		// screen.
		backLayout.setVisibility(View.INVISIBLE);//隐藏返回按键，不可以操作
		settingTitle.setText(getString(R.string.updateAppUpgradeTitle));
		cancelDownloading = (TextView) findViewById(R.id.cancelDownloading);
		TextView sfaUpdatePgsText = (TextView) findViewById(R.id.sfaUpdatePgsText);
		String language = CommonUtil.getLanguageUtil(mContext);
		if (language.equals("CN") || language.equals("TW")) {// 中文
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			sfaUpdatePgsText.setTypeface(typeFace);
			settingTitle.setTypeface(typeFace);
			cancelDownloading.setTypeface(typeFace);
		}
		// downloadApk reads downloadurl and cVersion from this entity, so the intent must carry
		// "app_entity".
		appEntity = (AppVersionEntity) getIntent().getSerializableExtra("app_entity");
		cancelDownloading.setOnClickListener(this);// 注册触发事件
		// When offline no download starts, and the screen stays on the downloading layout until
		// the user cancels.
		if (CommonUtil.isConnectNetWork(mContext)) {
			downloadApk();// 执行apk下载动作
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further callbacks, and removeCallbacksAndMessages(null) also drops the
		// delayed installer runnable, so nothing starts an activity after this screen is gone.
		cancelDownloading();// 界面销毁时取消下载及其待处理的消息
		updateHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelDownloading:// 取消下载
			cancelDownloading();
			finish();
			break;
		default:
			break;
		}
	}
	
	private void downloadApk() {//下载安装包
		HttpUtils http = new HttpUtils();
		// The two flags are xUtils' autoResume (true) and autoRename (false). A partial file at
		// this fixed path is resumed rather than renamed, and the failure branch relies on that
		// name when it rebuilds the same path.
		httpDownload = http.download(appEntity.downloadurl, ConstantUtil.UpdateUrl + appEntity.cVersion + "_" + "evroren.apk",
				true,false,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						LogUtils.INSTANCE.i(TAG, ">>>开始下载网上apk",new Object[] {});
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						LogUtils.INSTANCE.i(TAG, ">>>total:" + total + " current:" + current + " isUploading:" + isUploading,new Object[] {});
						Message msg = updateHandler.obtainMessage();
						msg.what = APPPROGRESSING;
						msg.arg1 = 10000;
						// Progress is sent in ten-thousandths, and only arg2 is read by the
						// handler. For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 10000 =
						// 2500. If total is 0, float division gives NaN (which casts to 0) or
						// Infinity (which casts to Integer.MAX_VALUE).
						msg.arg2 = (int) (((float) current / total) * 10000.0);
						msg.sendToTarget();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						String url = responseInfo.result.getPath();
						LogUtils.INSTANCE.i(TAG, ">>>下载成功url:" + url,new Object[] {});
						Message msg = updateHandler.obtainMessage();
						msg.what = APPDOWNLOADED;
						msg.obj = url;
						msg.sendToTarget();
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.INSTANCE.d(TAG, "错误:" + exception + " 信息:" + message,new Object[] {});
						// 已完成
						if (message.contains("downloaded completely")) {
							Message msg = updateHandler.obtainMessage();
							msg.what = APPDOWNLOADED;
							msg.obj = ConstantUtil.UpdateUrl + appEntity.cVersion + "_" + "evroren.apk";
							msg.sendToTarget();
						
						} else {
							// The old handle is cancelled first. The dialog's cancel button
							// retries by calling downloadApk, which creates a new handle, and its
							// sure button closes the screen.
							cancelDownloading();
							DialogUtil.showDialogOperateSure2(mContext, new DialogCallback() {
								
								@Override
								public void onSureClick() {
									finish();
								}
								
								@Override
								public void onCancelClick() {
									downloadApk();
								}
							}, getString(R.string.updateDownloadingError), false, getString(R.string.updateWait));

						}
					}
				});

	}

	/**
	 * This can be called repeatedly: after the first call the field is null and later calls do
	 * nothing.
	 */
	private void cancelDownloading() {
		if (httpDownload != null) {
			httpDownload.cancel();
			httpDownload = null;
		}

	}

	/**
	 * 升级widget处理
	 */
	Handler updateHandler = new Handler() {
		// The handler is created by the activity's field initializer on the main thread, so view
		// updates here run on the UI thread even though the download callbacks post from
		// elsewhere.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPPROGRESSING:// 更新进度
				int current = msg.arg2;
				upgradeBar.setProgress(current);
				break;

			case APPDOWNLOADED:// 下载完成
				final String apkUrl = (String) msg.obj;
				updateDownloadFinishLayout.setVisibility(View.VISIBLE);
				updateDownloadingLayout.setVisibility(View.GONE);
				cancelDownloading.setVisibility(View.INVISIBLE);// 取消按键不可用
				updateHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.out.println("file://" + apkUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// file:///sdcard/xx/xx.apk
						intent.setDataAndType(Uri.parse("file://" + apkUrl), "application/vnd.android.package-archive");
						startActivity(intent);
						finish();
					}
				}, 2000);
				break;
			}
		};
	};

}
