package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evroren.download.error.FileAlreadyExistException;
import com.evroren.download.services.DownloadTask;
import com.evroren.share.IShareCallBack;
import com.evroren.share.IShareListener;
import com.evroren.share.PopShareUtil;
import com.evroren.share.ShareConstant;
import com.evroren.share.ShareMsgVo;
import com.evroren.share.ShareResult;
import com.evroren.share.ShareSingleton;
import com.evroren.upload.QShareUploadUtil;
import com.evroren.upload.UploadConfig;
import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.DownloadDao;
import com.evroren.www.dao.GuideLastPageDao;
import com.evroren.www.dao.WifiBroadcastDao;
import com.evroren.www.entity.CameraEntity;
import com.evroren.www.entity.DownloadInfo;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.entity.SubPicsEntity;
import com.evroren.www.entity.TaskInfo;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.AccountValidateUtil;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.CommonlyTools;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.DialogRunnable;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.ImageLoader;
import com.evroren.www.util.ImageLoader.Type;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.CircleProgressBarView;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.NetwordPopupWindow;
import com.evroren.www.widget.OperateHintDialog;
import com.evroren.www.widget.SlideCutListView;
import com.evroren.www.widget.SlideCutListView.RemoveDirection;
import com.evroren.www.widget.StartDowningPopupWindow;
import com.evroren.www.widget.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.nvs.client.BridgeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows either the device album (EVROREN) or the phone album (LOCAL) in a grid, with a task list
 * below it. Download progress arrives through BridgeService callbacks, device replies through
 * callBackFileLists, and sharing runs through PopShareUtil and ShareSingleton.
 */
