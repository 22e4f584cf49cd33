package libs;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * H.264 decoder on android.media.MediaCodec, writing each decoded picture as RGB 565 (low byte
 * first, as Bitmap.copyPixelsFromBuffer reads it). The codec is made on the first frame, at its
 * size. A frame whose picture is not out yet (decoder delay) returns -1.
 */
public abstract class CRVideoDecoder6 extends CRVideoDecoder {
	private static final long TIMEOUT_US = 30000;

	private MediaCodec mCodec;
	private long mPts;

	public class DecodeParam {
		public byte[] buffer;
		public int offset;
		public int length;
		public int keyFrm;
		public byte[] imgRGB;
		public int out_offset;
		public int out_length;
		public int width;
		public int height;
	}

	/** Drops the codec; the next frame makes one of its own size. */
	public int reCreate(int width, int height) {
		decoder_close();
		return DECODE_SUCCESS;
	}

	@Override
	public int decoder_decode(Object decodeParam) {
		DecodeParam p = (DecodeParam) decodeParam;
		if (p.width <= 0 || p.height <= 0 || (long) p.width * p.height * 2 > p.out_length) {
			return DECODE_ERROR_TOO_LARGE_FRAME;
		}
		try {
			if (mCodec == null) {
				MediaFormat format = MediaFormat.createVideoFormat("video/avc", p.width, p.height);
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
				mCodec = MediaCodec.createDecoderByType("video/avc");
				mCodec.configure(format, null, null, 0);
				mCodec.start();
			}
			int in = mCodec.dequeueInputBuffer(TIMEOUT_US);
			if (in < 0) {
				return -1;
			}
			ByteBuffer inBuf = mCodec.getInputBuffer(in);
			if (p.length > inBuf.capacity()) {
				mCodec.queueInputBuffer(in, 0, 0, mPts, 0);
				return DECODE_ERROR_TOO_LARGE_FRAME;
			}
			inBuf.clear();
			inBuf.put(p.buffer, p.offset, p.length);
			mCodec.queueInputBuffer(in, 0, p.length, mPts, 0);
			mPts += 40000;
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int out;
			do {
				out = mCodec.dequeueOutputBuffer(info, TIMEOUT_US);
			} while (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
			if (out < 0) {
				return -1;
			}
			toRgb565(mCodec.getOutputImage(out), p);
			mCodec.releaseOutputBuffer(out, false);
			return DECODE_SUCCESS;
		} catch (Exception e) {
			Log.e("CRVideoDecoder6", "decode", e);
			decoder_close();
			return -1;
		}
	}

	@Override
	public void decoder_close() {
		if (mCodec != null) {
			mCodec.release();
			mCodec = null;
		}
	}

	private static void toRgb565(Image image, DecodeParam p) {
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer y = planes[0].getBuffer();
		ByteBuffer u = planes[1].getBuffer();
		ByteBuffer v = planes[2].getBuffer();
		int yStride = planes[0].getRowStride();
		int cStride = planes[1].getRowStride();
		int cPixel = planes[1].getPixelStride();
		int w = Math.min(p.width, image.getWidth());
		int h = Math.min(p.height, image.getHeight());
		for (int j = 0; j < h; j++) {
			int o = p.out_offset + j * p.width * 2;
			for (int i = 0; i < w; i++) {
				int c = (j / 2) * cStride + (i / 2) * cPixel;
				// BT.601 video range, fixed point (x1024)
				int yy = ((y.get(j * yStride + i) & 0xFF) - 16) * 1192;
				int uu = (u.get(c) & 0xFF) - 128;
				int vv = (v.get(c) & 0xFF) - 128;
				int r = clamp((yy + 1634 * vv) >> 10);
				int g = clamp((yy - 400 * uu - 833 * vv) >> 10);
				int b = clamp((yy + 2066 * uu) >> 10);
				int rgb = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
				p.imgRGB[o++] = (byte) rgb;
				p.imgRGB[o++] = (byte) (rgb >> 8);
			}
		}
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : x > 255 ? 255 : x;
	}
}
