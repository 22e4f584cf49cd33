/*
 * Walks the app from launch to the live view the way a first-time user would, saving a screenshot
 * and printing the visible texts of each screen reached. Phone drives the screens and time. show
 * numbers each capture so the files sort in the order they were taken.
 */
package com.evroren.www;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.www.activity.VideoControlActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README "Start"; not part of the test run): the app as Android runs it, with the
 * stand-ins, through the first use as a user goes: the first screen, the guide, joining the camera's
 * Wi-Fi, the search and connect, the live view. Each screen it reaches is saved as target/start/*.png
 * and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	/**
	 * Capture counter, incremented before use so the first file is 01.
	 */
	private int shots;

	@Test
	public void start() throws IOException {
		StandIns.start();
		Phone phone = new Phone();
		show(phone.launch());
		phone.tap(R.id.splashConnectLayout);
		show(phone.top());
		phone.tap(R.id.guideUserWifi);
		show(phone.top());
		ListView list = (ListView) phone.top().findViewById(R.id.settingConnectLVW);
		// Taps the list's first row as a user would, which brings up the key dialog read below.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Gives the main looper time to show the dialog before getLatestDialog reads it.
		phone.run(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.stationPwdInputEdt)).setText("12345678");
		show("password", dialog.getWindow().getDecorView());
		dialog.findViewById(R.id.stationPwdSure).performClick();
		// Allows up to 20 s of real time for the join, the search and the connect to reach
		// VideoControlActivity.
		assertTrue("the live view opens",
				phone.runUntil(20000, () -> phone.top() instanceof VideoControlActivity));
		// Lets the live view run a second longer before it is captured.
		phone.run(1000);
		show(phone.top());
	}

	private void show(Activity a) throws IOException {
		show(a.getClass().getSimpleName(), a.getWindow().getDecorView());
	}

	private void show(String name, View v) throws IOException {
		// For example, the third capture, of WifiConnectActivity, is written as
		// target/start/03-WifiConnectActivity.png.
		File png = new File("target/start", String.format("%02d-%s.png", ++shots, name));
		png.getParentFile().mkdirs();
		// Sized from the view's laid-out bounds; a view with zero width or height makes
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + png + ")");
		print(v);
	}

	private static void print(View v) {
		// An invisible or gone view is skipped together with its whole subtree, so hidden texts
		// never print.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
