/*
 * Holds a share result code with the ShareSDK params and platform it came from; the three-argument
 * constructor leaves sBundle null.
 */
package com.evroren.share;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;

public class ShareResult {
	public int sResult = 0;
	public Platform.ShareParams sParams = null;
	public Bundle sBundle = null;
	public Platform sPlatform;
	
	
	public ShareResult(){
		super();
	}
	
	public ShareResult(int retCode){
		sResult = retCode;
	}
	
	public ShareResult(int retCode,Platform.ShareParams retParams,Platform rPlatform){
		sResult = retCode;
		sParams = retParams;
		sPlatform = rPlatform;
	}
	
}
