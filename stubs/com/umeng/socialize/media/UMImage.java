package com.umeng.socialize.media;

// Stand-in for the Umeng share SDK's UMImage: an image to share (not kept: nothing sends it).

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
