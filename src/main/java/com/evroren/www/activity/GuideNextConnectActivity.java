/*
 * Drives the screen from which the user connects to a camera, opens local files, or follows an app
 * or firmware update prompt. A tap on the connect button either opens the stored camera DID
 * directly, in station or access-point mode under a Timer-based timeout, or sends the user to
 * WifiConnectActivity and then starts a LAN search whose first result is opened. Camera status,
 * search hits and Wi-Fi events arrive through service, receiver and Timer callbacks and are turned
 * into Messages for three main-thread Handlers. Once the service is bound and internet is
 * confirmed, the app version is checked first, and only when it is current is the firmware version
 * checked and possibly downloaded. Binding, the receiver link, timers and downloads are set up in
 * onStart and onClick and torn down in onStop.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evroren.www.R;
import com.evroren.www.able.HttpsRefreshUIable;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.FirewareUpdateDao;
import com.evroren.www.dao.GuideNextDao;
import com.evroren.www.dao.NetworkStatusCallback;
import com.evroren.www.dao.WifiBroadcastDao;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.entity.CameraEntity;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.entity.SubPicsEntity;
import com.evroren.www.http.AppUpgradeAsyncTask;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CameraConnectUtil;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.FormatUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.JsonAnalyticalUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;
import com.evroren.www.util.WifiAdmin;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.nvs.client.BridgeService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import vstc2.nativecaller.NativeCaller;

/**
 * Acts as the listener for the bound service, the Wi-Fi receiver and the internet check; these
 * callbacks only post Messages, so UI and state changes happen on the main thread.
 */
