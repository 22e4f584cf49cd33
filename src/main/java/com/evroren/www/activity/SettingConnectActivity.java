/*
 * Lets the user move a camera device between joining a router's Wi-Fi (toggle on) and serving its
 * own hotspot (toggle off), with the phone following it to the matching network. The list merges
 * the phone's own scan with the device's wifi_list replies to command 1005, which a 5 s timer
 * requests once the bridge service binds. Picking a network sends command 1106, and turning the
 * toggle off sends 1107; a reply other than "-1" makes handler join the phone to the matching
 * network. When the phone reports it is connected there, a 15 s device search starts. A matching
 * search result starts the camera thread, and PPPPMsgHandler turns the device status into success,
 * one retry or the failure dialog. Timers, flags and list fields are shared between timer or
 * worker threads and the main thread, and list changes are posted to handler.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evroren.www.R;
import com.evroren.www.adapter.SettingWifiDeviceAdapter;
import com.evroren.www.dao.SettingConnectDao;
import com.evroren.www.dao.WifiBroadcastDao;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.MtaMonitorCenterUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;
import com.evroren.www.util.WifiAdmin;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.OperateHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.nvs.client.BridgeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import vstc2.nativecaller.NativeCaller;

/**
 * Registers itself with both BridgeService and WifiReceiver through setSettingConnect, so device
 * replies, search results, status events and Wi-Fi state reach the interface methods below.
 */
public class SettingConnectActivity extends Activity implements SettingConnectDao, GlobalVariableUtil, WifiBroadcastDao {

	private static final String TAG = "SettingConnectActivity";
	
	/**
	 * Extra keys shared with SettingConnectInputPwdActivity: the SSID and type go out with the
	 * request, and the same keys are read back from its result.
	 */
	public static final String WIFIPWD = "wifi_pwd";
	
	public static final String WIFISSID = "wifi_name";
	
	public static final String WIFITYPE = "wifi_type";
	
	/**
	 * Codes for handler start at 4, leaving 1 to 3 for the connection events queued by
	 * networkConnected, networkConnecting and networkDisconnected.
	 */
	private static final int UPDATE_WIFI_LIST = 0x04; //更新wifi列表
	
	private static final int CHANGE_WIFI_CONNECT = 0x05; //改变wifi连接，即station模式的改变
	
	private static final int CHANGE_TO_AP = 0x06; //从station模式转变为Ap模式
	
	private static final int SEARCH_WIFI_CHANGE = 0x07; //搜索到设备，重新连接设备
	
	private static final int SEARCH_WIFI_OUTTIME = 0x08; //搜索设备超时
	
	private ProgressBar settingConnectBar,settingConnectRefresh, settingAPProgress;
	
	private RelativeLayout settingConnectSetTips, settingConnectedLayout, settingConnectNetLayout;
	
	private LinearLayout backLayout, settingContentLayout, settingConnectWifiLayout;
	
	private ListView settingConnectWifiList;
	
	private TextView settingConnectName;
	
	private ToggleButton settingConnectTurn;
	
	private Context mContext;
	
	private WifiAdmin wifiAdmin = null;
	
	private SettingWifiDeviceAdapter deviceAdapter = null;
	
	/**
	 * Backs the list view through deviceAdapter, so it is only changed on the main thread.
	 */
	private ArrayList<WifiEntity> listWifiEntitys = new ArrayList<WifiEntity>();
	
	/**
	 * Used as a set of SSIDs already in listWifiEntitys; values are always null.
	 */
	private HashMap<String, String> mapWifiEntitys = new HashMap<String, String>();
	
	private String did;
	
	/**
	 * The router network the device is told to join, set by an open-network click or by the
	 * password screen's result, and used by CHANGE_WIFI_CONNECT and by the station match in
	 * handler case 1.
	 */
	private String retSsid, retPwd, retType;
	
	/**
	 * Set when a search hit starts the camera thread, so the first failing status retries once
	 * instead of failing; success clears it.
	 */
	private boolean reConnectDevices;

	/**
	 * True once a station-mode connect has started the device search, so repeated connect events
	 * don't start it again; CHANGE_WIFI_CONNECT resets it.
	 */
	private boolean isStartCameraTimeout;

	/**
	 * Same guard for the hotspot phase, reset when the toggle is turned off and the phone is not
	 * already on the hotspot; it also decides whether a 30 s timeout is reported.
	 */
	private boolean isStartAPTimeout;

