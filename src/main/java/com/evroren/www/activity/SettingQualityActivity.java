/*
 * Settings screen that lists two video resolutions and asks the device whose id is stored under
 * "pref_did" to switch between them. onCreate builds the list, marks the current resolution from
 * settingParams and binds BridgeService; once connected, the service is handed this activity
 * through setResulution. Tapping a different row sends command "1109" and only remembers the row
 * in clickPos. The reply comes back through callBackFileLists, which posts message 2 or 3 to
 * handler. Only a reply other than "-1" moves the mark and writes the new value into
 * settingParams.
 */
package com.evroren.www.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.adapter.QualityAdapter;
import com.evroren.www.dao.ResulutionActivityDao;
import com.evroren.www.item.QualityItem;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.AdjustHeightListView;
import com.evroren.www.widget.DialogUtil;

import java.util.ArrayList;

import object.nvs.client.BridgeService;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 画质
 * */
public class SettingQualityActivity extends Activity implements GlobalVariableUtil, ResulutionActivityDao,
		AdapterView.OnItemClickListener {

	private static final String TAG = "SettingQualityActivity";
	private Context mContext;
	@SuppressWarnings("unused")
	private TextView sqa_tip_tv;
	private AdjustHeightListView sqa_listview;
	private ArrayList<QualityItem> listQualityItems = new ArrayList<QualityItem>();
	private QualityAdapter qAdapter;
	/* 当前选中 */
	private int cPos = -1;

	/**
	 * Row of the last request sent; handler case 3 reads it when the success reply arrives, so a
	 * second tap before that reply replaces it.
	 */
	private int clickPos = 0;
	/* 当前设备ID */
	private String did;

	private boolean isBind;

	private BridgeService mBridgeService;

	/**
	 * On connection this keeps the service, sets isBind and passes this activity to the service;
	 * onDestroy later clears that link through unbindSetNull.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.INSTANCE.i(TAG, "close service---------->Name:" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.INSTANCE.i(TAG, "connected service--------->name:" + name);
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			isBind = true;
			mBridgeService.setResulution(SettingQualityActivity.this);
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the Calligraphy library's wrapper so its font handling
		// applies to this screen's views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_quality_activity);
		mContext = this;
		did = SharePreferencesUtil.getRecoverFile(mContext, "pref_did", "");
		CalligraphyApplication.getInstance().addActivity(this);
		LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView settingTitle = (TextView) this.findViewById(R.id.settingTitle);
		settingTitle.setText(getString(R.string.settingQuality));

		sqa_tip_tv = (TextView) this.findViewById(R.id.sqa_tip_tv);
		sqa_listview = (AdjustHeightListView) this.findViewById(R.id.sqa_listview);
		// getData must run before getCPos and the adapter, because cPos indexes the list it
		// builds.
		getData();
		getCPos();
		qAdapter = new QualityAdapter(mContext, listQualityItems, cPos);
		sqa_listview.setAdapter(qAdapter);
		sqa_listview.setOnItemClickListener(this);
		
		if(!isBind){
			Intent it = new Intent();
			it.setClass(mContext, BridgeService.class);
			// isBind records whether bindService accepted the request; onServiceConnected sets it
			// again once the binder arrives.
			isBind = mContext.bindService(it, mConn, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isBind turns true when bindService is called, so mBridgeService is null here until
		// onServiceConnected has run.
		if(isBind){
			mContext.unbindService(mConn);
			isBind = false;
			if (mBridgeService != null)
				mBridgeService.unbindSetNull(SettingQualityActivity.class.getName());
		}
		CalligraphyApplication.getInstance().finishActivity(this);
	}

	@Override
	public void callBackFileLists(String ret) {
		// The raw reply is converted by CommonUtil.StringToJsonData before parsing; replies with
		// another cmd are ignored, and malformed JSON is only printed.
		String jsonRet = CommonUtil.StringToJsonData(ret);
		try {
			JSONObject jsonObject = new JSONObject(jsonRet);
			String cmd = jsonObject.getString("cmd");
			if (cmd.equals("1109")) {
				String response = jsonObject.getString("response");
				if (response.equals("-1")) {
					// The adapter is not touched here; the message makes the UI work run on the
					// thread that built this activity and its handler.
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPPPPMsgNotifyData(String did, int type, int param) {
		LogUtils.INSTANCE.i(TAG, "NotifyData->did:" + did + "type:" + type + "param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		msg.sendToTarget();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A "-1" reply leaves cPos and the stored resolution unchanged and only redraws
				// the list.
				case 2:
					qAdapter.notifyDataSetChanged();
					break;
				case 3:
					// Commits the request: the tapped row's params string becomes the stored
					// resolution and the mark moves. For example, tapping row 1 while row 0 is
					// marked stores "1" and sets cPos to 1.
					settingParams.setResolution(qAdapter.getItem(clickPos).qParams);
					cPos = clickPos;
					qAdapter.setcPos(cPos);
					qAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt("msgparam");
			int msgType = msg.what;
			String did = bd.getString("did");
			switch (msgType) {
				// 连接状态
				case 0:
					// Type 0 carries a connection status. A value of 0 opens the progress dialog,
					// any of the listed values runs CommonUtil.checkOnlineMethord, and other types
					// and values are ignored.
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
						CommonUtil.checkOnlineMethord(mContext, true);
					}
					break;
			}
		}
	};

	private void getData() {
		listQualityItems.clear();
		listQualityItems.add(new QualityItem("720p / 30fps", "1"));
		listQualityItems.add(new QualityItem("720p / 60fps", "2"));
		listQualityItems.add(new QualityItem("720p / 90fps", "3"));
		listQualityItems.add(new QualityItem("10800p / 30fps", "4"));
		listQualityItems.add(new QualityItem("1080p / 60fps", "5"));

		// The adapter shows the entries added after this clear: row 0 sends "2" for 720p and row 1
		// sends "1" for 1080p, the order getCPos maps back.
		listQualityItems.clear();
		listQualityItems.add(new QualityItem("720p", "2"));
		listQualityItems.add(new QualityItem("1080p", "1"));
	}

	/**
	 * 获取当前选中的画质
	 * */
	private void getCPos() {
		try {
			// A resolution of "1" marks row 1 and "2" marks row 0; any other number, or text that
			// parseInt rejects, leaves cPos at -1 with no row marked.
			final String qParams = settingParams.getResolution();
			int resolution = Integer.parseInt(qParams);
			switch (resolution) {
				case 1:
					cPos = 1;
					break;
				case 2:
					cPos = 0;
					break;
				default:
                    break;
			}
		} catch (Exception e) {
			LogUtils.INSTANCE.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adView, View view, int pos, long id) {
		try {
			// Tapping the marked row sends nothing. cPos changes only after the success reply, and
			// any exception from sending is dropped.
			if (cPos != pos) {
				clickPos = pos;
				CommonUtil.sendGoableCommand(did, "1109", "resolution", qAdapter.getItem(pos).qParams);
			}
		} catch (Exception e) {
		}
	}
}
