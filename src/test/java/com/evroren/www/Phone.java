/*
 * Drives the app's activities through Robolectric controllers kept on a stack whose last entry is
 * the shown screen, following Android's pause, stop, restart and result order as screens open and
 * finish. runUntil repeatedly advances the main looper. step then opens the activities the app
 * started, closes finishing ones, and joins a network when the app enabled a configuration
 * matching a RANGE row. The static helpers inRange, join and waitFor touch only Wi-Fi and the
 * looper, so they work without a Phone.
 */
package com.evroren.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays what Android gives the app on a phone: the screens as the system starts, stacks, finishes
 * and answers them, and the phone's Wi-Fi (networks in range, joining one the app enables, the
 * network broadcasts). Time runs on: the main looper's clock and the real one (timers, the camera).
 */
public final class Phone {
	public static final String HOTSPOT = "Evroren-ABCDE", HOME = "HomeNet";
	// Networks in range: SSID, capabilities, key
	private static final String[][] RANGE = { { HOTSPOT, "[WPA2-PSK-CCMP][ESS]", "12345678" },
			{ HOME, "[WPA2-PSK-CCMP][ESS]", "homepass" } };

	/**
	 * One opened activity. caller is the screen that was on top when it opened. request is kept
	 * only for starts with a request code, so a result can go back. stopped records whether stop
	 * already ran, so close does not call it twice.
	 */
	private static final class Screen {
		ActivityController<? extends Activity> c;
		Screen caller;
		Intent request;
		boolean stopped;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final LinkedList<Screen> screens = new LinkedList<Screen>();
	/**
	 * The most recently opened activity; step polls its shadow for started activities and does
	 * nothing before the first open.
	 */
	private Activity any;
	/**
	 * The last enableNetwork pair handled, compared by identity so each new enable call is acted
	 * on once.
	 */
	private Pair<Integer, Boolean> enabled;

	public Phone() {
		inRange();
	}

	/** The phone's scan finds the networks in range. */
	public static void inRange() {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (String[] n : RANGE) {
			// The BSSID suffix comes from the list size, giving the two rows BSSIDs ending in 0
			// and 1.
			scan.add(ShadowScanResult.newInstance(n[0], "00:1a:2b:3c:4d:" + scan.size(), n[1], -50, 2412));
		}
		shadowOf(wifi()).setScanResults(scan);
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Starts the app as the launcher does: the manifest's main screen. */
	public Activity launch() {
		// A request code of -1 opens the screen without a path for a result.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		return top();
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.getLast().c.get();
	}

	/** The phone joins a network in range (the user picks it in the phone's settings). */
	public static void join(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
		// Idling delivers the broadcast to the app's receivers before join returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void tap(int id) {
		top().findViewById(id).performClick();
		run(100);
	}

	/** The back key on the shown screen. */
	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(100);
	}

	/** The user leaves the app: the shown screen stops. */
	public void home() {
		screens.getLast().c.pause().stop();
		screens.getLast().stopped = true;
	}

	/** The user comes back to the app: the shown screen starts again. */
	public void returnToApp() {
		screens.getLast().c.restart().resume();
		screens.getLast().stopped = false;
	}

	/** Runs the phone until the condition holds or ms pass; says whether it holds. */
	public boolean runUntil(long ms, BooleanSupplier done) {
		return until(this, ms, done);
	}

	/** Runs the main looper's clock and the real one until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		assertTrue("timed out", until(null, 10000, done));
	}

	private static boolean until(Phone phone, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		// The condition is tested before the deadline, so one that already holds returns at once.
		// Each pass moves the looper clock by 50 ms but sleeps only 10 ms of real time, so posted
		// timers such as a 15 s timeout fire within a 20000 ms wait.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// waitFor passes no phone, so it never steps screens or joins networks.
			if (phone != null) {
				phone.step();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException x) {
				throw new IllegalStateException(x);
			}
		}
		return true;
	}

	public void run(long ms) {
		// The condition never holds, so run always spends the full ms, and the false result is
		// dropped.
		runUntil(ms, () -> false);
	}

	private void step() {
		WifiManager wifi = wifi();
		Pair<Integer, Boolean> e = shadowOf(wifi).getLastEnabledNetwork();
		if (e != null && e != enabled) {
			enabled = e;
			WifiConfiguration c = shadowOf(wifi).getWifiConfiguration(e.first);
			for (String[] n : RANGE) {
				// Joins only when the configuration's SSID, with its quotes stripped, equals a
				// RANGE SSID and its preSharedKey is that row's key in double quotes; a wrong key
				// or a keyless network is never joined.
				if (c != null && c.SSID.replace("\"", "").equals(n[0]) && ("\"" + n[2] + "\"").equals(c.preSharedKey)) {
					join(n[0]);
				}
			}
		}
		if (any != null) {
			LinkedList<IntentForResult> started = new LinkedList<IntentForResult>();
			for (IntentForResult s; (s = shadowOf(any).getNextStartedActivityForResult()) != null;) {
				// addFirst reverses the order in which the requests come off the queue before they
				// open.
				started.addFirst(s);
			}
			for (IntentForResult s : started) {
				open(s.intent, s.requestCode);
			}
		}
		// Iterates over a copy because close removes from screens.
		for (Screen s : new ArrayList<Screen>(screens)) {
			if (s.c.get().isFinishing()) {
				close(s);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		Screen s = new Screen();
		s.caller = screens.peekLast();
		s.request = requestCode >= 0 ? intent : null;
		if (s.caller != null) {
			// The old screen pauses before the new one is created and stops only after the new one
			// is set up, as Android orders it.
			s.caller.c.pause();
		}
		try {
			// The intent needs an explicit component; setup then takes the activity through
			// create, start and resume.
			s.c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
					intent).setup();
		} catch (ClassNotFoundException x) {
			throw new IllegalStateException(x);
		}
		any = s.c.get();
		screens.add(s);
		if (s.caller != null) {
			s.caller.c.stop();
			s.caller.stopped = true;
		}
	}

	private void close(Screen s) {
		boolean top = s == screens.getLast();
		screens.remove(s);
		Screen under = screens.peekLast();
		if (top) {
			s.c.pause();
			if (under != null) {
				under.c.restart();
				under.stopped = false;
				// The result goes only to the screen that started this one, and before that screen
				// resumes.
				if (s.request != null && s.caller == under) {
					shadowOf(under.c.get()).receiveResult(s.request, shadowOf(s.c.get()).getResultCode(),
							shadowOf(s.c.get()).getResultIntent());
				}
				under.c.resume();
			}
		}
		// A screen already stopped by home or by opening another is not stopped again before
		// destroy.
		if (!s.stopped) {
			s.c.stop();
		}
		s.c.destroy();
	}
}
