/*
 * Saving two passwords under the same SSID must leave the later one as the answer from queryWifi.
 * An SSID that was never saved must return null.
 */
package com.evroren.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evroren.www.entity.WifiEntity;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	@Test
	public void savedWifiPasswordIsTheNewestForItsSsid() {
		// open() is called before any save or query, and close() ends the test.
		DatabaseUtil db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication()).open();
		db.createWifi("Home", "first-pwd");
		db.createWifi("Home", "second-pwd");

		WifiEntity saved = db.queryWifi("Home");
		assertEquals("second-pwd", saved.getPwd());
		assertNull(db.queryWifi("Other"));
		db.close();
	}
}
