/*
 * Serializable holder for an app release: current version, version name, download URL, description
 * and update time, all strings. The full constructor sets every field, and the empty one leaves
 * them null.
 */
package com.evroren.www.entity;

import java.io.Serializable;

/**
 * App版本类
 * 版本号
 * 下载地址
 * 版本更新的大概介绍
 * 更新时间
 */
public class AppVersionEntity implements Serializable {
	
	public AppVersionEntity() {
	}
	
	public AppVersionEntity(String cVersion, String versionName,String downloadurl, 
			String content, String datatime) {
		this.cVersion = cVersion;
		this.versionName = versionName;
		this.downloadurl = downloadurl;
		this.content = content;
		this.datatime = datatime;
	}
	
	public String cVersion = null;
	public String versionName = null;
	/**
	 * app下载的URL
	 */
	public String downloadurl = null;
	/**
	 * app版本更新的大概介绍
	 */
	public String content = null;
	/**
	 * 应用的更新时间
	 */
	public String datatime = null;
}
