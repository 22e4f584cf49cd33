/*
 * Verifies that the share-platform switches on the share settings screen are saved one by one and
 * shown again when the screen reopens. The list holds nine platforms with QQ first and switched
 * on. Turning QQ off and toggling the Twitter row twice must store off and on respectively, while
 * the untouched row 1 stays on.
 */
package com.evroren.www.activity;

import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.util.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingShareActivityTest {

	@Test
	public void switchedPlatformsKeepTheirLastState() throws Exception {
		StandIns.start();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		c.pause().stop();
		ActivityController<SettingShareActivity> share = open(c.get(), R.id.as_share_author_rela,
				SettingShareActivity.class);
		ListView list = (ListView) share.get().findViewById(R.id.ssa_listview);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(share.get().getString(R.string.shareQQ),
				((TextView) row(list, 0).findViewById(R.id.isa_platform_tv)).getText().toString());
		ToggleButton qq = (ToggleButton) row(list, 0).findViewById(R.id.isa_togglebtn);
		assertTrue(qq.isChecked());

		qq.performClick();
		// The value is read right after the click with no looper idle, so the click handler itself
		// must write the preference.
		assertFalse(SharePreferencesUtil.appShareAuthorSwitchOperate(share.get(), SharePreferencesUtil.SP_SELECT_OPERATE, 50004, true));
		// off, then on again: on
		int twitter = twitterRow(list);
		ToggleButton toggle = (ToggleButton) row(list, twitter).findViewById(R.id.isa_togglebtn);
		toggle.performClick();
		// Two clicks leave the switch where it started, on, and the stored value must follow the
		// last click rather than the first.
		toggle.performClick();
		assertTrue(SharePreferencesUtil.appShareAuthorSwitchOperate(share.get(), SharePreferencesUtil.SP_SELECT_OPERATE, 50007, false));
		share.pause().stop().destroy();

		// A fresh screen builds its rows from the stored switches, so reopening shows whether each
		// state was kept.
		share = open(c.get(), R.id.as_share_author_rela, SettingShareActivity.class);
		list = (ListView) share.get().findViewById(R.id.ssa_listview);
		assertFalse(((ToggleButton) row(list, 0).findViewById(R.id.isa_togglebtn)).isChecked());
		assertTrue(((ToggleButton) row(list, 1).findViewById(R.id.isa_togglebtn)).isChecked());
		assertTrue(((ToggleButton) row(list, twitter).findViewById(R.id.isa_togglebtn)).isChecked());
		share.pause().stop().destroy();
		c.destroy();
	}

	/**
	 * Finds the Twitter row by comparing each row's platform text with R.string.shareTwitter
	 * rather than using a fixed index. If no row matches, the test fails with an AssertionError.
	 */
	private static int twitterRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getContext().getString(R.string.shareTwitter)
					.equals(((TextView) row(list, i).findViewById(R.id.isa_platform_tv)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no Twitter row");
	}
}
