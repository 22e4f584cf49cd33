package com.evroren.www.entity;

/**
 * A Wi-Fi network as the lists show it. PwdType is "0" open, "1" WEP, "2" WPA (or the camera's
 * Authtype); Level is the signal in dBm; Pwd the saved password.
 */
public class WifiEntity {
	private String SSID;
	private String PwdType;
	private int Level;
	private String Pwd;

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPwdType() {
		return PwdType;
	}

	public void setPwdType(String pwdType) {
		PwdType = pwdType;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}
}
