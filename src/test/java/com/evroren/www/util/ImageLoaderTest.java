/*
 * Checks that ImageLoader decodes a local file into a smaller ImageView. A 400 x 400 PNG is
 * written to the cache directory and loaded into a 100 x 100 view, and the bitmap shown must be
 * 100 pixels wide.
 */
package com.evroren.www.util;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Test
	public void localPictureIsShownSampledToTheView() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new LayoutParams(100, 100));

		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(file.getPath(), view, false, true);
		// waitFor covers a drawable that is set after loadImage has returned.
		waitFor(() -> view.getDrawable() != null);
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
