/*
 * Acts as the app's long-lived hub between the camera layer, the download and share-upload
 * machinery, and whichever screens are open. Screens bind to get the service through
 * ControllerBinder, register themselves with the setXxx methods, and drop out again through
 * unbindSetNull. Each camera event method then passes its data to every listener field that is not
 * null, and message notifications also go to a NotifyMsgHandlerUtil. Download tasks run in a
 * DownloadManager whose DowloadTaskListenHandler keeps the shared taskList, downList and database
 * rows in step, and upload results reach the same state through the default share listener.
 * onCreate must run before anything else, because it builds the handler, the managers and the
 * database helper that every other path uses.
 */
package object.nvs.client;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evroren.download.error.FileAlreadyExistException;
import com.evroren.download.services.DownloadManager;
import com.evroren.download.services.DownloadTask;
import com.evroren.download.services.DownloadTaskListener;
import com.evroren.upload.QShareUploadUtil;
import com.evroren.www.able.IOperateCallback;
import com.evroren.www.activity.ContentListImgsActivity;
import com.evroren.www.activity.GuideFirmwareDownloadingActivity;
import com.evroren.www.activity.GuideNextConnectActivity;
import com.evroren.www.activity.MediaPlayerActivity;
import com.evroren.www.activity.SettingActivity;
import com.evroren.www.activity.SettingConnectActivity;
import com.evroren.www.activity.SettingConnectInputPwdActivity;
import com.evroren.www.activity.SettingFirmwareActivity;
import com.evroren.www.activity.SettingHelpActivity;
import com.evroren.www.activity.SettingHotspotActivity;
import com.evroren.www.activity.SettingQualityActivity;
import com.evroren.www.activity.VideoControlActivity;
import com.evroren.www.activity.ViewPagerUserActivity;
import com.evroren.www.dao.DownloadDao;
import com.evroren.www.dao.FirewareUpdateDao;
import com.evroren.www.dao.GuideLastPageDao;
import com.evroren.www.dao.GuideNextDao;
import com.evroren.www.dao.MediaPlayDao;
import com.evroren.www.dao.ResulutionActivityDao;
import com.evroren.www.dao.SettingActivityDao;
import com.evroren.www.dao.SettingConnectDao;
import com.evroren.www.dao.SettingFirmwareDao;
import com.evroren.www.dao.SettingHelpDao;
import com.evroren.www.dao.SettingHotspotDao;
import com.evroren.www.dao.SettingInputConnectDao;
import com.evroren.www.dao.VideoControlDao;
import com.evroren.www.dao.ViewPagerUserDao;
import com.evroren.www.dao.WifiBroadcastDao;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.entity.DownloadInfo;
import com.evroren.www.entity.TaskInfo;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.FormatUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.JsonAnalyticalUtil;
import com.evroren.www.util.MtaMonitorCenterUtil;
import com.evroren.www.util.NotifyMsgHandlerUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements WifiBroadcastDao so the WifiReceiver built in onCreate can report network changes
 * back to this service. Of those callbacks, only networkConnected does any work.
 */
public class BridgeService extends Service implements GlobalVariableUtil, WifiBroadcastDao {

	private String TAG = "BridgeService";
	private DatabaseUtil dbUtil;

	// Wifi状态变化监听器
	private WifiReceiver wifiReceiver;
	/**
	 * Set to this service in onCreate and then reused as the Context for preferences, the message
	 * handler and the firmware check. It stays null until onCreate has run.
	 */
	private Context context;

	// 下载管理
	private DownloadManager mDownloadManager;
	// 分享上传
	private QShareUploadUtil shareUploadUtil;

	/**
	 * oCallBack gets downCallBack only when a finished download leaves the DownloadManager with no
	 * tasks at all. Passing null turns that notice off.
	 */
	public void setoCallBack(IOperateCallback oCallBack) {
		this.oCallBack = oCallBack;
	}

	private IOperateCallback oCallBack;

	/**
	 * Clears the listener slot that belongs to the given activity, matched by its fully qualified
	 * class name, so a closing screen stops receiving events. A name that matches no branch
	 * changes nothing. guideLastPageDao has no branch here, so it stays set until setLastPageDao
	 * replaces it.
	 */
	public void unbindSetNull(String activityName) {
		LogUtils.INSTANCE.d(TAG, "unbindSetNull: activityName:" + activityName);
		if (VideoControlActivity.class.getName().equals(activityName)) {

			videoControlDao = null;
		}
		if (ViewPagerUserActivity.class.getName().equals(activityName)) {

			viewPagerUserDao = null;
		}
		if (ContentListImgsActivity.class.getName().equals(activityName)) {

			downloadDao = null;
		}
		if (GuideNextConnectActivity.class.getName().equals(activityName)) {

			guideNextDao = null;
		}
		if (MediaPlayerActivity.class.getName().equals(activityName)) {

			videoPlayDao = null;
		}
		if (SettingActivity.class.getName().equals(activityName)) {

			settingParamsActity = null;
		}
		if (SettingQualityActivity.class.getName().equals(activityName)) {
			resulutionActivity = null;
		}
		if (SettingConnectActivity.class.getName().equals(activityName)) {

			settingConnectActivity = null;
		}
		if (SettingFirmwareActivity.class.getName().equals(activityName)) {

			settingFirmwareActivity = null;
		}
		if (SettingConnectInputPwdActivity.class.getName().equals(
				activityName)) {

			settingConnectInputPwdActivity = null;
		}
		if (SettingHelpActivity.class.getName().equals(activityName)) {

			settingHelpDao = null;
		}
		if (SettingHotspotActivity.class.getName().equals(activityName)) {

			settingHotspotDao = null;
		}
		if (GuideFirmwareDownloadingActivity.class.getName().equals(
				activityName)) {
			firmwareDownloadingDao = null;
		}
	}

	/**
	 * Typed as the concrete activity rather than an interface. It still gets the same message,
	 * command-string and search-result calls as the interface-typed listeners.
	 */
	private GuideFirmwareDownloadingActivity firmwareDownloadingDao;

	public void setFirewareDownloading(GuideFirmwareDownloadingActivity dao) {
		firmwareDownloadingDao = dao;
	}

	/**
	 * Several setters take a concrete activity class and store it in an interface-typed field. For
	 * the assignment to compile, each of those activities must implement the matching Dao
	 * interface.
	 */
	public void setSettingHelp(SettingHelpActivity dao) {
		settingHelpDao = dao;
	}

	/**
	 * Every setter overwrites its slot, so each slot holds at most one listener and the newest
	 * registration wins. Passing null detaches the listener just as unbindSetNull does.
	 */
	public void setVideoControl(VideoControlDao dao) {
		videoControlDao = dao;
	}

	public void setViewPagerUser(ViewPagerUserDao dao) {
		viewPagerUserDao = dao;
	}

	public void setGuideNext(GuideNextDao dao) {
		guideNextDao = dao;
	}

	/**
	 * guideLastPageDao is not covered by unbindSetNull, so this setter is the only way to replace
	 * or clear it.
	 */
	public void setLastPageDao(GuideLastPageDao dao) {
		guideLastPageDao = dao;
	}

