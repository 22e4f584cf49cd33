/*
 * Runs native camera calls on new threads so callers don't block: initialisation with
 * ConstantUtil.serverUrl, and starting or stopping a device search. The threads are neither joined
 * nor ordered, so a search may start before initialisation finishes.
 */
package com.evroren.www.util;

import com.evroren.www.util.log.LogUtils;

import vstc2.nativecaller.NativeCaller;

public class CameraConnectUtil { 
    
    private static String TAG = "CameraConnectUtil";
    
    public static void startin () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only this call catches exceptions; one thrown by the search calls ends its
                // thread uncaught.
                try {
                   NativeCaller.PPPPInitialOther(ConstantUtil.serverUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
            }
    
    
    public static void startCameraSearch () {
        new Thread(new Runnable() {
            @Override
            public void run() {
               NativeCaller.StartSearch();
            }
        }).start();
        
    }  
    
    public static void stopCameraSearch () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.INSTANCE.i(TAG, "stopCameraSearch");
                NativeCaller.StopSearch();
            }
        }).start();
    } 
}
