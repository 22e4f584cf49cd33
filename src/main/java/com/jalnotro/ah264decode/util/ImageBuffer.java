package com.jalnotro.ah264decode.util;

/** Decoded pixels of one frame (RGB 565 from the decoders). */
public class ImageBuffer {
	public byte[] mBuffer;
	public int    width;
	public int    height;
}
