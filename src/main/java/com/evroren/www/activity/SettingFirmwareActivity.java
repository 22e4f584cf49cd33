/*
 * Runs the firmware upgrade screen for the camera device whose id is kept under "pref_did". On
 * start it posts DEFAULT_CHECK to handler, which compares the current and latest versions saved in
 * preferences and, when needed, asks the web server through HttpUtil; the FirewareUpdate callback
 * then posts SEND_REQUEST_UPDATE. Either path ends in opViewVisibility, which shows release notes
 * with an upgrade button or a current-version notice. Tapping upgrade sends command 1113 to the
 * device; device replies reach callBackFileLists and drive upgradeCallbackHandler through
 * download, upgrade and reboot commands in that order. aFEntity, isUpgradeIng and DID are shared
 * state across these steps.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.FirewareUpdateDao;
import com.evroren.www.dao.SettingFirmwareDao;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.FormatUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.HttpUtil;
import com.evroren.www.util.JsonAnalyticalUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.ToastUtil;

import java.util.Locale;

import object.nvs.client.BridgeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity registers itself with BridgeService in onServiceConnected, and the
 * SettingFirmwareDao methods setPPPPMsgNotifyData and callBackFileLists are its entry points for
 * device events.
 */
public class SettingFirmwareActivity extends Activity implements View.OnClickListener, GlobalVariableUtil, SettingFirmwareDao {

    private LinearLayout sfa_head_linear = null;
    private LinearLayout backLayout = null;
    private TextView settingTitle = null;
    private RelativeLayout sfa_load_rela = null;
    private ProgressBar sfa_upgrade_pbar = null;
    private TextView sfa_restart_tv = null;
    private RelativeLayout sfa_message_rela = null;

    private TextView sfa_upgrade_btn = null;
    private TextView sfa_upgrade_hint_tv = null;

    private final String TAG = "SettingFirmwareActivity";

    private Context mContext;

    /**
     * Codes 100 and 200 are only posted to handler, and 300 to 700 only to upgradeCallbackHandler.
     * Each handler switches on these values, so they must stay distinct within each handler.
     */
    private static final int DEFAULT_CHECK = 100;   //默认恢复状态
    private static final int SEND_REQUEST_UPDATE = 200;   //向web服务器请求固件升级结果
    private static final int UPDATE_PROCESS = 300;   //更新硬件信息进度
    private static final int UPDATE_FINISH = 400;   //更新硬件信息成功
    private static final int UPDATE_FAIL = 500;   //更新硬件信息失败
    private static final int DOWNLOAD_FINISH = 600;   //下载固件结束
    private static final int REBOOT_FINISH = 700;   //机器重启

    /**
     * cVersion is filled lazily by getCVersion and stays null until a saved firmware entity is
     * found.
     */
    private String cVersion = null;
    private LinearLayout rootview;
    /**
     * aFEntity is reread from preferences in DEFAULT_CHECK and in opUpgradeingView, and replaced
     * with parsed server JSON in FirewareUpdate.onSuccess. opViewVisibility and the REBOOT_FINISH
     * task read whichever value is current.
     */
    private AppFirmwareEntity aFEntity = null;

    private RelativeLayout nowVersionLayout;
    private String cElectricity = null;    //当前电量
    private String cSDTotal = null;    //SD卡总容量
    private String cSDUsage = null;    //SD卡已用容量

    /**
     * isUpgradeIng is set true just before the upgrade command goes out and is reset only by
     * opButtonBackGround. While it is true, the back key asks for confirmation instead of leaving.
     */
    private boolean isUpgradeIng = false;

    /**
     * REQUSTMODEL is the intent extra key that is set to true when SettingConnectActivity is
     * opened for the upgrade flow.
     */
    public static String REQUSTMODEL = "update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_firmware_activity);
        this.mContext = this;
        CalligraphyApplication.getInstance().addActivity(this);
        // The display is kept on for as long as this window is shown, which covers the whole
        // download and upgrade sequence.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // DID defaults to "" when nothing is saved, and every device command sent from this screen
        // carries it.
        DID = SharePreferencesUtil.getRecoverFile(mContext, "pref_did", "");
        //检测连接状态
        CommonUtil.checkOnlineMethord(mContext, true);
        dbUtil = DatabaseUtil.getInstance(mContext);

