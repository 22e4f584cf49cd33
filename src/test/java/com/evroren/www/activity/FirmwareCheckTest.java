/*
 * Checks the camera firmware update flow: the launch screen offering new firmware, the
 * BridgeService fetching the file once the network is back, and the version comparison in
 * FormatUtil. Every test starts with StandIns.start() and the phone on the HOME network.
 * offerFromGuideScreen() is package-visible so that other tests can reach the firmware offer the
 * same way.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.FormatUtil;
import com.evroren.www.util.SharePreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
	/**
	 * Relative to the test's working directory; the download must end up byte-for-byte equal to
	 * this file.
	 */
	static final File SERVER_FILE = new File("stubs/server/www/files/firmware.bin");

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandIns.start();
		Phone.join(Phone.HOME);
	}

	@Test
	public void guideScreenFindsNewFirmwareOnTheServer() throws Exception {
		Intent offer = offerFromGuideScreen();
		AppFirmwareEntity entity = (AppFirmwareEntity) offer.getSerializableExtra("fireware_entity");
		assertEquals("48.200.192.14", entity.version);
		// The info came from the server stand-in the setting points at
		assertEquals(System.getProperty("evroren.server"), "http://" + entity.download_server);
	}

	@Test
	public void bridgeServiceFetchesNewFirmwareWhenNetworkReturns() throws Exception {
		// Deleted first, so the length check can only pass through a new download.
		File target = new File(ConstantUtil.UpdateUrl + "firmware.bin");
		target.delete();
		// Stores the older camera version and turns the update setting on, the state in which a
		// download is wanted.
		SharePreferencesUtil.appFirmwareVersionOperate(app, 1, new AppFirmwareEntity("48.200.192.13"), true);
		SharePreferencesUtil.putBoolean(app, "pref_fireware_update_status", true);
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		// Puts the app's only process at cached importance, that is, in the background.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));

		// Joining the home network again is the network returning that sets off the fetch.
		Phone.join(Phone.HOME);
		// Compares lengths first so that waitFor() ends once the whole file is written, then
		// checks the bytes.
		waitFor(() -> target.length() == SERVER_FILE.length());
		assertArrayEquals(Files.readAllBytes(SERVER_FILE.toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void firmwareIsNewOnlyWhenItsVersionIsHigher() {
		// 1 means the second version is newer, 0 means equal or older, and -1 means one of the
		// versions is null or not numeric.
		assertEquals(1, FormatUtil.isNewFirmwareVersion("48.200.192.13", "48.200.192.14"));
		assertEquals(0, FormatUtil.isNewFirmwareVersion("48.200.192.14", "48.200.192.14"));
		assertEquals(0, FormatUtil.isNewFirmwareVersion("48.200.192.15", "48.200.192.14"));
		assertEquals(-1, FormatUtil.isNewFirmwareVersion(null, "48.200.192.14"));
		assertEquals(-1, FormatUtil.isNewFirmwareVersion("48.200.192.13", "48.200.192.x"));
	}

	/**
	 * The launch screen on a home network, the app up to date and the camera's version known from
	 * the settings: the new-version note, tapped, opens the firmware offer (the returned intent).
	 */
	static Intent offerFromGuideScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Version code 2 makes the app count as up to date, so the note is about the camera's
		// firmware.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SharePreferencesUtil.appFirmwareVersionOperate(app, 1, new AppFirmwareEntity("48.200.192.13"), true);
		ActivityController<GuideNextConnectActivity> guide = Robolectric.buildActivity(GuideNextConnectActivity.class)
				.setup();
		TextView note = (TextView) guide.get().findViewById(R.id.splashNewVersion);
		waitFor(() -> guide.get().findViewById(R.id.splashNewVersionLayout).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.updateDiscoverNew), note.getText().toString());
		guide.get().findViewById(R.id.splashNewVersionLayout).performClick();
		// The screen is paused and stopped before the next started activity is read.
		guide.pause().stop();
		Intent offer = shadowOf(guide.get()).getNextStartedActivity();
		assertEquals(GuideFirmwareUpdateActivity.class.getName(), offer.getComponent().getClassName());
		return offer;
	}
}
