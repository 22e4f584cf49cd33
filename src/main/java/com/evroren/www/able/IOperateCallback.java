/*
 * Single-method callback that hands a file name and a snapUrl string to whoever implements it.
 */
package com.evroren.www.able;

public interface IOperateCallback {
	
	public void downCallBack(String fileName,String snapUrl);

}
