/*
 * Downloads a firmware package described by an AppFirmwareEntity, checks its MD5, then guides the
 * user onto the device's Wi-Fi and posts the package to the device over HTTP. Control moves
 * through updateHandler messages: download progress and completion, a LAN search, a connection to
 * the first device found, status command 1000 whose reply is checked for version, battery and free
 * storage, command 1124 carrying MD5 and size, then the upload and a delayed jump onward. Device
 * events arrive from the bound BridgeService through the FirewareDownloadingDao callbacks. The
 * flags, fileName and deviceDid are shared across these steps.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.FirewareDownloadingDao;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

import object.nvs.client.BridgeService;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import vstc2.nativecaller.NativeCaller;

/**
 * 固件升级引导页界面
 */
public class GuideFirmwareDownloadingActivity extends Activity implements View.OnClickListener, GlobalVariableUtil, FirewareDownloadingDao {
    public static final String TAG = "GuideFirmwareUpdatingActivity"; //tag

    /**
     * 记录是否在下载,是否下载完成
     */
    private boolean isDownloaded;
    /**
     * True from the moment the download request is issued until updateHandler handles
     * FILTERDOWNLOAD; together with isDownloaded it keeps onCreate from starting a second
     * download.
     */
    private boolean isDownloading;
    /**
     * Set when the upgrade phase starts (UPDATEFIREWARE); onKeyDown only lets the back key leave
     * the screen while this is true.
     */
    private boolean isUpload;

    private Context mContext;

    /**
     * Comes from the "fireware_entity" intent extra; its download_server, download_file, size, md5
     * and version drive the download, the integrity check, command 1124, the upload headers and
     * the saved preference.
     */
    private AppFirmwareEntity appFirmwareEntity;//固件实体

    /**
     * Assigned only in onServiceConnected, so it stays null until the bind completes and is used
     * in onStop only when isBind is true.
     */
    private BridgeService mBridgeService;
    /**
     * Set from the first search result in setSearchResult; command 1124, stopCamera and the
     * upload-failure path all target this device.
     */
    private String deviceDid; //当前已经连接手机的已经设置过的DID(查询设备／和设备连接的时候获取)
    /**
     * Kept so cancelDownloading can stop the transfer from onClick, onFailure or onDestroy; it is
     * nulled after cancelling, so repeated calls do nothing.
     */
    private HttpHandler httpDownload;      //下载句柄
    private HttpUtils http;
    private HttpUtils httpPost;
    /**
     * Last path segment of download_file, e.g. "/fw/a.bin" gives "a.bin"; the local package is
     * always ConstantUtil.UpdateUrl + fileName, in download, check, upload and delete alike.
     */
    private String fileName;
    private ProgressBar upgradeBar;//更新进度条
    private TextView cancelDownloading;
    private TextView sfaUpdatePgsText;
    private LinearLayout updateDownloadFinishLayout;
    private LinearLayout updateDownloadingLayout;
    private LinearLayout updateUpgradeLayout;

    /**
     * Message codes for updateHandler; each value must stay distinct, since handleMessage
     * dispatches on msg.what alone.
     */
    private final int FILTPROGRESSING = 0;
    private final int FILTERDOWNLOAD = 1;
    private final int UPDATEFIREWARE = 2;
    private final int UPLOADING = 3;
    private final int UPLOADED = 4;
    private final int SEARCHINGDEVICE = 5;
    private final int ELECTRYERROR = 6;
    private final int LOWVERSION = 10;
    private final int MEMERYERROR = 7;
    private final int CHECKFINISH = 8;
    private final int START_UPGRADE = 9;

