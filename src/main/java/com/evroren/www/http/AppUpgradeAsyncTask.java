/*
 * Fetches the latest app version from the server as soon as it is constructed and reports back
 * through the HttpsRefreshUIable it is given. A GET is sent with xUtils. A failure calls
 * noNetwork, while a success parses the JSON body into an AppVersionEntity and passes it, with the
 * constructor's local version and force flag, to executeCheckVersion. The result arrives later in
 * the request callback, not from the constructor.
 */
package com.evroren.www.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evroren.www.able.HttpsRefreshUIable;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本更新 异步任务
 */
public class AppUpgradeAsyncTask {
    private static final String TAG = "AppUpgradeAsyncTask";
    private final String reqUrl = "https://www.vendor.example/version.xml";
    private HttpsRefreshUIable httpsRefUi;
    private int aVersion;//本地app当前版本
    private boolean isUpdate;//是否强制更新
    /**
     * Replaced with a new entity each time a reply is parsed, before any field is read.
     */
    AppVersionEntity avEntity = null;

    public AppUpgradeAsyncTask(HttpsRefreshUIable httpsRefUi, int aVersion, boolean
            isUpdate) {
        this.httpsRefUi = httpsRefUi;
        this.aVersion = aVersion;
        this.isUpdate = isUpdate;
        getAppInfo();
    }

    /**
     * 获取服务器上最新的版本信息
     */
    private void getAppInfo() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, HttpUtil.pointed("https://www.vendor.example/app/android/info/"), new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpsRefUi.noNetwork();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                handlerJson(json);
                // Also runs after a JSONException; the entity is then the fresh one, with
                // versionName, cVersion and downloadurl all unset.
                httpsRefUi.executeCheckVersion(avEntity, aVersion, isUpdate);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    private void handlerJson(String json) {
        avEntity = new AppVersionEntity();
        try {
            JSONObject jsonObject = null;
            // Expects {"app":[{...}]} and reads only the first element; an empty array throws
            // JSONException on the next line.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("app");
            jsonObject = jsonArray.getJSONObject(0);
            String downUrl = (String) jsonObject.get("url");// 下载链接
            String versionName = (String) jsonObject.get("versionName");// 版本名称
            // versionCode must be a JSON integer and is stored as text, so 27 becomes "27".
            String versionCode = String.valueOf(jsonObject.getInt("versionCode"));// 版本号
            LogUtils.INSTANCE.d(TAG, "下载链接:" + downUrl + "版本号:" + versionCode);
            // Assignment happens only after all three reads succeed, so a missing key leaves none
            // of the fields set.
            avEntity.versionName = versionName;
            avEntity.cVersion = versionCode;
            avEntity.downloadurl = downUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
