/*
 * Lets the user pick a nearby Wi-Fi network whose name contains cWifiName, joins it, and closes
 * with a result code once the phone is on that hotspot. WifiAdmin does the scanning and network
 * setup, and WifiReceiver reports scan and connection events through the WifiBroadcastDao
 * callbacks. Each callback posts a message to wifiCallHandler, which updates the list and status
 * views, stops the 15-second connect timeout or acts on it, and reports the elapsed time. The
 * receiver is bound and the 4-second scan timer started in onStart, and both are released in
 * onStop together with the timeout timer.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.adapter.WifiDeviceAdapter;
import com.evroren.www.dao.WifiBroadcastDao;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.MtaMonitorCenterUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.WifiAdmin;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.StationConnInputDialog;
import com.evroren.www.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The WifiBroadcastDao callbacks can run off the main thread, so each one only posts a message
 * code to wifiCallHandler, which does the work.
 */
public class WifiConnectActivity extends Activity implements View.OnClickListener,WifiBroadcastDao{

	protected static final String TAG = "WifiConnectActivity";
	protected Context mContext = null;
	protected ImageView settingStatus = null;
	protected TextView settingConnectWifiName = null;
	protected TextView settingConnectMode = null;
	protected ListView wifiListView = null;
	protected LinearLayout setting = null;
	protected RelativeLayout settingConnectNetLayout = null;
	
	protected Timer scanWifiTimer = null;
	protected WifiReceiver receiverWifi = null;
	protected WifiDeviceAdapter deviceAdapter = null;
	
	protected WifiAdmin wifiAdmin = null;
	/**
	 * Backing list shared with deviceAdapter; it must be changed in place and followed by
	 * notifyDataSetChanged, because the adapter holds this same instance.
	 */
	protected ArrayList<WifiEntity> listWifiEntitys = new ArrayList<WifiEntity>();
	/**
	 * The configuration from the latest connect attempt; the timeout branch removes it from the
	 * system again.
	 */
	protected WifiConfiguration cWifiConfig = null;
	protected StationConnInputDialog sConnInputDialog = null;
	/**
	 * Substring used both to filter scan results and to recognise the target hotspot in connection
	 * callbacks and judgeApMode.
	 */
	protected final String cWifiName = "Evroren";
	protected String retSsid = null;
	protected String retType = null;
	protected String retPwd = null;
	/**
	 * True when the caller passed "entrancetag"; then an empty device list sends the user on to
	 * ViewPagerUserActivity instead of staying here.
	 */
	protected boolean enterTag = false;
	
	private String requstActivity = null;
	
