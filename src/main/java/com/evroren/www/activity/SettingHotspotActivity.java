/*
 * Lets the user rename the device's hotspot and set or remove its password, then moves the phone
 * onto the renamed hotspot and waits for the device to show up again. Submit checks the fields,
 * and sendCmdToDev sends command "1107"; the reply arrives in callBackFileLists, which starts a
 * scan-and-poll loop that joins the new network once it appears in scan results. The receiver's
 * networkConnected then starts a native device search, setSearchResult starts a camera connection,
 * and PPPPMsgHandler closes the screen on status param 2 or retries once. Timer threads and
 * callbacks only post to handlerMsg, and the globle fields, flags and controlRepeatSearch are the
 * state these steps share. onStart binds BridgeService and registers with the receiver, and onStop
 * undoes both.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evroren.www.R;
import com.evroren.www.dao.SettingHotspotDao;
import com.evroren.www.dao.WifiBroadcastDao;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.GlobalVariableUtil;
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

import vstc2.nativecaller.NativeCaller;

/**
 * As a SettingHotspotDao and WifiBroadcastDao, it receives command replies and search results from
 * BridgeService and network events from WifiReceiver; both are wired to it in onStart and
 * onServiceConnected.
 */
public class SettingHotspotActivity extends Activity implements GlobalVariableUtil, SettingHotspotDao, WifiBroadcastDao {
    private static final String TAG = "SettingHotspotActivity";
    private LinearLayout backLayout;
    private BridgeService mBridgeService;
    private WifiAdmin wifiAdmin;
    private WifiManager wifiManager;
    private ToggleButton settingSpotPwdToggle;
    private LinearLayout settingSpotClose, settingSpotOpen;
    private TextView settingHotspotPwdHint;
    private EditText settingSpotOpenPwd, settingInputNameEdit;
    private LinearLayout moreHelpSend;
    private Context mContext;
    /**
     * Device id read from the "pref_did" preference; it is the target of every command and the id
     * setSearchResult must match.
     */
    private String did;
    /**
     * Set from bindService's result in onStart and again in onServiceConnected, so onStop only
     * unbinds when a bind was made.
     */
    private boolean isBind;
    /**
     * Name shown when the screen opened; EditChangedListener keeps submit disabled while the field
     * still equals it.
     */
    private String oringnalName;
    /**
     * The what codes 300 to 303 are kept apart from the 1, 2 and 3 that networkConnected,
     * networkConnecting and networkDisconnected post to the same handler.
     */
    private static final int C_CONNECT_WIFI = 300;
    private static final int SEARCH_DEVICE_OUTTIME = 301;
    private static final int SEARCH_WIFI_HAVE_DEVICES = 302;
    private static final int SEARCH_WIFI_OUTTIME = 303;
    /**
     * Stop flag for the polling thread started under C_CONNECT_WIFI; it becomes true when the
     * hotspot is found, in onStop, or when the device reports param 2.
     */
    private boolean isSearchedApSsid;

