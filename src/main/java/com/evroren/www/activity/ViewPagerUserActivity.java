/*
 * Shows a one-page guide screen with an animated icon, and on a tap of the guide button either
 * opens WifiConnectActivity or registers the camera whose DID was saved earlier and waits for it
 * to connect. The activity binds to BridgeService, and once connected the service can call back
 * through the ViewPagerUserDao methods setSearchResult and setPPPPMsgNotifyData. Both routes
 * register a camera through addCamera, and status messages go to PPPPMsgHandler. A status
 * parameter of 2 stores the DID and moves on to VideoControlActivity, while a 15-second timer
 * posts TIMEOUT to stop the attempt. The fields isSearching, isSearchStyle, timeoutClock and
 * controlSearch are shared between the click path, the handlers and shutdownSearch.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.dao.ViewPagerUserDao;
import com.evroren.www.entity.CameraEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CameraConnectUtil;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.nvs.client.BridgeService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import vstc2.nativecaller.NativeCaller;

public class ViewPagerUserActivity extends Activity implements View.OnClickListener, GlobalVariableUtil, ViewPagerUserDao {
    private static final String TAG = "ViewPagerUserActivity";
    /**
     * Message code posted by the 15-second timers; PPPPMsgHandler treats it apart from code 0,
     * which carries a device status.
     */
    private static final int TIMEOUT = 100;
    private Context context;

    private LinearLayout guideUserWifi;

    private ImageView[] imageViews;

    private ViewPager viewPager;

    private ViewGroup viewPoints, viewPics;

    private AnimationDrawable anim;

    private ArrayList<View> pageViews;

    private View openModelStatus;

    private ImageView imageView, splashUser2Icon;

    private DatabaseUtil dbUtil;

    /**
     * isSearching is set only in onActivityResult and tells shutdownSearch whether a LAN search
     * must be stopped; isSearchStyle decides whether handler case 1 starts a search and whether a
     * failed status calls delPackName.
     */
    private boolean isSearching, isSearchStyle, outTag, firstEnter;

    /**
     * 执行连接WiFi时：连接超时的定时器
     */
    private Timer timeoutClock;
    /**
     * DIDs registered since the last click. addCamera proceeds only while this is empty, so
     * repeated search hits or callbacks register at most one camera per click.
     */
    List<String> controlSearch;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        CalligraphyApplication.getInstance().addActivity(this);
        dbUtil = DatabaseUtil.getInstance(context);
        controlSearch = new ArrayList<>();

        //获取布局管理器LayoutInflater
        LayoutInflater inflater = getLayoutInflater();
        //装载第一张引导页
        pageViews = new ArrayList<>();
        // The "outtag" extra (false when absent) picks which of the two branches onClick takes.
        outTag = getIntent().getBooleanExtra("outtag", false);
        LogUtils.INSTANCE.i(TAG, "outTag:" + outTag, new Object[0]);
        openModelStatus = inflater.inflate(R.layout.splash_modelstatus, null);
        pageViews.add(openModelStatus);
        // One indicator slot per guide page; with the single page added above, the array has
        // length 1.
        imageViews = new ImageView[pageViews.size()];

        viewPics = (ViewGroup) inflater.inflate(R.layout.splash_view_pics, null);
        viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);

        guideUserWifi = (LinearLayout) openModelStatus.findViewById(R.id.guideUserWifi);
        splashUser2Icon = (ImageView) openModelStatus.findViewById(R.id.splashUser2Icon);
        TextView splashUserWifiTips = (TextView) openModelStatus.findViewById(R.id.splashUserWifiTips);
        TextView splashUserWifiTips2 = (TextView) openModelStatus.findViewById(R.id.splashUserWifiTips2);
        TextView splashUserWifi = (TextView) openModelStatus.findViewById(R.id.splashUserWifi);
        TextView splashUser2Title = (TextView) openModelStatus.findViewById(R.id.splashUser2Title);

        // Chinese locales use the thin font
        String language = CommonUtil.getLanguageUtil(context);
        // Only the "CN" and "TW" language codes get the thin font; other locales keep the layout's
        // typeface.
        if (language.equals("CN") || language.equals("TW")) {
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");
            splashUserWifiTips.setTypeface(typeFace);
            splashUserWifi.setTypeface(typeFace);
            splashUser2Title.setTypeface(typeFace);
            splashUserWifiTips2.setTypeface(typeFace);
        }

        // The background is a frame animation, and it is started at once so the icon animates
        // while the page is shown.
        splashUser2Icon.setBackgroundResource(R.anim.guide_anim_openmachine);
        AnimationDrawable anim = (AnimationDrawable) splashUser2Icon.getBackground();
        anim.start();


        for (int i = 0; i < pageViews.size(); i++) {
        }

        // The root view is splash_view_pics; the guide page is shown inside its ViewPager through
        // GuidePageAdapter.
        setContentView(viewPics);

        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        guideUserWifi.setOnClickListener(this);

        CommonUtil.createFilePath();
        NativeCaller.Init();

        CameraConnectUtil.startin();
        // mIsBind is set only in onServiceConnected, which cannot have run yet on a new instance,
        // so onCreate always issues the bind.
        if (!mIsBind) {
            Intent intent = new Intent();
            intent.setClass(context, BridgeService.class);
            this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guideUserWifi:
                controlSearch.clear();
                // Any tap on the guide button clears the first-start flag, whichever branch
                // follows.
                SharePreferencesUtil.putBoolean(context, "_isFirstStart", false);
                if(outTag) {
                    isSearchStyle = true;
                    Intent intent = new Intent();
                    intent.setClass(context, WifiConnectActivity.class);
                    intent.putExtra("entrancetag", false);
                    // Request code 200 is what onActivityResult checks before it starts waiting
                    // for the camera.
                    startActivityForResult(intent, 200);
                } else {
                    String prefDid = SharePreferencesUtil.getRecoverFile(context, "pref_did", "");
                    CameraEntity entity = CommonUtil.getCurrentDeviceStatus(context);
                    // The direct path needs a saved DID, a network connection and a connection to
                    // the camera's hotspot. Otherwise the else branch opens the Wi-Fi setup screen
                    // instead.
                    if (!"".equals(prefDid) && CommonUtil.isConnect(context) && CommonUtil.isConnectAphot(context)) {
                        DialogUtil.showProgressDialog(context);
                        String name = entity.getCameraName();
                        isSearchStyle = false;
                        // Cameras are registered with user "admin" and an empty password.
                        addCamera(name, prefDid, "admin", "");
                        timeoutClock = new Timer();
                        // 15 * 1000 = 15000 ms. The task runs on the Timer's own thread and only
                        // posts TIMEOUT, so the cleanup runs in PPPPMsgHandler.
                        timeoutClock.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                PPPPMsgHandler.sendEmptyMessage(TIMEOUT);
                            }
                        }, 15 * 1000);
                    } else {
                        isSearchStyle = true;
                        Intent intent = new Intent();
                        intent.setClass(this, WifiConnectActivity.class);
                        intent.putExtra("entrancetag", false);
                        startActivity(intent);
                        // Finishing means the user does not come back to this guide screen from
                        // the setup screen.
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.INSTANCE.i("tag", "requestCode:" + requestCode + " resultCode:" + resultCode, new Object[0]);
        // Only the result of the outTag launch is handled. With the hotspot connected, message 1
        // shows progress and starts the timer, plus a search because isSearchStyle is true.
        // Otherwise message 2 shows a failure toast.
        if(requestCode == 200){
            if(CommonUtil.isConnectAphot(context)){
                handler.sendEmptyMessage(1);
                // The flag lets shutdownSearch, on status 2, timeout or destroy, stop the search
                // that message 1 started.
                isSearching = true;
            }else{
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.INSTANCE.i(TAG, "onDestroy", new Object[0]);
        // Cancelling the timer here keeps a TIMEOUT from being posted after the activity is gone.
        shutdownSearch();
        // mIsBind becomes true only in onServiceConnected. The service is told to drop this
        // activity before unbinding; a bind not yet connected is undone too.
        if (mIsBind) {
            mBridgeService.unbindSetNull(ViewPagerUserActivity.class.getName());
            unbindService(conn);
            mIsBind = false;
            mBridgeService = null;
        } else {
            unbindService(conn);
        }
        CalligraphyApplication.getInstance().finishActivity(this);
    }

    /**
     * Serves the views in pageViews by position. Each page view is also its own key object, which
     * is why isViewFromObject compares by identity.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader mLoader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null stores no adapter state, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Gives the selected position the focused indicator and every other position the plain
         * one. For example, selecting page 0 of 2 marks 0 as focused and 1 as plain.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }

        }
    }

    @Override
    public void setSearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        LogUtils.INSTANCE.i(TAG, "setSearchResult", new Object[0]);
        addCamera(strName, strDeviceID, "admin", "");
    }

    @Override
    public void setPPPPMsgNotifyData(String did, int msgType, int param) {
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = msgType;
        bd.putInt("status_params", param);
        bd.putString("status_did", did);

        msg.setData(bd);
        msg.sendToTarget();
    }

    /**
     * 关闭搜索设备进程
     */
    private void shutdownSearch() {
        LogUtils.INSTANCE.i(TAG, "TIMEOUT-------shutdownSearch-->" + "isSearching:" + isSearching, new Object[0]);
        if (isSearching) {
            isSearching = false;
            CameraConnectUtil.stopCameraSearch();
        }
        if (timeoutClock != null) {
            timeoutClock.cancel();
            timeoutClock = null;
        }
        DialogUtil.hideProgressDialog();
    }


    /**
     * Receives the codes sent by onActivityResult: 1 starts waiting for the camera, 2 reports that
     * the connection failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.INSTANCE.i(TAG, "wifi连接状态 handleMessage" + msg.what + " isSearchStyle:" + isSearchStyle,
                    new Object[0]);

            switch (msg.what) {
                case 1:
                    DialogUtil.showProgressDialog(context);
                    if (isSearchStyle) {
                        //查找在同一局域网下是否存在指定类型的摄像机
                        CameraConnectUtil.startCameraSearch();
                    }

                    // A new timer is assigned here, so shutdownSearch cancels whichever timer was
                    // scheduled last.
                    timeoutClock = new Timer();
                    timeoutClock.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            PPPPMsgHandler.sendEmptyMessage(TIMEOUT);
                        }
                    }, 15 * 1000);

                    break;
                case 2:
                    ToastUtil.showTips(context, R.string.connectFail, 2000);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives device status (what 0) from setPPPPMsgNotifyData and TIMEOUT from either timer.
     */
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int msgType = msg.what;
            switch (msgType) {
                case 0:
                    Bundle bd = msg.getData();
                    int msgParam = bd.getInt("status_params");
                    String didVal = bd.getString("status_did");

                    //设备可以连接，跳转Activity
                    if (msgParam == 2) {
                        // The DID is stored again here because this is the one that reported param
                        // 2. The SSID is saved only when it contains the brand string, so the
                        // hotspot name is remembered.
                        DialogUtil.hideProgressDialog();
                        //关闭搜索设备进程
                        shutdownSearch();
                        shutdownSearch();
                        SharePreferencesUtil.putRecoverFile(context, "pref_did", didVal);
                        if (CommonUtil.getSSID(context).contains("Evroren")) {
                            SharePreferencesUtil.putRecoverFile(context, "pref_ssid", CommonUtil.getSSID(context));
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, VideoControlActivity.class);
                        startActivity(intent);
                        finish();
                        // Returning here skips the break, since the activity is already finishing.
                        return;
                    } else {
                        // In the direct, non-search path, any status other than 2 calls
                        // delPackName. In search mode the stored data is kept while other results
                        // may still arrive.
                        if(!isSearchStyle) {
                            SharePreferencesUtil.delPackName(context);
                        }
                    }
                    break;
                case TIMEOUT:
                    shutdownSearch();
                    // The stored DID is the one addCamera saved, so the connection that is stopped
                    // is the one that was started.
                    NativeCaller.StopPPPP(SharePreferencesUtil.getRecoverFile(context, "pref_did", ""));
                    SharePreferencesUtil.delPackName(context);
                    break;
                default:
                    break;
            }
        }
    };

    private BridgeService mBridgeService;
    private boolean mIsBind;
    /**
     * When the service connects, this activity is registered with it so the service can call the
     * dao methods, and mIsBind is set so onDestroy unregisters it first.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.i(TAG, "onServiceDisconnected------>name:" + name, new Object[0]);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.i(TAG, "onServiceConnected----> name:" + name, new Object[0]);
            BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
            mBridgeService = myBinder.getBridgeService();
            mBridgeService.setViewPagerUser(ViewPagerUserActivity.this);
            mIsBind = true;
        }
    };

    /**
     * 注册设备
     *
     * @param strDevName：设备名称
     * @param strDID：   DID
     * @param strUser：  用户名
     * @param strPwd：   密码
     */
    public void addCamera(String strDevName, String strDID, String strUser, String strPwd) {
        LogUtils.INSTANCE.i(TAG, "addCamera----->strDID:" + strDID + " name:" + strDevName + " strUser" + strUser, new Object[0]);
        // If a camera was already registered since the last click, the call is ignored.
        if(controlSearch.size() < 1) {
            controlSearch.add(strDID);
            dbUtil.open();
            Cursor cursor = dbUtil.fetchSingleCameras(strDID);
            if (cursor.getCount() > 0) {
                // If a row with this DID exists, it is updated in place with the new name, user
                // and password and a status of 0. Otherwise a fresh row is created.
                dbUtil.updateCamera(strDID, strDevName, strDID, strUser, strPwd, 0);
            } else {
                //如果有该摄像机，便删除
                dbUtil.deleteCamera(strDID);
                //然后重新创建
                dbUtil.createCamera(strDevName, strDID, strUser, strPwd);
            }
            // Saving the DID before the connect thread starts lets the TIMEOUT case stop the right
            // connection even if no status arrives.
            SharePreferencesUtil.putRecoverFile(context, "pref_did", strDID);
            //注册连接设备
            new Thread(new StartCameraThread(strDID, strUser, strPwd)).start();
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.close();
        }
    }
}
