/*
 * Holds app-wide shared state as interface constants. The download list, task list, settings and
 * Wi-Fi entities are created once and shared by every class that reads them.
 */
package com.evroren.www.util;

import com.evroren.www.entity.DownloadInfo;
import com.evroren.www.entity.SettingParamsEntity;
import com.evroren.www.entity.TaskInfo;
import com.evroren.www.entity.WifiInfoEntity;

import java.util.ArrayList;

public interface GlobalVariableUtil {
	
	/**
	 * 下載列表
	 */
	public ArrayList<DownloadInfo> downList = new ArrayList<DownloadInfo>();
	
	/**
	 * 首页任务列表
	 */
	public ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	
	/**
	 * 全域变量
	 */
	public SettingParamsEntity settingParams = new SettingParamsEntity();

	/**
	 * WIFI参数
	 */
	public WifiInfoEntity wifiInfoEntity = new WifiInfoEntity();
	
	
	
}