	public void setPlayVideo(MediaPlayDao dao) {
		videoPlayDao = dao;
	}

	public void setResulution(ResulutionActivityDao dao) {
		resulutionActivity = dao;
	}

	public void setSettingActivity(SettingActivityDao dao) {
		settingParamsActity = dao;
	}

	public void setSettingConnect(SettingConnectActivity dao) {
		settingConnectActivity = dao;
	}

	public void setSettingFirmware(SettingFirmwareActivity dao) {
		settingFirmwareActivity = dao;
	}

	public void setSettingConnectInputPwdActivity(
			SettingConnectInputPwdActivity dao) {
		settingConnectInputPwdActivity = dao;
	}

	public void setFileImgs(ContentListImgsActivity dao) {
		downloadDao = dao;
	}

	public void setHotspotActivity(SettingHotspotActivity dao) {
		settingHotspotDao = dao;
	}

	// 判断告警
	private NotifyMsgHandlerUtil ppppMsgHandler;
	// GuideLastPage接口
	private GuideLastPageDao guideLastPageDao;
	// ContentListImgs 接口
	private DownloadDao downloadDao;
	// GuideNext 接口
	private GuideNextDao guideNextDao;
	// ViewPagerUser 接口
	private ViewPagerUserDao viewPagerUserDao;
	// SettingHelp接口
	private SettingHelpDao settingHelpDao;
	// VideoControl 接口
	private VideoControlDao videoControlDao;
	// Mediaplay 接口
	private MediaPlayDao videoPlayDao;
	// 分辨率 接口
	private ResulutionActivityDao resulutionActivity;
	// SettingActivity接口
	private SettingActivityDao settingParamsActity;
	// SettingConnectActivity接口
	private SettingConnectDao settingConnectActivity;
	// SettingFirmware 接口
	private SettingFirmwareDao settingFirmwareActivity;
	// SettingConnectInputPwdActivity接口
	private SettingInputConnectDao settingConnectInputPwdActivity;
	// SettingHotspotActivity接口
	private SettingHotspotDao settingHotspotDao;

	// CallBack_SetSystemParamsResult

	public void CallBack_SetSystemParamsResult(String did, int paramType,
			int result) {
		// Only logs the outcome. Nothing is forwarded to sCardInterface or to any screen listener.
		LogUtils.INSTANCE.d(TAG, "Set camera system params: did:" + did
				+ "result:" + result);
		switch (paramType) {
		}
	}

	// MessageNotify

