/*
 * Checks the video quality screen against a camera reported online. Rows list the resolutions with
 * a mark on the current one, and a tapped row sends the resolution to the camera, which the test
 * reads back through settingParams. A second test makes the camera report a status through
 * NativeCaller.StartPPPP and expects the progress dialog to open on the quality screen rather than
 * on the stopped settings screen. Each test stops the settings screen before opening the quality
 * screen and destroys both at the end.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static com.evroren.www.activity.SettingActivityTest.online;
import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.row;
import static com.evroren.www.activity.SettingActivityTest.settings;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.GlobalVariableUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class SettingQualityActivityTest implements GlobalVariableUtil {

	@Test
	public void pickedQualityIsSetOnTheCamera() throws Exception {
		online();
		ActivityController<SettingActivity> c = settings();
		c.pause().stop();
		ActivityController<SettingQualityActivity> q = open(c.get(), R.id.as_quality_rela, SettingQualityActivity.class);
		ListView list = (ListView) q.get().findViewById(R.id.sqa_listview);
		assertEquals("720p", ((TextView) row(list, 0).findViewById(R.id.iq_tv)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iq_igview).getVisibility());

		// Row 0 reads 720p and is expected to set resolution "2", while row 1 sets "1". waitFor is
		// needed because the camera's answer arrives after the click returns.
		list.performItemClick(row(list, 0), 0, 0);
		waitFor(() -> "2".equals(settingParams.getResolution()));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iq_igview).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iq_igview).getVisibility());
		q.pause().stop().destroy();

		// back on the setting screen, the camera's 1000 answer says 720p
		c.restart().resume();
		waitFor(() -> text(c.get(), R.id.as_quality_tv).equals("720p"));
		c.pause().stop();
		q = open(c.get(), R.id.as_quality_rela, SettingQualityActivity.class);
		ListView again = (ListView) q.get().findViewById(R.id.sqa_listview);
		again.performItemClick(row(again, 1), 1, 1);
		waitFor(() -> "1".equals(settingParams.getResolution()));
		q.pause().stop().destroy();
		c.destroy();
	}

	@Test
	public void cameraStatusFromTheServiceReachesTheQualityScreen() throws Exception {
		online();
		ActivityController<SettingActivity> c = settings();
		c.pause().stop();
		ActivityController<SettingQualityActivity> q = open(c.get(), R.id.as_quality_rela, SettingQualityActivity.class);
		// Clearing ShadowDialog first ensures that the dialog found below was opened by the status
		// report and not by anything earlier.
		ShadowDialog.reset();

		// the camera reports "connecting" (status 0) through BridgeService
		NativeCaller.StartPPPP(NativeCaller.DID, "admin", "", 1, "");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(progress.findViewById(R.id.dlg_gifview) != null);
		// The dialog's context wraps the quality activity itself, which shows that the quality
		// screen, not the settings screen, put up the progress.
		assertSame(q.get(), ((ContextWrapper) progress.getContext()).getBaseContext());
		q.pause().stop().destroy();
		c.destroy();
	}
}
