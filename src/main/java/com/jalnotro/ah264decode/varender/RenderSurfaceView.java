/*
 * A SurfaceView that shows a video stream or a sequence of still images and can hand one decoded
 * frame to a caller. initRender must run before pumpFrame. For type 0 with hardware decoding on,
 * pumpFrame feeds H.264 frames to a MediaCodec that renders straight onto this view's surface.
 * With it off, frames go to a VideoDecodeShell, which calls acquireBitmap and then releaseBitmap
 * to draw each RGB_565 bitmap. Type 2 frames are encoded images drawn with BitmapFactory.
 * mBitmapLocked, guarded by this object's monitor with wait/notify, keeps readers from taking
 * mDecodedBuffer while a decoder holds the bitmap; stopRend tears everything down.
 */
package com.jalnotro.ah264decode.varender;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.jalnotro.ah264decode.util.Common;
import com.jalnotro.ah264decode.util.Frame;
import com.jalnotro.ah264decode.util.ImageBuffer;
import com.jalnotro.ah264decode.util.VideoDecodeShell;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import junit.framework.Assert;

import libs.CRVideoDecoder;
import libs.H264Decoder;
import libs.VideoDecoder;

import lombok.SneakyThrows;

/**
 * 音视频渲染器
 * */
public class RenderSurfaceView extends SurfaceView implements VideoDecodeShell.VideoDecodeCallback, SurfaceHolder.Callback {
	private static final String TAG = "RenderSurfaceView";

	/**
	 * Preference key that detectDecoder writes 1 or 0 to.
	 */
	public static final String KEY_FFMPEG_DECODE_STATUS =
			"key_ffmpeg_decode_status";

	public static final int ERROR_REND_SUCCESS = 0;
    public static       int HW_DECODE_EXCEPTION = -1;

	public static       int SUCCESS               = ERROR_REND_SUCCESS;

	protected   Rect        rendArea        = new Rect();
	private     int         mOrientation    = 0;
	private     VideoDecodeShell mDecoder;
	private     Bitmap      mBitmap;
	private     boolean     mIsDestoryed    = false;

	protected   Drawable    mVideoBackground;
	protected   int         mBmpWidth;
	protected   int         mBmpHeight;
	protected   boolean     mBitmapLocked   = false;

	private     long        mFirstRendTime  = 0;
	private     long        mFirstTimestamp = 0;

	protected      String   cfgPath;
	protected      String   pictruePath;
	protected      String   pictrueName;

	/**
	 * Static, so one instance of this key-frame decoder is shared by every view of this class;
	 * created lazily in pumpVideoFrame and closed in stopRend.
	 */
	private static CRVideoDecoder sDecoder = null;


	/**
	 * In hardware mode this means the MediaCodec has been created; in software mode it means the
	 * VideoDecodeShell started.
	 */
	boolean     mIsInited = false;
	/**
	 * On by default from API 16, where MediaCodec exists; pumpFrame clears it when the codec
	 * throws, so later frames use the software decoder.
	 */
	public      boolean     mHWDecodeEnable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;


    private MediaCodec.BufferInfo mBufferInfo;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private long mFrameIdx;

    private boolean mIsffmpegSupported;
	/**
	 * Holds the last value returned by dequeueOutputBuffer, including negative INFO_ codes.
	 */
	private volatile int mCurrentOutputBufferIdx;
	private volatile MediaCodec mMediaCodec;

	private ImageBuffer mDecodedBuffer;
	/**
	 * 0 selects video decoding and 2 selects image-file frames; initRender sets up decoding only
	 * for 0.
	 */
	private int mType;

