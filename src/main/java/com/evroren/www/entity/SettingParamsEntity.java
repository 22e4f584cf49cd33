/*
 * Holds one settings or status reply from the car's device as a flat set of text values, read and
 * written only through getter and setter pairs. No setter checks, trims or converts its input, so
 * callers parse flags and numbers themselves, and any field never set reads back as null.
 */
package com.evroren.www.entity;

public class SettingParamsEntity {

	/**
	 * Stored as text, so a success check has to compare strings, and a reply without this field
	 * leaves it null.
	 */
	private String result;// 0失败 1成功
	private String cmd; // 结果返回时,原请求命令
	private String ap_wifi_ssid;//汽车WIFI热点名称
	private String ap_wifi_authtype;//汽车WIFI热点类型
	private String ap_wifi_wpa_psk;//汽车WIFI热点密码
	private String resolution;// 汽车视频分辨率
	private String OSDEnable;//OSD时间水印 0 关闭，其他值表示打开
	private String record_cover_enable;//录像是否自动覆盖内存卡
	private String record_audio_enable;//录像是否录音
	private String flip;//翻转
	private String rate; //视频帧率
	private String recording_status;//是否正在录像
	private String electricity;//是否在充电
	private String ap_signal_intensity;// 汽车WIFI信号强度
	/**
	 * Sizes are separate strings, so a free-space figure has to be parsed from both and
	 * subtracted; for example, "32000" and "12000" give 20000 in whatever unit the device sends.
	 */
	private String sd_total;//SD总容量
	private String sd_usage;//SD已用容量
	private String mute;//是否静音
	/**
	 * These last three have no unit or format fixed here, and whatever text the setter receives is
	 * stored unchanged.
	 */
	private String version;
	private String recording_time;
	private String live_status;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getAp_wifi_ssid() {
		return ap_wifi_ssid;
	}

	/**
	 * The parameter name differs from the field only by letter case, so the plain assignment
	 * writes the field without needing this.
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

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getOSDEnable() {
		return OSDEnable;
	}

	/**
	 * Works the same way as the SSID setter: the capital-led parameter does not shadow the field,
	 * so OSDEnable is assigned directly.
	 */
	public void setOSDEnable(String oSDEnable) {
		OSDEnable = oSDEnable;
	}

	public String getRecord_cover_enable() {
		return record_cover_enable;
	}

	public void setRecord_cover_enable(String record_cover_enable) {
		this.record_cover_enable = record_cover_enable;
	}

	public String getRecord_audio_enable() {
		return record_audio_enable;
	}

	public void setRecord_audio_enable(String record_audio_enable) {
		this.record_audio_enable = record_audio_enable;
	}

	public String getFlip() {
		return flip;
	}

	public void setFlip(String flip) {
		this.flip = flip;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRecording_status() {
		return recording_status;
	}

	public void setRecording_status(String recording_status) {
		this.recording_status = recording_status;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getAp_signal_intensity() {
		return ap_signal_intensity;
	}

	public void setAp_signal_intensity(String ap_signal_intensity) {
		this.ap_signal_intensity = ap_signal_intensity;
	}

	public String getSd_total() {
		return sd_total;
	}

	public void setSd_total(String sd_total) {
		this.sd_total = sd_total;
	}

	public String getSd_usage() {
		return sd_usage;
	}

	public void setSd_usage(String sd_usage) {
		this.sd_usage = sd_usage;
	}

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRecording_time() {
		return recording_time;
	}

	public void setRecording_time(String recording_time) {
		this.recording_time = recording_time;
	}

	public String getLive_status() {
		return live_status;
	}

	public void setLive_status(String live_status) {
		this.live_status = live_status;
	}
	
}
