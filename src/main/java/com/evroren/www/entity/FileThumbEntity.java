/*
 * Public thumbnail record: name, file path, a time taken from the name and a last-update time, all
 * set by the single constructor.
 */
package com.evroren.www.entity;

/**
 * 缩略图的图片
 * 
 */
public class FileThumbEntity {
	/** 图片名称(不带时间) */
	public String fName = null;
	/** 图片文件路径 */
	public String fPath = null;
	/** 图片文件名称的时间 */
	public long fNameTime = 0;
	/** 存在就使用这个时间，不存在就使用"文件最后更新的时间" */
	public long fLasttime = 0;

	public FileThumbEntity(String fName, String fPath, long fNameTime,
			long fLasttime) {
		this.fName = fName;
		this.fPath = fPath;
		this.fNameTime = fNameTime;
		this.fLasttime = fLasttime;
	}
}
