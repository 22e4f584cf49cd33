package com.jalnotro.ah264decode.util;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.jalnotro.ah264decode.varender.RenderSurfaceView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDecodeShellTest {
	@Test
	public void jpegFrameIsDecodedIntoTheViewsBitmap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_ffmpeg_decode_status", 0).commit();
		RenderSurfaceView view = new RenderSurfaceView(context);
		view.mHWDecodeEnable = false;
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
		assertTrue(Integer.toHexString(pixel), (pixel >> 11) > 28 && ((pixel >> 5) & 0x3F) < 8 && (pixel & 0x1F) < 4);
		view.stopRend();
	}
}
