/*
 * Tests the connection screen, which moves the camera between its own hotspot and the user's home
 * network and brings the phone along. They reach the screen through SettingActivityTest's helpers.
 * Wi-Fi is shaped with ShadowWifiManager and Phone.join. Results are checked in the phone's
 * enabled network, CommonUtil's connection state and the saved wifi table. cameraBack runs after
 * each test because these tests leave the camera in station mode or with other settings.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static com.evroren.www.StandIns.cameraAsItCame;
import static com.evroren.www.activity.SettingActivityTest.online;
import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.row;
import static com.evroren.www.activity.SettingActivityTest.settings;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.GlobalVariableUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class SettingConnectActivityTest implements GlobalVariableUtil {

	@After
	public void cameraBack() throws Exception {
		cameraAsItCame();
	}

	/** Where the list shows ssid, or -1. */
	private static int position(ListView list, String ssid) {
		// A linear search over the adapter rather than the laid-out rows, so entries off screen
		// are found too; every item must be a WifiEntity.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((WifiEntity) list.getAdapter().getItem(i)).getSSID().equals(ssid))
				return i;
		}
		return -1;
	}

	@Test
	public void cameraJoinsTheHomeNetworkAndIsReachedThere() throws Exception {
		online();
		Context app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// The phone sees only the camera's hotspot and a neighbour; HomeNet is absent, so finding
		// it in the list below shows it came from the camera's own scan.
		wifi.setScanResults(Arrays.<ScanResult> asList(
				ShadowScanResult.newInstance("Evroren-ABCDE", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
				ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -70, 2412)));
		ActivityController<SettingActivity> c = settings();
		// Settings is only stopped, because the test resumes it later to read station mode back.
		c.pause().stop();
		ActivityController<SettingConnectActivity> connect = open(c.get(), R.id.as_connect_setting_rela,
				SettingConnectActivity.class);
		SettingConnectActivity sc = connect.get();

		// station mode on: the phone's networks and the camera's (1004/1005)
		sc.findViewById(R.id.settingConnectTurn).performClick();
		ListView list = (ListView) sc.findViewById(R.id.settingConnectWifiList);
		waitFor(() -> position(list, "HomeNet") >= 0 && position(list, "Neighbour") >= 0);
		int home = position(list, "HomeNet");
		// Tapping a network asks for its password with startActivityForResult; the recorded intent
		// is used to build the password screen by hand.
		list.performItemClick(row(list, home), home, home);
		ShadowActivity.IntentForResult asked = shadowOf(sc).getNextStartedActivityForResult();
		connect.pause().stop();
		ActivityController<SettingConnectInputPwdActivity> input = Robolectric
				.buildActivity(SettingConnectInputPwdActivity.class, asked.intent).setup();
		SettingConnectInputPwdActivity in = input.get();

		((EditText) in.findViewById(R.id.settingInputNameEdit)).setText("homepass");
		in.findViewById(R.id.settingInputConnect).performClick();
		// the camera takes the network (1106); the phone is told to join it as well
		waitFor(() -> wifi.getLastEnabledNetwork() != null);
		// WifiConfiguration keeps SSIDs in double quotes, hence the quoted expected value.
		assertEquals("\"HomeNet\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);
		// Joining the home network lets the app find the camera there, after which the password
		// screen finishes.
		Phone.join(Phone.HOME);
		// found on the home network and reconnected in station mode
		waitFor(in::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
		// 2 is the same state online() leaves, so the camera has been reached again, and HomeNet's
		// password is now stored.
		assertEquals(2, CommonUtil.getConnectionState(app));
		WifiEntity saved = CommonUtil.queryWifi(DatabaseUtil.getInstance(app), "HomeNet");
		assertEquals("homepass", saved.getPwd());
		input.pause().stop().destroy();

		// The password screen's result is handed to the connect screen explicitly before it
		// resumes, so it can show the chosen name.
		shadowOf(sc).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(in).getResultIntent());
		connect.restart().resume();
		assertEquals("HomeNet", text(sc, R.id.settingConnectName));
		connect.pause().stop().destroy();
		// the setting screen reads station mode from the camera and names the phone's network
		c.restart().resume();
		waitFor(() -> "1".equals(wifiInfoEntity.getWifi_mode()));
		waitFor(() -> text(c.get(), R.id.as_connects_state_tv).equals("HomeNet"));
		c.pause().stop().destroy();

		// the next time, the password is filled in from wifi_table
		input = Robolectric.buildActivity(SettingConnectInputPwdActivity.class, asked.intent).setup();
		assertEquals("homepass", text(input.get(), R.id.settingInputNameEdit));
		input.pause().stop().destroy();
	}

	@Test
	public void leavingWhileTheCamerasHotspotIsAwayStopsLookingForIt() throws Exception {
		online();
		SettingHelpActivityTest.stationMode();
		Context app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// the camera's own hotspot is not in range
		wifi.setScanResults(new ArrayList<ScanResult>(Collections.singletonList(
				ShadowScanResult.newInstance(Phone.HOME, "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412))));
		ActivityController<SettingActivity> c = settings();
		// Station mode must be read back as 1 before the connect screen opens, so that its toggle
		// offers the way back.
		waitFor(() -> "1".equals(wifiInfoEntity.getWifi_mode()));
		c.pause().stop();
		ActivityController<SettingConnectActivity> connect = open(c.get(), R.id.as_connect_setting_rela,
				SettingConnectActivity.class);

		// back to the camera's hotspot (1107)
		connect.get().findViewById(R.id.settingConnectTurn).performClick();
		// The wait ends once the connection state drops to -1 after the 1107 switch.
		waitFor(() -> CommonUtil.getConnectionState(app) == -1);
		connect.pause().stop().destroy();
		c.destroy();

		// it comes up once the user has left: the phone is not moved to it
		assertFalse(new Phone().runUntil(4000, () -> {
			// Each poll advances the main looper one second, so delayed work posted by the
			// departed screens gets to run; an enabled network would mean the phone was moved.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return wifi.getLastEnabledNetwork() != null;
		}));
	}

	@Test
	public void shortOrWrongPasswordIsNotUsed() throws Exception {
		online();
		Context app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// The stored entry is removed first so that the null check below shows the wrong password
		// was not saved.
		CommonUtil.deleteWifi(DatabaseUtil.getInstance(app), "HomeNet");
		// Built directly with the extras the connect screen passes, skipping the network list.
		Intent asked = new Intent(app, SettingConnectInputPwdActivity.class)
				.putExtra(SettingConnectActivity.WIFISSID, "HomeNet").putExtra(SettingConnectActivity.WIFITYPE, "2");
		ActivityController<SettingConnectInputPwdActivity> input = Robolectric
				.buildActivity(SettingConnectInputPwdActivity.class, asked).setup();
		SettingConnectInputPwdActivity in = input.get();
		EditText pwd = (EditText) in.findViewById(R.id.settingInputNameEdit);

		// empty or shorter than 8: the connect button does nothing
		for (String shortOne : new String[] { "", "homepas" }) {
			pwd.setText(shortOne);
			// Below 8 characters the button has no listener at all, so a tap cannot reach the
			// camera; homepas has 7.
			assertFalse(in.findViewById(R.id.settingInputConnect).hasOnClickListeners());
		}
		// a wrong one: the camera answers -1 and nothing changes
		pwd.setText("wrongpass");
		in.findViewById(R.id.settingInputConnect).performClick();
		// The sleep gives the camera's -1 answer time to arrive; idling the looper then runs its
		// handling.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(wifi.getLastEnabledNetwork());
		assertNull(CommonUtil.queryWifi(DatabaseUtil.getInstance(app), "HomeNet"));
		// The state stays 2 because the camera is still reachable where it was.
		assertEquals(2, CommonUtil.getConnectionState(app));
		input.pause().stop().destroy();
	}
}
