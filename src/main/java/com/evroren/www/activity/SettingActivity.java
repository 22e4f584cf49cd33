/*
 * Shows and changes the settings of a camera device reached through BridgeService, along with
 * login state, language and app and firmware version markers. onStart binds the service. Once it
 * connects, the activity registers itself and sends commands 1000 and 1002 to the device whose id
 * was read from the "pref_did" preference. Replies come back in callBackFileLists, which stores
 * them in settingParams and wifiInfoEntity and posts to handler and refUiHandler, so the views
 * change on the main thread. A toggle change goes out through onCheckedChanged, and a "-1" reply
 * puts the toggle back. App version checks use a cached AppVersionEntity or an AppUpgradeAsyncTask
 * that reports through httpsRefUi, and firmware checks run through haveNetwork.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;

import com.evroren.www.R;
import com.evroren.www.able.HttpsRefreshUIable;
import com.evroren.www.able.IAccountAuthorListener;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.FirewareUpdateDao;
import com.evroren.www.dao.NetworkStatusCallback;
import com.evroren.www.dao.SettingActivityDao;
import com.evroren.www.entity.AccountEntity;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.http.AppUpgradeAsyncTask;
import com.evroren.www.util.AccountValidateUtil;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.FormatUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.JsonAnalyticalUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.CircularImage;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.LoginDialog;
import com.evroren.www.widget.ToastUtil;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;

import object.nvs.client.BridgeService;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// 设置界面
public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SettingActivityDao, GlobalVariableUtil,
		NetworkStatusCallback {
	/**
	 * Tag used for every log line this activity writes.
	 */
	protected static final String TAG = "SettingActivity";
	/**
	 * Set to this in onCreate; every view, dialog, preference and intent call below goes through
	 * it, so it is null until onCreate runs.
	 */
	protected Context mContext;
	// 头部布局
	protected LinearLayout as_head_linear = null;

	protected LinearLayout backLayout = null;
	protected TextView settingTitle = null;
	protected LinearLayout as_content_linear = null;
	// 用户
	protected LinearLayout as_user_linear = null;
	protected LinearLayout as_login_linear = null;
	protected ImageView as_login_igview = null;
	protected TextView as_login_tv = null;
	protected RelativeLayout as_userinfo_rela = null;
	protected CircularImage as_uhead_igview = null;
	protected TextView as_uname_tv = null;
	protected TextView as_utype_tv = null;

	protected Button as_logout_btn = null;
	// 设备
	protected LinearLayout as_equipment_linear = null;
	protected TextView as_equipment_title_tv = null;
	protected RelativeLayout as_connect_setting_rela = null;
	protected TextView as_connects_state_tv = null;
	protected RelativeLayout as_hotspot_rela = null;
	protected TextView as_hotspot_tv = null;
	protected RelativeLayout as_quality_rela = null;
	protected TextView as_quality_tv = null;
	protected RelativeLayout as_sound_rela = null;
	protected ToggleButton as_sound_togglebtn = null;
	protected RelativeLayout as_turn_rela = null;
	protected ToggleButton as_turn_togglebtn = null;
	protected RelativeLayout as_loopvideo_rela = null;
	protected TextView as_loopvideo_tv = null;
	protected RelativeLayout as_auto_shutdown_rela = null;
	protected TextView as_auto_shutdown_tv = null;

	// 应用
	protected LinearLayout as_app_linear = null;
	protected TextView as_app_title_tv = null;
	protected RelativeLayout as_language_rela = null;
	protected TextView as_tanguage_tv = null;

	protected RelativeLayout as_share_author_rela = null;
	protected RelativeLayout as_edit_backup_rela = null;
	protected ToggleButton as_edit_backup_togglebtn = null;
	protected RelativeLayout as_empty_cache_rela = null;
	protected TextView as_empty_cache_tv = null;

	// 关于
	protected LinearLayout as_about_linear = null;
	protected TextView as_about_title_tv = null;
	protected RelativeLayout as_about_rela = null;
	protected TextView as_about_tv = null;
	protected RelativeLayout as_app_version_rela = null;
	protected TextView as_app_version_tv = null;
	protected ImageView as_app_version_igview = null;
	protected RelativeLayout as_firmware_version_rela = null;
	protected TextView as_firmware_version_tv = null;
	protected ImageView as_firmware_version_igview = null;

	/**
	 * Filled from R.array.language_ary_tips in initValues; the stored language position indexes
	 * into it.
	 */
	protected String[] languages = null;

	// 登陆 dialog
	protected LoginDialog loginDialog = null;
	/**
	 * Mirrors the "pref_fireware_update_status" preference; flipping it writes only that
	 * preference and sends nothing to the device.
	 */
	protected ToggleButton as_fireware_togglebtn = null;
	/**
	 * Device id read from "pref_did" in onCreate, defaulting to an empty string; every command
	 * this activity sends targets it.
	 */
	protected String did;

	// 服务
	protected BridgeService mBridgeService;
	/**
	 * Keeps onStart from binding twice and tells onStop whether there is a binding to release.
	 */
	protected boolean isBind;
	/**
	 * isBind turns true when bindService is called, so onStop unbinds even before
	 * onServiceConnected runs.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.INSTANCE.i(TAG, "close service---------->Name:" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.INSTANCE.i(TAG, "service connected name:" + name);
			// The cast only works because BridgeService returns a ControllerBinder; any other
			// binder would throw ClassCastException here.
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			isBind = true;
			// Registering this activity is what lets the service call back into
			// setPPPPMsgNotifyData and callBackFileLists.
			mBridgeService.setSettingActivity(SettingActivity.this);
			// 查看当前网络无连接情况下去寻找界面
			CommonUtil.checkOnlineMethord(mContext, true);
			// 发送请求获取设备信息
			CommonUtil.sendCommand(did, "1000");
			// The 1000 reply carries resolution, flip, mute, version and similar fields; the 1002
			// reply carries the wifi fields. callBackFileLists parses both.
			CommonUtil.sendCommand(did, "1002");
		}
	};
	/**
	 * Created with the activity, so these handlers run on the main thread; callBackFileLists posts
	 * to them to change views. Cases 2 and 5 put a toggle back to its old state after the device
	 * answers -1, with its listener detached, so the restored value is not sent to the device.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The what values come from callBackFileLists: 2 and 5 undo a rejected toggle change,
			// 4 and 6 record an accepted one, and 9 refreshes the connection and hotspot rows.
			switch (msg.what) {
			case 2: // 翻转图像 联网失败，取消原始设置
				as_turn_togglebtn.setOnCheckedChangeListener(null);
				if (as_turn_togglebtn.isChecked())
					as_turn_togglebtn.setChecked(false);
				else
					as_turn_togglebtn.setChecked(true);
				as_turn_togglebtn.setOnCheckedChangeListener(SettingActivity.this);
				break;
			case 4:// 翻转图像 联网成功
				// Records the accepted state with the same codes onCheckedChanged sent: checked
				// stores flip "3", unchecked stores "0".
				if (as_turn_togglebtn.isChecked())
					settingParams.setFlip("3");
				else
					settingParams.setFlip("0");
				break;
			case 5:// 声音开关 联网失败，取消原始设置
				as_sound_togglebtn.setOnCheckedChangeListener(null);
				if (as_sound_togglebtn.isChecked())
					as_sound_togglebtn.setChecked(false);
				else
					as_sound_togglebtn.setChecked(true);
				as_sound_togglebtn.setOnCheckedChangeListener(SettingActivity.this);
				break;
			case 6:// 声音开关 联网成功
				// The mute value is inverted against the toggle: checked means sound on, so it
				// stores mute "0", and unchecked stores "1".
				if (as_sound_togglebtn.isChecked())
					settingParams.setMute("0");
				else
					settingParams.setMute("1");
				break;
			case 9:// 设置连接、热点-信息设置
				// The hotspot row shows the device's own access point SSID from the 1002 reply.
				setDeviceHotspotTv(wifiInfoEntity.getAp_wifi_ssid());
				// Wifi mode "0" shows the close label. Any other mode shows the SSID the phone is
				// on right now, cleaned by handlerSsidName.
				if (wifiInfoEntity.getWifi_mode().equals("0")) // 0:热点模式
					as_connects_state_tv.setText(""
							+ mContext.getString(R.string.settingConnectClose));
				else {
					String ssid = CommonUtil.getSSID(mContext);
					as_connects_state_tv.setText(""
							+ CommonUtil.handlerSsidName(ssid));
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Receives the messages built in setPPPPMsgNotifyData; what is the message type and the
	 * bundle's "msgparam" is the status value. Only type 0 is acted on.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bd = msg.getData();

			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;
			switch (msgType) {
			case 0: // 连接状态
				// Status 0 shows the progress dialog and status 2 hides it; the listed statuses,
				// for example 5, run the online check instead. Any other status, such as 1,
				// changes nothing.
				if (msgParam == 0) {
					DialogUtil.showProgressDialog(mContext);
				}
				if (msgParam == 5
						|| msgParam == 3
						|| msgParam == 6
						|| msgParam == 7
						|| msgParam == 8
						|| msgParam == 4
						|| msgParam == 9
						|| msgParam == 10
						|| msgParam == 7
						|| msgParam == 4) {
					// 查看当前网络无连接情况下去寻找界面
					CommonUtil.checkOnlineMethord(mContext, true);
				}
				if (msgParam == 2) {
					DialogUtil.hideProgressDialog();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Overrides dispatchMessage, so the switch runs in place of handleMessage. Case 1 is sent
	 * after every parsed device reply, and case 2 after the firmware update content is fetched.
	 */
	Handler refUiHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 根据获取配置信息，来刷新界面
				// 1080P-720P
				boolean is1080p = settingParams.getResolution().equals("1");
				as_quality_tv.setText(is1080p ? "1080p" : "720p");
				// 更新设置项，动态记录固件版本
				String fVersion = settingParams.getVersion();
				as_firmware_version_tv.setText(fVersion);
				// Saves the device's firmware version, then reads the stored entity back and
				// compares the two; a result above zero from isNewFirmwareVersion shows the
				// new-firmware marker.
				SharePreferencesUtil.appFirmwareVersionOperate(mContext,
						SharePreferencesUtil.SP_SAVE_OPERATE, new AppFirmwareEntity(fVersion), true);
				AppFirmwareEntity aFEntity = SharePreferencesUtil
						.appFirmwareVersionOperate(mContext, SharePreferencesUtil.SP_SELECT_OPERATE,
								null, false);
				if (aFEntity != null
						&& FormatUtil.isNewFirmwareVersion(fVersion,
								aFEntity.version) > 0) {
					as_firmware_version_igview.setVisibility(View.VISIBLE);
				} else {
					as_firmware_version_igview.setVisibility(View.GONE);
				}
				// When the stored entity has no version yet, a background thread runs the network
				// check. The activity is passed in and implements NetworkStatusCallback; its
				// haveNetwork asks the server for the firmware version.
				if (aFEntity.version == null) { // 首次需要检测
					if (CommonUtil.isConnectNetWork(SettingActivity.this)) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 检测连接
								CommonUtil
										.isConnectNetwork(SettingActivity.this);
							}
						}).start();
					}
				}
				break;
			case 2: // 联网检测固件版本升级
				// Compares the stored cVersion with the stored version field, both written while
				// handling the server reply, to decide on the marker.
				AppFirmwareEntity af = SharePreferencesUtil
						.appFirmwareVersionOperate(mContext,
								SharePreferencesUtil.SP_SELECT_OPERATE,
								null, false);
				if (FormatUtil.isNewFirmwareVersion(af.cVersion, af.version) > 0) {
					as_firmware_version_igview
							.setVisibility(View.VISIBLE);
				} else {
					as_firmware_version_igview.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	/**
	 * Cached app version code; 0 means not read yet. sendRequestCheckVersion and refAppVersionView
	 * fill it the first time they need it.
	 */
	private int cVersion = 0; // 获取当前客户端版本号
	/**
	 * Static, so every instance shares it. It is cleared in rfinish, and while it is true a new
	 * check only shows the progress dialog and starts no second request.
	 */
	public static boolean isRequestIng = false; // 是否在请求
	/**
	 * Set by each sendRequestCheckVersion call; the no-network toast shows only when the user
	 * started the check.
	 */
	public boolean isShowDialog = false;
	/**
	 * Callbacks that AppUpgradeAsyncTask reports through; each path that ends a request hides the
	 * progress dialog or clears isRequestIng.
	 */
	private HttpsRefreshUIable httpsRefUi = new HttpsRefreshUIable() {
		@Override
		public void noNetwork() {
			DialogUtil.hideProgressDialog();
			if (isShowDialog) {
				ToastUtil.showTips(mContext, R.string.settingUpdateNetFail,
						2000);
			}
		}

		@Override
		public void error() {
			DialogUtil.hideProgressDialog();
		}

		@Override
		public void rfinish() {
			isRequestIng = false;
		}

		@Override
		public void executeCheckVersion(AppVersionEntity avEntity,
				int aVersion, boolean isUpdate) {
			// Forwards to checkAppVersion, which stores the fetched entity and sets the app
			// version marker.
			checkAppVersion(avEntity, aVersion, isUpdate);
		}
	};

	// ----------------第三方授权---------------------
	private IAccountAuthorListener iAuthorListener = new IAccountAuthorListener() {

		@Override
		public void onError(UiError e) {
			// A failed or cancelled 1002 login clears the stored authorization, so isValid will
			// not treat it as logged in.
			SharePreferencesUtil.appQQAccountAuthorOperate(mContext,
					SharePreferencesUtil.SP_CLEAR_OPERATE);
		}

		@Override
		public void onCancel() {
			SharePreferencesUtil.appQQAccountAuthorOperate(mContext,
					SharePreferencesUtil.SP_CLEAR_OPERATE);
		}

		@Override
		public void onComplete(Object response) {
			JSONObject jsonObj = null;
			try {
				// If the cast fails, or a key is missing and getString throws, the catch sets
				// jsonObj to null and nothing is saved. onValid below still runs.
				jsonObj = (JSONObject) response;

				if (null != jsonObj) {
					String openId = jsonObj
							.getString("openid");
					String token = jsonObj
							.getString("access_token");
					String expires = jsonObj
							.getString("expires_in");
					// Saves only when the id, token and expiry are all non-empty. The same three
					// values feed the validation data, and CURRENT_ACCOUNT is parsed from the same
					// JSON.
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
							&& !TextUtils.isEmpty(openId)) {
						String[] data = { openId, token, expires };
						SharePreferencesUtil.appQQAccountAuthorOperate(
								mContext, SharePreferencesUtil.SP_SAVE_OPERATE, data);
						// 设置验证信息
						AccountValidateUtil.INSTANCE.setQQValidData(mContext,
								data);

						AccountEntity.CURRENT_ACCOUNT = JsonAnalyticalUtil
								.analyAccountJson(jsonObj.toString());
					}
				}

			} catch (Exception e) {
				// 有可能返回的是String字符串
				jsonObj = null;
			}
			// Runs after success and failure alike, so the account views always redraw from
			// whatever CURRENT_ACCOUNT now holds.
			onValid(1002, true);
			String msg = (null != jsonObj ? jsonObj.toString() : "jsonObj 等于null");
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			onValid(1003, true);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {

		}

		@Override
		public void onCancel(Platform platform, int action) {

		}

		@Override
		public void onValid(int vType, boolean isCallback) {
			switch (vType) {
			case 1002: // QQ
				if (isCallback)
					changeAccountView();
				else {
					AccountValidateUtil.INSTANCE.getUserInfo(mContext, vType,
							this);
				}
				break;

			case 1003: // 微信
				AccountEntity.CURRENT_ACCOUNT = AccountValidateUtil.INSTANCE
						.getUserInfo(mContext, vType, null);
				changeAccountView();
				break;
			}
		}
	};

	// ---------------------------------------------------------------------
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		mContext = this;
		// Registers with the application's activity list; onDestroy removes it through
		// finishActivity.
		CalligraphyApplication.getInstance().addActivity(this);
		// 读取设备ID
		did = SharePreferencesUtil.getRecoverFile(mContext,
				"pref_did", "");

		// 初始化界面控件，以及功能实现
		initViews();
		// Order matters: views must be found first, and initValues sets the toggles before
		// initListeners attaches listeners, so the starting setChecked calls send no commands to
		// the device.
		initValues();
		initListeners();

		// Starting text for rows that have no device data yet: the hotspot row is empty until the
		// 1002 reply arrives, and "0" gives the close or never label.
		setDeviceHotspotTv(null);
		setLoopVideoTv("0");
		setAutoShutDownTv("0");// 设置默认
	}

	// 初始化界面控件
	private void initViews() {
		as_head_linear = (LinearLayout) findViewById(R.id.as_head_linear);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		settingTitle = (TextView) findViewById(R.id.settingTitle);
		as_content_linear = (LinearLayout) findViewById(R.id.as_content_linear);
		// 用户
		as_user_linear = (LinearLayout) findViewById(R.id.as_user_linear);
		as_login_linear = (LinearLayout) findViewById(R.id.as_login_linear);
		as_login_igview = (ImageView) findViewById(R.id.as_login_igview);
		as_login_tv = (TextView) findViewById(R.id.as_login_tv);
		as_userinfo_rela = (RelativeLayout) findViewById(R.id.as_userinfo_rela);
		as_uhead_igview = (CircularImage) findViewById(R.id.as_uhead_igview);
		as_uname_tv = (TextView) findViewById(R.id.as_uname_tv);
		as_utype_tv = (TextView) findViewById(R.id.as_utype_tv);

		as_logout_btn = (Button) findViewById(R.id.as_logout_btn);
		// 设备
		as_equipment_linear = (LinearLayout) findViewById(R.id.as_equipment_linear);
		as_equipment_title_tv = (TextView) findViewById(R.id.as_equipment_title_tv);
		as_connect_setting_rela = (RelativeLayout) findViewById(R.id.as_connect_setting_rela);
		as_connects_state_tv = (TextView) findViewById(R.id.as_connects_state_tv);
		as_hotspot_rela = (RelativeLayout) findViewById(R.id.as_hotspot_rela);
		as_hotspot_tv = (TextView) findViewById(R.id.as_hotspot_tv);
		as_quality_rela = (RelativeLayout) findViewById(R.id.as_quality_rela);
		as_quality_tv = (TextView) findViewById(R.id.as_quality_tv);
		as_sound_rela = (RelativeLayout) findViewById(R.id.as_sound_rela);
		as_sound_togglebtn = (ToggleButton) findViewById(R.id.as_sound_togglebtn);
		as_turn_rela = (RelativeLayout) findViewById(R.id.as_turn_rela);
		as_turn_togglebtn = (ToggleButton) findViewById(R.id.as_turn_togglebtn);
		as_loopvideo_rela = (RelativeLayout) findViewById(R.id.as_loopvideo_rela);
		as_loopvideo_tv = (TextView) findViewById(R.id.as_loopvideo_tv);
		as_auto_shutdown_rela = (RelativeLayout) findViewById(R.id.as_auto_shutdown_rela);
		as_auto_shutdown_tv = (TextView) findViewById(R.id.as_auto_shutdown_tv);
		// 应用
		as_app_linear = (LinearLayout) findViewById(R.id.as_app_linear);
		as_app_title_tv = (TextView) findViewById(R.id.as_app_title_tv);
		as_language_rela = (RelativeLayout) findViewById(R.id.as_language_rela);
		as_tanguage_tv = (TextView) findViewById(R.id.as_tanguage_tv);

		as_share_author_rela = (RelativeLayout) findViewById(R.id.as_share_author_rela);
		as_edit_backup_rela = (RelativeLayout) findViewById(R.id.as_edit_backup_rela);
		as_edit_backup_togglebtn = (ToggleButton) findViewById(R.id.as_edit_backup_togglebtn);
		as_empty_cache_rela = (RelativeLayout) findViewById(R.id.as_empty_cache_rela);
		as_empty_cache_tv = (TextView) findViewById(R.id.as_empty_cache_tv);
		// 关于
		as_about_linear = (LinearLayout) findViewById(R.id.as_about_linear);
		as_about_title_tv = (TextView) findViewById(R.id.as_about_title_tv);
		as_about_rela = (RelativeLayout) findViewById(R.id.as_about_rela);
		as_about_tv = (TextView) findViewById(R.id.as_about_tv);
		as_app_version_rela = (RelativeLayout) findViewById(R.id.as_app_version_rela);
		as_app_version_tv = (TextView) findViewById(R.id.as_app_version_tv);
		as_app_version_igview = (ImageView) findViewById(R.id.as_app_version_igview);
		as_firmware_version_rela = (RelativeLayout) findViewById(R.id.as_firmware_version_rela);
		as_firmware_version_tv = (TextView) findViewById(R.id.as_firmware_version_tv);
		as_firmware_version_igview = (ImageView) findViewById(R.id.as_firmware_version_igview);
		as_fireware_togglebtn = (ToggleButton) findViewById(R.id.as_fireware_togglebtn);
	}

	// 控件赋值
	private void initValues() {
		// 暂时隐藏设置项
		as_user_linear.setVisibility(View.GONE);
		// These rows are hidden in initValues and nothing in this activity shows them again,
		// except the account views that changeAccountView switches.
		as_logout_btn.setVisibility(View.GONE);
		as_edit_backup_rela.setVisibility(View.GONE);
		as_empty_cache_rela.setVisibility(View.GONE);

		as_loopvideo_rela.setVisibility(View.GONE);
		as_auto_shutdown_rela.setVisibility(View.GONE);
		// 初始化文件保存内容
		if (settingParams.getFlip() != null) {// 翻转图像1：翻转 0：不翻转
			if (settingParams.getFlip().equals("0"))
				as_turn_togglebtn.setChecked(false);
			else
				as_turn_togglebtn.setChecked(true);
		}
		// Mute "0" means sound on, so it checks the toggle; any other value unchecks it.
		if (settingParams.getMute() != null) {//声音0：开 1：关
			if (settingParams.getMute().equals("0"))
				as_sound_togglebtn.setChecked(true);
			else
				as_sound_togglebtn.setChecked(false);
		}
		boolean autoUpdateFireware = SharePreferencesUtil.getBoolean(mContext,
				"pref_fireware_update_status", false);
		if (autoUpdateFireware) {
			as_fireware_togglebtn.setChecked(true);
		} else {
			as_fireware_togglebtn.setChecked(false);
		}

		refAppVersionView();

		// init语言初始化
		languages = getResources().getStringArray(R.array.language_ary_tips);
		// A stored position at or past the array length resets to 0 and clears the preference. For
		// example, 3 languages with a stored 5 shows entry 0.
		int lCount = languages.length;
		int posLanguage = SharePreferencesUtil.appLanguageOperate(mContext,
				SharePreferencesUtil.SP_SELECT_OPERATE, -1);
		if (lCount <= posLanguage) {
			posLanguage = 0;
			SharePreferencesUtil.appLanguageOperate(mContext,
					SharePreferencesUtil.SP_CLEAR_OPERATE, posLanguage);
		}
		as_tanguage_tv.setText(languages[posLanguage]);
		// 登陆dialog
		loginDialog = new LoginDialog(mContext);
		loginDialog.setDialogOnClickListener(this);
	}

	// 界面监听
	private void initListeners() {
		backLayout.setOnClickListener(this);
		as_login_linear.setOnClickListener(this);
		as_userinfo_rela.setOnClickListener(this);
		as_logout_btn.setOnClickListener(this);
		as_connect_setting_rela.setOnClickListener(this);
		as_quality_rela.setOnClickListener(this);
		as_sound_rela.setOnClickListener(this);
		as_turn_rela.setOnClickListener(this);
		as_loopvideo_rela.setOnClickListener(this);
		as_auto_shutdown_rela.setOnClickListener(this);
		as_about_rela.setOnClickListener(this);
		as_hotspot_rela.setOnClickListener(this);
		as_app_version_rela.setOnClickListener(this);
		as_firmware_version_rela.setOnClickListener(this);
		as_language_rela.setOnClickListener(this);
		as_share_author_rela.setOnClickListener(this);

		as_sound_togglebtn.setOnCheckedChangeListener(this);
		as_turn_togglebtn.setOnCheckedChangeListener(this);
		as_fireware_togglebtn.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 绑定服务
		if (!isBind) {
			// The explicit intent targets BridgeService inside this app; BIND_AUTO_CREATE starts
			// the service if it is not running.
			Intent it = new Intent();
			it.setClass(mContext, BridgeService.class);
			// isBind takes the result of bindService itself, so a failed bind leaves it false and
			// onStop will not try to unbind.
			isBind = mContext.bindService(it, mConn,
					android.content.Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds first, then tells the service to drop its reference to this activity by class
		// name, so no later reply reaches a stopped screen.
		if (isBind) {
			mContext.unbindService(mConn);
			isBind = false;
			if (mBridgeService != null)
				mBridgeService.unbindSetNull(SettingActivity.class.getName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the application's activity list that onCreate added it to.
		CalligraphyApplication.getInstance().finishActivity(this);
	}

	// 点击监听
	@Override
	public void onClick(View v) {
		// One intent object, filled in by whichever navigation case runs.
		Intent intent = new Intent();
		switch (v.getId()) {
		// The dl_ ids come from the login dialog; each case closes the dialog before any login
		// starts.
		case R.id.dl_cancel_rela:
			loginDialog.cancelDialog();
			break;
		case R.id.dl_qq_btn:
			loginDialog.cancelDialog();
			login(1002);
			break;
		case R.id.dl_wechat_btn:
			loginDialog.cancelDialog();
			login(1003);
			break;
		case R.id.as_login_linear: // 登陆
			loginDialog.show();
			break;
		case R.id.as_userinfo_rela: // 用户信息
			intent.setClass(mContext, SettingAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.as_connect_setting_rela: // 网络连接
			intent.setClass(mContext, SettingConnectActivity.class);
			startActivity(intent);
			break;
		case R.id.as_hotspot_rela: // 热点名称
			intent.setClass(mContext, SettingHotspotActivity.class);
			startActivity(intent);
			break;
		case R.id.as_quality_rela: // 画面质量
			intent.setClass(mContext, SettingQualityActivity.class);
			startActivity(intent);
			break;
		case R.id.as_loopvideo_rela: // 循环录影
			intent.setClass(mContext, SettingLoopVideoActivity.class);
			startActivity(intent);
			break;
		case R.id.as_auto_shutdown_rela: // 自动关机
			intent.setClass(mContext, SettingAutoShutdownActivity.class);
			startActivity(intent);
			break;
		case R.id.as_language_rela: // 语言切换
			intent.setClass(mContext, SettingLanguageActivity.class);
			startActivity(intent);
			break;
		case R.id.as_share_author_rela: // 分享授权
			intent.setClass(mContext, SettingShareActivity.class);
			startActivity(intent);
			break;
		case R.id.as_about_rela: // 关于
			intent.setClass(mContext, SettingAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.as_app_version_rela: // 应用版本升级
			// When the phone is on the device's hotspot, a confirmation offers the connection
			// settings in place of a check; otherwise the check runs as user-started, with the
			// dialog and toasts.
			if (CommonUtil.isConnectAphot(mContext)) {
				DialogUtil.showDialogOperateConfirm(mContext,
						new DialogCallback() {

							@Override
							public void onSureClick() {
								Intent intent = new Intent(mContext,
										SettingConnectActivity.class);
								startActivity(intent);
							}

							@Override
							public void onCancelClick() {

							}
						}, getString(R.string.settingWifiAppUpdate));
			} else {
				sendRequestCheckVersion(true);
			}
			break;
		case R.id.as_firmware_version_rela: // 固件版本升级
			intent.setClass(mContext, SettingFirmwareActivity.class);
			startActivity(intent);
			break;
		case R.id.as_logout_btn: // 退出账号
			// On confirm, the current account type is logged out if there is an account, and the
			// views redraw either way.
			DialogUtil.showDialogOperateConfirmWhite(mContext, new DialogCallback() {

				@Override
				public void onSureClick() {
					if (AccountEntity.CURRENT_ACCOUNT != null) {
						// 删除账号信息
						AccountValidateUtil.INSTANCE
								.logout(mContext,
										AccountEntity.CURRENT_ACCOUNT.aValidateType);
					}
					changeAccountView();
				}

				@Override
				public void onCancelClick() {

				}
			}, getString(R.string.accountLogout));
			break;
		case R.id.backLayout: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	// 状态变化监听
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Sends the new state to the device. The 1112 or 1110 reply comes back through
		// callBackFileLists. For example, checking sound sends mute "0"; a reply of "-1" posts 5
		// and the toggle is unchecked again with no command sent.
		switch (buttonView.getId()) {
		case R.id.as_sound_togglebtn: // 声音开关，0-1开关
			if (isChecked)
				CommonUtil.sendGoableCommand(did, "1112", "mute", "0");
			else
				CommonUtil.sendGoableCommand(did, "1112", "mute", "1");
			break;
		case R.id.as_turn_togglebtn: // 翻转图像，0-3开关
			if (isChecked)
				CommonUtil.sendGoableCommand(did, "1110", "flip", "3");
			else
				CommonUtil.sendGoableCommand(did, "1110", "flip", "0");
			break;
		case R.id.as_fireware_togglebtn: // 固件版本自动更新
			if (isChecked) {
				// Stores the choice only; the value is read back from this preference in
				// initValues.
				SharePreferencesUtil.putBoolean(mContext,
						"pref_fireware_update_status", true);
			} else {
				SharePreferencesUtil.putBoolean(mContext,
						"pref_fireware_update_status", false);
			}
			break;
		}
	}

	// 回调执行
	@Override
	public void setPPPPMsgNotifyData(String did, int msgType, int param) {
		// May be called off the main thread; the values are packed into a message for
		// PPPPMsgHandler, which was created with the activity, so the dialog work runs on the main
		// thread.
		LogUtils.INSTANCE.i(TAG, "setPPPPMsgNotifyData---->did:" + did + "type:"
				+ msgType + "param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		msg.sendToTarget();
	}

	// 返回设置指令接口
	@Override
	public void callBackFileLists(String ret) {
		// Each branch reads every field before storing any of them. If a key is missing, getString
		// throws JSONException, and the catch leaves settingParams or wifiInfoEntity unchanged for
		// that reply.
		String jsonRet = CommonUtil.StringToJsonData(ret);

		try {
			JSONObject jsonObject = new JSONObject(jsonRet);
			String cmd = jsonObject.getString("cmd");
			if (cmd.equals("1000")) { // 保存设备参数
				String resolution = jsonObject.getString("resolution");
				String record_cover_enable = jsonObject
						.getString("record_cover_enable");
				String record_audio_enable = jsonObject
						.getString("record_audio_enable");
				String flip = jsonObject.getString("flip");
				String rate = jsonObject.getString("rate");
				String recording_status = jsonObject
						.getString("recording_status");
				String electricity = jsonObject.getString("electricity");
				String sd_total = jsonObject.getString("sd_total");
				String sd_usage = jsonObject.getString("sd_usage");
				String mute = jsonObject.getString("mute");
				String version = jsonObject.getString("version");
				settingParams.setCmd(cmd);
				settingParams.setResolution(resolution);
				settingParams.setRecord_cover_enable(record_cover_enable);
				settingParams.setRecord_audio_enable(record_audio_enable);
				settingParams.setFlip(flip);
				settingParams.setRate(rate);
				settingParams.setRecording_status(recording_status);
				settingParams.setElectricity(electricity);
				settingParams.setSd_total(sd_total);
				settingParams.setSd_usage(sd_usage);
				settingParams.setMute(mute);
				settingParams.setVersion(version);
				// the toggles show the camera's sound and flip, with their listeners detached so
				// nothing is sent back to the camera
				handler.post(() -> {
					as_sound_togglebtn.setOnCheckedChangeListener(null);
					as_turn_togglebtn.setOnCheckedChangeListener(null);
					as_sound_togglebtn.setChecked(mute.equals("0"));
					as_turn_togglebtn.setChecked(!flip.equals("0"));
					as_sound_togglebtn.setOnCheckedChangeListener(this);
					as_turn_togglebtn.setOnCheckedChangeListener(this);
				});
			} else if (cmd.equals("1110")) {// 翻转图像
				// "-1" posts 2 to undo the flip toggle; any other response posts 4 to record it.
				String response = jsonObject.getString("response");// 0 返回成功
																	// -1 返回失败
				if (response.equals("-1")) {
					// 不成功，翻转图像取反
					handler.sendEmptyMessage(2);
				} else {
					// 成功
					handler.sendEmptyMessage(4);
				}
			} else if (cmd.equals("1112")) {// 声音开关
				String response = jsonObject.getString("response");// 0 返回成功
																	// -1 返回失败
				if (response.equals("-1")) {
					// 不成功，声音开关取反
					handler.sendEmptyMessage(5);
				} else {
					// 成功
					handler.sendEmptyMessage(6);
				}
			} else if (cmd.equals("1002")) {
				// 设置连接-wifi信息设置
				String ap_wifi_authtype = jsonObject
						.getString("ap_wifi_authtype");
				String ap_wifi_ssid = jsonObject.getString("ap_wifi_ssid");
				String ap_wifi_wpa_psk = jsonObject.getString("ap_wifi_wpa_psk");
				String sta_wifi_authtype = jsonObject
						.getString("sta_wifi_authtype");
				String sta_wifi_ssid = jsonObject.getString("sta_wifi_ssid");
				String sta_wifi_wpa_psk = jsonObject
						.getString("sta_wifi_wpa_psk");
				String wifi_mode = jsonObject.getString("wifi_mode");// 判断是热点模式还是sta模式
				// 存储WIFI数据
				wifiInfoEntity.setAp_wifi_authtype(ap_wifi_authtype);
				wifiInfoEntity.setAp_wifi_ssid(ap_wifi_ssid);
				wifiInfoEntity.setAp_wifi_wpa_psk(ap_wifi_wpa_psk);
				wifiInfoEntity.setSta_wifi_authtype(sta_wifi_authtype);
				wifiInfoEntity.setSta_wifi_ssid(sta_wifi_ssid);
				wifiInfoEntity.setSta_wifi_wpa_psk(sta_wifi_wpa_psk);
				wifiInfoEntity.setWifi_mode(wifi_mode);
				handler.sendEmptyMessage(9);// 刷新界面状态
			}
			// Sent after every reply that parses, whatever its cmd, so the quality and firmware
			// rows refresh after 1110 and 1112 replies too.
			refUiHandler.sendEmptyMessage(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {

	}

	// 设备热点名称
	private void setDeviceHotspotTv(String hName) {
		try {
			// The catch falls back to empty text if setting the name throws.
			as_hotspot_tv.setText(hName);
		} catch (Exception e) {
			as_hotspot_tv.setText("");
		}
	}

	// 循环视频时间
	private void setLoopVideoTv(String params) {
		// 2, 5 or 10 gives the number followed by the minute string, for example "5" gives 5 plus
		// that string. 0 gives the close label. Any other number, or text that will not parse,
		// leaves the row empty.
		int param = 0;
		String time = "";
		try {
			param = Integer.parseInt(params);
			switch (param) {
			case 2:
			case 5:
			case 10:
				time = params + mContext.getString(R.string.minute);
				break;
			case 0:
				time = mContext.getString(R.string.settingConnectClose);
				break;
			}
		} catch (Exception e) {
			time = "";
		}
		as_loopvideo_tv.setText(time);
	}

	// 自动关机时间
	private void setAutoShutDownTv(String params) {
		// Same mapping as setLoopVideoTv, except that 0 shows the never label instead of the close
		// label.
		int param = 0;
		String time = "";
		try {
			param = Integer.parseInt(params);
			switch (param) {
			case 2:
			case 5:
			case 10:
				time = params + mContext.getString(R.string.minute);
				break;
			case 0:
				time = mContext.getString(R.string.never);
				break;
			}
		} catch (Exception e) {
			time = "";
		}
		as_auto_shutdown_tv.setText(time);
	}

	// 检查应用更新
	// 首先检查本地记录是否有最新版本记录，没有则请求网络
	private void sendRequestCheckVersion(boolean isShowDialog) {
		// With a cached entity, only a user-started check compares versions; a background check
		// then does nothing. With no cache, a running request only gets the progress dialog;
		// otherwise a new AppUpgradeAsyncTask starts.
		this.isShowDialog = isShowDialog;
		AppVersionEntity avEntity = SharePreferencesUtil.appVersionOperate(
				mContext, SharePreferencesUtil.SP_SELECT_OPERATE, null);
		if (cVersion == 0) {
			cVersion = CommonUtil.getAppVersion(mContext);
		}
		if (avEntity != null) {
			if (isShowDialog) {
				checkAppVersion(avEntity, cVersion, isShowDialog);
			}
		} else {
			if (isRequestIng) {
				if (isShowDialog) {
					DialogUtil.showProgressDialog(mContext,
							R.string.updateDialogContent);
				}
			} else {
				if (isShowDialog) {
					DialogUtil.showProgressDialog(mContext,
							R.string.updateDialogContent);
				}
				// The network check runs only when isConnect is true and isConnectAphot is false.
				// Otherwise a check the user started ends as one with no network.
				if (CommonUtil.isConnect(mContext)
						&& !CommonUtil.isConnectAphot(mContext)) {
					// 网络检查
					new AppUpgradeAsyncTask(httpsRefUi, cVersion, isShowDialog);
					// 此异步方法中已经通知了比较更新了，不用在处理
				} else if (isShowDialog) {
					httpsRefUi.noNetwork();
				}
			}
		}
	}

	// 检查应用版本，判断是否需要更新
	private void checkAppVersion(AppVersionEntity avEntity, int aVersion,
			boolean isUpdate) {
		// The fetched entity is saved first, so the next refAppVersionView or
		// sendRequestCheckVersion reads it without a request.
		try {

			// 执行请求插入本地文件,此为最新的信息
			SharePreferencesUtil.appVersionOperate(mContext, SharePreferencesUtil.SP_SAVE_OPERATE,
					avEntity);
			if (avEntity.cVersion.equals(aVersion)) {
				// 不用说进行版本升级
			} else {
				if (null == avEntity.cVersion
						|| null == String.valueOf(aVersion)) {
					return;
				}
				// Both sides are parsed as floats. For example, a cached "12" against an installed
				// 11 gives 11 < 12, so the marker shows, and a user-started check opens
				// appUpgrade. Text that will not parse lands in the catch.
				float newVersion = Float.valueOf(avEntity.cVersion);
				float oldVersion = Float.valueOf(aVersion);
				if (oldVersion >= newVersion) {
					as_app_version_igview.setVisibility(View.GONE);
					DialogUtil.hideProgressDialog();
					if (isUpdate) {
						// 已是最新版本
						ToastUtil.showTips(mContext, R.string.updateversion,
								2000);
					}
				} else {
					// 有新版本
					as_app_version_igview.setVisibility(View.VISIBLE);
					DialogUtil.hideProgressDialog();
					if (isUpdate) {
						appUpgrade(avEntity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断Sd卡是否存在
	private boolean isSDCardValid() {
		// True only when external storage reports the mounted state.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 检测是否安装指定应用程序
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		boolean isInstalled = false;
		// 从pinfo中将包名逐一比对
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	// 应用升级
	private void appUpgrade(AppVersionEntity avEntity) {
		// 提供SD卡过滤
		if (isSDCardValid()) {
			LogUtils.INSTANCE.d("info", "有sd卡");
		} else {
			return;
		}
		// 1.腾讯应用宝com.tencent.android.qqdownloader
		// 2.谷歌商店com.android.vending
		// 3.应用官网
		String uri = "";
		String url = "";
		// The first installed store package in this order gets a market URI built from this app's
		// package name; if neither is installed, the browser opens the download page.
		if (isAvilible(mContext, "com.tencent.android.qqdownloader")) {
			uri = "market://details?id=" + mContext.getPackageName();
			Intent it = new Intent("android.intent.action.VIEW", Uri.parse(uri));
			mContext.startActivity(it);
		} else if (isAvilible(mContext, "com.android.vending")) {
			uri = "market://details?id=" + mContext.getPackageName();
			Intent it = new Intent("android.intent.action.VIEW", Uri.parse(uri));
			mContext.startActivity(it);
		} else {
			// 都没有安装，打开浏览器
			url = "http://www.vendor.example/download/";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mContext.startActivity(intent);
		}

	}

	// 刷新应用版本信息
	private void refAppVersionView() {
		// Shows the installed version name, then sets the marker from the cached entity, or starts
		// a silent check (no dialog, no toast) when nothing is cached.
		if (cVersion == 0) {
			cVersion = CommonUtil.getAppVersion(mContext);
		}
		String versionName = CommonUtil.getAppVersionName(mContext);
		if (null != versionName)
			as_app_version_tv.setText(versionName);
		AppVersionEntity avEntity = SharePreferencesUtil.appVersionOperate(
				mContext, SharePreferencesUtil.SP_SELECT_OPERATE, null);
		if (avEntity == null) {
			sendRequestCheckVersion(false);
		} else {
			float newVersion = Float.valueOf(avEntity.cVersion);
			float oldVersion = Float.valueOf(cVersion);
			if (oldVersion >= newVersion) {
				as_app_version_igview.setVisibility(View.GONE);
			} else {
				as_app_version_igview.setVisibility(View.VISIBLE);
			}
		}
	}

	// ----------------第三方授权---------------------
	// 设置第三方登陆显示.
	protected void changeAccountView() {
		// 第三方登录后控件变换
		if (AccountEntity.CURRENT_ACCOUNT != null) {
			// Logged in: the login row hides, and the user row and logout button show the nickname
			// and account type label; logged out reverses all three.
			as_login_linear.setVisibility(View.GONE);
			as_userinfo_rela.setVisibility(View.VISIBLE);
			as_logout_btn.setVisibility(View.VISIBLE);
			as_uhead_igview.setImageResource(R.drawable.guide_splash_1);

			as_uname_tv.setText(AccountEntity.CURRENT_ACCOUNT.aNickname);
			as_utype_tv.setText(AccountEntity
					.getAccountTypeConPrefix(mContext,
							AccountEntity.CURRENT_ACCOUNT.aType));
		} else {
			as_login_linear.setVisibility(View.VISIBLE);
			as_userinfo_rela.setVisibility(View.GONE);
			as_logout_btn.setVisibility(View.GONE);
		}
	}

	// 第三方登陆
	protected void login(int vType) {
		// Starts a login only when the account type is not already valid; otherwise nothing
		// happens and the views are not redrawn.
		boolean isValidate = AccountValidateUtil.INSTANCE.isValid(mContext,
				vType);
		if (!isValidate) {
			AccountValidateUtil.INSTANCE.login(this, null, iAuthorListener,
					vType);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isSkip = true;
		if (!isSkip) {
			// QQ登陆
			if (AccountValidateUtil.INSTANCE.mTencent != null) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						iAuthorListener);
				if (requestCode == 10100) {
					if (resultCode == 11101) {
						Tencent.handleResultData(data, iAuthorListener);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void haveNetwork() {
		// 服务器获取固件版本号
		String fv = settingParams.getVersion();
		HttpUtil hu = new HttpUtil();
		hu.getServerFirmwareVersion(mContext, fv, new FirewareUpdateDao() {

			@Override
			public void onSuccess(String ret) {
				JsonAnalyticalUtil.analyFirmwareVersionJson(mContext, ret, fv);
				// Passing this reuses the same callback, so the content request ends in
				// getUpdareContent below.
				new HttpUtil().getServerFirmwareContent(mContext, 0, this);// 获取固件更新内容
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void getUpdareContent(String ret) {
				// Posts message 2, so refUiHandler compares the stored firmware versions on the
				// main thread and sets the marker.
				Message msg = refUiHandler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void noNetwork() {

	}
}
