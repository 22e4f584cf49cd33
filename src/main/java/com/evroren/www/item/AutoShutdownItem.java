/*
 * Pairs an auto-shutdown option's display name with its parameter string as public fields.
 */
package com.evroren.www.item;

/**
 * 功能：设置-》自动关机
 *
 */
public class AutoShutdownItem {

	public String asdName; //自动关机名称
	public String asdParams; //自动关机参数

	public AutoShutdownItem(String asdName, String asdParams) {
		this.asdName = asdName;
		this.asdParams = asdParams;
	}
}
