/*
 * Handles status messages posted to a Handler for a camera, which is identified by the "did" value
 * in the message bundle. Only what == 0 is acted on. A msgparam of 2 starts a system-parameter
 * fetch when no camera type is stored and sends a clock-sync command. Every status is then
 * compared with the database by UpdataCameraStatus. For statuses 3 to 10, a changed status updates
 * the device, stops the native connection and hides the progress dialog. Each check opens and
 * closes the database helper inside a block synchronized on this handler.
 */
package com.evroren.www.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.DialogUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * 实现推送消息类
 */
public class NotifyMsgHandlerUtil extends Handler implements GlobalVariableUtil {
    private static final String TAG = "NotifyMsgHandlerUtil";
    private Context mContext;
    private DatabaseUtil dbUtil;

    /**
     * The implicit Handler() constructor binds to the constructing thread's Looper, so the handler
     * must be created on a thread that has one.
     */
    public NotifyMsgHandlerUtil(Context context) {
        mContext = context;
        dbUtil = DatabaseUtil.getInstance(mContext);
    }

    /**
     * 处理摄像端推送过来的消息
     */

    @Override
    public void handleMessage(Message msg) {
        Bundle bd = msg.getData();
        // getData() returns an empty Bundle when none was set, so a missing "msgparam" reads as 0
        // and a missing "did" as null.
        int msgParam = bd.getInt("msgparam");
        int msgType = msg.what;
        String did = bd.getString("did");
        LogUtils.INSTANCE.i(TAG, " handleMessage ---------->did:" + did + " msgType:" + msgType);
        switch (msgType) {
        case 0:
            if (2 == msgParam) {// 获取系统参数
                LogUtils.INSTANCE.i(TAG, "SystemParamThread-----> did:" + did);
                // The key is the did followed by CEMERA_TYPE. The default -1 means no camera type
                // has been saved yet for this device, and only then are system parameters
                // requested.
                int cameraType = SharePreferencesUtil.getInt(mContext,
                        did + ConstantUtil.CEMERA_TYPE, -1);
                if (-1 == cameraType) {
                    // This runs on a separate thread because SystemParamThread sleeps before
                    // calling into the native layer, which would otherwise block this handler's
                    // thread.
                    new Thread(new SystemParamThread(did)).start();
                }
                // 将时间同步到摄像机上
                long crruentTime = System.currentTimeMillis() / 1000;
                CommonUtil.sendCommand(did, ConstantUtil.CMD_AJUST_TIME, "now", "" + crruentTime,
                        "tz", CommonUtil.getTimeZone());
            }
            // The stored status is written here first. statusChanged is true only when the status
            // changed, so the teardown below runs once per change and not for a repeated status.
            boolean statusChanged = UpdataCameraStatus(did, msgParam);
            LogUtils.INSTANCE.i(TAG, "boo:" + statusChanged);

            // The listed values are exactly 3 through 10, so statuses 0, 1, 2 and anything above
            // 10 never trigger the teardown.
            if (statusChanged
                    && (msgParam == 5
                            || msgParam == 3
                            || msgParam == 6
                            || msgParam == 7
                            || msgParam == 8
                            || msgParam == 4
                            || msgParam == 9
                            || msgParam == 10)) {
                // 断开当前设备的连接
                LogUtils.INSTANCE.i(TAG, "StopPPPP-------->did :" + did);
                // 更新数据库中的设备状态
                CommonUtil.updateDeviceStatus(mContext, did, dbUtil);
                NativeCaller.StopPPPP(did);
                // 隐藏进度对话框
                DialogUtil.hideProgressDialog();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 更新设备状态，如果设备状态与数据库中一致，不更新数据库
     * 
     * @param did
     * @param status
     */
    public boolean UpdataCameraStatus(String did, int status) {
        // Stays false when the cursor is null, has no rows, or every row already holds the given
        // status.
        boolean result = false;
        LogUtils.INSTANCE.d(TAG, "UpdataCameraStatus... did: " + did
                + " status: " + status);
        // Locking on this keeps two checks on the same handler from interleaving their open, query
        // and close on the shared database helper.
        synchronized (this) {
            dbUtil.open();
            Cursor cur = dbUtil.fetchSingleCameras(did);
            if (cur != null) {
                while (cur.moveToNext()) {
                    String name = cur.getString(cur.getColumnIndex("name"));
                    String did_n = cur.getString(cur.getColumnIndex("did"));
                    String user = cur.getString(cur.getColumnIndex("user"));
                    String pwd = cur.getString(cur.getColumnIndex("pwd"));
                    int status_n = cur.getInt(cur.getColumnIndex("status"));
                    LogUtils.INSTANCE.d(TAG, "UpdataCameraStatus... did: " + did
                            + " dbStatus: " + status_n);
                    // The first row whose stored status differs is updated by did, and the loop
                    // stops. E.g. stored 2 and incoming 5 returns true, while stored 5 and
                    // incoming 5 returns false and writes nothing.
                    if (status_n != status) {
                        dbUtil.updateCameraStatus(did, status);
                        result = true;
                        break;
                    }
                }
            }
            // The cursor is closed before the database so that it is released while its connection
            // is still open.
            if (null != cur)
                cur.close();
            dbUtil.close();
        }
        return result;
    }

    /**
     * 开启线程延时获取设备系统参数
     */
    class SystemParamThread implements Runnable {
        private String did;

        SystemParamThread(String did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                // Waits 200 ms before the request. If interrupted, the stack trace is printed and
                // the request is still made.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            NativeCaller.PPPPGetSystemParams(did, 13);
        }

    }

}
