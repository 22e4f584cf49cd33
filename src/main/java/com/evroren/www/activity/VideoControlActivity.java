/*
 * Drives the live camera screen by binding to BridgeService. The service's camera threads push
 * video frames into setVideoData and JSON replies into callBackFileLists. Replies, connection
 * notices, share results and one-second ticks all go through handler, so the UI changes on the
 * main thread. Buttons become CMD_DEVICE_MODE commands tagged with the chosen mode, and the
 * recording, live and battery displays follow the camera's replies rather than the taps. Binding
 * happens in onStart and is undone in onStop.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evroren.share.IShareCallBack;
import com.evroren.share.ShareConstant;
import com.evroren.share.ShareMsgVo;
import com.evroren.share.ShareResult;
import com.evroren.share.ShareSingleton;
import com.evroren.www.R;
import com.evroren.www.dao.VideoControlDao;
import com.evroren.www.entity.CameraEntity;
import com.evroren.www.entity.PointLineEntity;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.AccountValidateUtil;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.FileUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.LiveTipsDialog;
import com.evroren.www.widget.ShortVideoView;
import com.evroren.www.widget.SmartLinearLayout;
import com.evroren.www.widget.SpeedScrollView;
import com.evroren.www.widget.StationLiveShareDialog;
import com.evroren.www.widget.TimeAxisView;
import com.evroren.www.widget.ToastUtil;
import com.jalnotro.ah264decode.util.Frame;
import com.jalnotro.ah264decode.util.ImageBuffer;
import com.jalnotro.ah264decode.varender.RenderSurfaceView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import object.nvs.client.BridgeService;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// 实时画面与拍摄界面: live picture, capture modes, battery and storage
public class VideoControlActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener, VideoControlDao, GlobalVariableUtil,
		TimeAxisView.CallbackTime, ShortVideoView.ShortRecordFinish,
		SpeedScrollView.OnSpeedDataChangeListener, SmartLinearLayout.ScreenHeightListener,
		IShareCallBack, IUiListener {
	private static final String TAG = "VideoControlActivity";
	// Capture modes in the order of modeLayouts (pic, record, delay, slow, live), sent as "mode"
	// with every CMD_DEVICE_MODE action
	private static final int MODE_PIC = 0;
	private static final int MODE_RECORD = 1;
	private static final int MODE_SLOW = 3;
	private static final int MODE_LIVE = 4;
	// SpeedScrollView's speeds; the camera's delay "rate" is their index (RETE_1TIMES..RETE_120TIMES)
	private static final List<String> DELAY_RATES = Arrays.asList("15", "60", "150", "300", "600");
	/**
	 * These are the msg.what values for handler. MSG_PPPP carries the message type in arg1 and its
	 * parameter in arg2. MSG_TIP carries a string resource id in arg1, and MSG_REPLY carries the
	 * raw reply string in obj.
	 */
	private static final int MSG_REPLY = 1;
	private static final int MSG_PPPP = 2;
	private static final int MSG_TICK = 3;
	private static final int MSG_SHARE = 4;
	private static final int MSG_TIP = 5;

	private Context mContext;
	private String did;
	private BridgeService mBridgeService;
	private boolean isBind;
	private WifiReceiver receiverWifi;

	private RenderSurfaceView videoView;
	/**
	 * Records the renderer kind that videoView was last set up for (0 or 2, see setVideoData); -1
	 * means none. onStop restores -1 so that the first frame after a restart sets the renderer up
	 * again.
	 */
	private int renderType = -1;
	private View[] modeLayouts;
	private TextView[] modeTexts;
	/**
	 * Holds the panel shown under each mode, indexed like modeLayouts. Photo mode has no panel, so
	 * its slot is null and setMode skips it.
	 */
	private View[] centerLayouts;
	private TimeAxisView videoRecordAxis;
	private ShortVideoView shortVideoView;
	private SpeedScrollView speedScroll;
	private TextView videoRecordTime, videoSlowTime, videoSpeedTime, videoSpeedResultTime, videoLiveTime;
	private TextView videoTimeCounter, videoPicCount, shortVideoCancel, memoryDisplay, batteryDisplay;
	private ImageView batteryDisplayIcon, videoLocalRecord, videoLocalSnappit, stationLiveShare;
	private PopupWindow intervalPopup;
	private View intervalView;
	private LiveTipsDialog liveTipsDialog;
	private StationLiveShareDialog liveShareDialog;

	private int mode = MODE_PIC;
	private boolean recording;
	private boolean live;
	/**
	 * Holds the link from the last live status reply, which shareLive uses as the shared URL.
	 */
	private String liveUrl;
	private int liveSeconds;
	// Interval photos: one every shotInterval seconds, shotTotal of them (0: until stopped)
	private boolean shooting;
	private int shotInterval, shotTotal, shotCount, shotCountdown;

	/**
	 * Camera commands need the service. onServiceConnected registers this activity as the receiver
	 * of frames and replies and calls checkOnlineMethord. Only then does it ask for the settings
	 * and, if live mode is already chosen, for the live status that setMode could not request
	 * while unbound.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.INSTANCE.i(TAG, "close service---------->Name:" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			isBind = true;
			mBridgeService.setVideoControl(VideoControlActivity.this);
			CommonUtil.checkOnlineMethord(mContext, true);
			// Settings, battery and storage; the reply comes to callBackFileLists
			CommonUtil.sendCommand(did, ConstantUtil.CMD_SETTING_PARAMS);
			if (mode == MODE_LIVE) {
				CommonUtil.sendCommand(did, ConstantUtil.CMD_HLS_LIVE_STATUS);
			}
		}
	};

	// Replies, camera status and timers, all on the main thread
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPLY:
				onReply((String) msg.obj);
				break;
			case MSG_PPPP: // 3-10: the camera is lost, reconnect
				if (msg.arg1 == 0 && msg.arg2 >= 3 && msg.arg2 <= 10) {
					CommonUtil.checkOnlineMethord(mContext, true);
				}
				break;
			// Tick example: with shotInterval 3, shoot sets the countdown to 3. The next ticks
			// show 2 and then 1, and the third tick brings it to 0 and takes the next photo, so
			// photos are 3 seconds apart. The tick is re-armed only while live or shooting.
			case MSG_TICK:
				if (live) {
					videoLiveTime.setText(formatTime(++liveSeconds));
				}
				if (shooting && --shotCountdown <= 0) {
					shoot();
				} else if (shooting) {
					videoTimeCounter.setText(String.valueOf(shotCountdown));
				}
				if (live || shooting) {
					startTick();
				}
				break;
			case MSG_SHARE:
				shareLive();
				break;
			case MSG_TIP:
				ToastUtil.showTips(mContext, msg.arg1, 2000);
				break;
			}
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_control_activity);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		did = SharePreferencesUtil.getRecoverFile(mContext, "pref_did", "");
		receiverWifi = new WifiReceiver(mContext);

		((SmartLinearLayout) findViewById(R.id.videoControlLayout)).setOnScreenHeightChangeListener(this);
		videoView = (RenderSurfaceView) findViewById(R.id.vedioview_standard);
		videoView.detectDecoder(getResources().openRawResource(R.raw.data)); // before H.264 frames: initRender(.., 0) reads its result
		modeLayouts = new View[] { findViewById(R.id.videoPicModeLayout), findViewById(R.id.videoRecordModeLayout),
				findViewById(R.id.videoDelayModeLayout), findViewById(R.id.videoSlowModeLayout),
				findViewById(R.id.videoLiveModeLayout) };
		modeTexts = new TextView[] { (TextView) findViewById(R.id.videoPicMode), (TextView) findViewById(R.id.videoRecordMode),
				(TextView) findViewById(R.id.videoDelayMode), (TextView) findViewById(R.id.videoSlowMode),
				(TextView) findViewById(R.id.videoLiveMode) };
		centerLayouts = new View[] { null, findViewById(R.id.videoTimeAxisLayout), findViewById(R.id.videoTimeDelayLayout),
				findViewById(R.id.videoSlowTimeLayout), findViewById(R.id.videoLiveLayout) };
		videoRecordAxis = (TimeAxisView) findViewById(R.id.videoRecordAxis);
		shortVideoView = (ShortVideoView) findViewById(R.id.shortVideoView);
		speedScroll = (SpeedScrollView) findViewById(R.id.speedScroll);
		videoRecordTime = (TextView) findViewById(R.id.videoRecordTime);
		videoSlowTime = (TextView) findViewById(R.id.videoSlowTime);
		videoSpeedTime = (TextView) findViewById(R.id.videoSpeedTime);
		videoSpeedResultTime = (TextView) findViewById(R.id.videoSpeedResultTime);
		videoLiveTime = (TextView) findViewById(R.id.videoLiveTime);
		videoTimeCounter = (TextView) findViewById(R.id.videoTimeCounter);
		videoPicCount = (TextView) findViewById(R.id.videoPicCount);
		shortVideoCancel = (TextView) findViewById(R.id.shortVideoCancel);
		memoryDisplay = (TextView) findViewById(R.id.memoryDisplay);
		batteryDisplay = (TextView) findViewById(R.id.batteryDisplay);
		batteryDisplayIcon = (ImageView) findViewById(R.id.batteryDisplayIcon);
		videoLocalRecord = (ImageView) findViewById(R.id.videoLocalRecord);
		videoLocalSnappit = (ImageView) findViewById(R.id.videoLocalSnappit);
		stationLiveShare = (ImageView) findViewById(R.id.stationLiveShare);

		for (View v : modeLayouts) {
			v.setOnClickListener(this);
		}
		videoRecordAxis.setCallbackObj(this);
		shortVideoView.setShortVideoView(this);
		speedScroll.setOnSpeedChangeListener(this);
		videoLocalSnappit.setOnLongClickListener(this);
		int[] clickIds = { R.id.videoLocalSnappit, R.id.videoLocalRecord, R.id.shortVideoCancel, R.id.videoSpeedControl,
				R.id.stationLiveShare, R.id.videoLocalAlbum, R.id.setting };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
		// Starting in photo mode puts the UI in a known state; setMode sends nothing yet because
		// the service is not bound.
		setMode(MODE_PIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isBind) {
			Intent it = new Intent();
			it.setClass(mContext, BridgeService.class);
			bindService(it, mConn, Context.BIND_AUTO_CREATE);
		}
		// Wifi events reach networkConnected while the activity is started; onStop detaches this
		// class by name.
		receiverWifi.setVideoControl(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isBind) {
			unbindService(mConn);
			isBind = false;
			// mBridgeService stays set after unbinding, so only isBind tells whether the service
			// is bound.
			mBridgeService.unbindSetNull(VideoControlActivity.class.getName());
		}
		receiverWifi.setUnbindReceiver(VideoControlActivity.class.getName());
		// Rendering stops with the screen, and renderType is reset so that setVideoData sets up
		// the renderer again when frames resume.
		videoView.stopRend();
		renderType = -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping every pending message stops ticks and queued replies from touching views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		videoRecordAxis.stopAxis();
		shortVideoView.stopDisplay();
		CalligraphyApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves the branches that open another screen; the other branches ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.videoPicModeLayout:
		case R.id.videoRecordModeLayout:
		case R.id.videoDelayModeLayout:
		case R.id.videoSlowModeLayout:
		case R.id.videoLiveModeLayout:
			// The mode stays while something runs
			if (!recording && !live && !shooting) {
				// The mode index is the position of the tapped layout in modeLayouts, which
				// matches the MODE_ constants.
				setMode(Arrays.asList(modeLayouts).indexOf(v));
			}
			break;
		case R.id.videoLocalSnappit:
			// During an interval series the shutter ends the series and sends no command, because
			// the camera only ever gets single ACTION_TAKEPIC commands.
			if (shooting) {
				stopShooting();
			} else {
				sendAction(ConstantUtil.ACTION_TAKEPIC);
			}
			break;
		case R.id.videoLocalRecord:
			// Outside live mode the record button toggles on the recording flag, which changes
			// only on camera replies. A tap therefore sends the opposite of what the camera last
			// reported. In live mode the button stops a running live, or starts one after a dialog
			// when on the camera's hotspot.
			if (mode != MODE_LIVE) {
				sendAction(recording ? ConstantUtil.ACTION_STOP_RECORD : ConstantUtil.ACTION_START_RECORD);
			} else if (live) {
				CommonUtil.sendGoableCommand(did, ConstantUtil.CMD_HLS_LIVE_STREAM, "live", "0");
			} else if (CommonUtil.isConnectAphot(mContext)) {
				// On the camera's own hotspot the camera may have no way out to the internet
				if (liveTipsDialog == null) {
					liveTipsDialog = new LiveTipsDialog(mContext);
				}
				liveTipsDialog.showDialog(this);
			} else {
				CommonUtil.sendGoableCommand(did, ConstantUtil.CMD_HLS_LIVE_STREAM, "live", "1");
			}
			break;
		// The dialog's buttons reach this method because showDialog was given this listener. The
		// live button starts the stream just as the direct branch does.
		case R.id.doh_live_btn:
			liveTipsDialog.cancelDialog();
			CommonUtil.sendGoableCommand(did, ConstantUtil.CMD_HLS_LIVE_STREAM, "live", "1");
			break;
		case R.id.doh_conn_btn:
			liveTipsDialog.cancelDialog();
			intent.setClass(mContext, SettingConnectActivity.class);
			startActivity(intent);
			break;
		case R.id.doh_cancel_btn:
			liveTipsDialog.cancelDialog();
			break;
		case R.id.shortVideoCancel:
			// The recording flag is left alone here; it changes only when the camera reports the
			// stop.
			sendAction(ConstantUtil.ACTION_STOPCANCEL_RECORD);
			ToastUtil.showTips(mContext, R.string.slowVideoUnSave, 2000);
			break;
		case R.id.videoSpeedControl:
			speedScroll.setVisibility(speedScroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.stationLiveShare:
			if (liveShareDialog == null) {
				liveShareDialog = new StationLiveShareDialog(mContext, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				liveShareDialog.setDialogOnClickListener(this);
			}
			liveShareDialog.showDialog(true);
			break;
		case R.id.shareQzoneLayout:
			liveShareDialog.changeSharePlatform(ShareConstant.QZONE_SHARE);
			break;
		case R.id.shareQQLayout:
			liveShareDialog.changeSharePlatform(ShareConstant.QQ_SHARE);
			break;
		case R.id.shareFriendsLayout:
			liveShareDialog.changeSharePlatform(ShareConstant.WEIXIN_FRIENDS_SHARE);
			break;
		case R.id.shareWechatLayout:
			liveShareDialog.changeSharePlatform(ShareConstant.WEIXIN_SHARE);
			break;
		case R.id.stationShareCanel:
			liveShareDialog.cancelDialog();
			break;
		case R.id.stationShareSend:
			// A picture of the live view goes with the link
			videoView.pollDecodedFrame(new RenderSurfaceView.PollDecodedFrameCallback() {

				@Override
				public void onDecodedFrame(ImageBuffer buffer, Bitmap.Config config) {
					// The frame's pixels are copied into a Bitmap of the same size and format and
					// saved. The share still goes on when no frame is available. MSG_SHARE moves
					// shareLive onto the main thread, whatever thread the renderer calls back on.
					if (buffer != null) {
						Bitmap bm = Bitmap.createBitmap(buffer.width, buffer.height, config);
						bm.copyPixelsFromBuffer(ByteBuffer.wrap(buffer.mBuffer));
						CommonUtil.saveShareBitmapToSDCard(bm);
					}
					handler.sendEmptyMessage(MSG_SHARE);
				}
			});
			break;
		case R.id.popupCancel:
			intervalPopup.dismiss();
			break;
		case R.id.popupSure:
			intervalPopup.dismiss();
			// The interval and count come from the tags of the popup's checked radio buttons. The
			// first photo is taken at once and the rest by ticks.
			shotInterval = checkedValue(R.id.popopTimeThree);
			shotTotal = checkedValue(R.id.popopCountThree);
			shotCount = 0;
			shooting = true;
			videoLocalSnappit.setImageResource(R.drawable.video_local_stop);
			videoPicCount.setVisibility(View.VISIBLE);
			videoTimeCounter.setVisibility(View.VISIBLE);
			shoot();
			break;
		case R.id.videoLocalAlbum: // 设备相册
			intent.setClass(mContext, ContentListImgsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent.setClass(mContext, SettingActivity.class);
			startActivity(intent);
			break;
		}
	}

	// Long press on the shutter: photos at an interval
	@Override
	public boolean onLongClick(View v) {
		// Returning false during a series leaves the press unconsumed, so Android also treats it
		// as a click, and onClick then stops the series.
		if (shooting) {
			return false;
		}
		if (intervalPopup == null) {
			intervalView = LayoutInflater.from(mContext).inflate(R.layout.video_takipic_interval, null);
			intervalView.findViewById(R.id.popupCancel).setOnClickListener(this);
			intervalView.findViewById(R.id.popupSure).setOnClickListener(this);
			// The popup is built once and reused, so the radio choices persist between openings.
			// The last argument makes it focusable, so it receives the back key.
			intervalPopup = new PopupWindow(intervalView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		intervalPopup.showAtLocation(v, android.view.Gravity.BOTTOM, 0, 0);
		return true;
	}

	// The tag of the checked button in the group of the given button
	private int checkedValue(int buttonInGroup) {
		// Any button of a group finds the group through its parent. The tag of the checked button
		// is then parsed as an int; for example, a tag "5" gives 5.
		RadioGroup group = (RadioGroup) intervalView.findViewById(buttonInGroup).getParent();
		return Integer.parseInt((String) intervalView.findViewById(group.getCheckedRadioButtonId()).getTag());
	}

	private void shoot() {
		sendAction(ConstantUtil.ACTION_TAKEPIC);
		videoPicCount.setText(String.valueOf(++shotCount));
		// A shotTotal of 0 never matches, so the series runs until it is stopped; with shotTotal 4
		// the fourth photo ends it. Otherwise the countdown restarts at shotInterval and a tick is
		// armed.
		if (shotTotal != 0 && shotCount >= shotTotal) {
			stopShooting();
		} else {
			shotCountdown = shotInterval;
			videoTimeCounter.setText(String.valueOf(shotCountdown));
			startTick();
		}
	}

	private void stopShooting() {
		shooting = false;
		videoLocalSnappit.setImageResource(R.drawable.video_local_snappit);
		videoPicCount.setVisibility(View.GONE);
		videoTimeCounter.setVisibility(View.GONE);
	}

	private void startTick() {
		// Removing first keeps at most one MSG_TICK pending, so live and interval shooting share a
		// single tick each second.
		handler.removeMessages(MSG_TICK);
		handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}

	private void sendAction(String action) {
		// Every action carries the current mode index as a string; for example, the slow mode
		// sends "3".
		CommonUtil.sendCommand(did, ConstantUtil.CMD_DEVICE_MODE, "mode", String.valueOf(mode), "action", action);
	}

	private void setMode(int m) {
		mode = m;
		for (int i = 0; i < modeLayouts.length; i++) {
			// Only the chosen mode's text turns white and only its panel is visible. Photo mode
			// shows the shutter, and every other mode shows the record button.
			modeTexts[i].setTextColor(getResources().getColor(i == m ? R.color.white : R.color.grey));
			if (centerLayouts[i] != null) {
				centerLayouts[i].setVisibility(i == m ? View.VISIBLE : View.GONE);
			}
		}
		videoLocalSnappit.setVisibility(m == MODE_PIC ? View.VISIBLE : View.GONE);
		videoLocalRecord.setVisibility(m == MODE_PIC ? View.GONE : View.VISIBLE);
		// Live status can be requested only once the service is bound; until then
		// onServiceConnected requests it.
		if (m == MODE_LIVE && isBind) {
			CommonUtil.sendCommand(did, ConstantUtil.CMD_HLS_LIVE_STATUS);
		}
	}

	// Follows the camera: its pushes of 1201 and its state in 1000
	private void setRecording(boolean on) {
		// Replies repeat the state, so the early return keeps the time axis and the short video
		// display from restarting on every reply.
		if (recording == on) {
			return;
		}
		recording = on;
		videoLocalRecord.setImageResource(on ? R.drawable.video_local_stop : R.drawable.video_local_record);
		if (on) {
			showTime(0);
			// The display starts at 00:00, and the axis then reports elapsed time through
			// callbackDisplayTime.
			videoRecordAxis.startAxis(0);
			if (mode == MODE_SLOW) {
				shortVideoView.startDisplay();
				shortVideoCancel.setVisibility(View.VISIBLE);
			}
		} else {
			videoRecordAxis.stopAxis();
			shortVideoView.stopDisplay();
			shortVideoView.setVisibility(View.GONE);
			shortVideoCancel.setVisibility(View.GONE);
		}
	}

	private void setLive(boolean on, String url) {
		// Each status reply resets the live counter to 0 and, while live, re-arms the tick that
		// counts it up.
		live = on;
		liveUrl = url;
		videoLocalRecord.setImageResource(on ? R.drawable.video_local_stop : R.drawable.video_local_record);
		stationLiveShare.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		liveSeconds = 0;
		videoLiveTime.setText(on ? formatTime(0) : "");
		if (on) {
			startTick();
		}
	}

	private void showTime(int seconds) {
		// Example: 300 seconds at a selected speed of 60 show 05:00 for the time taken and 00:05
		// for the delay result.
		String t = formatTime(seconds);
		videoRecordTime.setText(t);
		videoSlowTime.setText(t);
		videoSpeedTime.setText(t);
		// A delay video plays speed times faster than it was taken
		videoSpeedResultTime.setText(formatTime(seconds / speedScroll.getCurrentSelect()));
	}

	private static String formatTime(int seconds) {
		// Minutes are not capped at 60: 3700 seconds give "61:40".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private void showPower() {
		try {
			// Battery example: 80 shows the full icon, 60 battery_75, 30 battery_25 and 10
			// battery_0. Storage example: sd_total 1000 and sd_usage 250 leave 750 KB, which is
			// passed on as 768000. A parse failure is logged and stops the update at that point.
			int battery = Integer.parseInt(settingParams.getElectricity());
			batteryDisplay.setText(battery + "%");
			batteryDisplayIcon.setImageResource(battery >= 75 ? R.drawable.battery
					: battery >= 50 ? R.drawable.battery_75 : battery >= 25 ? R.drawable.battery_25 : R.drawable.battery_0);
			// sd_total and sd_usage are in KB
			long free = (long) (Float.parseFloat(settingParams.getSd_total()) - Float.parseFloat(settingParams.getSd_usage()));
			memoryDisplay.setText(CommonUtil.bytes2kb(String.valueOf(free * 1024)));
		} catch (Exception e) {
			LogUtils.INSTANCE.e(TAG, "showPower:" + e);
		}
	}

	private void onReply(String ret) {
		try {
			// All reply kinds share this path, and values are stored in settingParams before
			// showPower or the flags read them. A missing key throws, which skips the rest of the
			// reply but keeps what was already applied.
			JSONObject json = new JSONObject(CommonUtil.StringToJsonData(ret));
			String cmd = json.getString("cmd");
			if (cmd.equals(ConstantUtil.CMD_SETTING_PARAMS) || cmd.equals(ConstantUtil.CMD_UPDATE_ELECTORY_STORAGE)) {
				settingParams.setElectricity(json.getString("electricity"));
				settingParams.setSd_total(json.getString("sd_total"));
				settingParams.setSd_usage(json.getString("sd_usage"));
				showPower();
			}
			// The camera's recording state comes with 1000, the replies to 1108 and its pushes of
			// CMD_DEVICE_ACTION_STATUS (a recording started or stopped on the camera)
			if (json.has("recording_status")) {
				settingParams.setRecording_status(json.getString("recording_status"));
				boolean rec = "1".equals(settingParams.getRecording_status());
				// If the camera reports a recording while in photo or live mode, the screen
				// switches to record mode first, so the record button and time axis are showing
				// when setRecording starts them.
				if (rec && !recording && (mode == MODE_PIC || mode == MODE_LIVE)) {
					setMode(MODE_RECORD);
				}
				setRecording(rec);
			}
			if (cmd.equals(ConstantUtil.CMD_SETTING_PARAMS)) {
				int rate = json.getInt("rate");
				settingParams.setRate(String.valueOf(rate));
				// The camera's rate is an index into DELAY_RATES. For example, 2 selects "150",
				// and an index out of range passes null.
				speedScroll.setCurrentSelect(rate >= 0 && rate < DELAY_RATES.size() ? DELAY_RATES.get(rate) : null);
			} else if (cmd.equals(ConstantUtil.CMD_HLS_LIVE_STATUS)) {
				settingParams.setLive_status(json.getString("live_status"));
				setLive("1".equals(settingParams.getLive_status()), json.optString("url"));
			} else if (cmd.equals(ConstantUtil.CMD_HLS_LIVE_STREAM)) {
				if ("-1".equals(json.getString("response"))) {
					ToastUtil.showTips(mContext, R.string.liveStartFail, 2000);
				}
				// A start or stop reply does not set the live state itself; the follow-up status
				// reply does, through setLive.
				CommonUtil.sendCommand(did, ConstantUtil.CMD_HLS_LIVE_STATUS);
			} else if (cmd.equals(ConstantUtil.CMD_DEVICE_MODE) || cmd.equals(ConstantUtil.CMD_DEVIDE_RECORD_RATE)
					|| cmd.equals(ConstantUtil.CMD_DEVIDE_BOOKMARK)) {
				if ("-1".equals(json.getString("response"))) {
					ToastUtil.showTips(mContext, R.string.videoControlFail, 2000);
				}
			}
		} catch (Exception e) {
			LogUtils.INSTANCE.e(TAG, "onReply:" + ret + " " + e);
		}
	}

	private void shareLive() {
		// The platform is read before cancelDialog runs, and liveUrl serves as both the title link
		// and the target link.
		int platform = liveShareDialog.getSharePlatform();
		ShareMsgVo vo = new ShareMsgVo(platform, getString(R.string.stationShareLiveTitle),
				liveShareDialog.getShareContent(), FileUtil.getLiveShareThumbnail());
		vo.sTitleUrl = liveUrl;
		vo.sUrl = liveUrl;
		liveShareDialog.cancelDialog();
		ShareResult result = ShareSingleton.INSTANCE.executeShare(this, ShareConstant.SHARE_VIDEO, vo, this);
		if (result.sResult != ShareConstant.SUCCESS_OPERATE) {
			ToastUtil.showTips(mContext, R.string.stationShareLiveFail, 2000);
		} else if (result.sBundle != null) { // QQ and QZone go through the Tencent SDK
			AccountValidateUtil.INSTANCE.initTencentObj(mContext);
			if (platform == ShareConstant.QQ_SHARE) {
				AccountValidateUtil.INSTANCE.mTencent.shareToQQ(this, result.sBundle, this);
			} else {
				AccountValidateUtil.INSTANCE.mTencent.shareToQzone(this, result.sBundle, this);
			}
		}
	}

	// ---------------- BridgeService (camera threads) ----------------
	@Override
	public void setVideoData(String did, byte[] data, int h264Data, int len, int width, int height,
			int time, short miniStamp, int sessid, int version) {
		int type = h264Data == 1 ? 0 : 2; // RenderSurfaceView: 0 H.264, 2 a JPEG image
		// The renderer is set up again only when the frame kind changes, for example from JPEG
		// images to H.264; frames of the same kind go straight to pumpFrame.
		if (type != renderType) {
			renderType = type;
			videoView.initRender(mContext, type);
		}
		// Each frame is passed whole, as len bytes of data starting at offset 0.
		Frame frame = new Frame();
		frame.data = data;
		frame.offset = 0;
		frame.length = len;
		frame.width = width;
		frame.height = height;
		frame.timeStamp = time;
		videoView.pumpFrame(frame);
	}

	@Override
	public void setH264Data(String did, byte[] data, int arg2, int arg3, int arg4, short width, int height, int timestamp) {
	}

	// Frames tell their own kind, so the camera's version is not needed here
	@Override
	public void CallBack_CameraStatusParams(String did, String sysver, String appver, String oemid) {
	}

	@Override
	public void callBackFileLists(String ret) {
		// Replies arrive on the service's threads, and the handler passes them to onReply on the
		// main thread in arrival order.
		handler.obtainMessage(MSG_REPLY, ret).sendToTarget();
	}

	@Override
	public void setPPPPMsgNotifyData(String did, int msgType, int param) {
		handler.obtainMessage(MSG_PPPP, msgType, param).sendToTarget();
	}

	@Override
	public void setSearchResult(int cnt, String did, String ip, String port, String devInitStr, int devStatus) {
	}

	// ---------------- widgets ----------------
	@Override
	public void callbackDisplayTime(float second) {
		// The axis counts from -8 h, its GMT+8 zero
		showTime((int) ((second + 28800000) / 1000));
	}

	@Override
	public void callbackBookMarkTime(String spotTime, List<PointLineEntity> listData) {
		// A bookmark is sent only while the camera reports recording.
		if (recording) {
			CommonUtil.sendCommand(did, ConstantUtil.CMD_DEVIDE_BOOKMARK);
		}
	}

	// The short video bar is full: the slow video is done
	@Override
	public void shortRecordFinish(boolean isFinish) {
		// isFinish is not read; a full bar always stops the recording in the current mode.
		sendAction(ConstantUtil.ACTION_STOP_RECORD);
	}

	@Override
	public void onSpeedDataChanged(String speed) {
		// The camera receives the speed's position in DELAY_RATES; for example, "150" sends "2".
		// The reply is checked in onReply.
		CommonUtil.sendRATECommand(did, ConstantUtil.CMD_DEVIDE_RECORD_RATE, String.valueOf(DELAY_RATES.indexOf(speed)));
	}

	@Override
	public void onSpeedDataChanging(String speed) {
	}

	// The layout follows the window by itself
	@Override
	public void openVirtualKey() {
	}

	@Override
	public void closeVirtualKey() {
	}

	// ---------------- live share results (any thread) ----------------
	@Override
	public void onComplete(int platform, ShareMsgVo reValue) {
		// Share results can arrive on any thread, so they are posted to the handler, which shows
		// the toast on the main thread.
		handler.obtainMessage(MSG_TIP, R.string.shareSuccess, 0).sendToTarget();
	}

	@Override
	public void onError(int platform, String exStr) {
		handler.obtainMessage(MSG_TIP, R.string.stationShareLiveFail, 0).sendToTarget();
	}

	@Override
	public void onCancel(int platform) {
	}

	@Override
	public void onComplete(Object response) {
		handler.obtainMessage(MSG_TIP, R.string.shareSuccess, 0).sendToTarget();
	}

	@Override
	public void onError(UiError e) {
		handler.obtainMessage(MSG_TIP, R.string.stationShareLiveFail, 0).sendToTarget();
	}

	@Override
	public void onCancel() {
	}

	// ---------------- WifiReceiver ----------------
	// Back on the camera's hotspot with the camera offline: connect again
	public void networkConnected(String wifiSSID) {
		// The camera is started on a new thread only when its stored status is not 2 and the phone
		// is on the camera's hotspot; a null entity does nothing.
		CameraEntity entity = CommonUtil.getCurrentDeviceStatus(mContext);
		if (entity != null && entity.getCameraStatus() != 2 && CommonUtil.isConnectAphot(mContext)) {
			new Thread(new StartCameraThread(did, ConstantUtil.CAMERA_LOGING_NAME, ConstantUtil.CAMERA_LOGING_PWD)).start();
		}
	}

	public void networkDisconnected(String wifiSSID) {
	}

	public void networkConnecting(String wifiSSID) {
	}

	public void retDistected() {
	}
}