	public void MessageNotify(String did, int msgType, int param) {
		LogUtils.INSTANCE.d(TAG, "service MessageNotify---->did: " + did
				+ " msgType: " + msgType + " param: " + param);
		Bundle bd = new Bundle();
		// ppppMsgHandler is created in onCreate, so a call that arrives before onCreate would
		// throw NullPointerException. The Bundle carries the parameter under "msgparam" and the
		// device id under "did", and msgType travels as Message.what.
		Message msg = ppppMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		// sendToTarget queues the message on ppppMsgHandler instead of handling it inline. The
		// direct listener calls below run within this call.
		msg.sendToTarget();

		// Every registered listener that exposes setPPPPMsgNotifyData gets the same triple. A null
		// slot is skipped, so the set of screens notified depends only on which ones are
		// registered right now.
		if (videoControlDao != null) {
			LogUtils.INSTANCE.d(TAG, "service MessageNotify---->did: " + did
					+ " msgType: " + msgType + " param: " + param);
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->videoControlDao");

			videoControlDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (downloadDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->guideLastPageDao");
			downloadDao.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (settingParamsActity != null) {
			LogUtils.INSTANCE.d(TAG,
					"MessageNotify-------->settingParamsActity");
			settingParamsActity.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingConnectActivity != null) {
			LogUtils.INSTANCE.d(TAG,
					"MessageNotify-------->settingConnectActivity");
			settingConnectActivity.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (guideLastPageDao != null) {
			LogUtils.INSTANCE
					.d(TAG, "MessageNotify-------->guideLastPageDao");
			guideLastPageDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (guideNextDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->viewPagerUserDao");
			guideNextDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (viewPagerUserDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->viewPagerUserDao");
			viewPagerUserDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingHelpDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->settingHelpDao");
			settingHelpDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingConnectInputPwdActivity != null) {
			LogUtils.INSTANCE.d(TAG,
					"MessageNotify-------->settingConnectInputPwdActivity");
			settingConnectInputPwdActivity.setPPPPMsgNotifyData(did, msgType,
					param);
		}
		if (videoPlayDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->videoPlayDao");
			videoPlayDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingHotspotDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->settingHotspotDao");
			settingHotspotDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (firmwareDownloadingDao != null) {
			LogUtils.INSTANCE.d(TAG, "MessageNotify-------->settingHotspotDao");
			firmwareDownloadingDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (resulutionActivity != null) {
			resulutionActivity.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingFirmwareActivity != null) {
			settingFirmwareActivity.setPPPPMsgNotifyData(did, msgType, param);
		}
	}

	// CallBack_CameraParams

	public void CallBack_CameraParams(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int flip,
			int fram, int mode) {
	}

	FileOutputStream fos = null;
	/**
	 * Counts VideoData frames so that VideoData logs only once in every 40 frames.
	 */
	int videoDataCount = 0;

	// CallBack_Snapshot

	public void CallBack_Snapshot(String did, byte[] data, int len) {
		LogUtils.INSTANCE.d(TAG, "CallBack_Snapshot -- did:" + did + " len:"
				+ len);

	}

	/**
	 * Static, so it is shared by every instance of the service and outlives any one of them. Each
	 * entry is a map with the keys "did", "path" and "time".
	 */
	private static List<HashMap<String, String>> cameras = new ArrayList<HashMap<String, String>>();

	/**
	 * Appends one entry per call. Repeated calls with the same device id add separate entries
	 * rather than replacing the earlier one.
	 */
	public static void setCameraTakeVideo(String did, String path, String time) {
		LogUtils.INSTANCE.d("tag2", "setCameraTakeVideo");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("did", did);
		map.put("path", path);
		map.put("time", time);
		cameras.add(map);
	}

	// PPPPMsgNotify

	public void PPPPMsgNotify(String did, int msgType, int param) {
		// Does the same fan-out as MessageNotify over the same listener list. The only difference
		// is that the handler message is queued through sendMessage on the handler rather than
		// through sendToTarget.
		LogUtils.INSTANCE.d(TAG, "PPPPMsgNotify--->did:" + did + " type:"
				+ msgType + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = ppppMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt("msgparam", param);
		bd.putString("did", did);
		msg.setData(bd);
		ppppMsgHandler.sendMessage(msg);
		if (videoControlDao != null) {

			videoControlDao.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (downloadDao != null) {

			downloadDao.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (settingParamsActity != null) {

			settingParamsActity.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingConnectActivity != null) {

			settingConnectActivity.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (guideLastPageDao != null) {

			guideLastPageDao.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (guideNextDao != null) {

			guideNextDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (viewPagerUserDao != null) {

			viewPagerUserDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingHelpDao != null) {

			settingHelpDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingConnectInputPwdActivity != null) {

			settingConnectInputPwdActivity.setPPPPMsgNotifyData(did, msgType,
					param);
		}

		if (videoPlayDao != null) {
			videoPlayDao.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (settingHotspotDao != null) {
			settingHotspotDao.setPPPPMsgNotifyData(did, msgType, param);
		}

		if (firmwareDownloadingDao != null) {

			firmwareDownloadingDao.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (resulutionActivity != null) {
			resulutionActivity.setPPPPMsgNotifyData(did, msgType, param);
		}
		if (settingFirmwareActivity != null) {
			settingFirmwareActivity.setPPPPMsgNotifyData(did, msgType, param);
		}
	}

	// PPPPSnapshotNotify

	public void PPPPSnapshotNotify(String did, byte[] bImage, int len) {
		LogUtils.INSTANCE.d(TAG, "PPPPSnapshotNotify --did:" + did + " len:"
				+ len);
	}

	// CallBack_NetworkParams

	public void CallBack_NetworkParams(String did, String ipaddr,
			String netmask, String gateway, String dns1, String dns2, int dhcp,
			int port, int rtsport) {
		LogUtils.INSTANCE.d("ddd", "CallBack_NetworkParams");
	}

	// CallBack_UserParams

	public void CallBack_UserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		LogUtils.INSTANCE.d("ddd", "CallBack_UserParams");
	}

	// CallBack_FtpParams

	public void CallBack_FtpParams(String did, String svr_ftp, String user,
			String pwd, String dir, int port, int mode, int upload_interval) {
		LogUtils.INSTANCE.d("ddd", "CallBack_FtpParams");
	}

	// CallBack_WifiParams

	public void CallBack_WifiParams(String did, int enable, String ssid,
			int channel, int mode, int authtype, int encryp, int keyformat,
			int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		LogUtils.INSTANCE.d("ddd", "CallBack_WifiParams");
	}

	// CallBack_WifiScanResult

	public void CallBack_WifiScanResult(String did, String ssid, String mac,
			int security, int dbm0, int dbm1, int mode, int channel, int bEnd) {
		LogUtils.INSTANCE.d("ddd", "CallBack_WifiScanResult");
	}

	// CallBack_MailParams

	public void CallBack_MailParams(String did, String svr, int port,
			String user, String pwd, int ssl, String sender, String receiver1,
			String receiver2, String receiver3, String receiver4) {
		LogUtils.INSTANCE.d("ddd", "CallBack_MailParams");
	}

	// CallBack_AlarmParams

	public void CallBack_AlarmParams(String did, int motion_armed,
			int motion_audio, int motion_sensitivity, int input_armed,
			int ioin_level, int iolinkage, int ioout_level, int alarmpresetsit,
			int mail, int snapshot, int record, int upload_interval,
			int schedule_enable, int schedule_sun_0, int schedule_sun_1,
			int schedule_sun_2, int schedule_mon_0, int schedule_mon_1,
			int schedule_mon_2, int schedule_tue_0, int schedule_tue_1,
			int schedule_tue_2, int schedule_wed_0, int schedule_wed_1,
			int schedule_wed_2, int schedule_thu_0, int schedule_thu_1,
			int schedule_thu_2, int schedule_fri_0, int schedule_fri_1,
			int schedule_fri_2, int schedule_sat_0, int schedule_sat_1,
			int schedule_sat_2, int d1, int d2, int d3, int d4, int d5, int d6,
			int d7, int d8, int d9, int d10, int d11, int d12, int d13,
			int d14, int d15, int d16, int d17, int d18, int d19, int d20,
			int d21, int d22) {
		LogUtils.INSTANCE.d("ddd", "CallBack_AlarmParams");
	}

	private int status;

	// CallBack_CameraStatusParams

	public void CallBack_CameraStatusParams(String did, String sysver,
			String devname, String devid, String appver, String oemid,
			int alarmstatus, int sdcardstatus, int sdcardtotalsize,
			int sdcardremainsize) {
		// When a video-control screen is registered, the status goes to that screen only.
		// Otherwise the firmware version string is parsed here and the camera type is stored for
		// that device.
		if (videoControlDao != null) {
			LogUtils.INSTANCE.d("info", "videoControlDao");

			videoControlDao.CallBack_CameraStatusParams(did, sysver, appver,
					oemid);
		} else {
			getIsH264(did, sysver);
		}

	}

	/**
	 * Takes the second and third dot-separated fields of sysver and stores one int per device in
	 * shared preferences.
	 */
	private void getIsH264(String did, String sysver) {
		// sysver needs at least three dot-separated parts, with numeric second and third parts.
		// Otherwise ArrayIndexOutOfBoundsException or NumberFormatException reaches the caller.
		String temp[] = sysver.split("\\.");
		String last = temp[2];
		String isMultibit = temp[1];
		int ish264 = Integer.parseInt(last);
		// For "1.8.7", ish264 stays 7 because the second field is below 10. For "1.10.7", the
		// second field is 10 or more, so 65 is stored instead.
		if (Integer.parseInt(isMultibit) >= 10) {
			ish264 = 65;

		}
		LogUtils.INSTANCE.d(TAG, "getIsH264 ----> ish264:" + ish264);
		// The key is the device id followed by ConstantUtil.CEMERA_TYPE, so each camera keeps its
		// own value and a later call for the same device overwrites it.
		SharePreferencesUtil.putInt(this, did + ConstantUtil.CEMERA_TYPE, ish264);
	}

	/**
	 * networkConnected fills this from preferences before it starts the server query.
	 * FirewareUpdate.onSuccess then reads its cVersion, so it relies on that order.
	 */
	AppFirmwareEntity aFEntity;

	// CallBack_DDNSParams

	public void CallBack_DDNSParams(String did, int service, String user,
			String pwd, String host, String proxy_svr, int ddns_mode,
			int proxy_port) {
		LogUtils.INSTANCE.d("ddd", "CallBack_DDNSParams");
	}

	// CallBack_DatetimeParams

	public void CallBack_DatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
		LogUtils.INSTANCE.d("ddd", "CallBack_DatetimeParams");
	}

	// CallBack_RecordSchParams

	public void CallBack_RecordSchParams(String did, int record_cover_enable,
			int record_timer, int record_size, int record_chnl,
			int record_time_enable, int record_schedule_sun_0,
			int record_schedule_sun_1, int record_schedule_sun_2,
			int record_schedule_mon_0, int record_schedule_mon_1,
			int record_schedule_mon_2, int record_schedule_tue_0,
			int record_schedule_tue_1, int record_schedule_tue_2,
			int record_schedule_wed_0, int record_schedule_wed_1,
			int record_schedule_wed_2, int record_schedule_thu_0,
			int record_schedule_thu_1, int record_schedule_thu_2,
			int record_schedule_fri_0, int record_schedule_fri_1,
			int record_schedule_fri_2, int record_schedule_sat_0,
			int record_schedule_sat_1, int record_schedule_sat_2,
			int record_sd_status, int sdtotal, int sdfree) {
		LogUtils.INSTANCE.d(TAG, "CallBack_RecordSchParams  sdtotal:" + sdtotal);
		// The static interface drops the record when nothing is registered. record_chnl is not
		// passed on, because callBackRecordSchParams has no parameter for it.
		if (sCardInterface != null) {

			sCardInterface.callBackRecordSchParams(did, record_cover_enable,
					record_timer, record_size, record_time_enable,
					record_schedule_sun_0, record_schedule_sun_1,
					record_schedule_sun_2, record_schedule_mon_0,
					record_schedule_mon_1, record_schedule_mon_2,
					record_schedule_tue_0, record_schedule_tue_1,
					record_schedule_tue_2, record_schedule_wed_0,
					record_schedule_wed_1, record_schedule_wed_2,
					record_schedule_thu_0, record_schedule_thu_1,
					record_schedule_thu_2, record_schedule_fri_0,
					record_schedule_fri_1, record_schedule_fri_2,
					record_schedule_sat_0, record_schedule_sat_1,
					record_schedule_sat_2, record_sd_status, sdtotal, sdfree);

		}

	}

	// CallBack_PTZParams

	public void CallBack_PTZParams(String did, int led_mod,
			int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate,
			int ptz_patrul_up_rate, int ptz_patrol_down_rate,
			int ptz_patrol_left_rate, int ptz_patrol_right_rate,
			int disable_preset) {
		LogUtils.INSTANCE.d("ddd", "CallBack_PTZParams");
	}

	// CallBack_AlarmNotify

	public void CallBack_AlarmNotify(String did, int alarmtype) {
		LogUtils.INSTANCE.d("tag", "callBack_AlarmNotify did:" + did
				+ " alarmtype:" + alarmtype);

	}

	/**
	 * Shifts the current moment by the given number of days, letting Calendar roll months and
	 * years. For example, -1 on the first day of a month gives the last day of the month before,
	 * with the time of day kept. The result is formatted as "yyyy-MM-dd HH:mm:ss".
	 */
	public String dateAdd(int days) {

		Calendar canlendar = Calendar.getInstance();// java.util包

		canlendar.add(Calendar.DATE, days);// 日期减 如果不够减会将月变动

		SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@SuppressWarnings("unused")
		String enddate = sdfd.format(canlendar.getTime());

		return sdfd.format(canlendar.getTime());

	}

	// CallBack_H264Data

	public void CallBack_H264Data(String did, byte[] h264, int type, int size,
			int timestamp, short frmNo, int sessid, int version) {
		// Only logs the session and version. The frame data is not forwarded anywhere.
		LogUtils.INSTANCE.d(TAG, "h264 sessid:" + sessid + " version:" + version);
	}

	/**
	 * Static, so the listener registered through setSDCardInterface stays in place across service
	 * instances until it is replaced or set to null.
	 */
	private static SDCardInterface sCardInterface;

	/**
	 * The contract an SD-card screen implements to receive record-schedule results forwarded by
	 * CallBack_RecordSchParams.
	 */
	public interface SDCardInterface {
		void callBackSetSystemParamsResult(String did, int paramType,
				int result);

		void callBackRecordSchParams(String did, int record_cover_enable,
				int record_timer, int record_size, int record_time_enable,
				int record_schedule_sun_0, int record_schedule_sun_1,
				int record_schedule_sun_2, int record_schedule_mon_0,
				int record_schedule_mon_1, int record_schedule_mon_2,
				int record_schedule_tue_0, int record_schedule_tue_1,
				int record_schedule_tue_2, int record_schedule_wed_0,
				int record_schedule_wed_1, int record_schedule_wed_2,
				int record_schedule_thu_0, int record_schedule_thu_1,
				int record_schedule_thu_2, int record_schedule_fri_0,
				int record_schedule_fri_1, int record_schedule_fri_2,
				int record_schedule_sat_0, int record_schedule_sat_1,
				int record_schedule_sat_2, int record_sd_status, int sdtotal,
				int sdfree);
	}

	/**
	 * Replaces any earlier listener. Passing null stops the forwarding in
	 * CallBack_RecordSchParams.
	 */
	public static void setSDCardInterface(SDCardInterface si) {

		sCardInterface = si;

	}

	/**
	 * Static registration, like setSDCardInterface. Passing null silences
	 * CallBack_RecordFileSearchResult.
	 */
	public static void setPlayBackTFInterface(PlayBackTFInterface pbtfi) {

		playBackTFInterface = pbtfi;

	}

	public interface PlayBackTFInterface {
		void callBackRecordFileSearchResult(String did, String filename,
				int size, int recordcount, int pagecount, int pageindex,
				int pagesize, int bEnd);
	}

	private static PlayBackTFInterface playBackTFInterface;

	// CallBack_RecordFileSearchResult

	public void CallBack_RecordFileSearchResult(String did, String filename,
			int size, int recordcount, int pagecount, int pageindex,
			int pagesize, int bEnd) {
		LogUtils.INSTANCE
				.d(TAG,
						"CallBack_RecordFileSearchResult did: " + did
								+ " filename: " + filename + " size: " + size
								+ " recordcount :" + recordcount
								+ "pagecount: " + pagecount + "pageindex:"
								+ pageindex + "pagesize: " + pagesize);
		// Each search result is forwarded one record at a time with its paging fields and the bEnd
		// flag unchanged. It is dropped when no playback listener is registered.
		if (playBackTFInterface != null) {

			playBackTFInterface.callBackRecordFileSearchResult(did, filename,
					size, recordcount, pagecount, pageindex, pagesize, bEnd);
		}

	}

	// CallBack_PlaybackVideoData
	public void CallBack_PlaybackVideoData(String did, byte[] videobuf,
			int h264Data, int len, int width, int height, int time,
			int streamid, int FrameType, int originFrameLen) {

		// Only logs the frame size. Playback frames are not handed to h264VideodataInterface or to
		// any screen.
		LogUtils.INSTANCE.d("info", "---playback  len:" + len + " width:"
				+ width + " height:" + height);
	}

	/**
	 * Keyed by String. The setter stores the caller's map object itself, so later changes the
	 * caller makes to that map are seen through this field.
	 */
	private static Map<String, H264VideoDataInterface> h264VideodataInterface;

	public static void setH264VideoDataInterface(
			Map<String, H264VideoDataInterface> face) {

		h264VideodataInterface = face;

	}

	public interface H264VideoDataInterface {

		void setBackVideoData(String did, byte[] buf, int h264Data, int len,
				int width, short frameCount, int totalSize);
	}

	// VideoData
	public void VideoData(String did, byte[] videobuf, int h264Data, int len,
			int width, int height, int time, short miniStamp, int sessid,
			int version, int orilen) {

		// The counter wraps to 0 after it reaches 40, so it never grows beyond 40.
		videoDataCount++;
		if (videoDataCount == 40) {
			LogUtils.INSTANCE.d(TAG, "------VideoData----123:"
					+ videoControlDao + " time:" + time + " miniStamp:"
					+ miniStamp + " i:" + videoDataCount);
			videoDataCount = 0;
		}

		// Only videoControlDao receives live frames. The counter above affects logging only.
		if (videoControlDao != null) {

			videoControlDao.setVideoData(did, videobuf, h264Data, len, width,
					height, time, miniStamp, sessid, version);
		}

	}

	// callBackAlermMessage

	public void CallBackAlermMessage(String did, String name, int headcmd,
			int selfcmd, int linkpreset, int sensortype, int sensoraction,
			int channel, int sensorid1, int sensorid2, int sensorid3) {
		LogUtils.INSTANCE.d("info", "CallBackAlermMessage=====shix name:"
				+ name + "  headcmd:" + headcmd + "  selfcmd:" + selfcmd
				+ "  linkpreset:" + linkpreset + "  sensortype:" + sensortype
				+ "   sensoraction:" + sensoraction + "   channel:" + channel
				+ "  sensorid1:" + sensorid1 + "  sensorid2" + sensorid2
				+ "  sensorid3:" + sensorid3);
	}

	public interface SensorAlrmLogBackInterface {
		void AlrmLogBack(String did, String alarmdvsname, int headcmd,
				int sensortype, int sensorid3, int linkPreset, int sensorid1,
				int totalcontent, int nowCount);
	}

	// CallBackAlermLogList

	public void CallBackAlermLogList(String did, String alarmdvsname, int cmd,
			int armtype, int dvstype, int actiontype, int time, int nowCount,
			int nCount) {

		LogUtils.INSTANCE
				.e("info",
						"传感器报警列表返回--shix  did:" + did + "  alarmdvsname:"
								+ alarmdvsname + "  cmd:" + cmd + "  armtype:"
								+ armtype + "  dvstype:" + dvstype
								+ "  actiontype:" + actiontype + "  time:"
								+ time + "  nowCount:" + nowCount + "  nCount:"
								+ nCount);

	}

	// CallBackTransJson

	public void CallBackTransJson(String msg) {
		LogUtils.INSTANCE.d(TAG, "CallBackTransJson" + msg);
	}

	// CallBackOriFramLen

	public void CallBackOriFramLen(String uid, int len) {

	}

	// CallBackTransCMDString

	public void CallBackTransCMDString(String ret) {
		// Passes the raw command reply string unchanged to every registered screen's
		// callBackFileLists. guideNextDao, viewPagerUserDao and guideLastPageDao are not in this
		// list, so they never see these replies.
		LogUtils.INSTANCE.e(TAG,
				"CallBackTransCMDString-------->ret:" + ret);
		if (downloadDao != null) {
			downloadDao.callBackFileLists(ret);
		}
		if (videoPlayDao != null) {
			videoPlayDao.callBackFileLists(ret);
		}
		if (videoControlDao != null) {
			videoControlDao.callBackFileLists(ret);
		}
		if (resulutionActivity != null) {
			resulutionActivity.callBackFileLists(ret);
		}

		if (settingParamsActity != null) {
			settingParamsActity.callBackFileLists(ret);
		}
		if (settingFirmwareActivity != null) {
			settingFirmwareActivity.callBackFileLists(ret);
		}
		if (settingConnectInputPwdActivity != null) {
			settingConnectInputPwdActivity.callBackFileLists(ret);
		}

		if (settingConnectActivity != null) {
			settingConnectActivity.callBackFileLists(ret);
		}

		if (settingHelpDao != null) {
			settingHelpDao.callBackFileLists(ret);
		}
		if (settingHotspotDao != null) {
			settingHotspotDao.callBackFileLists(ret);
		}

		if (firmwareDownloadingDao != null) {
			firmwareDownloadingDao.callBackFileLists(ret);
		}

	}

	// CallBackTransferCamList

	public void CallBackTransferCamList(String did, String camName,
			int camNum, int bEnd, String camDid, String camUser, String camPwd) {
		LogUtils.INSTANCE.d(TAG, "CallBackTransferCamList");
	}

	// CallBackTransferMessage
	// 透传接口的内容

	public void CallBackTransferMessage(String did, String resultPbuf,
			int cmd, int sensorid1, int sensorid2, int sensorid3,
			int sensortype, int sensorstatus, int presetid, int index) {
	}

	// AudioData

	public void AudioData(byte[] pcm, int len) {

	}

	// SearchResult
	// APP端局域网搜索的接口
	// 以下回传值为设备端回传

	public void SearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {

		// LAN search hits go to the eight listeners below that handle device discovery. Download,
		// playback, quality, settings, firmware and help screens do not receive them.
		LogUtils.INSTANCE.d(TAG, "SearchResult: " + strIpAddr + " " + port
				+ "strName:" + strName + " id:" + strDeviceID);
		if (guideLastPageDao != null) {

			guideLastPageDao.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
		if (viewPagerUserDao != null) {

			viewPagerUserDao.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
		if (settingConnectActivity != null) {
			settingConnectActivity.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}

		if (guideNextDao != null) {

			guideNextDao.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}

		if (videoControlDao != null) {
			videoControlDao.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
		if (settingConnectInputPwdActivity != null) {

			settingConnectInputPwdActivity.setSearchResult(cameraType, strMac,
					strName, strDeviceID, strIpAddr, port);
		}
		if (settingHotspotDao != null) {
			settingHotspotDao.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}

		if (firmwareDownloadingDao != null) {
			firmwareDownloadingDao.setSearchResult(cameraType, strMac, strName,
					strDeviceID, strIpAddr, port);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.INSTANCE.e(TAG,
				"+++ onBind() ++");
		// Returns a new ControllerBinder on every bind, but each one hands back this same service.
		// All bound screens therefore share its listener slots and managers.
		return new ControllerBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtils.INSTANCE.e(TAG,
				"+++ onUnbind() ++");

		// Listener fields are not cleared here, so each screen has to call unbindSetNull itself to
		// stop receiving events.
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.INSTANCE.e(TAG,
				"+++ onStartCommand +++");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		LogUtils.INSTANCE.e(TAG,
				"+++ onCreate() ++");

		super.onCreate();
		// Hands this service to NativeCaller as its callback context before any of the fields
		// below are built. None of the callback methods in this class is called from Java code
		// within the class.
		NativeCaller.PPPPSetCallbackContext(this);

		context = this;
		// This handler must exist before any MessageNotify or PPPPMsgNotify call, since both use
		// it without a null check.
		ppppMsgHandler = new NotifyMsgHandlerUtil(context);

		// 下载和存储
		mDownloadManager = new DownloadManager(this);

		dbUtil = DatabaseUtil.getInstance(context);

		// wifi receiver
		wifiReceiver = new WifiReceiver(context);
		// Gives the receiver a reference back to this service so it can report network changes
		// through the WifiBroadcastDao methods.
		wifiReceiver.setService(this);

		shareUploadUtil = new QShareUploadUtil(context);
		// Installs the default share listener. shareUploadUtil must already be built at this
		// point, because setOnShareUploadListener dereferences it.
		setOnShareUploadListener(null);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registers for network-state and scan-result broadcasts. onDestroy unregisters the same
		// receiver, so the two calls must stay paired.
		registerReceiver(wifiReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.INSTANCE.e(TAG,
				"BridgeService onDestroy()");

		// Calls setUnbindReceiver with this service's class name, then unregisters the receiver
		// that was registered in onCreate. Unregistering a receiver that was never registered
		// would throw IllegalArgumentException.
		wifiReceiver.setUnbindReceiver(BridgeService.class.getName());
		unregisterReceiver(wifiReceiver);
	}

	/**
	 * Handles the server's firmware-version reply. If the reply is newer and the user preference
	 * "pref_fireware_update_status" is on, it downloads the file; otherwise it only logs.
	 */
	class FirewareUpdate implements FirewareUpdateDao {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String ret) {
			// 判断固件版本

			LogUtils.INSTANCE
					.d(TAG, ">>>从服务器下载数据成功");

			// Reads aFEntity.cVersion before replacing aFEntity, so aFEntity must already be
			// non-null, as networkConnected ensures.
			aFEntity = JsonAnalyticalUtil.analyFirmwareVersionJson(context,
					ret, aFEntity.cVersion);
			LogUtils.INSTANCE.d(TAG, "固件json信息:" + aFEntity);

			int firewareVer = FormatUtil.isNewFirmwareVersion(
					aFEntity.cVersion, aFEntity.version);

			// A result of 1 from isNewFirmwareVersion is treated as "server version is newer". Any
			// other value falls through to the "already latest" log.
			if (firewareVer == 1) {
				boolean firewareToggle = SharePreferencesUtil.getBoolean(
						context, "pref_fireware_update_status", false);
				if (firewareToggle) {
					String server = aFEntity.download_server;
					String fileUrl = aFEntity.download_file;
					final String downUrl = "http://" + server + fileUrl;
					String fileDownName = fileUrl.substring(
							fileUrl.lastIndexOf("/") + 1, fileUrl.length());

					// 替换版本用的数据
					HttpUtils http = new HttpUtils();

					// The download callbacks only log progress and the saved path. Nothing in the
					// service's state changes when the download finishes.
					http.download(downUrl, ConstantUtil.UpdateUrl
							+ fileDownName, true, false,
							new RequestCallBack<File>() {

								@Override
								public void onStart() {
									LogUtils.INSTANCE
											.i(TAG,
													">>>开始下载网上固件");
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
									LogUtils.INSTANCE
											.i(TAG,
													">>>总大小:"
															+ total
															+ " current:"
															+ current);
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									String url = responseInfo.result.getPath();
									LogUtils.INSTANCE.i(TAG,
											">>>下载成功url:" + url);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtils.INSTANCE.d(TAG,
											"错误:" + error + " 信息:" + msg);
									if (msg.contains("downloaded completely")) {

									}
								}

							});
				}

			} else {
				LogUtils.INSTANCE.e(TAG,
						">>>当前已经是最新的固件版本");
			}
		}

		@Override
		public void onFailure(String msg) {
			LogUtils.INSTANCE.e(TAG, "获取失败:" + msg);

		}

		@Override
		public void getUpdareContent(String ret) {

		}

	}

	/**
	 * Lets a bound client reach the service object directly, so that it can call the setXxx
	 * registration methods.
	 */
	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	/**
	 * Requests four system-parameter groups for one fixed device id through NativeCaller.
	 */
	void Test() {
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 4);
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 14);
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 20);
		NativeCaller.PPPPGetSystemParams("OBJ-000165-PBKMW", 2);
	}

	/**
	 * Removes queued downloads one by one, skipping null or empty entries. finishDownFile passes
	 * the file paths it read from the database here.
	 */
	public void delDownloading(ArrayList<String> urls) {
		for (int i = 0; i < urls.size(); i++) {
			try {
				// Waits 10 ms before each deletion. An interrupt only prints its stack trace, and
				// the loop carries on.
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(urls.get(i))) {
				getmDownloadManager().deleteTask(urls.get(i));
			}
		}
	}

	public void delDownloading(String urls) {
		if (!TextUtils.isEmpty(urls)) {
			getmDownloadManager().deleteTask(urls);
		}
	}

	/**
	 * Starts the manager if it is idle. If it is already running, it rebroadcasts all of its tasks
	 * instead, so screens that open later can catch up on the queue.
	 */
	public void startDownloading() {
		if (!getmDownloadManager().isRunning()) {
			getmDownloadManager().startManage();
		} else {
			getmDownloadManager().reBroadcastAddAllTask();
		}
	}

	/**
	 * Queues only entries whose URL is not empty, is not already a task in the manager, and whose
	 * status is not ConstantUtil.SUCCESS. For example, from three entries where one has succeeded
	 * and one is already queued, only one task is added.
	 */
	public void addDownloading(ArrayList<DownloadInfo> m) {
		LogUtils.INSTANCE.d(TAG, "addDownloading:"
				+ getmDownloadManager().getDownloadingTaskCount());
		for (int i = 0; i < m.size(); i++) {
			DownloadInfo info = m.get(i);
			String url = m.get(i).getDownloadUrl();
			int status = m.get(i).getDownstatus();
			// 已下载完成(状态5)或已在队列中的不再添加
			if (!TextUtils.isEmpty(url) && !getmDownloadManager().hasTask(url)
					&& status != ConstantUtil.SUCCESS) {
				LogUtils.INSTANCE.d(TAG, "Starting download:" + url);
				// Each added task gets its own DowloadTaskListenHandler. All of them share the
				// service's downList, taskList and dbUtil.
				getmDownloadManager().addTask(info,
						new DowloadTaskListenHandler());
			} else {
				LogUtils.INSTANCE.d(TAG, "Already downloaded:" + url);
			}
		}
	}

	private void stopDownloading() {
		getmDownloadManager().close();
	}

	/**
	 * Keeps the database, downList, taskList and the open download screen in step with each task's
	 * progress, completion or failure.
	 */
	private class DowloadTaskListenHandler implements DownloadTaskListener {

		@Override
		public void updateProcess(DownloadTask task) {
			LogUtils.INSTANCE.d(TAG, "taskListener-->updateProcess:"
					+ task.getDownloadSize());
			if (downloadDao != null) {
				downloadDao.callBackUpdate(task);
			}
		}

		@Override
		public void preDownload(DownloadTask task) {
			LogUtils.INSTANCE.d(TAG, "taskListener-->preDownload:"
					+ task.getDownloadSize());
			if (downloadDao != null) {
				downloadDao.callBackPreDownload(task);

			}
		}

		@Override
		public void finishDownload(DownloadTask task) {
			// finishDownFile runs first, so the database status, the in-memory lists and the
			// manager are already updated by the time the local-file record is written and screens
			// are told.
			boolean isFinish = finishDownFile(task);
			// 下载成功
			String fileName = task.getDownloadInfo().getFileName();
			String snapUrl = task.getDownloadInfo().getSnapUrl();
			String duration = task.getDownloadInfo().getDuration();
			String downUrl = task.getDownloadInfo().getDownloadUrl();
			String downName = task.getDownloadInfo().getDownFileName();
			LogUtils.INSTANCE.d(TAG, "taskListener-->finishDownload:"
					+ "fileName:" + fileName + " downName:" + downName
					+ " downUrl:" + downUrl);

			// 插入数据库记录，更新列表
			CommonUtil.downImageUtil(snapUrl, downName, ConstantUtil.downloadUrl);

			// The video path is ConstantUtil.downloadUrl + downName, and the snapshot path is the
			// same folder with CommonUtil.convertSnapName applied to downName.
			dbUtil.open();
			dbUtil.createLocal(fileName, duration, downName,
					ConstantUtil.downloadUrl + downName, ConstantUtil.downloadUrl
							+ CommonUtil.convertSnapName(downName));
			dbUtil.close();
			if (downloadDao != null) {
				downloadDao.callBackFinish(task, isFinish);
			}

			// The user notice fires only when this completion emptied the manager, not after every
			// file.
			if (isFinish) {
				// 提示用户下载任务完成
				if (oCallBack != null) {
					oCallBack.downCallBack(fileName, snapUrl);
				}
			}
		}

		/**
		 * Marks one file as done in the database, in downList and in the manager. It then advances
		 * its task's counter, and returns true only if the manager has no tasks left afterwards.
		 */
		private boolean finishDownFile(DownloadTask task) {
			boolean isFinish = false;

			dbUtil.open();
			dbUtil.updateDownStatus(task.getUrl(), ConstantUtil.SUCCESS);
			dbUtil.close();

			// Compares every entry in downList with the task's URL, so duplicates of the same URL
			// are all marked SUCCESS.
			for (int i = 0; i < downList.size(); i++) {
				DownloadInfo info = downList.get(i);
				final String url = info.getDownloadUrl();
				if (url.equals(task.getUrl())) {
					// 改变本地队列中的状态
					downList.get(i).setDownstatus(ConstantUtil.SUCCESS);
				}
			}
			// Takes the task out of the manager before the total count is checked at the end.
			// Without this step, isFinish could never become true.
			getmDownloadManager().completeTask(task);
			int num = task.getDownloadInfo().getTasknum();
			for (int i = 0; i < taskList.size(); i++) {
				if (taskList.get(i).getTaskNum() == num) {
					// 设置成功,回调设置成功
					int current = taskList.get(i).getTaskCurrent();
					int total = taskList.get(i).getTaskCount();
					// The counter never goes past the total. For example, at current 2 of 3 it
					// becomes 3, which equals the total, so the task is marked TASKSUCCESS. At 1
					// of 3 it only moves to 2.
					int updateCurrentItem = current + 1;
					if (updateCurrentItem <= total) {
						taskList.get(i).setTaskCurrent(updateCurrentItem);
					}
					if (updateCurrentItem == total) {
						// 替换状态为完成
						taskList.get(i).setTaskStatus(ConstantUtil.TASKSUCCESS);
						taskList.get(i).setTaskCurrent(updateCurrentItem);
						// For tasks whose platform is not "Phone", the completed status and count
						// are saved in the database. "Phone" tasks are removed entirely instead:
						// their queued downloads, database rows and list entry.
						if (!taskList.get(i).getTaskDownPlaform()
								.equals("Phone")) {

							dbUtil.open();
							dbUtil.updateTaskStatus(num, ConstantUtil.TASKSUCCESS, updateCurrentItem);
							dbUtil.close();
						} else {
							ArrayList<String> urlsList = new ArrayList<String>();
							// 手机端任务只需要删除数据库中的任务和文件内容即可
							dbUtil.open();
							Cursor cursor = dbUtil
									.queryDownFileWithNum(taskList.get(i)
											.getTaskNum());
							// The file paths are collected before deleteDownFileWithNum runs,
							// because that call removes the rows the cursor reads.
							while (cursor.moveToNext()) {
								final String downPath = cursor
										.getString(cursor
												.getColumnIndex("filePath"));
								urlsList.add(downPath);
							}
							delDownloading(urlsList);
							
							dbUtil.deleteTaskWithNum(taskList.get(i).getTaskNum());
							dbUtil.deleteDownFileWithNum(taskList.get(i).getTaskNum());
							if (cursor != null) {
								cursor.close();
							}
							
							dbUtil.close();
							// If a download screen is open, it receives the paths and the list
							// index and is left to clean up. Otherwise the task and its downList
							// entries are removed here.
							if (downloadDao != null) {
								downloadDao.callBackDownFileLocal(urlsList, i);
							} else {
								delTaskMission(taskList.get(i),
										BridgeService.this.context);
								taskList.remove(i);
							}
							LogUtils.INSTANCE.d(TAG, "taskList:" + taskList);

						}
					}
				}
			}
			// isFinish is based only on the manager's total task count after completeTask. It does
			// not depend on the task group counters above.
			if (getmDownloadManager().getTotalTaskCount() == 0) {

				LogUtils.INSTANCE.d(TAG, "CLOSE DOWNLOAD MODEL!!!!");
				isFinish = true;
			}
			return isFinish;
		}

		/**
		 * Deletes a task's file rows and task row, then removes that task's entries from downList.
		 * It gets dbUtil from DatabaseUtil.getInstance if the field is null.
		 */
		public void delTaskMission(final TaskInfo info, final Context context) {
			int taskNum = info.getTaskNum();
			if (dbUtil == null) {
				LogUtils.INSTANCE.d(TAG, "dbUtil: NEW");
				dbUtil = DatabaseUtil.getInstance(context);
			}
			LogUtils.INSTANCE.d(TAG, "dbUtil:" + dbUtil);

			dbUtil.open();
			dbUtil.deleteDownFileWithNum(taskNum);
			dbUtil.deleteTaskWithNum(taskNum);
			dbUtil.close();

			for (int i = 0; i < downList.size(); i++) {
				DownloadInfo downInfo = downList.get(i);
				int task = downInfo.getTasknum();

				if (task == taskNum) {
					downList.remove(i);
					// Steps back after each removal so the element that shifts into slot i is
					// checked too. For example, with task numbers [7, 7, 8] and taskNum 7, both 7s
					// are removed.
					i--;
				}
			}
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			LogUtils.INSTANCE.d(TAG,
					"Error:" + error + " url:" + task.getUrl());
			// 当文件已存在时删除列表的数据项
			if (error != null) {
				if (!(error instanceof FileAlreadyExistException)) {
					// 下载失败 改变下载状态
					for (int i = 0; i < taskList.size(); i++) {
						// Every task group containing this file is set to TASKFAILURE in memory
						// and in the database. Then all tasks in the manager are paused, not just
						// this one.
						if (taskList.get(i).getTaskNum() == task
								.getDownloadInfo().getTasknum()) {
							// 设置成失败状态
							taskList.get(i).setTaskStatus(ConstantUtil.TASKFAILURE);
							dbUtil.open();
							dbUtil.updateTaskStatus(task.getDownloadInfo()
									.getTasknum(), ConstantUtil.TASKFAILURE);
							dbUtil.close();
						}
					}
					// 下载失败暂停全部任务
					getmDownloadManager().pauseAllTask();
				} else {
					// 如果是该错误是文件已存在，直接插入任务列表完成任务
					finishDownFile(task);
					// 下载成功
					String name = task.getDownloadInfo().getFileName();
					String snapUrl = task.getDownloadInfo().getSnapUrl();
					String duration = task.getDownloadInfo().getDuration();
					String downUrl = task.getDownloadInfo().getDownloadUrl();
					String downName = task.getDownloadInfo().getDownFileName();
					dbUtil.open();
					Cursor cursor = dbUtil
							.queryLocalFile(ConstantUtil.downloadUrl + downName);
					// The local record and snapshot are created only when no row exists for this
					// path yet, so repeated "file already exists" errors do not add duplicate
					// entries.
					if (cursor.getCount() == 0) {
						CommonUtil.downImageUtil(snapUrl, downName,
								ConstantUtil.downloadUrl);
						dbUtil.createLocal(name, duration, downName,
								ConstantUtil.downloadUrl + downName,
								ConstantUtil.downloadUrl
										+ CommonUtil.convertSnapName(downName));
					}
					if (cursor != null) {
						cursor.close();
					}
					dbUtil.close();
				}

				// The screen is told about both kinds of error, including the file-exists case
				// that was already completed above.
				if (downloadDao != null) {
					downloadDao.callBackErrorDownload(task, error);

				}
			}
		}
	}

	/**
	 * Both are set only by the default share listener, when an upload starts and when it fails or
	 * succeeds. This class never reads them.
	 */
	private long startTime;
	private long shareEndTime;

	/**
	 * The default upload listener. It updates each matching taskList entry and its database row,
	 * reports the share result through MtaMonitorCenterUtil, and then forwards the event to the
	 * download screen if one is registered.
	 */
	private QShareUploadUtil.OnShareUploadListener onShareUploadListener = new QShareUploadUtil.OnShareUploadListener() {
		@Override
		public void onUploadProgress(int taskNo, int fileCount,
				int uploadIndex, int progress) {
			LogUtils.INSTANCE.d(TAG, "taskNo:" + taskNo + " fileCount:"
					+ fileCount + " uploadIndex:" + uploadIndex + " progress:"
					+ progress + " downloadDao:" + downloadDao);
			if (downloadDao != null) {
				downloadDao.onUploadProgress(taskNo, fileCount, uploadIndex,
						progress);
			}
		}

		@Override
		public void onUploadFailed(int taskNo, int uploadIndex, int err,
				String msg) {
			// Every taskList entry with this task number is set to UPLOADFAILURE and saved. A
			// failure report with its task URL and count is sent for each match.
			LogUtils.INSTANCE.d(TAG, "taskNo:" + taskNo + " uploadIndex:"
					+ uploadIndex + " uploadIndex:" + uploadIndex);
			for (int i = 0; i < taskList.size(); i++) {
				if (taskList.get(i).getTaskNum() == taskNo) {
					// 直接设置失败状态
					taskList.get(i).setTaskStatus(ConstantUtil.UPLOADFAILURE);
					dbUtil.open();
					dbUtil.updateTaskStatus(taskNo, ConstantUtil.UPLOADFAILURE);
					dbUtil.close();
					shareEndTime = System.currentTimeMillis();
					MtaMonitorCenterUtil.sendShareFail(BridgeService.this.context,
							taskList.get(i).getTaskUrl(), taskList.get(i)
									.getTaskCount());

				}
			}
			if (downloadDao != null) {
				downloadDao.onUploadFailed(taskNo, uploadIndex, err, msg);
			}
		}

		@Override
		public void onUploadSucceed(int taskNo, List<String> urls) {
			LogUtils.INSTANCE.d(TAG, "onUploadSucceed-->taskNo:" + taskNo
					+ " urls:" + urls + " urls.size::" + urls.size()
					+ " downloadDao:" + downloadDao);
			// Joins the URLs with commas and no trailing comma. For example, ["a", "b", "c"] gives
			// "a,b,c", and an empty list gives an empty string.
			String urlString = "";
			for (int j = 0; j < urls.size(); j++) {
				if (j == urls.size() - 1) {
					urlString += urls.get(j);
				} else {
					urlString += urls.get(j) + ",";
				}
			}
			LogUtils.INSTANCE.d(TAG, "taskNo-->urlString:" + urlString);

			for (int i = 0; i < taskList.size(); i++) {
				if (taskList.get(i).getTaskNum() == taskNo) {
					// 设置成功,回调设置成功
					taskList.get(i).setTaskStatus(ConstantUtil.UPLOADSUCCESS);
					taskList.get(i).setTaskShareUrl(urlString);

				}
			}
			shareEndTime = System.currentTimeMillis();
			MtaMonitorCenterUtil.sendShareSuc(BridgeService.this.context);

			// The database gets the success status, the number of returned URLs as the count, and
			// the joined URL string in a single update.
			dbUtil.open();
			// 更新数据库列表
			dbUtil.updateTaskStatus(taskNo, ConstantUtil.UPLOADSUCCESS, urls.size(),
					urlString);
			dbUtil.close();

			if (downloadDao != null) {
				downloadDao.onUploadSucceed(taskNo, urls);
			}
		}

		@Override
		public void onStartUpload(int taskNo) {
			// Only the in-memory status changes to UPLOADING. No database row is written until the
			// upload fails or succeeds.
			for (int i = 0; i < taskList.size(); i++) {
				if (taskList.get(i).getTaskNum() == taskNo) {
					// 替换状态为分享状态
					taskList.get(i).setTaskStatus(ConstantUtil.UPLOADING);
				}
			}

	        startTime = System.currentTimeMillis();

			if (downloadDao != null) {
				downloadDao.onStartUpload(taskNo);
			}
		}

	};
	
    public DownloadManager getmDownloadManager() {
		return mDownloadManager;
	}

	public QShareUploadUtil getShareUploadUtil() {
		return shareUploadUtil;
	}

	// 传入null时使用默认的上传监听
	public void setOnShareUploadListener(
			QShareUploadUtil.OnShareUploadListener listener) {
		// A non-null listener replaces the default one entirely, so taskList and database updates
		// for uploads stop until null is passed again to restore the default.
		if (listener != null) {
			shareUploadUtil.setOnShareUploadListener(listener);
		} else {
			shareUploadUtil.setOnShareUploadListener(onShareUploadListener);
		}
	}

	@Override
	public void networkConnected(String info) {
		// A firmware check runs only when the app is not in the foreground. It uses the version
		// info saved in preferences and starts only if a current version string is present.
		boolean isForeground = isAppOnForeground();
		LogUtils.INSTANCE.d(TAG, "连接到网络:" + info + " 程序是否在前台:"
				+ isForeground);
		if (!isForeground) {
			// 检查固件更新,参数:服务器返回版本号,本机版本号
			aFEntity = SharePreferencesUtil.appFirmwareVersionOperate(context,
					SharePreferencesUtil.SP_SELECT_OPERATE, null, true);
			// A null cVersion skips the server query, so FirewareUpdate never runs with a missing
			// local version.
			if (aFEntity.cVersion != null) {
				new HttpUtil().getServerFirmwareVersion(context,
						aFEntity.cVersion, new FirewareUpdate());
			}
		}
	}

	/**
	 * Returns true when a running process named after this app's package has
	 * IMPORTANCE_FOREGROUND. If the system returns no process list, the result is false.
	 */
	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return result;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The remaining WifiBroadcastDao callbacks do nothing here. Only networkConnected reacts to
	 * the receiver.
	 */
	@Override
	public void wifiConnecting() {

	}

	@Override
	public void wifiConnected() {

	}

	@Override
	public void wifiDisconnected() {

	}

	@Override
	public void networkConnecting(String info) {

	}

	@Override
	public void networkDisconnected(String info) {

	}

	@Override
	public void retDistected() {

	}

	@Override
	public void scanResultAvailable() {

	}

}
