/*
 * Serializable list-item model for a media file: its path, type, name, duration and creation time
 * as strings; up to three SubPicsEntity children; selection and download-button flags; a download
 * status code; a rename target; and two progress values. totalProgress and currentProgress are
 * public, so they can change without going through their accessors.
 */
package com.evroren.www.entity;

import java.io.Serializable;

public class PicEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 文件路径 */
	private String filePath;

	/** 文件类型 */
	private String fileType;

	/** 文件名字 */
	private String fileName;

	/** 文件时长 */
	private String fileDuration;

	/** 创建时间 */
	private String fileCreateTime;

	/** 子图 */
	private SubPicsEntity subEntity; // 系列的第一张图的属性

	/**
	 * Second child image; subEntity holds the first, subEntity3 the third, and each may stay null.
	 */
	private SubPicsEntity subEntity2;

	private SubPicsEntity subEntity3;

	/** 是否被选中 */
	private boolean isSelect;
	//是否显示下载完成
	private boolean viewDownButton;

	/** 下载状态 */
	private int downloadStatus;

	/** 总进度 */
	public long totalProgress;

	/** 命名后的名称 */
	private String downName;

	/** 显示进行里的图标 */
	private boolean isDowning;

	/** 当前子项目下载的进度 */
	public long currentProgress;

	public SubPicsEntity getSubEntity() {
		return subEntity;
	}

	public void setSubEntity(SubPicsEntity subEntity) {
		this.subEntity = subEntity;
	}

	public SubPicsEntity getSubEntity2() {
		return subEntity2;
	}

	public void setSubEntity2(SubPicsEntity subEntity2) {
		this.subEntity2 = subEntity2;
	}

	public SubPicsEntity getSubEntity3() {
		return subEntity3;
	}

	public void setSubEntity3(SubPicsEntity subEntity3) {
		this.subEntity3 = subEntity3;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileCreateTime() {
		return fileCreateTime;
	}

	public void setFileCreateTime(String fileCreateTime) {
		this.fileCreateTime = fileCreateTime;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Selection flag, starting false, which the accessors only store and return.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * Because the field is public, direct writes bypass this setter; the accessor pair adds no
	 * checks.
	 */
	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public long getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(long totalProgress) {
		this.totalProgress = totalProgress;
	}

	public String getFileDuration() {
		return fileDuration;
	}

	public void setFileDuration(String fileDuration) {
		this.fileDuration = fileDuration;
	}

	public String getDownName() {
		return downName;
	}

	public void setDownName(String downName) {
		this.downName = downName;
	}

	@Override
	public String toString() {
		// Prints every field except viewDownButton; each child appears through its own toString,
		// or as "null" when unset.
		return "PicEntity [filePath=" + filePath + ", fileType=" + fileType
				+ ", fileName=" + fileName + ", fileDuration=" + fileDuration
				+ ", fileCreateTime=" + fileCreateTime + ", subEntity="
				+ subEntity + ", subEntity2=" + subEntity2 + ", subEntity3="
				+ subEntity3 + ", isSelect=" + isSelect + ", downloadStatus="
				+ downloadStatus + ", totalProgress=" + totalProgress
				+ ", downName=" + downName + ", isDowning=" + isDowning
				+ ", currentProgress=" + currentProgress + "]";
	}

	/**
	 * Read and write access to the flag for showing the download-complete state, which starts
	 * false.
	 */
	public boolean isViewDownButton() {
		return viewDownButton;
	}

	public void setViewDownButton(boolean viewDownButton) {
		this.viewDownButton = viewDownButton;
	}

}
