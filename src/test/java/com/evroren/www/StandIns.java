/*
 * Gives the app its outside world. start runs the server once per JVM, publishes its base URL and
 * the camera's as system properties, and binds one BridgeService for every bindService call on
 * that component. knownCamera, cameraOnline and cameraAsItCame build on one another to bring the
 * camera into a known state.
 */
package com.evroren.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Application;
import android.content.ComponentName;

import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.StartCameraThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import object.nvs.client.BridgeService;
import server.ServerStandIn;
import vstc2.nativecaller.NativeCaller;

/**
 * Sets up what Android and the outside world give the app: the addresses it names pointed at the
 * server stand-in (stubs/server/www) and the camera stand-in's HTTP server, and one BridgeService
 * that the screens bind as Android would. The camera stand-in lives for the whole JVM: tests that
 * change it put it back with cameraAsItCame().
 */
public final class StandIns {
	/**
	 * Base URL returned by ServerStandIn.start; null until the first start.
	 */
	private static String server;

	private StandIns() {
	}

	/**
	 * Synchronized so that two callers cannot both start a server; later calls reuse the URL but
	 * still set up a fresh BridgeService.
	 */
	public static synchronized BridgeService start() throws IOException {
		if (server == null) {
			server = ServerStandIn.start(new File("stubs/server/www"));
		}
		System.setProperty("evroren.server", server);
		System.setProperty("evroren.camera", NativeCaller.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		BridgeService service = Robolectric.setupService(BridgeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
		return service;
	}

	/** A camera used before, offline, as the app keeps it: the library set up, its row, pref_did. */
	public static void knownCamera(String did) {
		Application app = RuntimeEnvironment.getApplication();
		NativeCaller.Init();
		DatabaseUtil db = DatabaseUtil.getInstance(app).open();
		// Deleting first leaves a single row for the did, however often this runs.
		db.deleteCamera(did);
		db.createCamera(Phone.HOTSPOT, did, "admin", "");
		db.close();
		SharePreferencesUtil.putRecoverFile(app, "pref_did", did);
	}

	/** The camera connected as the app's connect path does it (pref_ssid kept on its hotspot), once online. */
	public static void cameraOnline() {
		Application app = RuntimeEnvironment.getApplication();
		knownCamera(NativeCaller.DID);
		// pref_ssid is recorded only while the phone's SSID holds the hotspot name prefix.
		if (CommonUtil.getSSID(app).contains("Evroren")) {
			SharePreferencesUtil.putRecoverFile(app, "pref_ssid", CommonUtil.getSSID(app));
		}
		// run() executes on this thread rather than through start(), so the connect request is
		// made before the wait begins.
		new StartCameraThread(NativeCaller.DID, "admin", "").run();
		// Waits, advancing the looper and real time, until getConnectionState reports 2.
		Phone.waitFor(() -> CommonUtil.getConnectionState(app) == 2);
	}

	/** The camera back as it came: firmware 48.200.192.13, its own hotspot Evroren-ABCDE, key 12345678. */
	public static void cameraAsItCame() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(NativeCaller.baseUrl() + "/upgrade_fireware.cgi")
				.openConnection();
		// Writing output turns the request into a POST that carries the image as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("firmware 48.200.192.13 image".getBytes());
		}
		assertEquals(200, c.getResponseCode());
		cameraOnline();
		// With the camera online, sends command 1107 to set the hotspot SSID back to
		// Phone.HOTSPOT, together with its auth type and key.
		CommonUtil.sendCommand(NativeCaller.DID, "1107", "ap_wifi_ssid", Phone.HOTSPOT, "ap_wifi_authtype", "1",
				"ap_wifi_wpa_psk", "12345678");
	}
}
