package com.jalnotro.ah264decode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import libs.CRVideoDecoder;
import libs.H264Decoder;
import libs.VideoDecoder;

/**
 * Decodes pumped frames on its own thread into RGB 565 and hands each picture to the callback:
 * acquireBitmap, the pixels are copied in, releaseBitmap. JPEG frames go through BitmapFactory,
 * others through the H.264 decoder. One ImageBuffer is reused while the picture size stays.
 */
public class VideoDecodeShell implements Runnable {
	private static final String TAG = "VideoDecodeShell";

	public interface VideoDecodeCallback {
		Bitmap acquireBitmap(VideoDecodeShell shell, int w, int h, ImageBuffer imageBuffer);
		void releaseBitmap(VideoDecodeShell shell, Bitmap bitmap);
	}

	private final CRVideoDecoder mDecoder;
	// Frames waiting to be decoded; a frame is dropped when the decoder lags this far behind
	private final BlockingQueue<Frame> mFrames = new LinkedBlockingQueue<Frame>(30);
	private volatile VideoDecodeCallback mCallback;
	private Thread mThread;
	private ImageBuffer mImage;

	/** @param ffmpeg 1 for VideoDecoder, otherwise H264Decoder; type: the render type (0 video) */
	public VideoDecodeShell(int ffmpeg, int type) {
		mDecoder = ffmpeg == 1 ? new VideoDecoder() : new H264Decoder();
	}

	public int start() {
		int nRet = mDecoder.decoder_create(null);
		if (nRet == 0) {
			mThread = new Thread(this, TAG);
			mThread.start();
		}
		return nRet;
	}

	public void setCallback(VideoDecodeCallback callback) {
		mCallback = callback;
	}

	public void pumpFrame(Frame frame) {
		if (!mFrames.offer(frame)) {
			Log.d(TAG, "frame dropped");
		}
	}

	/** Stops the thread; it closes the decoder. */
	public void close() {
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				Frame frame = mFrames.take();
				try {
					decode(frame);
				} catch (RuntimeException e) {
					Log.e(TAG, "decode", e);
				}
			}
		} catch (InterruptedException e) {
			// closed
		} finally {
			mDecoder.decoder_close();
		}
	}

	private void decode(Frame frame) {
		ImageBuffer image;
		if (frame.length > 1 && frame.data[frame.offset] == (byte) 0xFF && frame.data[frame.offset + 1] == (byte) 0xD8) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bmp = BitmapFactory.decodeByteArray(frame.data, frame.offset, frame.length, opts);
			if (bmp == null) {
				return;
			}
			if (bmp.getConfig() != Bitmap.Config.RGB_565) {
				Bitmap copy = bmp.copy(Bitmap.Config.RGB_565, false);
				bmp.recycle();
				bmp = copy;
			}
			image = image(bmp.getWidth(), bmp.getHeight());
			bmp.copyPixelsToBuffer(ByteBuffer.wrap(image.mBuffer));
			bmp.recycle();
		} else {
			image = image(frame.width, frame.height);
			if (mDecoder.decodeFrame(frame, image.mBuffer) != CRVideoDecoder.DECODE_SUCCESS) {
				return;
			}
		}
		VideoDecodeCallback callback = mCallback;
		if (callback == null) {
			return;
		}
		// releaseBitmap must follow every acquireBitmap: it frees the callback's lock
		Bitmap bitmap = callback.acquireBitmap(this, image.width, image.height, image);
		if (bitmap != null) {
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image.mBuffer));
		}
		callback.releaseBitmap(this, bitmap);
	}

	private ImageBuffer image(int w, int h) {
		if (mImage == null || mImage.width != w || mImage.height != h) {
			mImage = new ImageBuffer();
			mImage.width = w;
			mImage.height = h;
			mImage.mBuffer = new byte[w * h * 2];
		}
		return mImage;
	}
}