	protected TimerTask checkTask;
	protected Timer checkTimer;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context so the Calligraphy library can apply its custom fonts to inflated
		// views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_connect_activity);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		if(intent!=null){
			enterTag = intent.getBooleanExtra("entrancetag",false);
			requstActivity = intent.getStringExtra(ConstantUtil.REQUST_ACTIVITY);
		}
		LogUtils.INSTANCE.i(TAG, "enterTag:"+enterTag, new Object[0]);
		initViews();
		initValues();
		initListeners();
	}
	
	private void initViews(){
		wifiListView = (ListView)findViewById(R.id.settingConnectLVW);
		settingConnectWifiName = (TextView)findViewById(R.id.settingConnectWifiName);
		settingConnectMode = (TextView)findViewById(R.id.settingConnectMode);
		setting = (LinearLayout)findViewById(R.id.setting);
		settingStatus = (ImageView)findViewById(R.id.settingStatus);
		settingConnectNetLayout = (RelativeLayout)findViewById(R.id.settingConnectNetLayout);
	}
	
	private void initValues(){
		//修改字体的样式
		String language = CommonUtil.getLanguageUtil(mContext);
		// The thin font is applied to the network name only for the CN and TW languages; other
		// languages keep the layout font.
		if(language.equals("CN") || language.equals("TW")){
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			settingConnectWifiName.setTypeface(typeFace);
		}
		
		sConnInputDialog = new StationConnInputDialog(mContext);
		sConnInputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		wifiAdmin = new WifiAdmin(mContext);
		// Wi-Fi is switched on and a scan started before the first read, so the list may start
		// with old or no results until the receiver reports fresh ones.
		wifiAdmin.openWifi();
		wifiAdmin.startScan();
		listWifiEntitys.clear();
		listWifiEntitys.addAll(wifiAdmin.getWifiEntitys(cWifiName));
		deviceAdapter = new WifiDeviceAdapter(mContext, listWifiEntitys, false,false);
		wifiListView.setAdapter(deviceAdapter);	
		
		receiverWifi = new WifiReceiver(mContext);
		// Entered from the entrance flow with no matching device found: hand over to
		// ViewPagerUserActivity with "outtag" false and close this screen.
		if(enterTag && listWifiEntitys.size() == 0){
			Intent intent = new Intent();
			intent.setClass(mContext, ViewPagerUserActivity.class);
			intent.putExtra("outtag", false);
			startActivity(intent);
			finish();
		}
		//网络已经连接了，直接返回上一个页面
		if(CommonUtil.isConnect(mContext) && CommonUtil.isConnectAphot(mContext)){
			settingConnectWifiName.setText(CommonUtil.handlerSsidName(CommonUtil.getSSID(mContext)));
			settingConnectMode.setVisibility(View.VISIBLE);
			settingStatus.setVisibility(View.VISIBLE);
			finishActivity();
		}
	}
	
	private void initListeners(){
		setting.setOnClickListener(this);
		settingConnectNetLayout.setOnClickListener(this);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				connectDevice(position);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			finishActivity();
			break;
		case R.id.settingConnectNetLayout:
			// The stored device id is only logged; the branch below depends only on the connection
			// state.
			String prefDid = SharePreferencesUtil.getRecoverFile(mContext, "pref_did", "");
			LogUtils.INSTANCE.i(TAG, "当前连接的did:"+prefDid, new Object[0]);
			LogUtils.INSTANCE.i(TAG, "station connect:"+CommonUtil.isConnect(mContext), new Object[0]);
			LogUtils.INSTANCE.i(TAG, "station connect:"+(!"".equals(prefDid)), new Object[0]);
			LogUtils.INSTANCE.i(TAG, "station connect:"+!CommonUtil.isConnectAphot(mContext), new Object[0]);
			// Connected, but not to the hotspot: return result code -3 so the caller can treat
			// this as ordinary station mode.
			if(CommonUtil.isConnect(mContext) && !CommonUtil.isConnectAphot(mContext)){
				Intent intent = new Intent();
				setResult(-3, intent);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through finishActivity so the caller gets RESULT_OK rather than the default
		// cancelled result.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			finishActivity();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stale entries are cleared on each start; the list fills again when the receiver reports
		// new results as message 10000.
		if(listWifiEntitys.size()>0){
			listWifiEntitys.clear();
			deviceAdapter.notifyDataSetChanged();
		}
		
		try {
			scanWifiTimer = new Timer();
			// Triggers a new scan every 4 s after a first 4 s delay; results come back through
			// retDistected.
			scanWifiTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					boolean scanRet = wifiAdmin.startScan();
					LogUtils.INSTANCE.i(TAG, "scanRet:"+scanRet, new Object[0]);
				}
			}, 4000, 4000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Binds this activity as the receiver's listener; onStop unbinds it.
		receiverWifi.setWifiConnect(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalligraphyApplication.getInstance().finishActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	 @Override
	 protected void onResume() {
		 super.onResume();
	 }
	 
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the connect timeout so a pending attempt cannot report a failure after the screen
		// is hidden.
		opCheckTimer(false);//关闭停止的定时器
		try {
			receiverWifi.setUnbindReceiver(WifiConnectActivity.class.getName());
		} catch (Exception e) {}
		
		try {
			if(scanWifiTimer!=null){
				scanWifiTimer.cancel();
				scanWifiTimer = null;
			}
		} catch (Exception e) {}
	}
	
	private void finishActivity(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Returns true only when the Wi-Fi network state is CONNECTED and the current SSID contains
	 * cWifiName; any exception, such as missing network info, gives false.
	 */
	private boolean judgeApMode(){
		try {
			WifiInfo wifiInfo = wifiAdmin.getWifiInfo();      // 获得当前的网络信息
			ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State nState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if(nState == NetworkInfo.State.CONNECTED && wifiInfo.getSSID()!=null){
				if(wifiInfo.getSSID().contains(cWifiName)){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The scan entry's password type decides the path: "0" joins an open network at once, a
	 * network already saved is rejoined without a password, and anything else asks for one.
	 */
	private void connectDevice(int position){
		WifiEntity wEntity = listWifiEntitys.get(position);
		retSsid = wEntity.getSSID() ;
		retType = wEntity.getPwdType();
		wifiAdmin.initWifiConfig();
		// Open network: empty password with security mode 1 passed to CreateWifiInfo.
		if(retType.equals("0")){
			// The firmware-update guide gets the progress dialog with text; every other caller
			// gets the plain dialog.
			if(requstActivity!=null && requstActivity.equals("GuideFirmwareUpdatingActivity")){
				DialogUtil.showProgressDialogWithText(mContext);
			}else{
				DialogUtil.showProgressDialog(mContext);
			}
			retPwd = "";
			cWifiConfig = wifiAdmin.CreateWifiInfo(mContext, retSsid, retPwd, 1);
			wifiAdmin.addNetwork(cWifiConfig);
			opCheckTimer(true);
			// The start time is stored for the elapsed time that the success or timeout branch
			// reports.
			startMsec = System.currentTimeMillis();
		}else{
			WifiConfiguration wifiConfig = wifiAdmin.isExsits(retSsid);
			if(wifiConfig != null){
				startMsec = System.currentTimeMillis();
				cWifiConfig = wifiConfig;
				DialogUtil.showProgressDialog(mContext);
				wifiAdmin.wifiConnectionConfig(wifiConfig);
				opCheckTimer(true);
			}else{
				sConnInputDialog.showDialog(new View.OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.stationPwdCancel:
							sConnInputDialog.hideKeyboard(mContext);
							sConnInputDialog.cancelDialog();
							break;
						case R.id.stationPwdSure:
							retPwd = sConnInputDialog.getEditPwd();
							sConnInputDialog.hideKeyboard(mContext);
							sConnInputDialog.cancelDialog();
							// Passwords shorter than 8 characters are refused with a tip, and no
							// connection is attempted.
							if(retPwd.length()<8){
								ToastUtil.showTips(mContext, R.string.settingInputTips, 2000);
							}else{
								
								if(requstActivity!=null && requstActivity.equals("GuideFirmwareUpdatingActivity")){
									DialogUtil.showProgressDialogWithText(mContext);
								}else{
									DialogUtil.showProgressDialog(mContext);
								}
								// Password type "2" maps to security mode 3 and type "1" to mode
								// 2.
								if(retType.equals("2")){
									cWifiConfig = wifiAdmin.CreateWifiInfo(mContext, retSsid, retPwd, 3);
								}else if(retType.equals("1")){
									cWifiConfig = wifiAdmin.CreateWifiInfo(mContext, retSsid, retPwd, 2);
								}
								wifiAdmin.addNetwork(cWifiConfig);
								opCheckTimer(true);
								startMsec = System.currentTimeMillis();
								// The chosen SSID is stored only on this password path, after the
								// attempt has started.
								SharePreferencesUtil.putRecoverFile(mContext, "pref_ssid", retSsid);
							}
						}
					}
				}, "");
			}
		}
	}
	
	/**
	 * Posts message 101 every 15 s after a 15 s delay; the first firing counts as a timeout, and
	 * the handler then cancels the timer.
	 */
	private void setCheckTime(){
		checkTimer = new Timer();
		checkTask = new TimerTask() {
			@Override
			public void run() {
				wifiCallHandler.sendEmptyMessage(101);
			}
		};
		checkTimer.schedule(checkTask, 15000L, 15000L);//15s后仍未连接成功则按超时处理
	}
	
	/**
	 * Always cancels any running timer and task first, so at most one timeout is live; true then
	 * starts a new 15 s countdown.
	 */
	private void opCheckTimer(boolean isOpen){
		if(isOpen){
			try {
				if(checkTimer!=null){
					checkTimer.cancel();
					checkTimer = null;
				}
				if(checkTask!=null){
					checkTask.cancel();
					checkTask = null;
				}
			} catch (Exception e) {}
			setCheckTime();
		}else{
			try {
				if(checkTimer!=null){
					checkTimer.cancel();
					checkTimer = null;
				}
				if(checkTask!=null){
					checkTask.cancel();
					checkTask = null;
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Elapsed time is endMsec minus startMsec, e.g. an attempt started at 1000 ms that times out
	 * at 16000 ms reports "15000".
	 */
	private long startMsec, endMsec;
	
	/**
	 * Built in the activity's constructor on the main thread, so messages posted here from the
	 * receiver or Timer threads run on the UI thread.
	 */
	public Handler wifiCallHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String name = (String)msg.obj;
			LogUtils.INSTANCE.i(TAG, ">>>广播发过来的what :"+msg.what+" wifi名称:"+name, new Object[0]);
			switch (msg.what) {
			// Any network connected: show it and stop the timeout, and always report success
			// timing; only a name containing cWifiName closes the screen, after a 1 s check with
			// judgeApMode.
			case 1:
				settingConnectWifiName.setText(CommonUtil.handlerSsidName(name));
				settingConnectMode.setVisibility(View.VISIBLE);
				settingStatus.setVisibility(View.VISIBLE);
				if(name!=null && name.contains(cWifiName)){
					wifiCallHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(judgeApMode()){
								LogUtils.INSTANCE.i(TAG, ">>>连接成功,关闭当前的界面", new Object[0]);
								DialogUtil.hideProgressDialog();
								finishActivity();
							}
						}
					}, 1000);
				}
				opCheckTimer(false);
				endMsec = System.currentTimeMillis();
				MtaMonitorCenterUtil.sendApSuc(mContext, String.valueOf(endMsec-startMsec), "引导页WIFI成功");
				break;
			case 2:
				LogUtils.INSTANCE.d(TAG, ">>正在连接网络名称:"+name, new Object[0]);
				break;
			// Disconnected: hide the status icons and clear the shown network name.
			case 3:
				LogUtils.INSTANCE.d(TAG, "未连接"+name, new Object[0]);
				settingConnectMode.setVisibility(View.INVISIBLE);
				settingStatus.setVisibility(View.INVISIBLE);
				settingConnectWifiName.setText("");
				break;
			// Timeout: the attempted configuration is removed so a failed password is not kept,
			// and the failure time is reported.
			case 101:
				wifiAdmin.removeWifiConfig(cWifiConfig);
				DialogUtil.hideProgressDialog();
				opCheckTimer(false);
				endMsec = System.currentTimeMillis();
				MtaMonitorCenterUtil.sendApFail(mContext, String.valueOf(endMsec-startMsec),"引导页超时");
				break;
			// Fresh scan results: the list is rebuilt from WifiAdmin with the same name filter.
			case 10000:
				listWifiEntitys.clear();
				ArrayList<WifiEntity> wifiList = wifiAdmin.getWifiEntitys(cWifiName);
				LogUtils.INSTANCE.d(TAG, "更新的大小:"+wifiList.size(), new Object[0]);
				listWifiEntitys.addAll(wifiList);
				deviceAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	/**
	 * The plain connection-state callbacks are not used; this screen reacts only to the named
	 * network callbacks below.
	 */
	@Override
	public void wifiConnected() {}
	
	@Override
	public void wifiConnecting() {}
	
	@Override
	public void wifiDisconnected() {}
	
	@Override
	public void retDistected() {
		wifiCallHandler.sendEmptyMessage(10000);
	}
	@Override
	public void scanResultAvailable() {}
	
	@Override
	public void networkConnected(String name) {
		Message msg = wifiCallHandler.obtainMessage();
		msg.obj = name;
		msg.what = 1;
		msg.sendToTarget();
	}

	@Override
	public void networkConnecting(String name) {
		Message msg = wifiCallHandler.obtainMessage();
		msg.obj = name;
		msg.what = 2;
		msg.sendToTarget();
	}

	@Override
	public void networkDisconnected(String name) {
		Message msg = wifiCallHandler.obtainMessage();
		msg.obj = name;
		msg.what = 3;
		msg.sendToTarget();
	}
	
	


}
