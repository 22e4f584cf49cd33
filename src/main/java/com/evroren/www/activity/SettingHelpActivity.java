/*
 * Collects feedback text and a contact entry, and uploads them through StatService feedback only
 * when the device's stored Wi-Fi mode is "1"; otherwise it offers a route to the connection
 * settings screen. On start it binds BridgeService, registers itself for device callbacks and
 * sends command "1002", whose reply reaches callBackFileLists and fills the shared
 * GlobalVariableUtil.wifiInfoEntity that isStationMode later reads. Upload results and device
 * notifications are posted to PPPPMsgHandler, so they are handled on the thread that created the
 * activity. onStop unregisters from the service and unbinds.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.SettingHelpDao;
import com.evroren.www.entity.CameraEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.ToastUtil;
import com.tencent.stat.StatFBDispatchCallback;
import com.tencent.stat.StatService;

import object.nvs.client.BridgeService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 更多帮助界面
 */
public class SettingHelpActivity extends Activity implements SettingHelpDao, GlobalVariableUtil {
	private static final String TAG = "SettingHelpActivity";
	private EditText moreHelpEditContent = null;
	private EditText moreHelpEditContact = null;
	private Context context;
	private String fContent;
	private String contract;
	/**
	 * Device id read from the "pref_did" preference in onCreate, empty when unset; it is the
	 * target of command 1002 once the service connects.
	 */
	String did=null;

	private boolean isRconnect;
	