    /**
     * =======================================以上声明区===============================:
     */

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to views
        // inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_fireware_updating);
        mContext = this;
        // Registering with the application lets skipActivity close this screen together with the
        // others through finishAllActivity.
        CalligraphyApplication.getInstance().addActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕保持不息屏
        /**
         * 初始化界面以及按钮事件
         */
        isDownloaded = false;//默认为未下载成功的
        isUpload = false;
        isDownloading = false;
        upgradeBar = (ProgressBar) findViewById(R.id.sfa_upgrade_pbar);
        cancelDownloading = (TextView) findViewById(R.id.cancelDownloading);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);
        TextView settingTitle = (TextView) findViewById(R.id.settingTitle);
        sfaUpdatePgsText = (TextView) findViewById(R.id.sfaUpdatePgsText);
        TextView sfaDownloadFinish = (TextView) findViewById(R.id.sfaDownloadFinish);
        TextView sfaAlreadyExist = (TextView) findViewById(R.id.sfaAlreadyExist);
        //控制显示status
        updateDownloadFinishLayout = (LinearLayout) findViewById(R.id.updateDownloadFinishLayout);
        updateDownloadingLayout = (LinearLayout) findViewById(R.id.updateDownloadingLayout);
        updateUpgradeLayout = (LinearLayout) findViewById(R.id.updateUpgradeLayout);
        backLayout.setVisibility(View.INVISIBLE);
        settingTitle.setText(getString(R.string.settingUpdateHardWare));
        String language = CommonUtil.getLanguageUtil(mContext);
        // Only for the "CN" and "TW" language codes is the thin asset font applied to the title
        // and status texts; other languages keep the layout's fonts.
        if (language.equals("CN") || language.equals("TW")) {
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
            settingTitle.setTypeface(typeFace);
            cancelDownloading.setTypeface(typeFace);
            sfaUpdatePgsText.setTypeface(typeFace);
            sfaDownloadFinish.setTypeface(typeFace);
            sfaUpdatePgsText.setTypeface(typeFace);
        }
        /**
         * 初始化部分数据
         */
        Intent intent = getIntent();
        appFirmwareEntity = (AppFirmwareEntity) intent.getSerializableExtra("fireware_entity");
        // When the caller says the package is already on disk, the upgrade layout is shown and the
        // download block below is skipped because of the !isDownloaded test.
        isDownloaded = intent.getBooleanExtra("is_downloaded", false);
        if (isDownloaded) {//固件已下载完成
            updateDownloadFinishLayout.setVisibility(View.GONE);
            updateDownloadingLayout.setVisibility(View.GONE);
            updateUpgradeLayout.setVisibility(View.VISIBLE);
            cancelDownloading.setText(getString(R.string.homeConnectQlliper));
        }
        String server = appFirmwareEntity.download_server;
        String fileUrl = appFirmwareEntity.download_file;
        /**
         * 获取下载链接
         */
        String downUrl = "http://" + server + fileUrl;
        // substring starts one past the last '/', so a url without any '/' gives lastIndexOf -1
        // and keeps the whole string.
        fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        cancelDownloading.setOnClickListener(this);
        /**
         *检查网络可用后开始下载
         */
        if (CommonUtil.isConnectNetWork(mContext) && !isDownloaded && !isDownloading) {//检查网络可用,下载没有完成
            File file = new File(ConstantUtil.UpdateUrl + fileName);//判断之前是否下载成功
            // A file larger than the advertised size cannot be a partial download, so it is
            // deleted to make the resumed download start from zero; a missing file has length 0
            // and is kept.
            if (file.length() > Long.valueOf(appFirmwareEntity.size)) {//说明本地文件有错误！！！重新下载
                file.delete();
            }
            isDownloading = true;
            http = new HttpUtils();
            // The true and false flags ask xUtils to resume into an existing partial file and to
            // keep the given target name instead of renaming, so the file always lands at
            // UpdateUrl + fileName.
            httpDownload = http.download(downUrl, ConstantUtil.UpdateUrl + fileName, true, false, new RequestCallBack<File>() {
                        //此时返回的文件默认名称就是url后面的文件名
                        @Override
                        public void onStart() {
                            LogUtils.INSTANCE.i(TAG, ">>>开始下载网上固件", new Object[0]);
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            Message msg = updateHandler.obtainMessage();
                            msg.what = FILTPROGRESSING;
                            msg.arg1 = 10000;
                            // Progress is scaled to 0..10000, for example 512 of 2048 bytes gives
                            // 0.25 * 10000 = 2500; the bar is expected to use the same maximum
                            // since only arg2 is applied.
                            msg.arg2 = (int) ((float) current / total * 10000.0);
                            msg.sendToTarget();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // Only the path is forwarded; the FILTERDOWNLOAD branch ignores
                            // msg.obj and rebuilds the path from fileName, then checks it by MD5.
                            String url = responseInfo.result.getPath();
                            LogUtils.INSTANCE.i(TAG, ">>>下载成功url:" + url, new Object[0]);
                            Message msg = updateHandler.obtainMessage();
                            msg.what = FILTERDOWNLOAD;
                            msg.obj = url;
                            msg.sendToTarget();
                        }

                        @Override
                        public void onFailure(HttpException error, String message) {
                            /**
                             * 文件已完整下载时按下载成功处理,否则提示下载错误
                             */
                            LogUtils.INSTANCE.d(TAG, "错误:" + error + " 信息:" + message, new Object[0]);
                            // A failure whose message contains "downloaded completely" is routed
                            // to FILTERDOWNLOAD like a success, so the MD5 check still decides
                            // whether the file on disk is usable.
                            if (message.contains("downloaded completely")) {
                                Message msg = updateHandler.obtainMessage();
                                msg.what = FILTERDOWNLOAD;
                                msg.obj = ConstantUtil.UpdateUrl + fileName;
                                msg.sendToTarget();
                            } else {
                                // Any other failure drops the download handle and shows an error
                                // dialog whose buttons do nothing; isDownloading stays true, so
                                // the screen does not start another download by itself.
                                cancelDownloading();
                                DialogUtil.showDialogOperateConfirm(mContext, new DialogCallback() {
                                    @Override
                                    public void onSureClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                }, getString(R.string.updateDownloadingError));
                            }
                        }
                    }
            );
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Binding happens on every start while unbound, because onStop always unbinds; the service
        // then registers this activity as its listener in onServiceConnected.
        if (!isBind) {//没有绑定服务
            Intent it = new Intent();
            it.setClass(mContext, BridgeService.class);
            bindService(it, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The upload is cancelled whenever the screen becomes invisible, including while
        // WifiConnectActivity is in front, so an upload only runs while this screen is showing.
        cancelPostFile();
        if (isBind) {
            // 界面不可见或者顾名思义，用完了要释放~
            unbindService(mConn);
            // mBridgeService is non-null here since isBind is only set true right after it is
            // assigned.
            mBridgeService.unbindSetNull(GuideFirmwareDownloadingActivity.class.getName());
            isBind = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 界面销毁的时候取消下载
         */
        cancelDownloading();
    }

    /**
     * 界面的事件,取消下载或跳转wifi连接界面
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelDownloading:
                // Before the download finishes the button cancels and leaves; afterwards the same
                // button, relabelled in FILTERDOWNLOAD or onCreate, opens the Wi-Fi connection
                // screen instead.
                if (!isDownloaded) {//下载未完成的时候,
                    /**
                     * 取消下载,退出界面
                     */
                    cancelDownloading();
                    finish();
                } else {
                    upgradeBar.setProgress(0);
                    Intent intent = new Intent();
                    intent.setClass(mContext, WifiConnectActivity.class);
                    intent.putExtra("entrancetag", false);
                    intent.putExtra(ConstantUtil.REQUST_ACTIVITY, "GuideFirmwareUpdatingActivity");
                    // Request code 200 is what onActivityResult tests for; the "entrancetag" and
                    // REQUST_ACTIVITY extras are read by WifiConnectActivity.
                    startActivityForResult(intent, 200);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.INSTANCE.i("tag", "requestCode:" + requestCode + " resultCode:" + resultCode, new Object[0]);
        //200为wifi连接界面
        if (requestCode == 200 && CommonUtil.isConnectAphot(mContext)) {
            /**
             * 开始查询本地局域网中是否存在目标设备
             */
            updateHandler.sendEmptyMessage(UPDATEFIREWARE);
        }
    }

    /**
     * 处理下载、上传及设备检查的界面更新消息
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILTPROGRESSING:
                    int current = msg.arg2;
                    upgradeBar.setProgress(current);
                    break;
                case FILTERDOWNLOAD:
                    // Cleared before the check, so after a failed MD5 check neither flag is set
                    // and a later onCreate could download again.
                    isDownloading = false;
                    File downloadedFile = new File(ConstantUtil.UpdateUrl + fileName);
                    // The file is checked here rather than trusting the network success, because a
                    // resumed or reported-complete download may still hold wrong bytes.
                    if (!isFirmwareIntact(downloadedFile)) {//固件校验失败,删除并提示下载错误
                        LogUtils.INSTANCE.d(TAG, ">>>固件MD5校验失败,删除当前固件包", new Object[0]);
                        downloadedFile.delete();
                        showDownloadError();
                        break;
                    }
                    isDownloaded = true;
                    updateDownloadingLayout.setVisibility(View.GONE);
                    updateDownloadFinishLayout.setVisibility(View.VISIBLE);
                    updateUpgradeLayout.setVisibility(View.GONE);
                    cancelDownloading.setText(getString(R.string.homeConnectQlliper));
                    break;
                case UPDATEFIREWARE://开始连接设备整个升级
                    isUpload = true;
                    updateDownloadingLayout.setVisibility(View.VISIBLE);
                    updateDownloadFinishLayout.setVisibility(View.GONE);
                    updateUpgradeLayout.setVisibility(View.GONE);
                    sfaUpdatePgsText.setText(getString(R.string.updateFirewareUploading));
                    cancelDownloading.setVisibility(View.INVISIBLE);
                    /**
                     * 开始查询设备
                     */
                    controlSearch.clear();
                    NativeCaller.StartSearch();
                    //SET Callback当查询到的时候
                    break;
                case UPLOADING:
                    current = msg.arg2;
                    upgradeBar.setProgress(current);
                    break;
                case UPLOADED:
                    /**
                     * 立即更新UI,15秒后跳转界面
                     */
                    upgradeBar.setVisibility(View.GONE);
                    // fileName is recomputed from download_file exactly as in onCreate, so the
                    // same local package is removed after a successful upload.
                    String downUrl = appFirmwareEntity.download_file;
                    fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1, downUrl.length());
                    File file = new File(ConstantUtil.UpdateUrl + fileName);
                    if (file.exists()) {//更新完成之后删除当前固件包
                        LogUtils.INSTANCE.d(TAG, ">>>升级完成,删除当前固件包", new Object[0]);
                        file.delete();
                    }
                    /**
                     * 把当前的固件更新完成的信息写入SharePreference中state为1,代表更新成功
                     */
                    SharePreferencesUtil.appFirmwareVersionOperate(mContext, 1, new AppFirmwareEntity(appFirmwareEntity.version), true);
                    // A zero delay posts the text change behind the current message; the second
                    // runnable waits 15000 ms, i.e. 15 seconds, before skipActivity closes all
                    // screens.
                    updateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sfaUpdatePgsText.setText(getString(R.string.updateFirewareUploaded));
                        }
                    }, 0);
                    updateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skipActivity();
                        }
                    }, 15000);
                    break;
                case SEARCHINGDEVICE://查询设备
                    String did = (String) msg.obj;
                    // Connection is started off the UI thread; its state changes come back through
                    // setPPPPMsgNotifyData and PPPPMsgHandler.
                    new Thread(new StartCameraThread(did, "admin", "")).start();
                    break;
                case START_UPGRADE: //开始升级
                    // The device connection is stopped before the HTTP upload, which does not use
                    // it.
                    stopCamera();
                    updateDownloadingLayout.setVisibility(View.VISIBLE);
                    updateDownloadFinishLayout.setVisibility(View.GONE);
                    updateUpgradeLayout.setVisibility(View.GONE);
                    //上传固件到设备
                    uploadFileToQlippid();
                    break;
                case LOWVERSION:
                    stopCamera();
                    // The confirm button goes on to the next guide screen; the cancel button
                    // closes this screen and opens the system settings through the
                    // "android.settings.SETTINGS" action.
                    DialogUtil.showFMUpdateErrDialog(mContext, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            skipActivity();
                        }

                        @Override
                        public void onCancelClick() {
                            finish();
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    }, getString(R.string.updateInstallFailTitle), getString(R.string.updateLowVersionFail), getString(R.string.homeTitleSetting), getString(R.string.updateWait));
                    break;
                case ELECTRYERROR:
                /**
                 * 显示错误信息
                 */
                    stopCamera();
                    DialogUtil.showFMUpdateErrDialog(mContext, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            skipActivity();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    }, getString(R.string.updateElectricErrorTitle), getString(R.string.updateElectricError), null, getString(R.string.updateLater));
                    break;
                case MEMERYERROR:
                    stopCamera();
                    DialogUtil.showFMUpdateErrDialog(mContext, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            skipActivity();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    }, getString(R.string.updateMemoryErrorTitle), getString(R.string.updateMemoryError), null, getString(R.string.updateLater));
                    break;
                case CHECKFINISH:
                    // Sends command 1124 with the expected MD5 and byte size of the package; the
                    // device's 1124 reply in callBackFileLists triggers START_UPGRADE.
                    CommonUtil.sendCommand(deviceDid, "1124", "firmware_md5sum", appFirmwareEntity.md5, "firmware_len", appFirmwareEntity.size);
                    break;
            }
        }
    };

    /**
     * 监听PPPP事件,超时在此进行处理
     */
    private Handler PPPPMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // setPPPPMsgNotifyData packs the event into the message: what holds the type, and the
            // bundle holds "msgparam" and "did".
            Bundle bd = msg.getData();
            int msgParam = bd.getInt("msgparam");
            int msgType = msg.what;
            String did = bd.getString("did");
            switch (msgType) {
                case 0:
                    // Type 0 with param 2 sends status command 1000, whose reply is evaluated in
                    // callBackFileLists.
                    if (msgParam == 2) {//连接成功,开始发送信息UPGRADING
                        CommonUtil.sendCommand(did, "1000");
                    }
                    // Each listed param ends the device session and shows the install-failed
                    // dialog; the upload failure path reuses this by posting type 0 with param 3.
                    if (msgParam == 5 ||
                            msgParam == 3 ||
                            msgParam == 6 ||
                            msgParam == 7 ||
                            msgParam == 8 ||
                            msgParam == 4 ||
                            msgParam == 9 ||
                            msgParam == 10 ||
                            msgParam == 7 ||
                            msgParam == 4) {
                        /**
                         * 异常预处理
                         */
                        NativeCaller.StopPPPP(did);
                        /**
                         * 显示错误信息
                         */
                        DialogUtil.showFMUpdateErrDialog(mContext, new DialogCallback() {
                            @Override
                            public void onSureClick() {
                                skipActivity();
                            }

                            @Override
                            public void onCancelClick() {
                                Intent intent = new Intent();
                                //wifi连接界面
                                intent.setClass(mContext, WifiConnectActivity.class);
                                intent.putExtra("entrancetag", false);
                                // Request code 200 brings the user back through onActivityResult,
                                // which restarts the device search if the hotspot is connected.
                                startActivityForResult(intent, 200);
                            }
                        }, getString(R.string.updateInstallFailTitle), getString(R.string.updateInstallFail), getString(R.string.updateConLost), getString(R.string.updateWait));
                    }
                    break;
            }
        }
    };

    /**
     * =======================================监听didcallBack定义区===============================:
     */
    ArrayList<String> controlSearch = new ArrayList<String>();

    //当查询到有局域网的设备，回调
    @Override
    public void setSearchResult(int cameraType, String strMac, String strName,
                                String strDeviceID, String strIpAddr, int port) {
        LogUtils.INSTANCE.i(TAG, ">>>查询到设备的did:" + strDeviceID, new Object[0]);
        // The first result wins: the search is stopped and later results, including repeats of the
        // same device, are ignored until the list is cleared.
        if (controlSearch.size() < 1) {
            deviceDid = strDeviceID;
            controlSearch.add(strDeviceID);
            NativeCaller.StopSearch();
            Message msg = updateHandler.obtainMessage(SEARCHINGDEVICE);
            msg.obj = strDeviceID;
            msg.sendToTarget();
        }
    }

    //当设备状态说变化时通知
    @Override
    public void setPPPPMsgNotifyData(String did, int type, int param) {
        // Only forwards to PPPPMsgHandler, so the dialogs and commands it triggers run on the UI
        // thread.
        LogUtils.INSTANCE.i(TAG, "NotifyData->did:" + did + "type:" + type + "param:" + param, new Object[0]);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt("msgparam", param);
        bd.putString("did", did);
        msg.setData(bd);
        msg.sendToTarget();
    }

    //设备返回命令结果时回调
    @Override
    public void callBackFileLists(String ret) {
        LogUtils.INSTANCE.i(TAG, "callBackFileLists:" + ret, new Object[0]);
        // The raw reply is passed through CommonUtil.StringToJsonData before parsing; any parse
        // failure or missing key is caught below and the reply is dropped.
        String jsonRet = CommonUtil.StringToJsonData(ret);
        try {
            JSONObject jsonObject = new JSONObject(jsonRet);
            String cmd = jsonObject.getString("cmd");
            LogUtils.INSTANCE.d(TAG, ">>>返回命令CMd:" + cmd + " jsonRet:" + jsonRet, new Object[0]);
            if (cmd.equals("1000")) {
                String electricity = jsonObject.getString("electricity");
                String sd_total = jsonObject.getString("sd_total");
                String sd_usage = jsonObject.getString("sd_usage");
                String version = jsonObject.getString("version");
                // Free space is total minus used, truncated to int, e.g. sd_total "100000" and
                // sd_usage "80000" give 20000, which is below 30720 and sends MEMERYERROR.
                int memory = (int) (Float.valueOf(sd_total) - Float.valueOf(sd_usage));
                LogUtils.INSTANCE.d(TAG, ">>>当前的电量:" + electricity + " 当前剩余内存:" + memory, new Object[0]);
                if (Integer.valueOf(version.split("\\.")[3]) <= 12) {
                    Message msg = updateHandler.obtainMessage(LOWVERSION);
                    msg.sendToTarget();
                } else {
                    // Battery is only checked when the version passes; for example electricity
                    // "10" sends ELECTRYERROR.
                    if (Integer.valueOf(electricity) < 15) {
                        Message msg = updateHandler.obtainMessage(ELECTRYERROR);
                        msg.sendToTarget();
                    }
                }

                // The storage test runs independently of the two above, so a low-storage reply can
                // post MEMERYERROR in addition to a version or battery message.
                if (memory < 30720) {//如果剩余的内存小于30M
                    updateHandler.sendEmptyMessage(MEMERYERROR);
                } else if (Integer.valueOf(version.split("\\.")[3]) > 12 && Integer.valueOf(electricity) >= 15) {//版本与电量都满足才继续检查
                    // CHECKFINISH is sent only when storage, version and battery all pass, which
                    // is the only route to command 1124.
                    updateHandler.sendEmptyMessage(CHECKFINISH);
                }

            } else if (cmd.equals("1124")) {

                // The 1124 reply is accepted without reading its fields; START_UPGRADE follows.
                updateHandler.sendEmptyMessage(START_UPGRADE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * =======================================监听didcallBack定义区===============================:
     */
    /**
     * 停止下载
     */
    private void cancelDownloading() {
        if (httpDownload != null) {
            httpDownload.cancel();
            httpDownload = null;
        }
    }

    /**
     * 取消上传fire
     */
    private void cancelPostFile() {
        if (postHandler != null) {
            postHandler.cancel();
            postHandler = null;
        }
    }

    /**
     * =======================================控制=====================================
     */
    private boolean isBind = false;    //是否已绑定服务
    /**
     * Its callbacks run on the main thread, so isBind and mBridgeService are set on the same
     * thread that reads them in onStart and onStop.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.i(TAG, "close service---------->Name:" + name, new Object[0]);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.i(TAG, "connected service--------->name:" + name, new Object[0]);
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            isBind = true;

            // Registers this activity with the service, which then delivers search results,
            // connection events and command replies to the FirewareDownloadingDao methods here.
            mBridgeService.setFirewareDownloading(GuideFirmwareDownloadingActivity.this);
        }
    };

    /**
     * Kept so cancelPostFile can stop the upload from onStop or the back key; null when no upload
     * is running.
     */
    HttpHandler<String> postHandler;

    private void uploadFileToQlippid() {
        /**
         * 开始获取上传文件
         */


        String CONTENT_TYPE = "multipart/form-data";
        // A random boundary is put into the Content-Type header for the multipart body.
        String BOUNDARY = UUID.randomUUID().toString();
        RequestParams params = new RequestParams();//添加查询数据
        params.addHeader("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        // Size and MD5 headers let the device know the expected length and checksum of the package
        // alongside the file.
        params.addHeader("Size", appFirmwareEntity.size);
        params.addHeader("MD5", appFirmwareEntity.md5);
        params.addQueryStringParameter("next_url", "reboot.htm");
        File uploadFile = new File(ConstantUtil.UpdateUrl + fileName);
        // Checked again before sending because the package may have been on disk already
        // (is_downloaded) without passing the check in this session; a bad file is deleted and
        // isDownloaded reset so the button returns to cancel-and-leave.
        if (!isFirmwareIntact(uploadFile)) {//固件校验失败,不上传
            LogUtils.INSTANCE.d(TAG, ">>>固件MD5校验失败,删除当前固件包", new Object[0]);
            uploadFile.delete();
            isDownloaded = false;
            showDownloadError();
            return;
        }
        //把文件加入
        params.addBodyParameter("file", uploadFile);
        httpPost = new HttpUtils();
        // The device address is passed through HttpUtil.pointed before use.
        postHandler = httpPost.send(HttpRequest.HttpMethod.POST,
                HttpUtil.pointed("http://192.168.168.1:81/upgrade_fireware.cgi"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        Log.i(TAG, "准备上传onStart: ");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            Log.i(TAG, "正在上传upload: " + current + "/" + total);
                            Message msg = updateHandler.obtainMessage();
                            msg.what = UPLOADING;
                            msg.arg1 = 10000;
                            // Same 0..10000 scale as the download, for example 3 of 4 bytes sent
                            // gives 7500; response reading progress is only logged.
                            msg.arg2 = (int) ((float) current / total * 10000.0);
                            msg.sendToTarget();
                        } else {
                            Log.i(TAG, "reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, "上传完成: " + responseInfo.result);
                        Message msg = updateHandler.obtainMessage();
                        msg.what = UPLOADED;
                        msg.sendToTarget();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i(TAG, "上传失败:" + error.getExceptionCode() + ":" + msg);
                        // A failed upload is treated like a lost connection of type 0, param 3,
                        // which stops the device session and shows the install-failed dialog with
                        // a reconnect option.
                        setPPPPMsgNotifyData(deviceDid, 0, 3);//按连接断开处理,提示升级失败并可重连
                    }
                }
        );
    }

    /**
     * 跳转
     */
    private void skipActivity() {
        // Closes every activity registered with CalligraphyApplication, this one included, before
        // opening GuideNextConnectActivity with launchMode false.
        CalligraphyApplication.getInstance().finishAllActivity();//关闭所有界面开启设置界面
        Intent intent = new Intent();
        intent.setClass(mContext, GuideNextConnectActivity.class);
        intent.putExtra("launchMode", false);
        mContext.startActivity(intent);
    }

    private void stopCamera() {
        // deviceDid stays null until a device is found, so before that there is no session to
        // stop.
        if (deviceDid != null)
            NativeCaller.StopPPPP(deviceDid);
    }

    /**
     * 校验本地固件包的MD5是否与固件信息一致
     */
    private boolean isFirmwareIntact(File file) {
        String expected = appFirmwareEntity.md5;
        // A missing expected MD5 or a path that is not a regular file counts as a failed check, so
        // callers delete it and show the download error.
        if (expected == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is hashed in 8192-byte chunks so a large package never has to sit in memory
            // at once.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // OR-ing with 0x100 forces three hex digits and dropping the first keeps two, e.g.
                // byte 5 gives "105" then "05", and byte -1 gives 0x1ff then "ff".
                hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            // The comparison ignores case and surrounding spaces in the expected value, so upper-
            // or lower-case MD5 strings both match.
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 提示固件下载错误
     */
    private void showDownloadError() {
        DialogUtil.showDialogOperateConfirm(mContext, new DialogCallback() {
            @Override
            public void onSureClick() {
            }

            @Override
            public void onCancelClick() {
            }
        }, getString(R.string.updateDownloadingError));
    }

    /**
     * 改写返回健,如果正在升级中
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; only during the upgrade phase does it cancel the upload
        // and close the screen, otherwise it does nothing.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isUpload) {
                    Log.i(TAG, "取消上传:");
                    isUpload = false;
                    cancelPostFile();
                    finish();
                }
                break;
            default:
                // Every other key keeps the default Activity handling and its return value.
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

}
