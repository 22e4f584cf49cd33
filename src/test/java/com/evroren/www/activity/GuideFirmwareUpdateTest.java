/*
 * Drives the guide's firmware update from offer to finish, then checks the camera's refusals. The
 * offer screen, built from FirmwareCheckTest's intent, leads to the downloading screen. That
 * screen fetches the file, sends the user to WifiConnectActivity, fails one upload and retries it
 * through a dialog, then hands off to GuideNextConnectActivity, after which SettingActivity shows
 * the new version. The second test feeds camera status strings straight into callBackFileLists.
 * The upgraded flag links the first test to tearDown.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static com.evroren.www.activity.SettingActivityTest.dialogText;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.ConstantUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class GuideFirmwareUpdateTest {
	private Application app;
	/**
	 * Set once the phone has joined the camera's hotspot. A run that fails before that leaves it
	 * false, and tearDown then skips StandIns.cameraAsItCame.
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
	public void firmwareIsDownloadedThenUploadedToTheCameraWhichComesBackWithIt() throws Exception {
		StandIns.knownCamera(NativeCaller.DID);
		File local = new File(ConstantUtil.UpdateUrl + "firmware.bin");
		// Any earlier copy is deleted so that the byte comparison sees this run's download, and so
		// that the final exists check proves the screen removed the file.
		local.delete();
		ActivityController<GuideFirmwareUpdateActivity> offer = Robolectric
				.buildActivity(GuideFirmwareUpdateActivity.class, FirmwareCheckTest.offerFromGuideScreen()).setup();
		assertEquals("1.Steadier live view.\n2.Faster album loading.\n", text(offer.get(), R.id.update_content));
		offer.get().findViewById(R.id.updateDownload).performClick();

		ActivityController<GuideFirmwareDownloadingActivity> updating = Robolectric
				.buildActivity(GuideFirmwareDownloadingActivity.class, shadowOf(offer.get()).getNextStartedActivity())
				.setup();
		GuideFirmwareDownloadingActivity u = updating.get();
		// The download does not finish during setup, so waitFor polls until the finish layout is
		// visible before the bytes are compared with FirmwareCheckTest.SERVER_FILE.
		waitFor(() -> u.findViewById(R.id.updateDownloadFinishLayout).getVisibility() == View.VISIBLE);
		assertArrayEquals(Files.readAllBytes(FirmwareCheckTest.SERVER_FILE.toPath()), Files.readAllBytes(local.toPath()));
		// "Connect the camera": the user joins the camera's hotspot and comes back
		u.findViewById(R.id.cancelDownloading).performClick();
		Intent wifi = shadowOf(u).getNextStartedActivity();
		assertEquals(WifiConnectActivity.class.getName(), wifi.getComponent().getClassName());
		Phone.join(Phone.HOTSPOT);
		upgraded = true;
		// The camera drops off as the firmware is sent: the user is told and reconnects
		System.setProperty("evroren.camera", "http://127.0.0.1:1");
		shadowOf(u).receiveResult(wifi, Activity.RESULT_OK, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& app.getString(R.string.updateInstallFail).equals(dialogText()));
		// Restored before the retry, so the second upload goes to NativeCaller.baseUrl().
		System.setProperty("evroren.camera", NativeCaller.baseUrl());
		// Cancelling the failure dialog sends the user back to WifiConnectActivity, and a second
		// RESULT_OK retries the upload.
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_cancel_linear).performClick();
		Intent again = shadowOf(u).getNextStartedActivity();
		assertEquals(WifiConnectActivity.class.getName(), again.getComponent().getClassName());
		shadowOf(u).receiveResult(again, Activity.RESULT_OK, null);
		waitFor(() -> app.getString(R.string.updateFirewareUploaded).equals(text(u, R.id.sfaUpdatePgsText)));
		assertFalse(local.exists());

		// Fifteen seconds of main-looper time let the screen's delayed step start the activity
		// read below.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		Intent back = shadowOf(u).getNextStartedActivity();
		updating.pause().stop().destroy();
		ActivityController<GuideNextConnectActivity> guide = Robolectric.buildActivity(GuideNextConnectActivity.class, back)
				.setup();
		guide.get().findViewById(R.id.splashConnect).performClick();
		waitFor(() -> guide.get().isFinishing());
		guide.pause().stop();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitFor(() -> "48.200.192.14".equals(text(settings, R.id.as_firmware_version_tv)));
	}

	@Test
	public void cameraLowOnBatteryOrStorageOrWithTooOldFirmwareIsRefused() {
		AppFirmwareEntity entity = new AppFirmwareEntity("48.200.192.13", "48.200.192.14",
				"a7fc92602b491123f3a301825977aa80", "/files/firmware.bin", "38", "127.0.0.1");
		// The intent marks the firmware as already downloaded, so the test drives
		// callBackFileLists by hand rather than waiting for a download.
		Intent downloaded = new Intent(app, GuideFirmwareDownloadingActivity.class).putExtra("fireware_entity", entity)
				.putExtra("is_downloaded", true);
		GuideFirmwareDownloadingActivity u = Robolectric.buildActivity(GuideFirmwareDownloadingActivity.class, downloaded)
				.setup().get();
		// battery %, KB used of 7634944, version: the refusal's title
		Object[][] cases = { { 14, 0, "48.200.192.13", R.string.updateElectricErrorTitle },
				{ 86, 7634944 - 30719, "48.200.192.13", R.string.updateMemoryErrorTitle },
				{ 86, 0, "48.200.192.12", R.string.updateInstallFailTitle } };
		for (Object[] c : cases) {
			u.callBackFileLists("cmd=1000;var electricity=" + c[0] + ";var sd_total=7634944;var sd_usage=" + c[1]
					+ ";var version=\"" + c[2] + "\";");
			// Idling the main looper lets work posted by the callback run before the newest dialog
			// is read, so each pass checks the dialog its own status raised.
			ShadowLooper.idleMainLooper();
			assertEquals(app.getString((Integer) c[3]), ((TextView) ShadowDialog.getLatestDialog()
					.findViewById(R.id.dialog_title)).getText().toString());
		}
	}
}