	/**
	 * True from a successful bindService in onStart until onStop, so a second onStart does not
	 * bind twice and onStop never unbinds an unbound connection.
	 */
	private boolean isBind;
	/**
	 * Stays null until onServiceConnected runs; onStop checks it before unregistering.
	 */
	private BridgeService mBridgeService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.INSTANCE.i(TAG, "+++onCreate+++");
		setContentView(R.layout.setting_help_activity);
		context = this;
		CalligraphyApplication.getInstance().addActivity(this);//管理activity
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);
		LinearLayout moreHelpSend = (LinearLayout) findViewById(R.id.moreHelpSend);
		moreHelpEditContent = (EditText) findViewById(R.id.moreHelpEditContent);
		moreHelpEditContact = (EditText) findViewById(R.id.moreHelpEditContact);

		did = SharePreferencesUtil.getRecoverFile(context, "pref_did", "");

		TextView settingTitle = (TextView) findViewById(R.id.settingTitle);
		settingTitle.setText(R.string.seniorHelpTitle);
		
		moreHelpSend.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		moreHelpSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = moreHelpEditContent.getText().toString();
				String contentLine = "反馈内容：" + content;
				String contactLine = "\n联系方式：" + moreHelpEditContact.getText().toString();
				// For example, content "abc" and contact "123" give the content label line with
				// abc, a newline, then the contact label line with 123.
				fContent = contentLine + contactLine;
				
				//判断:是否为Station模式
				boolean isStation = isStationMode();
				
				// Upload is attempted only in mode "1"; empty content shows a tip and sends
				// nothing, while an empty contact is still accepted.
				if(isStation){
					
					if (content.length() == 0) {
						ToastUtil.showTips(SettingHelpActivity.this, R.string.helpAdvicesbtnTip, 2000);
					}else {
						DialogUtil.showProgressDialog(context);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(moreHelpEditContent.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(moreHelpEditContact.getWindowToken(), 0);
						sendFaceback(true);
						
					}
				}else {
					// In any other mode the confirm button opens SettingConnectActivity and cancel
					// does nothing, so the typed text stays in place.
					DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {

						@Override
						public void onSureClick() {
							Intent intent = new Intent(context,SettingConnectActivity.class);
							startActivity(intent);
						}

						@Override
						public void onCancelClick() {
							
						}
					},getString(R.string.settingAdviceUnupload));
					
				}
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.INSTANCE.i(TAG, "+++onStart+++");

		CameraEntity entity = CommonUtil.getCurrentDeviceStatus(context);
		// A status of -1 launches GuideNextConnectActivity on every onStart; this activity still
		// goes on to bind the service.
		if(entity != null && entity.getCameraStatus() == -1){
			Intent intent = new Intent();
		    intent.setClass(context, GuideNextConnectActivity.class);
		    intent.putExtra("launchMode", true);
		    context.startActivity(intent);
		}
		// isBind becomes true when bindService is called, so onStop unbinds even before
		// onServiceConnected runs.
		if (!isBind) {
            Intent it = new Intent();
            it.setClass(context, BridgeService.class);
            isBind = context.bindService(it, mConn, Context.BIND_AUTO_CREATE);
        }
	}
	

	private ServiceConnection mConn= new ServiceConnection () {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	LogUtils.INSTANCE.i(TAG, "close service---------->Name:"+name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	LogUtils.INSTANCE.i(TAG, "connected service--------->name:"+name);
            // The cast relies on the binder being BridgeService's in-process ControllerBinder.
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder)service;
            mBridgeService = myBinder.getBridgeService();
            isBind = true;
            // Registering first lets the service route setPPPPMsgNotifyData and callBackFileLists
            // here; sending 1002 only afterwards means its reply has a receiver.
            mBridgeService.setSettingHelp(SettingHelpActivity.this);
    		//1002：获取设备wifi信息接口
            CommonUtil.sendCommand(did, "1002");
        }
    };
 	@Override
	public void onStop() {
		super.onStop();
		LogUtils.INSTANCE.i(TAG, "onStop-->");
		if (isBind) {
            isBind = false;
            // The registration is removed by this class's name only if the service actually
            // connected; the connection itself is released either way.
            if (mBridgeService != null)
                mBridgeService.unbindSetNull(SettingHelpActivity.class.getName());
            context.unbindService(mConn);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalligraphyApplication.getInstance().finishActivity(this);//管理activity
		
	}

	/**
	 * Posts fContent with no attached files. The reply is logged; message 100 is sent when
	 * laucherMode is true and the reply's code is 0, otherwise 101.
	 */
	private void sendFaceback(final boolean laucherMode) {
		LogUtils.INSTANCE.d(TAG, "开始进行上数据:"+laucherMode);
		StatService.postFeedBackFiles(context, 
				fContent, null,
				new StatFBDispatchCallback() {

					@Override
					public void onFBDispatch(String ret) {
						// If ret is not valid JSON, 101 is sent.
						try {
							JSONObject jsonRes = new JSONObject(ret);
							String msg = jsonRes.optString("msg");
							LogUtils.INSTANCE.e("onFBDispatch", "code=" + jsonRes.optInt("code"));
							LogUtils.INSTANCE.e("onFBDispatch", "msg=" + msg);
							LogUtils.INSTANCE.e("onFBDispatch", "data=" + jsonRes.optString("data"));
							// For example, code 0 gives 100 and the success dialog, code 3 gives
							// 101; optInt returns 0 when "code" is absent, so a JSON reply without
							// it counts as success.
							if (laucherMode && jsonRes.optInt("code") == 0) {
								PPPPMsgHandler.sendEmptyMessage(100);
							}else {
								PPPPMsgHandler.sendEmptyMessage(101);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							PPPPMsgHandler.sendEmptyMessage(101);
						}
					}
				});
	}
	
	/**
	 * msg.what is either a device notification type from setPPPPMsgNotifyData or 100/101 from
	 * sendFaceback; the latter carry no bundle, so getData returns an empty one and msgParam reads
	 * as 0.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;
			bd.getString("did");
			switch (msgType) {
			case 0:
				if(msgParam == 0){
					DialogUtil.showProgressDialog(context);
				}
				// Type 0 with any of the listed params triggers an online check; param 0 instead
				// only shows the progress dialog.
				if (msgParam == 5
						|| msgParam == 3
						|| msgParam == 6
						|| msgParam == 7
						|| msgParam == 8
						|| msgParam == 4
						|| msgParam == 9
						|| msgParam == 10
						|| msgParam == 7
						|| msgParam == 4
						) {
					CommonUtil.checkOnlineMethord(context, true);
				}
				break;
			case 100://发送故障信息成功
				DialogUtil.hideProgressDialog();
				// Only the confirm button closes the screen after a successful upload; cancel
				// leaves the form open.
				DialogUtil.showDialogOperateSure(context, new DialogCallback() {
					
					@Override
					public void onSureClick() {
						finish();
					}
					
					@Override
					public void onCancelClick() {
						
					}
				}, getString(R.string.advicesSubmitSuc));
				break;
				
			case 101://发送故障信息失败
				DialogUtil.hideProgressDialog();
				ToastUtil.showTips(context, R.string.settingConnectFail, 2000);
				break;
			default:
					
				break;
			}
		}
	};

	@Override
	public void setSearchResult(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr,
			int port) {
		
	}
	
	@Override
	public void setPPPPMsgNotifyData(final String did, final int type,final int param) {
		LogUtils.INSTANCE.i(TAG, "NotifyData->did:"+did+"type:"+type+"param:"+param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		msg.sendToTarget();
	}
	
	public void deviceConnMode() {
		//判断:是否OK
		if(isStationMode()){
			DialogUtil.showProgressDialog(context);
			sendFaceback(true);
		}else {
			// Outside mode "1" the confirm button finishes the activity instead of opening the
			// connection screen.
			DialogUtil.showDialogOperateSure(context,new DialogCallback() {
				
				@Override
				public void onSureClick() {
					finish();
				}
				
				@Override
				public void onCancelClick() {
					
				}
			},getString(R.string.settingAdviceUnupload));
		}
	}
	
	/**
	 * @description 判断组网模式:是否OK
	 * @return true:ok
	 */
	public boolean isStationMode(){
		boolean isStation;
		try {
			// Any exception, such as a null entity or null mode, yields false, so an unknown mode
			// is treated as not ready for upload.
			isStation = GlobalVariableUtil.wifiInfoEntity.getWifi_mode().equals("1");
		} catch (Exception e) {
			e.printStackTrace();
			isStation = false;
		}
		
		return isStation;
		
		
	}

	@Override
	public void callBackFileLists(String ret) {
		//设备控制wifi接口
		
		String jsonRet = CommonUtil.StringToJsonData(ret);
		try {
			JSONObject jsonObject = new JSONObject(jsonRet);
			if (jsonObject.getString("cmd").equals("1002")) {
				//获取设备wifi信息接口,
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
