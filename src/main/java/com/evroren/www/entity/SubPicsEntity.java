/*
 * Serializable description of one sub-picture (its address, pixel size and MD5 text), held by
 * plain accessors so it can be passed whole where serialization is needed.
 */
package com.evroren.www.entity;

import java.io.Serializable;

public class SubPicsEntity implements Serializable {

	/**
	 * A fixed ID keeps already-serialized copies readable after edits that leave the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String subUrl;
	private int subHeight;
	private int subWidth;
	private String md5;
	
	public String getSubUrl() {
		return subUrl;
	}
	public void setSubUrl(String subUrl) {
		this.subUrl = subUrl;
	}
	public int getSubHeight() {
		return subHeight;
	}
	public void setSubHeight(int subHeight) {
		this.subHeight = subHeight;
	}
	public int getSubWidth() {
		return subWidth;
	}
	public void setSubWidth(int subWidth) {
		this.subWidth = subWidth;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}

}
