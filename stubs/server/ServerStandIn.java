package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers the app names (app info and package, firmware info, update content and
 * file, the upload sign, the reachability probe): serves the files of one folder (stubs/server/www)
 * on 127.0.0.1. A path ending in "/" serves its "index" file; outside www/files, "{host}" in a file
 * becomes this server's host:port. A "Range: bytes=N-" request gets the rest of the file (416 past
 * its end). Point the app at it with the system property "evroren.server" set to start()'s result.
 */
public final class ServerStandIn {

	private ServerStandIn() {
	}

	public static String start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final String host = "127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> serve(exchange, folder, host));
		server.start();
		return "http://" + host;
	}

	private static void serve(HttpExchange exchange, File folder, String host) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.endsWith("/") ? path + "index" : path);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (!path.startsWith("/files/")) {
			body = new String(body, StandardCharsets.UTF_8).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
		}
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// Only the start of the range is read, so bytes=N-M still gets everything from N to
			// the end, with a matching Content-Range, where an HTTP server stops at byte M.
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from >= body.length) {
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			body = Arrays.copyOfRange(body, from, body.length);
			status = 206;
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
