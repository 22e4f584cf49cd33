/*
 * Tests renaming the camera's hotspot and changing its password from settings. The camera is sent
 * the new values and comes up under the new name; the app then moves the phone onto it and
 * reconnects. Invalid entries must be stopped before anything is sent, and a password the camera
 * refuses must be reported. Scan results and the phone's network come from ShadowWifiManager and
 * Phone.join. cameraBack restores the camera's hotspot after each test.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static com.evroren.www.StandIns.cameraAsItCame;
import static com.evroren.www.activity.SettingActivityTest.online;
import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.settings;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class SettingHotspotActivityTest implements GlobalVariableUtil {

	@After
	public void cameraBack() throws Exception {
		cameraAsItCame();
	}

	@Test
	public void renamedHotspotIsRejoinedAndTheCameraReached() throws Exception {
		online();
		Context app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		ActivityController<SettingActivity> c = settings();
		c.pause().stop();
		ActivityController<SettingHotspotActivity> spot = open(c.get(), R.id.as_hotspot_rela,
				SettingHotspotActivity.class);
		SettingHotspotActivity h = spot.get();
		// The name field shows ABCDE while the hotspot row shows the full name, so the fixed
		// prefix is added by the app.
		assertEquals("ABCDE", text(h, R.id.settingInputNameEdit));
		assertEquals("12345678", text(h, R.id.settingSpotOpenPwd));

		((EditText) h.findViewById(R.id.settingInputNameEdit)).setText("HOME1");
		h.findViewById(R.id.moreHelpSend).performClick();
		// the camera takes the name (1107) and comes up under it
		wifi.setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("Evroren-HOME1", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
		waitFor(() -> wifi.getLastEnabledNetwork() != null);
		WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		// Both SSID and key are quoted in WifiConfiguration; the key is the old one because only
		// the name was edited.
		assertEquals("\"Evroren-HOME1\"", joined.SSID);
		assertEquals("\"12345678\"", joined.preSharedKey);
		Phone.join("Evroren-HOME1");
		// found on the renamed hotspot and reconnected
		waitFor(h::isFinishing);
		assertEquals(2, CommonUtil.getConnectionState(app));
		// The network the app reconnected on is saved as pref_ssid.
		assertEquals(CommonUtil.getSSID(app), SharePreferencesUtil.getRecoverFile(app, "pref_ssid", ""));
		spot.pause().stop().destroy();

		c.restart().resume();
		// Resuming settings rereads the camera's hotspot name, which must now be the new one.
		waitFor(() -> "Evroren-HOME1".equals(wifiInfoEntity.getAp_wifi_ssid()));
		c.pause().stop().destroy();
	}

	@Test
	public void afterAFirstUseFromNoNetworkTheRenamedHotspotIsRejoined() throws Exception {
		StandIns.start();
		Context app = RuntimeEnvironment.getApplication();
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// The phone is on no network: Android reports "<unknown ssid>"
		assertEquals(WifiManager.UNKNOWN_SSID, CommonUtil.getSSID(app));
		// ConnectFlowTest's helpers walk the app through first-time setup on the hotspot; 10
		// seconds are allowed to reach the live view.
		Phone phone = ConnectFlowTest.startApp();
		phone.tap(R.id.guideUserWifi);
		ConnectFlowTest.pickHotspot(phone, "12345678");
		assertTrue(phone.runUntil(10000, () -> phone.top() instanceof VideoControlActivity));
		phone.tap(R.id.setting);
		SettingActivity settings = (SettingActivity) phone.top();
		waitFor(() -> text(settings, R.id.as_hotspot_tv).equals(Phone.HOTSPOT));
		phone.tap(R.id.as_hotspot_rela);

		SettingHotspotActivity h = (SettingHotspotActivity) phone.top();
		((EditText) h.findViewById(R.id.settingInputNameEdit)).setText("Garage7");
		((EditText) h.findViewById(R.id.settingSpotOpenPwd)).setText("blue-kite-42");
		h.findViewById(R.id.moreHelpSend).performClick();
		// the camera takes the name (1107) and comes up under it; the phone joins it as the app asks
		wifi.setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("Evroren-Garage7", "02:00:00:00:00:07", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
		// The wait needs the enabled network to be the renamed hotspot, not just any network.
		assertTrue(phone.runUntil(15000, () -> wifi.getLastEnabledNetwork() != null
				&& "\"Evroren-Garage7\"".equals(wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID)));
		assertEquals("\"blue-kite-42\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).preSharedKey);
		Phone.join("Evroren-Garage7");

		// After reconnecting the app returns to the same settings screen instance.
		assertTrue(phone.runUntil(15000, () -> phone.top() == settings));
		// getSSID now reports the quoted new name instead of the unknown SSID seen at the start.
		assertEquals("\"Evroren-Garage7\"", CommonUtil.getSSID(app));
		waitFor(() -> text(settings, R.id.as_hotspot_tv).equals("Evroren-Garage7"));
		phone.home();
	}

	@Test
	public void emptyOrShortEntriesAreNotSent() throws Exception {
		online();
		ActivityController<SettingActivity> c = settings();
		c.pause().stop();
		ActivityController<SettingHotspotActivity> spot = open(c.get(), R.id.as_hotspot_rela,
				SettingHotspotActivity.class);
		SettingHotspotActivity h = spot.get();
		EditText name = (EditText) h.findViewById(R.id.settingInputNameEdit);
		EditText pwd = (EditText) h.findViewById(R.id.settingSpotOpenPwd);
		// Clearing recorded dialogs lets the final null check show that no sending dialog was ever
		// shown.
		ShadowDialog.reset();

		// the same name: nothing to send
		assertFalse(h.findViewById(R.id.moreHelpSend).hasOnClickListeners());
		// A new name with an empty password is rejected on tap with settingHotspotPwdNull.
		pwd.setText("");
		name.setText("HOME2");
		h.findViewById(R.id.moreHelpSend).performClick();
		assertTrue(ShadowToast.showedCustomToast(h.getString(R.string.settingHotspotPwdNull), R.id.message));
		// A four-character password removes the listener; changing the name brings it back, and
		// the tap then reports settingWifiPwdHint.
		pwd.setText("1234");
		assertFalse(h.findViewById(R.id.moreHelpSend).hasOnClickListeners());
		name.setText("HOME3");
		h.findViewById(R.id.moreHelpSend).performClick();
		assertTrue(ShadowToast.showedCustomToast(h.getString(R.string.settingWifiPwdHint), R.id.message));
		// an open hotspot needs no password, but a name
		name.setText("");
		// The toggle makes the hotspot open, so only the empty name is left to reject.
		h.findViewById(R.id.settingSpotPwdToggle).performClick();
		h.findViewById(R.id.moreHelpSend).performClick();
		assertTrue(ShadowToast.showedCustomToast(h.getString(R.string.settingHotspotNameNull), R.id.message));
		// nothing went to the camera
		assertNull(ShadowDialog.getLatestDialog());
		spot.pause().stop().destroy();
		c.destroy();
	}

	@Test
	public void aPasswordTheCameraRefusesIsReported() throws Exception {
		online();
		ActivityController<SettingActivity> c = settings();
		c.pause().stop();
		ActivityController<SettingHotspotActivity> spot = open(c.get(), R.id.as_hotspot_rela,
				SettingHotspotActivity.class);
		SettingHotspotActivity h = spot.get();

		// 64 characters, one more than a WPA passphrase takes: the camera answers 1107 with -1
		((EditText) h.findViewById(R.id.settingSpotOpenPwd)).setText(String.join("", Collections.nCopies(8, "12345678")));
		h.findViewById(R.id.moreHelpSend).performClick();
		// The dialog shown while sending is kept to check that it closes once the refusal arrives.
		Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowToast.showedCustomToast(h.getString(R.string.settingParamFail), R.id.message));
		assertFalse(sending.isShowing());
		spot.pause().stop().destroy();
		c.destroy();
	}
}
