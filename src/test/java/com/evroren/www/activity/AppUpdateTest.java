/*
 * Tests the app-update path. The guide screen advertises a newer version, and the download screen
 * fetches it from the server started by StandIns and hands the file to the package installer.
 * AppUpgradeService reports a broken download in its notification. The activities are driven
 * directly through controllers, and the intents they start are read back from their shadows
 * instead of being opened.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.AppVersionEntity;
import com.evroren.www.service.AppUpgradeService;
import com.evroren.www.util.ConstantUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Test
	public void newerAppIsDownloadedAndHandedToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns.start();
		// The phone is on HOME, not the camera hotspot, when the guide screen starts.
		Phone.join(Phone.HOME);
		File apk = new File(ConstantUtil.UpdateUrl + "2_evroren.apk");
		// Removed first so the byte comparison at the end cannot pass on a file left by an earlier
		// run.
		apk.delete();
		ActivityController<GuideNextConnectActivity> guide = Robolectric.buildActivity(GuideNextConnectActivity.class)
				.setup();
		waitFor(() -> guide.get().findViewById(R.id.splashNewVersionLayout).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.updateAppHaveNewVersion),
				((TextView) guide.get().findViewById(R.id.splashNewVersion)).getText().toString());
		guide.get().findViewById(R.id.splashNewVersionLayout).performClick();
		guide.pause().stop();
		// The guide is paused and stopped as when a new screen covers it; the intent it started is
		// reused for both download screens below.
		Intent open = shadowOf(guide.get()).getNextStartedActivity();

		// The user backs out of the download at once: it stops with the screen, nothing is installed
		ActivityController<GuideAppDownloadActivity> left = Robolectric.buildActivity(GuideAppDownloadActivity.class, open)
				.setup();
		left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(left.get().isFinishing());
		left.pause().stop().destroy();
		// A fresh Phone drives the looper for 3 s. It has no screens, so it only checks that the
		// destroyed screen starts no further activity.
		assertFalse(new Phone().runUntil(3000, () -> shadowOf(left.get()).peekNextStartedActivity() != null));

		ActivityController<GuideAppDownloadActivity> download = Robolectric
				.buildActivity(GuideAppDownloadActivity.class, open).setup();
		waitFor(() -> download.get().findViewById(R.id.updateDownloadFinishLayout).getVisibility() == View.VISIBLE);
		// Advances the looper 2 s so that work posted after the finish layout appears runs before
		// the started intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent install = shadowOf(download.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/files/app.apk")), Files.readAllBytes(apk.toPath()));
		assertTrue(download.get().isFinishing());
	}

	@Test
	public void failedUpdateDownloadIsPostedInTheStatusBar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 picks a free port; until accept is called, incoming connections wait in the
		// backlog of 50.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AppVersionEntity version = new AppVersionEntity("2", "1.1",
				"http://127.0.0.1:" + server.getLocalPort() + "/files/app.apk", "", "");
		// Flags 0 and start id 1, as the system would pass for a first start.
		Robolectric.buildService(AppUpgradeService.class, new Intent().putExtra("version", version)).create()
				.startCommand(0, 1);
		NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long shown = bar.getActiveNotifications()[0].getPostTime();
		// The clock moves 1 s, so a repost is told apart from the first notification by a strictly
		// later post time.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// the server drops the download
		new Thread(() -> {
			try {
				while (true) {
					// Each connection is closed at once; accept throws once the socket is closed,
					// which ends the thread.
					server.accept().close();
				}
			} catch (IOException closed) {
			}
		}).start();
		waitFor(() -> bar.getActiveNotifications()[0].getPostTime() > shown);
		server.close();
		assertEquals(app.getString(R.string.downloadFail),
				bar.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
