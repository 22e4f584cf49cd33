/*
 * Checks that WifiConnectActivity shows the network the phone joins while the screen is open. Scan
 * results are emptied so that only the connected network can supply the name. After joining
 * Phone.HOME, the wifi name view must read HomeNet.
 */
package com.evroren.www.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.activity.WifiConnectActivity;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {

	@Test
	public void aNetworkConnectedBroadcastReachesTheScreenOnShow() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StandIns.start();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		WifiConnectActivity screen = Robolectric.buildActivity(WifiConnectActivity.class).setup().get();

		Phone.join(Phone.HOME);

		assertEquals("HomeNet", ((TextView) screen.findViewById(R.id.settingConnectWifiName)).getText().toString());
	}
}
