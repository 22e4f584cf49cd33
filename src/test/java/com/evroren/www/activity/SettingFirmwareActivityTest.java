/*
 * Tests firmware upgrades: settings learning that newer firmware exists, the upgrade screen
 * sending it to the camera, and the conditions under which that screen offers or refuses it. setUp
 * starts StandIns and puts the phone on the home network so the server can be reached. tearDown
 * resets the camera only when a test sets upgraded, since only the upgrade changes its firmware.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.JsonAnalyticalUtil;
import com.evroren.www.util.SharePreferencesUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingFirmwareActivityTest {
	private Application app;
	/**
	 * Set just before the upgrade tap, so tearDown restores the camera even if a later assertion
	 * fails.
	 */
	private boolean upgraded;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandIns.start();
		Phone.join(Phone.HOME);
	}

	@After
	public void tearDown() throws Exception {
		if (upgraded) {
			StandIns.cameraAsItCame();
		}
	}

	@Test
	public void settingsFindNewFirmwareAndTheCameraInstallsIt() throws Exception {
		StandIns.cameraOnline();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = settings.get();
		// The marker beside the firmware version appears once the app has compared the camera's
		// version with the server's.
		waitFor(() -> s.findViewById(R.id.as_firmware_version_igview).getVisibility() == View.VISIBLE);
		assertEquals("48.200.192.13", text(s, R.id.as_firmware_version_tv));
		s.findViewById(R.id.as_firmware_version_rela).performClick();
		settings.pause().stop();
		Intent open = shadowOf(s).getNextStartedActivity();

		SettingFirmwareActivity f = Robolectric.buildActivity(SettingFirmwareActivity.class, open).setup().get();
		// The change notes are the server's firmware text, one numbered line each, joined with
		// newlines.
		assertEquals("1.Steadier live view.\n2.Faster album loading.\n", text(f, R.id.update_content));
		upgraded = true;
		f.findViewById(R.id.sfa_upgrade_btn).performClick();
		waitFor(() -> app.getString(R.string.updateFirewareUploaded).equals(text(f, R.id.sfaUpdatePgsText)));
		assertEquals(100, ((ProgressBar) f.findViewById(R.id.sfa_upgrade_pbar)).getProgress());
		// The camera reboots; 15 s on, the app marks it offline and goes back to connecting
		waitFor(() -> {
			// Each poll moves the main looper 15 seconds ahead, so the delayed offline step runs
			// without real waiting.
			ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
			return shadowOf(f).peekNextStartedActivity() != null;
		});
		assertEquals(GuideNextConnectActivity.class.getName(),
				shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// After the upgrade the newer version is kept in preferences; SP_SELECT_OPERATE reads it
		// back.
		assertEquals("48.200.192.14", SharePreferencesUtil.appFirmwareVersionOperate(app, SharePreferencesUtil.SP_SELECT_OPERATE, null, true).cVersion);
	}

	@Test
	public void newerFirmwareInAnEarlierFieldIsOfferedAndNoServerClosesTheScreen() throws Exception {
		// The camera on 48.200.191.20, the server's info (48.200.192.14) kept: the upgrade is offered
		String www = "stubs/server/www/firmware/48.200.192.13/";
		JsonAnalyticalUtil.analyFirmwareVersionJson(app, new String(Files.readAllBytes(Paths.get(www + "cn"))),
				"48.200.191.20");
		SharePreferencesUtil.appFirmwareContentOperate(app, new String(Files.readAllBytes(Paths.get(www + "all")), "UTF-8"));
		SettingFirmwareActivity f = Robolectric.buildActivity(SettingFirmwareActivity.class).setup().get();
		assertEquals(View.VISIBLE, f.findViewById(R.id.sfa_message_rela).getVisibility());
		// No info kept and the server out of reach: the screen closes instead of waiting
		SharePreferencesUtil.appFirmwareVersionOperate(app, SharePreferencesUtil.SP_CLEAR_OPERATE, null, false);
		// The server address is pointed where nothing answers; StandIns.start in finally runs even
		// if the wait fails.
		System.setProperty("evroren.server", "http://127.0.0.1:1");
		try {
			SettingFirmwareActivity g = Robolectric.buildActivity(SettingFirmwareActivity.class).setup().get();
			waitFor(g::isFinishing);
		} finally {
			StandIns.start();
		}
	}

	@Test
	public void upgradeNeedsHalfTheBatteryAnd50MbFree() throws Exception {
		String www = "stubs/server/www/firmware/48.200.192.13/";
		JsonAnalyticalUtil.analyFirmwareVersionJson(app, new String(Files.readAllBytes(Paths.get(www + "cn"))),
				"48.200.192.13");
		SharePreferencesUtil.appFirmwareContentOperate(app, new String(Files.readAllBytes(Paths.get(www + "all")), "UTF-8"));
		// Each case is battery, SD total, SD used and the expected outcome. Free space is total
		// minus used: 1000000 − 948800 = 51200, which is 50 × 1024, so 948800 just passes while
		// 948801 leaves one unit short. 49 battery fails even with an empty card.
		String[][] cases = { { "49", "1000000", "0", "false" }, { "50", "1000000", "948801", "false" },
				{ "50", "1000000", "948800", "true" } };
		for (String[] c : cases) {
			GlobalVariableUtil.settingParams.setElectricity(c[0]);
			GlobalVariableUtil.settingParams.setSd_total(c[1]);
			GlobalVariableUtil.settingParams.setSd_usage(c[2]);
			SettingFirmwareActivity f = Robolectric.buildActivity(SettingFirmwareActivity.class).setup().get();
			boolean able = Boolean.parseBoolean(c[3]);
			assertEquals(able, f.findViewById(R.id.sfa_upgrade_btn).isClickable());
			// The hint is visible exactly when the button is not clickable.
			assertTrue(able ^ f.findViewById(R.id.sfa_upgrade_hint_tv).getVisibility() == View.VISIBLE);
		}
	}
}