    private DatabaseUtil dbUtil;
    /**
     * Values of the last submit, kept so the later connect steps on other threads can rebuild the
     * network config; globleSsid carries the prefix and any quotes.
     */
    private String globleType, globlePwd, globleSsid;
    /***定时器***/
    private Timer searchTimer;
    private Timer connectTimer;
    private Timer scanWifiTimer;
    /**
     * isStartAPTimeout is true only between an accepted "1107" and the first matching
     * networkConnected, so unrelated connection events start no search; reConnectDevices allows
     * one camera reconnect after the device is found.
     */
    private boolean isStartAPTimeout, reConnectDevices;
    private TextView stl_hint_tv;
    private WifiReceiver receiverWifi;
    /**
     * Receives the BridgeService instance and registers this activity with it, so command replies
     * and search results come back to the callbacks below.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.i(TAG, "close service---------->Name:" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.i(TAG, "service connected name:" + name);
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            isBind = true;
            mBridgeService.setHotspotActivity(SettingHotspotActivity.this);// 绑定广播回传接口
            CommonUtil.checkOnlineMethord(mContext, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_hotspot_activity);
        mContext = this;
        CalligraphyApplication.getInstance().addActivity(this);
        // Defaults to an empty string when no device id is stored, which no search result id of
        // any length above zero will match.
        did = SharePreferencesUtil.getRecoverFile(mContext, "pref_did", "");
        wifiAdmin = new WifiAdmin(mContext);
        receiverWifi = new WifiReceiver(mContext);
        dbUtil = DatabaseUtil.getInstance(mContext);
        isStartAPTimeout = false;
        // Creates the hint dialog at start, so rConnDialog can later reuse one instance.
        getOHintDialog();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // 控件加载
        settingSpotPwdToggle = (ToggleButton) findViewById(R.id.settingSpotPwdToggle);
        settingSpotClose = (LinearLayout) findViewById(R.id.settingSpotClose);
        settingSpotOpen = (LinearLayout) findViewById(R.id.settingSpotOpen);
        moreHelpSend = (LinearLayout) findViewById(R.id.moreHelpSend);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        stl_hint_tv = (TextView) findViewById(R.id.stl_hint_tv);
        settingInputNameEdit = (EditText) findViewById(R.id.settingInputNameEdit);
        settingHotspotPwdHint = (TextView) findViewById(R.id.settingHotspotPwdHint);
        settingSpotOpenPwd = (EditText) findViewById(R.id.settingSpotOpenPwd);
        moreHelpSend.setVisibility(View.VISIBLE);
        stl_hint_tv.setText(getString(R.string.settingHotspotSubmit));

        // 对控件赋值
        // 对热点名称进行处理
        String ssid = wifiInfoEntity.getAp_wifi_ssid();

        // Drops everything up to the last "-", so "Evroren-ABC123" shows as "ABC123". With no "-",
        // lastIndexOf gives -1, so the substring starts at 0 and the whole ssid is shown.
        // sendCmdToDev adds the prefix back.
        String displaySsid = ssid.substring(ssid.lastIndexOf("-") + 1, ssid.length());
        settingInputNameEdit.setText(displaySsid);
        oringnalName = displaySsid;
        Editable nameText = settingInputNameEdit.getText();
        // Puts the cursor after the last character of the name.
        Selection.setSelection(nameText, nameText.length());
        String data = getResources().getString(R.string.settingHotspotPwdHint);
        // The hint string takes the current name as a format argument; afterTextChanged reformats
        // it on every edit.
        data = String.format(data, nameText.toString());
        settingHotspotPwdHint.setText(data);
        if (wifiInfoEntity != null) {
            String pwdType = wifiInfoEntity.getAp_wifi_authtype();
            String ap_wifi_wpa_psk = wifiInfoEntity.getAp_wifi_wpa_psk();
            LogUtils.INSTANCE.i(TAG, "pwd:" + pwdType);
            // Auth type "0" means an open hotspot, so the password field stays empty and the
            // no-password panel is shown.
            settingSpotOpenPwd.setText(pwdType.equals("0") ? "" : ap_wifi_wpa_psk);
            if (pwdType.equals("0")) {
                // setChecked here runs before the toggle's listener is attached, so it does not
                // enable submit; the text watchers are likewise added only after both fields are
                // filled.
                settingSpotPwdToggle.setChecked(false);
                settingSpotClose.setVisibility(View.VISIBLE);
                settingSpotOpen.setVisibility(View.GONE);
            } else {
                settingSpotPwdToggle.setChecked(true);
                settingSpotOpen.setVisibility(View.VISIBLE);
                settingSpotClose.setVisibility(View.GONE);
            }
        }
        // 注册监听事件
        settingInputNameEdit.addTextChangedListener(new EditChangedListener());
        settingSpotOpenPwd.addTextChangedListener(new EditPwdChangedListener());

        moreHelpSend.setOnClickListener(new SendOnclicklistener());

        // Submit starts disabled and is enabled only by an edit or a toggle change that passes the
        // checks below.
        abortFinishBtn();

        settingSpotPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String ssid = settingInputNameEdit.getText().toString();
                String pwd = settingSpotOpenPwd.getText().toString();
                if (isChecked) {
                    settingSpotOpen.setVisibility(View.VISIBLE);
                    settingSpotClose.setVisibility(View.GONE);
                    // With a password, submit is enabled only for a non-empty name and at least 8
                    // characters; turning the password off always enables it.
                    if (!"".equals(ssid) && pwd.length() >= 8) {
                        startFinishBtn();
                    } else {
                        abortFinishBtn();
                    }
                } else {
                    settingSpotClose.setVisibility(View.VISIBLE);
                    settingSpotOpen.setVisibility(View.GONE);
                    startFinishBtn();
                }

            }
        });
        // 屏蔽一些非法字符
        settingInputNameEdit.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                return ("qwertyuioplkjhgfdsazxcvbnm"
                        + "QWERTYUIOPLKJHGFDSAZXCVBNM" + "1234567890").toCharArray();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Disables submit by removing its click listener and greys the label; startFinishBtn attaches
     * a new listener and turns the label white.
     */
    private void abortFinishBtn() {
        moreHelpSend.setOnClickListener(null);
        stl_hint_tv.setTextColor(getResources().getColor(R.color.setting_gray));
    }

