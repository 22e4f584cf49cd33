/*
 * Mutable record of one task's address, status counters, mode and share address, with toString
 * giving a one-line dump. Ints start at 0 and strings at null until set.
 */
package com.evroren.www.entity;

public class TaskInfo {
	private String taskUrl;
	private int taskStatus;
	private int taskCurrent;
	private int taskCount;
	private String taskTime;
	private String taskDownPlaform;
	private int taskNum;
	private int taskMode;
	private String taskShareUrl;
	private int taskProgress;
	private int taskMax;

	public String getTaskUrl() {
		return taskUrl;
	}

	public void setTaskUrl(String taskUrl) {
		this.taskUrl = taskUrl;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public int getTaskCurrent() {
		return taskCurrent;
	}

	public void setTaskCurrent(int taskCurrent) {
		this.taskCurrent = taskCurrent;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public String getTaskDownPlaform() {
		return taskDownPlaform;
	}

	public void setTaskDownPlaform(String taskDownPlaform) {
		this.taskDownPlaform = taskDownPlaform;
	}

	@Override
	public String toString() {
		// Builds the text in a fixed order: taskProgress, taskMax and taskTime are left out, and
		// taskCurrent and taskCount appear twice, once through getters and once directly. With
		// taskNum 3 and taskCurrent 1 the text starts "taskNum:3taskCurrent:1", since no space
		// follows the first value, and an unset URL prints as "null".
		return "taskNum:" + taskNum + "taskCurrent:" + getTaskCurrent()
				+ " taskCount:" + getTaskCount() + " taskUrl:" + taskUrl
				+ " taskStatus:" + taskStatus + " mode:" + taskMode
				+ " Plaform:" + taskDownPlaform + " taskCurrent:"
				+ taskCurrent + " taskCount:" + taskCount + " shareUrl:"
				+ taskShareUrl;
	}

	public int getTaskMode() {
		return taskMode;
	}

	public void setTaskMode(int taskMode) {
		this.taskMode = taskMode;
	}

	public String getTaskShareUrl() {
		return taskShareUrl;
	}

	public void setTaskShareUrl(String taskShareUrl) {
		this.taskShareUrl = taskShareUrl;
	}

	/**
	 * Nothing here keeps taskProgress at or below taskMax or keeps taskMax above zero, so any
	 * ratio of the two must guard against a zero max.
	 */
	public int getTaskProgress() {
		return taskProgress;
	}

	public void setTaskProgress(int taskProgress) {
		this.taskProgress = taskProgress;
	}

	public int getTaskMax() {
		return taskMax;
	}

	public void setTaskMax(int taskMax) {
		this.taskMax = taskMax;
	}
}
