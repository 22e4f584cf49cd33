/*
 * Checks under Robolectric that the first-connection guide shows its four texts from their string
 * resources. It also checks that tapping the connect area starts ViewPagerUserActivity with the
 * outtag extra set to true and finishes the guide.
 */
package com.evroren.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evroren.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideConnectActivityTest {

	@Test
	public void showsItsTextsAndConnectOpensTheGuideForAFirstConnection() {
		GuideConnectActivity first = Robolectric.setupActivity(GuideConnectActivity.class);
		// Each pair is a view id and the string resource that view must show: s[0] is looked up as
		// a TextView and s[1] gives the expected text.
		int[][] shown = { { R.id.app_evroren, R.string.app_evroren }, { R.id.splashConnect, R.string.splashConnect },
				{ R.id.splashConnectTips1, R.string.splashConnectTips1 },
				{ R.id.splashConnectTips2, R.string.splashConnectTips2 } };
		for (int[] s : shown) {
			assertEquals(first.getString(s[1]), ((TextView) first.findViewById(s[0])).getText().toString());
		}

		first.findViewById(R.id.splashConnectLayout).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(ViewPagerUserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("outtag", false));
		assertTrue(first.isFinishing());
	}
}