	/**
	 * True from onCreate until the password screen returns; decides whether a service bind starts
	 * the 1004/1005 poll.
	 */
	private boolean isRefreshWifi;
	
	private DatabaseUtil dbUtil;
	/**
	 * Read from the SettingFirmwareActivity.REQUSTMODEL extra, default false; when true, a
	 * successful password result leaves through exitActivity.
	 */
	private boolean requstModel = false;
	
	private WifiReceiver receiverWifi;
	
	/**
	 * startMsec is taken when the phone begins joining the hotspot; e.g. start 1000 and end 4500
	 * are reported as "3500" ms.
	 */
	private long startMsec,endMsec;

	/**
	 * Volatile because the polling thread reads it while the main thread and that thread write it.
	 */
	private volatile boolean isSearchedApSsid;
	
	/**
	 * Runs on the main thread; msg.obj carries a network name only for codes 1 to 3 and is null
	 * for the rest.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String name = (String) msg.obj;
			switch (msg.what) {
			case 1:
				LogUtils.INSTANCE.d(TAG, "连接成功" + name);
				settingConnectName.setText(CommonUtil.handlerSsidName(name)+"");
				String curName = " 当前连接name：" + name;
				String retNme = " 连接Station后的Ssid：" + retSsid;
				String outTime = " isStartCameraTimeout：" + isStartCameraTimeout;
				String swichTurn = " settingConnectTurn.isChecked()：" + settingConnectTurn.isChecked();
				LogUtils.INSTANCE.e(TAG, ">>> 连接Station模式wifi连接信息:" + (curName+retNme+outTime+swichTurn));
				// Station success needs a substring match on the network name, so "HomeNet_5G"
				// also matches a retSsid of "HomeNet", and the toggle must be on.
				if (name != null && retSsid != null && name.contains(retSsid)  //连接成功
						&& !isStartCameraTimeout && settingConnectTurn.isChecked()) {
					LogUtils.INSTANCE.d(TAG, "连接成功 staion mode:" + retSsid);
					// Set before the search starts so a second connect broadcast for the same
					// network falls through this branch.
					isStartCameraTimeout = true;
					opCheckTimer(false);
					// Clearing the guard lets setSearchResult accept one new hit for this search.
					controlRepeatSearch.clear();
					NativeCaller.StartSearch();
					startSearchTimer();
					SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", true);
				}
				
				LogUtils.INSTANCE.e(TAG, ">>> 是否继续连接Ap:" + isStartAPTimeout+" "+ settingConnectTurn.isChecked());
				//AP连接已处理过且开关关闭时，跳过后续处理
				if(isStartAPTimeout && !settingConnectTurn.isChecked() ){
					break;
				}
				
				String deviceSsid = SharePreferencesUtil.getRecoverFile(mContext, "pref_ssid", "");
				String curName1 = " 当前连接name：" + name;
				String ssid  = " 设备Ssid：" + deviceSsid;
				String time = " 是否超时,false进入连接：" + isStartAPTimeout;
				String connT = " 设备的状态：" + CommonUtil.getConnectionState(mContext);
				String connA = " 是否已经连接AP模式：" + CommonUtil.isConnectAphot(mContext);
				LogUtils.INSTANCE.e(TAG, ">>> 连接ap模式wifi连接信息:" + (curName1+ssid+time+connT+connA));
				// Hotspot success needs the device's pref_ssid in the name, the toggle off, the
				// hotspot branch not yet handled, and a connection state other than 2.
				if (name != null && deviceSsid != null 
						&& name.contains(deviceSsid)
						&& !settingConnectTurn.isChecked()
						&& !isStartAPTimeout && CommonUtil.getConnectionState(mContext) != 2) {
					LogUtils.INSTANCE.d(TAG, "连接成功 ap mode:" + deviceSsid);
					// The 4 s scan and the 30 s timeout are no longer needed once the phone is on
					// the hotspot.
					stopWifiListTimer();
					opCheckTimer(false);
					isStartAPTimeout = true;
					controlRepeatSearch.clear();
					NativeCaller.StartSearch();
					startSearchTimer();
					SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", false);
					endMsec = System.currentTimeMillis();
					MtaMonitorCenterUtil.sendApSuc(mContext, String.valueOf(endMsec-startMsec), "设置WIFI成功");
				}
				// Redraws the list on every connect event, whether or not either branch ran.
				notifyData();
				break;
			case 2:
				LogUtils.INSTANCE.d(TAG, "正在连接" + name);
				break;
			case 3:
				LogUtils.INSTANCE.d(TAG, "未连接" + name);
				break;
			// Cases 1 to 3 come from networkConnected,
			// networkConnecting and networkDisconnected below.
			case UPDATE_WIFI_LIST:
				LogUtils.INSTANCE.d(TAG, "更新wifi列表" + name);
				deviceAdapter.notifyDataSetChanged();
				settingConnectRefresh.setVisibility(View.GONE);
				break;
			// The device accepted 1106 and will leave its current network, so the 1004/1005 poll
			// stops and the station guard is re-armed. Types map "0"→1, "1"→2, "2"→3 for
			// CreateWifiInfo; a null or other type adds no network.
			case CHANGE_WIFI_CONNECT:
				CommonUtil.updateDeviceStatus(mContext, did, dbUtil);
				stopSendWifiInfoTimer(); 
				isStartCameraTimeout = false;
				if(retType != null){
					if(retType.equals("2")){
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, retSsid, retPwd, 3));
					}
					if(retType.equals("1")){
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, retSsid, retPwd, 2));
					}
					if(retType.equals("0")){
						wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, retSsid, retPwd, 1));
					}
				}
				break;
			// The device accepted 1107; the scan timer runs on its own timer thread, and a second
			// thread waits for the hotspot to appear.
			case CHANGE_TO_AP:
				CommonUtil.updateDeviceStatus(mContext, did, dbUtil);
				new Thread(new Runnable() {
					@Override
					public void run() {
						scanWifiListTimer();
					}
				}).start();
				// Read once on the main thread so both the polling loop and the delayed join use
				// the same name.
				final String prefSsid = SharePreferencesUtil.getRecoverFile(mContext, "pref_ssid", "");
				//搜索到设备热点后，延迟5秒连接wifi
				new Thread(new Runnable() {				
					@Override
					public void run() {
						// Polls every 2 s until the hotspot named by pref_ssid is seen, then waits
						// 5000 ms before joining it. The 4 s scan timer is stopped once the
						// hotspot is found. onDestroy ends the polling.
						while(!isSearchedApSsid){
							Log.i(TAG, "正在搜索....");
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							boolean isFinded = wifiAdmin.findApSsid(prefSsid);
							// Checking the flag again after the 2 s sleep keeps a hotspot found
							// after onDestroy from being joined.
							if (isFinded && !isSearchedApSsid) {	 
								isSearchedApSsid = true;	
								if(scanWifiTimer != null){
									scanWifiTimer.cancel();
									scanWifiTimer = null;
								}
				
								// Runs on the main thread after the delay; authtype "0" joins as
								// type 1 with an empty password, and any other value joins as type
								// 3 with the device's PSK.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										startMsec = System.currentTimeMillis();
										String authtype = wifiInfoEntity.getAp_wifi_authtype();
										LogUtils.INSTANCE.i(TAG, "连接到ap模式:"+"prefSsid->"+prefSsid+" "+authtype);
										if("0".equals(authtype)){
											wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, CommonUtil.handlerSsidName(prefSsid), "", 1));
										}else{
											wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, CommonUtil.handlerSsidName(prefSsid), wifiInfoEntity.getAp_wifi_wpa_psk(), 3));
										}
									}
								}, 5000);
							}
						}
					}
				}).start();
				break;
			// The device was found on its new network: the search stops, the camera thread
			// connects with "admin" and an empty password, and the retry flag is armed.
			case SEARCH_WIFI_CHANGE:
				cancelSearchTimer();
				new Thread(new StartCameraThread(did, "admin", "")).start();
				reConnectDevices = true;
				break;
			// Fires 15 s after a search starts if no matching device answered.
			case SEARCH_WIFI_OUTTIME:
				DialogUtil.hideProgressDialog();
				cancelSearchTimer();
				connFailure();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Once bound, the service gets this activity as its callback; the 5 s info poll starts only
	 * while isRefreshWifi is still true.
	 */
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.INSTANCE.i(TAG, "close service---------->" + "Name:" + name);

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.INSTANCE.i(TAG, "connected service--------->" + "name:" + name);
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			isBind = true;
			mBridgeService.setSettingConnect(SettingConnectActivity.this);
			if ( isRefreshWifi ) {
				startSendWifiInfoCmd();
			}
		}
	};

	/**
	 * Holds at most one device ID: the first matching search hit, which blocks later hits until
	 * the next search clears it.
	 */
	List<String> controlRepeatSearch = new ArrayList<String>();

	/**
	 * Only msgType 0 is acted on; param 2 counts as success, and the listed params count as
	 * failure.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;
			String did = bd.getString("did");

			switch (msgType) {
			case 0:
				// Success clears the retry flag, hides both progress bars and the dialog, and
				// stops the timeout and search timers.
				if (msgParam == 2) {
					reConnectDevices = false;
					settingConnectBar.setVisibility(View.GONE);
					settingAPProgress.setVisibility(View.GONE);
					opCheckTimer(false);
					DialogUtil.hideProgressDialog();
					cancelSearchTimer();
				} else if ((msgParam == 5)
						|| (msgParam == 3)
						|| (msgParam == 6)
						|| (msgParam == 7)
						|| (msgParam == 8)
						|| (msgParam == 4)
						|| (msgParam == 9)
						|| (msgParam == 10)
						|| (msgParam == 7)
						|| (msgParam == 4)) {
					

					LogUtils.INSTANCE.d(TAG, "PPPPMsgHandler---->" + "msgParam:" + msgParam);
					// The first failure after a search hit retries the camera thread and clears
					// the flag, so a second failure reaches connFailure.
					if (reConnectDevices) {
						LogUtils.INSTANCE.d(TAG, ">>>PPPPMsgHandler进行设备重连");
						reConnectDevices = false;
						new Thread(new StartCameraThread(did,
								"admin", ""))
								.start();
					} else {
						connFailure();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * A 30 s operation timeout, armed when the toggle is turned off and cancelled on success or
	 * failure.
	 */
	Timer checkTimer;
	
	TimerTask checkTask;
	
	/**
	 * Timeout handling runs on the main thread, because the timer posts its tick here.
	 */
	Handler checkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try{
					// Resets the hotspot-found flag and stops the 4 s scan before deciding how to
					// end.
					isSearchedApSsid = false;
					if(scanWifiTimer != null){
						scanWifiTimer.cancel();
						scanWifiTimer = null;
					}
					// In connection state 2 the tick is ignored, but the timer is not cancelled,
					// so it checks again 30 s later.
					if(CommonUtil.getConnectionState(mContext) == 2){
						return;
					}
					// The elapsed time is reported only if the hotspot phase had already
					// succeeded.
					if(isStartAPTimeout){
						endMsec = System.currentTimeMillis();
						MtaMonitorCenterUtil.sendStationFail(mContext, String.valueOf(endMsec-startMsec), "设置页超时");
					}
					connFailure();
				}catch(Exception e){
					
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Scans from time 0 and then every 4000 ms until it is stopped by stopWifiListTimer, a hotspot
	 * match, or a timeout tick.
	 */
	private Timer scanWifiTimer;
	private void scanWifiListTimer(){
		scanWifiTimer = new Timer();
		scanWifiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean scanRet = wifiAdmin.startScan(0);
				LogUtils.INSTANCE.i(TAG, "scanRet:"+scanRet);
			}
		}, 0, 4000);
	}
	
	/**
	 * Safe to call repeatedly; a null timer is skipped.
	 */
	private void stopWifiListTimer(){
		if(scanWifiTimer != null){
			scanWifiTimer.cancel();
			scanWifiTimer = null;
		}
	}
	
	/**
	 * A non-null value means a device search is running with its 15 s timeout pending.
	 */
	private Timer searchTimer;
	
	/**
	 * Wraps the base context so Calligraphy can apply its fonts to inflated views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Binds only when not already bound; the Wi-Fi receiver is registered on every start and
	 * released through setUnbindReceiver in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isBind) {
			Intent it = new Intent();
			it.setClass(mContext, BridgeService.class);
			isBind = mContext.bindService(it, mConn, BIND_AUTO_CREATE);
		}

		// 动态注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		mContext.registerReceiver(receiverWifi, filter);
		receiverWifi.setSettingConnect(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_connect_activity);
		CalligraphyApplication.getInstance().addActivity(this);
		mContext = this;
		wifiAdmin = new WifiAdmin(mContext);
		isRefreshWifi = true;
		isStartCameraTimeout = false;
		isStartAPTimeout = false;

		// The device ID is restored from preferences; every command and search match uses it.
		did = SharePreferencesUtil.getRecoverFile(mContext, "pref_did",
				"");

		dbUtil = DatabaseUtil.getInstance(mContext);
		
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		settingConnectWifiList = (ListView) findViewById(R.id.settingConnectWifiList);
		settingConnectName = (TextView) findViewById(R.id.settingConnectName);
		settingConnectTurn = (ToggleButton) findViewById(R.id.settingConnectTurn);
		TextView settingTitle = (TextView) findViewById(R.id.settingTitle);
		settingAPProgress = (ProgressBar) findViewById(R.id.settingAPProgress);
		settingConnectBar = (ProgressBar) findViewById(R.id.settingConnectBar);
		settingConnectRefresh = (ProgressBar) findViewById(R.id.settingConnectRefresh);
		settingConnectNetLayout = (RelativeLayout) findViewById(R.id.settingConnectNetLayout);
		settingConnectSetTips = (RelativeLayout) findViewById(R.id.settingConnectSetTips);
		settingConnectedLayout = (RelativeLayout) findViewById(R.id.settingConnectedLayout);
		settingContentLayout = (LinearLayout) findViewById(R.id.settingContentLayout);
		settingConnectWifiLayout = (LinearLayout) findViewById(R.id.settingConnectWifiLayout);
		
		getOHintDialog();
		
		wifiAdmin = new WifiAdmin(mContext);
		
		// The true argument always builds a fresh adapter on first entry.
		getWifiList(true);
		
		receiverWifi = new WifiReceiver(mContext);

		settingTitle.setText(getString(R.string.settingConnectStatus));

		// setChecked runs before the change listener is attached, so restoring the mode doesn't
		// send 1107 or arm the timeout. With no wifiInfoEntity, the toggle keeps its layout state.
		if (wifiInfoEntity != null) {
			if ("1".equals(wifiInfoEntity.getWifi_mode())) {
				settingConnectTurn.setChecked(true);
				SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", true);	
				displayView();
			}else {
				settingConnectTurn.setChecked(false);
				SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", false);
				dismissView();
			}
		}
		
		settingConnectWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the network the phone is already on does nothing; an open network sends
				// 1106 at once, and any other type opens the password screen with request code
				// 101.
				WifiEntity wEntity = listWifiEntitys.get(position);
				String ssid = wEntity.getSSID();
				String cSSID = wifiAdmin.getCurConnSSID(mContext);
				if(cSSID != null && cSSID.contains(ssid)){  //当前已经连接的WiFi名字
					return;
				}
				String type = wEntity.getPwdType();
				LogUtils.INSTANCE.i(TAG, "ssid:"+ssid+" "+"type:"+type);
				if("0".equals(type)){ //无密码
					LogUtils.INSTANCE.d(TAG, "+++ no password +++");
					retSsid = ssid;
					retType = type;
					retPwd = "";
					CommonUtil.sendCommand(did, "1106", "sta_wifi_ssid", retSsid, "sta_wifi_authtype", "0", "sta_wifi_wpa_psk", retPwd);
					settingConnectBar.setVisibility(View.VISIBLE);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, SettingConnectInputPwdActivity.class);
					intent.putExtra(WIFISSID, ssid);
					intent.putExtra(WIFITYPE, type);
					startActivityForResult(intent, INPUTPWD_REQUEST_CODE);
				}
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		
		// Turning the toggle on shows the list and refreshes it into the existing adapter. Turning
		// it off arms the 30 s timeout and, unless the phone is already on the hotspot, sends 1107
		// with authtype "0" or "1".
		settingConnectTurn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					displayView();
					getWifiList(false);
					SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", true);
				}else{
					opCheckTimer(true);
					dismissView();
					SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", false);
					if(!CommonUtil.isConnectAphot(mContext)){
						isSearchedApSsid = false;
						settingAPProgress.setVisibility(View.VISIBLE);
						isStartAPTimeout = false;
						stopSendWifiInfoTimer();
						String wifiName = SharePreferencesUtil.getRecoverFile(mContext, "pref_ssid", "");
						LogUtils.INSTANCE.i(TAG,">>>连接AP的ssid名称之前:"+wifiName);
						// The stored pref_ssid is passed through handlerSsidName before it goes to
						// the device.
						wifiName = CommonUtil.handlerSsidName(wifiName);
						LogUtils.INSTANCE.i(TAG,">>>连接AP的ssid名称之后:"+wifiName);
						if(null==wifiInfoEntity){
							LogUtils.INSTANCE.e(TAG,"wifiInfoEntity:"+wifiInfoEntity);
						}
						else{	
							String wifiAuthtype = wifiInfoEntity.getAp_wifi_authtype();
							if("0".equals(wifiAuthtype)){
								CommonUtil.sendCommand(did, "1107", "ap_wifi_ssid", wifiName, "ap_wifi_authtype", "0", "ap_wifi_wpa_psk", "");
							}else{
								CommonUtil.sendCommand(did, "1107", "ap_wifi_ssid", wifiName, "ap_wifi_authtype", "1", "ap_wifi_wpa_psk", wifiInfoEntity.getAp_wifi_wpa_psk());
					
							}
						}					
					}
				}
			}
		});
		
		Intent intent = this.getIntent();
		requstModel = intent.getBooleanExtra(SettingFirmwareActivity.REQUSTMODEL, false);
	}

	/**
	 * Stops all three timers so no tick reaches a stopped screen, then unbinds and releases the
	 * receiver.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopSendWifiInfoTimer();
		cancelSearchTimer();
		stopWifiListTimer();
		if (isBind) {
			mContext.unbindService(mConn);
			isBind = false;
			if (mBridgeService != null)
				mBridgeService.unbindSetNull(SettingConnectActivity.class.getName());
		}
		receiverWifi.setUnbindReceiver(SettingConnectActivity.class.getName());
	}

	private void notifyData() {
		deviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hotspot layout: the tips show, and the connected row and network list are hidden.
	 */
	private void dismissView(){
		settingConnectSetTips.setVisibility(View.VISIBLE);
		settingConnectedLayout.setVisibility(View.GONE);
		settingContentLayout.setVisibility(View.GONE);
		settingConnectWifiLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Station layout, which also hides the hotspot progress bar.
	 */
	private void displayView(){
		settingConnectSetTips.setVisibility(View.INVISIBLE);
		settingConnectedLayout.setVisibility(View.VISIBLE);
		settingContentLayout.setVisibility(View.VISIBLE);
		settingConnectWifiLayout.setVisibility(View.VISIBLE);
		settingAPProgress.setVisibility(View.GONE);
	}

	/**
	 * isRefreshWifi becomes false whatever the result, so a later bind doesn't restart the info
	 * poll; errors here are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INPUTPWD_REQUEST_CODE:
			try {
				isRefreshWifi = false;
				if ((resultCode == RESULT_OK) && (data != null)) {
					retSsid = data.getStringExtra(WIFISSID);
					retType = data.getStringExtra(WIFITYPE);
					settingConnectName.setText(retSsid+"");
					if(requstModel){
						exitActivity();
					}
				}
			} catch (Exception e) {
				LogUtils.INSTANCE.e(TAG, e.getMessage());
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports availability, not an active connection; a null context or missing Wi-Fi info gives
	 * false.
	 */
	public boolean isWifiConnected(Context context) {
		if (context != null) {
			NetworkInfo mWiFiNetworkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	private Timer sendWifiInfoCmdtimer;
	/**
	 * Sends 1004 and 1005 at once and then every 5000 ms on the timer thread; replies arrive in
	 * callBackFileLists.
	 */
	private void startSendWifiInfoCmd() {
		sendWifiInfoCmdtimer = new Timer();
		sendWifiInfoCmdtimer.schedule(new TimerTask() {
			public void run() {
				LogUtils.INSTANCE.i(TAG, "timer-----run");
				CommonUtil.sendCommand(did, "1004");
				CommonUtil.sendCommand(did, "1005");
			}
		}, 0, 5 * 1000);

	}

	private void stopSendWifiInfoTimer() {
		if (sendWifiInfoCmdtimer != null) {
			sendWifiInfoCmdtimer.cancel();
			sendWifiInfoCmdtimer = null;
		}
	}

	/**
	 * Replies are dispatched by cmd: 1004 is ignored, 1005 fills the list, and 1106/1107 move on
	 * unless the response is "-1". A missing key throws JSONException, which drops the whole
	 * reply.
	 */
	@Override
	public void callBackFileLists(String ret) {
		String jsonRet = CommonUtil.StringToJsonData(ret);
		System.out.println("json:"+jsonRet);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonRet);
			String cmd = jsonObject.getString("cmd");
			if (cmd != null && cmd.equals("1004")) { //1004

			}else if (cmd.equals("1005")) { //1005
				String json = jsonObject.getString("json");
				JSONObject jsonCmd = new JSONObject(json);
				JSONArray wifi_list = jsonCmd.getJSONArray("wifi_list");
				for (int i = 0; i < wifi_list.length(); i++) {
					JSONObject entry = (JSONObject) wifi_list.get(i);
					String ssid = entry.getString("SSID");
					String type = entry.getString("Authtype");
					int singnal = entry.getInt("Signal");
					WifiEntity wifi = new WifiEntity();
					wifi.setSSID(ssid);
					wifi.setPwdType(type);
					wifi.setLevel(singnal);
					// Empty SSIDs are skipped. mapWifiEntitys acts as a set of SSIDs already
					// listed, so device results never duplicate scan results or each other.
					// Added on the main thread, where the list's adapter reads them, ahead of
					// UPDATE_WIFI_LIST.
					if(ssid != null && !"".equals(ssid)){
						handler.post(() -> {
							if(!mapWifiEntitys.containsKey(ssid)){
								listWifiEntitys.add(wifi);
								mapWifiEntitys.put(ssid, null);
							}
						});
					}
				}
				handler.sendEmptyMessage(UPDATE_WIFI_LIST);
			}else if(cmd.equals("1106")){ // 1106
				if(!jsonObject.getString("response").equals("-1")){
					handler.sendEmptyMessage(CHANGE_WIFI_CONNECT);
				}
			}else if(cmd.equals("1107")){
				if(!jsonObject.getString("response").equals("-1")){
					handler.sendEmptyMessage(CHANGE_TO_AP);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only the first hit whose ID equals did in each search, then hands over to handler's
	 * main thread.
	 */
	@Override
	public void setSearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		LogUtils.INSTANCE.i(TAG, "setSearchResult->" +"strDeviceID:" + strDeviceID + "cameraType:" + cameraType + "strName:" + strName);
		if (controlRepeatSearch.size() < 1) {
			if (did.equals(strDeviceID)) {
				cancelSearchTimer();
				controlRepeatSearch.add(strDeviceID);
				handler.sendEmptyMessage(SEARCH_WIFI_CHANGE);
			}
		}
	}

	/**
	 * Carries the status onto PPPPMsgHandler's thread: the type as what, and the param and device
	 * ID in the bundle.
	 */
	@Override
	public void setPPPPMsgNotifyData(String did, int msgType, int param) {
		LogUtils.INSTANCE.i(TAG, "NotifyData->"+"did:" + did + "type:" + msgType
				+ "param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		msg.sendToTarget();
	}
	
	
	/**
	 * Leaves with RESULT_OK only in connection state 2; any other state shows the failure dialog
	 * instead.
	 */
	public void exitActivity(){
		int state = CommonUtil.getConnectionState(mContext);
		if(state != 2){
			rConnDialog();	
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}
	
	
	/**
	 * Cancels the 30 s timeout so no tick reaches a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		opCheckTimer(false);
		isSearchedApSsid = true;
		CalligraphyApplication.getInstance().finishActivity(this);
	}
	
	
	/**
	 * The first back press goes through exitActivity and is consumed; repeats and other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
	    if((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getRepeatCount() == 0)){
	    	exitActivity();
	    }
	    else{
	    	ret=super.onKeyDown(keyCode, event);
	    }
		return ret;
	}

	
	/**
	 * Created lazily by getOHintDialog and reused for every failure dialog.
	 */
	protected OperateHintDialog oHintDialog= null;
	
	/**
	 * The first tick comes at 30000 ms and then every 30000 ms until it is cancelled.
	 */
	private void setCheckTime(){
		checkTimer = new Timer();
		checkTask = new TimerTask() {
			
			@Override
			public void run() {
				LogUtils.INSTANCE.i(TAG,"操作超时");
				Message message = checkHandler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
				
			}
		};
		checkTimer.schedule(checkTask, 30000, 30000);
	}
	
	/**
	 * true restarts the timeout from zero, and false only cancels it; both skip null fields.
	 */
	private void opCheckTimer(boolean isOpen){
		if(isOpen){
			try{
				if(checkTimer != null){
					checkTimer.cancel();
					checkTimer =null;
				}
				if(checkTask != null){
					checkTask.cancel();
					checkTask = null;
				}
			}catch(Exception e){
				
			}
			setCheckTime();
		}else{
			try{
				if(checkTimer != null){
					checkTimer.cancel();
					checkTimer =null;
				}
				if(checkTask != null){
					checkTask.cancel();
					checkTask = null;
				}
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * A one-shot 15000 ms timeout for the native device search.
	 */
	private void startSearchTimer(){
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(SEARCH_WIFI_OUTTIME);
			}
		}, 15000);
	}
	
	/**
	 * StopSearch is called only while a timer exists, so a second call does nothing.
	 */
	private void cancelSearchTimer(){
		if(searchTimer != null){
			NativeCaller.StopSearch();
			searchTimer.cancel();
			searchTimer = null;
		}
	}
	
	/**
	 * Ends the attempt: stops the timeout, offers the guide through the dialog, and hides the
	 * hotspot progress.
	 */
	private void connFailure(){
		opCheckTimer(false);
		rConnDialog();
		settingAPProgress.setVisibility(View.GONE);
	}

	public static final int INPUTPWD_REQUEST_CODE = 101;

	private boolean isBind;

	private BridgeService mBridgeService;

	/**
	 * Rebuilds the list and the SSID set from the phone's scan, dropping device-supplied entries.
	 * With listRefresh true or no adapter yet, a new adapter is created; otherwise the current one
	 * gets the list and current SSID.
	 */
	private void getWifiList(boolean listRefresh){
		wifiAdmin.openWifi();
		wifiAdmin.startScan();
		listWifiEntitys.clear();
		listWifiEntitys.addAll(wifiAdmin.getWifiEntitys());
		mapWifiEntitys.clear();
		int c = listWifiEntitys.size();
		for(int i=0;i<c;i++){
			mapWifiEntitys.put(listWifiEntitys.get(i).getSSID(), null);
		}
		if(deviceAdapter != null && !listRefresh){
			deviceAdapter.setcSSID(wifiAdmin.getCurConnSSID(mContext));  
			deviceAdapter.setListWifiEntitys(listWifiEntitys);
			deviceAdapter.notifyDataSetChanged();
		}else{
			deviceAdapter = new SettingWifiDeviceAdapter(mContext, listWifiEntitys, true,wifiAdmin.getCurConnSSID(mContext));
			settingConnectWifiList.setAdapter(deviceAdapter);
		}
	}
	
	private OperateHintDialog getOHintDialog(){
		if(oHintDialog == null){
			oHintDialog = new OperateHintDialog(mContext);
		}
		return oHintDialog;
	}
	
	/**
	 * The dialog's button closes every tracked activity and restarts GuideNextConnectActivity with
	 * launchMode false.
	 */
	private void rConnDialog(){
		getOHintDialog().showStationConnFailureDialog(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.doh_btn:
					if(oHintDialog != null){
						oHintDialog.dismiss();
					}
					CalligraphyApplication.getInstance().finishAllActivity();
					Intent intent = new Intent();
					intent.setClass(mContext, GuideNextConnectActivity.class);
					intent.putExtra("launchMode", false);
					mContext.startActivity(intent);
					break;
				}
				
			}
		});
	}

	@Override
	public void retDistected() {
		handler.sendEmptyMessage(10000);
	}
	
	/**
	 * 已连接
	 */
	@Override
	public void networkConnected(String name) {
		// Only this event drives logic in handler; the connecting and disconnected events are only
		// logged.
		Message msg = handler.obtainMessage();
		msg.obj = name;
		msg.what = 1;
		msg.sendToTarget();
	}

	/**
	 * 连接中
	 */
	@Override
	public void networkConnecting(String name) {
		Message msg = handler.obtainMessage();
		msg.obj = name;
		msg.what = 2;
		msg.sendToTarget();
	}

	/**
	 * 未连接
	 */
	@Override
	public void networkDisconnected(String name) {
		Message msg = handler.obtainMessage();
		msg.obj = name;
		msg.what = 3;
		msg.sendToTarget();
	}
	
	@Override
	public void scanResultAvailable() {

	}

	@Override
	public void wifiDisconnected() {

	}

	@Override
	public void wifiConnecting() {

	}

	@Override
	public void wifiConnected() {

	}
	
}
