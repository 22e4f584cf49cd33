/*
 * Carries the device's Wi-Fi settings as text: one name, auth type and password trio for its own
 * hotspot (AP), one for the network it joins (STA), and the mode flag. Both trios are kept side by
 * side, and nothing here ties either one to wifi_mode, so the caller chooses which to read.
 */
package com.evroren.www.entity;

public class WifiInfoEntity {
	private String ap_wifi_ssid;// AP 状态下 WiFi名称
	private String ap_wifi_authtype;// wifi 加密类型 0 open， 1 WPA-PSK
	private String ap_wifi_wpa_psk;// WiFi 密码
	private String sta_wifi_ssid;// 当前 WiFi 名称。当wifi_mode 为 0 时 设置是切换连接的 wifi 热点 字符串
	private String sta_wifi_authtype;// 当前 wifi 加密类型 0 为 open //1为 WPA-PSK
	private String sta_wifi_wpa_psk;// 当前 wifi 密码
	private String wifi_mode;//wifi模式:0代表STA模式,1代表AP模式

	public String getWifi_mode() {
		return wifi_mode;
	}
	public void setWifi_mode(String wifi_mode) {
		this.wifi_mode = wifi_mode;
	}
	public String getAp_wifi_ssid() {
		return ap_wifi_ssid;
	}

	/**
	 * The parameter's capital P keeps it from shadowing the field, so the assignment reaches the
	 * field without this.
	 */
	public void setAp_wifi_ssid(String aP_wifi_ssid) {
		ap_wifi_ssid = aP_wifi_ssid;
	}

	public String getAp_wifi_authtype() {
		return ap_wifi_authtype;
	}

	public void setAp_wifi_authtype(String ap_wifi_authtype) {
		this.ap_wifi_authtype = ap_wifi_authtype;
	}

	public String getAp_wifi_wpa_psk() {
		return ap_wifi_wpa_psk;
	}

	public void setAp_wifi_wpa_psk(String ap_wifi_wpa_psk) {
		this.ap_wifi_wpa_psk = ap_wifi_wpa_psk;
	}

	public String getSta_wifi_ssid() {
		return sta_wifi_ssid;
	}

	public void setSta_wifi_ssid(String sta_wifi_ssid) {
		this.sta_wifi_ssid = sta_wifi_ssid;
	}

	public String getSta_wifi_authtype() {
		return sta_wifi_authtype;
	}

	public void setSta_wifi_authtype(String sta_wifi_authtype) {
		this.sta_wifi_authtype = sta_wifi_authtype;
	}

	public String getSta_wifi_wpa_psk() {
		return sta_wifi_wpa_psk;
	}

	public void setSta_wifi_wpa_psk(String sta_wifi_wpa_psk) {
		this.sta_wifi_wpa_psk = sta_wifi_wpa_psk;
	}

}
