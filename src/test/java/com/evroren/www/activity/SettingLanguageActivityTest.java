/*
 * Drives the language screen opened from the settings screen. Picking row 5 and confirming must
 * store 5 as the selected language and switch the app's locale to Locale.JAPAN. It must also
 * finish both screens and start GuideConnectActivity with FLAG_ACTIVITY_CLEAR_TOP. A settings
 * screen built afterwards then reads the stored choice back as "Japanese".
 */
package com.evroren.www.activity;

import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.row;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import android.content.Intent;
import android.widget.ListView;

import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.util.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingLanguageActivityTest {

	@Test
	public void chosenLanguageIsStoredAppliedAndTheAppRestarts() throws Exception {
		StandIns.start();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// The settings screen is paused and stopped before the language screen opens, as it would
		// be when the new screen covers it.
		c.pause().stop();
		ActivityController<SettingLanguageActivity> lang = open(c.get(), R.id.as_language_rela,
				SettingLanguageActivity.class);
		SettingLanguageActivity l = lang.get();
		ListView list = (ListView) l.findViewById(R.id.sla_listview);

		list.performItemClick(row(list, 5), 5, 5);
		l.findViewById(R.id.moreHelpSend).performClick();

		assertEquals(5, SharePreferencesUtil.appLanguageOperate(l, SharePreferencesUtil.SP_SELECT_OPERATE, -1));
		assertEquals(Locale.JAPAN, l.getResources().getConfiguration().locale);
		// Confirming finishes the language screen and the settings screen behind it, so the app
		// comes back only through the restart intent checked next.
		assertTrue(l.isFinishing() && c.get().isFinishing());
		Intent restart = shadowOf(l).getNextStartedActivity();
		assertEquals(GuideConnectActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		lang.pause().stop().destroy();
		c.destroy();

		// A brand-new settings screen proves the choice outlives the finished screens: its label
		// can only come from the stored selection.
		c = Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals("Japanese", text(c.get(), R.id.as_tanguage_tv));
		c.pause().stop().destroy();
	}
}