    private void startFinishBtn() {
        moreHelpSend.setOnClickListener(new SendOnclicklistener());
        stl_hint_tv.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isBind) {
            Intent intent = new Intent();
            intent.setClass(mContext, BridgeService.class);
            isBind = mContext.bindService(intent, mConn, BIND_AUTO_CREATE);// 绑定服务
        }
        // Registers this activity with WifiReceiver so networkConnected and the other events reach
        // handlerMsg; onStop unregisters it by class name.
        receiverWifi.setSettingHotspot(this);// wifi广播接收器
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isBind) {
            mContext.unbindService(mConn);
            isBind = false;
            if (mBridgeService != null)
                mBridgeService.unbindSetNull(SettingHotspotActivity.class.getName());
        }
        receiverWifi.setUnbindReceiver(SettingHotspotActivity.class.getName());// 解绑广播接收器
        // Ends the polling thread at its next check, and cancelConnectWifiTimer drops the 20 s
        // timeout; the search timer is only cancelled in onDestroy.
        isSearchedApSsid = true;
        cancelConnectWifiTimer();// 取消连接wifi的Timer
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSearchTimer();
        CalligraphyApplication.getInstance().finishActivity(this);
    }

    /**
     * Keeps the values the connect steps need, chooses whether to wrap the SSID in double quotes,
     * shows the progress dialog and sends command "1107"; the reply arrives later in
     * callBackFileLists.
     */
    protected void sendCmdToDev(String ssidName, String type, String pwd) {
        // Example: name "ABC123" becomes "Evroren-ABC123", or "\"Evroren-ABC123\"" when quoted
        // below.
        globleSsid = "Evroren-" + ssidName;
        globleType = type;
        globlePwd = pwd;

        // 判断名称前后是否有""
        String retSsidType = SharePreferencesUtil.getRecoverFile(mContext, "pref_ssid_type", null);
        // A stored type "1" forces quotes and any other stored type leaves the name bare; with no
        // stored type, quotes are used if the saved "pref_ssid" is quoted or the SDK level is at
        // least ICE_CREAM_SANDWICH_MR1.
        if (retSsidType != null) {
            if (retSsidType.equals("1"))
                globleSsid = "\"" + globleSsid + "\"";
        } else {
            String pref_ssid = SharePreferencesUtil.getRecoverFile(mContext, "pref_ssid", null);
            if (pref_ssid.startsWith("\"") && pref_ssid.endsWith("\"")) {
                globleSsid = "\"" + globleSsid + "\"";
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    globleSsid = "\"" + globleSsid + "\"";
                }
            }
        }
        LogUtils.INSTANCE.d(TAG, "连接wifi信息>>globleSsid:" + globleSsid + " globleType:" + globleType);
        DialogUtil.showProgressDialog(mContext);
        // 把wifi信息发送给设备
        CommonUtil.sendCommand(did, "1107", "ap_wifi_ssid", CommonUtil.handlerSsidName(globleSsid), "ap_wifi_authtype", globleType, "ap_wifi_wpa_psk", globlePwd);

    }

    /**
     * 开启查找Timer
     */
    private void startSearchTimer() {
        // One-shot 15 s limit on the native device search; when it expires, SEARCH_DEVICE_OUTTIME
        // hides the dialog and stops the search.
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handlerMsg.sendEmptyMessage(SEARCH_DEVICE_OUTTIME);
            }
        }, 15000);
    }

    /**
     * 结束搜索Timer
     */
    private void cancelSearchTimer() {
        if (searchTimer != null) {
            // The native search is stopped only while a search timer exists, so calling this a
            // second time does nothing.
            NativeCaller.StopSearch();
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    /**
     * 启动连接wifi的Timer
     */
    private void startConnectWifiTimer() {
        // One-shot 20 s limit for finding and joining the hotspot; case 1 cancels it once the
        // right network connects.
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handlerMsg.sendEmptyMessage(SEARCH_WIFI_OUTTIME);
            }
        }, 20000);
    }

    /**
     * 取消连接Wifitimer
     */
    private void cancelConnectWifiTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * 刷新wifi名称
     */
    private void startRefreshWifiTimer() {
        // Asks WifiManager for a new scan 4 s after start and then every 2 s, on the timer's
        // thread, so findApSsid sees fresh results.
        scanWifiTimer = new Timer();
        scanWifiTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                boolean scanRet = wifiManager.startScan();
                LogUtils.INSTANCE.i(TAG, "scanRet:" + scanRet);
            }
        }, 4000, 2000);
    }

    /**
     * 取消刷新Timer
     */
    private void cancelRefreshWifiTimer() {
        if (scanWifiTimer != null) {
            scanWifiTimer.cancel();
            scanWifiTimer = null;
        }
    }

    /*********************** 消息处理机制 ********************************/

    Handler handlerMsg = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case C_CONNECT_WIFI:
                    // Sets "pref_device_connected_mode" to false once the device has accepted the
                    // new hotspot settings, then updates the stored device status.
                    SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", false);
                    CommonUtil.updateDeviceStatus(mContext, did, dbUtil);// 更新设备状态
                    startConnectWifiTimer();
                    startRefreshWifiTimer();
                    LogUtils.INSTANCE.d(TAG, "连接wifi信息2>>globleSsid:" + globleSsid + " globleType:" + globleType);
                    isSearchedApSsid = false;
                    // Checks the scan results for globleSsid every 2 s until it is found, onStop
                    // runs or param 2 arrives; the scans for it stop with it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!isSearchedApSsid) {
                                Log.i(TAG, "正在搜索....");
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Example: when globleSsid is "\"Evroren-ABC123\"", the 2 s check
                                // keeps running until findApSsid reports that name in the latest
                                // scan results.
                                boolean isFinded = wifiAdmin.findApSsid(globleSsid);
                                if (isFinded) {
                                    isSearchedApSsid = true;
                                    cancelRefreshWifiTimer();
                                    // 连接到设备热点
                                    handlerMsg.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            LogUtils.INSTANCE.i(TAG, "开始连接到Wifi");
                                            if (globleType.equals("1")) {
                                                wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, CommonUtil.handlerSsidName(globleSsid), globlePwd, 3));
                                            }
                                            if (globleType.equals("0")) {
                                                wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mContext, CommonUtil.handlerSsidName(globleSsid), globlePwd, 1));
                                            }
                                        }
                                    }, 5000);
                                }
                            }
                            // Also stops the scans when the loop ends through onStop or param 2
                            // without finding the hotspot.
                            cancelRefreshWifiTimer();
                        }
                    }).start();

                    break;
                case SEARCH_DEVICE_OUTTIME:
                    DialogUtil.hideProgressDialog();
                    // Stops the native search; checkOnlineMethord is then called with false, as in
                    // the Wi-Fi timeout and the reconnect dialog.
                    cancelSearchTimer();
                    CommonUtil.checkOnlineMethord(mContext, false);
                    break;
                case SEARCH_WIFI_HAVE_DEVICES:
                    // Starts the camera connection as user "admin" with an empty password;
                    // reConnectDevices allows PPPPMsgHandler one retry if this attempt reports a
                    // failure status.
                    new Thread(new StartCameraThread(did, "admin", "")).start();
                    reConnectDevices = true; // 进入进行设备重连
                    break;
                case SEARCH_WIFI_OUTTIME:
                    DialogUtil.hideProgressDialog();
                    cancelConnectWifiTimer();
                    cancelRefreshWifiTimer();
                    CommonUtil.checkOnlineMethord(mContext, false);
                    break;

                case 1:
                    LogUtils.INSTANCE.d(TAG, "连接成功" + msg.obj + " isStartAPTimeout:" + isStartAPTimeout);
                    // The connected name must equal globleSsid exactly, quotes included, and
                    // isStartAPTimeout is cleared here, so only the first matching connection
                    // after a submit starts the device search.
                    if (isStartAPTimeout && globleSsid.equals(msg.obj)) {
                        cancelConnectWifiTimer();
                        cancelRefreshWifiTimer();
                        isStartAPTimeout = false;
                        // Stores the joined name so the next submit can check whether it was
                        // quoted when no "pref_ssid_type" is stored.
                        SharePreferencesUtil.putRecoverFile(mContext, "pref_ssid", globleSsid);
                        // Emptying the list lets setSearchResult accept one result from this new
                        // search.
                        controlRepeatSearch.clear();// 清除集合
                        NativeCaller.StartSearch();
                        // 开始搜索定时器
                        startSearchTimer();
                    }

                    break;
                case 2:
                    LogUtils.INSTANCE.d(TAG, "正在连接" + msg.obj);
                    break;
                case 3:
                    LogUtils.INSTANCE.d(TAG, "未连接");
                    break;
            }
        }
    };

    /********* 处理设备连接状态通知 *********/
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgParam = bundle.getInt("msgparam");
            int msgType = msg.what;
            // This local did is the id sent with the message and is the one the retry reconnects;
            // it hides the field of the same name.
            String did = bundle.getString("did");

            switch (msgType) {
                case 0:
                    switch (msgParam) {
                        // Param 2 ends the flow: it stops the polling thread, hides the progress
                        // dialog and closes the screen.
                        case 2:
                            reConnectDevices = false;
                            isSearchedApSsid = true;
                            DialogUtil.hideProgressDialog();

                            finish();// 直接退出结束
                            break;
                        case 5:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 4:
                        case 9:
                        case 10:
                            LogUtils.INSTANCE.d(TAG, "PPPPMsgHandler---->msgParam:" + msgParam);
                            // Example: after SEARCH_WIFI_HAVE_DEVICES sets the flag, a first param
                            // 5 starts one more camera connection and clears it, and a second
                            // param 5 shows the failure dialog.
                            if (reConnectDevices) {
                                LogUtils.INSTANCE.d(TAG, ">>>PPPPMsgHandler进行设备重连");
                                reConnectDevices = false;// 重连一次后预防多次发送
                                new Thread(new StartCameraThread(did, "admin", "")).start();
                            } else {
                                rConnDialog();
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Holds at most one device id per search round; case 1 empties it before each new search.
     */
    List<String> controlRepeatSearch = new ArrayList<>();

    @Override
    public void setSearchResult(int cameraType, String strMac, String strName, final String strDeviceID, String strIpAddr, int port) {
        LogUtils.INSTANCE.i(TAG, "setSearchResult->strDeviceID:" + strDeviceID + "cameraType:" + cameraType + "strName:" + strName);
        // Acts only on the first result whose id equals this device's id, so repeated results from
        // one search cannot start the camera connection twice.
        if (controlRepeatSearch.size() < 1)// 防止重复处理搜索结果
            if (did.equals(strDeviceID)) {
                cancelSearchTimer();// 停止定时器
                controlRepeatSearch.add(strDeviceID);
                handlerMsg.sendEmptyMessage(SEARCH_WIFI_HAVE_DEVICES);
            }
    }

    @Override
    public void setPPPPMsgNotifyData(String did, int msgType, int param) {
        LogUtils.INSTANCE.i(TAG, "NotifyData->did:" + did + "type:" + msgType + "param:" + param);
        Bundle bundle = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = msgType;
        bundle.putInt("msgparam", param);
        bundle.putString("did", did);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**********************************
     * 绑定监听事件
     *******************************/

    /**
     * 设置热点名称监听
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Editable nameText = settingInputNameEdit.getText();
            // Enables submit only for a non-empty name that differs from the original, whatever
            // the password field holds; the password watcher enables it by length alone, so the
            // most recent edit decides.
            if (!"".equals(nameText.toString()) && !nameText.toString().equals(oringnalName)) {
                startFinishBtn();
            } else {
                abortFinishBtn();
            }
            String data = getResources().getString(R.string.settingHotspotPwdHint);
            data = String.format(data, nameText.toString());
            settingHotspotPwdHint.setText(data);

        }
    }

    /**
     * 设置新密码监听
     */
    class EditPwdChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pwd = settingSpotOpenPwd.getText().toString();
            // Example: 7 characters disables submit and 8 enables it, the same limit the toggle
            // listener and the click handler use.
            if (pwd.length() < 8) {
                abortFinishBtn();
            } else {
                startFinishBtn();
            }
        }
    }

    /***********************************
     * 发送命令监听事件：校验热点名称和密码后把热点信息发送给设备
     *******************************************/

    class SendOnclicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String ssidName = settingInputNameEdit.getText().toString();
            if (ssidName.equals("")) {
                ToastUtil.showTips(mContext, R.string.settingHotspotNameNull, 2000);
            } else {
                CommonUtil.hideKeyboard(mContext, settingInputNameEdit);
                CommonUtil.hideKeyboard(mContext, settingSpotOpenPwd);
                // The toggle decides the auth type: on sends "1" with the typed password, off
                // sends "0" with an empty one and skips the password checks.
                if (settingSpotPwdToggle.isChecked()) {
                    String pwd = settingSpotOpenPwd.getText().toString();
                    if (pwd.equals("")) {
                        ToastUtil.showTips(mContext, R.string.settingHotspotPwdNull, 2000);
                    } else {
                        // Rejects a submit when password, auth type "1" and name (with the prefix
                        // sendCmdToDev adds) all equal the stored values.
                        if (pwd.equals(wifiInfoEntity.getAp_wifi_wpa_psk()) && "1".equals(wifiInfoEntity.getAp_wifi_authtype()) && ("Evroren-" + ssidName).equals(wifiInfoEntity.getAp_wifi_ssid())) {
                            ToastUtil.showTips(mContext, R.string.settingHotspotIsNew, 2000);
                        } else {
                            // Checked again here because the name watcher can enable submit while
                            // the password is still short.
                            if (pwd.length() < 8) {
                                ToastUtil.showTips(mContext, R.string.settingWifiPwdHint, 2000);
                            } else {
                                sendCmdToDev(ssidName, "1", pwd);
                            }
                        }
                    }
                } else {
                    sendCmdToDev(ssidName, "0", "");
                }

            }
        }
    }

    /**
     * 联网完成之后返回
     */
    @Override
    public void callBackFileLists(String ret) {
        // Converts the raw reply to JSON text first; any missing key or bad JSON throws
        // JSONException, which is only logged.
        String jsonRet = CommonUtil.StringToJsonData(ret);
        try {
            JSONObject jsonObject = new JSONObject(jsonRet);

            String cmd = jsonObject.getString("cmd");
            if (cmd.equals("1002")) {
                // Every field is read before any setter runs, so a reply missing one key leaves
                // wifiInfoEntity unchanged.
                String ap_wifi_authtype = jsonObject.getString("ap_wifi_authtype");
                String ap_wifi_ssid = jsonObject.getString("ap_wifi_ssid");
                String ap_wifi_wpa_psk = jsonObject.getString("ap_wifi_wpa_psk");
                String sta_wifi_authtype = jsonObject.getString("sta_wifi_authtype");
                String sta_wifi_ssid = jsonObject.getString("sta_wifi_ssid");
                String sta_wifi_wpa_psk = jsonObject.getString("sta_wifi_wpa_psk");
                String wifi_mode = jsonObject.getString("wifi_mode");
                wifiInfoEntity.setAp_wifi_authtype(ap_wifi_authtype);
                wifiInfoEntity.setAp_wifi_ssid(ap_wifi_ssid);
                wifiInfoEntity.setAp_wifi_wpa_psk(ap_wifi_wpa_psk);
                wifiInfoEntity.setSta_wifi_authtype(sta_wifi_authtype);
                wifiInfoEntity.setSta_wifi_ssid(sta_wifi_ssid);
                wifiInfoEntity.setSta_wifi_wpa_psk(sta_wifi_wpa_psk);
                wifiInfoEntity.setWifi_mode(wifi_mode);
            }
            // 设置热点指令执行结果
            if (cmd.equals("1107")) {

                String response = jsonObject.getString("response");

                // Any response except "-1" counts as accepted and starts the rejoin sequence; "-1"
                // closes the progress dialog and says the setting was not saved.
                if (!response.equals("-1")) {
                    isStartAPTimeout = true;
                    handlerMsg.sendEmptyMessage(C_CONNECT_WIFI);
                } else {
                    // The failure path posts to the main thread, while the success path reaches it
                    // through the C_CONNECT_WIFI message.
                    handlerMsg.post(() -> {
                        DialogUtil.hideProgressDialog();
                        ToastUtil.showTips(mContext, R.string.settingParamFail, 2000);
                    });
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void retDistected() {
        // Sends what 10000, which has no case in handlerMsg's switch.
        handlerMsg.sendEmptyMessage(10000);
    }

    @Override
    public void scanResultAvailable() {

    }

    @Override
    public void networkConnected(String name) {
        // Each network event is posted to handlerMsg with the network name in obj; only what 1 can
        // start the device search.
        Message msg = handlerMsg.obtainMessage();
        msg.obj = name;
        msg.what = 1;
        msg.sendToTarget();
    }

    @Override
    public void networkConnecting(String name) {
        Message msg = handlerMsg.obtainMessage();
        msg.obj = name;
        msg.what = 2;
        msg.sendToTarget();
    }

    @Override
    public void networkDisconnected(String name) {
        Message msg = handlerMsg.obtainMessage();
        msg.obj = name;
        msg.what = 3;
        msg.sendToTarget();
    }

    @Override
    public void wifiConnecting() {

    }

    @Override
    public void wifiConnected() {

    }

    @Override
    public void wifiDisconnected() {

    }

    protected OperateHintDialog oHintDialog = null;

    /**
     * Creates the dialog on first use and returns the same instance after that.
     */
    private OperateHintDialog getOHintDialog() {
        if (oHintDialog == null) {
            oHintDialog = new OperateHintDialog(mContext);
        }
        return oHintDialog;
    }

    /**
     * Shown when the device reports a failure status after its one retry; the doh_btn button calls
     * checkOnlineMethord with false.
     */
    private void rConnDialog() {
        getOHintDialog().showStationConnFailureDialog(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.doh_btn:
                        CommonUtil.checkOnlineMethord(mContext, false);
                        break;
                }
            }
        });
    }
}
