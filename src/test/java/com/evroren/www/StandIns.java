package com.evroren.www;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import object.nvs.client.BridgeService;
import server.ServerStandIn;
import vstc2.nativecaller.NativeCaller;

/**
 * Sets up what Android and the outside world give the app: the addresses it names pointed at the
 * server stand-in (stubs/server/www) and the camera stand-in's HTTP server, and one BridgeService
 * that the screens bind as Android would.
 */
public final class StandIns {
	private static String server;

	private StandIns() {
	}

	public static synchronized BridgeService start() throws IOException {
		if (server == null) {
			server = ServerStandIn.start(new File("stubs/server/www"));
		}
		System.setProperty("evroren.server", server);
		System.setProperty("evroren.camera", NativeCaller.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		BridgeService service = Robolectric.setupService(BridgeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
		return service;
	}
}
