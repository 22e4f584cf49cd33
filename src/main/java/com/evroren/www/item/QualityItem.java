/*
 * Pairs a picture-quality option's display name with its parameter string as public fields.
 */
package com.evroren.www.item;

/**
 * 功能：设置-》画质设置
 *
 */
public class QualityItem {

	public String qName; //画质名称
	public String qParams; //画质参数

	public QualityItem(String qName, String qParams) {
		this.qName = qName;
		this.qParams = qParams;
	}
}
