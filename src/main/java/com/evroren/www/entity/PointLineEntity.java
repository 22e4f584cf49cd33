/*
 * Bean for one marker on a time line: its x position, its time label, and the offset the whole
 * line should move to, set and read through plain accessors.
 */
package com.evroren.www.entity;

//点线时间的bean类
public class PointLineEntity {
	/**
	 * 点线的位置
	 */
	private float pointX;

	/**
	 * 时间
	 */
	private String pointTime;
	
	/**
	 * 底下总点线图需要移动到的位置
	 */
	 private float step;

	public float getPointX() {
		return pointX;
	}

	public void setPointX(float pointX) {
		this.pointX = pointX;
	}

	public float getStep() {
		return step;
	}

	public void setStep(float step) {
		this.step = step;
	}

	public String getPointTime() {
		return pointTime;
	}

	public void setPointTime(String pointTime) {
		this.pointTime = pointTime;
	}
}
