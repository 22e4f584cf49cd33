/*
 * Walks from SettingActivity to the About screen and on to the clause screen using
 * SettingActivityTest.open. It checks the clause title, that the clause text is not empty, and
 * that back finishes the screen.
 */
package com.evroren.www.activity;

import static com.evroren.www.activity.SettingActivityTest.open;
import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evroren.www.R;
import com.evroren.www.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutClauseActivityTest {

	@Test
	public void aboutLeadsToTheClause() throws Exception {
		StandIns.start();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// Each screen is paused and stopped before the next one opens, as when one activity covers
		// another. All three are destroyed at the end in reverse order.
		c.pause().stop();
		ActivityController<SettingAboutActivity> about = open(c.get(), R.id.as_about_rela, SettingAboutActivity.class);
		about.pause().stop();
		ActivityController<SettingAboutClauseActivity> clause = open(about.get(), R.id.saa_agreement_tv,
				SettingAboutClauseActivity.class);
		SettingAboutClauseActivity a = clause.get();

		assertEquals(a.getString(R.string.settingAboutClause), text(a, R.id.settingTitle));
		assertTrue(text(a, R.id.aboutCompanyContent).length() > 0);
		a.findViewById(R.id.backLayout).performClick();
		assertTrue(a.isFinishing());
		clause.pause().stop().destroy();
		about.destroy();
		c.destroy();
	}
}
