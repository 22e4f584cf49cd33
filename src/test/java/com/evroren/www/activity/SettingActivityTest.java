/*
 * Robolectric tests for the settings screen and the screens it opens, run against a camera and
 * server started by StandIns and a phone whose network Phone.join picks. The static helpers here
 * are shared by the other settings test classes. online must run before settings, because settings
 * blocks until the camera's 1000 and 1002 replies have filled the firmware and connection rows.
 * Camera state lives in GlobalVariableUtil fields such as settingParams, which tests clear or read
 * directly. Refusing can be placed between the native callbacks and the BridgeService so that
 * chosen camera answers arrive as refusals.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;

import object.nvs.client.BridgeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest implements GlobalVariableUtil {

	// ---- what the setting tests share: the world around the app ----

	/** The phone on the camera's hotspot and the camera online. */
	static BridgeService online() throws Exception {
		// StandIns.start comes first so the service exists before the phone joins and the camera
		// goes online; the returned service lets tests push camera replies by hand.
		BridgeService service = StandIns.start();
		Phone.join(Phone.HOTSPOT);
		StandIns.cameraOnline();
		return service;
	}

	/** The setting screen, shown once the camera's 1000 and 1002 replies are in. */
	static ActivityController<SettingActivity> settings() {
		// setup runs create, start and resume, which sends the camera queries; the wait then
		// blocks until both replies have filled their rows, so callers can assert on them at once.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		// A non-empty connection-state text shows that the 1002 reply has arrived as well as the
		// firmware version.
		waitFor(() -> text(s, R.id.as_firmware_version_tv).equals("48.200.192.13")
				&& text(s, R.id.as_connects_state_tv).length() > 0);
		return c;
	}

	/** Taps a row and returns the screen it starts, built from that intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, int row, Class<T> screen) {
		// performClick runs the row's listener even when the row is GONE, which the loop video
		// test relies on.
		from.findViewById(row).performClick();
		// getNextStartedActivity consumes the intent, so a later call returns the next started
		// screen or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The new screen is built from the exact intent, extras included, so it sees what the
		// tapped screen passed on.
		return Robolectric.buildActivity(screen, next).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the newest of the app's message dialogs. */
	static String dialogText() {
		// Works only when the latest dialog's layout has doc_hint_tv; for any other dialog
		// findViewById returns null.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doc_hint_tv)).getText().toString();
	}

	/** A list's row, laid out as shown. */
	static View row(ListView list, int pos) {
		// Running queued main-thread work lets the ListView lay out its rows; getChildAt counts
		// laid-out children, so pos equals the adapter position only while the list is scrolled to
		// its top.
		ShadowLooper.idleMainLooper();
		return list.getChildAt(pos);
	}

	/** The camera's answers as the app hears them from a camera that refuses every flip and sound change. */
	public static class Refusing extends ContextWrapper {
		private final BridgeService service;
		/**
		 * volatile so the test thread sees counts made by whatever thread delivers camera replies.
		 */
		volatile int refusals;

		/**
		 * The service is also the base context, so Context calls that Refusing does not override
		 * still reach it.
		 */
		Refusing(BridgeService service) {
			super(service);
			this.service = service;
		}

		public void CallBackTransCMDString(String ret) {
			// Matched by prefix so only flip (1110) and sound (1112) replies are touched; a reply
			// that already holds response=-1 is left as it is but still counted.
			if (ret.startsWith("cmd=1110;") || ret.startsWith("cmd=1112;")) {
				refusals++;
				ret = ret.replace("response=0", "response=-1");
			}
			// Every reply is forwarded, so the app sees a refusal rather than silence.
			service.CallBackTransCMDString(ret);
		}
	}

	// ---- the tests ----

	@Test
	public void liveViewOpensSettingsShowingTheCamerasParameters() throws Exception {
		online();
		// a fresh start: nothing read from the camera yet
		settingParams.setMute(null);
		settingParams.setFlip(null);
		// Opened from the live view, as a user would, so the settings screen receives the intent
		// VideoControlActivity builds.
		ActivityController<VideoControlActivity> live = Robolectric.buildActivity(VideoControlActivity.class).setup();
		live.get().findViewById(R.id.setting).performClick();
		Intent next = shadowOf(live.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// The live view is paused and stopped before settings come up, the order Android uses when
		// one screen covers another.
		live.pause().stop();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, next).setup();
		SettingActivity s = c.get();
		waitFor(() -> text(s, R.id.as_firmware_version_tv).equals("48.200.192.13")
				&& text(s, R.id.as_connects_state_tv).length() > 0);

		// Every expected value is one the camera reports; settingConnectClose is the connection
		// text while the phone is on the camera's hotspot.
		assertEquals("1080p", text(s, R.id.as_quality_tv));
		assertTrue(((ToggleButton) s.findViewById(R.id.as_sound_togglebtn)).isChecked());
		assertFalse(((ToggleButton) s.findViewById(R.id.as_turn_togglebtn)).isChecked());
		assertEquals(s.getString(R.string.settingConnectClose), text(s, R.id.as_connects_state_tv));
		assertEquals("Evroren-ABCDE", text(s, R.id.as_hotspot_tv));
		c.pause().stop().destroy();
		live.destroy();
	}

	@Test
	public void soundFlipAndAutoFirmwareTogglesAreKept() throws Exception {
		online();
		ActivityController<SettingActivity> c = settings();
		SettingActivity s = c.get();
		ToggleButton sound = (ToggleButton) s.findViewById(R.id.as_sound_togglebtn);
		ToggleButton flip = (ToggleButton) s.findViewById(R.id.as_turn_togglebtn);
		ToggleButton firmware = (ToggleButton) s.findViewById(R.id.as_fireware_togglebtn);

		// Each wait polls settingParams, which the refusal test shows stays unchanged when the
		// camera answers -1; mute 1 goes with sound off and flip 3 with flipped.
		sound.performClick();
		waitFor(() -> "1".equals(settingParams.getMute()));
		flip.performClick();
		waitFor(() -> "3".equals(settingParams.getFlip()));
		firmware.performClick();
		// The automatic firmware toggle is kept in the phone's shared preferences, not on the
		// camera, so it can be read straight back.
		assertTrue(SharePreferencesUtil.getBoolean(s, "pref_fireware_update_status", false));

		// the camera answers 1000 with what it keeps
		c.pause().stop().destroy();
		// A fresh settings screen reads all three back: sound and flip from the camera's 1000
		// reply, and the firmware toggle from preferences.
		c = settings();
		s = c.get();
		assertFalse(((ToggleButton) s.findViewById(R.id.as_sound_togglebtn)).isChecked());
		assertTrue(((ToggleButton) s.findViewById(R.id.as_turn_togglebtn)).isChecked());
		assertTrue(((ToggleButton) s.findViewById(R.id.as_fireware_togglebtn)).isChecked());

		// Both toggles are set back so the camera leaves this test with mute and flip at 0.
		s.findViewById(R.id.as_sound_togglebtn).performClick();
		s.findViewById(R.id.as_turn_togglebtn).performClick();
		waitFor(() -> "0".equals(settingParams.getMute()) && "0".equals(settingParams.getFlip()));
		c.pause().stop().destroy();
	}

	@Test
	public void settingTheCameraRefusesStaysAsItWas() throws Exception {
		BridgeService service = online();
		ActivityController<SettingActivity> c = settings();
		SettingActivity s = c.get();
		ToggleButton sound = (ToggleButton) s.findViewById(R.id.as_sound_togglebtn);
		ToggleButton flip = (ToggleButton) s.findViewById(R.id.as_turn_togglebtn);
		// from here the camera's answers are the refusals below
		NativeCaller.StopPPPP(NativeCaller.DID);

		// With the link stopped no real answer comes, so each tap is followed by a refusal pushed
		// into the service by hand.
		sound.performClick();
		service.CallBackTransCMDString("cmd=1112;var response=-1;");
		flip.performClick();
		service.CallBackTransCMDString("cmd=1110;var response=-1;");
		// Idling runs whatever the pushed replies queued on the main thread, so the toggles show
		// their final state.
		ShadowLooper.idleMainLooper();
		// Both toggles keep the state they had before the taps, and settingParams still holds 0
		// for each.
		assertTrue(sound.isChecked());
		assertFalse(flip.isChecked());
		assertEquals("0", settingParams.getMute());
		assertEquals("0", settingParams.getFlip());

		// Settings is only stopped here, because the quality screen covers it; it is destroyed at
		// the end.
		c.pause().stop();
		// A quality pick is refused the same way: row 0 is chosen, the 1109 reply refuses it, and
		// the check mark stays on row 1, matching the resolution 1 still held.
		ActivityController<SettingQualityActivity> q = open(s, R.id.as_quality_rela, SettingQualityActivity.class);
		ListView list = (ListView) q.get().findViewById(R.id.sqa_listview);
		list.performItemClick(row(list, 0), 0, 0);
		service.CallBackTransCMDString("cmd=1109;var response=-1;");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iq_igview).getVisibility());
		assertEquals("1", settingParams.getResolution());
		q.pause().stop().destroy();
		c.destroy();
	}

	@Test
	public void aRefusingCameraIsAskedOnlyWhatTheUserChanged() throws Exception {
		BridgeService service = online();
		Refusing camera = new Refusing(service);
		// From here camera replies reach Refusing first, which counts and refuses every flip or
		// sound answer.
		NativeCaller.PPPPSetCallbackContext(camera);
		// a fresh start: nothing read from the camera yet
		settingParams.setMute(null);
		settingParams.setFlip(null);
		try {
			ActivityController<SettingActivity> c = settings();
			ToggleButton sound = (ToggleButton) c.get().findViewById(R.id.as_sound_togglebtn);
			// the camera's sound is on: shown, and not sent back to it
			assertTrue(sound.isChecked());
			assertEquals(0, camera.refusals);

			sound.performClick();
			// The tap sends 1112, the refusal comes back, and the toggle must return to checked
			// before going on.
			waitFor(() -> camera.refusals > 0 && sound.isChecked());
			// put back once, not asked again
			assertFalse(new Phone().runUntil(500, () -> camera.refusals > 1));
			assertTrue(sound.isChecked());
			assertEquals("0", settingParams.getMute());
			c.pause().stop().destroy();
		} finally {
			// Restored in finally so a failed assertion does not leave later tests with their
			// replies refused.
			NativeCaller.PPPPSetCallbackContext(service);
			// the stand-in took the change it answered for: its sound back on
			CommonUtil.sendGoableCommand(NativeCaller.DID, "1112", "mute", "0");
		}
	}

	@Test
	public void appVersionRowFindsTheNewerAppOnTheServer() throws Exception {
		StandIns.start();
		// The phone joins the home network; on the camera's hotspot the same row shows a dialog
		// instead, as a later test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.join(Phone.HOME);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		// 1.0 is the version the app reports for itself.
		assertEquals("1.0", text(s, R.id.as_app_version_tv));

		// tapped twice before anything is known: the check asks the server while its dialog shows
		s.findViewById(R.id.as_app_version_rela).performClick();
		// Both dialogs are kept so the test can check that the finished check closes the first as
		// well as the second.
		Dialog first = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.as_app_version_rela).performClick();
		assertEquals(s.getString(R.string.updateDialogContent), dialogText());
		Dialog checking = ShadowDialog.getLatestDialog();
		// The wait polls until the finished check has started an activity.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent store = shadowOf(s).getNextStartedActivity();
		// With no store app installed, the check opens the server's download page in a viewer and
		// shows the row's new-version marker.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("http://www.vendor.example/download/"), store.getData());
		assertEquals(View.VISIBLE, s.findViewById(R.id.as_app_version_igview).getVisibility());
		assertFalse(checking.isShowing());
		assertFalse(first.isShowing());

		// with a store app on the phone, the store opens at this app's page
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(s.getPackageManager()).installPackage(market);
		s.findViewById(R.id.as_app_version_rela).performClick();
		// (past the store link the first tap's check may still open)
		Uri page = Uri.parse("market://details?id=com.evroren.www");
		// Intents are consumed until one carries the store page, so a leftover intent from the
		// first tap's check is skipped instead of failing the test.
		waitFor(() -> {
			Intent next = shadowOf(s).getNextStartedActivity();
			return next != null && page.equals(next.getData());
		});
		c.pause().stop().destroy();
	}

	@Test
	public void withNoNetworkTheVersionCheckSaysSo() throws Exception {
		StandIns.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// no mobile data, and Wi-Fi joined to nothing
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();

		s.findViewById(R.id.as_app_version_rela).performClick();
		// The latest dialog is not showing and the network failure toast is the user's only
		// feedback.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowToast.showedCustomToast(s.getString(R.string.settingUpdateNetFail), R.id.message));
		c.pause().stop().destroy();
	}

	@Test
	public void onTheCamerasHotspotTheVersionRowOffersConnectionSettings() throws Exception {
		StandIns.start();
		Phone.join(Phone.HOTSPOT);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();

		s.findViewById(R.id.as_app_version_rela).performClick();
		// On the camera's hotspot the row shows a dialog instead of checking; its confirm area
		// opens the connection screen.
		assertEquals(s.getString(R.string.settingWifiAppUpdate), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		assertEquals(SettingConnectActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	@Test
	public void loopVideoAndAutoShutdownAreHiddenAndOnlyPickOnThePhone() throws Exception {
		StandIns.start();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		// These rows are hidden, yet open below still clicks two of them because performClick
		// ignores visibility.
		for (int id : new int[] { R.id.as_user_linear, R.id.as_loopvideo_rela, R.id.as_auto_shutdown_rela,
				R.id.as_edit_backup_rela, R.id.as_empty_cache_rela }) {
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		}

		ActivityController<SettingLoopVideoActivity> loop = open(s, R.id.as_loopvideo_rela,
				SettingLoopVideoActivity.class);
		SettingLoopVideoActivity l = loop.get();
		// With the switch row hidden, the mode toggle alone brings up the minute list.
		assertEquals(View.GONE, l.findViewById(R.id.slva_switch_linear).getVisibility());
		l.findViewById(R.id.slva_mode_togglebtn).performClick();
		ListView minutes = (ListView) l.findViewById(R.id.slva_listview);
		// Row 1 is the second choice, labelled 5 followed by the minute string; the list holds
		// only two entries.
		minutes.performItemClick(row(minutes, 1), 1, 1);
		assertEquals("5 " + l.getString(R.string.minute), text(l, R.id.slva_select_tv));
		assertEquals(2, minutes.getAdapter().getCount());
		loop.pause().stop().destroy();

		ActivityController<SettingAutoShutdownActivity> auto = open(s, R.id.as_auto_shutdown_rela,
				SettingAutoShutdownActivity.class);
		ListView times = (ListView) auto.get().findViewById(R.id.sasd_listview);
		// Choosing row 2 moves the check mark to it and hides the one on row 0, so only one choice
		// is marked at a time.
		times.performItemClick(row(times, 2), 2, 2);
		assertEquals(View.VISIBLE, row(times, 2).findViewById(R.id.iasd_igview).getVisibility());
		assertEquals(View.INVISIBLE, row(times, 0).findViewById(R.id.iasd_igview).getVisibility());
		auto.pause().stop().destroy();
		c.pause().stop().destroy();
	}
}
