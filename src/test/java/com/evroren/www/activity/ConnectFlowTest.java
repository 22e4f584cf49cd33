/*
 * Drives the connect flow through Phone and StandIns: the guide, the app's Wi-Fi list and key
 * dialog, the hub GuideNextConnectActivity, and the live view. Phone joins a network only when the
 * app enables a configuration matching a RANGE key. The camera's answers come back through the
 * BridgeService bound in StandIns.start. So each test reaches its states by tapping and running
 * the phone, then checks the database row and the preferences the app kept, and ends with home to
 * stop the shown screen.
 */
package com.evroren.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import object.nvs.client.BridgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** From the first screen to the guide, whose start readies the camera library. */
	static Phone startApp() {
		Phone phone = new Phone();
		phone.launch();
		phone.tap(R.id.splashConnectLayout);
		return phone;
	}

	/** Picks the camera's hotspot in the Wi-Fi list and enters its key. */
	static void pickHotspot(Phone phone, String key) {
		// Expects the hotspot as the list's first row; tapping that row brings up the key dialog.
		ListView list = (ListView) phone.top().findViewById(R.id.settingConnectLVW);
		assertEquals(Phone.HOTSPOT, ((WifiEntity) list.getItemAtPosition(0)).getSSID());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.stationPwdInputEdt)).setText(key);
		dialog.findViewById(R.id.stationPwdSure).performClick();
		// Lets the work posted by the confirm tap run.
		phone.run(100);
	}

	private int status(String did) {
		DatabaseUtil db = DatabaseUtil.getInstance(app).open();
		Cursor c = db.fetchSingleCameras(did);
		// Returns -2 when the did has no row, otherwise that row's status column.
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -2;
		c.close();
		db.close();
		return status;
	}

	private String prefDid() {
		return SharePreferencesUtil.getRecoverFile(app, "pref_did", "");
	}

	/** The hub as a screen opens it when the camera is offline. */
	private void openHub(Phone phone, boolean launchMode) {
		CommonUtil.checkOnlineMethord(phone.top(), launchMode);
		phone.run(100);
		assertTrue(phone.top() instanceof GuideNextConnectActivity);
	}

	@Test
	public void firstUseJoinsTheCameraHotspotFindsTheCameraAndOpensTheLiveView() throws Exception {
		StandIns.start();
		Phone phone = startApp();
		phone.tap(R.id.guideUserWifi);
		assertTrue(phone.top() instanceof WifiConnectActivity);
		pickHotspot(phone, "12345678");

		// The join happens in Phone.step, because the key matches the hotspot's row in RANGE.
		assertTrue(phone.runUntil(10000, () -> phone.top() instanceof VideoControlActivity));
		assertTrue(CommonUtil.getSSID(app).contains(Phone.HOTSPOT));
		assertEquals(NativeCaller.DID, prefDid());
		// The search saved the found camera's did and left its row at status 2.
		assertEquals(2, status(NativeCaller.DID));
		phone.home();
	}

	@Test
	public void aWrongHotspotKeyIsForgottenAfterTheTimeoutAndAskedForAgain() throws Exception {
		StandIns.start();
		Phone phone = startApp();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		phone.tap(R.id.guideUserWifi);
		pickHotspot(phone, "87654321");

		// Not joined: 15 s on, the attempt times out and the phone forgets the wrong key
		assertTrue(phone.runUntil(20000, () -> wifi.getConfiguredNetworks().isEmpty()));
		assertTrue(phone.top() instanceof WifiConnectActivity);
		pickHotspot(phone, "12345678");
		assertTrue(phone.runUntil(10000, () -> phone.top() instanceof VideoControlActivity));
		phone.home();
	}

	@Test
	public void backInTheAppTheListShowsWhatItHoldsAndAnOpenHotspotThatTimesOutIsForgotten() throws Exception {
		StandIns.start();
		Phone phone = startApp();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		phone.tap(R.id.guideUserWifi);
		ListView list = (ListView) phone.top().findViewById(R.id.settingConnectLVW);
		// Of the two networks in range, the list shows one row.
		assertTrue(phone.runUntil(5000, () -> list.getChildCount() == 1));

		// Away from the app, a camera with an open hotspot comes in range; back, the list is rebuilt
		phone.home();
		// Copied so the networks already in range stay alongside the new open one, whose [ESS]
		// capabilities carry no security.
		List<ScanResult> scan = new ArrayList<ScanResult>(wifi.getScanResults());
		scan.add(ShadowScanResult.newInstance("Evroren-OPEN", "00:1a:2b:3c:4d:9", "[ESS]", -40, 2412));
		shadowOf(wifi).setScanResults(scan);
		phone.returnToApp();
		phone.run(100);
		// Right after the return, the child count equals the adapter's count, so the view matches
		// what the adapter holds.
		assertEquals(list.getAdapter().getCount(), list.getChildCount());
		// The rescan then adds the open hotspot as a second row within 6 s.
		assertTrue(phone.runUntil(6000, () -> list.getChildCount() == 2));
		int open = 0;
		while (!"Evroren-OPEN".equals(((WifiEntity) list.getItemAtPosition(open)).getSSID())) {
			open++;
		}
		list.performItemClick(list.getChildAt(open), open, list.getItemIdAtPosition(open));
		// Tapping the open network adds it at once as a single configured network.
		assertEquals(1, wifi.getConfiguredNetworks().size());

		// It does not let the phone in: 15 s on, the attempt times out and its network is forgotten
		assertTrue(phone.runUntil(20000, () -> wifi.getConfiguredNetworks().isEmpty()));
		phone.home();
	}

	@Test
	public void hubReconnectsOnTheHotspotAndOnTheHomeNetworkAndOpensThePhoneAlbum() throws Exception {
		StandIns.start();
		Phone phone = startApp();
		StandIns.knownCamera(NativeCaller.DID);
		Phone.join(Phone.HOTSPOT);
		openHub(phone, false);
		phone.tap(R.id.guideLocalFile);
		assertTrue(phone.top() instanceof ContentListImgsActivity);
		// The local album opens with enter_tag 3; back returns to the hub for the connect tap.
		assertEquals(3, phone.top().getIntent().getIntExtra("enter_tag", 0));
		phone.back();

		phone.tap(R.id.splashConnect);
		assertTrue(phone.runUntil(5000, () -> phone.top() instanceof VideoControlActivity));
		assertEquals(2, status(NativeCaller.DID));

		// The camera has joined the home network (station mode) and is lost; the phone is at home too
		SharePreferencesUtil.putBoolean(app, "pref_device_connected_mode", true);
		// The stored status is recomputed with station mode on, before the phone moves to HOME.
		CommonUtil.updateDeviceStatus(app, NativeCaller.DID, DatabaseUtil.getInstance(app));
		Phone.join(Phone.HOME);
		Activity live = phone.top();
		openHub(phone, true);
		phone.tap(R.id.splashConnect);
		// Reconnecting finishes the hub and brings back the same live activity instance instead of
		// opening a new one.
		assertTrue(phone.runUntil(5000, () -> phone.top() == live));
		assertEquals(2, status(NativeCaller.DID));
		phone.home();
	}

	@Test
	public void shortKeyWrongDidAndNoAnswerLeaveTheUserWhereTheyWere() throws Exception {
		BridgeService service = StandIns.start();
		Phone phone = startApp();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

		// A hotspot key under 8 characters: a tip, nothing joined
		phone.tap(R.id.guideUserWifi);
		pickHotspot(phone, "1234567");
		assertEquals(app.getString(R.string.settingInputTips),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		// No configuration was enabled, so Phone had nothing to join.
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
		assertTrue(phone.top() instanceof WifiConnectActivity);
		phone.back();

		// A did no camera has: the camera refuses it, the app forgets it
		StandIns.knownCamera("EVRO-000009-WRONG");
		Phone.join(Phone.HOTSPOT);
		openHub(phone, true);
		phone.tap(R.id.splashConnect);
		// The refused did is cleared from pref_did within 3 s, and the connecting dialog is gone.
		assertTrue(phone.runUntil(3000, () -> prefDid().isEmpty()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(phone.top() instanceof GuideNextConnectActivity);

		// No answer within the time (station mode): the app gives up and leaves station mode
		StandIns.knownCamera(NativeCaller.DID);
		SharePreferencesUtil.putBoolean(app, "pref_device_connected_mode", true);
		Phone.join(Phone.HOME);
		// Cuts the camera's callbacks so that no answer reaches the app. The finally block
		// restores the service, because the camera lives for the whole JVM and later tests need
		// its answers.
		NativeCaller.PPPPSetCallbackContext(null);
		try {
			phone.tap(R.id.splashConnect);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The dialog closes once the app gives up waiting, within 10 s of real time.
			assertTrue(phone.runUntil(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		} finally {
			NativeCaller.PPPPSetCallbackContext(service);
		}
		// The default here is true, so false proves the app wrote station mode off.
		assertFalse(SharePreferencesUtil.getBoolean(app, "pref_device_connected_mode", true));
		assertEquals("", prefDid());
		assertTrue(phone.top() instanceof GuideNextConnectActivity);
		phone.home();
	}
}
