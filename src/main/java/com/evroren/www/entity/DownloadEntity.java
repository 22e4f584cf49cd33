/*
 * Plain bean for one download entry: a task number, a status and a mode as ints starting at 0, and
 * a URL starting null, with getters and setters only.
 */
package com.evroren.www.entity;

public class DownloadEntity {

	private int taskNum;

	private int downStatus;

	private int downModel;

	private String url;

	public int getDownModel() {
		return downModel;
	}

	public void setDownModel(int downModel) {
		this.downModel = downModel;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public int getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(int downStatus) {
		this.downStatus = downStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