	public RenderSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public RenderSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		getHolder().addCallback(this);
	}

	private boolean hwDecodeEnable() {
		return mHWDecodeEnable;
	}


	private void setmHWDecodeEnable(boolean hWDecodeEnable) {
		mHWDecodeEnable = hWDecodeEnable;
	}


	public void setmDecodedBuffer(ImageBuffer mDecodedBuffer) {
		this.mDecodedBuffer = mDecodedBuffer;
	}

	/**
	 * Records in default shared preferences whether the ffmpeg decoder is usable. In hardware mode
	 * 1 is stored at once. Otherwise a trial decode runs only when Common reports no earlier
	 * result, and it consumes and closes the given stream.
	 */
	public void detectDecoder(InputStream is) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = sp.edit();
        if(hwDecodeEnable()) {
            editor.putInt(KEY_FFMPEG_DECODE_STATUS, 1).commit();
        } else {
            Boolean isFfmpegSupported = Common.isFFMPEGSupported(getContext());
            if(isFfmpegSupported == null) {        // first detect
                VideoDecoder vds = new VideoDecoder();
                int nRet = vds.decoder_create(null);
                // 0 is stored before the trial decode and only replaced by 1 after decoder_decode
                // returns, so a trial that never completes leaves 0 recorded.
                editor.putInt(KEY_FFMPEG_DECODE_STATUS, 0).commit();
                if(nRet == 0) {
                    VideoDecoder.DecodeParam param = vds.new DecodeParam();
                    byte [] length = new byte[4];
                    try {
                        is.read(length);
                        int size = is.available();
                        param.buffer = new byte[size];
                        int count = 0;
                        while (count != size){
                            int nCount = is.read(param.buffer, count, size - count);
                            if(nCount == -1){
                                break;
                            }
                            count += nCount;
                        }
                        // Throws AssertionFailedError if the stream ended before available() bytes
                        // were read.
                        Assert.assertEquals(size, count);
                        is.close();
                        // The decode input starts 20 bytes into the buffer, so its length is size
                        // minus 20.
                        param.offset = 20;
                        param.length = size - 20;
                        param.keyFrm = 1;
                        param.imgRGB = new byte[352 * 288 * 2];
                        nRet = vds.decoder_decode(param);
                        editor.putInt(KEY_FFMPEG_DECODE_STATUS, 1).commit();
                        vds.decoder_close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
	}

	/**
	 * Returns the VideoDecodeShell start() result in software mode, and 0 for hardware mode or any
	 * type other than 0.
	 */
	public int initRender(Context context, int type) {
		int nRet = 0;
		mType = type;
		if(type == 0) {
			mIsffmpegSupported = Common.isFFMPEGSupported(context);
			// The codec is not built here because configCodec needs the SPS and PPS found in the
			// first frame; mIsInited stays false so pumpFrame creates it.
			if(mHWDecodeEnable) {
				// hardware decode on android v4.1 above
				Log.i(TAG, "hw");
				mIsInited = false;
			} else {
				Log.i(TAG, mIsffmpegSupported ? "ffmepg" : "h264");
				// Mode 1 selects the ffmpeg decoder and 0 the other one; the callback is attached
				// only when start() succeeds.
				mDecoder = new VideoDecodeShell(mIsffmpegSupported ? 1 : 0, type);
				nRet = mDecoder.start();
				if (nRet == 0) {
					mDecoder.setCallback(this);
					mIsInited = true;
				}
			}
		}

		return nRet;
	}

	/**
	 * Routes one frame by mType and decoding mode; frames of any other type are ignored.
	 */
	public void pumpFrame(Frame frame) {
		if(mType == 0) {
			if(mHWDecodeEnable) {
				try {
					if (!mIsInited) {
						// The codec is built from the first frame that arrives, so that frame
						// should carry the SPS and PPS NAL units.
						initMediaCodec(frame);
						mIsInited = true;
					}
					pumpVideoFrame(frame);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// stopRend must run while the hardware flag is still set so it releases the
					// codec. After the flag is cleared the recursive call takes the mDecoder
					// branch, so the same frame is retried in software once and does not recurse
					// again.
					stopRend();
					setmHWDecodeEnable(false);
					initRender(getContext(), 0);
					pumpFrame(frame);
				} catch (InterruptedException e) {
					e.printStackTrace();
					stopRend();
					setmHWDecodeEnable(false);
					initRender(getContext(), 0);
					pumpFrame(frame);
				}
			} else {
				mDecoder.pumpFrame(frame);
			}
		} else if(mType == 2){
			// image file frame
			mBitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
			if(mBitmap != null) {
				SurfaceHolder holder = getHolder();
				try {
					Canvas canvas = holder.lockCanvas();
					if(canvas != null){
						Rect r = holder.getSurfaceFrame();
						canvas.drawBitmap(mBitmap, null, r, null);
						holder.unlockCanvasAndPost(canvas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private PollDecodedFrameCallback mPollDecodedFrameCallback;

	/**
	 * 回调帧数据
	 * */
	public void pollDecodedFrame(PollDecodedFrameCallback callback) {
		mPollDecodedFrameCallback = callback;
		if(mType == 2) {
			mDecodedBuffer = getLatestBitmap();
			try {
				ImageBuffer imageBuffer = new ImageBuffer();
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				// Four bytes per pixel, e.g. 640x480 gives 1,228,800 bytes. If mBitmap is null the
				// exception is caught and the callback receives null.
				ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
				mBitmap.copyPixelsToBuffer(byteBuffer);
				imageBuffer.mBuffer = byteBuffer.array();
				imageBuffer.width = mBitmap.getWidth();
				imageBuffer.height = mBitmap.getHeight();
				mDecodedBuffer = imageBuffer;
			} catch (Exception e) {
				e.printStackTrace();
				mDecodedBuffer = null;
			} catch (Error e) {
				e.printStackTrace();
				mDecodedBuffer = null;
			}
			mPollDecodedFrameCallback.onDecodedFrame(mDecodedBuffer, Bitmap.Config.ARGB_8888);
			mPollDecodedFrameCallback = null;
		} else if(!mHWDecodeEnable) {
			if(mPollDecodedFrameCallback != null) {
				mDecodedBuffer = getLatestBitmap();
				mPollDecodedFrameCallback.onDecodedFrame(mDecodedBuffer, Bitmap.Config.RGB_565);
				mPollDecodedFrameCallback = null;
			}
		}
	}

	/**
	 * 方向调整交给硬解的界面
	 * @param orientation
	 */
	private void setOrientation(int orientation) {
		// Only a change of orientation does any work, and only hardware mode resizes the view
		// here.
		if(mOrientation == orientation) {
			return;
		}
		mOrientation = orientation;

		if(hwDecodeEnable()) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				int bmpH = mBmpHeight;
				int bmpW = mBmpWidth;
				if (0 == bmpW || 0 == bmpH) {
					return;
				}
				ViewGroup vp = (ViewGroup) getParent();
				int w, h;
				// A wide video fills the display width, e.g. width 1080 with a 1280x720 video
				// gives h = 1080*720/1280 = 607. A tall video takes the parent width as height,
				// e.g. 1080 with 720x1280 gives w = 607.
				if (bmpH < bmpW) {
					w = getContext().getResources().getDisplayMetrics().widthPixels;
					h = (w * bmpH) / bmpW;
				} else {
					h = vp.getWidth();
					w = (h * bmpW) / bmpH;
				}
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = w;
				lp.height = h;
				setLayoutParams(lp);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				setLayoutParams(lp);

			}
		}
	}

	/**
	 * Shrinks rendArea to the video's aspect ratio in portrait software mode; in landscape
	 * rendArea stays the whole drawing rect.
	 */
	protected void fixDrawableRectangle(int w, int h) {
		if (hwDecodeEnable()) {
			return;
		}
		getDrawingRect(rendArea);
		float osratio = rendArea.width() * 1.0f / rendArea.height();
		float fsratio = w * 1.0f / h;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			int drawableWidth  = rendArea.width();
			int drawableHeight = rendArea.height();

			// View wider-or-equal in ratio than the video means letterbox. E.g. a 1080x1920 view
			// with 1280x720 video gives rat 0.84375, fixedHeight 607 and a vertical inset of 656
			// on each side; otherwise equal side insets give pillarboxing.
			if (osratio <= fsratio) {
				float rat = (float) drawableWidth / w;
				int fixedHeight = (int) (h * rat);
				rendArea.inset(0, (drawableHeight - fixedHeight) / 2);
			} else {
				float rat = (float) drawableHeight / h;
				int fixedWidth = (int) (w * rat);
				rendArea.inset((drawableWidth - fixedWidth) / 2, 0);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void stopRend() {
		if (hwDecodeEnable()) {
			synchronized (this) {
				MediaCodec mc = mMediaCodec;
				if (null != mc) {
					// Fields are cleared before stop and release, so later pumps see null and skip
					// queuing; under the lock of the input loop, which then ends. Call this before
					// the hardware flag is cleared, or the codec is not released.
					mMediaCodec = null;
					mInputBuffers = null;
					mOutputBuffers = null;

					mc.stop();
					mc.release();
				}
			}
			// Puts the background drawable back on the view after the codec has stopped.
			final Drawable background = mVideoBackground;
			if (!mIsDestoryed) {
				if (null != background) {
					setBackgroundDrawable(background);
				}
			}
		} else {
			if (!mIsDestoryed) {

				SurfaceHolder holder = getHolder();
				Canvas c = holder.lockCanvas();
				if (c != null) {
					Drawable background = mVideoBackground;
					if (background != null) {
						// Black fill first so areas the background does not cover are cleared.
						c.drawARGB(255, 0, 0, 0);
						background.setBounds(0, 0, getWidth(), getHeight());
						background.draw(c);
					} else {
						c.drawARGB(255, 0, 0, 0);
					}
					holder.unlockCanvasAndPost(c);
				}
			}
			// Closed whether or not the surface is still there
			if (null != mDecoder) {
				mDecoder.setCallback(null);
				mDecoder.close();
			}
			// Closing the shared static decoder affects every instance of the view, and nulling it
			// makes pumpVideoFrame create a fresh one.
			if (sDecoder != null) {
				sDecoder.decoder_close();
				sDecoder = null;
			}
			if(mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Skipped while the surface is still being created; surfaceCreated handles that pass.
		if(!holder.isCreating()) {
			final int w, h;
			setOrientation(getContext().getResources().getConfiguration().orientation);
			// Falls back to the surface size when the bitmap size is not yet known (0).
			w = (0 == mBmpWidth) ?width : mBmpWidth;
			h = (0 == mBmpHeight) ? height : mBmpHeight;

			if (0 == w || 0 == h) {
				return;
			}
			// With a live codec the video is drawn by MediaCodec, so no letterbox rectangle is
			// needed.
			if (null == mMediaCodec) {
				fixDrawableRectangle(w, h);
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void surfaceCreated(SurfaceHolder holder) {
		mIsDestoryed = false;

		// In hardware mode the background is set on the view itself, since the surface belongs to
		// the codec.
		if (hwDecodeEnable()) {
			final Drawable background = mVideoBackground;
			if (null != background) {
				setBackground(background);
			}
		} else {
			Rect r = new Rect();
			getDrawingRect(r);
			if(mVideoBackground != null) {
				int iw = mVideoBackground.getIntrinsicWidth();
				int ih = mVideoBackground.getIntrinsicHeight();

				// Centres the drawable at its intrinsic size, e.g. a 200x200 image in a 1080x1920
				// view gets insets of 440 and 860, drawn over black.
				r.inset((r.width() - iw) / 2, (r.height() - ih) / 2);
				mVideoBackground.setBounds(r);
				Canvas canvas = holder.lockCanvas();
				canvas.drawARGB(255, 0, 0, 0);
				mVideoBackground.draw(canvas);
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Read by releaseBitmap, stopRend and the input loop of pumpVideoFrame, which stop drawing
		// or retrying once it is set.
		mIsDestoryed = true;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void pumpVideoFrame(Frame frame) throws InterruptedException {
		MediaCodec mc = mMediaCodec;
		mFrameIdx++;

        ByteBuffer[] inputBuffers = mInputBuffers;
        if(null != mc && null != inputBuffers) {
			final long timeout = 0;

			// The anchors are moved to now and this frame's timestamp every tenth frame, and
			// whenever stream time since the last anchor runs ahead of wall-clock time.
			long renderInterval = System.currentTimeMillis() - mFirstRendTime;
            long streamInterval = frame.timeStamp - mFirstTimestamp;
			if ((mFrameIdx % 10) == 0) {
				mFirstRendTime = System.currentTimeMillis();
				mFirstTimestamp = frame.timeStamp;
			}
            long sleep = streamInterval - renderInterval - timeout;
            if(sleep >= 0) {
            	if (sleep > 0) {
					if (sleep > 50) {
						sleep -= 10;
						mFirstRendTime = System.currentTimeMillis();
						mFirstTimestamp = frame.timeStamp;
					}
					mFirstRendTime = System.currentTimeMillis();
					mFirstTimestamp = frame.timeStamp;
				}
			}

            // A pending poll is answered from a key frame decoded separately to RGB_565. If
            // decoder creation, the size check or decoding fails, the method returns before this
            // frame is queued to MediaCodec.
            if(frame.isKeyFrame() && mPollDecodedFrameCallback != null) { // 只处理关键帧
				if(sDecoder == null) {
					if(mIsffmpegSupported) {
						sDecoder = new VideoDecoder();
					} else {
						sDecoder = new H264Decoder();
					}
					int result = sDecoder.decoder_create(null);
					if(result != 0){
						return;
					}
				}
				// Computed in long at two bytes per pixel so an overflowing product is rejected,
				// e.g. 1280x720 gives 1,843,200 bytes.
				long imageSize = (long) frame.width * frame.height * 2;
				if (frame.width <= 0 || frame.height <= 0 || imageSize > Integer.MAX_VALUE) {
					return;
				}
				ImageBuffer imageBuf = new ImageBuffer();
				imageBuf.width = frame.width;
				imageBuf.height = frame.height;
				imageBuf.mBuffer = new byte[(int) imageSize];
				int result = sDecoder.decodeFrame(frame, imageBuf.mBuffer);
				if(result != CRVideoDecoder.DECODE_SUCCESS) {
					return;
				}
				mPollDecodedFrameCallback.onDecodedFrame(imageBuf, Bitmap.Config.RGB_565);
				mPollDecodedFrameCallback = null;
			}

            // Repeats until the codec hands out an input buffer or the surface is destroyed. Each
            // pass also drains at most one output buffer.
            for(int inputBufIdx = -1; -1 == inputBufIdx && !mIsDestoryed; ) {
                synchronized (this) {
                    // Comparing with the field detects that stopRend released this codec since the
                    // local copy was taken.
                    if (mc != mMediaCodec) { // stopRend released it
                        return;
                    }
                    boolean isEof = false;
                    // An empty frame is queued with the end-of-stream flag.
                    if (0 == frame.length) {
                        isEof = true;
                    }

                    inputBufIdx = mc.dequeueInputBuffer(0);
                    if (inputBufIdx >= 0) {
                        ByteBuffer inputBuf = inputBuffers[inputBufIdx];
                        inputBuf.clear();

                        if (frame.length > inputBuf.remaining()) {
                            Log.e(TAG, String.format("frame is larger than buffer! %d>%d",
									frame.length,
                                    inputBuf.remaining()));
                            // An oversized frame is dropped, but the dequeued buffer is queued
                            // back empty so the codec does not lose it.
                            mc.queueInputBuffer(inputBufIdx, 0, 0, frame.timeStamp, 0);

                            return;
                        } else {
                            inputBuf.put(frame.data, frame.offset, frame.length);
                            // Rewinds the position; the codec reads by the offset and size passed
                            // to queueInputBuffer.
                            inputBuf.clear();
                            mc.queueInputBuffer(inputBufIdx, 0, frame.length,
									frame.timeStamp, isEof ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        }
                    } else {
                        Log.d(TAG, String.format("dequeueInputBuffer return %d", inputBufIdx));
                    }

                    MediaCodec.BufferInfo bufInfo = mBufferInfo;
                    int outputBufIdx = mc.dequeueOutputBuffer(bufInfo, 0);
                    mCurrentOutputBufferIdx = outputBufIdx;
                    if (outputBufIdx >= 0) {
                        ByteBuffer[] outputBuffers = mc.getOutputBuffers();
                        ByteBuffer outputBuf = outputBuffers[outputBufIdx];
                        // true renders the buffer onto the surface given in configCodec.
                        mc.releaseOutputBuffer(outputBufIdx, true);
                    } else {
                        // Negative results are status codes and are only logged.
                        switch (outputBufIdx) {
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
								Log.d(TAG, String.format("%s:%d:%s", "INFO_OUTPUT_FORMAT_CHANGED", frame.keyFrmFlg,
										mc.getOutputFormat()));
                                break;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
								Log.d(TAG, String.format("%s:%d", "INFO_OUTPUT_BUFFERS_CHANGED", frame.keyFrmFlg));
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
								Log.d(TAG, String.format("%s:%d", "INFO_TRY_AGAIN_LATER", frame.keyFrmFlg));
                                break;
                            default:
                                break;
                        }
                    }
                }//end synchronized
            }
		}
	}

	/**
	 * SneakyThrows lets the checked IOException from createDecoderByType escape as if unchecked,
	 * where pumpFrame does not catch it.
	 */
	@SneakyThrows
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initMediaCodec(Frame frame) {

		Assert.assertTrue(hwDecodeEnable());

		MediaCodec mc = MediaCodec.createDecoderByType("video/avc");

		configCodec(frame, mc, getHolder().getSurface());

		// configure must precede start, and the buffer arrays can only be fetched after start.
		mc.start();

		mInputBuffers = mc.getInputBuffers();
		mOutputBuffers = mc.getOutputBuffers();
		mBufferInfo = new MediaCodec.BufferInfo();

		// Published last so pumpVideoFrame and stopRend never see a codec that is not yet started.
		mMediaCodec = mc;

		mFirstRendTime = System.currentTimeMillis();
		mFirstTimestamp = frame.timeStamp;
		mFrameIdx = 0;
	}

	/**
	 * Finds a NAL unit after a 00 00 01 start code whose next byte has low four bits equal to type
	 * (7 and 8 in configCodec). It ends at the next 00 00 00 run and is copied to dst behind one
	 * extra zero, giving a four-byte start code. io_dstLen[0] is the capacity on entry and the
	 * length on return. The method returns 0 on success, -1 if none is found, -2 if no end is
	 * found and -3 if it does not fit.
	 */
	private static int getXPS(byte[] frame, int offset, int size, byte[] dst, int[] io_dstLen,
							  int type) {
		int stS = -1;
		int enS = -1;

		for (int i = offset; i < size - 4; i++) {
			if (0 == frame[i] && 0 == frame[i + 1] && 1 == frame[i + 2]) {
				if (type == (frame[i + 3] & 0xF)) {
					stS = i;
					break;
				}
			}
		}

		if (-1 != stS) {
			for (int i = stS + 4; i < size - 4; i++) {
				if (0 == frame[i] && 0 == frame[i + 1] && 0 == frame[i + 2]) {
					enS = i;
					break;
				}
			}

			if (-1 == enS) {
				return -2;
			} else if ((enS - stS + 1) > io_dstLen[0]) {
				return -3;
			} else {

				dst[0] = 0;
				// E.g. a start at 4 and an end at 20 copy 16 bytes to dst[1..16], and the length
				// becomes 17.
				System.arraycopy(frame, stS, dst, 1, enS - stS);
				io_dstLen[0] = enS - stS + 1;

				return 0;
			}
		} else {
			return -1;
		}
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void configCodec(Frame frame, MediaCodec decoder, Surface surface) {
		MediaFormat mf = new MediaFormat();

		// E.g. 1280x720 gives 737,280 bytes.
		mf.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (int) (frame.width * frame.height * 0.8));
		mf.setInteger(MediaFormat.KEY_WIDTH, frame.width);
		mf.setInteger(MediaFormat.KEY_HEIGHT, frame.height);

		// Parameter sets that do not fit in 128 bytes give -3 and are simply not set.
		byte[] cBuf = new byte[128];
		int[] lenA = new int[1];

		// Configure sps
		lenA[0] = cBuf.length;
		int result = getXPS(frame.data, frame.offset, frame.length, cBuf, lenA, 7);
		if (0 == result) {
			ByteBuffer sps = ByteBuffer.allocate(lenA[0]);
			sps.put(cBuf, 0, lenA[0]);
			// Rewinds to position 0 so the codec reads the whole parameter set.
			sps.clear();
			// csd-0 and csd-1 are set only when the SPS or PPS was found in the frame.
			mf.setByteBuffer("csd-0", sps);
		}

		// Configure pps
		lenA[0] = cBuf.length;
		result = getXPS(frame.data, frame.offset, frame.length, cBuf, lenA, 8);
		if (0 == result) {
			ByteBuffer pps = ByteBuffer.allocate(lenA[0]);
			pps.put(cBuf, 0, lenA[0]);
			pps.clear();
			mf.setByteBuffer("csd-1", pps);
		}

		mf.setString(MediaFormat.KEY_MIME, "video/avc");
		decoder.configure(mf, surface, null, 0);
	}

	@Override
	public  Bitmap acquireBitmap(VideoDecodeShell shell, int w, int h, ImageBuffer imageBuffer) {
		synchronized(this) {
			while (mBitmapLocked) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mBitmapLocked = true;
		}
		// The bitmap is reused at the same size and recreated as RGB_565 otherwise; null is
		// returned if allocation fails. mDecodedBuffer is replaced only when the bitmap is created
		// or resized.
		if(mBitmap == null) {
			try {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			} catch (Exception e) {
				e.printStackTrace();
				mBitmap = null;
			} catch (Error e) {
				e.printStackTrace();
				mBitmap = null;
			}

			mDecodedBuffer = imageBuffer;
			return mBitmap;
		}
		if(mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap.recycle();
			try {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			} catch (Exception e) {
				e.printStackTrace();
				mBitmap = null;
			} catch (Error e) {
				e.printStackTrace();
				mBitmap = null;
			}
			mDecodedBuffer = imageBuffer;
		}
		return mBitmap;
	}

	@Override
	public  void releaseBitmap(VideoDecodeShell shell, Bitmap bitmap) {
		// Clearing the flag and notifying wakes one thread waiting in acquireBitmap or
		// getLatestBitmap.
		mBitmapLocked = false;
		synchronized(this) {
			notify();
		}
		if (!mIsDestoryed) {
			SurfaceHolder holder = getHolder();
			Assert.assertNotNull(holder);
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				Rect r = holder.getSurfaceFrame();
				// Drawn stretched to the whole surface frame unless the surface was destroyed.
				canvas.drawBitmap(bitmap, null, r, null);

				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Returns null at once when nothing has been decoded. Otherwise it waits until no decoder
	 * holds the bitmap, and returns null with the interrupt flag restored if interrupted.
	 */
	private  ImageBuffer getLatestBitmap() {
		if(mDecodedBuffer == null) {
			return mDecodedBuffer;
		}
		synchronized(this) {
			while (mBitmapLocked) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
                    e.printStackTrace();
					return null;
				}
			}
		}
		return mDecodedBuffer;
	}

	/**
	 * The buffer may be null; config names the pixel layout of its bytes.
	 */
	public interface PollDecodedFrameCallback {
		public void onDecodedFrame(ImageBuffer buffer, Bitmap.Config config);
	}
}