public class ContentListImgsActivity extends Activity implements GlobalVariableUtil,
        SlideCutListView.RemoveListener, DownloadDao, OnClickListener, GuideLastPageDao, WifiBroadcastDao {

    /**
     * Log tag for every LogUtils call in this class, including the static caculateTaskNum.
     */
    private static final String TAG = "MyContentListImgsFragment";
    /** 文件列表获取完成 */
    private static final int GETDOWNLOADURL = 1;

    /** 删除设备文件成功 */
    private static final int GETALLURL = 2;

    /** 删除设备文件失败 */
    private static final int GETDELDEVICESTATUS = 3;

    /** Evroren */
    public static final int EVROREN = 0x01;

    /** 本地 */
    public static final int LOCAL = 0x02;

    /** 未登录相册 */
    public static final int UNLOGINALBUM = 3;

    /** 登录的相册 */
    public static final int LOGINALBUM = 4;

    /** 开始上传 */
    private static final int STARTUPLOAD = 200;

    /** 视频删除 */
    private static final int DELLOCALFILE = 201;

    /** 根据slide列表移除任务 */
    private static final int SLIDE_REMOVE_CODE = 10200;

    /** 根据设备列表删除目录移除任务 */
    private static final int DELETE_REMOVE_CODE = 10201;

    /** 根据设备列表分享成功来移除任务 */
    private static final int SHARE_SUCCESS_REMOVE_CODE = 10202;

    /** 分享成功*/
    private static final int SHARESUC = 300;

    /** 分享成功并且是专辑视频 */
    private static final int SHARESUCDELVIDEODATA = 301;

    /** 分享失败 */
    private static final int SHAREFAIL = 302;

    /** 网络状态变化 */
    public static final String NETWORD_STATUS_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Browsing state: a grid tap opens the player, or cancels a pending device download for that
     * item.
     */
    public final int STATE_NONE = 1;

    /**
     * Selection state: grid taps toggle selection, and the selection count decides whether the
     * share and delete bar is shown.
     */
    public final int STATE_EDIT = 2;

    /**
     * Backing list of the grid for whichever album is shown; initLocal and parserJsonString clear
     * and refill it, and every grid callback indexes it by adapter position.
     */
    private ArrayList<PicEntity> mUrlStrs = new ArrayList<PicEntity>();

    /** listview的item的gridview */
    private GridView mGridView;

    /**
     * Reads mUrlStrs directly, so any change to that list needs setDataNotify to reach the screen.
     */
    private ListImgItemAdaper listImgAdapter;

    /**
     * Target of the reflective setMobileDataEnabled calls in openMobileData and closeMobileData.
     */
    private ConnectivityManager mConnectivityManager;

    /**
     * Holds the last reflected setMobileDataEnabled method; it is looked up again on every call.
     */
    private Method mMethod;

    /** popuwindow */
    private PopupWindow popupwindow;

    /** 图片下载相关 */
    private ImageLoader mImageLoader;

    /** qlippie第一张图片 */
    private PicEntity evrorenFirstEntity = null;

    /**
     * Static, so the last values set in onCreate are visible to other classes.
     */
    public static int screenHeight;

    public static int screenWidth;

    /** 本地第一张图片 */
    private PicEntity localFirstEntity = null;

    /** qlippie和本地视频切换 */
    private TextView contentPopupWindow;

    /** 相册切换点击区域 */
    private LinearLayout contentPopupWindowLayout;

    /** 选择 */
    private TextView contentSelect;

    /** popu的向上或下的箭头 */
    private ImageView rollArrow;

    /** 底部的操作层 */
    private LinearLayout contentBottom;

    /** 底部下载数组 */
    private List<PicEntity> downloadItem;

    /** 底部删除集合 */
    private List<PicEntity> delPics;

    /** qlippie的安全码 */
    private String did;

    /** 数据是否加载完成 */
    private boolean isLoaded;

    private ImageView contentBottonShare_igview;

    private ImageView contentBottonDel_igview;

    private LinearLayout contentBottonExit;

    private LinearLayout contentBottonShare;

    /** 分享是否可用 */
    private static boolean isShareMode;

    private LinearLayout contentBottonDel;

    /** 向右划动删除下载 */
    private SlideCutListView contentDownloadLayout;

    /** 没有视频和图片时的提示 */
    private LinearLayout noVideoAndPic;

    /** 上下文 */
    private Context context;

    /**
     * Either STATE_NONE or STATE_EDIT; only exitEditStatus and onClickCancel change it, and the
     * grid adapter reads it on every bind.
     */
    public int current_state;

    /** 数据库 */
    private DatabaseUtil dbUtil;

    /** 1 Qlippie相册 2 本地相册 */
    private int album;

    /** 任务列表适配器 */
    private DownTaskAdapter taskAdapter;

    /** 文件列表是否已获取 */
    private boolean isPreLoaded;

    /** 网络监听 */
    private WifiReceiver receiverWifi;

    /** 底部删除的集合 */
    private List<PicEntity> jniDelPics;

    /** 左上角的返回 */
    private LinearLayout back;

    /** 入口标记 */
    private int entrance;

    /** 网络管理 */
    private WifiManager mWifiManager;

    /**
     * Resends 1001 every 6 s until parserJsonString has filled the list once; parserJsonString and
     * onStop cancel it and set it to null.
     */
    private Timer fileListTime;

    /* 分享菜单依赖 */
    private PopShareUtil popShareUtil;

    /** 分享类对象 */
    private IShareCallBack iShareCallBack;

    /**
     * Slot numbers already taken in the task table, rebuilt by each checkTaskValidate call.
     */
    private ArrayList<Integer> taskNumList;

    /** 当前请求步骤 */
    private int step;

    /** 设备绑定 */
    private BridgeService mBridgeService;

    /** 服务是否绑定 */
    private boolean isBind;

    /**
     * Taken from the bound service, so it stays null until the first onServiceConnected; upload,
     * pause and cancel calls all go through it.
     */
    private QShareUploadUtil qShareUploadUtil;

    /**
     * Task picked for upload or re-share; the LOGINALBUM handler message reads it after the user
     * comes back from Wi-Fi settings.
     */
    private TaskInfo shareTaskInfo;

    /**
     * Local file paths of shareTaskInfo's downloaded files, built from the fileDownName column and
     * handed to uploadCloud.
     */
    private List<String> shareListConver;

    /** 是否显示分享和删除图标 */
    private boolean isOpSelect = false;

    private TelephonyManager mTelephonyManager;

    /** 存放带选择状态的集合 */
    private List<Integer> mapCheckSelect = new ArrayList<Integer>();

    /** 网络选择弹窗 */
    private NetwordPopupWindow networkChangeWindow;

    /** 下载状态提示 */
    private StartDowningPopupWindow downingWindow;

    /**
     * 建立设备连接服务
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.i(TAG, "close service---------->Name:" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.i(TAG, "connected service--------->name:" + name);
            // Casts to BridgeService.ControllerBinder to reach the service object directly.
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            isBind = true;
            // The activity is passed to the service before any album is loaded, so it is already
            // in place when loading starts.
            mBridgeService.setFileImgs(ContentListImgsActivity.this);
            // Loading waits for the bind; because onStop unbinds, each return to this screen binds
            // again and reloads the current album here.
            if (album == EVROREN) {
                initDatas();
            } else {
                initLocal();
            }
            /* 这里调用share页面的实例对象可以使任务列表主页和其他页面保持一致 */
            qShareUploadUtil = mBridgeService.getShareUploadUtil();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can
        // apply its font handling to inflated text views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * The suppression covers Display.getWidth and getHeight, used for screenWidth and
     * screenHeight.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.INSTANCE.i(TAG, "---------onCreateView---------");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_list_imgs);

        // Registers with the application's activity list so finishAllActivity can close it and
        // onDestroy can remove it.
        CalligraphyApplication.getInstance().addActivity(this);

        context = this;

        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        /** 判断进入方式 */
        entrance = getIntent().getIntExtra("enter_tag", 0);

        // The FILTERDOWNLOAD entry only shows the phone album, so the device online check is
        // skipped for it.
        if (entrance != GuideNextConnectActivity.FILTERDOWNLOAD) {
            CommonUtil.checkOnlineMethord(context, true);
        }

        /** 是否加载 */
        isPreLoaded = false;
        // Lets the next share callback reconnect Wi-Fi once through showDialogHintConnection.
        showDialogLimit = true;
        /** 初始化dbUtil */
        dbUtil = DatabaseUtil.getInstance(context);
        /** 分享工具 */
        popShareUtil = new PopShareUtil(context);

        /** 初始化图片加载 */
        mImageLoader = ImageLoader.getInstance(3, Type.LIFO);

        /** 开启网络监听 */
        receiverWifi = new WifiReceiver(context);

        /** 获取屏幕的宽度 */
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        /** 初始化控件 */
        mGridView = (GridView) findViewById(R.id.id_gridview);

        /** 相册选择 */
        contentSelect = (TextView) findViewById(R.id.contentSelect);

        /** 相册列表类型 */
        contentPopupWindow = (TextView) findViewById(R.id.contentPopupWindow);

        rollArrow = (ImageView) findViewById(R.id.rollArrow);

        /** 底部分享和删除 */
        contentBottom = (LinearLayout) findViewById(R.id.contentBottom);

        /** 顶部弹出层 */
        contentPopupWindowLayout = (LinearLayout) findViewById(R.id.contentPopupWindowLayout);

        contentBottonExit = (LinearLayout) findViewById(R.id.contentBottonExit);

        contentBottonShare = (LinearLayout) findViewById(R.id.contentBottonShare);

        contentBottonDel = (LinearLayout) findViewById(R.id.contentBottonDel);

        contentBottonShare_igview = (ImageView) findViewById(R.id.contentBottonShare_igview);

        contentBottonDel_igview = (ImageView) findViewById(R.id.contentBottonDel_igview);

        /** 无网络的时候或者没有视频时提示的tip */
        noVideoAndPic = (LinearLayout) findViewById(R.id.noVideoAndPic);

        /** 侧滑删除 */
        contentDownloadLayout = (SlideCutListView) findViewById(R.id.contentDownloadLayout);

        // Swiping a task row calls removeItem on this activity.
        contentDownloadLayout.setRemoveListener(this);

        /** 左上角返回 */
        back = (LinearLayout) findViewById(R.id.setting);

        /** 获取绑定的安全码 */
        did = SharePreferencesUtil.getRecoverFile(context, "pref_did", "");

        /** 初始化图片列表的适配器 */
        setUpAdapter();

        /** 初始化任务列表 */
        current_state = STATE_NONE;

        // The task adapter reads taskList directly; setTaskNotify must be called after any change
        // to that list.
        taskAdapter = new DownTaskAdapter();

        contentDownloadLayout.setAdapter(taskAdapter);

        /** 设置不同国家的字体 */
        String language = CommonUtil.getLanguageUtil(context);

        // The thin asset font is applied only for the CN and TW language codes; other languages
        // keep the default typeface.
        if (language.equals("CN") || language.equals("TW")) {
            Typeface typeFace = Typeface
                    .createFromAsset(context.getAssets(), "fonts/thin.ttf");
            contentPopupWindow.setTypeface(typeFace);
        }
        
        // The entry mode fixes the starting album. For FILTERDOWNLOAD the album switcher is
        // disabled and its arrow hidden, so the phone album is the only one shown.
        if (entrance == GuideNextConnectActivity.FILTERDOWNLOAD) {
            album = LOCAL;
            contentPopupWindow.setText(getString(R.string.contentPhoneAlbum));
            contentPopupWindowLayout.setOnClickListener(null);
            rollArrow.setVisibility(View.INVISIBLE);
        } else {
            album = EVROREN;
            contentPopupWindow.setText(getString(R.string.contentEvrorenAlbum));

            /** 设置点击事件 */
            contentPopupWindowLayout.setOnClickListener(this);
        }

        // 获取本地相册的第一张图片
        if (localFirstEntity == null) {
            // Reads local-file rows only to give the album popup a preview image for the phone
            // album. The loop keeps the last row the cursor returns, so queryFirstLocalFile
            // decides which row that is.
            dbUtil.open();
            Cursor cursor = dbUtil.queryFirstLocalFile();
            if (cursor != null && cursor.getCount() > 0) {
                // 遍历游标
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String downName = cursor.getString(cursor.getColumnIndex("downName"));
                    String downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
                    String snapUrl = cursor.getString(cursor.getColumnIndex("downSnapUrl"));

                    PicEntity picEntity = new PicEntity();

                    // A saved file has just the file and its snapshot, so the same SubPicsEntity
                    // serves as both the medium (subEntity2) and original (subEntity3) source.
                    SubPicsEntity subEntity3 = new SubPicsEntity();
                    subEntity3.setSubUrl(downUrl);

                    SubPicsEntity subEntity = new SubPicsEntity();
                    subEntity.setSubUrl(snapUrl);

                    picEntity.setSubEntity(subEntity);

                    picEntity.setSubEntity2(subEntity3);

                    picEntity.setSubEntity3(subEntity3);

                    picEntity.setFileDuration(time);

                    picEntity.setFileName(name);

                    picEntity.setDownName(downName);

                    // Any name not ending in "jpg" is treated as mp4, which makes the grid show
                    // the video icon and duration.
                    if (downName.endsWith("jpg")) {
                        picEntity.setFileType("jpg");
                    } else {
                        picEntity.setFileType("mp4");
                    }

                    picEntity.setSelect(false);

                    /** 文件已下载 */
                    picEntity.setDownloadStatus(6);

                    localFirstEntity = picEntity;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.close();
        }

        /** 退出当前状态 */
        contentBottonExit.setOnClickListener(new OnClickListener() {

            // Toggles edit mode, so the exit button also enters edit mode when pressed in the
            // browsing state.
            @Override
            public void onClick(View v) {
                exitEditStatus();
            }
        });

        /** 分享已选中图片 */
        contentBottonShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isOpSelect is true only while at least one item is selected (changeOpBtnState),
                // so taps on a greyed-out button do nothing.
                if (isOpSelect) {
                    List<PicEntity> listPEntitys = selectImage();
                    List<String> shareList = new ArrayList<String>();
                    int c = listPEntitys.size();
                    for (int i = 0; i < c; i++) {
                        shareList.add(listPEntitys.get(i).getFileName());
                    }
                    // Marks the selection as coming from the device grid; the platform chooser
                    // later reads listPEntitys back inside iSListener.onClickShareListener.
                    popShareUtil.isLocal = false;
                    popShareUtil.listPEntitys = listPEntitys;
                    popShareUtil.selectSharePlatform(context, shareList, iSListener);
                }
            }
        });

        /** 删除 1.设备列表目录中删除 2 本地删除 */
        contentBottonDel.setOnClickListener(new OnClickListener() {

            // Device files are deleted by command batches confirmed by the device. Local files are
            // deleted on the spot together with their database rows and the tasks that reference
            // them.
            @Override
            public void onClick(View v) {
                if (isOpSelect) {
                    // Selection order follows mUrlStrs order, not the order of the taps.
                    delPics = selectImage();

                    // With nothing selected, or outside edit mode, the else branch only shows the
                    // "select a file first" dialog.
                    if (current_state == STATE_EDIT && delPics.size() > 0) {
                        // 选择为Qlippie
                        if (album == EVROREN) {
                            /** 确定删除 */
                            DialogCallback listent = new DialogCallback() {
                                @Override
                                public void onSureClick() {
                                    // Copies the selection into the work queue that
                                    // jniForDeleteBefore drains five at a time. Only the first
                                    // batch is sent here; each successful 1101 reply in
                                    // callBackFileLists sends the next.
                                    jniDelPics = new ArrayList<PicEntity>();
                                    jniDelPics.addAll(delPics);
                                    jniForDeleteBefore();
                                    DialogUtil.showProgressDialog(ContentListImgsActivity.this);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            };
                            DialogUtil.showDialogOperateConfirm(context, listent);
                        } else {
                            /** 确定删除 */
                            DialogCallback listent = new DialogCallback() {
                                @Override
                                public void onSureClick() {
                                    // Runs on the dialog's confirm: for each selected item, delete
                                    // the saved file, delete the snapshot if no other row shares
                                    // it, delete the local-file row, then remove any task that
                                    // downloaded that file.
                                    LogUtils.INSTANCE.i(TAG, "发送删除文件指令");
                                    /** 本地文件直接删除文件，或者 在完成情况下的任务列表也要删除 */
                                    for (int i = 0; i < delPics.size(); i++) {
                                        String snapUrl = delPics.get(i).getSubEntity().getSubUrl();
                                        String fileUrl = delPics.get(i).getSubEntity3().getSubUrl();
                                        File file = new File(fileUrl);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        // 缩略图只被一条记录引用时才删除缩略图文件
                                        dbUtil.open();
                                        // Counted before deleteLocalFileWithUrl removes the
                                        // current row, so a count of 1 means no other saved file
                                        // still points at this snapshot.
                                        Cursor cursor = dbUtil.queryLocalSnapUrl(snapUrl);
                                        if (cursor.getCount() == 1) {
                                            File snapFile = new File(snapUrl);
                                            if (snapFile.exists()) {
                                                snapFile.delete();
                                            }
                                        }
                                        dbUtil.deleteLocalFileWithUrl(fileUrl);
                                        // 删除任务列表的数据，包括正在下载或者下载失败和下载完成的数据
                                        cursor = dbUtil.queryDownWithUrl(fileUrl);
                                        // Matches download rows by saved-file URL; each matching
                                        // task number is removed from the database, downList and
                                        // taskList, and cancelled in the service.
                                        if (cursor != null && cursor.getCount() > 0) {
                                            while (cursor.moveToNext()) {
                                                int taskNum = cursor.getInt(cursor
                                                        .getColumnIndex("taskNum"));
                                                delTaskMission(taskNum, DELETE_REMOVE_CODE);
                                            }
                                        }
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                        dbUtil.close();
                                    }

                                    // Removes by object identity or PicEntity.equals, so the grid
                                    // loses exactly the selected entries.
                                    mUrlStrs.removeAll(delPics);
                                    onClickCancel();
                                    // The preview and grid refresh are posted rather than done
                                    // inline, after onClickCancel has cleared the selection.
                                    handler.sendEmptyMessage(DELLOCALFILE);
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            };

                            DialogUtil.showDialogOperateConfirm(context, listent);
                        }

                    } else {
                        /** 提示需要先选择文件 */
                        DialogCallback listent = new DialogCallback() {
                            @Override
                            public void onSureClick() {

                            }

                            @Override
                            public void onCancelClick() {

                            }
                        };

                        DialogUtil
                                .showDialogOperateSure(context, listent,
                                        getString(R.string.fileDelSelect));
                    }
                }
            }
        });

        // 当网格按钮被点击的时候
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            // In edit mode a tap toggles selection. Otherwise, in the device album a tap on an
            // item still downloading cancels that download, and any other tap opens the player.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any open album popup closes first so it does not stay over the player or the
                // selection.
                dimissPopupWindow();

                PicEntity picEntity = mUrlStrs.get(position);

                // 点击之后的下载的下载路径
                String clickUrl = picEntity.getSubEntity3().getSubUrl();

                // downName is only logged here; matching against downloads uses clickUrl, the
                // original-size URL.
                String downName = picEntity.getDownName();
                LogUtils.INSTANCE.i(TAG, "downName : " + downName);
                if (current_state == STATE_EDIT) {

                    /** 如果是编辑状态且正在下载不可以操作 */
                    for (int i = 0; i < downList.size(); i++) {
                        // A downList entry with this URL whose status is not 5 is still in
                        // progress, and such an item cannot be selected.
                        if (clickUrl.equals(downList.get(i).getDownloadUrl())) {
                            if (downList.get(i).getDownstatus() != 5) {
                                /** 下载等待 */
                                ToastUtil.showTips(context, R.string.downloadNoOperation, 2000);
                                return;
                            }
                        }
                    }

                    if (picEntity.isSelect()) {
                        picEntity.setSelect(false);

                        // Boxing is required: remove(int) would remove the element at that index
                        // instead of the element equal to position.
                        mapCheckSelect.remove(Integer.valueOf(position));
                    } else {
                        LogUtils.INSTANCE.i(TAG, "downName2 : " + picEntity);
                        picEntity.setSelect(true);

                        mapCheckSelect.add(position);
                    }

                    /** 有文件选择 */
                    if (mapCheckSelect.size() == 0) {
                        // The share and delete bar appears with the first selection and disappears
                        // when the last one is cleared.
                        changeOpBtnState(false);
                    } else {
                        changeOpBtnState(true);
                    }
                    // A full notify redraws every visible cell so the mask and alpha of the
                    // toggled item change.
                    setDataNotify();
                } else {
                    LogUtils.INSTANCE.i(TAG, "album:" + album);
                    /** 如果是qlippie的照片可以取消下载操作 */
                    if (album == EVROREN) {
                        // Only device-album items can be in download; for the phone album the tap
                        // goes straight to the player.
                        boolean isCancelled = false;

                        /** 如果该任务列表的照片正在下载 */
                        for (int i = 0; i < downList.size(); i++) {
                            if (clickUrl.equals(downList.get(i).getDownloadUrl())) {
                                // Status 5 marks a finished download; any other status for this
                                // URL is treated as pending and cancelled.
                                if (downList.get(i).getDownstatus() != 5) {
                                    /** 把正在下载中的数据的任务列表删除 */
                                    isCancelled = true;

                                    DownloadInfo clickDown = downList.get(i);

                                    int taskNum = clickDown.getTasknum();

                                    String url = clickDown.getDownloadUrl();

                                    // Stops the transfer in the service before the entry and its
                                    // database row are removed.
                                    mBridgeService.delDownloading(url);

                                    // The loop breaks after this match, so removing at i does not
                                    // cause an entry to be skipped.
                                    downList.remove(i);
                                    /** 删除下载的文件列表 */
                                    dbUtil.open();
                                    dbUtil.deleteDownFile(url);
                                    dbUtil.close();

                                    // The visible range is needed because getChildAt takes an
                                    // index relative to the first visible cell.
                                    int first = mGridView.getFirstVisiblePosition();
                                    int last = mGridView.getLastVisiblePosition();

                                    // 设置下载的状态为6
                                    int pos = getPositionFromUrl(first, last,
                                            clickDown.getFileName());
                                    // When the item is on screen its status goes back to 6 and
                                    // only that cell is rebound; an off-screen item shows the new
                                    // status when it is next bound.
                                    if (pos != -1) {
                                        mUrlStrs.get(pos).setDownloadStatus(6);
                                        View childView = mGridView.getChildAt(pos - first);
                                        // Calling getView with the existing child rebinds that
                                        // view in place instead of notifying the whole grid.
                                        mGridView.getAdapter().getView(pos, childView, mGridView);
                                    }

                                    /** 遍历任务列表 删除指定的下载 */

                                    for (int j = 0; j < taskList.size(); j++) {
                                        // Each task stores its items as a comma-joined list of
                                        // thumbnail URLs; the cancelled item's thumbnail is cut
                                        // out of it so the task row shows the right snapshots.
                                        TaskInfo taskItem = taskList.get(j);

                                        if (taskItem.getTaskNum() == taskNum) {
                                            int current = taskItem.getTaskCurrent();
                                            int count = taskItem.getTaskCount();

                                            // Example: "a,b,c" with b removed becomes "a,,c", and
                                            // replacing ",," gives "a,c".
                                            String taskUrl = taskItem.getTaskUrl()
                                                    .replace(picEntity.getSubEntity().getSubUrl(),
                                                            "").replace(",,", ",");

                                            // A multi-file task shrinks by one. If only one file
                                            // was still pending (count - current == 1) the
                                            // cancelled file was the last one, so the task moves
                                            // to status 2. Example: count 3, current 2 gives count
                                            // 2 and status 2.
                                            if (count > 1) {
                                                if (count - current == 1) {
                                                    taskItem.setTaskCount(count - 1);
                                                    taskItem.setTaskCurrent(current);
                                                    LogUtils.INSTANCE.d(TAG, "setTaskStatus");
                                                    taskItem
                                                            .setTaskStatus(2);
                                                    /** 任务列表 */
                                                } else {
                                                    /** 任务列表 */
                                                    taskItem.setTaskCount(count - 1);
                                                    taskItem.setTaskCurrent(current);
                                                }

                                                /** 重置任务列表 */
                                                dbUtil.open();
                                                // The shortened count, current value and URL list
                                                // are written back so the task looks the same after
                                                // reload.
                                                dbUtil.updateTaskProgress(taskNum,
                                                        taskItem.getTaskCount(),
                                                        taskItem.getTaskCurrent(), taskUrl);
                                                dbUtil.close();

                                            } else {
                                                // A single-file task has nothing left once its file
                                                // is cancelled, so the task row and its database
                                                // entry are removed.
                                                taskList.remove(j);

                                                // 清除任务列表数据
                                                dbUtil.open();
                                                dbUtil.deleteTaskWithNum(taskNum);
                                                dbUtil.close();
                                            }
                                        }
                                    }

                                    setTaskNotify();

                                    break;
                                }
                            }
                        }

                        // A tap that cancelled a download must not also open the player.
                        if (isCancelled) {
                            return;
                        }
                    }

                    // The whole list and the tapped position are passed so the player can page
                    // through the album; its result comes back to onActivityResult under request
                    // code 200.
                    Intent intent = new Intent();
                    intent.setClass(context, MediaPlayerActivity.class);

                    // Passed through putExtra(String, Serializable), so every PicEntity in the
                    // list must be serializable.
                    intent.putExtra("videoCollections", mUrlStrs);

                    intent.putExtra("position", position);

                    /** 这个是用来页面切换的相册 */
                    intent.putExtra("album", album);

                    // The entry mode is forwarded so the player can keep the FILTERDOWNLOAD
                    // limits.
                    intent.putExtra("enter_tag", entrance);

                    startActivityForResult(intent, 200);
                }
            }
        });

        // 点击选择按钮
        contentSelect.setOnClickListener(new ContentSelectLisener());
        // 左上角返回
        back.setOnClickListener(new OnClickListener() {

            // Routes the on-screen back button through the same path as the hardware back key.
            @Override
            public void onClick(View v) {
                // 返回上一页
                finishActivity();
            }
        });

        // Starts with no selection and the bottom bar hidden; initShareObj must run before the
        // share button is used, since that button passes iSListener.
        mapCheckSelect.clear();
        changeOpBtnState(false);
        initShareObj();
    }

    /**
     * 切换编辑状态的click
     */
    class ContentSelectLisener implements OnClickListener {

        /**
         * Shares the toggle with the exit button; checkAlbumNumber attaches or removes this
         * listener depending on whether the album is empty.
         */
        @Override
        public void onClick(View v) {
            exitEditStatus();
        }
    }

    /**
     * 恢复listview的数据
     */
    @Override
    public void onResume() {
        // Refreshes the task list on return, since tasks may have progressed while another screen
        // was shown.
        super.onResume();
        LogUtils.INSTANCE.i(TAG, "MyContentListImgsFragment -- > onResume");
        if (taskAdapter == null) {
            taskAdapter = new DownTaskAdapter();
            contentDownloadLayout.setAdapter(taskAdapter);
        } else {
            setTaskNotify();

            if (mBridgeService != null) {
                // Clears the service's oCallBack each time the screen returns.
                mBridgeService.setoCallBack(null);
            }
        }
    }

    /**
     * 绑定服务并监听网络
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.INSTANCE.i(TAG, "onStart-->" + isBind);
        // A set isShareMode flag is cleared, and the device online check runs once on the next
        // start.
        if (isShareMode) {
            isShareMode = false;
            /** 连接设备 */
            CommonUtil.checkOnlineMethord(context, true);
        }

        // Binding again only when unbound keeps onServiceConnected, and with it the album reload,
        // to one run per start.
        if (!isBind) {
            Intent it = new Intent();
            it.setClass(context, BridgeService.class);
            // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then runs on the
            // main thread and loads the album.
            context.bindService(it, mConn, Context.BIND_AUTO_CREATE);
        }

        /** 监听网络 */
        receiverWifi.setMyContentList(this);
    }

    /**
     * 结束服务
     */
    @Override
    public void onStop() {
        // Undoes onStart: unbinds, unregisters from the network receiver and stops the 1001 timer,
        // so no device command is sent while the screen is hidden.
        super.onStop();

        LogUtils.INSTANCE.i(TAG, "onStop-->");

        // The flag is cleared before unbinding so the next onStart binds again.
        if (isBind) {
            isBind = false;
            // 停止回调子线程接受信息
            mBridgeService.unbindSetNull(ContentListImgsActivity.class.getName());
            // Called after unbindSetNull, so the service drops this activity before the connection
            // ends.
            context.unbindService(mConn);
        }

        // Reverses the setMyContentList registration made in onStart.
        receiverWifi.setUnbindReceiver(ContentListImgsActivity.class.getName());
        // The timer is cancelled and set to null; a later initDatas creates a new one.
        if (fileListTime != null) {
            // 停止循环
            fileListTime.cancel();
            // Setting the field to null also tells parserJsonString that no timer is left to
            // cancel.
            fileListTime = null;
        }
    }

    /**
     * 暂停状态不做任何处理
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.INSTANCE.i(TAG, "onPause-->");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalligraphyApplication.getInstance().finishActivity(this);
    }

    /**
     * 获取选中的下载item并设置为下载状态
     * @return
     */
    private List<PicEntity> downImage() {
        // Like selectImage, but each chosen item is also set to status 0 so the grid shows its
        // progress overlay; the adapter treats any status other than 5 or 6 as in progress.
        List<PicEntity> tempGroups = new ArrayList<PicEntity>();

        // An empty album gives an empty list, which leads addFileToTask to create nothing.
        if (mUrlStrs == null || mUrlStrs.size() <= 0) {
            return tempGroups;
        }

        Iterator<PicEntity> iterator = mUrlStrs.iterator();
        while (iterator.hasNext()) {
            PicEntity temp = iterator.next();
            if (temp.isSelect()) {
                tempGroups.add(temp);
                temp.setDownloadStatus(0);
            }
        }
        return tempGroups;
    }

    /**
     * 获取选中的item
     * @return
     */
    private List<PicEntity> selectImage() {
        // Returns the selected items in grid order without changing them; the share, delete and
        // local-task paths all read the selection through it.
        List<PicEntity> tempGroups = new ArrayList<PicEntity>();

        if (mUrlStrs == null || mUrlStrs.size() <= 0) {
            return tempGroups;
        }

        Iterator<PicEntity> iterator = mUrlStrs.iterator();
        while (iterator.hasNext()) {
            PicEntity temp = iterator.next();
            if (temp.isSelect()) {
                tempGroups.add(temp);
            }
        }
        return tempGroups;
    }

    /**
     * 切换编辑模式
     */
    private void exitEditStatus() {
        // Toggles edit mode. The selection is cleared either way, so entering edit mode starts
        // with the bottom bar hidden until the first tap.
        mapCheckSelect.clear();
        changeOpBtnState(false);
        // Leaving edit mode goes through onClickCancel, which also clears each item's select flag;
        // entering it hides the back button so back leaves edit mode first.
        if (current_state == STATE_EDIT) {
            onClickCancel();
            back.setVisibility(View.VISIBLE);
        } else {
            current_state = STATE_EDIT;
            contentSelect.setText(context.getString(R.string.contentCancel));
            back.setVisibility(View.GONE);
        }
    }

    /**
     * 点击取消
     */
    private void onClickCancel() {
        // Returns to browsing without touching mapCheckSelect; exitEditStatus clears that list
        // itself before calling here.
        LogUtils.INSTANCE.i(TAG, "onClickCancel");

        changeOpBtnState(false);

        current_state = STATE_NONE;

        // 设置选择按钮的状态
        contentSelect.setText(context.getString(R.string.contentSelect));

        contentBottom.setVisibility(View.GONE);

        back.setVisibility(View.VISIBLE);

        // Clears the select flag on every item, because the adapter draws the mask from isSelect.
        if (mUrlStrs != null && mUrlStrs.size() > 0) {
            int total = mUrlStrs.size();
            for (int i = 0; i < total; i++) {
                if (mUrlStrs.get(i).isSelect()) {
                    mUrlStrs.get(i).setSelect(false);
                }
            }
        }
        // Also redraws the grid and updates the empty-album tip and the select button.
        checkAlbumNumber();
    }

    /**
     * 加载网络数据
     */
    private void initDatas() {
        // In station mode (wifi_mode "1") the phone must be on the same Wi-Fi as the device. If
        // the current SSID does not contain the device's sta_wifi_ssid, a dialog is shown and no
        // request is sent.
        if (wifiInfoEntity != null) {
            if ("1".equals(wifiInfoEntity.getWifi_mode())) {
                // 获取连接网络
                String ssid = CommonUtil.getSSID(context);
                // 如果不一样提示需要重新连接wifi
                if (!ssid.contains(wifiInfoEntity.getSta_wifi_ssid())) {
                    // The dialog's button closes every registered activity and reopens the
                    // connection guide with launchMode false.
                    getOHintDialog().showNotSameConnDialog(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.doh_btn:
                                    /** 提示重新连接wifi */
                                    CalligraphyApplication.getInstance().finishAllActivity();
                                    Intent intent = new Intent();
                                    intent.setClass(context, GuideNextConnectActivity.class);
                                    // 非首次连接
                                    intent.putExtra("launchMode", false);
                                    context.startActivity(intent);
                                    break;
                            }
                        }
                    });
                    return;
                }
            }
        }
        // Loads the device album by repeating command 1001; the reply reaches callBackFileLists,
        // which fetches the list over HTTP.
        LogUtils.INSTANCE.i(TAG, "加载网络数据");

        // Both flags are reset so download callbacks ignore progress (callBackUpdate checks
        // isLoaded) and the timer keeps sending until a list has been parsed.
        isLoaded = false;

        isPreLoaded = false;
        // Marks that the next step is fetching the file-list URL.
        step = GETDOWNLOADURL;

        // The TimerTask runs on the Timer's own thread, so CommonUtil.sendCommand is called off
        // the main thread.
        fileListTime = new Timer();

        // Delay 0 and period 6000 ms: the first 1001 goes out at once, then every 6 s while
        // isPreLoaded is false.
        fileListTime.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isPreLoaded) {
                    CommonUtil.sendCommand(did, "1001");
                }
            }
        }, 0, 6000);
    }

    /**
     * 获得本地相册的数据
     */
    private void initLocal() {
        // Rebuilds the phone album from the local-file table. Rows whose file or snapshot is gone
        // are deleted from the table, and "_small.mp4" share copies are left out of the grid.
        LogUtils.INSTANCE.i(TAG, "initLocal");
        isLoaded = false;
        // The shared list is cleared first so device items never mix with local ones.
        mUrlStrs.clear();
        dbUtil.open();
        Cursor cursor = dbUtil.queryLocalFile();
        if (cursor != null && cursor.getCount() > 0) {
            // 遍历游标
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String downName = cursor.getString(cursor.getColumnIndex("downName"));
                String downUrl = cursor.getString(cursor.getColumnIndex("downUrl"));
                String snapUrl = cursor.getString(cursor.getColumnIndex("downSnapUrl"));

                PicEntity picEntity = new PicEntity();

                SubPicsEntity subEntity3 = new SubPicsEntity();
                subEntity3.setSubUrl(downUrl);

                SubPicsEntity subEntity = new SubPicsEntity();
                subEntity.setSubUrl(snapUrl);

                picEntity.setSubEntity(subEntity);

                picEntity.setSubEntity2(subEntity3);

                picEntity.setSubEntity3(subEntity3);

                picEntity.setFileDuration(time);

                picEntity.setFileName(name);

                picEntity.setDownName(downName);

                if (downName.endsWith("jpg")) {
                    picEntity.setFileType("jpg");
                } else {
                    picEntity.setFileType("mp4");
                }

                picEntity.setSelect(false);

                /** 文件已下载 */
                picEntity.setDownloadStatus(6);

                // Both the saved file and its snapshot must exist for the row to be shown.
                File dFile = new File(downUrl);
                File sFile = new File(snapUrl);
                if (dFile.exists() && sFile.exists()) {
                    // 分享用的小视频不显示
                    if (downName.indexOf("_small.mp4") == -1) {
                        // Example: "clip_small.mp4" is skipped, while "clip.mp4" is added.
                        mUrlStrs.add(picEntity);
                    }
                } else {
                    // 文件不存在时删除数据库记录
                    dbUtil.deleteLocalFileWithUrl(downUrl);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        dbUtil.close();
        // Done after the list is built: the preview takes the first shown item, and the empty tip
        // and grid are updated.
        initPopopLocalPic();
        checkAlbumNumber();
        setDataNotify();

        // From here on download callbacks may update grid items.
        isLoaded = true;

    }

    /**
     * 初始化弹出的界面
     */
    public void initmPopupWindowView() {
        // Builds a new popup on every open, so the two preview images reflect the current first
        // items of each album.
        LogUtils.INSTANCE.i(TAG, "dismiss --> initmPopupWindowView");
        // 绘制界面
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // 创建popuWindow
        popupwindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        TextView contentDownPhone = (TextView) customView.findViewById(R.id.contentDownPhone);
        TextView contentDownEvroren = (TextView) customView.findViewById(R.id.contentDownEvroren);
        ImageView contentDownEvrorenImg = (ImageView) customView
                .findViewById(R.id.contentDownEvrorenImg);
        ImageView contentDownPhoneImg = (ImageView) customView
                .findViewById(R.id.contentDownPhoneImg);
        LinearLayout contentDownPhoneLayout = (LinearLayout) customView
                .findViewById(R.id.contentDownPhoneLayout);
        LinearLayout contentDownEvrorenLayout = (LinearLayout) customView
                .findViewById(R.id.contentDownEvrorenLayout);

        String language = CommonUtil.getLanguageUtil(context);

        if (language.equals("CN") || language.equals("TW")) {
            Typeface typeFace = Typeface
                    .createFromAsset(context.getAssets(), "fonts/thin.ttf");
            contentDownPhone.setTypeface(typeFace);
            contentDownEvroren.setTypeface(typeFace);
        }

        // The constructor's focusable flag is true, so the popup takes touch and back-key focus
        // while it is shown.
        popupwindow.setOutsideTouchable(false);
        // The arrow is set to rolldown when the popup opens and back to rollup whenever it is
        // dismissed.
        popupwindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rollArrow.setImageResource(R.drawable.rollup);
            }
        });

        // 设置透明背景
        ColorDrawable dw = new ColorDrawable(0);
        // A fully transparent background drawable lets the layout's own look show through.
        popupwindow.setBackgroundDrawable(dw);
        // Evroren
        if (evrorenFirstEntity != null) {
            // 获取URL
            String urlString = evrorenFirstEntity.getSubEntity().getSubUrl();
            // evrorenFirstEntity is set only after a device list has been parsed, so the device
            // preview stays empty before that.
            mImageLoader.loadImage(urlString, contentDownEvrorenImg, true, true);
        }

        if (localFirstEntity != null) {
            // 获取URl
            String urlString = localFirstEntity.getSubEntity().getSubUrl();
            boolean isLoadTrim = false;
            if (isLoadTrim) {
                try {
                    String tName = new File(urlString).getName();

                    int indexOf = tName.indexOf("_snap");

                    if (indexOf != -1) {
                        tName = tName.substring(0, indexOf)
                                + tName.substring(indexOf + 5, tName.length());
                    }
                    String tPath = ConstantUtil.FilterUrl + tName;
                    File filterFile = new File(tPath);
                    if (filterFile.exists()) {
                        urlString = filterFile.getAbsolutePath();
                    }
                } catch (Exception ex) {
                    urlString = localFirstEntity.getSubEntity().getSubUrl();
                }
            }
            // The local preview uses the snapshot path with the same loader flags as local grid
            // cells.
            mImageLoader.loadImage(urlString, contentDownPhoneImg, false, true);
        }
        // 切换到本地相册
        contentDownPhoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.INSTANCE.i(TAG, ">>>下载到本地");
                // Hides the empty tip before reloading; initLocal shows it again through
                // checkAlbumNumber if the phone album is empty.
                toggleRefView();
                // album is set before initLocal so the adapter binds the new items as local files.
                album = LOCAL;
                initLocal();
                setDataNotify();
                dimissPopupWindow();
                contentPopupWindow.setText(getString(R.string.contentPhoneAlbum));
            }
        });
        // 切换到Qlippie相册
        contentDownEvrorenLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.INSTANCE.i(TAG, ">>>下载到Qlippie");
                // The grid stays empty until the device answers; the empty tip is hidden
                // meanwhile.
                toggleRefView();
                album = EVROREN;
                // 清除数据
                mUrlStrs.clear();
                // 设置是否加载完成的标志为false
                isPreLoaded = false;
                // isPreLoaded was reset above, so the new timer keeps sending 1001 until a list
                // arrives.
                initDatas();
                dimissPopupWindow();
                contentPopupWindow.setText(getString(R.string.contentEvrorenAlbum));
            }
        });
        // 设置显示动画效果
        popupwindow.setAnimationStyle(R.style.AnimTop);
        // The popup is anchored below the title bar.
        View view = findViewById(R.id.contentTitle);
        // 显示在标题栏下方
        popupwindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Redraws the whole grid from mUrlStrs.
     */
    private void setDataNotify() {
        listImgAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the task list from taskList.
     */
    private void setTaskNotify() {
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 隐藏popu
     */
    private void dimissPopupWindow() {
        if (popupwindow != null) {
            popupwindow.dismiss();
        }
    }

    /**
     * 设置gridview的适配器
     */
    private void setUpAdapter() {
        // mUrlStrs is created with the field and never set to null in this class, so the adapter
        // branch is the one taken.
        if (mGridView != null) {
            if (mUrlStrs != null) {
                listImgAdapter = new ListImgItemAdaper(context, 0);
                mGridView.setAdapter(listImgAdapter);
            } else {
                mGridView.setAdapter(null);
            }
        }
    }

    /**
     * Activity之间数据传递
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the share SDKs, the Wi-Fi settings screen (request 0 or 1, set by
        // ItemOnClick) and the player (request 200) are all handled here.
        LogUtils.INSTANCE.i(TAG, "----------------onActivityResult-->resultCode" + resultCode + ":requestCode:" + requestCode);
        // Every result is forwarded to UMShareAPI first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request codes 10103 and 10104 are passed to Tencent with qqShareListener; for 10104 the
        // data is also handed to handleResultData when the result is RESULT_OK.
        if (AccountValidateUtil.INSTANCE.mTencent != null) {
            if (requestCode == 10104
                    || requestCode == 10103) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
                if (requestCode == 10104) {
                    if (resultCode == Activity.RESULT_OK) {
                        Tencent.handleResultData(data, qqShareListener);
                    }
                }
            }
        }

        // Request 0 comes from Wi-Fi settings opened for an upload.
        if (requestCode == 0) {
            // Still on the device hotspot in AP mode: the device connection is restarted.
            // Otherwise the phone is on another network, so the screen falls back to the phone
            // album and LOGINALBUM uploads shareTaskInfo one second later.
            if (CommonUtil.isConnectAphot(context) && !isStationMode()) {
                /** 启动设备连接 */
                new Thread(new StartCameraThread(did, "admin", "")).start();
            } else {
                // album is set before initLocal so the grid binds the items as local files.
                album = LOCAL;

                // The upload signature is checked before the delayed upload that LOGINALBUM
                // starts.
                UploadConfig.getInstance().checkSign(context);

                // 初始化本地
                initLocal();
                // 刷新本地相册
                setDataNotify();

                contentPopupWindow.setText(getString(R.string.contentPhoneAlbum));

                // With the device unreachable, the album switcher is disabled; PPPPMsgHandler
                // enables it again when param 2 arrives.
                contentPopupWindowLayout.setOnClickListener(null);

                rollArrow.setVisibility(View.GONE);

                handler.sendEmptyMessage(LOGINALBUM);

            }
        }

        // Request 1 comes from Wi-Fi settings opened to share a finished task again; on another
        // network the screen only switches to the phone album here.
        if (requestCode == 1) {
            /** 连接失败本地下载 */
            if (!CommonUtil.isConnectAphot(context) || isStationMode()) {
                // The signature is checked the same way as for request 0.
                UploadConfig.getInstance().checkSign(context);
                // The back button is made INVISIBLE here, unlike the GONE used in edit mode.
                back.setVisibility(View.INVISIBLE);
                initLocal();
                album = LOCAL;
                // 刷新本地相册
                setDataNotify();
                contentPopupWindow.setText(getString(R.string.contentPhoneAlbum));
                contentPopupWindowLayout.setOnClickListener(null);

            }
        }

        if (requestCode == 200) {

            // 200 is the MediaPlayerActivity request. Missing data, or any value other than
            // EVROREN, selects LOCAL. Only the flag changes here; onServiceConnected loads the
            // matching album.
            int albumType = 0;

            if (data != null) {
                albumType = data.getIntExtra("album", 0);
            }

            if (albumType == EVROREN) {
                album = EVROREN;
            } else {
                album = LOCAL;
            }
        }
    }

    /**
     * 设备命令返回的回调
     */
    @Override
    public void callBackFileLists(String ret) {
        // The raw reply is normalised to JSON first. If parsing fails, cmd stays null and none of
        // the branches below runs.
        String jsonRet = CommonUtil.StringToJsonData(ret);

        JSONObject jsonObject = null;

        String cmd = null;

        try {
            jsonObject = new JSONObject(jsonRet);

            cmd = jsonObject.getString("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A 1001 reply with response other than "-1" carries, in its "json" field, a JSON string
        // whose "url" is where the full file list can be fetched.
        if ("1001".equals(cmd)) {
            try {
                String response = jsonObject.getString("response");
                if (!"-1".equals(response)) {
                    String json = jsonObject.getString("json");
                    LogUtils.INSTANCE.i(TAG, "json:" + json);
                    JSONObject jObject = new JSONObject(json);
                    String url = jObject.getString("url");
                    LogUtils.INSTANCE.i(TAG, "URL:" + url);
                    // step moves on before the fetch; the result still comes back as a
                    // GETDOWNLOADURL message.
                    step = GETALLURL;
                    // getFileList runs its HTTP read on whatever thread delivered this callback.
                    getFileList(CommonUtil.composeUriWithValidate(url));
                } else {
                    LogUtils.INSTANCE.e(TAG, "获取1001列表失败");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Replies to 1203 and 1101 are acted on only while the EVROREN album is shown.
        if ("1203".equals(cmd) && album == EVROREN) {
            try {
                String response = jsonObject.getString("response");
                if (response.equals("0")) {
                    // Message 100 makes the handler call initDatas, which starts a new 1001
                    // request.
                    handler.sendEmptyMessage(100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each successful 1101 reply confirms one delete batch.
        if ("1101".equals(cmd) && album == EVROREN) {
            try {
                String response = jsonObject.getString("response");
                // A non-"0" response stops the batches; the items not yet sent stay in jniDelPics
                // and the list is not updated.
                if (response.equals("0")) {
                    /** 分批删除全部完成后更新列表 */
                    if (jniForDeleteBefore()) {
                        // Runs only once every batch has been confirmed; delPics, the full
                        // selection, is taken out of the grid in one step.
                        mUrlStrs.removeAll(delPics);
                        delPics.clear();
                        jniDelPics = null;
                        handler.sendEmptyMessage(GETALLURL);
                    }
                } else {
                    // The handler shows the failure toast, hides the progress dialog and leaves
                    // edit mode.
                    handler.sendEmptyMessage(GETDELDEVICESTATUS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 格式化播放的时间 一位数时补0
     * @param realTime 播放时间
     */
    private String formatDiplayTime(int realTime) {
        // Pads to two digits: 5 gives "05", 12 stays "12", and 125 stays "125".
        String realString = String.valueOf(realTime);

        if (realString.length() == 1) {
            // 0 + realString is string concatenation, so 5 becomes "0" followed by "5".
            realString = 0 + realString;
        }

        return realString;
    }

    /**
     * 解析json数据
     * @param json json数据
     * @throws JSONException
     */
    private void parserJsonString(String json) throws JSONException {
        // Fills the device album from the file list, replacing any items shown before.
        LogUtils.INSTANCE.e(TAG, json);
        if (mUrlStrs.size() > 0) {
            mUrlStrs.clear();
        }
        JSONObject jsonList = new JSONObject(json);

        // getJSONArray and the get* calls below throw if a key is missing; the exception leaves
        // mUrlStrs with the files parsed so far, and the handler then skips checkAlbumNumber.
        JSONArray jsonArray = jsonList.getJSONArray("file_list");

        LogUtils.INSTANCE.e(TAG, "jsonArray:" + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonFile = jsonArray.getJSONObject(i);

            String fileType = jsonFile.getString("file_type");

            String fileName = jsonFile.getString("file_name");

            String createTime = jsonFile.getString("create_date");

            // Duration is in seconds; 125 gives "02:05" below.
            int duration = jsonFile.getInt("duration");

            JSONObject jsonSrc = jsonFile.getJSONObject("src");

            JSONObject jsonThumbName = null;

            JSONObject jsonSmall = null;

            JSONObject jsonOriginal = null;

            SubPicsEntity subPicsEntity = null;

            PicEntity picEntity = new PicEntity();

            picEntity.setFileName(fileName);

            picEntity.setDownName(fileName);

            picEntity.setFileType(fileType);

            picEntity.setViewDownButton(false);

            picEntity.setFileDuration(formatDiplayTime(duration / 60) + ":"
                    + formatDiplayTime(duration % 60));

            picEntity.setFileCreateTime(createTime);

            picEntity.setSelect(false);

            // Builds the three sizes in order: thumbnail into subEntity, small into subEntity2,
            // original into subEntity3. Downloads use subEntity3, share downloads use subEntity2.
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    jsonThumbName = jsonSrc.getJSONObject("thumbnail");
                    subPicsEntity = new SubPicsEntity();

                    // Each URL is passed through composeUriWithValidate before use, as is the list
                    // URL in callBackFileLists.
                    subPicsEntity.setSubUrl(CommonUtil.composeUriWithValidate(jsonThumbName.getString("url")));

                    // Only videos carry sizes; the height key is read as "hight", the spelling
                    // used in the reply.
                    if (fileType.equals("mp4")) {
                        subPicsEntity.setSubHeight(jsonThumbName.getInt("hight"));
                        subPicsEntity.setSubWidth(jsonThumbName.getInt("width"));
                    }

                    picEntity.setSubEntity(subPicsEntity);
                }

                if (j == 1) {
                    jsonSmall = jsonSrc.getJSONObject("small");
                    subPicsEntity = new SubPicsEntity();

                    subPicsEntity.setSubUrl(CommonUtil.composeUriWithValidate(jsonSmall.getString("url")));

                    if (fileType.equals("mp4")) {
                        subPicsEntity.setSubHeight(jsonSmall.getInt("hight"));
                        subPicsEntity.setSubWidth(jsonSmall.getInt("width"));
                    }

                    picEntity.setSubEntity2(subPicsEntity);
                }

                if (j == 2) {
                    jsonOriginal = jsonSrc.getJSONObject("original");
                    subPicsEntity = new SubPicsEntity();

                    subPicsEntity.setSubUrl(CommonUtil.composeUriWithValidate(jsonOriginal.getString("url")));

                    if (fileType.equals("mp4")) {
                        subPicsEntity.setSubHeight(jsonOriginal.getInt("hight"));
                        subPicsEntity.setSubWidth(jsonOriginal.getInt("width"));
                    }

                    picEntity.setSubEntity3(subPicsEntity);
                }
            }
            // Every item starts at status 6, the downloaded or idle state shown without overlay.
            picEntity.setDownloadStatus(6);
            // 如果list中存在初始化数据
            for (int j = 0; j < downList.size(); j++) {
                // An original URL that matches a download still in progress (status not 5) gets
                // status 0, so the grid shows its progress overlay after a reload.
                if (downList.get(j).getDownloadUrl()
                        .equals(picEntity.getSubEntity3().getSubUrl())) {
                    if (downList.get(j).getDownstatus() != 5) {
                        picEntity.setDownloadStatus(0);
                    }
                }
            }
            // Items keep the order of the file list, so the first one becomes the popup preview.
            mUrlStrs.add(picEntity);
        }

        // Must come after the loop so the preview is the first parsed item.
        initPopopEvrorenPic();

        // Only the first successful parse stops the timer; later parses leave isPreLoaded true.
        if (!isPreLoaded) {
            isPreLoaded = true;

            if (fileListTime != null) {
                fileListTime.cancel();
                fileListTime = null;
            }
        }

        // From here on callBackUpdate and the other download callbacks change grid items.
        isLoaded = true;
        LogUtils.INSTANCE.e(TAG, "isLoaded：" + isLoaded);
    }

    /** 记录Qlippie相册的第一张图片 */
    private void initPopopEvrorenPic() {
        if (mUrlStrs.size() > 0) {
            evrorenFirstEntity = mUrlStrs.get(0);
        } else {
            evrorenFirstEntity = null;
        }
    }

    /** 记录本地相册的第一张图片 */
    private void initPopopLocalPic() {
        if (mUrlStrs.size() > 0) {
            localFirstEntity = mUrlStrs.get(0);
        } else {
            localFirstEntity = null;
        }
    }

    /**
     * 获取设备的文件列表
     */
    private void getFileList(String urlStr) throws IOException {

        // Reads the whole response body into one string, one line after another without line
        // breaks, and posts it as GETDOWNLOADURL for parsing on the handler.
        URL url;

        InputStream is;

        HttpURLConnection conn = null;

        BufferedReader in = null;

        // Any failure is only printed and no message is posted, so isPreLoaded stays false and the
        // 1001 timer sends the request again.
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            conn.getContentLength();
            in = new BufferedReader(new InputStreamReader(is));

            String line;

            StringBuffer sb = new StringBuffer();

            // readLine drops line breaks, so the appended text is the JSON without them.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            // obtainMessage binds the message to handler, so sendToTarget delivers it on that
            // handler's thread.
            Message message = handler.obtainMessage();
            message.obj = sb.toString();
            message.what = GETDOWNLOADURL;
            message.sendToTarget();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader and the connection are closed whether the read succeeded or not; errors
            // while closing are ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }

    /** 
     * 计算任务列表可以添加任务的位置
     * @return 0代表没有可用位置
     */
    public static int caculateTaskNum(ArrayList<Integer> taskNumList) {

        // Returns the lowest free slot from 1 to 3 given the occupied ones, or 0 when none is
        // free. Examples: [] gives 1, [1] gives 2, [1,3] gives 2, [1,2] gives 3.
        LogUtils.INSTANCE.i(TAG, "taskNumList:" + taskNumList.size());

        // Stays 0 for any list this method does not match, including three or more entries.
        int num = 0;

        // 任务列表已经有其他的选项

        if (taskNumList.size() == 3) {
            // Three tasks already exist, so no new one can be created.
            num = 0;
        } else if (taskNumList.size() == 0) {
            // 任务列表为空
            num = 1;
        } else if (taskNumList.size() == 1) {
            int firstNum = taskNumList.get(0);
            // 如果只包含 1 放到2
            if (firstNum == 1) {
                // A single entry of 2 or 3 leaves slot 1 free; only 1 pushes the new task to slot
                // 2.
                num = 2;
            }
            // 如果只包含2放发到1
            if (firstNum == 2) {
                num = 1;
            }
            // 如果包含 3放到1
            if (firstNum == 3) {
                num = 1;
            }
        }

        /** 包含两条数据 */
        if (taskNumList.size() == 2) {
            // Two entries are matched only in ascending order; [3,1] matches no case and gives 0.
            int firstNum = taskNumList.get(0);

            int secondNum = taskNumList.get(1);

            // 如果包含1 2放到3
            if (firstNum == 1 && secondNum == 2) {
                num = 3;
            }

            // 包含1 3 放到2
            if (firstNum == 1 && secondNum == 3) {
                num = 2;
            }

            // 包含2 3放到 1
            if (firstNum == 2 && secondNum == 3) {
                num = 1;
            }
        }
        // Callers treat 0 as "task list full" and show the downloadMore tip.
        return num;
    }

    /**
     * 写入数据库本地任务列表下载Entity
     * @param platform 
     * @param mode 
     * @param taskNum
     * @param isShare
     */
    private void addFileToTaskLocal(String platform, int mode, int taskNum, boolean isShare) {

        // Creates a task for files already saved on the phone. Nothing is downloaded: each file is
        // recorded as finished (progress 100, status 5), and the task starts in status 2 with full
        // progress, ready to be shared from its row.
        String urls = "";
        // downloadItem must be set by the caller (selectImage or downImage) before this runs; an
        // empty list creates nothing.
        if (downloadItem.size() > 0) {
            dbUtil.open();
            for (int i = 0; i < downloadItem.size(); i++) {

                DownloadInfo downloadEntity = new DownloadInfo();

                String snapUrl = downloadItem.get(i).getSubEntity().getSubUrl();
                String fileName = downloadItem.get(i).getFileName();
                String fileDuration = downloadItem.get(i).getFileDuration();
                // The task's URL list is built from thumbnails, which the task row shows as its
                // snapshot.
                String imgUrls = downloadItem.get(i).getSubEntity().getSubUrl();


                String downUrl = null;
                String downFileName = null;
                // 分享和普通模式的区别
                if (isShare) {
                    // Share mode uses the small copy and a converted mp4 name; normal mode uses
                    // the original under its own name.
                    downUrl = downloadItem.get(i).getSubEntity2().getSubUrl();
                    downFileName = localFileName(CommonUtil.convertMp4FileName(fileName));
                } else {
                    downUrl = downloadItem.get(i).getSubEntity3().getSubUrl();
                    downFileName = localFileName(fileName);
                }
                // The saved path is the download folder plus the base name, e.g. "/x/y/clip.mp4"
                // gives downloadUrl + "clip.mp4".
                downloadEntity.setFileSavePath(ConstantUtil.downloadUrl + downFileName);

                downloadEntity.setDownloadUrl(downUrl);

                downloadEntity.setFileName(fileName);

                downloadEntity.setProgress(100L);

                downloadEntity.setSnapUrl(snapUrl);

                downloadEntity.setDuration(fileDuration);

                downloadEntity.setTasknum(taskNum);
                /** 设置完成状态 */
                downloadEntity.setDownstatus(5);

                downloadEntity.setDownFileName(downFileName);

                /** 普通模式或者是否分享模式 */
                downloadEntity.setShare(isShare);

                // No comma after the last item: two items give "a,b".
                if (i == downloadItem.size() - 1) {
                    urls = urls + imgUrls;
                } else {
                    urls = urls + imgUrls + ",";
                }

                // The generated row id is kept on the entry so entries can be told apart in
                // downList.
                downloadEntity.setId(dbUtil.createDownFile(downloadEntity));

                downList.add(downloadEntity);
            }

            long time = System.currentTimeMillis();

            TaskInfo taskInfo = new TaskInfo();

            taskInfo.setTaskUrl(urls);
            taskInfo.setTaskCount(downloadItem.size());
            // current equals count because every file is already local, so the task row shows
            // "n/n".
            taskInfo.setTaskCurrent(downloadItem.size());

            taskInfo.setTaskStatus(2);

            taskInfo.setTaskNum(taskNum);

            taskInfo.setTaskDownPlaform(platform);

            LogUtils.INSTANCE.i(TAG, "local-->addFileToTask" + "-->mode:" + mode);

            taskInfo.setTaskMode(mode);
            taskInfo.setTaskTime(String.valueOf(time));
            taskInfo.setTaskShareUrl("");

            /** 本地文件无需下载，进度直接设置为完成 */
            taskInfo.setTaskMax(100);
            taskInfo.setTaskProgress(100);

            // Task and file rows go in while the database is still open from the loop above.
            dbUtil.createTaskMission(taskInfo);

            LogUtils.INSTANCE.i(TAG, "local-->onclick --->taskInfo:" + taskInfo.toString());

            dbUtil.close();

            // Added to taskList only after the database write, so the row shown matches a stored
            // task.
            taskList.add(taskInfo);

            setTaskNotify();
        }
    }

    /**
     * 查询、检测任务列表 有没有可以创建任务列表的位置
     * @return 0代表不可以添加 ，1 代表可以在1的位置添加,依次类推
     */
    private int checkTaskValidate() {

        // Reads the occupied task slots from the database and returns the free slot that
        // caculateTaskNum picks, or 0 when all three are taken.
        dbUtil.open();

        /** 检测是否符合创建任务的条件:计算任务列表的剩余空间进行任务列表创建*/
        Cursor cursor = dbUtil.queryTaskNum();

        // A new list on every call, so earlier results never carry over.
        taskNumList = new ArrayList<Integer>();

        while (cursor.moveToNext()) {
            int taskTep = cursor.getInt(cursor.getColumnIndex("taskNum"));

            /** 表示该位置已经存放任务列表 */
            taskNumList.add(taskTep);
        }

        // Slots are passed in cursor order, which caculateTaskNum needs to be ascending for the
        // two-entry case.
        int taskNum = caculateTaskNum(taskNumList);

        LogUtils.INSTANCE.i(TAG, "taskNum:" + taskNum);

        if (cursor != null) {
            cursor.close();
        }

        dbUtil.close();
        return taskNum;
    }

    /**
     * 添加下载的列表到任务列表的界面中
     * @param platform 
     * @param mode
     * @param taskNum
     * @param isShare
     */
    private void addFileToTask(String platform, int mode, int taskNum, boolean isShare) {

        LogUtils.INSTANCE.i(TAG, "platform:" + platform + " mode：" + mode + " isShare:" + isShare);
        String urls = "";

        // Creates a download task for selected device files: each file gets a row in status 0 with
        // progress 0, and the task starts at 0 of count in status 0.
        if (downloadItem.size() > 0) {
            // 记录数据库
            dbUtil.open();
            for (int i = 0; i < downloadItem.size(); i++) {

                DownloadInfo downloadEntity = new DownloadInfo();

                String snapUrl = downloadItem.get(i).getSubEntity().getSubUrl();
                String fileName = downloadItem.get(i).getFileName();
                String fileDuration = downloadItem.get(i).getFileDuration();
                String imgUrls = downloadItem.get(i).getSubEntity().getSubUrl();


                String downUrl = null;
                String downFileName = null;
                // 分享和普通模式的区别
                if (isShare) {
                    // Same choice as in addFileToTaskLocal: share mode downloads the small copy
                    // under a converted name, normal mode the original.
                    downUrl = downloadItem.get(i).getSubEntity2().getSubUrl();
                    downFileName = localFileName(CommonUtil.convertMp4FileName(fileName));
                } else {
                    downUrl = downloadItem.get(i).getSubEntity3().getSubUrl();
                    downFileName = localFileName(fileName);
                }
                downloadEntity.setFileSavePath(ConstantUtil.downloadUrl + downFileName);
                downloadEntity.setDownloadUrl(downUrl);

                downloadEntity.setFileName(fileName);

                downloadEntity.setDownFileName(downFileName);
                // 初始化进度
                downloadEntity.setProgress(0L);
                // 缩略图地址
                downloadEntity.setSnapUrl(snapUrl);
                // 下载文件时间
                downloadEntity.setDuration(fileDuration);
                // 获取任务号
                downloadEntity.setTasknum(taskNum);
                // 正在下载
                downloadEntity.setDownstatus(0);
                // 是否分享
                downloadEntity.setShare(isShare);

                // Thumbnail URLs are comma-joined, which is the format the task row splits and the
                // cancel path in onItemClick edits.
                if (i == downloadItem.size() - 1) {
                    urls = urls + imgUrls;
                } else {
                    urls = urls + imgUrls + ",";
                }
                // 把listview列表写入数据库
                // The row id tells entries apart in downList (DownloadInfo.equals)
                downloadEntity.setId(dbUtil.createDownFile(downloadEntity));
                // 添加下载列表
                downList.add(downloadEntity);
            }

            LogUtils.INSTANCE.d(TAG, "下载文件列表:" + downList.toString());
            // 创建任务号
            long time = System.currentTimeMillis();

            // The task's number is the slot from checkTaskValidate, so download rows and the task
            // row share it.
            TaskInfo taskInfo = new TaskInfo();
            // url列表
            taskInfo.setTaskUrl(urls);
            // 下载数目
            taskInfo.setTaskCount(downloadItem.size());
            // 当前已下载数目
            taskInfo.setTaskCurrent(0);
            // 任务列表状态
            taskInfo.setTaskStatus(0);
            // 任务号
            taskInfo.setTaskNum(taskNum);
            // 任务平台
            taskInfo.setTaskDownPlaform(platform);
            // 模式分享或者普通模式
            taskInfo.setTaskMode(mode);
            // 任务列表创建时间
            taskInfo.setTaskTime(String.valueOf(time));
            // 分享链接为空
            taskInfo.setTaskShareUrl("");
            // 创建任务列表
            dbUtil.createTaskMission(taskInfo);

            LogUtils.INSTANCE.e(TAG, "任务栏列表信息:" + taskInfo.toString());
            dbUtil.close();

            // The whole downList, not only the entries just added, is then handed to the service's
            // addDownloading.
            taskList.add(taskInfo);
            // 添加到下载列表
            mBridgeService.addDownloading(downList);

            // Leaves edit mode once the task exists; this also clears the selection.
            exitEditStatus();

            setTaskNotify();
        }
    }

    /**
     * 根据文件名获取在列表中的位置
     * @param first
     * @param last
     * @param name
     */
    private int getPositionFromUrl(int first, int last, String name) {
        // Scans mUrlStrs from index first to the end and returns the first item whose file name
        // equals name, or -1. Items before first are never matched.
        int pos = -1;
        // Matching is by file name, so two items with the same name resolve to the first one at or
        // after first.
        for (int i = first; i < mUrlStrs.size(); i++) {
            if (mUrlStrs.get(i).getFileName().equals(name)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 侧滑移除任务
     */
    @Override
    public void removeItem(RemoveDirection direction, int position) {
        // The adapter removes the row from taskList first; delTaskMission then clears the
        // database, downList, the service and the uploader for that task number.
        TaskInfo info = taskAdapter.remove(position);
        delTaskMission(info.getTaskNum(), SLIDE_REMOVE_CODE);
        // Both swipe directions remove the task the same way.
        switch (direction) {
            case RIGHT:
                break;
            case LEFT:
                break;
        }
    }

    /**
     * 自动刷新下载界面上的进度
     */
    @Override
    public void callBackUpdate(DownloadTask task) {
        // Progress is ignored until an album has been loaded, so callbacks that arrive during a
        // reload do not touch half-built lists.
        if (isLoaded) {
            // Every task row with this download's task number gets the new progress, then the task
            // list is redrawn.
            for (int i = 0; i < taskList.size(); i++) {

                if (taskList.get(i).getTaskNum() == task.getDownloadInfo().getTasknum()) {
                    // The bar is measured out of 100, matching the percentage computed below.
                    taskList.get(i).setTaskMax(100);
                    // Percent done, computed in long arithmetic: 3,000,000 of 12,000,000 bytes
                    // gives 25; 0 while the total is not known yet.
                    taskList.get(i).setTaskProgress(task.getTotalSize() > 0
                            ? (int) (task.getDownloadSize() * 100L / task.getTotalSize()) : 0);
                    setTaskNotify();
                }
            }

            // The visible range is needed to turn the grid position into a child index.
            int first = mGridView.getFirstVisiblePosition();
            int last = mGridView.getLastVisiblePosition();
            DownloadInfo info = task.getDownloadInfo();
            // The grid item is found by file name.
            int pos = getPositionFromUrl(first, last, info.getFileName());
            long downSize = task.getDownloadSize();
            long totalSize = task.getTotalSize();
            LogUtils.INSTANCE.i(TAG, "pos:" + pos + " " + info);
            // A visible item gets the byte counts for its circle progress bar and only its cell is
            // rebound.
            if (pos != -1) {
                mUrlStrs.get(pos).setCurrentProgress(downSize);
                mUrlStrs.get(pos).setTotalProgress(totalSize);
                // getChildAt takes an index relative to the first visible cell, hence pos - first.
                View view = mGridView.getChildAt(pos - first);
                mGridView.getAdapter().getView(pos, view, mGridView);
            } else {
                // An item not found from the first visible index on is set to status 6 only when
                // its download is complete, so it shows as finished when scrolled into view.
                if (downSize == totalSize && totalSize > 0) {
                    for (int i = 0; i < mUrlStrs.size(); i++) {
                        if (mUrlStrs.get(i).getFileName().equals(task.getDownloadInfo().getFileName())) {
                            mUrlStrs.get(i).setDownloadStatus(6);
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载完成刷新gridview布局
     */
    @Override
    public void callBackFinish(DownloadTask task, boolean isFinish) {
        LogUtils.INSTANCE.i(TAG, "callBackFinish:");
        // Finishing is also ignored before a list is loaded, like progress in callBackUpdate.
        if (isLoaded) {
            // Marks the item finished (status 5), then redraws the task list.
            refreshItemStatus(task);

            setTaskNotify();
        }
    }

    /**
     * 下载错误的回调
     */
    @Override
    public void callBackErrorDownload(DownloadTask task, Throwable error) {
        LogUtils.INSTANCE.i(TAG, "callBackErrorDownload:");
        // Errors are ignored until an album has been loaded.
        if (isLoaded) {
            // A file that already exists locally counts as a finished download: the item is marked
            // done and its task bar is filled.
            if (error instanceof FileAlreadyExistException) {

                refreshItemStatus(task);

                for (int i = 0; i < taskList.size(); i++) {

                    if (taskList.get(i).getTaskNum() == task.getDownloadInfo().getTasknum()) {
                        taskList.get(i).setTaskMax(100);
                        taskList.get(i).setTaskProgress(100);
                        setTaskNotify();
                    }
                }
            } else {
                // Any other error is only shown as a toast; the task keeps its state.
                ToastUtil.showTips(context, error.getMessage(), 2000);
            }
            setTaskNotify();
        }
    }

    /**
     * 开始下载任务列表
     */
    @Override
    public void callBackPreDownload(DownloadTask task) {
        // Nothing is done when a download starts; the task row already shows it as pending.
        LogUtils.INSTANCE.i(TAG, "callBackPreDownload:");
    }

    /**
     * 更新界面
     * @param task 下载任务
     */
    private void refreshItemStatus(DownloadTask task) {
        // A visible item is set to status 5, rebound and announced with the download-success hint.
        // An item not visible is matched by original URL and updated silently.
        int first = mGridView.getFirstVisiblePosition();
        int last = mGridView.getLastVisiblePosition();
        int pos = getPositionFromUrl(first, last, task.getDownloadInfo().getFileName());
        if (pos != -1) {
            mUrlStrs.get(pos).setDownloadStatus(5);
            View view = mGridView.getChildAt(pos - first);
            mGridView.getAdapter().getView(pos, view, mGridView);
            // The hint is shown only for items on screen.
            showOperateDialog(DOWN_SUCCESS_HINE);
        } else {
            // The fallback compares original URLs, not file names, unlike the visible path.
            for (int i = 0; i < mUrlStrs.size(); i++) {
                if (mUrlStrs.get(i).getSubEntity3().getSubUrl()
                        .equals(task.getDownloadInfo().getDownloadUrl())) {
                    mUrlStrs.get(i).setDownloadStatus(5);
                }
            }
        }

    }

    /**
     *  下载成功，设置下载的状态
     * @param urlsList 
     * @param position
     */
    @Override
    public void callBackDownFileLocal(ArrayList<String> urlsList, int position) {
        LogUtils.INSTANCE.i(TAG, "callBackDownFileLocal:");
        // Items whose original URL is in urlsList go back to status 6, then the task row at
        // position collapses and is removed.
        for (int i = 0; i < mUrlStrs.size(); i++) {
            for (int j = 0; j < urlsList.size(); j++) {
                if (mUrlStrs.get(i).getSubEntity3().getSubUrl().equals(urlsList.get(j))) {
                    mUrlStrs.get(i).setDownloadStatus(6);
                }
            }
        }


        // position is used as a child index of the task list; when that child does not exist,
        // nothing collapses and the task stays in taskList.
        View view = contentDownloadLayout.getChildAt(position);

        // The task is removed when the animation ends, not here.
        deletePattern(view, position);
    }

    /**
     * 收起任务项，动画结束后移除任务
     * @param view
     * @param position
     */
    private void deletePattern(final View view, final int position) {
        // The task is removed and both lists redrawn only after the row has finished collapsing.
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // position is captured when the animation starts; the task at that index when the
                // animation ends is the one removed.
                taskList.remove(position);
                setTaskNotify();
                setDataNotify();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        // With no view to animate, the listener never fires and the task is not removed.
        if (view != null) {
            collapse(view, al);
        }
    }

    /**
     * 宽度收起动画
     * @param view
     * @param al
     */
    private void collapse(final View view, final AnimationListener al) {
        // The row shrinks horizontally from its measured width to zero over 300 ms.
        final int originWidth = view.getMeasuredWidth();
        // 动画结束后由监听移除对应的任务
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the original width is restored, so the row view, once the adapter
                // reuses it, is not left at zero width.
                if (interpolatedTime == 1) {
                    view.getLayoutParams().width = originWidth;
                    view.requestLayout();
                } else {
                    // Example: width 600 at interpolatedTime 0.5 gives 600 - 300 = 300.
                    view.getLayoutParams().width = originWidth
                            - (int) (originWidth * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework the animation changes the view's bounds, so layout follows
                // each frame.
                return true;
            }
        };

        if (al != null) {
            animation.setAnimationListener(al);
        }
        // Runs for 300 ms.
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * 打开wifi
     */
    private void openWifi() {
        // Turns Wi-Fi on only when it is off.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

    }

    /**
     * 关闭wifi
     */
    private void closeWifi() {
        // Turns Wi-Fi off only when it is on; ItemOnClick uses this before sharing over mobile
        // data.
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }

    }

    /**
     * Tracks only the mobile-data changes this activity made, not the device's real setting.
     */
    private boolean isMobileDataEnabled = false;

    /**
     * 打开3G网络
     */
    private void openMobileData() {
        // Turns mobile data on through the hidden ConnectivityManager.setMobileDataEnabled method
        // found by reflection. Any failure is ignored and the flag stays false.
        if (!isMobileDataEnabled) {
            try {
                mMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
                        boolean.class);
                mMethod.invoke(mConnectivityManager, true);
                // Set only after invoke returns, so closeMobileData acts only after a successful
                // open.
                isMobileDataEnabled = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 关闭移动网络
     */
    private void closeMobileData() {
        // Turns mobile data back off only when openMobileData turned it on.
        if (isMobileDataEnabled) {
            try {
                mMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
                        boolean.class);
                mMethod.invoke(mConnectivityManager, false);
                isMobileDataEnabled = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 界面点击接口
     */
    @Override
    public void onClick(View v) {
        // The album switcher opens only outside edit mode, so the album cannot change while items
        // are selected.
        switch (v.getId()) {
            case R.id.contentPopupWindowLayout:
                if (current_state != STATE_EDIT) {
                    LogUtils.INSTANCE.i(TAG, "dismiss-->" + popupwindow);
                    rollArrow.setImageResource(R.drawable.rolldown);
                    // The arrow is switched to rolldown before the popup opens; the popup's
                    // dismiss listener sets it back to rollup.
                    initmPopupWindowView();
                }
                break;

            default:
                break;
        }
    }

    /*------------------------绑定设备，监听设备相关数据------------------------------*/

    @Override
    public void setSearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
    }


    /**
     * 设备连接,登录设备
     */
    @Override
    public void setPPPPMsgNotifyData(String did, int msgType, int param) {
        // Repackages the service's connection notice into a message for PPPPMsgHandler, with
        // msgType as what and param and did in the bundle.
        LogUtils.INSTANCE.i(TAG, "setPPPPMsgNotifyData---->did:" + did + "type:" + msgType + "param:"
                + param);

        Bundle bd = new Bundle();

        // obtainMessage ties the message to PPPPMsgHandler, so the notice is handled on that
        // handler's thread.
        Message msg = PPPPMsgHandler.obtainMessage();

        msg.what = msgType;

        bd.putInt("msgparam", param);

        bd.putString("did", did);

        msg.setData(bd);

        msg.sendToTarget();
    }

    @Override
    public void onUploadProgress(int taskNo, int fileCount, int uploadIndex, int progress) {
        // Copies the uploader's counts into the matching task row and redraws the list.
        LogUtils.INSTANCE.i(TAG, "onUploadProgress->taskNo:" + taskNo + " fileCount:" + fileCount
                + " uploadIndex:" + uploadIndex + " progress:" + progress + " taskList:" + taskList.size());
        // Every task row with this task number is updated.
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).getTaskNum() == taskNo) {

                LogUtils.INSTANCE.i(TAG, "onUploadProgress->taskNo---> notify:" + taskNo);

                taskList.get(i).setTaskCount(fileCount);

                // uploadIndex counts from 0, so the second of three files shows as "2/3".
                taskList.get(i).setTaskCurrent(uploadIndex + 1);

                taskList.get(i).setTaskMax(100);

                taskList.get(i).setTaskProgress(progress);

                setTaskNotify();
            }
        }
    }

    @Override
    public void onUploadFailed(int taskNo, int uploadIndex, int err, String msg) {
        // Failures and successes only redraw the task list; the uploader is expected to have set
        // the task's status.
        setTaskNotify();
    }

    @Override
    public void onUploadSucceed(int taskNo, List<String> urls) {
        setTaskNotify();
    }

    @Override
    public void onStartUpload(int taskNo) {
        // Posted to the handler, which only redraws the task list.
        Message msg = new Message();
        msg.arg1 = taskNo;
        msg.what = STARTUPLOAD;
        handler.sendMessage(msg);
    }

    /**
     * Shows or hides the bottom bar and swaps the share and delete icons between active and
     * normal.
     */
    private void changeOpBtnState(boolean isState) {
        // isOpSelect gates the share and delete click handlers, so the buttons act only while
        // something is selected.
        isOpSelect = isState;

        if (isState) {
            contentBottom.setVisibility(View.VISIBLE);

            contentBottonShare_igview.setBackgroundResource(R.drawable.content_share);
            contentBottonDel_igview.setBackgroundResource(R.drawable.content_delete);
        } else {
            contentBottom.setVisibility(View.GONE);

            contentBottonShare_igview.setBackgroundResource(R.drawable.content_share_normal);
            contentBottonDel_igview.setBackgroundResource(R.drawable.content_delete_normal);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through finishActivity, and the method then returns false for it; other
        // keys go to the default handling.
        boolean isBack = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // finishActivity may close a popup or leave edit mode instead of finishing.
                finishActivity();
                break;
            default:
                isBack = super.onKeyDown(keyCode, event);
                break;
        }
        return isBack;
    }

    /**
     * 完成编辑并且检测是否有上传,并且退回上一页面
     */
    public void finishActivity() {
        // Back is handled in order: an open share popup is dismissed, then edit mode is left, then
        // leaving with an upload in status 5 asks for confirmation.
        if (popShareUtil != null) {
            if (popShareUtil.getPop() != null) {
                if (popShareUtil.getPop().isShowing()) {
                    popShareUtil.getPop().dismiss();
                    return;
                }
            }
        }

        // In edit mode back only leaves edit mode.
        if (current_state == STATE_EDIT) {
            exitEditStatus();
        } else {
            // If any task is in status 5 a confirm dialog is shown; confirming pauses those
            // uploads and finishes.
            if (judgeUpload()) {
                /** 确定回去 */
                DialogCallback listent = new DialogCallback() {
                    @Override
                    public void onSureClick() {
                        // Uploads are paused before finish so they do not keep running for a
                        // screen that is gone.
                        uploadRecoveryStatus();
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                };
                DialogUtil.showDialogOperateConfirm(context, listent, getString(R.string.uploadingBack));
            } else {
                finish();
            }
        }
    }

    /**
     * 暂停正在上传的任务
     */
    public void uploadRecoveryStatus() {
        // Tasks in status 5 are paused through qShareUploadUtil and moved to status 2, which the
        // task row shows as waiting to share.
        int c = taskList.size();
        for (int i = 0; i < c; i++) {
            TaskInfo tInfo = taskList.get(i);
            // Only the in-memory status changes; the database row is not updated here.
            if (tInfo.getTaskStatus() == 5) {
                // 暂停当前任务
                qShareUploadUtil.pauseUpload(tInfo.getTaskNum());
                tInfo.setTaskStatus(2);
            }
        }
    }

    /** 只要有任何一个任务在上传就需要提示dialog */
    public boolean judgeUpload() {
        // True as soon as one task in taskList has status 5.
        int c = taskList.size();
        for (int i = 0; i < c; i++) {
            TaskInfo tInfo = taskList.get(i);
            if (tInfo.getTaskStatus() == 5) {
                return true;
            }
        }
        return false;
    }

    /** ------------------------删除文件----------------------------------- */
    /**
     * 分批发送删除指令，全部发送完成返回true
     */
    public boolean jniForDeleteBefore() {
        // Sends the next batch of at most five queued deletions and removes them from jniDelPics.
        // Returns true only when the queue was already empty. Example with 12 items: calls send 5,
        // 5 and 2, and the call after the third reply returns true.
        int bNumber = 5;

        int count = jniDelPics.size();

        LogUtils.INSTANCE.d(TAG, "-----count:" + count);

        // mNumber counts full batches and rNumber the remainder; only the remainder is sent when
        // less than one full batch is left.
        int mNumber = count / bNumber;

        int rNumber = count % bNumber;
        List<PicEntity> dPics;
        // 不足一批
        if (mNumber == 0) {

            // An empty queue means every batch was confirmed.
            if (count != 0) {
                dPics = new ArrayList<PicEntity>();

                for (int i = 0; i < rNumber; i++) {
                    // Items are always taken from the front, so the queue shrinks in selection
                    // order.
                    dPics.add(jniDelPics.get(0));
                    jniDelPics.remove(0);
                }

                jniForDelete(dPics);
            } else {
                // Only this path returns true, which makes callBackFileLists update the grid.
                return true;
            }

        } else {
            dPics = new ArrayList<PicEntity>();

            // With at least five left, a full batch of five is sent and the rest wait for the next
            // reply.
            for (int i = 0; i < bNumber; i++) {
                dPics.add(jniDelPics.get(0));
                jniDelPics.remove(0);
            }

            jniForDelete(dPics);
        }
        // A batch was sent; the caller waits for its 1101 reply.
        return false;
    }

    /**
     * 调用jni接口
     * @param dPics
     */
    public void jniForDelete(List<PicEntity> dPics) {
        LogUtils.INSTANCE.i(TAG, "发送删除文件指令");

        // step is set to 3, the value of GETDELDEVICESTATUS.
        step = 3;

        // The whole batch goes into one JSON object and one 1101 command.
        JSONObject jsonObject = CommonUtil.delObjectToJson(dPics);

        LogUtils.INSTANCE.d(TAG, "-----String:" + jsonObject.toString());

        /** 删除文件 */
        CommonUtil.sendDelCommand(did, "1101", jsonObject.toString());
    }

    /**
     * 根据列表数量切换空提示
     */
    public void checkAlbumNumber() {
        // An empty album shows the tip, hides the grid and disables the select button; a non-empty
        // one does the reverse and reattaches the select listener.
        if (mUrlStrs.size() == 0) {

            setDataNotify();

            noVideoAndPic.setVisibility(View.VISIBLE);

            mGridView.setVisibility(View.GONE);

            // Without a listener the select button cannot start edit mode on an empty album.
            contentSelect.setOnClickListener(null);

            contentSelect.setTextColor(getResources().getColor(R.color.grey_tcolor));

        } else {
            noVideoAndPic.setVisibility(View.GONE);

            mGridView.setVisibility(View.VISIBLE);

            setDataNotify();

            // A new listener is attached on each call; it only toggles edit mode.
            contentSelect.setOnClickListener(new ContentSelectLisener());

            contentSelect.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Shows the grid and hides the empty tip before an album switch, so the previous album's empty
     * tip does not stay up while the next one loads.
     */
    public void toggleRefView() {
        noVideoAndPic.setVisibility(View.GONE);

        mGridView.setVisibility(View.VISIBLE);
    }
    /*---------------------------------分享逻辑部分------------------------------------*/

    /* 分享类监听回调 */
    private IShareListener iSListener;

    /** 本次连接是否需要提示 */
    private boolean showDialogLimit;

    /** 初始化分享的回调接口 */
    private void initShareObj() {

        // Builds both share callbacks. iShareCallBack receives results from ShareSingleton and the
        // QQ listener; iSListener receives the platform picked in popShareUtil's chooser and
        // decides whether to download first, create a task or share at once.
        iShareCallBack = new IShareCallBack() {

            @Override
            public void onError(int sPlatform, String eData) {
                switch (sPlatform) {
                    case ShareConstant.TENCENT_SHARE_SDK:
                        LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享异常：QQ、QQ空间"
                                + "  ---- " + eData);
                        break;

                    default:
                        LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享异常："
                                + ShareConstant.getStringPlatform(sPlatform) + " ---- " + eData);
                        break;
                }

                // Code 1 is the error style: for Sina Weibo it hides the progress dialog and shows
                // the failure toast.
                dismissShareDialog(sPlatform, 1);
                // After any result, Wi-Fi is reconnected once while showDialogLimit allows it.
                showDialogHintConnection();
            }

            @Override
            public void onComplete(int sPlatform, ShareMsgVo sMsgVo) {
                switch (sPlatform) {
                    case ShareConstant.TENCENT_SHARE_SDK:
                        LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享成功：QQ、QQ空间");
                        break;
                    default:
                        LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享成功："
                                + ShareConstant.getStringPlatform(sPlatform));
                        break;
                }

                LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享成功2：" + sMsgVo.sTaskId);

                // Shares tied to a task carry its number; on success that task is removed from the
                // list through the handler.
                if (sMsgVo.sTaskId != ShareConstant.UNWANTED_TASK_ID) {
                    Message msg = handler.obtainMessage(SHARESUCDELVIDEODATA);
                    msg.arg1 = sMsgVo.sTaskId;
                    msg.sendToTarget();
                    LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享成功4：" + sMsgVo.sTaskId);
                }
                LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享成功3：" + sPlatform);

                // Code 2 is the success style; for Sina Weibo it shows the success toast.
                dismissShareDialog(sPlatform, 2);
                showDialogHintConnection();
            }

            @Override
            public void onCancel(int sPlatform) {
                switch (sPlatform) {
                    case ShareConstant.TENCENT_SHARE_SDK:
                        LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享取消：QQ、QQ空间");
                        break;
                    default:
                        LogUtils.INSTANCE.e(TAG, "MyContentListImgsFragment - > 分享取消："
                                + ShareConstant.getStringPlatform(sPlatform));
                        break;
                }

                // Code 0 is the cancel style; it only hides the Weibo progress dialog.
                dismissShareDialog(sPlatform, 0);
                showDialogHintConnection();
            }
        };

        /** 监听分享 */
        iSListener = new IShareListener() {

            @Override
            public void onClickShareListener(int platform, int sMode) {

                // The entities were stored on popShareUtil by the share button before the chooser
                // opened.
                List<PicEntity> listPEntitys = popShareUtil.listPEntitys;

                LogUtils.INSTANCE.e(TAG, "分享的实体:" + listPEntitys);

                // Single images from the device are downloaded and shared directly, unless the
                // target is "Phone". Videos and multi-file modes always go through a task in the
                // task list.
                switch (sMode) {
                    case ShareConstant.SHARE_IMAGE:
                        if (album == EVROREN) {

                            // The "Phone" target saves to the phone through a normal download
                            // task; CONSERVE_LOCAL selects a full-size download instead of the
                            // share copy.
                            if (ShareConstant.getStringPlatform(platform).equals("Phone")) {
                                /** 选择本地相册确认任务列表数目 */
                                int taskNum = checkTaskValidate();

                                // 任务列表没有位置不能创建本地下载任务列表
                                if (taskNum == 0) {
                                    // No free task slot: only a tip is shown and the selection is
                                    // kept.
                                    ToastUtil.showTips(context, getString(R.string.downloadMore),
                                            2000);
                                } else {
                                    // downImage marks the chosen items as downloading before the
                                    // task is created.
                                    downloadItem = downImage();
                                    if (platform == ShareConstant.CONSERVE_LOCAL) {
                                        addFileToTask(ShareConstant.getStringPlatform(platform),
                                                sMode, taskNum, false);
                                    } else {
                                        addFileToTask(ShareConstant.getStringPlatform(platform),
                                                sMode, taskNum, true);
                                    }
                                }
                            } else {
                                /** 下载分享 */
                                HttpUtils http = new HttpUtils();
                                // Downloads the first selected original straight into the download
                                // folder; on success the path is handed to PPPPMsgHandler as
                                // message 102, which shares it.
                                http.download(listPEntitys.get(0).getSubEntity3().getSubUrl(),
                                        ConstantUtil.downloadUrl + localFileName(listPEntitys.get(0).getFileName()),
                                        true, new RequestCallBack<File>() {

                                            @Override
                                            public void onStart() {
                                                // The progress dialog covers the download and is
                                                // hidden on success or failure.
                                                DialogUtil.showProgressDialog(context);
                                            }

                                            @Override
                                            public void onLoading(long total, long current,
                                                    boolean isUploading) {
                                                LogUtils.INSTANCE.i(TAG, "onSuccess:" + current + "/" + total);
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                DialogUtil.hideProgressDialog();
                                                // The share runs from PPPPMsgHandler, which switches
                                                // networks and shares two seconds later.
                                                Message message = PPPPMsgHandler.obtainMessage(102);
                                                Bundle mBundle = new Bundle();
                                                mBundle.putString("platform",
                                                        ShareConstant.getStringPlatform(platform));
                                                mBundle.putInt("shareMode", sMode);
                                                mBundle.putString("url", responseInfo.result.getPath());
                                                message.setData(mBundle);
                                                message.sendToTarget();
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                DialogUtil.hideProgressDialog();
                                            }
                                        });
                            }
                        } else {
                            // A phone-album image is already on the phone, so saving it again only
                            // shows the localFileExist tip.
                            if (ShareConstant.getStringPlatform(platform).equals("Phone")) {
                                ToastUtil.showTips(context, R.string.localFileExist, 2000);
                                // This break skips the onClickCancel below, so the selection
                                // stays.
                                break;
                            } else {
                                // Switches from the device hotspot to mobile data before sharing,
                                // then waits one second before starting the share.
                                deviceConnMode();
                                // The entity is kept on popShareUtil so the delayed runnable reads
                                // the item chosen now.
                                popShareUtil.pEntity = listPEntitys.get(0);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        // The snapshot file of the chosen item is what gets
                                        // shared.
                                        String sImagePath = getShareLocalImage(popShareUtil.pEntity);
                                        String sImageUrl = null;
                                        String sText = null;
                                        String sTitle = null;
                                        String sTitleUrl = null;
                                        int shareMode = sMode;
                                        int sPlatform = platform;
                                        Activity activity = ContentListImgsActivity.this;

                                        LogUtils.INSTANCE.i(TAG, "sImagePath:" + sImagePath + " shareMode:"
                                                + shareMode + " sPlatform:" + sPlatform);

                                        // UNWANTED_TASK_ID marks a share not tied to any task, so
                                        // success removes nothing.
                                        shareEnclosure(ShareConstant.UNWANTED_TASK_ID, sImagePath,
                                                sImageUrl, sText, sTitle, sTitleUrl, shareMode,
                                                sPlatform, activity);
                                    }
                                }, 1000);
                            }
                        }
                        // The selection is cleared after the image path has started its work.
                        onClickCancel();
                        break;
                    case ShareConstant.SHARE_VIDEO:
                        // A device video always goes through a download task, whatever the target.
                        if (album == EVROREN) {
                            /** 选择本地相册确认任务列表数目 */
                            int taskNum = checkTaskValidate();
                            // 任务列表没有位置不能创建本地下载任务列表
                            if (taskNum == 0) {
                                ToastUtil.showTips(context, getString(R.string.downloadMore),
                                        2000);
                            } else {
                                // downloadItem must be set before addFileToTask reads it.
                                downloadItem = downImage();
                                if (platform == ShareConstant.CONSERVE_LOCAL) {
                                    addFileToTask(ShareConstant.getStringPlatform(platform),
                                            sMode, taskNum, false);
                                } else {
                                    addFileToTask(ShareConstant.getStringPlatform(platform),
                                            sMode, taskNum, true);
                                }
                            }
                        } else {
                            if (ShareConstant.getStringPlatform(platform).equals("Phone")) {
                                ToastUtil.showTips(context, R.string.localFileExist, 2000);
                            } else {
                                // For phone files the selection is read without changing status,
                                // since nothing is downloaded.
                                downloadItem = selectImage();
                                /** 选择本地相册确认任务列表数目 */
                                int taskNum = checkTaskValidate();
                                // 任务列表没有位置不能创建本地下载任务列表
                                if (taskNum == 0) {
                                    ToastUtil.showTips(context, getString(R.string.downloadMore),
                                            2000);
                                } else {
                                    // A local task starts ready to share (status 2); the upload
                                    // starts later from the task row.
                                    addFileToTaskLocal(ShareConstant.getStringPlatform(platform),
                                            sMode, taskNum, false);
                                    // Leaves edit mode after the task is added, as addFileToTask
                                    // does for device files.
                                    exitEditStatus();
                                }
                            }
                        }
                        break;
                    // Multi-file modes follow the same steps as a single video.
                    case ShareConstant.SHARE_IMAGES:
                    case ShareConstant.SHARE_VIDEOS:
                    case ShareConstant.SHARE_FILES:
                        // Device files always go through a download task.
                        if (album == EVROREN) {
                            /** 选择本地相册确认任务列表数目 */
                            int taskNum = checkTaskValidate();
                            // 任务列表没有位置不能创建本地下载任务列表
                            if (taskNum == 0) {
                                ToastUtil.showTips(context, getString(R.string.downloadMore),
                                        2000);
                            } else {
                                downloadItem = downImage();
                                if (platform == ShareConstant.CONSERVE_LOCAL) {
                                    addFileToTask(ShareConstant.getStringPlatform(platform),
                                            sMode, taskNum, false);
                                } else {
                                    addFileToTask(ShareConstant.getStringPlatform(platform),
                                            sMode, taskNum, true);
                                }
                            }
                        } else {
                            if (ShareConstant.getStringPlatform(platform).equals("Phone")) {
                                ToastUtil.showTips(context, R.string.localFileExist, 2000);
                            } else {
                                // Same as the single-video local branch: no download, a
                                // ready-to-share task, then edit mode is left.
                                downloadItem = selectImage();
                                /** 选择本地相册确认任务列表数目 */
                                int taskNum = checkTaskValidate();
                                // 任务列表没有位置不能创建本地下载任务列表
                                if (taskNum == 0) {
                                    ToastUtil.showTips(context, getString(R.string.downloadMore),
                                            2000);
                                } else {
                                    addFileToTaskLocal(ShareConstant.getStringPlatform(platform),
                                            sMode, taskNum, false);
                                    exitEditStatus();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 分享附件或者链接
     * @param sTaskId
     * @param sImagePath
     * @param sImageUrl
     * @param sText
     * @param sTitle
     * @param sTitleUrl
     * @param sMode
     * @param platform
     * @param activity
     * @return
     */
    private int shareEnclosure(int sTaskId, String sImagePath, String sImageUrl, String sText,
            String sTitle, String sTitleUrl, int sMode, int platform, Activity activity) {
        
        // In AP mode (wifi_mode "0") the device status is stored first; any exception, including a
        // missing wifiInfoEntity, is ignored.
        try {
            if (wifiInfoEntity != null) {
                if (wifiInfoEntity.getWifi_mode().equals("0")) {
                    // 更新模式
                    CommonUtil.updateDeviceStatus(context, did, dbUtil);
                }
            }
        } catch (Exception e) {
        }

        // Shows a progress dialog for an authorised Sina Weibo share before it starts.
        checkAutoDialog(platform);
        /* 组合分享数据 */
        ShareMsgVo sMsgVo = new ShareMsgVo();
        // Only the image path, title URL, platform and task id vary between callers; the other
        // fields are passed as null.
        sMsgVo.sImagePath = sImagePath;
        sMsgVo.sImageUrl = sImageUrl;
        sMsgVo.sText = sText;
        sMsgVo.sPlatform = platform;
        sMsgVo.sTitle = sTitle;
        sMsgVo.sTitleUrl = sTitleUrl;
        sMsgVo.sTaskId = sTaskId;
        LogUtils.INSTANCE.i(TAG, "-----------------------sMsgVo.sTitleUrl:" + sMsgVo.sTitleUrl);
        boolean isTencentShare;
        boolean isQQShare;
        // QQ and Qzone need an extra step through the Tencent SDK with the bundle that
        // ShareSingleton returns.
        switch (platform) {
            case ShareConstant.QQ_SHARE:
                isQQShare = true;
                isTencentShare = true;
                break;
            case ShareConstant.QZONE_SHARE:
                isQQShare = false;
                isTencentShare = true;
                break;
            default:
                isQQShare = false;
                isTencentShare = false;
                break;
        }
        /* 执行分享任务 */
        if (sMsgVo.sImagePath != null) {

            // A missing image file is replaced by a logo made from the launcher icon, so the share
            // always has an image.
            File file = new File(sMsgVo.sImagePath);
            if (!file.exists()) {
                sMsgVo.sImagePath = CommonlyTools.createEvrorenLogo(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_launcher));
            }
        }
        // Results come back through iShareCallBack; the return value only tells whether the share
        // could start.
        ShareResult sResultVo = ShareSingleton.INSTANCE.executeShare(activity, sMode, sMsgVo,
                iShareCallBack);

        ShareSingleton.INSTANCE.printShareLog(TAG, sMsgVo, sResultVo.sResult, sMode, platform);

        // On success with a bundle, Tencent shares are finished here; on failure the error style
        // closes any Weibo dialog.
        if (sResultVo.sResult == ShareConstant.SUCCESS_OPERATE) {
            if (sResultVo.sBundle != null) {
                /* 判断是否是QQ分享 */
                if (isTencentShare) {
                    AccountValidateUtil.INSTANCE.initTencentObj(context);
                    // The message is kept so qqShareListener can report it, with its task id, to
                    // iShareCallBack.
                    ShareConstant.CHECK_QQSHARE_TASK = sMsgVo;
                    if (isQQShare) {
                        AccountValidateUtil.INSTANCE.mTencent.shareToQQ(activity, sResultVo.sBundle,
                                qqShareListener);
                    } else {
                        AccountValidateUtil.INSTANCE.mTencent.shareToQzone(activity,
                                sResultVo.sBundle, qqShareListener);
                    }
                }
            }
        } else {
            // Error style 1, the same as an error callback.
            this.dismissShareDialog(platform, 1);
        }
        // Re-armed on every share so the next result reconnects Wi-Fi once.
        showDialogLimit = true;
        return sResultVo.sResult;
    }

    /** 分享回调后重新连接wifi */
    private void showDialogHintConnection() {
        // Reconnects Wi-Fi at most once per share: showDialogLimit is set by shareEnclosure and
        // cleared here.
        LogUtils.INSTANCE.d(TAG, "showDialogHintConnection->showDialogLimit:" + showDialogLimit);
        if (showDialogLimit) {
            // Cleared before reconnecting, so a second callback for the same share does nothing.
            showDialogLimit = false;
            // 这里连接wifi
            CommonUtil.reconnect(context, mWifiManager);
        }
    }


    /** QQ、QQ空间分享的回调接口 */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // QQ results are passed on as TENCENT_SHARE_SDK results, so cancel and error are
            // handled like any other platform.
            iShareCallBack.onCancel(ShareConstant.TENCENT_SHARE_SDK);
        }

        @Override
        public void onComplete(Object response) {

            boolean isFilter = false;

            if (isFilter) {
                int sTaskId = -1;
                int c = taskList.size();
                /* 需要找到当前发送的内容属于哪个任务 */
                for (int i = 0; i < c; i++) {
                    TaskInfo taskInfo = taskList.get(i);
                    if (taskInfo != null) {
                        int sPlaform = ShareConstant.getIntPlatform(taskInfo.getTaskDownPlaform());
                        if (sPlaform == ShareConstant.QQ_SHARE || sPlaform == ShareConstant.QZONE_SHARE) {
                            if (taskInfo.getTaskMode() != ShareConstant.SHARE_IMAGE
                                    && ShareConstant.CHECK_QQSHARE_TASK != null) {
                                String shareBefore = ShareConstant.CHECK_QQSHARE_TASK.sTitleUrl;
                                String shareAfter = taskInfo.getTaskShareUrl();
                                if (shareBefore.equals(shareAfter)) {
                                    sTaskId = taskInfo.getTaskNum();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (sTaskId != -1) {
                    iShareCallBack.onComplete(ShareConstant.TENCENT_SHARE_SDK, new ShareMsgVo(sTaskId));
                }
            }
            // Reports success with the stored ShareMsgVo, so a share tied to a task removes that
            // task through SHARESUCDELVIDEODATA.
            iShareCallBack.onComplete(ShareConstant.TENCENT_SHARE_SDK, ShareConstant.CHECK_QQSHARE_TASK);
        }

        @Override
        public void onError(UiError e) {
            // UiError's errorMessage is passed on as the error text.
            iShareCallBack.onError(ShareConstant.TENCENT_SHARE_SDK, e.errorMessage);
        }
    };

    /**
     * AP模式下分享前关闭wifi并打开移动网络
     */
    public void deviceConnMode() {
        // Leaves the device hotspot before a share: in AP mode while connected to the device,
        // Wi-Fi is turned off and mobile data turned on.
        boolean isStation = false;
        // Any exception, including a missing wifiInfoEntity, leaves isStation false, which counts
        // as AP mode.
        try {
            isStation = wifiInfoEntity.getWifi_mode().equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In station mode the phone already has a network, so nothing changes.
        if (!isStation && CommonUtil.isConnectAphot(context)) {
            // 在AP模式的时候关闭APphot的wifi
            CommonUtil.closeWifi(mWifiManager);
            // 打开移动网络
            new CommonUtil().setMobileNetEnable(context);
        }
    }

    /**
     * 判断当前是普通模式还是Ap模式
     * @return true 普通模式 false AP模式
     */
    public boolean isStationMode() {
        // True only for wifi_mode "1"; a missing entity or mode counts as AP mode.
        boolean isStation = false;
        try {
            isStation = wifiInfoEntity.getWifi_mode().equals("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStation;
    }

    /**
     * 取文件名中的最后一段，用于拼接本地保存路径
     */
    private static String localFileName(String name) {
        // Keeps only the last path segment: "/a/b/clip.mp4" gives "clip.mp4", and a bare name is
        // returned unchanged.
        return new File(name).getName();
    }

    /**
     * 视频地址转换为对应的截图地址
     * @param imageUrl
     * @return
     */
    private String getShareImagePath(String imageUrl) {
        // Maps a video path to its snapshot: ".../clip.mp4" gives ".../clip_snap.jpg"; a path
        // without ".mp4" is returned as is.
        String sImagePath = imageUrl;
        int indexOf = imageUrl.indexOf(".mp4");
        if (indexOf != -1) {
            // Everything after the first ".mp4" is dropped along with it.
            sImagePath = imageUrl.substring(0, indexOf) + "_snap.jpg";
        }
        return sImagePath;
    }

    /** 根据分享模式获取分享图片路径 */
    private String comShareImagePath(int sMode, List<String> listStrings, String imageUrl) {
        // Only SHARE_IMAGE and SHARE_VIDEO map to the snapshot path; other modes use imageUrl
        // unchanged.
        switch (sMode) {
            case ShareConstant.SHARE_IMAGE:
                imageUrl = getShareImagePath(imageUrl);
                break;
            case ShareConstant.SHARE_VIDEO:
                imageUrl = getShareImagePath(imageUrl);
                break;
            default:
                break;
        }
        return imageUrl;
    }

    /*-------------------------分享dialog设置-------------------------------*/

    /**
     * 检测是否是自动登入如果是自动登入使用dialog等待
     * @param sPlatform 平台
     */
    public void checkAutoDialog(int sPlatform) {
        // Only the ShareSDK platforms listed here are checked; QQ and others leave platform null
        // and show no dialog.
        Platform platform = null;
        switch (sPlatform) {
            case ShareConstant.WEIXIN_SHARE:
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case ShareConstant.WEIXIN_FRIENDS_SHARE:
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case ShareConstant.SINA_WEIBO_SHARE:
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
            case ShareConstant.TWITTER_SHARE:
                platform = ShareSDK.getPlatform(Twitter.NAME);
                break;
            case ShareConstant.INSTAGRAM_SHARE:
                platform = ShareSDK.getPlatform(Instagram.NAME);
                break;
        }

        // Of the listed platforms, only Sina Weibo with valid authorisation shows a progress
        // dialog.
        if (platform != null) {
            if (platform.isAuthValid()) {
                switch (sPlatform) {
                    case ShareConstant.SINA_WEIBO_SHARE:
                        DialogUtil.showProgressDialog(context);
                        break;
                }
            }
        }
    }

    /**
     * 用户取消或者完成后关闭分享等待dialog
     * @param sPlatform 平台
     * @param backStyle 0代表取消，1代表异常，2代表完成
     */
    private void dismissShareDialog(int sPlatform, int backStyle) {
        // Only Sina Weibo has a progress dialog and result toasts; other platforms fall through
        // and nothing happens.
        LogUtils.INSTANCE.d(TAG, "dismissShareDialog->sPlatform:" + sPlatform);
        switch (sPlatform) {
            case ShareConstant.SINA_WEIBO_SHARE:
                DialogUtil.hideProgressDialog();
                // Style 2 shows the success toast and style 1 the failure toast; 0 only hides the
                // dialog.
                if (backStyle == 2) {
                    handler.sendEmptyMessage(SHARESUC);
                } else if (backStyle == 1) {
                    handler.sendEmptyMessage(SHAREFAIL);
                }
                break;
        }
    }

    /**
     * 获取本地缓存图片
     */
    private String getShareLocalImage(PicEntity pEntity) {
        // Returns the thumbnail path; for local items this is the snapshot file on the phone.
        return pEntity.getSubEntity().getSubUrl();
    }

    /**
     * 删除任务列表和正在进行的任务
     * @param taskNum 任务编号
     * @param cType 删除类型
     */
    public void delTaskMission(int taskNum, int cType) {
        // Removes a task everywhere: its download and task rows, its downList entries, its
        // taskList row, its service downloads and its upload. Any exception is only logged.
        try {
            LogUtils.INSTANCE.w(TAG, "delTaskMission 开头");
            ArrayList<String> fNameLists = new ArrayList<String>();

            ArrayList<String> urlsList = new ArrayList<String>();

            // dbUtil is recreated if missing, since this method can be reached through swipe
            // removal and share callbacks.
            if (dbUtil == null) {
                dbUtil = DatabaseUtil.getInstance(context);
            }
            dbUtil.open();

            // The filePath values are collected before the rows are deleted; they are used to
            // reset grid items and cancel service downloads.
            Cursor cursor = dbUtil.queryDownFileWithNum(taskNum);

            while (cursor.moveToNext()) {
                String downPath = cursor.getString(cursor.getColumnIndex("filePath"));

                String fName = cursor.getString(cursor.getColumnIndex("fileName"));

                urlsList.add(downPath);

                fNameLists.add(fName);
            }

            // Download rows go first, then the task row, both under the same task number.
            dbUtil.deleteDownFileWithNum(taskNum);

            dbUtil.deleteTaskWithNum(taskNum);

            cursor.close();

            dbUtil.close();
            // Swipe removal also resets the matching grid items to status 6; delete and
            // share-success removal only drop downList entries.
            switch (cType) {
                case SLIDE_REMOVE_CODE:
                    // Matches are collected first and removed in one step, so the loop never skips
                    // an entry.
                    ArrayList<DownloadInfo> dInfoList = new ArrayList<DownloadInfo>();
                    for (int i = 0; i < downList.size(); i++) {
                        DownloadInfo downInfo = downList.get(i);
                        int task = downInfo.getTasknum();
                        if (task == taskNum) {
                            dInfoList.add(downInfo);
                        }
                    }
                    downList.removeAll(dInfoList);
                    // Grid items whose original URL equals a collected filePath value return to
                    // status 6.
                    for (int i = 0; i < mUrlStrs.size(); i++) {
                        for (int j = 0; j < urlsList.size(); j++) {
                            if (mUrlStrs.get(i).getSubEntity3().getSubUrl()
                                    .equals(urlsList.get(j))) {
                                mUrlStrs.get(i).setDownloadStatus(6);
                            }
                        }
                    }
                    break;
                case DELETE_REMOVE_CODE:
                case SHARE_SUCCESS_REMOVE_CODE:
                    for (int i = 0; i < downList.size(); i++) {
                        int task = downList.get(i).getTasknum();
                        if (task == taskNum) {
                            // i-- keeps the index on the entry that moved into slot i; without it,
                            // two neighbouring matches would leave the second one.
                            downList.remove(i);
                            i--;
                        }
                    }
                    break;
            }

            // Removal from taskList is done by task number; when removeItem has already taken the
            // row out, nothing matches here.
            for (int i = 0; i < taskList.size(); i++) {
                TaskInfo taskItem = taskList.get(i);
                if (taskItem.getTaskNum() == taskNum) {
                    taskList.remove(i);
                }
            }

            // Service downloads and the upload for this task are cancelled after the lists are
            // updated; with no service bound the exception is caught and only logged.
            mBridgeService.delDownloading(urlsList);
            qShareUploadUtil.cancelUpload(taskNum);
            setTaskNotify();

            setDataNotify();
            LogUtils.INSTANCE.w(TAG, "delTaskMission 结尾");
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Hint types for showOperateDialog; each maps to one icon and one text below.
     */
    private final int DOWN_START_HINE = 9001;
    private final int DOWN_SUCCESS_HINE = 9002;
    private final int DOWN_SUCCESS_SHARE_HINE = 9003;

    /**
     * 弹出操作提示
     * @param hType 提示类型
     */
    private void showOperateDialog(int hType) {
        // Shows a short hint at the top of the screen and closes it after one second, unless a
        // newer hint has replaced it.
        if (downingWindow == null) {
            downingWindow = new StartDowningPopupWindow(context);
        }
        // Every hint stays for 1000 ms.
        int closeTime = 1000;
        int drawHint = 0;
        int tvHint = 0;
        switch (hType) {
            case DOWN_START_HINE:
                drawHint = R.drawable.content_download;
                tvHint = R.string.shareDownFileTask;
                break;
            case DOWN_SUCCESS_HINE:
                drawHint = R.drawable.wifi_confirm;
                tvHint = R.string.downSuccess;
                break;
            case DOWN_SUCCESS_SHARE_HINE:
                drawHint = R.drawable.wifi_confirm;
                tvHint = R.string.shareing;
                break;
        }
        // The time stamp tags this hint; the close runnable only dismisses the window if the
        // window still carries this time.
        long cTime = System.currentTimeMillis();
        // An open window only swaps its icon, text and time, so hints in quick succession reuse
        // one window.
        if (downingWindow.isShowing()) {
            downingWindow.setShowHint(drawHint, tvHint, cTime);
        } else {
            downingWindow.setShowHint(drawHint, tvHint, cTime);
            downingWindow.showAtLocation((View) findViewById(R.id.contentLayout),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        handler.postDelayed(new DialogRunnable(cTime) {
            @Override
            public void run() {

                try {
                    if (downingWindow != null) {
                        if (downingWindow.isShowing()) {
                            // A newer hint has set a newer cTime, so this older runnable leaves
                            // the window open for the newer hint's own runnable to close.
                            if (downingWindow.cTime == delayTime) {
                                downingWindow.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, closeTime);
    }

    /**
     * Created on first use by getOHintDialog.
     */
    protected OperateHintDialog oHintDialog = null;

    /**
     * Reuses one dialog for the whole activity.
     */
    private OperateHintDialog getOHintDialog() {
        if (oHintDialog == null) {
            oHintDialog = new OperateHintDialog(context);
        }
        return oHintDialog;
    }

    /*------------------------------------内部类--------------------------------------------------*/

    public class DownTaskAdapter extends BaseAdapter {

        /**
         * Reads taskList directly, so at most three rows can appear, one per task slot.
         */
        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public TaskInfo getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Removes from taskList itself; removeItem uses it before delTaskMission.
         */
        public TaskInfo remove(int position) {
            return taskList.remove(position);
        }

        /**
         * 设置item数据
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row shows "current/total", the progress bar, a snapshot and an icon and text
            // chosen by task status.
            ViewHolder holder;

            // Rows are reused through the ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.down_task_item, null);

                holder = new ViewHolder();

                holder.taskItemSnap = (ImageView) convertView.findViewById(R.id.taskItemSnap);

                holder.taskItemDel = (ImageView) convertView.findViewById(R.id.taskItemDel);

                holder.taskItemProgress = (TextView) convertView
                        .findViewById(R.id.taskItemProgress);

                holder.tastProgress = (ProgressBar) convertView.findViewById(R.id.tastProgress);

                holder.taskItemStatus = (TextView) convertView.findViewById(R.id.taskItemStatus);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TaskInfo tInfo = getItem(position);

            int current = tInfo.getTaskCurrent();

            int total = tInfo.getTaskCount();

            // The task's comma-joined thumbnail list gives the snapshot.
            String[] urls = tInfo.getTaskUrl().split(",");

            holder.taskItemProgress.setText(String.valueOf(current) + "/" + total);

            // Max and progress come straight from the task; download callbacks set max to 100 with
            // a percentage.
            holder.tastProgress.setMax(tInfo.getTaskMax());
            holder.tastProgress.setProgress(tInfo.getTaskProgress());

            // Before the first file and after the last, the first thumbnail is shown; in between,
            // the thumbnail of the file just done. Example: "a,b,c" with current 2 shows b.
            if (current == urls.length || current == 0) {
                mImageLoader.loadImage(urls[0], holder.taskItemSnap, true, true);
            } else if (current > 0) {
                mImageLoader.loadImage(urls[current - 1], holder.taskItemSnap, true, true);
            }

            // Statuses map to the texts shown: 2 waiting to share (not for "Phone" tasks), 1
            // download failed, 3 upload succeeded, 5 uploading, 4 upload failed, anything else
            // downloading.
            if (tInfo.getTaskStatus() == 2) {
                if (!tInfo.getTaskDownPlaform().equals("Phone")) {
                    holder.taskItemDel.setImageResource(R.drawable.tasl_send);
                    holder.taskItemStatus.setText(R.string.shareWaiting);
                }
            } else if (tInfo.getTaskStatus() == 1) {
                holder.taskItemDel.setImageResource(R.drawable.task_refresh);
                holder.taskItemStatus.setText(R.string.downloadFail);
            } else if (tInfo.getTaskStatus() == 3) {
                holder.taskItemDel.setImageResource(R.drawable.download_finish);
                holder.taskItemStatus.setText(R.string.shareUploadSuc);
            } else if (tInfo.getTaskStatus() == 5) {
                holder.taskItemDel.setImageResource(R.drawable.tasl_send);
                holder.taskItemStatus.setText(R.string.shareUpload);
            } else if (tInfo.getTaskStatus() == 4) {
                holder.taskItemDel.setImageResource(R.drawable.task_refresh);
                holder.taskItemStatus.setText(R.string.shareUploadFail);
            } else {
                holder.taskItemDel.setImageResource(R.drawable.finish_cancel);
                holder.taskItemStatus.setText(R.string.downloading);
            }

            // A new listener holding this row's position is set on each bind.
            holder.taskItemDel.setOnClickListener(new DelTaskOnclick(position));

            return convertView;
        }

        // viewhoder类
        private class ViewHolder {
            ImageView taskItemSnap;

            ImageView taskItemDel;

            TextView taskItemProgress;

            ProgressBar tastProgress;

            TextView taskItemStatus;
        }

        /**
         * 任务按钮的点击监听类
         */
        class DelTaskOnclick implements OnClickListener {
            /**
             * Position captured at bind time; the click reads taskList at this index.
             */
            private int position;

            DelTaskOnclick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // A task action first leaves edit mode and clears the grid selection flags.
                if (current_state == STATE_EDIT) {
                    onClickCancel();
                }
                // The action depends on task status: 2 uploads, 3 shares again, 4 retries the
                // upload, 1 or other non-zero statuses restart downloads, 0 cancels the task, 5
                // does nothing.
                TaskInfo info = taskList.get(position);
                LogUtils.INSTANCE.e(TAG, "分享任务信息:" + info.toString() + " position:" + position);
                LogUtils.INSTANCE.e(TAG, "任务栈状态：" + info.getTaskStatus());
                // Status 2: the task's downloaded files are gathered as local paths and uploaded,
                // after the user picks a network when the phone is on the device hotspot in AP
                // mode.
                if (info.getTaskStatus() == 2) {
                    /* 验证签名 */
                    UploadConfig.getInstance().checkSign(context);
                    // Kept in fields so the upload can resume from onActivityResult after Wi-Fi
                    // settings.
                    shareTaskInfo = info;
                    shareListConver = new ArrayList<String>();
                    dbUtil.open();
                    // Each downloaded file is found by its fileDownName under the download folder.
                    Cursor cursor = dbUtil.queryAllDownFile(shareTaskInfo.getTaskNum());
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String downName = cursor.getString(cursor.getColumnIndex("fileDownName"));

                            /* 加入本地文件路径 */
                            shareListConver.add(ConstantUtil.downloadUrl + downName);

                            LogUtils.INSTANCE.e(TAG, "分享的下载名称:downName" + downName);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    dbUtil.close();
                    /* 判断该条数据是否需要连接网络状态 */
                    if (CommonUtil.isConnectAphot(context) && !isStationMode()) {
                        // Mode 0 means ItemOnClick uploads after the network choice.
                        connectNetToShare(info, 0);
                    } else {
                        // Already off the device hotspot, so the upload starts at once.
                        qShareUploadUtil.uploadCloud(info, shareListConver);
                    }
                } else if (info.getTaskStatus() == 3) {
                    // Status 3: the upload finished and has a share URL, so the task is shared
                    // again, after a network choice when on the device hotspot.
                    if (CommonUtil.isConnectAphot(context) && !isStationMode()) {
                        connectNetToShare(info, 1);
                    } else {
                        /* 完成情况下重新分享 */
                        String[] shareUrl = info.getTaskShareUrl().split(",");
                        // The split list is passed on but comShareImagePath does not read it.
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < shareUrl.length; i++) {
                            list.add(shareUrl[i]);
                        }
                        String shareUrlStr = info.getTaskShareUrl();
                        // The file name is the text after the last "=" in the share URL. Example:
                        // "...?f=clip.mp4" in SHARE_VIDEO mode gives downloadUrl +
                        // "clip_snap.jpg".
                        String sImagePath = comShareImagePath(
                                info.getTaskMode(),
                                list,
                                ConstantUtil.downloadUrl
                                        + shareUrlStr.substring(shareUrlStr.lastIndexOf("=") + 1,
                                                shareUrlStr.length()));
                        String sImageUrl = null;
                        String sText = null;
                        String sTitle = null;
                        // The share URL itself is what gets shared, with the task number so
                        // success removes the task.
                        String sTitleUrl = info.getTaskShareUrl();
                        int shareMode = info.getTaskMode();

                        shareTaskInfo = info;
                        // The stored platform name is mapped back to its ShareConstant code.
                        int sPlatform = ShareConstant.getIntPlatform(shareTaskInfo
                                .getTaskDownPlaform());
                        Activity activity = ContentListImgsActivity.this;
                        shareEnclosure(info.getTaskNum(), sImagePath, sImageUrl, sText, sTitle,
                                sTitleUrl, shareMode, sPlatform, activity);
                    }
                } else if (info.getTaskStatus() == 4) {
                    /* 判断该条数据是否需要连接网络状态 */
                    if (CommonUtil.isConnectAphot(context) && !isStationMode()) {
                        // Status 4: the upload failed and is retried the same way as status 2.
                        connectNetToShare(info, 1);
                    } else {
                        /** 验证签名 */
                        UploadConfig.getInstance().checkSign(context);
                        shareTaskInfo = taskList.get(position);
                        shareListConver = new ArrayList<String>();
                        dbUtil.open();
                        Cursor cursor = dbUtil.queryAllDownFile(shareTaskInfo.getTaskNum());
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String downName = cursor.getString(cursor
                                        .getColumnIndex("fileDownName"));
                                shareListConver.add(ConstantUtil.downloadUrl + downName);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        dbUtil.close();
                        // Retries with the same task and the freshly gathered local paths.
                        qShareUploadUtil.uploadCloud(info, shareListConver);
                    }
                } else if (info.getTaskStatus() != 5) {
                    // Status 1 and other non-zero statuses restart the download; status 0 cancels
                    // the task.
                    if (info.getTaskStatus() != 0) {
                        /* 重新开始下载 */
                        for (int i = 0; i < taskList.size(); i++) {

                            // The task goes back to status 0 in memory and in the database before
                            // the downloads continue.
                            if (taskList.get(i).getTaskNum() == info.getTaskNum()) {

                                taskList.get(i).setTaskStatus(0);

                                dbUtil.open();

                                dbUtil.updateTaskStatus(info.getTaskNum(), 0);

                                dbUtil.close();
                            }
                        }

                        // Continues every paused task in the download manager, not only this one.
                        mBridgeService.getmDownloadManager().continueAllTask();
                        setTaskNotify();
                    } else {
                        /** 取消正在下载的任务 */
                        delTaskMission(info.getTaskNum(), SLIDE_REMOVE_CODE);
                    }
                }
            }

            /**
             * @param info 
             * @param openWifi 
             */
            private void connectNetToShare(TaskInfo info, final int openWifi) {
                // The chosen network decides what happens next; openWifi 0 means upload, 1 means
                // share again.
                networkChangeWindow = new NetwordPopupWindow(context, new ItemOnClick(info, openWifi));
                networkChangeWindow.showAtLocation((View) findViewById(R.id.contentLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    /**
     * 选择分享使用的网络
     */
    class ItemOnClick implements OnClickListener {
        /**
         * Task chosen on the task row and the action to run once the network is picked.
         */
        private TaskInfo info;
        private int openWifi;

        /**
         * openWifi is 0 to upload and 1 to share again; the same value is used as the request code
         * when Wi-Fi settings are opened.
         */
        ItemOnClick(TaskInfo info, int openWifi) {
            this.info = info;
            this.openWifi = openWifi;
        }

        @Override
        public void onClick(View v) {
            // Mobile data runs the action right away; Wi-Fi opens the settings screen and the
            // action continues in onActivityResult.
            switch (v.getId()) {
                // Mobile data path: store device status, turn off Wi-Fi if it is on, turn on
                // mobile data unless isConnectType already reports 1, then act.
                case R.id.share3G:
                    // 更新模式
                    CommonUtil.updateDeviceStatus(context, did, dbUtil);
                    if (CommonUtil.checkWifiIsTurnOn(context, mWifiManager)) {
                        closeWifi();
                    }
                    // Mobile data is turned on only when isConnectType does not already return 1.
                    if (CommonUtil.isConnectType(context) != 1) {
                        openMobileData();
                    }
                    if (networkChangeWindow != null) {
                        networkChangeWindow.dismiss();
                    }
                    // 0 uploads the gathered files; otherwise the task's share URL is shared
                    // again.
                    if (openWifi == 0) {
                        qShareUploadUtil
                                .uploadCloud(info, shareListConver);
                    } else {
                        String sImagePath, sImageUrl, sText, sTitle, sTitleUrl;
                        int shareMode, sPlatform;
                        // Image, URL, mode and platform come from the chosen task, as when it is
                        // shared again off the device AP.
                        sImagePath = comShareImagePath(info.getTaskMode(), null, ConstantUtil.downloadUrl
                                + info.getTaskShareUrl().substring(info.getTaskShareUrl().lastIndexOf("=") + 1));
                        sImageUrl = null;
                        sText = null;
                        sTitle = null;
                        sTitleUrl = info.getTaskShareUrl();
                        shareMode = info.getTaskMode();
                        sPlatform = ShareConstant.getIntPlatform(info.getTaskDownPlaform());
                        Activity activity = ContentListImgsActivity.this;
                        int sTaskId = info.getTaskNum();
                        shareEnclosure(sTaskId, sImagePath, sImageUrl, sText, sTitle, sTitleUrl,
                                shareMode, sPlatform, activity);
                    }
                    break;
                // Wi-Fi path: store device status, close the popup, then let the user pick a
                // network in system settings.
                case R.id.shareWifi:
                    // 更新模式
                    CommonUtil.updateDeviceStatus(context, did, dbUtil);
                    if (networkChangeWindow != null) {
                        networkChangeWindow.dismiss();
                    }
                    // openWifi becomes the request code, so onActivityResult's request 0 and 1
                    // branches continue the upload or share.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), openWifi);
                    break;
            }
        }
    }

    // gridView的适配器
    private class ListImgItemAdaper extends BaseAdapter {
        // 语言
        private String language;

        /**
         * Loaded once per adapter and applied to the time label for CN and TW only.
         */
        private Typeface typeFace;

        /**
         * A single holder field is reassigned on each getView call.
         */
        ViewHolder holder = null;

        /**
         * resource is not used; the layout is chosen in getView.
         */
        public ListImgItemAdaper(Context context, int resource) {
            LogUtils.INSTANCE.e("TAG", "ListImgItemAdaper");

            /** 设置语言适配 */
            language = CommonUtil.getLanguageUtil(context);

            // The asset font is loaded for every language, but only CN and TW apply it.
            typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");
        }

        /**
         * 获取View对象
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one cell: size, video marker, progress overlay by status, selection mask in
            // edit mode, and a thumbnail source that depends on album and mode.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_fragment_list_imgs, parent,
                        false);

                holder = new ViewHolder();

                holder.itemVideoPic = (ImageView) convertView.findViewById(R.id.itemVideoPic);

                holder.circleProgressBar = (CircleProgressBarView) convertView
                        .findViewById(R.id.circleProgressBar);

                holder.itemVideoDownStatus = (RelativeLayout) convertView
                        .findViewById(R.id.itemVideoDownStatus);

                holder.itemVideoIcon = (ImageView) convertView.findViewById(R.id.itemVideoIcon);

                holder.itemVideoTime = (TextView) convertView.findViewById(R.id.itemVideoTime);

                /**
                 * 选中时的蒙层
                 */
                holder.maskingLayout = (ImageView) convertView.findViewById(R.id.maskingLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置ImageView的位置
            FrameLayout.LayoutParams imagebtn_params = new FrameLayout.LayoutParams(
                    ((CommonUtil.getScreenWidth(context) - 12) / 3),
                    CommonUtil.getScreenWidth(context) / 3);

            // Cells are a third of the screen wide (less 12 px shared by the gaps) and a third
            // high; a 1080 px screen gives 356 by 360.
            holder.itemVideoPic.setLayoutParams(imagebtn_params);

            holder.maskingLayout.setLayoutParams(imagebtn_params);

            // position indexes mUrlStrs directly, so the list must not change without a notify.
            PicEntity pEntity = mUrlStrs.get(position);

            String fileType = pEntity.getFileType();

            String time = pEntity.getFileDuration();

            // 5 and 6 both count as finished; any other value shows the progress overlay.
            int downStatus = pEntity.getDownloadStatus();

            // 显示播放的时间
            holder.itemVideoTime.setText(time);

            if (language.equals("CN") || language.equals("TW")) {
                holder.itemVideoTime.setTypeface(typeFace);
            }

            // Only mp4 items show the play icon and duration.
            if (fileType.contains("mp4")) {

                // 视频显示图标和时长
                holder.itemVideoIcon.setVisibility(View.VISIBLE);

                holder.itemVideoTime.setVisibility(View.VISIBLE);
            } else {
                holder.itemVideoIcon.setVisibility(View.GONE);

                holder.itemVideoTime.setVisibility(View.GONE);
            }

            // 如果文件不是完成状态
            if (downStatus != 6 && downStatus != 5) {
                // The circle progress uses byte counts set by callBackUpdate, cast to int.
                holder.itemVideoDownStatus.setVisibility(View.VISIBLE);
                holder.circleProgressBar.setMax((int) pEntity.getTotalProgress());
                holder.circleProgressBar.setProgress((int) pEntity.getCurrentProgress());
                // 下载的时候是半透明的
                holder.itemVideoPic.setAlpha(0.5f);
            } else {
                holder.itemVideoDownStatus.setVisibility(View.GONE);
                // 下载完成的时候是不透明的
                holder.itemVideoPic.setAlpha(1.0f);
            }

            // 在编辑模式下
            if (current_state == STATE_EDIT) {
                // The result of getDownName is not used.
                pEntity.getDownName();

                // mapCheckSelect 中的位置设置为选中
                if (mapCheckSelect.contains(position)) {
                    // mapCheckSelect wins: a position listed there is drawn as selected even if
                    // the flag was cleared.
                    pEntity.setSelect(true);
                }

                // Selected cells show the mask at alpha 0.6; unselected finished cells hide it at
                // full alpha.
                if (pEntity.isSelect()) {
                    holder.maskingLayout.setVisibility(View.VISIBLE);
                    holder.itemVideoPic.setAlpha(0.6f);
                } else {
                    if (downStatus == 6 || downStatus == 5) {
                        holder.maskingLayout.setVisibility(View.GONE);
                        holder.itemVideoPic.setAlpha(1.0f);
                    }
                }

                // In edit mode the device album shows the thumbnail for videos and the small image
                // for photos.
                if (album == EVROREN) {
                    if (fileType.contains("mp4")) {
                        mImageLoader.loadImage(pEntity.getSubEntity().getSubUrl(),
                                holder.itemVideoPic, true, true);
                    } else {
                        mImageLoader.loadImage(pEntity.getSubEntity2().getSubUrl(),
                                holder.itemVideoPic, true, true);
                    }

                } else {
                    LogUtils.INSTANCE.i(TAG, "local- edit-> snap url: " + pEntity.getSubEntity().getSubUrl());
                    // Local items load the snapshot file, using its absolute path when the file
                    // exists.
                    String path = pEntity.getSubEntity().getSubUrl();
                    File file = new File(path);
                    if (file.exists()) {
                        path = file.getAbsolutePath();
                    }
                    mImageLoader.loadImage(path,
                            holder.itemVideoPic, false, true);
                }

            } else {
                // Browsing mode always shows the thumbnail and hides the mask.
                if (album == EVROREN) {
                    // 列表有数据时加载缩略图
                    if (mUrlStrs.size() > 0) {
                        // mUrlStrs is not empty whenever a cell is bound, so the thumbnail is
                        // loaded on every bind.
                        mImageLoader.loadImage(pEntity.getSubEntity().getSubUrl(),
                                holder.itemVideoPic, true, true);

                        holder.maskingLayout.setVisibility(View.GONE);
                    }
                } else {
                    LogUtils.INSTANCE.i(TAG, "local--> snap url: " + pEntity.getSubEntity().getSubUrl());
                    String path = pEntity.getSubEntity().getSubUrl();
                    File file = new File(path);
                    if (file.exists()) {
                        path = file.getAbsolutePath();
                    }
                    mImageLoader.loadImage(path, holder.itemVideoPic, false, true);

                    // The mask is hidden so a reused cell that was selected in edit mode does not
                    // keep it.
                    holder.maskingLayout.setVisibility(View.GONE);
                }

            }

            return convertView;
        }

        /**
         * 获取总数
         */
        @Override
        public int getCount() {
            // The grid size follows mUrlStrs, which either album can fill.
            return mUrlStrs.size();
        }

        @Override
        public Object getItem(int position) {
            return mUrlStrs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            // 显示下载图片
            ImageView itemVideoPic;

            // 正在下载的图标
            RelativeLayout itemVideoDownStatus;

            // 下载的进度条
            CircleProgressBarView circleProgressBar;

            // 视频的标签
            ImageView itemVideoIcon;

            // 视频播放的时间
            TextView itemVideoTime;

            ImageView maskingLayout;
        }
    }

    @Override
    public void retDistected() {
        // Forwards to networkHandler as message 10000.
        networkHandler.sendEmptyMessage(10000);
    }

    @Override
    public void scanResultAvailable() {
    }

    @Override
    public void wifiConnected() {
    }

    @Override
    public void wifiConnecting() {
    }

    @Override
    public void wifiDisconnected() {
    }

    @Override
    public void networkConnected(String name) {
        // Network changes from WifiReceiver are handed to networkHandler with what 1, 2 or 3 and
        // the network name.
        Message msg = networkHandler.obtainMessage();
        msg.obj = name;
        msg.what = 1;
        msg.sendToTarget();
    }

    @Override
    public void networkConnecting(String name) {
        Message msg = networkHandler.obtainMessage();
        msg.obj = name;
        msg.what = 2;
        msg.sendToTarget();
    }

    @Override
    public void networkDisconnected(String name) {
        Message msg = networkHandler.obtainMessage();
        msg.obj = name;
        msg.what = 3;
        msg.sendToTarget();
    }

    /**
     * Created in a field initialiser, so it is bound to the thread that constructs the activity,
     * the main thread.
     */
    Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message's obj is the network name passed by the receiver.
            String name = (String) msg.obj;

            LogUtils.INSTANCE.d(TAG, "handleMessage-->name:" + name + ",msg.what -> " + msg.what);

            // Only message 1 acts; 2 and 3 only log.
            switch (msg.what) {
                case 1:
                    LogUtils.INSTANCE.d(TAG, "连接成功" + name);
                    // Connected: reads the stored device status and, when the phone is on the
                    // device hotspot and the status is not 2, starts the device connection again.
                    CameraEntity cEntity = CommonUtil
                            .getCurrentDeviceStatus(context);
                    LogUtils.INSTANCE.d(TAG, "cEntity:" + cEntity);
                    // A null entity means no stored device, so nothing is started.
                    if (cEntity != null) {
                        try {
                            // Waits one second before reading the device status.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The status value is compared as it stands; only 2 skips the reconnect.
                        int status = cEntity.getCameraStatus();
                        LogUtils.INSTANCE.d(TAG, "CommonUtil.isConnectAphot(context):"
                                + CommonUtil.isConnectAphot(context));
                        LogUtils.INSTANCE.d(TAG, "status:" + status);
                        // 当前网络为AP模式时
                        if (CommonUtil.isConnectAphot(context) && status != 2) {
                            // The stored did is read again here instead of using the field.
                            String prefDid = SharePreferencesUtil.getRecoverFile(context,
                                    "pref_did", "");
                            // StartCameraThread runs on a new thread with the stored device id.
                            new Thread(new StartCameraThread(prefDid, "admin", ""))
                                    .start();
                        }
                    }
                    break;
                case 2:
                    LogUtils.INSTANCE.d(TAG, "正在连接" + name);
                    break;
                case 3:
                    LogUtils.INSTANCE.d(TAG, "未连接" + name);
                    break;
            }
        }
    };

    /** 设备连接返回 */
    Handler PPPPMsgHandler = new Handler() {
        // Handles device connection notices (what 0, from setPPPPMsgNotifyData) and the direct
        // image share (what 102, from the share download).
        @Override
        public void handleMessage(Message msg) {

            // Every message carries a bundle; for what 102 it holds the platform, share mode and
            // file path.
            Bundle bd = msg.getData();

            int msgParam = bd.getInt("msgparam");

            int msgType = msg.what;

            bd.getString("did");

            // msgType is the notice type from the device library, or 102 for a share.
            switch (msgType) {

                case 0:

                    // Param 0 shows the progress dialog; param 2 hides it.
                    if (msgParam == 0) {
                        DialogUtil.showProgressDialog(context);
                    }

                    // These params run the online check again, which can start a new connection
                    // attempt.
                    if (msgParam == 5
                            || msgParam == 3
                            || msgParam == 6
                            || msgParam == 7
                            || msgParam == 8
                            || msgParam == 4
                            || msgParam == 9
                            || msgParam == 10) {
                        CommonUtil.checkOnlineMethord(context, true);
                    }

                    // 设备在线
                    if (msgParam == 2) {
                        DialogUtil.hideProgressDialog();

                        // Once the device is online, the album arrow and switcher come back.
                        rollArrow.setVisibility(View.VISIBLE);

                        // Re-attaching this listener makes the title open the album popup again.
                        contentPopupWindowLayout.setOnClickListener(ContentListImgsActivity.this);

                    }
                    break;
                case 102:
                    // Leaves the device hotspot first so the share can reach the internet.
                    deviceConnMode();

                    Bundle mBundle = msg.getData();

                    String sharePlatform = mBundle.getString("platform");

                    int sMode = mBundle.getInt("shareMode");

                    String url = mBundle.getString("url");

                    LogUtils.INSTANCE.i(TAG, "platform:" + sharePlatform + " shareMode:" + sMode + " url:"
                            + url);
                    // The Weibo dialog is shown early, before the two-second wait.
                    if ("SinaWeibo".equals(sharePlatform)) {
                        // 微博分享使用dialog
                        DialogUtil.showProgressDialog(context);
                    }
                    // Waits two seconds for the network change before sharing.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            String sImagePath = url;
                            String sImageUrl = null;
                            String sText = null;
                            String sTitle = null;
                            String sTitleUrl = null;
                            int shareMode = sMode;
                            int sPlatform = ShareConstant.getIntPlatform(sharePlatform);
                            Activity activity = ContentListImgsActivity.this;
                            // Not tied to a task, so a successful share removes nothing.
                            shareEnclosure(ShareConstant.UNWANTED_TASK_ID, sImagePath, sImageUrl,
                                    sText, sTitle, sTitleUrl, shareMode, sPlatform, activity);
                        }
                    }, 2000);
                    break;
                default:
                    break;
            }

        }
    };

    /** 数据以及弹出框操作 */
    Handler handler = new Handler() {
        // Main-thread handler for list data, delete results, share toasts, task refreshes and
        // delayed uploads.
        @Override
        public void handleMessage(Message msg) {

            // Cases are keyed by the message codes defined at the top of the class, plus 100 from
            // a 1203 reply.
            switch (msg.what) {
                case GETDOWNLOADURL:
                    // The JSON text fetched by getFileList.
                    String message = (String) msg.obj;

                    if (message != null) {

                        try {
                            // Parsing replaces mUrlStrs; a JSONException skips checkAlbumNumber
                            // and leaves the list as far as it was filled.
                            parserJsonString(message);

                            LogUtils.INSTANCE.e(TAG, "mUrlStrs.size():" + mUrlStrs.size());

                            // Redraws the grid and shows or hides the empty tip.
                            checkAlbumNumber();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GETDELDEVICESTATUS:
                    // 删除失败
                    ToastUtil.showTips(context, R.string.delFileFail, 2000);
                    // The dialog opened when deletion was confirmed is hidden on failure as well
                    // as on success.
                    DialogUtil.hideProgressDialog();
                    exitEditStatus();
                    break;
                case GETALLURL:
                    // 删除成功
                    ToastUtil.showSureTips(context, 2000);
                    // Hides the dialog that onSureClick opened when the delete was confirmed.
                    DialogUtil.hideProgressDialog();
                    // Refreshes the EVROREN preview, since the first item may have been deleted.
                    initPopopEvrorenPic();
                    // Leaves edit mode, which also clears the selection.
                    exitEditStatus();
                    break;
                case STARTUPLOAD:
                    setTaskNotify();
                    break;
                case DELLOCALFILE:
                    // The phone-album preview moves to the new first item, or to null if none is
                    // left.
                    initPopopLocalPic();
                    setDataNotify();
                    break;
                case SHARESUC:
                    ToastUtil.showSureTips(context, 2000);
                    break;
                case SHARESUCDELVIDEODATA:
                    // Task number of the task whose share succeeded.
                    int taskNum = msg.arg1;
                    // Removes the finished share task everywhere, keeping grid item status
                    // unchanged.
                    delTaskMission(taskNum, SHARE_SUCCESS_REMOVE_CODE);
                    break;
                case SHAREFAIL:
                    ToastUtil.showTips(context, R.string.shareFail, 2000);
                    break;
                case 100:
                    // A 1203 reply with response "0" reloads the device album.
                    initDatas();
                    break;
                case LOGINALBUM:
                    // Waits one second after the album switch before starting the upload.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Uploads the task and paths stored by the task-row click before Wi-Fi
                            // settings were opened.
                            qShareUploadUtil.uploadCloud(shareTaskInfo, shareListConver);
                        }
                    }, 1000);
                    break;
            }
        }
    };

}
