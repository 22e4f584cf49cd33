/*
 * Builds short text reports of connection and upload outcomes and sends each one as a custom
 * key-value event through StatService. Every send method except sendShareSuc composes its text
 * with handleSendMsg, which joins a prefix and a detail and appends the phone model and SDK level.
 * The text goes into a Properties under the key "value" and passes to sendMsgToServer, which posts
 * the tracking call to run four seconds later. sendShareFail builds its detail from summed file
 * sizes and takes its prefix from the network label given by getNetworkSytle.
 */
package com.evroren.www.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evroren.www.util.log.LogUtils;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.Properties;

/**
 * 统计上报工具类
 */
public class MtaMonitorCenterUtil {

	public final static String SUC_LIVE_WIFI = "直播成功";
	public final static String SUC_SETTING_WIFI = "设置WIFI成功";
	public final static String SUC_GUIDE_WIFI = "引导页WIFI成功";

	public final static String ERROR_LIVE_FAIL = "直播连接失败";
	public final static String ERROR_LIVE_OUTTIME = "直播超时";
	public final static String ERROR_SET_FAIL = "设置页连接失败";
	public final static String ERROR_SET_OUTTIME = "设置页超时";
	public final static String ERROR_GUIDE_FAIL = "引导页连接失败";
	public final static String ERROR_GUIDE_OUTTIME = "引导页超时";

	private static final String TAG = "MtaMonitorCenterUtil";
	/**
	 * AP连接成功 sendApSuc
	 * 
	 * @param context
	 * @param ms
	 */
	public static void sendApSuc(Context context,String ms,String msg){
		// Parts are joined with single spaces, e.g. ms "wifi" and msg "ok" give "wifi ok",
		// followed by the model and then the SDK level.
		String strMsg = handleSendMsg(ms,msg);
		
		Properties prop = new Properties();
		prop.put("value", strMsg);
		// The event name is what separates AP success, AP failure, station success and station
		// failure, since all four carry only the one "value" text.
		sendMsgToServer(context, "CONNECT_AP_SUCCESS",prop);
	}
	
	/**
	 * AP连接 失败 sendApFail
	 * 
	 * @param context
	 * @param ms
	 */
	public static void sendApFail(Context context,String ms,String error){
		String strMsg = handleSendMsg(ms, error);
		
		Properties prop = new Properties();
		prop.put("value", strMsg);
		sendMsgToServer(context, "CONNECT_AP_FAILED",prop);
	}
	/**
	 * 通过客户端连接的wifi成功 sendStationSuc
	 * 
	 * @param context
	 * @param ms
	 */
	public static void sendStationSuc(Context context,String ms,String msg){
		String strMsg = handleSendMsg(ms, msg);
		
		Properties prop = new Properties();
		prop.put("value", strMsg);
		sendMsgToServer(context, "CONNECT_STATION_SUCCESS",prop);
	}
	
	/**
	 * 通过客户端连接的wifi失败 sendStationFail
	 * 
	 * @param context
	 * @param ms
	 */
	public static void sendStationFail(Context context,String ms,String error){
		String strMsg = handleSendMsg(ms, error);
		
		Properties prop = new Properties();
		prop.put("value", strMsg);
		sendMsgToServer(context, "CONNECT_STATION_FAILED",prop);
	}
	/**
	 * 服务器上传成功 sendShareSuc
	 * 
	 * @param context
	 */
	public static void sendShareSuc(Context context){
		LogUtils.INSTANCE.d(TAG, ">>>mta监测信息: 上传完成");
		// No properties are sent, so only the event name is recorded, and nothing is logged
		// through handleSendMsg.
		sendMsgToServer(context, "SHARE_VIDEO_SUCCESS",null);
	}
	/**
	 * 服务器上传失败 sendShareFail
	 * 
	 * @param context
	 * @param images
	 * @param videoCount
	 */
	public static void sendShareFail(Context context,String images,int videoCount){
		// The detail is the total byte length of the listed files followed by the video count,
		// e.g. files of 100 and 50 bytes with videoCount 2 give "150 2".
		String filesSize = getFilesSize(images) + " " + videoCount;
		
		// The current network label is used as the prefix, so the result reads like "wifi 150 2"
		// plus model and SDK level.
		String strMsg = handleSendMsg(getNetworkSytle(context), filesSize);
		
		Properties prop = new Properties();
		prop.put("value", strMsg);
		sendMsgToServer(context, "SHARE_VIDEO_FAIL",prop);
	}
	
	private static void sendMsgToServer(final Context context,final String type,final Properties prop){
		// new Handler() binds to the calling thread's Looper, so callers must be on a thread that
		// has one. The event is tracked 4000 ms later, and the Context and Properties stay
		// referenced until then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				StatService.trackCustomKVEvent(context, type,prop);
			}
		}, 4000);
	}

	/**
	 * 获取sd卡中文件的大小 Size
	 * @param filesUrl
	 * @return
	 */
	public static long getFilesSize(String filesUrl){
		// A null argument gives 0. Each comma-separated entry counts as a path, and File.length()
		// gives 0 for a path that does not exist, so an empty string also gives 0.
		long size = 0;
		if (filesUrl !=null) {
			String[] videoUrl = filesUrl.split(",");
			for (int i = 0; i < videoUrl.length; i++) {
				File file = new File(videoUrl[i]);
				size += file.length();
			}
			return size;
		}
		return size;
		
	}
	/**
	 * 获取当前手机的网络情况
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkSytle(Context context) {
		String style = "";

		ConnectivityManager nm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = nm.getActiveNetworkInfo();
		// A mobile connection reports "3g" unless its subtype is GPRS, CDMA or EDGE, which report
		// "2g". No active network gives "unknow".
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_CDMA && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE) {
			style = "3g";
		} else if (networkInfo != null && (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)) {
			style = "2g";
		} else if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			style = "wifi";
		} else {
			style = "unknow";
		}
		return style ;
	}
	/**
	 * 处理要统计上传的信息 handleSendMsg
	 * @param ms
	 * @return
	 */
	public static String handleSendMsg(String ms,String ErrorMsg){
		// The two parts are joined with a space before the device details are added by the
		// one-argument overload.
		String msg = ms+" "+ErrorMsg;
		return handleSendMsg(msg);
	}
	public static String handleSendMsg(String ms){
		// Build.MODEL comes first and the SDK level second, which fixes their order in the final
		// text.
		String version = getMobileVersion();
		String Model = getMobileModel();
		if (Model != null) {
			ms += " "+Model;
		}
		if (version != null) {
			ms += " "+version;
		}
		LogUtils.INSTANCE.d(TAG, ">>>mta监测信息:"+ms);
		return ms;
	}
	/**
	 * 获取手机型号信息
	 * @return
	 */
	public static String getMobileModel(){
		return Build.MODEL;
	}
	/**
	 * 获取手机版本信息
	 * @return
	 */
	public static String getMobileVersion(){
		// The SDK level as decimal text, e.g. 28 gives "28".
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
