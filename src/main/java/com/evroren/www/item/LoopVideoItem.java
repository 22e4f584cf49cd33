/*
 * Pairs a loop-playback option's display name with its parameter string as public fields.
 */
package com.evroren.www.item;

/**
 * 功能：设置-》循环播放
 *
 */
public class LoopVideoItem {

	public String lvName; //循环视频名称
	public String lvParams; //循环视频参数

	public LoopVideoItem(String lvName, String lvParams) {
		this.lvName = lvName;
		this.lvParams = lvParams;
	}
}
