package com.evroren.www.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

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

		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(joined);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("HomeNet", ((TextView) screen.findViewById(R.id.settingConnectWifiName)).getText().toString());
	}
}
