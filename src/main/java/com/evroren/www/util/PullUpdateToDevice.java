/*
 * Asks the server for the latest firmware record for a device's current version and downloads the
 * firmware file into ConstantUtil.UpdateUrl when the server's version is newer. checkVersion
 * stores the current version and starts the request with a FirewareUpdate callback. Its onSuccess
 * parses the JSON reply into an AppFirmwareEntity, copies in the stored version, and hands the
 * entity to checkAppVersion. checkAppVersion downloads only when FormatUtil.isNewFirmwareVersion
 * returns 1.
 */
package com.evroren.www.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evroren.www.dao.FirewareUpdateDao;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.log.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去服务器拿到最新的固件版本信息，如果服务器上有新版本，则下载此版本的固件
 */
public class PullUpdateToDevice {

    private static final String TAG = "PullUpdateToDevice";

    // 从服务器获取到数据的实体类
    AppFirmwareEntity aFEntity;

    // 设备当前的固件版本
    private String cVersion;

    /**
     * 向服务器请求最新的固件版本信息
     * 
     * @param context
     * @param cVersion
     */
    private void checkVersion(Context context, String cVersion) {
        // Must be stored before the request starts, because the asynchronous callback reads it
        // instead of receiving it.
        this.cVersion = cVersion;
        // 服务器发送数据，进行解析以获取下载地址
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.getServerFirmwareVersion(context, cVersion,
                new FirewareUpdate());
    }

    /**
     * 
     * 对解析到的服务器数据进行校验
     * 
     * @param avEntity
     */
    private void checkAppVersion(AppFirmwareEntity avEntity) {
        // 对当前版本与服务器版本进行比较
        int cResult = FormatUtil.isNewFirmwareVersion(avEntity.cVersion,
                avEntity.version);
        // Only a result of 1 leads to a download. Every other value leaves things unchanged.
        switch (cResult) {
        case 1: // 服务器上有新的版本，需要进行下载
            String downUrl = avEntity.download_file;
            // Takes the text after the last slash, e.g. "/files/a.bin" gives "a.bin", the name the
            // firmware screens look for under ConstantUtil.UpdateUrl.
            String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1,
                    downUrl.length());
            // A fresh HttpUtils instance is created for each download.
            HttpUtils http = new HttpUtils();
            // The server's host and the file's path (which starts with "/") make the source URL,
            // as the other firmware downloads build it. The third argument resumes a partial file,
            // and the fourth disables renaming from the response.
            http.download("http://" + avEntity.download_server
                    + avEntity.download_file, ConstantUtil.UpdateUrl + fileName, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });
            break;
        default:
            break;
        }

    }

    /**
     * 从服务器获取下载地址
     */
    class FirewareUpdate implements FirewareUpdateDao {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String ret) {
            LogUtils.INSTANCE.d(TAG, ">>>从服务器下载数据成功");
            try {
                JSONObject sevJson = new JSONObject(ret);
                // A missing key or malformed JSON throws JSONException, which is caught below, so
                // no entity is built and nothing is downloaded.
                String name = (String) sevJson.get("name");// 服务器上的版本
                String MD5 = (String) sevJson.get("MD5");
                String download_file = (String) sevJson.get("download_file");// 服务器上固件相对路径
                String size = (String) sevJson.get("Size");
                String download_server = (String) sevJson
                        .get("download_server");// 服务器地址

                // The entity combines the device's current version with the server's version,
                // checksum, size and location so that checkAppVersion can compare and download
                // from one object.
                aFEntity = new AppFirmwareEntity();
                aFEntity.cVersion = cVersion;
                aFEntity.version = name;
                aFEntity.md5 = MD5;
                aFEntity.download_file = download_file;
                aFEntity.size = size;
                aFEntity.download_server = download_server;
                checkAppVersion(aFEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String msg) {
            // A failed request is only logged, and no retry or download follows.
            LogUtils.INSTANCE.e("", "获取失败:" + msg);
        }

        @Override
        public void getUpdareContent(String ret) {

        }

    }

}
