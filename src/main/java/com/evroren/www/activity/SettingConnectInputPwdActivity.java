/*
 * Takes the password for the Wi-Fi network named in the wifi_name and wifi_type extras and sends
 * it to the device stored under pref_did with command 1106, then follows the reconnection through
 * several callbacks. When callBackFileLists accepts the device's reply, the phone adds the same
 * network. Once WifiReceiver reports that network as joined, a native device search starts, and
 * the first matching result opens a camera session. The session status from BridgeService then
 * ends in connSuccess or connFailure. Callbacks become messages for the three Handlers, two
 * 20-second Timers bound the wait, and the flags isConnIng, isChangeWifi, isStartCameraTimeout and
 * reConnectDevices decide which step may run next.
 */
package com.evroren.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.dao.SettingInputConnectDao;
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
import com.evroren.www.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.nvs.client.BridgeService;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import vstc2.nativecaller.NativeCaller;

/**
 * Registers itself with BridgeService and with WifiReceiver in onStart and withdraws from both in
 * onStop; the callback methods below are how those two report back.
 */
public class SettingConnectInputPwdActivity extends Activity implements
		OnClickListener, SettingInputConnectDao, GlobalVariableUtil,
		WifiBroadcastDao {
	private LinearLayout settingInputBack = null;
	private TextView settingInputConnect = null;
	private EditText settingInputEdit = null;
	private TextView settingInputClear = null;
	private final String TAG = "SettingConnectInputPwdActivity";
	private DatabaseUtil dbUtil;
	/**
	 * The wifi_type extra; in CHANGE_WIFI_CONNECT the values "0", "1" and "2" choose the security
	 * value given to CreateWifiInfo, and it is returned unchanged in the RESULT_OK data.
	 */
	private String type = null;
	private String ssid = null;
	/**
	 * Set to true only by connSuccess; uniteFinish returns RESULT_OK with the network name and
	 * type only when it is true.
	 */
	private boolean isConnection = false;
	/**
	 * True from an accepted connect tap until success, failure or a send error; while true,
	 * another tap, the clear button and leaving through back are all ignored.
	 */
	private boolean isConnIng = false;
	private WifiReceiver receiverWifi = null;
	/**
	 * Device id from preferences, empty if none is stored; the 1106 command is addressed to it and
	 * search results are matched against it.
	 */
	private String DID = null;
	/**
	 * Set on the first accepted tap and never reset, so the caller learns whether a connection was
	 * tried at all.
	 */
	private boolean isClickConn = false;
	private Context mContext;
	private boolean isBind;
	private BridgeService mBridgeService;
	/**
	 * startMsec and endMsec give the durations reported to MtaMonitorCenterUtil; startMsec is set
	 * at the tap and set again when the phone adds the network.
	 */
	private long startMsec;
	private long endMsec;
	/**
	 * Password as it was at the tap, saved with the network once the phone joins it.
	 */
	private String wifiPwd = null;
	/**
	 * checkTimer and checkTask post what 1 to checkHandler every 20 seconds until cancelled; the
	 * first firing calls connFailure, which cancels them.
	 */
	Timer checkTimer;
	TimerTask checkTask;
	Handler checkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) { // 20秒后仍未连接成功
				try {
					// Exceptions thrown inside connFailure are swallowed so they cannot escape the
					// handler.
					connFailure();
				} catch (Exception e) {
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set once the device has accepted the password and the phone has added the network; handler
	 * case 1 acts only after this.
	 */
	private boolean isChangeWifi = false;
	/**
	 * Private what codes for handler; they must stay distinct from 1, 2 and 3, which the Wi-Fi
	 * callbacks use.
	 */
	private static final int CHANGE_WIFI_CONNECT = 0x005;
	private static final int SEARCH_WIFI_CHANGE = 0x0007;
	private static final int SEARCH_WIFI_OUTTIME = 0x0008;
	private WifiAdmin wifiAdmin;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_connectinputpwd_activity);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		// Cleared so that the first matching networkConnected of this attempt can start the device
		// search.
		isStartCameraTimeout = false;
		Intent intent = getIntent();
		if (intent != null) {
			try {
				this.ssid = intent.getStringExtra("wifi_name");
				this.type = intent.getStringExtra("wifi_type");
			} catch (Exception e) {
				LogUtils.INSTANCE.e(TAG, e.getMessage(), new Object[0]);
			}
		}
		this.wifiAdmin = new WifiAdmin(mContext); // 通过wifimanager实现wifi连接
		// The receiver is only created here; it is attached to this activity in onStart.
		this.receiverWifi = new WifiReceiver(mContext); // 注册WIFI广播接收器
		this.DID = SharePreferencesUtil.getRecoverFile(mContext, "pref_did",
				"");
		dbUtil = DatabaseUtil.getInstance(mContext);
		this.initViews();
		this.initValues();
		this.initListeners();
		// initValues may have prefilled a stored password before the watcher was added, so the
		// watcher never saw it; the button state is set here from the prefilled length instead.
		Editable pwdText = this.settingInputEdit.getText();
		if (pwdText.length() < 8) {
			this.abortFinishBtn();
		}
		// Puts the cursor after any prefilled password.
		Selection.setSelection(pwdText, pwdText.length());
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * 初始化界面元件
	 */
	private void initViews() {
		this.settingInputBack = (LinearLayout) findViewById(R.id.settingInputBack);
		this.settingInputConnect = (TextView) findViewById(R.id.settingInputConnect);
		this.settingInputEdit = (EditText) findViewById(R.id.settingInputNameEdit);
		this.settingInputClear = (TextView) findViewById(R.id.settingInputClear);
	}

	/**
	 * 初始化属性值
	 */
	private void initValues() {
		String language = CommonUtil.getLanguageUtil(mContext);
		if (language.equals("CN") || language.equals("TW")) { // 判断是否为中文
			Typeface typeFace = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/thin.ttf");
			this.settingInputConnect.setTypeface(typeFace);
		}
		try {
			// A stored WifiEntity for this ssid, if any, supplies the password; lookup errors
			// leave the field as it is.
			WifiEntity dbWEntity = CommonUtil
					.queryWifi(dbUtil, ssid);
			if (dbWEntity != null) {
				this.settingInputEdit.setText(dbWEntity
						.getPwd());
			}
		} catch (Exception e) {
		}
	}

	private void initListeners() {
		this.settingInputBack.setOnClickListener(this);
		this.settingInputConnect.setOnClickListener(this);
		this.settingInputClear.setOnClickListener(this);
		this.settingInputEdit
				.addTextChangedListener(new EditPwdChangedListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingInputBack:
			this.uniteFinish();
			break;
		case R.id.settingInputConnect:
			try {
				if (!isConnIng) { // 判断是否AP是否正在连接中
					String pwd = settingInputEdit.getText().toString();
					// Repeats the 8-character minimum; the button listener is already removed
					// below 8 characters, and this keeps the rule inside onClick as well.
					if (pwd.length() >= 8) {
						LogUtils.INSTANCE.e(
								TAG,
								">>>准备去连接的wifi信息: ssid2:"
										+ this.ssid
										+ " type:" + type, new Object[0]);
						this.wifiPwd = pwd;
						// The flags change before the command is sent, so a second tap arriving
						// during the send is ignored.
						this.isConnIng = true;
						this.isConnection = false;
						this.isClickConn = true;
						DialogUtil
								.showStationConnTipsDialog(this.mContext);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								settingInputEdit.getWindowToken(), 0);
						// 将允许连接wifi的密码发送给设备
						CommonUtil
								.sendCommand(this.DID, "1106", "sta_wifi_ssid",
										this.ssid, "sta_wifi_authtype", "1",
										"sta_wifi_wpa_psk", pwd);
						// Starts the 20-second watchdog; if the device never accepts the password
						// and the phone never joins the network, checkHandler calls connFailure.
						this.opCheckTimer(true);
						this.startMsec = System.currentTimeMillis();
					} else {
						ToastUtil.showTips(mContext,
								R.string.settingWifiPwdHint, 2000);
					}
				}
			} catch (Exception e) {
				LogUtils.INSTANCE.e(TAG,
						"R.id.settingInputConnect：" + e.getMessage(),
						new Object[0]);
				// Any exception during the send clears isConnIng and stops the watchdog so a new
				// tap is accepted.
				this.isConnIng = false;
				opCheckTimer(false);
			}
			break;
		case R.id.settingInputClear:
			// Clearing is refused while an attempt runs.
			if (!isConnIng) {
				settingInputEdit.setText("");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so during an attempt, when uniteFinish does nothing, the key
		// has no effect.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.uniteFinish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalligraphyApplication.getInstance().finishActivity(this);
		// Both timers are stopped so neither one posts again after the activity is destroyed.
		this.opCheckTimer(false);
		this.cancelSearchTimer();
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
	protected void onStart() {
		super.onStart();
		// Binding is requested only when no connection is held; the service reference arrives
		// later in mConn.
		if (!isBind) {
			Intent it = new Intent();
			it.setClass(mContext, BridgeService.class);
			mContext.bindService(it, mConn, Context.BIND_AUTO_CREATE);
		}
		// Registers this activity with the receiver; onStop releases it by class name.
		receiverWifi.setSettingInput(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isBind) {
			mContext.unbindService(mConn);
			isBind = false;
			// Uses the reference kept from onServiceConnected after unbindService, then releases
			// this activity by class name.
			mBridgeService
					.unbindSetNull(SettingConnectInputPwdActivity.class.getName());
		}
		receiverWifi.setUnbindReceiver(SettingConnectInputPwdActivity.class
				.getName());
	}

	/**
	 *background service connections
	 */
	private ServiceConnection mConn = new ServiceConnection() {
		// Only logs; isBind and mBridgeService stay as they were.
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.INSTANCE.d(TAG, "close service---------->Name:" + name, new Object[0]);
		}

		public void onServiceConnected(ComponentName name, IBinder binder) {
			LogUtils.INSTANCE.d(TAG, "connected service---------->Name:" + name, new Object[0]);
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) binder;
			mBridgeService = myBinder.getBridgeService();
			isBind = true;
			// Registers this activity with the service; only from here can the service deliver the
			// callback methods below.
			mBridgeService.setSettingConnectInputPwdActivity(SettingConnectInputPwdActivity.this);
		}
	};

	 /**
	  * setting of returning paras
	  */
	private void uniteFinish() {
		// While connecting, back does nothing. Unless the connection state is 2, the failure
		// dialog is shown instead of leaving. RESULT_OK carries the network name and type, and
		// isClickConn is always returned.
		if (!this.isConnIng) {
			// Example: after connSuccess, isConnIng is false and isConnection is true; with
			// connection state 2 the result is RESULT_OK with wifi_name and wifi_type, and with
			// any other state the failure dialog opens instead.
			if (CommonUtil
					.getConnectionState(mContext) != 2) {
				this.rConnDialog();
			} else {
				int resultCode = RESULT_CANCELED;
				Intent data = new Intent();
				data.putExtra("isClickConn", this.isClickConn);
				if (this.isConnection) {
					resultCode = RESULT_OK;
					data.putExtra("wifi_name", this.ssid);
					data.putExtra("wifi_type", this.type);
				}
				this.setResult(resultCode, data);
				this.finish();
			}
		}
	}

	 /**
	  * connection failured
	  */
	private void connFailure() {
		LogUtils.INSTANCE.e(TAG, "connect device fails!!", new Object[0]);
		// Stops both timers and clears the attempt before the dialog opens, so neither timer fires
		// again for this attempt.
		this.opCheckTimer(false);
		this.cancelSearchTimer();
		this.isConnIng = false;
		this.isConnection = false;
		DialogUtil.hideProgressDialog();
		this.rConnDialog();
	}

	/**
	 * after connected with device
	 */
	private void connSuccess() {
		LogUtils.INSTANCE.e(TAG, "connSuccess", new Object[0]);
		// Clears isConnIng before calling uniteFinish, because uniteFinish does nothing while it
		// is true.
		DialogUtil.hideProgressDialog();
		this.isConnection = true;
		this.isConnIng = false;
		this.opCheckTimer(false);
		this.cancelSearchTimer();
		this.uniteFinish();
	}

	 /**
	  * @requriement启动定时验证
	  */
	private void setCheckTime() {
		this.checkTimer = new Timer();
		this.checkTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				checkHandler.sendMessage(message);
			}
		};
		// First run after 20 s, then every 20 s until cancelled; the task runs on the Timer
		// thread, so it only posts a message to the main-thread handler.
		this.checkTimer.schedule(this.checkTask, 1000 * 20, 1000 * 20);
	}

	 /**
	  *设置定时操作
	  * @requriement开启或者关闭定时
	  * @param isOpen
	  */
	private void opCheckTimer(boolean isOpen) {
		// Opening first cancels any running pair, so repeated opens never leave two watchdogs;
		// closing only cancels. Errors while cancelling are printed and ignored.
		if (isOpen) {
			try {
				if (this.checkTimer != null) {
					this.checkTimer.cancel();
					this.checkTimer = null;
				}
				if (this.checkTask != null) {
					this.checkTask.cancel();
					this.checkTask = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.setCheckTime();
		} else {
			try {
				if (this.checkTimer != null) {
					this.checkTimer.cancel();
					this.checkTimer = null;
				}
				if (this.checkTask != null) {
					this.checkTask.cancel();
					this.checkTask = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Set when handler case 1 first sees the target network joined, after which later
     * networkConnected events are ignored; it is reset only in onCreate.
     */
    private boolean isStartCameraTimeout;

    /**
     * @param cameraType 设备类型
     * @param strMac     设备的MAC地址
     * @param strName    设备名
     * @param strDeviceID   设备ID
     * @param strIpAddr    设备的IP地址
     * @param port         端口
     *                     搜索回调函数
     */
    @Override
    public void setSearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        LogUtils.INSTANCE.e(TAG, "setSearchResult->strDeviceID:" + strDeviceID + "cameraType:" + cameraType + "strName:" + strName, new Object[0]);

        // 直接回连
        if ((controlRepeatSearch.size() < 1) && this.DID.equals(strDeviceID)) {
            // Recording the id fills controlRepeatSearch, so only the first result whose id equals
            // DID posts SEARCH_WIFI_CHANGE until the next search start clears the list. Example:
            // results for another id, then DID twice, post the message once.
            controlRepeatSearch.add(strDeviceID);
            handler.sendEmptyMessage(SEARCH_WIFI_CHANGE);
        }

    }
    
    @Override
	public void setPPPPMsgNotifyData(String did, int type, int param) {
		LogUtils.INSTANCE.e(TAG,"NotifyData->did:" + did + "type:" + type + "param:" + param, new Object[0]);
		Bundle bd = new Bundle();
		// Hands the status to PPPPMsgHandler: the notify type becomes what, and param and did
		// travel in the Bundle.
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		msg.sendToTarget();
	}
    
    /** 连接设备后
    *
    * @param ret
    */
    @Override
    public void callBackFileLists(final String ret) {
        // The raw reply is turned into JSON first. Only a 1106 reply whose response is not "-1"
        // moves on; any other reply or a parse error leaves the 20-second watchdog to end the
        // attempt.
        String jsonRet = CommonUtil.StringToJsonData(ret);
        LogUtils.INSTANCE.e(TAG, ">>>设备返回的指令信息jsonRet:" + jsonRet, new Object[0]);
        try {
            JSONObject jsonObject = new JSONObject(jsonRet);
            if (jsonObject.getString("cmd").equals("1106")) { // 切换新的wifi或者密码错误
                if (!jsonObject.getString("response").equals("-1")) { // 正确的密码
                    handler.sendEmptyMessage(CHANGE_WIFI_CONNECT); // 正确的wifi密码
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * PPPPMsgHandler
     */
	@SuppressLint("NewApi")
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;
			String did = bd.getString("did");
			switch (msgType) {
			case 0:
				/** 监听设备连接状态 */
				if (msgParam == 2) {
                    // Status 2 counts as connected: the retry flag is cleared, a Wi-Fi scan
                    // starts, and the attempt finishes through connSuccess.
                    reConnectDevices = false;
                    wifiAdmin.startScan();
					connSuccess();
				} else if ((msgParam == 5) ||
                        (msgParam == 3) ||
                        (msgParam == 6) ||
                        (msgParam == 7) ||
                        (msgParam == 8) ||
                        (msgParam == 4) ||
                        (msgParam == 9) ||
                        (msgParam == 10) ||
                        (msgParam == 7) ||
                        (msgParam == 4)) {
                    // For the listed statuses, the first one after SEARCH_WIFI_CHANGE starts one
                    // more camera session and clears reConnectDevices, and a later one ends in
                    // connFailure; status values not listed are ignored.
                    LogUtils.INSTANCE.e(TAG, "PPPPMsgHandler---->msgParam:" + msgParam, new Object[0]);
                 // 返回失败原因
                    if (reConnectDevices) {
                        LogUtils.INSTANCE.d(TAG,">>>PPPPMsgHandler进行设备重连", new Object[0]);
                        reConnectDevices = false;
						new Thread(new StartCameraThread(did, "admin", "")).start();
                    } else {
                    	connFailure();
                    }
				}
				break;
			default:
				break;
			}
		}
	};

    List<String> controlRepeatSearch = new ArrayList<>(); // 控制搜索回调一次
    /**
     * Stops the native search and its timeout only when a search timer exists, so with no search
     * running NativeCaller is not called.
     */
    private void cancelSearchTimer() {
        LogUtils.INSTANCE.i(TAG, "关闭搜索设备定时器:" + searchTimer, new Object[0]);
        if (searchTimer != null) {
            NativeCaller.StopSearch();
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    private Timer searchTimer;
    /**
     * One-shot 20-second limit on the device search; unless SEARCH_WIFI_CHANGE cancels it first,
     * it ends the attempt as a failure.
     */
    private void startSearchTimer() {
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	handler.sendEmptyMessage(SEARCH_WIFI_OUTTIME);
            }
        }, 20000);
    }
    
    /**
     * Armed when a camera session is started after the search; it grants PPPPMsgHandler one retry.
     */
    private boolean reConnectDevices;
    /**
     * 基本消息处理函数
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	LogUtils.INSTANCE.e(TAG, "what：" + msg.what, new Object[0]);
            // msg.obj holds the network name only for what 1, 2 and 3; the other codes send no
            // object, so name is null for them.
            String name = (String) msg.obj;
            switch (msg.what) {
                case 1: // 已连接
                    String sName = "\nname：" + name;
                    String sSsid = "\nssid：" + ssid;
                    String sConnIng = "\nisConnIng：" + isConnIng;
                    String sChangeWifi = "\nisChangeWifi：" + isChangeWifi;
                    String sTimeout = "\nisStartCameraTimeout：" + isStartCameraTimeout;
                    LogUtils.INSTANCE.e(TAG, ">>> wifi连接信息:" + sName + sSsid + sConnIng + sChangeWifi + sTimeout, new Object[0]);
                    // All conditions must hold: the joined name contains ssid, an attempt is
                    // running, the device has accepted the password, and no search has started
                    // yet. Example: after CHANGE_WIFI_CONNECT, a networkConnected with the target
                    // name saves the network and starts a 20-second search.
                    if ((name != null) && name.contains(ssid) && (isConnIng) && (isChangeWifi) && (!isStartCameraTimeout)) {
                    	CommonUtil.judgeSaveWifi(dbUtil, ssid, wifiPwd, type);
                        /** 监听手机连接WIFI状态 */
                        isStartCameraTimeout = true;
                        SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", true); // 手机连接上设备
                        // The watchdog stops here; from now on only the search timeout limits the
                        // wait.
                        opCheckTimer(false);
                        controlRepeatSearch.clear(); // 清空，搜索回调一次
                        NativeCaller.StartSearch();
                        startSearchTimer();
                        endMsec = System.currentTimeMillis();
                        // The duration counts from when the phone added the network; for example,
                        // startMsec 10000 and endMsec 14500 report "4500".
                        MtaMonitorCenterUtil.sendStationSuc(mContext, String.valueOf(endMsec - startMsec), "设置WIFI成功"); // 统计
                    } else {
                        // In any other case the watchdog is stopped only if an earlier success
                        // already set isConnection.
                        if (isConnection) {
                            opCheckTimer(false);
                        }
                    }
                    break;
                case 3: // 未连接
                    LogUtils.INSTANCE.e(TAG, "未连接：" + name, new Object[0]);
                    break;
                case 2: // 正在连接
                    LogUtils.INSTANCE.e(TAG, "正在连接：" + name, new Object[0]);
                    break;
                case CHANGE_WIFI_CONNECT: // 将要连接新建wifi
                    CommonUtil.updateDeviceStatus(mContext, DID, dbUtil); // 改变数据库中的设备的状态
                    // Uses the field's current text for the phone's network configuration.
                    String pwd = settingInputEdit.getText().toString();
                    LogUtils.INSTANCE.e(TAG, "ssid:" + ssid + " type:" + type, new Object[0]);
                    // Maps wifi_type to the value given to CreateWifiInfo: "2" to 3, "1" to 2, "0"
                    // to 1. For any other type no network is added, yet isChangeWifi is still set.
                    if (type.equals("2")) {
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, ssid, pwd, 3));
                    } else if (type.equals("1")) {
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, ssid, pwd, 2));
                    } else if (type.equals("0")) {
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, ssid, pwd, 1));
                    }

                    // isChangeWifi lets the next networkConnected for ssid start the search;
                    // startMsec restarts so the reported durations begin here.
                    isChangeWifi = true;
                    startMsec = System.currentTimeMillis();
                    break;
                case SEARCH_WIFI_CHANGE: // 搜索到设备，连接设备
                    // Stops the search and its timeout before starting StartCameraThread with
                    // "admin" and an empty string; reConnectDevices then grants PPPPMsgHandler one
                    // retry.
                    cancelSearchTimer();
					new Thread(new StartCameraThread(DID, "admin", "")).start();
					reConnectDevices = true;
                    break;
                case SEARCH_WIFI_OUTTIME: // 搜索设备超时
                	// The search timed out: the failure dialog opens and the time since startMsec
                	// is reported.
                	connFailure();
                	endMsec = System.currentTimeMillis();
                    MtaMonitorCenterUtil.sendStationFail(mContext, String.valueOf(endMsec - startMsec), "设置页超时"); // 统计
                    break;
            }
        }
    };

	/** 自定义弹出框 */
	protected OperateHintDialog oHintDialog = null;

	private OperateHintDialog getOHintDialog() {
		// Created lazily on first use and reused by every later failure.
		if (oHintDialog == null) {
			oHintDialog = new OperateHintDialog(this.mContext);
		}
		return oHintDialog;
	}

	private void rConnDialog() {
		// Only a doh_btn click is handled: it calls finishAllActivity and starts
		// GuideNextConnectActivity with launchMode false.
		this.getOHintDialog().showStationConnFailureDialog(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.doh_btn: // 重新连接按钮
							CalligraphyApplication.getInstance().finishAllActivity();
							Intent intent = new Intent();
							intent.setClass(mContext, GuideNextConnectActivity.class);
							intent.putExtra("launchMode", false);
							mContext.startActivity(intent);
							break;
						default:
							break;
						}
					}
				});
	}

	/*
	 * @功能：设置完成按钮不可用
	 */
	private void abortFinishBtn() {
		// Removing the listener, not just the gray color, is what keeps taps from reaching
		// onClick.
		this.settingInputConnect.setOnClickListener(null);
		this.settingInputConnect.setTextColor(getResources().getColor(
				R.color.setting_gray));
	}

	/*
	 * @功能：设置完成按钮可用
	 */
	private void startFinishBtn() {
		// Restores the listener removed by abortFinishBtn, so onClick runs again.
		this.settingInputConnect.setOnClickListener(this);
		this.settingInputConnect.setTextColor(getResources().getColor(
				R.color.white));
	}

	class EditPwdChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String pwd = settingInputEdit.getText().toString();
			// Eight characters is the boundary: 7 disables the button and 8 enables it.
			if (pwd.length() < 8) {
				abortFinishBtn();
			} else {
				startFinishBtn();
			}
		}
	}

	@Override
	public void wifiConnecting() {

	}

	@Override
	public void wifiConnected() {
	}

	@Override
	public void networkConnecting(String ssid) {
		// handler only logs what 2.
		Message msg = this.handler.obtainMessage();
		msg.obj = ssid;
		msg.what = 2;
		msg.sendToTarget();
	}

	@Override
	public void networkConnected(String ssid) {
		// what 1 drives the main step in handler, where the joined network is checked against
		// ssid.
		Message msg = this.handler.obtainMessage();
		msg.obj = ssid;
		msg.what = 1;
		msg.sendToTarget();
	}

	@Override
	public void networkDisconnected(String ssid) {
		// handler only logs what 3.
		Message msg = this.handler.obtainMessage();
		msg.obj = ssid;
		msg.what = 3;
		msg.sendToTarget();
	}

	@Override
	public void wifiDisconnected() {

	}

	@Override
	public void scanResultAvailable() {

	}

	@Override
	public void retDistected() {
        // What 10000 matches no case in handler, so the message is only logged.
        handler.sendEmptyMessage(10000);
	}

}
