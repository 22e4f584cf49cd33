/*
 * Serializable record describing an update package: the current version, the target version, an
 * MD5 checksum, the file name, size and download server, all strings defaulting to null.
 * Constructors fill no fields, only the current version, or all six; toString prints all six.
 */
package com.evroren.www.entity;

import java.io.Serializable;

/**
 * App固件升级的实体类
 */
public class AppFirmwareEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 当前手机软件的版本
	 */
	public String cVersion = null;
	/**
	 * 固件版本
	 */
	public String version = null;
	/**
	 * 固件MD5
	 */
	public String md5 = null;
	/**
	 * 固件文件名
	 */
	public String download_file = null;
	/**
	 * 文件大小
	 */
	public String size = null;
	/**
	 * 下载服务器地址
	 */
	public String download_server = null;
	
	public AppFirmwareEntity() {
	}
	
	/**
	 * Leaves every field but cVersion null, so the caller must set the rest before using them.
	 */
	public AppFirmwareEntity(String cVersion) {
		this.cVersion = cVersion;
	}
	
	public AppFirmwareEntity(String cVersion, String version, String md5, String download_file, String size, String download_server) {
		this.cVersion = cVersion;
		this.version = version;
		this.md5 = md5;
		this.download_file = download_file;
		this.size = size;
		this.download_server = download_server;
	}
	
	@Override
	public String toString() {
		return "AppFirmwareEntity [cVersion=" + cVersion + ", version=" + version
				+ ", md5=" + md5 + ", download_file=" + download_file
				+ ", size=" + size + ", download_server=" + download_server
				+ "]";
	}
}
