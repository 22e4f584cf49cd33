package com.evroren.www.able;

public interface IOperateCallback {
	
	public void downCallBack(String appUrl,String apkUrl);

}
