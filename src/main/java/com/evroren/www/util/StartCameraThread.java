/*
 * A Runnable that passes one device id and its credentials to NativeCaller.StartPPPP when run,
 * then logs the integer result.
 */
package com.evroren.www.util;

import com.evroren.www.util.log.LogUtils;

import vstc2.nativecaller.NativeCaller;

public class StartCameraThread implements Runnable {

    private static final String TAG = "StartCameraThread";
    private String did;
    private String user;
    private String pwd;

    public StartCameraThread(String did, String user, String pwd) {
        this.did = did;
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        // The result is only logged, because run returns void and keeps no state.
        int retData = NativeCaller.StartPPPP(did, user, pwd, 1, "");

        LogUtils.INSTANCE.i(TAG, "StartPPPP----->USE did:" + did + " retData:" + retData);
    }
}
