/*
 * Keeps UI state across orientation changes: the selected theme and video positions, two time
 * counters, and a mode code oState set by one setter per mode. Resetting to the default (-1) also
 * clears both time counters. Every state setter returns the code it just stored.
 */
package com.evroren.www.entity;

import java.io.Serializable;

/**
 * 在横竖屏切换的时候下一步要做的提示操作
 * 
 * 
 * 
 */
public class OrientationChangeEntity implements Serializable {

	/** 切换面板的时候，选中的主题Item */
	public int oTPos = -1;
	/** 切换面板的时候，选中的视频Item */
	public int oVPos = -1;
	/**
	 * 判断是否进行"显示剪辑"提示框
	 */
	public int oVTime = 0;
	/**
	 * Paired with oVTime; judgeVideoTime compares their difference against 1000.
	 */
	public int oVCount = 0;
	/** 记录切换面板的状态 */
	private int oState = -1;

	public void clearVideoTime() {
		oVTime = oVCount = 0;
	}

	/**
	 * 判断录像时间的长度 判断两次点击的时间间隔
	 * 
	 * @return false取消提示，true显示提示剪辑框
	 */
	public boolean judgeVideoTime() {
		boolean result = true;
		// A difference of at most 1000, zero or negative included, resets the state and the
		// counters and returns false; for example 5000 and 4500 give 500, so false, while 6200 and
		// 5000 give 1200, so true. Right after a reset both are 0, so the next check returns
		// false.
		if (oVCount - oVTime <= 1000) {
			setDefaultState();
			clearVideoTime();
			result = false;
		}

		return result;
	}

	public int getoState() {
		return oState;
	}

	/** 重置 */
	public int setDefaultState() {
		// -1 marks no mode; unlike the other setters this one also zeroes both time counters.
		oState = -1;
		clearVideoTime();
		return oState;
	}

	/** 1选择滤镜模式 */
	public int setFilterState() {
		oState = 1;
		return oState;
	}

	/** 2裁剪模式 */
	public int setTrimState() {
		oState = 2;
		return oState;
	}

	/** 3播放模式 */
	public int setPlayVideoState() {
		oState = 3;
		return oState;
	}

	/** 4停止模式 */
	public int setStopVideoState() {
		oState = 4;
		return oState;
	}

	/** 5状态未知 */
	public int setVideoUnknownState() {
		oState = 5;
		return oState;
	}

	/** 6下载状态 */
	public int setDownState() {
		oState = 6;
		return oState;
	}
}