        //获取值
        cElectricity = GlobalVariableUtil.settingParams.getElectricity();
        cSDTotal = GlobalVariableUtil.settingParams.getSd_total();
        cSDUsage = GlobalVariableUtil.settingParams.getSd_usage();


        // Views must be found before initValues runs, because initValues sets the title and the
        // queued DEFAULT_CHECK message changes view visibility.
        initViews();
        initValues();
        initListeners();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        this.sfa_head_linear = (LinearLayout) findViewById(R.id.sfa_head_linear);
        this.backLayout = (LinearLayout) findViewById(R.id.backLayout);
        this.settingTitle = (TextView) findViewById(R.id.settingTitle);
        this.sfa_load_rela = (RelativeLayout) findViewById(R.id.sfa_load_rela);
        this.sfa_upgrade_pbar = (ProgressBar) findViewById(R.id.sfa_upgrade_pbar);
        this.sfa_restart_tv = (TextView) findViewById(R.id.sfaUpdatePgsText);
        this.sfa_message_rela = (RelativeLayout) findViewById(R.id.sfa_message_rela);
        this.sfa_upgrade_btn = (TextView) findViewById(R.id.sfa_upgrade_btn);
        this.sfa_upgrade_hint_tv = (TextView) findViewById(R.id.sfa_upgrade_hint_tv);
        this.rootview = (LinearLayout) findViewById(R.id.rootview);
        this.nowVersionLayout = (RelativeLayout) findViewById(R.id.now_version_layout);
    }

    /**
     * 初始化控件的默认值
     */
    private void initValues() {
        String language = CommonUtil.getLanguageUtil(mContext);
        if (language.equals("CN") || language.equals("TW")) { // 中文
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
            settingTitle.setTypeface(typeFace);
        }
        this.settingTitle.setText(R.string.updateFindNewFMTitle);

        // sendMessage queues the check on the main looper, so it runs only after onCreate and the
        // listener setup have finished.
        Message msg = new Message();
        msg.what = DEFAULT_CHECK;
        handler.sendMessage(msg);
    }

    /**
     * 初始化事件监听
     */
    private void initListeners() {
        this.backLayout.setOnClickListener(this);
        this.sfa_upgrade_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sfa_upgrade_btn:
                // When CommonUtil.isConnectAphot reports true, the upgrade does not start here.
                // After the user confirms, SettingConnectActivity opens, and opUpgradeingView runs
                // only if that activity returns RESULT_OK to onActivityResult.
                if (CommonUtil.isConnectAphot(mContext)) {
                    DialogUtil.showDialogOperateConfirm(mContext, new DialogCallback() {
                        @Override
                        public void onSureClick() {
                            //打开配网界面
                            Intent intent = new Intent(mContext, SettingConnectActivity.class);
                            intent.putExtra(REQUSTMODEL, true);
                            startActivityForResult(intent, REQUST_SATION_REQUESTCODE);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }, getString(R.string.settingWifiUpdate));
                } else {
                    opUpgradeingView();
                }
                break;
            case R.id.backLayout:
                finish();
                break;
        }
    }

    /**
     * Android手机返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the system never finishes the activity on its
        // own. Leaving happens only through finish, directly or from the confirm dialog.
        boolean ret = true;
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (isUpgradeIng) {
                DialogUtil.showDialogOperateConfirm(mContext, new DialogCallback() {
                    @Override
                    public void onSureClick() {
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, getRString(R.string.settingCancelUpgrade));
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isBind becomes true when bindService is called, so onStop unbinds even before the
        // connection is reported.
        if (!isBind) {
            // The service is bound in onStart and unbound in onStop, so the device callbacks are
            // wired only while the activity is visible.
            Intent it = new Intent();
            it.setClass(mContext, object.nvs.client.BridgeService.class);
            isBind = mContext.bindService(it, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Besides unbinding, the service is told, by this class name, through unbindSetNull, but
        // only when a service reference was ever received.
        if (isBind) {
            mContext.unbindService(mConn);
            isBind = false;
            if (mBridgeService != null)
                mBridgeService.unbindSetNull(SettingFirmwareActivity.class.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalligraphyApplication.getInstance().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取当前的版本号
     */
    protected String getCVersion() {
        // The entity is loaded only while cVersion is null. If the lookup returns null, this
        // returns null and the next call tries again. This read passes true as the last argument,
        // while the other reads pass false.
        if (cVersion == null) {
            aFEntity = SharePreferencesUtil.appFirmwareVersionOperate(mContext, SharePreferencesUtil.SP_SELECT_OPERATE, null, true);
            if (aFEntity != null) {
                cVersion = aFEntity.cVersion;
            }
        }
        return cVersion;
    }

    /**
     * 向服务器获取固件版本信息  访问该接口的前提是已经获取了当前版本号
     */
    protected void getServerVersion() {
        // The answer arrives asynchronously in FirewareUpdate, and the request carries
        // getCVersion, which can still be null.
        new HttpUtil().getServerFirmwareVersion(mContext, getCVersion(), new FirewareUpdate());
    }

    /**
     * 显示升级进度界面并发送升级命令
     */
    protected void opUpgradeingView() {
        // Switches to the progress layout: the back button is hidden, the background is black, the
        // message panel is hidden, and the bar is reset to 0 of 100.
        settingTitle.setText(getString(R.string.settingUpdateHardWare));
        backLayout.setVisibility(View.GONE);
        rootview.setBackgroundColor(getResources().getColor(R.color.black));
        sfa_message_rela.setVisibility(View.GONE);
        sfa_load_rela.setVisibility(View.VISIBLE);
        sfa_upgrade_pbar.setProgress(0);
        sfa_upgrade_pbar.setMax(100);
        try {
            // If the entity is missing or a field read throws, the catch below shows a toast and
            // restores the release-notes view instead of sending anything.
            aFEntity = SharePreferencesUtil.appFirmwareVersionOperate(mContext, SharePreferencesUtil.SP_SELECT_OPERATE, null, false);
            String MD5 = aFEntity.md5;
            String download_file = aFEntity.download_file;
            String size = aFEntity.size;
            String download_server = aFEntity.download_server;
            LogUtils.INSTANCE.e(TAG, "输出升级参数\n" + "" + " server：" + download_server + "\n port：" +
                    "80" + "\n file：" + download_file + "\n file_md5sum" + MD5 + "\n file_len" + size);
            // isUpgradeIng is set before sending, so a back press during the transfer already asks
            // for confirmation.
            isUpgradeIng = true;
            // The port is fixed to "80". The device answers this command as cmd 1113 and reports
            // progress as cmd 1202, both handled in callBackFileLists.
            CommonUtil.sendCommand(DID, "1113", "server", download_server, "port", "80"
                    , "file", download_file, "file_md5sum", MD5, "file_len", size);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "升级失败", Toast.LENGTH_SHORT).show();
            opViewVisibility(true);
        }
    }

    /**
     * 打开隐藏界面
     */
    protected void opViewVisibility(boolean isNew) {
        // These steps restore the information layout for both outcomes, undoing what
        // opUpgradeingView hid or showed.
        backLayout.setVisibility(View.VISIBLE);
        rootview.setBackgroundColor(Color.parseColor("#F1F0F6"));
        sfa_load_rela.setVisibility(View.GONE);
        sfa_upgrade_hint_tv.setVisibility(View.GONE);
        sfa_head_linear.setVisibility(View.VISIBLE);
        if (isNew) {
            //有新固件
            sfa_message_rela.setVisibility(View.VISIBLE);
            nowVersionLayout.setVisibility(View.GONE);
            final View view = sfa_message_rela.findViewById(R.id.update_contents);
            final TextView sfa_nv_tv = (TextView) view.findViewById(R.id.sfa_nversion_tv);
            final TextView sfa_vhint_tv = (TextView) view.findViewById(R.id.sfa_vhint_tv);
            final TextView sfa_cv_tv = (TextView) view.findViewById(R.id.sfa_cversion_tv);
            final TextView sfa_content_tv = (TextView) view.findViewById(R.id.update_content);
            this.settingTitle.setText(getString(R.string.updateFindNewFMTitle));
            String nv = getResources().getString(R.string.updateFindNewVersion);
            String cv = getResources().getString(R.string.updateFindCurrentVersion);
            // The stored contents must be a JSON object keyed by version string. Each version
            // holds "size", "datetime" and an "update" object that maps language codes to arrays
            // of lines.
            String contents = SharePreferencesUtil.appFirmwareContentOperate(mContext, null);
            if (contents != null) {
                //内容显示格式必须是正确的JSON格式
                try {
                    JSONObject json = new JSONObject(contents);
                    JSONObject verObject = json.getJSONObject(aFEntity.version);
                    sfa_nv_tv.setText(String.format(nv, aFEntity.version));
                    // Only the first ten characters of "datetime" are shown, after the size and a
                    // comma.
                    sfa_vhint_tv.setText(verObject.getString("size") + ", " + verObject.getString("datetime").substring(0, 10));    //size, date
                    sfa_cv_tv.setText(String.format(cv, aFEntity.cVersion));

                    JSONObject updateContent = verObject.getJSONObject("update");

                    String langugeKey = "en";
                    Locale locale = getResources().getConfiguration().locale;
                    // Locales are matched by exact equality: zh_CN gives "zh-CN", zh_TW gives
                    // "zh-HK", and every other locale, including other Chinese ones, falls back to
                    // "en".
                    if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                        langugeKey = "zh-CN";
                    } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
                        langugeKey = "zh-HK";
                    }
                    JSONArray content = updateContent.getJSONArray(langugeKey);   //update列表

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < content.length(); i++) {
                        // Each line gets a number prefix and a trailing period. For example, ["Fix
                        // A","Add B"] becomes "1.Fix A.\n2.Add B.\n".
                        sb.append((i + 1) + "." + content.getString(i) + ".\n");
                    }
                    sfa_content_tv.setText(sb.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrUpdate();
                }
            } else {
                showErrUpdate();
            }
            // Only states 0 and 1 are used here: the button is clickable when judgeParams passes,
            // and otherwise it is disabled with the hint shown.
            opButtonBackGround(judgeParams() ? 0 : 1);
        } else {
            //无新固件
            sfa_message_rela.setVisibility(View.GONE);
            nowVersionLayout.setVisibility(View.VISIBLE);
            TextView nowVersionTV = (TextView) findViewById(R.id.crrent_version_tv);
            String nowversion = getString(R.string.update_NowIsNewVersion);
            // With no newer firmware, only the saved current version is shown in the format
            // string.
            nowVersionTV.setText(String.format(nowversion, aFEntity.cVersion));
        }
    }

    private void showErrUpdate() {
        DialogUtil.showFMUpdateErrDialog(this, new DialogCallback() {
            @Override
            public void onSureClick() {
                finish();
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        }, (getString(R.string.update_ShowNewContentFail)),
                getString(R.string.update_CheckInternetTip), null, getString(R.string.sure));
    }

    /**
     * 获取R文件中的值
     */
    protected String getRString(int num) {
        // Returns "" when the resource lookup throws, so callers always get a non-null string.
        String ret = "";
        try {
            ret = mContext.getString(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 设置按钮的状态  0: 可点击; 1: 条件不满足,不可点击并显示提示; 2: 最新版本,不可点击
     */
    protected void opButtonBackGround(int types) {
        // Every state change resets isUpgradeIng, so once the information view is shown, back
        // leaves without asking.
        isUpgradeIng = false;
        switch (types) {
            case 0:
                sfa_upgrade_btn.setClickable(true);
                sfa_upgrade_btn.setText(getRString(R.string.settingUpgrade));
                break;
            case 1:
                sfa_upgrade_btn.setClickable(false);
                sfa_upgrade_btn.setText(getRString(R.string.settingUpgrade));
                sfa_upgrade_hint_tv.setVisibility(View.VISIBLE);
                break;
            case 2:
                sfa_upgrade_btn.setClickable(false);
                sfa_upgrade_btn.setText(getRString(R.string.hardwareVersionIsNew));
                break;
            default:
                break;
        }
    }

    /**
     * 判断条件，电量不小于50， 存储空间剩余不小于 50M
     */
    protected boolean judgeParams() {
        // judgeParams needs all three values present, a battery level of 50 or more, and free
        // space (total minus usage) of at least 51200 in the stored size units. For example, a
        // total of 8000000 and usage of 7960000 leave 40000, so it returns false. Any value that
        // fails to parse also gives false.
        if (cElectricity != null && cSDTotal != null && cSDUsage != null) {
            try {
                int electricity = Integer.valueOf(this.cElectricity);
                float fTotal = Float.valueOf(this.cSDTotal);
                float fUsage = Float.valueOf(this.cSDUsage);
                float mDifference = fTotal - fUsage;
                if (electricity >= 50 && mDifference >= 50 * 1024) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * App主动触发并且是第一进入该界面获取固件回调类
     */
    class FirewareUpdate implements FirewareUpdateDao {
        public void onStart() {

        }

        /**
         * The server reply is parsed against the current version, and the result is handed to
         * handler as SEND_REQUEST_UPDATE, so the decision runs on the main looper.
         */
        public void onSuccess(String ret) {
            LogUtils.INSTANCE.d(TAG, ">>>从服务器下载数据成功");
            aFEntity = JsonAnalyticalUtil.analyFirmwareVersionJson(mContext, ret, getCVersion());
            Message msg = new Message();
            msg.what = SEND_REQUEST_UPDATE;
            handler.sendMessage(msg);
        }

        /**
         * A failed server request closes the screen instead of showing an empty view.
         */
        public void onFailure(String msg) {
            LogUtils.INSTANCE.e(TAG, "获取失败:" + msg);
            finish();
        }

        /**
         * 获取更新内容
         */
        public void getUpdareContent(String ret) {

        }
    }

    /**
     * dispatchMessage itself is overridden, so every message sent to this handler goes straight
     * into this switch on what.
     */
    protected Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case DEFAULT_CHECK: {   //App主动触发,第一次进入界面
                    aFEntity = SharePreferencesUtil.appFirmwareVersionOperate(mContext, SharePreferencesUtil.SP_SELECT_OPERATE, null, false);
                    LogUtils.INSTANCE.d(TAG, "返回固件信息:" + aFEntity);
                    if (aFEntity != null) {
                        // The comparison result picks the path: -1 asks the server, 0 shows the
                        // up-to-date view, and 1 shows the release notes. A null entity also asks
                        // the server.
                        int cResult = FormatUtil.isNewFirmwareVersion(aFEntity.cVersion, aFEntity.version);
                        switch (cResult) {
                            case -1:
                                getServerVersion();
                                break;
                            case 0:
                                opViewVisibility(false);
                                break;
                            case 1:
                                getResources().getString(R.string.settingCanUpdateVersion);
                                String bytesize = CommonUtil.bytes2kb(aFEntity.size);
                                Log.i(TAG, "bytesize:" + bytesize);
                                opViewVisibility(true);
                                break;
                            default:
                                break;
                        }
                    } else {
                        getServerVersion();
                    }
                }
                break;
                case SEND_REQUEST_UPDATE: {    //判断有无更新
                    if (aFEntity != null) {
                        // After the server reply, only 0 and 1 change the view. Any other result
                        // is just logged, and the current layout stays.
                        int cResult = FormatUtil.isNewFirmwareVersion(aFEntity.cVersion, aFEntity.version);
                        switch (cResult) {
                            case 0:
                                opViewVisibility(false);
                                break;
                            case 1:
                                opViewVisibility(true);
                                break;
                            default:
                                LogUtils.INSTANCE.e(TAG, "出现特殊情况： 当前版本 -- " + getCVersion() + " , 服务器版本 -- " + aFEntity.version);
                                break;
                        }
                    } else {
                        LogUtils.INSTANCE.e(TAG, "获取失败");
                        finish();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private DatabaseUtil dbUtil;

    private BridgeService mBridgeService;
    private boolean isBind;
    private String DID = null;
    /**
     * onServiceConnected stores the service, marks it bound, and registers this activity through
     * setSettingFirmware so the service can deliver device events to it.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.d(TAG, "close service---------->" + "Name:" + name);
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.d(TAG, "connected service---------->" + "Name:" + name);
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            isBind = true;
            mBridgeService.setSettingFirmware(SettingFirmwareActivity.this);
        }
    };

    private Handler PPPPMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            final int PPPP_STATUS_ON_LINE = 2;
            final int PPPP_STATUS_DISCONNECT = 3;
            final int PPPP_STATUS_CONNECT_FAILED = 4;
            final int PPPP_STATUS_INVALID_ID = 5;
            final int PPPP_STATUS_ON_AIR = 6;
            final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 7;
            final int PPPP_STATUS_CONNECT_TIMEOUT = 8;
            final int PPPP_STATUS_CONNECT_ERRER = 9;
            final int PPPP_STATUS_CONNECT_FAILED2 = 10;

            // Reads the status that setPPPPMsgNotifyData put under "msgparam". Bundle.getInt
            // returns 0 when the key is absent, which here would show the progress dialog.
            int msgParam = msg.getData().getInt("msgparam");
            int msgType = msg.what;
            switch (msgType) {
                // Only message type 0 is handled. Status 0 shows a progress dialog, the listed
                // failure statuses rerun the online check, and ON_LINE (2) hides the dialog.
                case 0:
                    if (msgParam == 0) {
                        DialogUtil.showProgressDialog(mContext);
                    }
                    if (msgParam == PPPP_STATUS_DISCONNECT ||
                            msgParam == PPPP_STATUS_INVALID_ID ||
                            msgParam == PPPP_STATUS_ON_AIR ||
                            msgParam == PPPP_STATUS_CONNECT_TIMEOUT ||
                            msgParam == PPPP_STATUS_CONNECT_ERRER ||
                            msgParam == PPPP_STATUS_DEVICE_NOT_ON_LINE ||
                            msgParam == PPPP_STATUS_CONNECT_FAILED ||
                            msgParam == PPPP_STATUS_CONNECT_FAILED2) {
                        CommonUtil.checkOnlineMethord(mContext, true);
                    }
                    if (msgParam == PPPP_STATUS_ON_LINE) {
                        DialogUtil.hideProgressDialog();
                    }


                    break;
                default:
                    break;
            }
        }
    };

    /**
     * upgradeCallbackHandler chains the steps: 1113 OK gives DOWNLOAD_FINISH, which sends 1114;
     * 1114 OK gives UPDATE_FINISH, which sends 1116 reboot; 1116 OK gives REBOOT_FINISH. Any "-1"
     * response gives UPDATE_FAIL, which shows a toast and finishes.
     */
    protected Handler upgradeCallbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.INSTANCE.d(TAG, "请求类型：" + msg.what);
            switch (msg.what) {
                case UPDATE_PROCESS:
                    try {
                        String retPercent = (String) msg.obj;
                        LogUtils.INSTANCE.d(TAG, "更新进度：" + retPercent);
                        // The percentage must be a plain integer string; "45" puts the bar at 45
                        // of 100. A value that does not parse is ignored, and the bar stays where
                        // it was.
                        int progress = Integer.parseInt(retPercent);
                        sfa_upgrade_pbar.setProgress(progress);
                    } catch (Exception e) {
                    }
                    break;
                case UPDATE_FINISH:
                    CommonUtil.sendCommand(DID, "1116", "reboot", "");
                    // The bar is hidden and the status text says the firmware is uploaded while
                    // the reboot command is pending.
                    sfa_upgrade_pbar.setVisibility(View.GONE);
                    sfa_restart_tv.setText(getString(R.string.updateFirewareUploaded));
                    break;
                case UPDATE_FAIL:
                    ToastUtil.showTips(mContext, R.string.updateHardwareFail, 2000);
                    finish();
                    break;

                case DOWNLOAD_FINISH:
                    CommonUtil.sendCommand(DID, "1114", "upgrade", "1");
                    break;

                case REBOOT_FINISH:
                    //判断机器是否重启
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharePreferencesUtil.putBoolean(mContext, "pref_device_connected_mode", false);
                            CommonUtil.updateDeviceStatus(mContext, DID, dbUtil);
                            CommonUtil.checkOnlineMethord(mContext, false);
                            if (aFEntity != null) {
                                SharePreferencesUtil.appFirmwareVersionOperate(mContext, SharePreferencesUtil.SP_SAVE_OPERATE, new AppFirmwareEntity(aFEntity.version), true);
                            }
                        }
                    }, 15000);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * PPPP回调函数入口
     */
    @Override
    public void setPPPPMsgNotifyData(String did, int msgType, int param) {
        LogUtils.INSTANCE.e(TAG, "setPPPPMsgNotifyData---->did:" + did + "type:" + msgType + "param:" + param);
        Bundle bd = new Bundle();
        // obtainMessage takes a pooled Message for PPPPMsgHandler. The status travels in the
        // bundle, while the type goes in what.
        android.os.Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = msgType;
        bd.putInt("msgparam", param);
        bd.putString("did", did);
        msg.setData(bd);
        msg.sendToTarget();

    }

    /**
     * 设备命令回调入口
     */
    @Override
    public void callBackFileLists(String ret) {
        // Unknown cmd values are ignored, and a JSON error is only printed. Any "response" value
        // other than the string "-1" is treated as success.
        String jsonRet = CommonUtil.StringToJsonData(ret);
        LogUtils.INSTANCE.d(TAG, "回调内容：" + jsonRet);
        try {
            JSONObject jsonObject = new JSONObject(jsonRet);
            String cmd = jsonObject.getString("cmd");
            LogUtils.INSTANCE.e(TAG, "请求类型：" + cmd);
            if (cmd.equals("1202")) {
                String download_percentage = jsonObject.getString("download_percentage");  //固件下载进度

                Message msg = upgradeCallbackHandler.obtainMessage();
                msg.what = UPDATE_PROCESS;
                msg.obj = download_percentage;
                msg.sendToTarget();
            } else if (cmd.equals("1113")) {
                //下载命令回应
                if (jsonObject.getString("response").equals("-1")) {
                    upgradeCallbackHandler.sendEmptyMessage(UPDATE_FAIL);
                } else {
                    upgradeCallbackHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }
            } else if (cmd.equals("1114")) {
                //升级命令回应
                if (jsonObject.getString("response").equals("-1")) {
                    upgradeCallbackHandler.sendEmptyMessage(UPDATE_FAIL);
                } else {
                    upgradeCallbackHandler.sendEmptyMessage(UPDATE_FINISH);
                }
            } else if (cmd.equals("1116")) {
                //判断重启是否成功
                if (jsonObject.getString("response").equals("-1")) {
                    upgradeCallbackHandler.sendEmptyMessage(UPDATE_FAIL);
                } else {
                    //重启成功后的提交任务
                    upgradeCallbackHandler.sendEmptyMessage(REBOOT_FINISH);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * This request code ties onActivityResult to the SettingConnectActivity launch made in
     * onClick.
     */
    private int REQUST_SATION_REQUESTCODE = 1010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUST_SATION_REQUESTCODE) {
            // Only RESULT_OK starts the upgrade. Any other result leaves the release-notes view as
            // it was.
            if (resultCode == Activity.RESULT_OK) { //切换wifi
                opUpgradeingView();
            }
        }
    }
}