public class GuideNextConnectActivity extends Activity implements
		View.OnClickListener, GlobalVariableUtil, GuideNextDao, WifiBroadcastDao,
		NetworkStatusCallback {
	private static final String TAG = "GuideNextConnectActivity";
	private TextView splashConnect;
	private TextView guideLocalFile;
	private Context context;
	private BridgeService mBridgeService;
	private boolean firstEnter;
	/**
	 * True between onServiceConnected and onStop; onStart binds only when it is false and onStop
	 * unbinds only when it is true, so a restart never binds twice.
	 */
	private boolean mIsBind;
	/**
	 * Set when a LAN search is started through handler message 1; shutdownSearch and addCamera
	 * check it so stopCameraSearch is called only for a running search.
	 */
	private boolean isSearching;
	/**
	 * Holds the DIDs accepted by addCamera; since addCamera proceeds only while it is empty, at
	 * most one camera is opened per attempt, and it is emptied only by the splashConnect click.
	 */
	List<String> controlSearch;
	/**
	 * True when the attempt came from the Wi-Fi and search path, false for a direct open of the
	 * stored DID; on a reported failure delPackName is called only when it is false.
	 */
	private boolean isSearchStyle;
	/**
	 * Timeout for the access-point open and for the LAN search, 1000 * 15 = 15000 ms; the
	 * station-mode open uses a fixed 8000 ms instead.
	 */
	public static final int TIME = 1000 * 15; // 15s
	private WifiReceiver receiverWifi;
	/**
	 * One Timer per pending timeout: timeoutClock for the station open, timeoutClock2 for the
	 * access-point open, timeoutClock3 with its task for the LAN search; shutdownSearch cancels
	 * and nulls all of them.
	 */
	private Timer timeoutClock;
	private Timer timeoutClock2;
	private Timer timeoutClock3;
	private TimerTask timeoutClock3Task;
	private DatabaseUtil dbUtil;
	private boolean launcher; // 程序的启动标识
	private static final int TIMEOUT = 100;
	private static final int STATIONTIMEOUT = 101;
	private static final int HAVENETWORK = 102; // 有外网
	private static final int NONETWORK = 103; // 无外网
	private static final int HAVENEWVERSION = 104; // 网上有新固件
	public static final String APPENTITY = "app_entity";
	public static final String FIREWAREENTITY = "fireware_entity";
	public static final String ISDOWNLOADED = "is_downloaded";
	public static final String ENTER = "enter_tag";
	public static final int FILTERDOWNLOAD = 3; // 过滤已下载的文件
	public static final int APPVERSIONISLATEST = 4; // APP版本已经是最新,FirewareUpdate()
													// 查固件版本信息
	public static final int APPVERSIONUPDATE = 5; // 查询APP有新版本
	/**
	 * DID of the camera being opened; loaded from pref_did in onCreate and replaced by addCamera,
	 * it is what the timeout cases pass to NativeCaller.StopPPPP.
	 */
	private String did = null;
	private WifiAdmin wifiAdmin = null;
	/**
	 * Rebuilt by initLocal from the local file table each time the local file entry is tapped.
	 */
	private ArrayList<PicEntity> mUrlStrs = new ArrayList<PicEntity>();
	private TextView splashNewVersion;
	private boolean updateProcess = false; // APP需要更新或固件需要更新,false表示固件更新流程,true表示APP更新流程
	/**
	 * Last path segment of the firmware URL; the download target and the already-complete branch
	 * both build the saved path from it.
	 */
	private String fileDownName;
	/**
	 * Firmware info, first loaded from preferences in the APPVERSIONISLATEST step and then
	 * replaced by the parsed server reply in FirewareUpdate.onSuccess; the download and the update
	 * prompt both read it.
	 */
	private AppFirmwareEntity aFEntity;
	/**
	 * Handle to the running firmware download so onStop can cancel it.
	 */
	private HttpHandler httpDownload;
	private RelativeLayout splashNewVersionLayout;
	/**
	 * Server app version info saved by executeCheckVersion and passed to GuideAppDownloadActivity
	 * when the banner is tapped in the app update case.
	 */
	private AppVersionEntity appEntity;
	/**
	 * On connect it registers this activity with the BridgeService and starts the internet check;
	 * onServiceDisconnected only logs, so mIsBind and mBridgeService are left as they are.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.INSTANCE.i(TAG, "onServiceDisconnected--->name:" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.INSTANCE.i(TAG, "onServiceConnected---> name:" + name);
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			mBridgeService.setGuideNext(GuideNextConnectActivity.this);
			mIsBind = true;
			// 在连接service时, 检查当前的手机是否有外网连接, 异步处理
			if (CommonUtil.isConnectNetWork(context)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						CommonUtil.isConnectNetwork(GuideNextConnectActivity.this);// 测试网络
					}
				}).start();
			}
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so the Calligraphy library can apply its fonts to inflated views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.guide_next_connect_actitivty);
		CalligraphyApplication.getInstance().addActivity(this);
		context = this;
		controlSearch = new ArrayList<String>();
		dbUtil = DatabaseUtil.getInstance(context);
		wifiAdmin = new WifiAdmin(context);
		// Wi-Fi is switched on and a scan started up front; any failure is only printed, so the
		// screen still opens.
		try {
			wifiAdmin.openWifi();
			wifiAdmin.startScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The receiver is created here but linked to this activity only in onStart and unlinked in
		// onStop.
		receiverWifi = new WifiReceiver(context);
		// launchMode decides whether a successful connection just finishes this screen or opens
		// VideoControlActivity first.
		launcher = getIntent().getBooleanExtra("launchMode", false);
		LogUtils.INSTANCE.d(TAG, "程序的启动标识launcher:" + launcher);
		did = SharePreferencesUtil
				.getRecoverFile(context, "pref_did", "");
		mIsBind = false;
		splashConnect = (TextView) findViewById(R.id.splashConnect);
		guideLocalFile = (TextView) findViewById(R.id.guideLocalFile);
		splashNewVersion = (TextView) findViewById(R.id.splashNewVersion);
		splashNewVersionLayout = (RelativeLayout) findViewById(R.id.splashNewVersionLayout);
		splashConnect.setOnClickListener(this);
		guideLocalFile.setOnClickListener(this);
		splashNewVersionLayout.setOnClickListener(this);
		// The update banner starts hidden and is shown only by the APPVERSIONUPDATE,
		// FILTERDOWNLOAD or HAVENEWVERSION steps.
		splashNewVersionLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mIsBind) {
			Intent intent = new Intent();
			intent.setClass(context, BridgeService.class);
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
		try {
			// A failure here is only logged, so the binding done above stays in place.
			receiverWifi.setGuideNextConnect(this);
		} catch (Exception e) {
			LogUtils.INSTANCE.d(TAG, e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.INSTANCE.e(TAG, "+++onPause+++");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.INSTANCE.e(TAG, "+++onStop+++");
		// Ends any search, cancels every timeout timer and hides the progress dialog, so no
		// pending timer posts TIMEOUT or STATIONTIMEOUT after the screen has stopped.
		shutdownSearch();
		if (httpDownload != null) {
			httpDownload.cancel();
			httpDownload = null;
		}
		// unbindSetNull is called while mBridgeService is still set; the field is cleared only
		// after unbindService.
		if (mIsBind) {
			mBridgeService.unbindSetNull(GuideNextConnectActivity.class
					.getName());
			unbindService(conn);
			mIsBind = false;
			mBridgeService = null;
		}
		try {
			receiverWifi.setUnbindReceiver(GuideNextConnectActivity.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops ShareSDK before super.onDestroy, pairing with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		LogUtils.INSTANCE.e(TAG, "+++onDestroy+++");
		CalligraphyApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splashConnect: // 寻找摄像机
			// Emptying the list lets addCamera accept one DID for this attempt.
			controlSearch.clear();
			CameraEntity entity = CommonUtil.getCurrentDeviceStatus(context);
			String prefDid = SharePreferencesUtil
					.getRecoverFile(context, "pref_did", "");
			// Station branch: station flag set, a network connected, a DID stored and the phone
			// not on the camera hotspot; the stored DID is opened directly with an 8000 ms timer
			// that posts STATIONTIMEOUT.
			if (SharePreferencesUtil.getBoolean(context,
					"pref_device_connected_mode", false) // 是否处于station模式
					&& CommonUtil.isConnect(context)
					&& !"".equals(prefDid)
					&& !CommonUtil.isConnectAphot(context)) { // 直接连接摄像机
				LogUtils.INSTANCE.i(TAG, ">>>通过station连接模式连接摄像机 " + prefDid);
				DialogUtil.showProgressDialog(context);
				String name = "";
				isSearchStyle = false;
				if (entity != null) {
					name = entity.getCameraName();
				}
				LogUtils.INSTANCE.i(TAG, "timeoutClock:");
				addCamera(name, prefDid, "admin", "");
				timeoutClock = new Timer(); // 连接摄像机初始化Timer
				timeoutClock.schedule(new TimerTask() {

					@Override
					public void run() {
						LogUtils.INSTANCE.i(TAG, ">>>>打开连接超时定时器:");
						PPPPMsgHandler.sendEmptyMessage(STATIONTIMEOUT);
					}
				}, 8000);
			} else if (!"".equals(prefDid)
					&& (CommonUtil.isConnect(context))
					&& (CommonUtil.isConnectAphot(context))) { // 直接连接摄像机
				LogUtils.INSTANCE.i(TAG, ">>>>通过ap模式连接摄像机");
				DialogUtil.showProgressDialog(context);
				String name = "";
				if (entity != null) {
					name = entity.getCameraName();
				}
				isSearchStyle = false;
				addCamera(name, prefDid, "admin", "");
				timeoutClock2 = new Timer();// 初始化Timer
				LogUtils.INSTANCE.i(TAG, "timeoutClock:");
				timeoutClock2.schedule(new TimerTask() {

					@Override
					public void run() {
						LogUtils.INSTANCE.i(TAG, ">>>打开连接AP超时定时器!!");
						PPPPMsgHandler.sendEmptyMessage(TIMEOUT);
					}
				}, TIME);
			} else {
				// With no stored DID or no usable connection, WifiConnectActivity is opened with
				// request code 200 and onActivityResult continues from there.
				isSearchStyle = true;
				Intent intent = new Intent();
				intent.setClass(this, WifiConnectActivity.class);
				intent.putExtra("entrancetag", true);
				startActivityForResult(intent, 200); // 跳转到连接Activity
			}
			break;
		case R.id.guideLocalFile:
			// initLocal runs before the list screen opens; FILTERDOWNLOAD is passed under ENTER as
			// the entry mode.
			initLocal();
			Intent intent = new Intent();
			intent.setClass(context, ContentListImgsActivity.class);
			intent.putExtra(ENTER, FILTERDOWNLOAD);// 过滤已下载文件
			startActivity(intent);
			break;
		case R.id.splashNewVersionLayout: // 点击新版本的提示
			Intent intent1 = new Intent();
			// Set by the last version check: true after APPVERSIONUPDATE, false after
			// APPVERSIONISLATEST.
			if (updateProcess) {     // APP可以升级
				intent1.setClass(context, GuideAppDownloadActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable(APPENTITY, appEntity);
				intent1.putExtras(bundle1);
				startActivity(intent1);
			} else { // 固件有更新
				boolean firewareToggle = SharePreferencesUtil.getBoolean(
						context, "pref_fireware_update_status", false); // 查询固件是否已经下载到本地
				// When pref_fireware_update_status is true the downloading screen is opened with
				// ISDOWNLOADED true; otherwise the prompt screen is opened; both receive the
				// current aFEntity.
				if (firewareToggle) {  // 正在下载固件
					Bundle bundle = new Bundle();
					intent1.setClass(context,
							GuideFirmwareDownloadingActivity.class);
					bundle.putSerializable(FIREWAREENTITY, aFEntity);
					bundle.putBoolean(ISDOWNLOADED, true);
					intent1.putExtras(bundle);
					startActivity(intent1);
				} else { // 提示是否下载固件
					Bundle bundle = new Bundle();
					intent1.setClass(context, GuideFirmwareUpdateActivity.class);
					bundle.putSerializable(FIREWAREENTITY, aFEntity);
					intent1.putExtras(bundle);
					startActivity(intent1);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.INSTANCE.i(TAG, "requestCode:" + requestCode + " resultCode:"
				+ resultCode);
		// Request 200 is the WifiConnectActivity result. With RESULT_OK the hotspot link is
		// checked again: on it the LAN search starts through handler message 1, otherwise message
		// 2 shows the connect failure dialog.
		if (requestCode == 200 && resultCode == RESULT_OK) { // 已连接到摄像机AP
			boolean isAp = CommonUtil.isConnectAphot(context);
			if (isAp) {
				handler.sendEmptyMessage(1); // 搜索设备
				isSearching = true;
			} else {
				handler.sendEmptyMessage(2);
			}
		}
		// A result code of -3 starts the search without rechecking the hotspot.
		if (requestCode == 200 && resultCode == -3) {
			handler.sendEmptyMessage(1); // 搜索设备
			isSearching = true;
		}
	}

	/**
	 * 初始化本地内容
	 */
	private void initLocal() {
		// Uses its own DatabaseUtil instance, opened and closed here; the cursor is closed whether
		// or not it had rows.
		Cursor cursor = null;
		mUrlStrs.clear();
		DatabaseUtil dbUtil = DatabaseUtil.getInstance(context);
		dbUtil.open();
		cursor = dbUtil.queryLocalFile();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String name = cursor
						.getString(cursor.getColumnIndex("name"));
				String time = cursor
						.getString(cursor.getColumnIndex("time"));
				String downName = cursor.getString(cursor
						.getColumnIndex("downName"));
				String downUrl = cursor.getString(cursor
						.getColumnIndex("downUrl"));
				String snapUrl = cursor.getString(cursor
						.getColumnIndex("downSnapUrl"));
				PicEntity picEntity = new PicEntity();
				// The same SubPicsEntity holding downUrl is set as both subEntity2 and subEntity3,
				// while subEntity holds the snapshot URL.
				SubPicsEntity subEntity3 = new SubPicsEntity();
				subEntity3.setSubUrl(downUrl);
				SubPicsEntity subEntity = new SubPicsEntity();
				subEntity.setSubUrl(snapUrl);
				picEntity.setSubEntity(subEntity);
				picEntity.setSubEntity2(subEntity3);
				picEntity.setSubEntity3(subEntity3);
				picEntity.setFileCreateTime(time);
				// The check is case-sensitive: "a.jpg" becomes jpg, while "a.JPG" or "a.mov" both
				// become mp4.
				if (downName.endsWith("jpg") ) {
					picEntity.setFileType("jpg");
				} else {
					picEntity.setFileType("mp4");
				}
				picEntity.setSelect(false);
				// Every entry starts unselected with download status 6.
				picEntity.setDownloadStatus(6);
				mUrlStrs.add(picEntity);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		dbUtil.close();
	}

	/**
	 * 关闭局域网检索
	 */
	private void shutdownSearch() {
		// Each step checks the isSearching flag or a null field, so a repeated call, such as
		// onStop after a successful connection already called it, only hides the dialog again.
		LogUtils.INSTANCE.d(TAG, ">>>关闭局域网搜索:" + isSearching);
		if (isSearching) {
			isSearching = false;
			CameraConnectUtil.stopCameraSearch();
		}
		if (timeoutClock != null) {
			timeoutClock.cancel();
			timeoutClock = null;
		}
		if (timeoutClock2 != null) {
			timeoutClock2.cancel();
			timeoutClock2 = null;
		}
		if (timeoutClock3Task != null) {
			timeoutClock3Task.cancel();
			timeoutClock3Task = null;
		}
		if (timeoutClock3 != null) {
			timeoutClock3.cancel();
			timeoutClock3 = null;
		}
		DialogUtil.hideProgressDialog();
	}

	/**
	 * Main-thread handler for native status (what 0 from setPPPPMsgNotifyData), the Timer timeouts
	 * and the internet and firmware steps; Timer tasks and service callbacks run on other threads,
	 * so they only post here.
	 */
	private Handler PPPPMsgHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			int msgType = msg.what;
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			int wifiState = wifiMgr.getWifiState();
			WifiInfo info = wifiMgr.getConnectionInfo();
			String wifiId = info != null ? info.getSSID() : "";
			switch (msgType) {
			case 0: // 获取到状态信息
				Bundle bd = msg.getData();
				int msgParam = bd.getInt("status_params");
				String didVal = bd.getString("status_did");
				// Param 2 marks the camera online: the DID is saved, the SSID only when it
				// contains the fixed substring, the camera row gets status 2, timers stop, and the
				// screen closes, opening VideoControlActivity first unless launched with
				// launchMode.
				if (msgParam == 2) { // 连接摄像机成功 DEVICE_ONLINE
					DialogUtil.hideProgressDialog();
					SharePreferencesUtil.putRecoverFile(
							context, "pref_did", didVal);
					String ssid = CommonUtil.getSSID(context);
					if (ssid.contains("Evroren")) {
						SharePreferencesUtil.putRecoverFile(context,
								"pref_ssid", CommonUtil.getSSID(context));
					}
					dbUtil.open(); // 更新摄像机状态
					dbUtil.updateCameraStatus(didVal, 2);
					dbUtil.close();
					shutdownSearch(); // 停止超时定时器;
					if (launcher) {
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(context, VideoControlActivity.class);
						startActivity(intent);
						finish();
					}
				}
				// The listed params are treated as connection failures; delPackName is called only
				// for a direct open, while a failure on the search path leaves stored data as it
				// is.
				if (msgParam == 5
						|| msgParam == 3
						|| msgParam == 6
						|| msgParam == 7
						|| msgParam == 8
						|| msgParam == 4
						|| msgParam == 9
						|| msgParam == 10
						|| msgParam == 7
						|| msgParam == 4) { // 连接失败
					LogUtils.INSTANCE.i(TAG, "连接失败 isSearchStyle:"
							+ isSearchStyle);
					if (!isSearchStyle) {
						SharePreferencesUtil.delPackName(context);
					}
				}
				break;
			// AP open or LAN search ran past TIME: delPackName is called, timers and search stop,
			// and the native session for the did field is stopped.
			case TIMEOUT: // AP模式下打开设备超时
				LogUtils.INSTANCE.d(TAG, ">>>摄像机连接超时:" + did);
				SharePreferencesUtil.delPackName(context);
				shutdownSearch(); // 停止超时定时器
				NativeCaller.StopPPPP(did);
				DialogUtil.hideProgressDialog();
				break;
			// Station open ran past 8000 ms: besides delPackName and StopPPPP, the station flag is
			// cleared, so the next tap no longer takes the station branch.
			case STATIONTIMEOUT: // station模式下打开设备超时
				LogUtils.INSTANCE.d(TAG, ">>>连接Station超时:" + did);
				SharePreferencesUtil.delPackName(context);
				SharePreferencesUtil.putBoolean(context,
						"pref_device_connected_mode", false); // 改为非连接模式
				NativeCaller.StopPPPP(did);
				DialogUtil.hideProgressDialog();
				break;
			case HAVENETWORK: // 有外网的处理流程
				// 服务器升级
				int appVersion = CommonUtil.getAppVersion(context);
				// 建立连接进行网址检测
				new AppUpgradeAsyncTask(httpsRefUi, appVersion, false);
				break;
			case NONETWORK: // 无外网,不做升级处理
				// Without internet any update banner already shown is hidden.
				if (splashNewVersionLayout.getVisibility() == View.VISIBLE) {
					splashNewVersionLayout.setVisibility(View.GONE); // 不显示有新版本可升级的提示信息
				}
				break;
			case HAVENEWVERSION: // 固件有更新处理流程
				boolean firewareToggle = SharePreferencesUtil.getBoolean(
						context, "pref_fireware_update_status", false);
				// 进行固件下载流程
				if (firewareToggle) { // 开始下载服务器上的固件至本地
					String server = aFEntity.download_server;
					String fileUrl = aFEntity.download_file;
					String downUrl = "http://" + server + fileUrl;
					fileDownName = fileUrl.substring(
							fileUrl.lastIndexOf("/") + 1, fileUrl.length());
					HttpUtils http = new HttpUtils();
					// The xUtils flags ask to resume a partial file and not to rename it from the
					// response, which keeps the saved path equal to UpdateUrl + fileDownName, as
					// the failure branch assumes.
					httpDownload = http.download(
							downUrl,
							ConstantUtil.UpdateUrl
									+ fileDownName, /** 保存固件文件的地址 **/
							true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
							false, new RequestCallBack<File>() { /*
																 * 自动为文件命名
																 * .
																 */

								@Override
								public void onStart() {
									LogUtils.INSTANCE.i(TAG,
											">>>开始下载网上固件");
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) { /** 定时调用,current目前已经下载的大小 **/
									LogUtils.INSTANCE.i(TAG, ">>>总大小:"
											+ total + " current:" + current);
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) { /**
																			 * 下载成功清情况下调用.
																			 * 
																			 * 获取到下载的文件. 例如 responseInfo.result.getPath();
																			 * 
																			 * */
									String url = responseInfo.result.getPath();
									LogUtils.INSTANCE.i(TAG, ">>>下载成功url:"
											+ url);
									// Success and the already-complete case both post
									// FILTERDOWNLOAD with the file path to handler, which shows
									// the firmware-ready banner; any other failure is only logged
									// and leaves the banner unchanged.
									Message msg = handler.obtainMessage();
									msg.what = FILTERDOWNLOAD;
									msg.obj = url;
									msg.sendToTarget();
								}

								@Override
								public void onFailure(HttpException error,
										String info) {
									LogUtils.INSTANCE.d(TAG, "错误:" + error
											+ " 信息:" + info);
									if (info.contains("downloaded completely")) { // 文件已经存在,发成功消息
										Message msg = handler
												.obtainMessage();
										msg.what = FILTERDOWNLOAD;
										msg.obj = ConstantUtil.UpdateUrl + fileDownName;
										msg.sendToTarget();
									}

								}
							});
				} else {
					if (splashNewVersionLayout.getVisibility() == View.GONE) {
						splashNewVersionLayout.setVisibility(View.VISIBLE);
					}
					splashNewVersion
							.setText(getString(R.string.updateDiscoverNew));
				}
				break;
			}
		};
	};
	/**
	 * Main-thread handler for search start (1), the connect failure dialog (2) and the update
	 * steps; FILTERDOWNLOAD, APPVERSIONISLATEST and APPVERSIONUPDATE reuse the public constants as
	 * what codes.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			LogUtils.INSTANCE.i(TAG, "handleMessage");
			switch (msg.what) {
			case 1: // 搜索设备
				CameraConnectUtil.startCameraSearch();
				// An earlier search Timer is cancelled before a new one is made, so only the
				// latest search can post TIMEOUT after TIME.
				if (timeoutClock3 != null) {
					timeoutClock3.cancel();
					timeoutClock3 = null;
				}
				timeoutClock3 = new Timer();
				timeoutClock3Task = new TimerTask() {

					@Override
					public void run() {
						LogUtils.INSTANCE.d(TAG,
								">>>timeoutClock3 超时");
						PPPPMsgHandler.sendEmptyMessage(TIMEOUT);
					}
				};
				timeoutClock3.schedule(timeoutClock3Task, TIME);
				break;
			case 2:
				// Both dialog callbacks are empty, so the dialog only informs.
				DialogUtil.showDialogOperateSure(context,
						new DialogCallback() {

							@Override
							public void onCancelClick() {

							}

							@Override
							public void onSureClick() {
							}
						}, getString(R.string.connectFail));
				break;
			case FILTERDOWNLOAD: // 过滤已下载的http上的固件
				if (splashNewVersionLayout.getVisibility() == View.GONE) {
					splashNewVersionLayout.setVisibility(View.VISIBLE);
				}
				splashNewVersion
						.setText(getString(R.string.settingUpdateHardWare));
				break;
			case APPVERSIONISLATEST: // APP版本已经是最新,进行固件信息查询
				LogUtils.INSTANCE.d(TAG, ">>>APP版本已经是最新, 进行固件信息查询");
				updateProcess = false;
				// 查询本地固件信息
				aFEntity = SharePreferencesUtil.appFirmwareVersionOperate(context, 0, null, true);
				if (aFEntity != null && aFEntity.cVersion != null) {
					// Example: cVersion "1.0.23" gives 23, the digits after the last dot; text
					// there that is not an integer throws NumberFormatException.
					int firmwareVersion = Integer.valueOf(aFEntity.cVersion.subSequence(
							aFEntity.cVersion.lastIndexOf(".") + 1,
							aFEntity.cVersion.length()).toString());
					// 服务器固件检查更新
					new HttpUtil().getServerFirmwareVersion(context,
							aFEntity.cVersion, new FirewareUpdate());
				}
				break;
			case APPVERSIONUPDATE: // 查询APP有新版本
				LogUtils.INSTANCE.d(TAG, ">>>查询APP有版本,进入APP升级流程");
				updateProcess = true;
				if (splashNewVersionLayout.getVisibility() == View.GONE) {
					splashNewVersionLayout.setVisibility(View.VISIBLE);
				}
				splashNewVersion
						.setText(getString(R.string.updateAppHaveNewVersion));
				break;
			}
		};
	};
	/**
	 * Main-thread handler for WifiReceiver events: what 1 connected, 2 connecting, 3 disconnected,
	 * with the network name in obj; other codes, such as 10000 from retDistected, are only logged.
	 */
	Handler networkHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String name = (String) msg.obj;
			LogUtils.INSTANCE.i(TAG, "what:" + msg.what);
			switch (msg.what) {
			case 1:// 已连接
				// Only a network name containing the fixed substring counts; after a 1000 ms delay
				// judgeApMode rechecks the link and, if it holds, starts the LAN search.
				if (wifiAdmin != null && name != null
						&& name.contains("Evroren")) {
					networkHandler.postDelayed(new Runnable() {

						@Override
						public void run() { // 稍作延迟后再判断是否已连接AP网络
							if (judgeApMode()) {
								LogUtils.INSTANCE.i(TAG,
										"连接成功-Qlippie网络");
								handler.sendEmptyMessage(1);
								isSearching = true;
							}
						}
					}, 1000);
				}
				break;
			case 2:
				LogUtils.INSTANCE.d(TAG, "正在连接" + name);
				break;
			case 3:
				LogUtils.INSTANCE.d(TAG, "未连接" + name);
				break;
			}
		}
	};

	/**
	 * 局域网搜索结果回调
	 */
	@Override
	public void setSearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		// Each search hit goes to addCamera with user admin and an empty password; only the first
		// one reached while controlSearch is empty is opened.
		LogUtils.INSTANCE.i(TAG, "setSearchResult++");
		addCamera(strName, strDeviceID, "admin", "");
	}

	@Override
	public void setPPPPMsgNotifyData(String did, int msgType, int param) {
		// Repackages a service callback as a PPPPMsgHandler message: msgType becomes what, so type
		// 0 reaches the status case, with param and DID in the bundle; the did parameter shadows
		// the field, which is not changed here.
		Bundle bd = new Bundle(); // 回调函数告知是否获取到数据
		android.os.Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt("status_params", param);
		bd.putString("status_did", did);
		msg.setData(bd);
		msg.sendToTarget();
	}

	/**
	 * Opens one camera: records the DID, makes sure a database row exists, saves it as pref_did,
	 * starts StartCameraThread on a new thread and stops a running search. Calls after the first
	 * do nothing until a connect tap clears controlSearch.
	 */
	public void addCamera(String strDevName, String strDID, String strUser,
			String strPwd) {
		if (controlSearch.size() < 1) {
			controlSearch.add(strDID);
			did = strDID;
			dbUtil.open();
			Cursor cursor = dbUtil.fetchSingleCameras(did);
			// An existing row is updated in place; otherwise any row with that DID is deleted
			// before a fresh one is created.
			if (cursor.getCount() > 0) {
				dbUtil.updateCamera(did, strDevName, strDID, strUser, strPwd, 0);
			} else { // 删除同did的记录后新建
				dbUtil.deleteCamera(strDID);
				dbUtil.createCamera(strDevName, strDID, strUser, strPwd);
			}
			SharePreferencesUtil.putRecoverFile(context, "pref_did", strDID); // 记录当前正打开的did
			new Thread(new StartCameraThread(strDID, strUser, strPwd)).start();
			if (isSearching) {
				LogUtils.INSTANCE.i(TAG, ">>>获得局域网摄像机,关闭搜索:" + strDID);
				CameraConnectUtil.stopCameraSearch();
				isSearching = false;
			}
			if (cursor != null) {
				cursor.close();
			}
			dbUtil.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows an exit confirmation whose OK finishes every activity tracked by
		// CalligraphyApplication; super.onKeyDown is skipped for Back, so the key press itself
		// does not close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtil.showDialogOperateConfirm(context, new DialogCallback() { // 显示退出框

				@Override
				public void onSureClick() { // 关闭所有的Activity
					CalligraphyApplication.getInstance().finishAllActivity();
				}

				@Override
				public void onCancelClick() {
				}
			}, getString(R.string.appExit));
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 判断是否已经连AP Wireless网络
	 * 
	 * @return
	 */
	private boolean judgeApMode() {
		// Returns true only when the Wi-Fi NetworkInfo state is CONNECTED and the SSID contains
		// the fixed substring; any exception, for example from a null wifiAdmin or a null
		// NetworkInfo, yields false.
		try {
			WifiInfo wifiInfo = wifiAdmin.getWifiInfo();
			if (wifiAdmin != null && wifiInfo != null) {
				// 获取Wifi连接状态
				ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = cManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				android.net.NetworkInfo.State nState = mWifi.getState();
				LogUtils.INSTANCE.d(TAG, "--->" + wifiInfo.getSSID());
				LogUtils.INSTANCE.d(TAG, "--->" + nState);
				if (nState == NetworkInfo.State.CONNECTED
						&& wifiInfo.getSSID() != null
						&& wifiInfo.getSSID().contains("Evroren")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void retDistected() {
		networkHandler.sendEmptyMessage(10000);
	}

	@Override
	public void scanResultAvailable() {

	}

	@Override
	public void networkConnected(String name) {
		// The three network callbacks forward the name to networkHandler as what 1, 2 or 3.
		android.os.Message msg = networkHandler.obtainMessage();
		msg.obj = name;
		msg.what = 1;
		msg.sendToTarget();
	}

	@Override
	public void networkConnecting(String name) {
		android.os.Message msg = networkHandler.obtainMessage();
		msg.obj = name;
		msg.what = 2;
		msg.sendToTarget();
	}

	@Override
	public void networkDisconnected(String name) {
		android.os.Message msg = networkHandler.obtainMessage();
		msg.obj = name;
		msg.what = 3;
		msg.sendToTarget();
	}

	@Override
	public void wifiConnected() {
	}

	@Override
	public void wifiConnecting() {

	}

	@Override
	public void wifiDisconnected() {

	}

	// ------------------------------------------------------------------------
	// 是否有网络连接回调
	// ------------------------------------------------------------------------
	@Override
	public void haveNetwork() {
		// Posts to PPPPMsgHandler so the upgrade chain starts on the main thread whatever thread
		// reported the result.
		LogUtils.INSTANCE.d(TAG, ">>>查询有外网");
		PPPPMsgHandler.sendEmptyMessage(HAVENETWORK);
	}

	@Override
	public void noNetwork() {
		LogUtils.INSTANCE.d(TAG, ">>>查询没有外网");
		PPPPMsgHandler.sendEmptyMessage(NONETWORK);
	}

	/**
	 * Callback for the firmware server requests; it writes the outer aFEntity, so onSuccess
	 * expects aFEntity to have been loaded in the APPVERSIONISLATEST step.
	 */
	class FirewareUpdate implements FirewareUpdateDao {

		@Override
		public void onSuccess(String ret) { // 服务器返回固件内容
			LogUtils.INSTANCE.d(TAG, ">>>从服务器下载数据成功");
			aFEntity = JsonAnalyticalUtil.analyFirmwareVersionJson(context,
					ret, aFEntity.cVersion);
			LogUtils.INSTANCE.d(TAG,
					"固件json信息:" + String.valueOf(aFEntity));
			// 判断是否需要更新
			int cResult = FormatUtil.isNewFirmwareVersion(aFEntity.cVersion,
					aFEntity.version);
			if (cResult == 1) {
				new HttpUtil().getServerFirmwareContent(context, 0,
						new FirewareUpdate());
			} else {
				LogUtils.INSTANCE
						.e(TAG, ">>>当前已经是最新的固件版本");
			}
		}

		@Override
		public void onFailure(String msg) {
			LogUtils.INSTANCE.e(TAG, "获取失败: msg:" + msg);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void getUpdareContent(String ret) {
			// The content string is not read; its arrival alone posts HAVENEWVERSION.
			android.os.Message msg = PPPPMsgHandler.obtainMessage();
			msg.what = HAVENEWVERSION;
			msg.sendToTarget();
		}

	}
	// 是否有网络连接回调 -------------------end----------------------------------

	private String appCurrentVersion = null;
	/********* 服务器对app的更新的操作 *************/
	private HttpsRefreshUIable httpsRefUi = new HttpsRefreshUIable() {

		@Override
		public void rfinish() {
		}

		@Override
		public void error() {

		}

		@Override
		public void executeCheckVersion(AppVersionEntity avEntity,
				int aVersion, boolean isUpdate) {
			appEntity = avEntity;
			// 比较服务器上的APP版本与本地APP版本
			float newVersion = Float.valueOf(avEntity.cVersion);
			float oldVersion = Float.valueOf(aVersion);
			if (oldVersion >= newVersion) { // 进行固件更新
				handler.sendEmptyMessage(APPVERSIONISLATEST);
			} else { // 提示更新APP
				handler.sendEmptyMessage(APPVERSIONUPDATE);
			}
		}

		@Override
		public void noNetwork() {

		}

	};
	/********* 服务器app更新操作完毕 *************/
}
