package com.evroren.www.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.FormatUtil;
import com.evroren.www.util.SharePreferencesUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
	static final File SERVER_FILE = new File("stubs/server/www/files/firmware.bin");

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandIns.start();
		phoneOn("HomeNet");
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
		File target = new File(ConstantUtil.UpdateUrl + "firmware.bin");
		target.delete();
		SharePreferencesUtil.appFirmwareVersionOperate(app, 1, new AppFirmwareEntity("48.200.192.13"), true);
		SharePreferencesUtil.putBoolean(app, "pref_fireware_update_status", true);
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));

		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				wifiConnected()));
		waitFor(() -> target.length() == SERVER_FILE.length());
		assertArrayEquals(Files.readAllBytes(SERVER_FILE.toPath()), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void firmwareIsNewOnlyWhenItsLastFieldIsHigher() {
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
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SharePreferencesUtil.appFirmwareVersionOperate(app, 1, new AppFirmwareEntity("48.200.192.13"), true);
		ActivityController<GuideNextConnectActivity> guide = Robolectric.buildActivity(GuideNextConnectActivity.class)
				.setup();
		TextView note = (TextView) guide.get().findViewById(R.id.splashNewVersion);
		waitFor(() -> guide.get().findViewById(R.id.splashNewVersionLayout).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.updateDiscoverNew), note.getText().toString());
		guide.get().findViewById(R.id.splashNewVersionLayout).performClick();
		guide.pause().stop();
		Intent offer = shadowOf(guide.get()).getNextStartedActivity();
		assertEquals(GuideFirmwareUpdateActivity.class.getName(), offer.getComponent().getClassName());
		return offer;
	}

	static NetworkInfo wifiConnected() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
	}

	/** The phone joined the Wi-Fi network ssid. */
	static void phoneOn(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiConnected());
		shadowOf(cm).setActiveNetworkInfo(wifiConnected());
	}

	/** The camera as the app's connect path leaves it known: the library set up, its row, pref_did. */
	static void knownCamera() {
		Application app = RuntimeEnvironment.getApplication();
		NativeCaller.Init();
		DatabaseUtil db = DatabaseUtil.getInstance(app).open();
		db.deleteCamera(NativeCaller.DID);
		db.createCamera("", NativeCaller.DID, "admin", "");
		db.close();
		SharePreferencesUtil.putRecoverFile(app, "pref_did", NativeCaller.DID);
	}

	/** Connects the known camera as the app does, and waits until it is online. */
	static void connectCamera() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		knownCamera();
		NativeCaller.StartPPPP(NativeCaller.DID, "admin", "", 1, "");
		waitFor(() -> CommonUtil.getCurrentDeviceStatus(app).getCameraStatus() == 2);
	}

	/** Puts the camera back on 48.200.192.13 through its upgrade CGI, for the tests that follow. */
	static void restoreCameraFirmware() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(NativeCaller.baseUrl() + "/upgrade_fireware.cgi")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("firmware 48.200.192.13 image".getBytes());
		}
		assertEquals(200, c.getResponseCode());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
