/*
 * Utility methods for a camera companion app. They cover screen metrics, storage folders, JPEG
 * thumbnails and file-name conversions, and the building of CGI command strings that are handed to
 * NativeCaller.TransCmdString for a device id. They also check Wi-Fi and network state, and read
 * or write device and Wi-Fi records through DatabaseUtil, wrapping each query in its own
 * open/close pair. The current device is the one whose did is saved under the "pref_did"
 * preference. getCurrentDeviceStatus reads its record, and both getConnectionState and
 * checkOnlineMethord build on it. reconnect combines isConnectAphot, checkWifiIsTurnOn, OpenWifi
 * and handlerSsidName to rejoin the device hotspot.
 */
package com.evroren.www.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evroren.www.R;
import com.evroren.www.activity.GuideNextConnectActivity;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.NetworkStatusCallback;
import com.evroren.www.entity.CameraEntity;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * @说明:公共的工具方法
 */
public class CommonUtil implements GlobalVariableUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Intent extra key under which checkOnlineMethord passes its launchMode flag to
     * GuideNextConnectActivity.
     */
    public final static String LAUCHERMODE = "launchMode";

    /**
     * 判断sd卡是否挂载上
     */
    public static boolean checkSdExist() {

        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only is treated as absent.
        // createFilePath relies on this check before it makes any folders.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return height ,屏幕高（px）
     */
    public static int getScreenHeight(Context context) {
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the pixel height of the default display through the deprecated Display getter;
        // getScreenWidth below does the same for width.
        return mWm.getDefaultDisplay().getHeight();
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return width ,屏幕宽（px）
     */
    public static int getScreenWidth(Context context) {
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return mWm.getDefaultDisplay().getWidth();
    }

    /**
     * 获取屏幕密度
     *
     * @param context
     * @return densityDpi ,屏幕密度（dpi）
     */
    public static int getDensityDpi(Context context) {
        // Goes through the application context, so the value comes from app-wide resources rather
        // than from the passed component's own configuration.
        return context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 将"var x=y;"形式的返回数据转换为JSON字符串
     *
     * @param ret
     * @return
     */
    public static String StringToJsonData(String ret) {
        String s = null;
        try {
            // Turns script assignments into JSON pairs. For example, "x=1;var y=2;" becomes
            // "x\":1,\"y\":2," after the three replacements, and then "{\"x\":1,\"y\":2}" once the
            // trailing comma is cut and the prefix added. Every "=" in the text is rewritten,
            // including any inside values.
            String rData = ret.replace("var ", "\"").replace("=", "\":").replace(";", ",");
            // Query strings inside values had their "?key=" turned into "?key\":" by the blanket
            // "=" replacement; this step restores them. The bizid step below does the same.
            if (rData.contains("?key\":")) {
                rData = rData.replace("?key\":", "?key=");
            }
            if (rData.contains("bizid\":")) {
                rData = rData.replace("bizid\":", "bizid=");
            }
            // Drops the last comma, which came from the final ";". Input with no ";" gives index
            // -1, so substring throws; the catch logs the error and the method returns null.
            int i = rData.lastIndexOf(",");
            s = "{\"" + rData.substring(0, i) + "}";
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, e, "replaceCallData - Error");
        }
        return s;
    }

    /**
     * 创建文件夹
     */
    public static boolean createFilePath() {
        boolean result = false;
        // Folders are made only when external storage is mounted. The downloads, THUMB_PATH and
        // update folders are used by fileExistOnDisk, saveShareBitmapToSDCard and other callers.
        if (checkSdExist()) {
            File file = new File(ConstantUtil.localUrl);
            LogUtils.INSTANCE.i(TAG, "localpath:" + file.getAbsolutePath());
            // 如果文件夹不存在，则创建一个文件夹
            if (!file.exists()) {
                file.mkdirs();
            }
            // 下载路径
            File file2 = new File(ConstantUtil.downloadUrl);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            // 如果文件夹不存在，则创建一个文件夹
            File file3 = new File(ConstantUtil.FilterUrl);
            if (!file3.exists()) {
                file3.mkdirs();
            }
            File file4 = new File(ConstantUtil.UpdateUrl);
            if (!file4.exists()) {
                file4.mkdirs();
            }
            File file5 = new File(ConstantUtil.THUMB_PATH);
            if (!file5.exists()) {
                file5.mkdirs();
            }
            // The result reflects only the mount check; the return values of mkdirs are not
            // examined.
            result = true;
        }
        return result;
    }

    /**
     * 生成删除文件的JSON
     *
     * @param delPics
     * @return
     */
    public static JSONObject delObjectToJson(List<PicEntity> delPics) {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // The count is taken from the list size, so del_file_count matches the length of
        // del_files. An empty list yields count 0 and an empty array, and a JSONException returns
        // whatever was filled in so far.
        int count = delPics.size();
        try {
            jsonObject.put("del_file_count", count);
            for (int i = 0; i < count; i++) {
                LogUtils.INSTANCE.i(TAG, "DEL NET PICS");
                String name = delPics.get(i).getFileName();
                delPics.get(i).getFileType();
                array.put(name);
            }
            jsonObject.put("del_files", array);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 生成删除单个文件的JSON
     *
     * @param obj
     * @return
     */
    public static JSONObject delObjectToJson(PicEntity obj) {
        // Wraps the single entity in a one-item list, so the result always has del_file_count 1
        // and a one-name del_files array.
        List<PicEntity> list = new ArrayList<PicEntity>();
        list.add(obj);
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            jsonObject.put("del_file_count", list.size());
            for (int i = 0; i < list.size(); i++) {
                LogUtils.INSTANCE.i(TAG, "DEL NET PICS");
                String name = list.get(i).getFileName();
                list.get(i).getFileType();
                array.put(name);
            }
            jsonObject.put("del_files", array);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 拼接命令show_folder.cgi?loginuse=admin&loginpas=
     */
    public static String composeUriWithValidate(String url) {
        // Appends fixed login parameters with an empty password, so "show_folder.cgi" becomes the
        // form shown in the Javadoc. The url must not already carry a query string, because "?" is
        // added unconditionally.
        String userInfo = "?loginuse=" + "admin" + "&loginpas=";
        return url + userInfo;
    }

    public static void sendCommandUrl(String did, String url) {
        // Sends the url exactly as given, so the caller must already have added any login
        // parameters, for example through composeUriWithValidate.
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendCommand(String did, String cmd) {
        // Each sendCommand variant builds a trans_cmd_string.cgi query: first the fixed login
        // fields, then cmd, then name=value pairs in argument order. It passes the result to
        // NativeCaller.TransCmdString with the device id and flag 1. Values are appended verbatim,
        // with no URL encoding, so a value containing "&" or "=" becomes extra parameters.
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendCommand(String did, String cmd, String action) {
        // The parameter name is the literal "action". sendCommand(did, "set", "on") yields
        // "...&cmd=set&action=on".
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&action=" + action;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendDelCommand(String did, String cmd, String json) {
        // Unlike the other builders, this one puts cmd and json before the login fields. The JSON
        // text goes in raw, with its braces and quotes unencoded.
        String url = "trans_cmd_string.cgi?cmd=" + cmd + "&json=" + json + "&loginuse=admin&loginpas=";
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendCommand(String did, String cmd, String actionName1, String action1) {
        // The caller chooses the parameter name. For example, ("D", "c", "mode", "2") ends in
        // "&cmd=c&mode=2".
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&" + actionName1 + "=" + action1;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendRATECommand(String did, String cmd, String rate) {
        // Same layout as the one-pair form, with the parameter name fixed to "rate".
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&rate=" + rate;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendGoableCommand(String did, String cmd, String actionName, String action) {
        // Builds the same URL as the four-argument sendCommand.
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&" + actionName + "=" + action;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendCommand(String did, String cmd, String actionName, String action, String actionName2, String action2) {

        LogUtils.INSTANCE.i(TAG, "sendCommand-->did:" + did + " cmd:" + cmd);
        // Two pairs in order. The log line records only did and cmd, not the pair values.
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&" + actionName + "=" + action + "&" + actionName2 + "=" + action2;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendCommand(String did, String cmd, String actionName, String action, String actionName2, String action2, String actionName3, String action3) {
        LogUtils.INSTANCE.i(TAG, "sendCommand-->did:" + did + " cmd:" + cmd);
        // Three name=value pairs, appended after cmd in argument order.
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&" + actionName + "=" + action + "&" + actionName2 + "=" + action2
                + "&" + actionName3 + "=" + action3;
        NativeCaller.TransCmdString(did, url, 1);
    }

    public static void sendCommand(String did, String cmd, String actionName, String action, String actionName2, String action2, String actionName3, String action3, String actionName4, String action4, String actionName5, String action5) {
        LogUtils.INSTANCE.i(TAG, "sendCommand-->did:" + did + " cmd:" + cmd);
        // Five name=value pairs, appended after cmd in argument order. Every name and value must
        // be non-null, or the literal "null" appears in the URL.
        String url = "trans_cmd_string.cgi?loginuse=admin&loginpas=" + "&cmd=" + cmd + "&" + actionName + "=" + action + "&" + actionName2 + "=" + action2 + "&"
                + actionName3 + "=" + action3 + "&" + actionName4 + "=" + action4 + "&" + actionName5 + "=" + action5;
        NativeCaller.TransCmdString(did, url, 1);
    }

    /**
     * 判断下载文件是否在本地已经存在
     *
     * @param item
     * @return
     */
    public static String fileExistOnDisk(String item, int album) {
        String file = item;
        LogUtils.INSTANCE.i(TAG, "fileExistOnDisk:" + item + " album:" + album);
        // When album is 2 the item is returned unchanged. Otherwise the item must contain "/", "?"
        // and, in the part between them, "_". The download name is the text between the last "/"
        // and the last "?", cut at its last "_", plus ".mp4". For example, ".../rec01_s.mp4?t=1"
        // gives "rec01.mp4".
        if (album != 2) {
            String fName = item.substring(item.lastIndexOf("/") + 1, item.lastIndexOf("?"));
            fName = fName.substring(0, fName.lastIndexOf("_")) + ".mp4";
            File fp = new File(ConstantUtil.downloadUrl + fName);
            LogUtils.INSTANCE.i(TAG, "fileExistOnDisk:" + fp.getAbsolutePath());
            // Returns the absolute path when the file is already downloaded, and an empty string
            // when it is not, so callers can test for "".
            if (fp.exists()) {
                LogUtils.INSTANCE.i(TAG, "fileExistOnDisk: exist");
                file = fp.getAbsolutePath();
            } else {
                LogUtils.INSTANCE.i(TAG, "fileExistOnDisk: fail");
                file = "";
            }
        }
        return file;
    }

    /**
     * 获取当地时区与格林威治的时间差
     *
     * @return
     */
    public static String getTimeZone() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date birth = new Date(System.currentTimeMillis());
        System.out.println(inputFormat.format(birth));
        // Formats the same instant twice: first in the default zone, then in GMT after
        // setTimeZone. dateDiff parses both strings back in the default zone, so the difference is
        // GMT wall time minus local wall time.
        String date1 = inputFormat.format(birth);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        System.out.println(inputFormat.format(birth));
        String date2 = inputFormat.format(birth);
        // For a UTC+8 device, local 12:00 against GMT 04:00 gives -28800000 ms, which becomes
        // "-28800". Zones east of GMT therefore come out negative.
        long ms = dateDiff(date1, date2, "yyyy-MM-dd HH:mm:ss");
        ms = ms / 1000;
        return String.valueOf(ms);
    }

    /**
     * @param start
     * @param end
     * @param format
     * @return
     * Description: get time interval between two time
     */
    public static Long dateDiff(String start, String end, String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long diff = 0;
        try {
            // Both strings are parsed with the same format and the default zone, and the result is
            // end minus start in milliseconds. If either parse fails, the diff stays 0 and only a
            // stack trace is printed, so 0 also stands for failure.
            diff = sd.parse(end).getTime() - sd.parse(start).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        } // 毫秒ms

        return diff;
    }

    /**
     * 保存缩略图
     *
     * @param bitmap
     */
    public static void saveShareDfBitmapToSDCard(Bitmap bitmap) {
        LogUtils.INSTANCE.d(TAG, "保存缩略图" + bitmap);
        try {
            // Always writes to the single fixed LIVE_SHARE_THUMBNAIL path, so each call overwrites
            // the previous share thumbnail. Quality is JPEG 40, and errors are only printed.
            FileOutputStream fos = new FileOutputStream(ConstantUtil.LIVE_SHARE_THUMBNAIL);
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存缩略图
     *
     * @param bitmap
     */
    public static void saveShareBitmapToSDCard(Bitmap bitmap) {
        LogUtils.INSTANCE.d(TAG, "保存缩略图" + bitmap);
        try {
            // Names each thumbnail after the current millisecond, so repeated calls add new files
            // under THUMB_PATH, the folder that createFilePath creates.
            FileOutputStream fos = new FileOutputStream(ConstantUtil.THUMB_PATH + System.currentTimeMillis() + ".jpg");
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存bitmap到本地磁盘
    public static void saveBitmapToSDCard(Bitmap bitmap, String picturePath) {
        try {
            // The caller supplies the full target path; the parent folder must already exist or
            // the stream constructor throws into the catch.
            FileOutputStream fos = new FileOutputStream(picturePath);
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：判断网络连接是否正常
     *
     * @param context
     * @return 网络连接状态boolean, 网络正常:true; 网络异常：false
     */
    public static boolean isConnect(Context context) {
        boolean isConnect = false;
        try {
            // Returns true only when there is an active network that is connected and whose state
            // is CONNECTED. A missing service, no active network or any exception gives false.
            ConnectivityManager _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (_connectivityManager != null) {
                NetworkInfo net_info = _connectivityManager.getActiveNetworkInfo();
                if (net_info != null && net_info.isConnected()) {
                    if (net_info.getState() == NetworkInfo.State.CONNECTED) {
                        isConnect = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.INSTANCE.v("error", e.toString());
        }
        return isConnect;
    }

    /**
     * 判断当前网络的连接类型：移动网络返回1，wifi返回2，否则返回0
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int isConnectType(Context context) {
        int result = 0;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is checked first, so when mobile and Wi-Fi are both up the result is 1. A network
        // that is still CONNECTING already counts.
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            result = 1;
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            result = 2;
        }
        return result;
    }

    /**
     * 判断是否在Qlippie的WIFI上
     *
     * @param context
     * @return
     */
    public static boolean isConnectAphot(Context context) {
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        // 是否连接了Qlippie路由器
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LogUtils.INSTANCE.d(TAG, "--->" + wifiInfo.getSSID());
        // Requires both a CONNECTED Wi-Fi network and an SSID containing the fixed device
        // substring. WifiInfo SSIDs may arrive quoted, but a substring test still matches them.
        return connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED && wifiInfo.getSSID() != null
                && wifiInfo.getSSID().contains("Evroren");
    }

    /**
     * 判断是否连接在非Qlippie的WIFI上
     *
     * @param context
     * @return true当前连接非Qlippie网络
     */
    public static boolean isConnectNetWork(Context context) {
        boolean flag = true;
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        // 是否连接了Qlippie路由器
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when connected to Wi-Fi whose SSID lacks the device substring. With no
        // Wi-Fi connection it returns false, as isConnectAphot also does, so it is not simply that
        // method's opposite.
        if (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED && wifiInfo.getSSID() != null
                && !wifiInfo.getSSID().contains("Evroren")) {
            LogUtils.INSTANCE.d(TAG, ">>>>当前连接非Qlippie网络");
        } else {
            LogUtils.INSTANCE.e(TAG, ">>>>当前连接Qlippie网络");
            flag = false;
        }
        return flag;
    }

    public static String getSSID(Context context) {
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        // ssid
        String ssid = wifiInfo.getSSID();
        LogUtils.INSTANCE.i(TAG, "获得本机的getSSID-->ssid:" + ssid);
        return ssid;
    }

    public static String handlerSsidName(String ssid) {
        if (ssid != null) {
            // Strips one pair of surrounding quotes, so "\"Home\"" becomes "Home". Unquoted names
            // and null pass through unchanged.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    public static boolean getWifiDeviceList(Context context) {
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns true only when Wi-Fi is enabled, the last scan found at least one network, and
        // checkWifiIsTurnOn sees an assigned IP. The scan list is not returned, only tested for
        // size.
        if (mWifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            List<ScanResult> temp = mWifi.getScanResults();
            if (temp.size() > 0 && checkWifiIsTurnOn(context, mWifi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check the WIFI is open
     *
     * @return if true:wifi is open else false
     */
    public static boolean checkWifiIsTurnOn(Context context, WifiManager mWifi) {
        boolean wifiONOFF = false;
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        // An IP of 0 means no address has been assigned yet. So enabled but unassociated Wi-Fi
        // counts as off, and a null WifiInfo is treated the same way.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (mWifi.isWifiEnabled() && ipAddress != 0) {
            System.out.println("**** WIFI is on");
            wifiONOFF = true;
        } else {
            System.out.println("**** WIFI is off");
        }
        return wifiONOFF;
    }

    /**
     * 判断网络是否可用
     *
     * @param callback 是否联网回调
     */
    public static void isConnectNetwork(NetworkStatusCallback callback) {
        LogUtils.INSTANCE.d(TAG, ">>>>>开始检测当前网络");
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        // Connection and read timeouts are 3000 ms each. The request blocks the calling thread,
        // and Android rejects network calls on the main thread, so callers must invoke this from a
        // worker.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
        HttpGet myget = new HttpGet(HttpUtil.pointed("http://www.baidu.com/"));
        try {
            response = client.execute(myget);
        } catch (ClientProtocolException e) {
            // response为空，由下方回调noNetwork
        } catch (IOException e) {
            // response为空，由下方回调noNetwork
        }
        // Exactly one callback fires, on the calling thread. Any status other than 200, including
        // a redirect that is not followed, reports noNetwork.
        if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
            callback.haveNetwork();
        } else {
            callback.noNetwork();
        }
        // Shutdown happens after the callback returns, so the callback runs while the client is
        // still open.
        client.getConnectionManager().shutdown();
    }

    /**
     * 打开WIFI
     */
    public static void OpenWifi(WifiManager wifiManager) {
        // setWifiEnabled returns before the radio is actually up, which is why reconnect polls
        // checkWifiIsTurnOn after calling this.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 关闭WIFI
     */
    public static void closeWifi(WifiManager wifiManager) {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Instance state shared by openMobileData and closeMobileData. isMobileDataEnabled records
     * only what this instance switched on, not the real system setting, and mConnectivityManager
     * is set by openMobileData.
     */
    private ConnectivityManager mConnectivityManager;
    private Method mMethod;
    private boolean isMobileDataEnabled = false;
    private TelephonyManager mTelephonyManager;

    /**
     * 打开移动网络
     */
    public void openMobileData() {
        if (!isMobileDataEnabled) {
            try {
                Class[] argClasses = new Class[1];
                argClasses[0] = boolean.class;
                // setMobileDataEnabled is looked up by reflection as a declared method of
                // ConnectivityManager. Any failure is swallowed and leaves isMobileDataEnabled
                // false, so a later call retries.
                mMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", argClasses);
                mConnectivityManager = (ConnectivityManager) CalligraphyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                mMethod.invoke(mConnectivityManager, true);
                isMobileDataEnabled = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 关闭移动网络
     */
    public void closeMobileData() {
        // Acts only after a successful openMobileData on the same instance, because it reuses the
        // manager stored there; a fresh instance therefore does nothing.
        if (isMobileDataEnabled) {
            try {
                Class[] argClasses = new Class[1];
                argClasses[0] = boolean.class;
                mMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", argClasses);
                mMethod.invoke(mConnectivityManager, false); // 参数false, 关闭MobileData
                isMobileDataEnabled = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 重新连接
     */
    public static void reconnect(final Context context, final WifiManager wifiManager) {
        // Looks up the saved device by the did stored in preferences, which is empty if none was
        // saved. For each matching row whose status is in the listed set, while the phone is off
        // the device hotspot, it shows a confirm dialog offering to reconnect.
        final String did = SharePreferencesUtil.getRecoverFile(context, "pref_did", "");
        DatabaseUtil dbUtil = DatabaseUtil.getInstance(context);
        dbUtil.open();
        Cursor mCursor = dbUtil.fetchSingleCameras(did);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                mCursor.getString(mCursor.getColumnIndex("name"));
                mCursor.getString(mCursor.getColumnIndex("did"));
                mCursor.getString(mCursor.getColumnIndex("user"));
                mCursor.getString(mCursor.getColumnIndex("pwd"));
                int status = mCursor.getInt(mCursor.getColumnIndex("status"));
                // 设备处于以下状态且未连接设备热点时，提示重连
                if (status == 5 || status == 3 || status == 6 || status == 7 || status == 8 || status == 4 || status == 9 || status == 10 || status == 7 || status == 6 || status == 4
                        || status == -1) {
                    // Each qualifying row shows its own dialog. The check happens once, before the
                    // dialog appears, so the state may change by the time the user confirms.
                    if (!isConnectAphot(context)) {
                        LogUtils.INSTANCE.i(TAG, ">>>显示重连对话框");
                        DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {

                            @Override
                            public void onSureClick() {
                                // 显示进度框
                                DialogUtil.showProgressDialog(context);
                                // 开启线程打开wifi
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // open the wifi
                                        if (!checkWifiIsTurnOn(context, wifiManager)) {
                                            OpenWifi(wifiManager);
                                        }

                                        // 判断wifi模块是否已经真正打开
                                        int timeCount = 0;
                                        // Polls every 100 ms for at most 50 rounds, about 5
                                        // seconds. It goes on to the hotspot step whether or not
                                        // an IP arrived, and an interruption does not count toward
                                        // the 50.
                                        while (!checkWifiIsTurnOn(context, wifiManager)) {
                                            try {
                                                Thread.sleep(100);
                                                timeCount++;
                                                if (timeCount == 50) {
                                                    break;
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // When authtype is "0", the authtype string itself is
                                        // passed as the password with type 1. Otherwise the stored
                                        // WPA PSK is passed with type 3. The SSID comes from the
                                        // "pref_ssid" preference with its quotes stripped.
                                        if (!isConnectAphot(context)) {
                                            // 重新连接设备热点
                                            String ssid = SharePreferencesUtil.getRecoverFile(context, "pref_ssid", "");
                                            String pwd = wifiInfoEntity.getAp_wifi_authtype();
                                            WifiAdmin mWifiAdmin = new WifiAdmin(context);
                                            if (pwd.equals("0")) {
                                                mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(context, handlerSsidName(ssid), pwd, 1));
                                            } else {
                                                mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(context, handlerSsidName(ssid), wifiInfoEntity.getAp_wifi_wpa_psk(), 3));
                                            }
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        }, context.getString(R.string.reconnectDevice));
                    }
                }
            }
        }
        // The cursor and database are closed right after the scan. Dialog callbacks fire later and
        // do not touch the database.
        if (mCursor != null) {
            mCursor.close();
        }
        dbUtil.close();
    }

    private void updateDeviceStatus() {
    }

    public final void setMobileNetEnable(final Context context) {
        try {
            // Reads the current mobile-data flag through invokeMethod and sets it to true only
            // when it is off. Any reflection failure is printed and nothing else happens.
            final boolean isMobileDataEnable = invokeMethod("getMobileDataEnabled", null, context);
            if (!isMobileDataEnable) {
                invokeBooleanArgMethod("setMobileDataEnabled", true, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With arg null the lookup is for a no-parameter method, which is how setMobileNetEnable calls
     * it. getMethod searches the manager's runtime class for public methods, and the result is
     * cast to Boolean, so the target must return boolean.
     */
    public boolean invokeMethod(String methodName, Object[] arg, Context context) throws Exception {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class ownerClass = mConnectivityManager.getClass();
        Class[] argsClass = null;
        if (arg != null) {
            argsClass = new Class[1];
            argsClass[0] = arg.getClass();
        }
        Method method = ownerClass.getMethod(methodName, argsClass);
        return (Boolean) method.invoke(mConnectivityManager, arg);
    }

    public Object invokeBooleanArgMethod(String methodName, boolean value, Context context) throws Exception {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class ownerClass = mConnectivityManager.getClass();
        // Declares the primitive boolean.class so the lookup matches a boolean parameter; the
        // value is autoboxed for invoke.
        Class[] argsClass = new Class[1];
        argsClass[0] = boolean.class;
        Method method = ownerClass.getMethod(methodName, argsClass);
        return method.invoke(mConnectivityManager, value);
    }

    public static String convertSnapName(String item) {
        // Replaces everything from the last dot with "_snap.jpg", so "clip1.mp4" becomes
        // "clip1_snap.jpg". A name without a dot makes substring throw.
        return item.substring(0, item.lastIndexOf(".")) + "_snap." + "jpg";
    }

    public static void downImageUtil(String url, String snapName, String saveDir) {
        HttpUtils http = new HttpUtils();
        // The target path is saveDir followed by the snap name, so saveDir must end with a separator.
        http.download(url, saveDir + convertSnapName(snapName), true, new RequestCallBack<File>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The log text says onSuccess but reports progress as current/total. Completion
                // and failure callbacks are empty, so the caller learns nothing about the outcome.
                LogUtils.INSTANCE.i(TAG, "onSuccess:" + current + "/" + total);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    public static void changeFontMethod(Context mContext, View mView) {
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        // Applies the thin font only when the locale's country is CN or TW; other locales keep the
        // view's existing typeface.
        if (country.equals("CN") || country.equals("TW")) {
            if (mView instanceof TextView) {
                // Loads the typeface from assets on every call, with no caching. Button extends
                // TextView, so buttons already match this first check.
                Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
                ((TextView) mView).setTypeface(typeFace);
            }
            //设置button的字体样式
            if (mView instanceof Button) {
                Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
                ((Button) mView).setTypeface(typeFace);
            }
        }
    }

    /**
     * 获取当前手机所设置的国家/地区
     *
     * @param mContext
     * @return
     */
    public static String getLanguageUtil(Context mContext) {
        // Returns the locale's country code, such as "CN", not a language code.
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        LogUtils.INSTANCE.i("CommonUtil", "able:" + country);
        return country;
    }

    /**
     * 获取WIFI列表
     *
     * @param context
     * @return
     */
    public static ArrayList<WifiEntity> getWifiDevice(Context context, boolean isFilter) {
        ArrayList<WifiEntity> list = new ArrayList<WifiEntity>();
        WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi not enabled the list comes back empty; when scan results are null it comes
        // back null, so callers must handle both.
        if (mWifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            List<ScanResult> temp = mWifi.getScanResults();
            if (temp == null) {
                LogUtils.INSTANCE.i(TAG, "temp:" + temp);
                list = null;
            } else {
                for (int i = 0; i < temp.size(); i++) {
                    String ssid = temp.get(i).SSID;
                    WifiEntity wifi = new WifiEntity();
                    wifi.setSSID(ssid);
                    // Converts the raw capabilities text into "0", "1" or "2" through
                    // convertPwdType; the signal level is copied as given.
                    String pwType = convertPwdType(temp.get(i).capabilities);
                    wifi.setPwdType(pwType);
                    wifi.setLevel(temp.get(i).level);
                    // With isFilter set, only SSIDs containing the fixed device substring are
                    // kept; without it every scan result is kept, including duplicates and hidden,
                    // empty names.
                    if (ssid.contains("Evroren") && isFilter) {
                        list.add(wifi);
                    } else if (!isFilter) {
                        list.add(wifi);
                    }
                }
            }
        }
        return list;
    }

    public static int getConnectionState(Context mContext) {
        // Returns -1 when no record exists for the saved did. updateDeviceStatus also stores -1,
        // so callers see the same value in both cases.
        CameraEntity mEntity = getCurrentDeviceStatus(mContext);
        if (mEntity == null)
            return -1;
        else
            return mEntity.getCameraStatus();
    }

    public static CameraEntity getCurrentDeviceStatus(Context mContext) {
        CameraEntity mEntity = null;
        // Uses the did stored in preferences, which is empty if none was saved, so the lookup may
        // find no row and the method returns null.
        String did = SharePreferencesUtil.getRecoverFile(mContext, "pref_did", "");
        DatabaseUtil dbUtil = DatabaseUtil.getInstance(mContext);
        dbUtil.open();
        Cursor mCursor = dbUtil.fetchSingleCameras(did);
        LogUtils.INSTANCE.d(TAG, "cursor:" + mCursor.getCount());
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String name = mCursor.getString(mCursor.getColumnIndex("name"));
                String did1 = mCursor.getString(mCursor.getColumnIndex("did"));
                mCursor.getString(mCursor.getColumnIndex("user"));
                String pwd = mCursor.getString(mCursor.getColumnIndex("pwd"));
                int status = mCursor.getInt(mCursor.getColumnIndex("status"));
                // A new entity is built for each row, so when several rows match, the last one
                // wins. The user column is read but not stored.
                mEntity = new CameraEntity();
                mEntity.setCameraDid(did1);
                mEntity.setCameraPwd(pwd);
                mEntity.setCameraName(name);
                mEntity.setCameraStatus(status);
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        dbUtil.close();
        return mEntity;
    }

    public static void checkOnlineMethord(Context context, boolean launchMode) {
        LogUtils.INSTANCE.i(TAG, "checkOnlineMethord-->launchMode:" + launchMode);
        CameraEntity mEntity = getCurrentDeviceStatus(context); // 获取当前连接的设备的状态
        if (mEntity == null) {
            LogUtils.INSTANCE.i(TAG, "entity:" + mEntity);
        } else {
            // Does nothing beyond logging when no record exists. Any status other than 2 opens the
            // connect screen.
            int status = mEntity.getCameraStatus();
            LogUtils.INSTANCE.i(TAG, "status:" + status);
            // status=2 indicate that the device is online
            if (status != 2) {
                // 关闭旧界面
                if (!launchMode) {
                    // When launchMode is false, all tracked activities are finished before the
                    // connect screen starts; when it is true, the current stack is kept.
                    CalligraphyApplication.getInstance().finishAllActivity();
                }
                // 跳转到连接界面
                LogUtils.INSTANCE.i(TAG, "跳转到连接界面:launchMode->" + launchMode);
                Intent intent = new Intent();
                intent.setClass(context, GuideNextConnectActivity.class);
                // The flag travels under LAUCHERMODE so the connect screen can tell which path
                // opened it.
                intent.putExtra(LAUCHERMODE, launchMode);
                context.startActivity(intent);
            }
        }
    }

    public static void updateDeviceStatus(Context context, String did, DatabaseUtil dbUtil) {
        LogUtils.INSTANCE.e(TAG, "关闭设备:" + did);
        // Stops the native session for the did first, then stores status -1. The caller passes the
        // DatabaseUtil, which is opened and closed here.
        NativeCaller.StopPPPP(did);
        dbUtil.open();
        dbUtil.updateCameraStatus(did, -1);
        dbUtil.close();
    }

    /**
     * 重新定义加密类型
     *
     * @param type
     * @return 0=OPEN; 1=WEP; 2=WPA
     */
    public static String convertPwdType(String type) {
        // "[WPA2-PSK-CCMP][ESS]" gives "2", "[WEP][ESS]" gives "1", and "[ESS]" gives "0".
        // Already-converted "1" or "2" pass through unchanged. The WEP check runs last, so text
        // containing both markers yields "1". Null input throws.
        String rType = "0";
        if (type.contains("WPA") || type.equals("2")) {
            rType = "2";
        }
        if (type.contains("WEP") || type.equals("1")) {
            rType = "1";
        }
        return rType;
    }

    /**
     * 获取文件在本地对应的File对象
     *
     * @param root     根目录
     * @param fileName 文件名称
     * @param rType    是否为视频文件
     * @param isFilter 是否需要过滤后缀
     * @return
     */
    public static File existsLocal(String root, String fileName, boolean rType, boolean isFilter) {
        // rType picks the suffix that isFilter may strip: ".mp4" for video and ".jpg" otherwise.
        // Both branches build the path the same way, root plus name, so root must end with a
        // separator.
        String fileNotSuffix = "";
        if (rType) {
            fileNotSuffix = ".mp4";
        } else {
            fileNotSuffix = ".jpg";
        }
        File file = null;
        try {
            String tFName = fileName;
            if (isFilter) {
                // Cuts at the first occurrence of the suffix, so "a.mp4" becomes "a" and
                // "a.mp4.mp4" also becomes "a". A name without the suffix stays whole.
                int index = fileName.indexOf(fileNotSuffix);
                if (index != -1) {
                    tFName = fileName.substring(0, index);
                }
            } else {
                tFName = fileName;
            }

            if (rType) {
                file = new File(root + tFName);
            } else {
                file = new File(root + tFName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure, such as a null fileName, returns a File with an empty path rather than
            // null.
            file = new File("");
        }
        return file;
    }

    /**
     * 获取对应的小视频文件名
     *
     * @param fileName
     * @return
     */
    public static String convertMp4FileName(String fileName) {
        String tFName = fileName;
        // The test looks for "mp4" anywhere, but only ".mp4" is replaced, and every occurrence of
        // it. So "v.mp4" becomes "v_small.mp4", while "mp4clip" stays unchanged.
        if (fileName.contains("mp4")) {
            tFName = fileName.replace(".mp4", "_small.mp4");
        }
        return tFName;
    }

    public static void hideKeyboard(Context context, EditText edt) {
        if (edt == null)
            return;
        // Hides the keyboard using the EditText's window token; a view that is not attached has no
        // token, and the call then has nothing to hide.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    /**
     * 保存wifi信息
     *
     * @param dbUtil
     * @param ssid
     * @param pwd
     * @param pwType
     */
    public static void judgeSaveWifi(DatabaseUtil dbUtil, String ssid, String pwd, String pwType) {
        LogUtils.INSTANCE.d("CommonUtil", "添加wifi信息结果： ssid:" + ssid + " ssid:" + ssid);
        try {
            // Open networks, marked "0", and a null type are never saved; a null or empty SSID or
            // a null password also return before the database is opened.
            if (pwType == null || pwType.equals("0"))
                return;
            if (ssid == null || ssid.length() == 0 || pwd == null)
                return;
            // -77 is only a starting value. The final log reports success as _id != -1.
            long _id = -77;
            dbUtil.open();
            // 校验ssid是否被保存下来
            int _cId = dbUtil.checkWifiData(ssid);
            // 不存在利用ssId作为key,如果存在覆盖数据
            switch (_cId) {
                // checkWifiData returns -200, -100 or an existing row id. -200 has no break, so
                // after deleting the old rows it falls through and creates a fresh entry, just as
                // -100 does.
                case -200:
                    dbUtil.deleteWifi(ssid);
                case -100:
                    _id = dbUtil.createWifi(ssid, pwd);
                    break;
                default:
                    // Any other value is a row id, which is turned into text to overwrite that
                    // row's password.
                    _id = dbUtil.updateWifi(_cId + "", pwd);
                    break;
            }
            dbUtil.close();
            LogUtils.INSTANCE.d("CommonUtil", "添加wifi信息结果：" + (_id != -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteWifi(DatabaseUtil dbUtil, String ssid) {
        try {
            if (ssid == null || ssid.length() == 0)
                return;
            dbUtil.open();
            // Empty or null SSIDs return early; the delete result is only logged.
            boolean isReulst = dbUtil.deleteWifi(ssid);
            dbUtil.close();
            LogUtils.INSTANCE.d("CommonUtil", "删除wifi结果：" + isReulst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WifiEntity queryWifi(DatabaseUtil dbUtil, String ssid) {
        try {
            if (ssid == null || ssid.length() == 0)
                return null;
            WifiEntity wEntity = null;
            dbUtil.open();
            wEntity = dbUtil.queryWifi(ssid);
            dbUtil.close();
            // Null is returned for no record, a record with a null password, or any exception, so
            // callers cannot tell these cases apart.
            if (wEntity == null || wEntity.getPwd() == null)
                return null;
            return wEntity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 字节转换为KB、MB格式
     *
     * @param bytes1
     * @return
     */
    public static String bytes2kb(String bytes1) {
        // The value must be decimal text, or Long.valueOf throws, uncaught. Division rounds up to
        // two places. 1048577 bytes gives 1.01 MB and so "1.01MB"; exactly 1048576 gives 1.00,
        // which is not above 1, so it falls back to "1024.0KB"; 1536 gives "1.5KB".
        long bytes = Long.valueOf(bytes1);
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        String s = "";
        if (returnValue > 1) {
            s = returnValue + "MB";
        } else {
            BigDecimal kilobyte = new BigDecimal(1024);
            returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
            s = returnValue + "KB";
        }
        return s;
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getAppVersion(Context context) {

        // Returns 0 when the package lookup fails, so 0 doubles as the error value.
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本号名称
     *
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName(Context context) {
        // Returns null when the lookup fails or when no versionName is set.
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
