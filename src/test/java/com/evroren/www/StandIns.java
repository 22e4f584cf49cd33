package com.evroren.www;

import java.io.File;
import java.io.IOException;

import server.ServerStandIn;
import vstc2.nativecaller.NativeCaller;

/**
 * Points the addresses the app names at this machine: the server stand-in (stubs/server/www) for
 * the vendor's servers, the camera stand-in's HTTP server for the camera's 192.168.168.1:81.
 */
public final class StandIns {
	private static String server;

	private StandIns() {
	}

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = ServerStandIn.start(new File("stubs/server/www"));
		}
		System.setProperty("evroren.server", server);
		System.setProperty("evroren.camera", NativeCaller.baseUrl());
	}
}
