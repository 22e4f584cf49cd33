package com.jalnotro.ah264decode.util;

/** One compressed video frame: data[offset, offset + length). */
public class Frame {
	public byte[] data;
	public int    offset;
	public int    length;
	public int    width;
	public int    height;
	public long   timeStamp;
	public int    keyFrmFlg;

	public boolean isKeyFrame() {
		return keyFrmFlg != 0;
	}
}
