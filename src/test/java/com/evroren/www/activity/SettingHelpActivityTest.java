/*
 * Tests the feedback screen, reached through settings and About. It sends a report only when the
 * camera is in station mode on the home network and the report has content. stationMode puts the
 * camera there the way the password screen does, and SettingConnectActivityTest uses it too.
 * cameraBack resets the camera after each test.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static com.evroren.www.StandIns.cameraAsItCame;
import static com.evroren.www.activity.SettingActivityTest.dialogText;
import static com.evroren.www.activity.SettingActivityTest.online;
import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.GlobalVariableUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class SettingHelpActivityTest implements GlobalVariableUtil {

	@After
	public void cameraBack() throws Exception {
		cameraAsItCame();
	}

	/** The camera on the home network, as SettingConnectInputPwdActivity leaves it. */
	static void stationMode() {
		// 1106 carries the home network's SSID, auth type and key; the phone then joins the same
		// network so the app can reach the camera there.
		CommonUtil.sendCommand(NativeCaller.DID, "1106", "sta_wifi_ssid", "HomeNet", "sta_wifi_authtype", "1",
				"sta_wifi_wpa_psk", "homepass");
		Phone.join(Phone.HOME);
	}

	/** Settings, About, then its feedback row. */
	private static ActivityController<SettingHelpActivity> help() {
		// Each screen is stopped before the next one opens and none is destroyed here; only the
		// help screen's controller is returned.
		ActivityController<SettingActivity> c = settings();
		c.pause().stop();
		ActivityController<SettingAboutActivity> about = open(c.get(), R.id.as_about_rela, SettingAboutActivity.class);
		about.pause().stop();
		return open(about.get(), R.id.saa_feedback_rela, SettingHelpActivity.class);
	}

	@Test
	public void feedbackIsSentThroughTheAnalyticsService() throws Exception {
		online();
		stationMode();
		ActivityController<SettingHelpActivity> help = help();
		SettingHelpActivity h = help.get();
		// The help screen reads the mode from the camera; waiting for 1 makes sure it knows about
		// station mode before sending.
		waitFor(() -> "1".equals(wifiInfoEntity.getWifi_mode()));

		((EditText) h.findViewById(R.id.moreHelpEditContent)).setText("The picture freezes");
		((EditText) h.findViewById(R.id.moreHelpEditContact)).setText("lin@example.com");
		h.findViewById(R.id.moreHelpSend).performClick();
		// The wait is for the result dialog to appear, then its text is checked.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.doc_hint_tv) != null);
		assertEquals(h.getString(R.string.advicesSubmitSuc), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		// Confirming the success dialog closes the feedback screen.
		assertTrue(h.isFinishing());
		help.pause().stop().destroy();
	}

	@Test
	public void feedbackNeedsStationModeAndContent() throws Exception {
		online();
		ActivityController<SettingHelpActivity> help = help();
		SettingHelpActivity h = help.get();
		waitFor(() -> "0".equals(wifiInfoEntity.getWifi_mode()));

		// on the camera's hotspot there is no way out: the connection settings are offered
		((EditText) h.findViewById(R.id.moreHelpEditContent)).setText("The picture freezes");
		h.findViewById(R.id.moreHelpSend).performClick();
		assertEquals(h.getString(R.string.settingAdviceUnupload), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		assertEquals(SettingConnectActivity.class.getName(),
				shadowOf(h).getNextStartedActivity().getComponent().getClassName());

		// on the home network, an empty report is not sent
		stationMode();
		// Pausing, stopping, restarting and resuming makes the screen read the camera's mode again
		// after the switch.
		help.pause().stop().restart().resume();
		waitFor(() -> "1".equals(wifiInfoEntity.getWifi_mode()));
		((EditText) h.findViewById(R.id.moreHelpEditContent)).setText("");
		h.findViewById(R.id.moreHelpSend).performClick();
		assertTrue(ShadowToast.showedCustomToast(h.getString(R.string.helpAdvicesbtnTip), R.id.message));
		help.pause().stop().destroy();
	}
}
