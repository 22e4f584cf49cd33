/*
 * Receives Wi-Fi broadcasts and relays them to whichever screens and service have registered
 * through the setters. Registrations live in static fields, so a screen registered through any
 * instance is seen by the instance that actually gets the broadcast, and setUnbindReceiver clears
 * one by class name. onReceive first calls retDistected on every registered screen for any
 * broadcast. It then branches on the action: scan results repeat those calls, and network-state
 * changes pass the current SSID to the connecting, connected or disconnected callbacks. A
 * connected state also schedules a delayed statistics commit, while the remaining actions only
 * log.
 */
package com.evroren.www.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.evroren.www.activity.ContentListImgsActivity;
import com.evroren.www.activity.GuideNextConnectActivity;
import com.evroren.www.activity.MediaPlayerActivity;
import com.evroren.www.activity.SettingConnectActivity;
import com.evroren.www.activity.SettingConnectInputPwdActivity;
import com.evroren.www.activity.SettingHotspotActivity;
import com.evroren.www.activity.VideoControlActivity;
import com.evroren.www.activity.WifiConnectActivity;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.log.LogUtils;
import com.tencent.stat.StatService;

import object.nvs.client.BridgeService;

/**
 * 功能： wifi改变时接收广播
 *
 */
public class WifiReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiReceiver";
	private WifiManager wifiManager;
	private Context context;
	/**
	 * Static, so all instances share one registration per screen type; a null field means that
	 * screen gets no callbacks.
	 */
	private static GuideNextConnectActivity guideConnectActivity;
	private static MediaPlayerActivity mediaPlayerVideo;
	private static ContentListImgsActivity contentListImgsActivity;
	private static SettingConnectActivity settingConnectActivity;
	private static SettingConnectInputPwdActivity settingConnectInput;
	private static SettingHotspotActivity settingHotspot;
	private static VideoControlActivity videoControlActivity;
	private static WifiConnectActivity wifiConnectActivity;
	private static BridgeService service;

	public static final int WIFILIST = 10000; // wifi连接

	public static final int CONNECTED = 1; // wifi已连接
	public static final int CONNECTEING = 2; // 正在连接
	public static final int DISCONNECTED = 3; // wifi断开连接或关闭状态
	public static final int SUSPENDED = 4; // 状态为暂停或被校验
	public static final int UNKNOWN = 5; // 未知状态

	/**
	 * Leaves context and wifiManager null; a receiver that the system creates itself is built
	 * through this public no-argument constructor.
	 */
	public WifiReceiver() {

	}

	/**
	 * Keeps the context and fetches the WifiManager system service; onReceive uses its own context
	 * argument rather than either field.
	 */
	public WifiReceiver(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // 获取wifimanager服务
	}

	/**
	 * Each setter writes a static field despite the this prefix, so registering a second screen of
	 * the same type replaces the first.
	 */
	public void setGuideNextConnect( GuideNextConnectActivity activity ){
		this.guideConnectActivity = activity;
	}

	public void setMediaPlayVideo( MediaPlayerActivity activity ){
		this.mediaPlayerVideo = activity;
	}

	public void setMyContentList( ContentListImgsActivity activity ){
		this.contentListImgsActivity = activity;
	}

	public void setSettingConnect( SettingConnectActivity activity ){
		this.settingConnectActivity = activity;
	}

	public void setSettingInput( SettingConnectInputPwdActivity activity ){
		this.settingConnectInput = activity;
	}

	public void setSettingHotspot( SettingHotspotActivity activity ){
		this.settingHotspot = activity;
	}

	public void setVideoControl( VideoControlActivity activity ){
		this.videoControlActivity = activity;
	}

	public void setWifiConnect( WifiConnectActivity activity ){
		this.wifiConnectActivity = activity;
	}

	/**
	 * The service is notified only of the connected state, never of connecting or disconnected.
	 */
	public void setService(BridgeService service){
		this.service = service;
	}


	/**
	 * Clears only the field whose class name equals activityName, e.g.
	 * MediaPlayerActivity.class.getName() nulls mediaPlayerVideo alone; a null or unmatched name
	 * clears nothing.
	 */
	public void setUnbindReceiver( String activityName ){
		LogUtils.INSTANCE.i(TAG, ">>>解决Receiver name:" + activityName);
		if ( GuideNextConnectActivity.class.getName().equals( activityName ) ) {
			this.guideConnectActivity = null;
		}
		if ( MediaPlayerActivity.class.getName().equals( activityName  ) ) {
			this.mediaPlayerVideo = null;
		}
		if ( ContentListImgsActivity.class.getName().equals( activityName  ) ) {
			this.contentListImgsActivity = null;
		}
		if ( SettingConnectActivity.class.getName().equals( activityName  ) ) {
			this.settingConnectActivity = null;
		}
		if ( SettingConnectInputPwdActivity.class.getName().equals( activityName  ) ) {
			this.settingConnectInput = null;
		}
		if ( SettingHotspotActivity.class.getName().equals( activityName  ) ) {
			this.settingHotspot = null;
		}
		if ( VideoControlActivity.class.getName().equals( activityName  ) ) {
			this.videoControlActivity = null;
		}
		if ( WifiConnectActivity.class.getName().equals( activityName  ) ) {
			this.wifiConnectActivity = null;
		}
		if ( BridgeService.class.getName().equals( activityName  ) ) {
			this.service = null;
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from a callback or from reading the intent is caught and printed, so the
		// receiver does not crash, but callbacks after the failing one are skipped for this
		// broadcast.
		try {
			// 1.判断绑定当前Activity，那么通知
			if ( guideConnectActivity != null ) {
				guideConnectActivity.retDistected();
			}
			if ( mediaPlayerVideo != null ) {
				mediaPlayerVideo.retDistected();
			}
			if ( contentListImgsActivity != null ) {
				contentListImgsActivity.retDistected();
			}
			if ( settingConnectActivity != null ) {
				settingConnectActivity.retDistected();
			}
			if ( settingConnectInput != null ) {
				settingConnectInput.retDistected();
			}
			if ( settingHotspot != null ) {
				settingHotspot.retDistected();
			}
			if (videoControlActivity != null ) {
				videoControlActivity.retDistected();
			}
			if ( wifiConnectActivity != null ) {
				wifiConnectActivity.retDistected();
			}

			// Read only in the NETWORK_STATE_CHANGED_ACTION branch below, so a null value for
			// other actions is never dereferenced.
			NetworkInfo networkinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			// The actions are checked with separate ifs rather than else-if; an intent with no
			// action throws NullPointerException here, which the catch below absorbs.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				LogUtils.INSTANCE.i(TAG, ">>>WIFI连接状态-SCAN_RESULTS_AVAILABLE_ACTION--");
				// 1.判断绑定当前Activity，那么通知
				if ( guideConnectActivity != null ) {
					guideConnectActivity.retDistected();
				}
				if ( mediaPlayerVideo != null ) {
					mediaPlayerVideo.retDistected();
				}
				if ( contentListImgsActivity != null ) {
					contentListImgsActivity.retDistected();
				}
				if ( settingConnectActivity != null ) {
					settingConnectActivity.retDistected();
				}
				if ( settingConnectInput != null ) {
					settingConnectInput.retDistected();
				}
				if ( settingHotspot != null ) {
					settingHotspot.retDistected();
				}
				if (videoControlActivity != null ) {
					videoControlActivity.retDistected();
				}
				if ( wifiConnectActivity != null ) {
					wifiConnectActivity.retDistected();
				}
			}
			if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				LogUtils.INSTANCE.i(TAG, "WIFI连接状态-SUPPLICANT_STATE_CHANGED_ACTION---");
				// The error extra defaults to 0 when absent; an authentication error is only
				// logged, and no screen is told.
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
					LogUtils.INSTANCE.i(TAG, "WIFI连接状态-SUPPLICANT_STATE_CHANGED_ACTION---> 密码错误");
				}
			}
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// The SSID is looked up once through CommonUtil and the same value goes to every
				// callback in the matching branch.
				State state = networkinfo.getState(); // 网络连接状态
				String name = CommonUtil.getSSID(context); //连接上或断开的wifi的名称
				LogUtils.INSTANCE.i(TAG, ">>>WIFI连接状态-name--->" + name);

				// The screens are notified in the same fixed order in every branch; SUSPENDED and
				// UNKNOWN only log.
				if (state == State.CONNECTING) {
					LogUtils.INSTANCE.d(TAG, "WIFI连接状态-CONNECTING");
					if ( guideConnectActivity != null ) {
						guideConnectActivity.networkConnecting(name);
					}
					if ( mediaPlayerVideo != null ) {
						mediaPlayerVideo.networkConnecting(name);
					}
					if ( contentListImgsActivity != null ) {
						contentListImgsActivity.networkConnecting(name);
					}
					if ( settingConnectActivity != null ) {
						settingConnectActivity.networkConnecting(name);
					}
					if ( settingConnectInput != null ) {
						settingConnectInput.networkConnecting(name);
					}
					if ( settingHotspot != null ) {
						settingHotspot.networkConnecting(name);
					}
					if ( videoControlActivity != null ) {
						videoControlActivity.networkConnecting(name);
					}
					if ( wifiConnectActivity != null ) {
						wifiConnectActivity.networkConnecting(name);
					}
				} else if (state == State.CONNECTED) {
					LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-CONNECTED");
					// The statistics commit is scheduled before any callback runs, so it stays
					// queued even if a later callback throws.
					sendMsgToServer( context );

					if ( guideConnectActivity != null ) {
						guideConnectActivity.networkConnected(name);
					}
					if ( mediaPlayerVideo != null ) {
						mediaPlayerVideo.networkConnected(name);
					}
					if ( contentListImgsActivity != null ) {
						contentListImgsActivity.networkConnected(name);
					}
					if ( settingConnectActivity != null ) {
						settingConnectActivity.networkConnected(name);
					}
					if ( settingConnectInput != null ) {
						settingConnectInput.networkConnected(name);
					}
					if ( settingHotspot != null ) {
						settingHotspot.networkConnected(name);
					}
					if ( videoControlActivity != null ) {
						videoControlActivity.networkConnected(name);
					}
					if ( wifiConnectActivity != null ) {
						wifiConnectActivity.networkConnected(name);
					}
					// Called last, after all screens, and only in this branch.
					if ( service != null ) {
						service.networkConnected(name);
					}
				} else if (state == State.DISCONNECTED) {
					LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-DISCONNECTED");

					if ( guideConnectActivity != null ) {
						guideConnectActivity.networkDisconnected(name);
					}
					if ( mediaPlayerVideo != null ) {
						mediaPlayerVideo.networkDisconnected(name);
					}
					if ( contentListImgsActivity != null ) {
						contentListImgsActivity.networkDisconnected(name);
					}
					if ( settingConnectActivity != null ) {
						settingConnectActivity.networkDisconnected(name);
					}
					if ( settingConnectInput != null ) {
						settingConnectInput.networkDisconnected(name);
					}
					if ( settingHotspot != null ) {
						settingHotspot.networkDisconnected(name);
					}
					if ( videoControlActivity != null ) {
						videoControlActivity.networkDisconnected(name);
					}
					if ( wifiConnectActivity != null ) {
						wifiConnectActivity.networkDisconnected(name);
					}
				} else if (state == State.SUSPENDED) {
					LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态SUSPENDED");
				} else if (state == State.UNKNOWN) {
					LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态UNKNOWN");
				}
			}
			// Signal-strength changes are only logged.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态RSSI_CHANGED_ACTION");
			}
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态WIFI_STATE_CHANGED_ACTION");
				// A missing extra reads as 0; every case only logs, so Wi-Fi being switched on or
				// off reaches no screen.
				switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
					case WifiManager.WIFI_STATE_DISABLING:
						LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-wifi正在关闭");
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-wifi已关闭");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-wifi正在连接");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-wifi连接成功");
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						LogUtils.INSTANCE.d(TAG, ">>>WIFI连接状态-wifi未知状态");
						break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未连接设备热点时，延时提交统计事件
	 * @param context
	 */
	private void sendMsgToServer(final Context context){
		// When CommonUtil.isConnectAphot returns false, StatService.commitEvents(context, 1) is
		// posted to run 3000 ms later; when it returns true, nothing is sent.
		boolean isConnectAchot = CommonUtil.isConnectAphot(context);
		if ( !isConnectAchot ) {
			// new Handler() binds to the Looper of the thread running onReceive, so the delayed
			// commit runs back on that thread with the context captured from this broadcast.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtils.INSTANCE.d(TAG, "手动提交到");
					StatService.commitEvents(context, 1);
				}
			}, 3000);
		}
	}

}
