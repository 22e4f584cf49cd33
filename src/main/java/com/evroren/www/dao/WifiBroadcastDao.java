/*
 * Reports WLAN availability changes, scan-result arrival and network connection states; the last
 * three callbacks name the affected network by its SSID.
 */
package com.evroren.www.dao;

public interface WifiBroadcastDao {
	/**
	 * 开始检测无线局域网是否可用
	 */
	void wifiConnecting();
	
	/**
	 * 无线局域网可用
	 */
	void wifiConnected();
	
	/**
	 * 无线局域网不可用
	 */
	void wifiDisconnected();
	
	/**
	 * 有扫描结果
	 */
	void scanResultAvailable();
	
	/**
	 * 开始检测网络是否可用
	 */
	void retDistected();
	
	/**
	 * 网络连接上
	 */
	void networkConnected(String wifiSSID);
	
	/**
	 * 网络断开
	 */
	void networkDisconnected(String wifiSSID);
	
	/**
	 * 网络正在连接中
	 */
	void networkConnecting(String wifiSSID);
}
