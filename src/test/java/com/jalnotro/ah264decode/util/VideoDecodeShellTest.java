/*
 * Feeds frames to RenderSurfaceView through pumpFrame and reads the results back, either with
 * pollDecodedFrame or from a registered MediaCodec decoder. The two tests store different values
 * under key_ffmpeg_decode_status and expect different paths. With 0, a JPEG frame is decoded into
 * a 64 x 48 RGB 565 buffer; with 1, the frame's payload goes to the video/avc decoder. Both turn
 * mHWDecodeEnable off and expect initRender to return 0 before any frame is pumped.
 */
package com.jalnotro.ah264decode.util;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.jalnotro.ah264decode.varender.RenderSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDecodeShellTest {
	@Test
	public void jpegFrameIsDecodedIntoTheViewsBitmap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_ffmpeg_decode_status", 0).commit();
		RenderSurfaceView view = new RenderSurfaceView(context);
		view.mHWDecodeEnable = false;
		// Threads alive before initRender are recorded so that the decoder thread it starts can be
		// told apart later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertEquals(0, view.initRender(context, 0));

		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Frame frame = new Frame();
		frame.data = jpeg.toByteArray();
		frame.length = frame.data.length;
		view.pumpFrame(frame);

		final ImageBuffer[] decoded = new ImageBuffer[1];
		waitFor(() -> {
			view.pollDecodedFrame(new RenderSurfaceView.PollDecodedFrameCallback() {
				@Override
				public void onDecodedFrame(ImageBuffer buffer, Bitmap.Config config) {
					decoded[0] = buffer;
				}
			});
			return decoded[0] != null;
		});
		assertEquals(64, decoded[0].width);
		assertEquals(48, decoded[0].height);
		// RGB 565, low byte first: pure red is 0xF800
		int pixel = (decoded[0].mBuffer[0] & 0xFF) | (decoded[0].mBuffer[1] & 0xFF) << 8;
		// Red takes the top 5 bits, green the middle 6 and blue the low 5. JPEG loss is allowed
		// for: red above 28 of 31 with small green and blue passes, and a failure reports the
		// pixel in hex.
		assertTrue(Integer.toHexString(pixel), (pixel >> 11) > 28 && ((pixel >> 5) & 0x3F) < 8 && (pixel & 0x1F) < 4);

		// The screen goes away: its surface first, then the view stops; the decoding stops too
		Thread decoding = decoderThread(before);
		view.surfaceDestroyed(view.getHolder());
		view.stopRend();
		waitFor(() -> !decoding.isAlive());
	}

	@Test
	public void aFrameAtAnOffsetReachesTheDecoderAsItsPayload() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_ffmpeg_decode_status", 1).commit();
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		// The registered decoder copies every input buffer it receives into decoded, so the test
		// sees exactly the bytes handed to MediaCodec.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
			byte[] got = new byte[in.remaining()];
			in.get(got);
			decoded.write(got, 0, got.length);
		}));
		RenderSurfaceView view = new RenderSurfaceView(context);
		view.mHWDecodeEnable = false;
		assertEquals(0, view.initRender(context, 0));

		// The camera's buffer holds the frame after 8 other bytes
		byte[] payload = { 0, 0, 0, 1, 0x65, 0x11, 0x22, 0x33 };
		Frame frame = new Frame();
		frame.data = new byte[8 + payload.length];
		System.arraycopy(payload, 0, frame.data, 8, payload.length);
		// An offset of 8 and a length of 8 mark the payload. The eight leading zero bytes must not
		// reach the decoder, so decoded must equal payload exactly.
		frame.offset = 8;
		frame.length = payload.length;
		frame.width = 16;
		frame.height = 16;
		frame.keyFrmFlg = 1;
		view.pumpFrame(frame);
		waitFor(() -> decoded.size() > 0);
		assertArrayEquals(payload, decoded.toByteArray());
		view.stopRend();
	}

	/**
	 * Picks the thread named VideoDecodeShell that was not in the earlier snapshot, and fails if
	 * the render setup started none.
	 */
	private static Thread decoderThread(Set<Thread> before) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("VideoDecodeShell") && !before.contains(t)) {
				return t;
			}
		}
		throw new AssertionError("no decoder thread");
	}
}
