/*
 * Serializable download record holding the URL, names, save path, progress, length, task number,
 * status, thumbnail URL, duration and share flag. Equality and hashing use only id, so two records
 * with the same id are equal in sets and maps even if every other field differs. Changing id while
 * a record sits in a HashSet or HashMap makes it unreachable there.
 */
package com.evroren.www.entity;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The only field equals and hashCode read, so it acts as the identity key.
	 */
	private long id;

	/** 下载进度 */
	private long progress;

	/** 文件下载路径 */
	private String downloadUrl;

	/** 文件新命名的名称 */
	private String fileName;

	/** 文件下载的名称 */
	private String downFileName;

	/** 文件下载的路径 */
	private String fileSavePath;

	/** 文件大小 */
	private long fileLength;

	private int tasknum;

	private int downstatus;

	private String snapUrl;

	private String duration;

	private boolean isShare;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		// instanceof is also false for null, so equals(null) returns false rather than throwing.
		if (!(o instanceof DownloadInfo)){
			return false;
		}

		DownloadInfo that = (DownloadInfo) o;

		if (id != that.id){
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its high and low halves; for example id
		// 0x100000001 gives 0x100000000, which the int cast turns into 0.
		return (int) (id ^ (id >>> 32));
	}

	public int getTasknum() {
		return tasknum;
	}

	public void setTasknum(int tasknum) {
		this.tasknum = tasknum;
	}

	public int getDownstatus() {
		return downstatus;
	}

	public void setDownstatus(int downstatus) {
		this.downstatus = downstatus;
	}

	public String getSnapUrl() {
		return snapUrl;
	}

	public void setSnapUrl(String snapUrl) {
		this.snapUrl = snapUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public String getDownFileName() {
		return downFileName;
	}

	public void setDownFileName(String downFileName) {
		this.downFileName = downFileName;
	}

	@Override
	public String toString() {
		// Prints every field, with downstatus placed right after id.
		return "DownloadInfo [id=" + id + ", downstatus=" + downstatus
				+ ", downloadUrl=" + downloadUrl + ", fileName=" + fileName
				+ ", downFileName=" + downFileName + ", fileSavePath="
				+ fileSavePath + ", progress=" + progress + ", fileLength="
				+ fileLength + ", tasknum=" + tasknum + ", snapUrl=" + snapUrl
				+ ", duration=" + duration + ", isShare=" + isShare + "]";
	}
}
