/*
 * Stand-in for the camera's native P2P library (vstc2): acts as one Wi-Fi camera on 127.0.0.1.
 * It calls back by method name into the object given to PPPPSetCallbackContext, from its own
 * thread, keeps its settings in memory and serves its media folder over HTTP (see baseUrl()).
 */
package vstc2.nativecaller;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class NativeCaller {
	public static final String DID = "EVRO-000001-ABCDE";
	// Networks in the camera's range: SSID, Authtype (0 open, 1 WEP, 2 WPA), signal, key
	private static final String[][] NETWORKS = { { "HomeNet", "2", "78", "homepass" },
			{ "CafeFree", "0", "55", "" }, { "Office", "1", "40", "abcde" } };
	// The scene the camera sees: solid colours, one after the other
	private static final int[] SCENE = { 0x3366cc, 0x55aa44, 0xcc8833 };
	private static final Map<String, String> settings = new LinkedHashMap<String, String>();
	// name, file_type, create_date, duration, colour; read by the HTTP thread too (the app fetches the list on the callback thread)
	private static final List<String[]> files = new CopyOnWriteArrayList<String[]>();
	private static volatile Object target;
	private static volatile boolean inited, searching;
	private static volatile ScheduledExecutorService exec;
	private static HttpServer server;
	private static File dir;
	private static byte[][] frames;
	private static ScheduledFuture<?> video;
	private static boolean online;
	private static int frameNo, fileNo, sessid, tz, recColour;
	private static long clockOffset, recStart;
	private static String md5, pendingVersion;

	public static void PPPPSetCallbackContext(Context context) {
		target = context;
	}

	public static void Init() {
		start();
		inited = true;
	}

	public static void PPPPInitialOther(String s) {
		start();
	}

	/**
	 * The SDK searches the local network. Here the one camera below is reported 100 ms later, and
	 * only if StopSearch has not run by then.
	 */
	public static void StartSearch() {
		start();
		exec.schedule(() -> {
			if (inited && searching)
				call("SearchResult", 0, "00:1A:2B:3C:4D:5E", settings.get("ap_wifi_ssid").replace("\"", ""), DID,
						"127.0.0.1", server.getAddress().getPort());
		}, 100, TimeUnit.MILLISECONDS);
		searching = true;
	}

	public static void StopSearch() {
		searching = false;
	}

	/**
	 * user and pwd are never checked, so any login to DID succeeds. A real camera checks them. Any
	 * other id fails with status 5 after 300 ms, where the native library would try to reach that
	 * camera over P2P.
	 */
	public static int StartPPPP(final String did, String user, String pwd, int i, String s) {
		start();
		if (!inited)
			return -1;
		exec.execute(() -> call("PPPPMsgNotify", did, 0, 0));
		exec.schedule(() -> {
			if (!DID.equals(did)) {
				call("PPPPMsgNotify", did, 0, 5);
				return;
			}
			online = true;
			sessid++;
			call("PPPPMsgNotify", did, 0, 2);
			if (video == null)
				video = exec.scheduleAtFixedRate(NativeCaller::frame, 0, 200, TimeUnit.MILLISECONDS);
		}, 300, TimeUnit.MILLISECONDS);
		return 0;
	}

	public static void StopPPPP(final String did) {
		start();
		if (DID.equals(did))
			exec.execute(NativeCaller::drop);
	}

	public static void PPPPGetSystemParams(final String did, int type) {
		start();
		if (type == 13 && DID.equals(did))
			exec.execute(() -> {
				if (online)
					call("CallBack_CameraStatusParams", DID, settings.get("version"), settings.get("ap_wifi_ssid"), DID,
							"1.0.0.1", "EVROREN", 0, 1, Integer.parseInt(settings.get("sd_total")) / 1024,
							(Integer.parseInt(settings.get("sd_total")) - usage()) / 1024);
			});
	}

	public static void TransCmdString(final String did, final String cgi, int i) {
		start();
		if (DID.equals(did))
			exec.execute(() -> {
				if (online)
					command(cgi);
			});
	}

	/** Base URL of the camera's HTTP server (file list, media, firmware upload). */
	public static String baseUrl() {
		start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The native library does its work in native code. Here everything runs in Java on one daemon
	 * thread, and a local HTTP server stands in for the camera's web server; both start on the
	 * first call.
	 */
	private static synchronized void start() {
		if (exec != null)
			return;
		exec = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "camera");
			t.setDaemon(true);
			return t;
		});
		String[] init = { "resolution", "1", "record_cover_enable", "1", "record_audio_enable", "1", "flip", "0",
				"rate", "0", "recording_status", "0", "electricity", "86", "sd_total", "7634944", "mute", "0",
				"version", "48.200.192.13", "ap_wifi_authtype", "1", "ap_wifi_ssid", "Evroren-ABCDE",
				"ap_wifi_wpa_psk", "12345678", "sta_wifi_authtype", "0", "sta_wifi_ssid", "", "sta_wifi_wpa_psk", "",
				"wifi_mode", "0", "live", "0" };
		for (int i = 0; i < init.length; i += 2)
			settings.put(init[i], init[i + 1]);
		try {
			// Started on the camera's daemon thread, so the server's threads are daemons too
			exec.submit(() -> {
				dir = Files.createTempDirectory("camera-media").toFile();
				frames = new byte[SCENE.length][];
				for (int i = 0; i < SCENE.length; i++) {
					frames[i] = jpeg(SCENE[i], 640, 360);
					addFile(false, SCENE[i], 0);
				}
				addFile(true, SCENE[0], 5);
				addFile(true, SCENE[2], 12);
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("camera.port", 0)), 0);
				server.createContext("/", NativeCaller::http);
				server.start();
				return null;
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void call(String name, Object... args) {
		Object t = target;
		if (t == null)
			return;
		for (Method m : t.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.invoke(t, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	private static void drop() {
		online = false;
		if (video != null)
			video.cancel(false);
		video = null;
	}

	// A JPEG frame of the scene (h264Data 0: not H.264)
	private static void frame() {
		byte[] jpg = frames[frameNo++ / 10 % frames.length];
		long t = now();
		call("VideoData", DID, jpg, 0, jpg.length, 640, 360, (int) (t / 1000), (short) (t % 1000), sessid, 1,
				jpg.length);
	}

	private static void command(String cgi) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String kv : cgi.substring(cgi.indexOf('?') + 1).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(kv.substring(0, i), kv.substring(i + 1));
		}
		String cmd = p.remove("cmd");
		p.remove("loginuse");
		p.remove("loginpas");
		StringBuilder sb = new StringBuilder("cmd=" + cmd + ";");
		String r = "0";
		int count = files.size();
		try {
			switch (cmd) {
			case "1000":
				for (String k : new String[] { "resolution", "record_cover_enable", "record_audio_enable", "flip",
						"rate", "recording_status", "electricity", "sd_total", "mute", "version" })
					add(sb, k, settings.get(k));
				add(sb, "sd_usage", "" + usage());
				send(sb);
				return;
			case "1002":
				for (String k : new String[] { "ap_wifi_authtype", "ap_wifi_ssid", "ap_wifi_wpa_psk",
						"sta_wifi_authtype", "sta_wifi_ssid", "sta_wifi_wpa_psk", "wifi_mode" })
					add(sb, k, settings.get(k));
				send(sb);
				return;
			case "1001":
				add(sb, "response", r);
				add(sb, "json", new JSONObject().put("url", baseUrl() + "/file_list").toString());
				send(sb);
				return;
			case "1004":
			case "1005":
				JSONArray list = new JSONArray();
				for (String[] n : NETWORKS)
					list.put(new JSONObject().put("SSID", n[0]).put("Authtype", n[1]).put("Signal",
							Integer.parseInt(n[2])));
				add(sb, "response", r);
				add(sb, "json", new JSONObject().put("wifi_list", list).toString());
				send(sb);
				return;
			case "1101":
				JSONArray del = new JSONObject(p.get("json")).getJSONArray("del_files"), done = new JSONArray();
				for (int i = 0; i < del.length(); i++)
					if (delete(del.getString(i)))
						done.put(del.getString(i));
				r = done.length() == del.length() ? "0" : "-1";
				add(sb, "response", r);
				add(sb, "json", new JSONObject().put("del_file_count", done.length()).put("del_files", done).toString());
				send(sb);
				storage();
				return;
			case "1108":
				r = capture(p.get("action"));
				break;
			case "1115":
				r = put(p, "live", "0", "1");
				break;
			case "1003":
				add(sb, "live_status", settings.get("live"));
				add(sb, "url", baseUrl() + "/live/" + DID + ".m3u8");
				send(sb);
				return;
			case "1106":
				r = "-1";
				for (String[] n : NETWORKS) {
					if (n[0].equals(p.get("sta_wifi_ssid")) && ("0".equals(n[1]) || n[3].equals(p.get("sta_wifi_wpa_psk")))) {
						settings.put("sta_wifi_ssid", n[0]);
						settings.put("sta_wifi_authtype", n[1]);
						settings.put("sta_wifi_wpa_psk", n[3]);
						settings.put("wifi_mode", "1");
						r = "0";
					}
				}
				break;
			case "1107":
				String ssid = p.get("ap_wifi_ssid"), psk = p.get("ap_wifi_wpa_psk");
				if (ssid == null || ssid.isEmpty() || !"0".equals(p.get("ap_wifi_authtype"))
						&& (psk == null || psk.length() < 8 || psk.length() > 63)) {
					r = "-1";
					break;
				}
				settings.putAll(p);
				settings.put("wifi_mode", "0");
				break;
			case "1109":
				r = put(p, "resolution", "1", "2");
				break;
			case "1110":
				r = put(p, "flip", "0", "3");
				break;
			case "1112":
				r = put(p, "mute", "0", "1");
				break;
			case "1111":
				clockOffset = Long.parseLong(p.get("now")) * 1000 - System.currentTimeMillis();
				tz = Integer.parseInt(p.get("tz"));
				break;
			case "1113":
				r = download(p);
				break;
			case "1114":
				if (pendingVersion == null)
					r = "-1";
				else
					settings.put("version", pendingVersion);
				pendingVersion = null;
				break;
			case "1116":
				add(sb, "response", r);
				send(sb);
				drop();
				return;
			case "1124":
				md5 = p.get("firmware_md5sum");
				break;
			case "1103":
			case "1105":
			case "1117":
			case "1118":
			case "1201":
				settings.putAll(p);
				break;
			default:
				r = "-1";
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = "-1";
		}
		add(sb, "response", r);
		add(sb, "recording_status", settings.get("recording_status"));
		for (Map.Entry<String, String> e : p.entrySet())
			add(sb, e.getKey(), e.getValue());
		send(sb);
		if (files.size() != count) {
			send("cmd=1203;var response=0;");
			storage();
		}
	}

	// Values go out as "var k=v;": numbers and JSON bare, other strings quoted
	private static void add(StringBuilder sb, String k, String v) {
		if (!v.matches("-?(0|[1-9]\\d{0,8})") && !v.startsWith("{"))
			v = "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		sb.append("var ").append(k).append('=').append(v).append(';');
	}

	private static void send(Object ret) {
		call("CallBackTransCMDString", ret.toString());
	}

	private static String put(Map<String, String> p, String k, String... allowed) {
		if (!Arrays.asList(allowed).contains(p.get(k)))
			return "-1";
		settings.put(k, p.get(k));
		return "0";
	}

	// action 1 start recording, 2 stop and save, 3 stop and discard, 4 take a photo
	private static String capture(String action) throws Exception {
		boolean rec = "1".equals(settings.get("recording_status"));
		int colour = SCENE[frameNo / 10 % SCENE.length];
		if ("4".equals(action)) {
			addFile(false, colour, 0);
		} else if ("1".equals(action) && !rec) {
			settings.put("recording_status", "1");
			recStart = now();
			recColour = colour;
		} else if (("2".equals(action) || "3".equals(action)) && rec) {
			settings.put("recording_status", "0");
			if ("2".equals(action))
				addFile(true, recColour, (int) Math.max(1, (now() - recStart) / 1000));
		} else {
			return "-1";
		}
		return "0";
	}

	private static void storage() {
		send("cmd=1200;var electricity=" + settings.get("electricity") + ";var sd_total=" + settings.get("sd_total")
				+ ";var sd_usage=" + usage() + ";");
	}

	// The camera fetches the firmware from the given server, reporting its progress by 1202
	private static String download(Map<String, String> p) throws Exception {
		String host = p.get("server");
		URL url = new URL("http://" + host + (host.contains(":") ? "" : ":" + p.get("port")) + p.get("file"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		int total = c.getContentLength() > 0 ? c.getContentLength() : Integer.parseInt(p.get("file_len"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n, last = -1;
		try (InputStream in = c.getInputStream()) {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				int pct = (int) Math.min(100, out.size() * 100L / total);
				if (pct / 10 != last) {
					last = pct / 10;
					send("cmd=1202;var download_percentage=" + pct + ";");
				}
			}
		}
		pendingVersion = firmware(out.toByteArray(), p.get("file_md5sum"));
		return pendingVersion == null ? "-1" : "0";
	}

	// The image's version is the first a.b.c.d in its head; without one the last field goes up
	private static String firmware(byte[] b, String sum) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b))
			hex.append(String.format("%02x", x));
		if (sum != null && !sum.isEmpty() && !sum.trim().equalsIgnoreCase(hex.toString()))
			return null;
		Matcher m = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+")
				.matcher(new String(b, 0, Math.min(b.length, 4096), StandardCharsets.ISO_8859_1));
		if (m.find())
			return m.group();
		String v = settings.get("version");
		int i = v.lastIndexOf('.') + 1;
		return v.substring(0, i) + (Integer.parseInt(v.substring(i)) + 1);
	}

	private static void http(HttpExchange ex) {
		String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
		byte[] body = null;
		int code = 404;
		try {
			if (path.equals("/upgrade_fireware.cgi")) {
				final byte[] b = ex.getRequestBody().readAllBytes();
				code = exec.submit(() -> upload(b)).get() ? 200 : 400;
				body = "OK".getBytes();
			} else if (q == null || !q.contains("loginuse=admin")) {
				code = 401;
			} else if (path.equals("/file_list")) {
				body = fileList().getBytes(StandardCharsets.UTF_8);
			} else if (path.lastIndexOf('/') == 6 && path.startsWith("/media/") && new File(dir, path.substring(7)).isFile()) {
				body = Files.readAllBytes(new File(dir, path.substring(7)).toPath());
			}
			if (body != null && code == 404)
				code = 200;
			ex.sendResponseHeaders(code, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	// Multipart "file" part, or the whole body; applied as the new firmware when its MD5 matches 1124
	private static boolean upload(byte[] b) throws Exception {
		String s = new String(b, StandardCharsets.ISO_8859_1);
		if (s.startsWith("--")) {
			String delim = "\r\n" + s.substring(0, s.indexOf("\r\n"));
			int start = s.indexOf("\r\n\r\n", s.indexOf("name=\"file\"")) + 4;
			b = Arrays.copyOfRange(b, start, s.indexOf(delim, start));
		}
		String v = firmware(b, md5);
		if (v == null)
			return false;
		settings.put("version", v);
		md5 = null;
		return true;
	}

	private static String fileList() throws Exception {
		JSONArray list = new JSONArray();
		for (String[] f : files) {
			String base = f[0].substring(0, f[0].lastIndexOf('.')), ext = f[0].substring(base.length());
			JSONObject src = new JSONObject().put("thumbnail", rendition(base + "_t.jpg", 160, 90))
					.put("small", rendition(base + "_s" + ext, 320, 180))
					.put("original", rendition(base + "_o" + ext, 640, 360));
			list.put(new JSONObject().put("file_type", f[1]).put("file_name", f[0]).put("create_date", f[2])
					.put("duration", Integer.parseInt(f[3])).put("src", src));
		}
		return new JSONObject().put("file_list", list).toString();
	}

	private static JSONObject rendition(String name, int w, int h) throws Exception {
		return new JSONObject().put("url", baseUrl() + "/media/" + name).put("width", w).put("hight", h);
	}

	// Files: <base>_o (original), <base>_s (small), <base>_t.jpg (thumbnail); the list names <base>.jpg|mp4
	private static void addFile(boolean mp4, int colour, int duration) throws Exception {
		String base = String.format(Locale.US, "%s%04d", mp4 ? "VID" : "IMG", ++fileNo), ext = mp4 ? ".mp4" : ".jpg";
		Files.write(new File(dir, base + "_o" + ext).toPath(), mp4 ? mp4(duration) : jpeg(colour, 640, 360));
		Files.write(new File(dir, base + "_s" + ext).toPath(), mp4 ? mp4(duration) : jpeg(colour, 320, 180));
		Files.write(new File(dir, base + "_t.jpg").toPath(), jpeg(colour, 160, 90));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		files.add(0, new String[] { base + ext, mp4 ? "mp4" : "jpg", f.format(new Date(now() - tz * 1000L)),
				"" + duration });
	}

	private static boolean delete(String name) {
		for (String[] f : files) {
			if (f[0].equals(name)) {
				files.remove(f);
				String base = name.substring(0, name.lastIndexOf('.')), ext = name.substring(base.length());
				new File(dir, base + "_o" + ext).delete();
				new File(dir, base + "_s" + ext).delete();
				new File(dir, base + "_t.jpg").delete();
				return true;
			}
		}
		return false;
	}

	// KB used by the media
	private static int usage() {
		long n = 0;
		for (File f : dir.listFiles())
			n += f.length();
		return (int) ((n + 1023) / 1024);
	}

	private static long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/**
	 * BufferedImage and ImageIO come from the desktop JDK, as does com.sun.net.httpserver. Android
	 * has neither, so this code runs only on a JVM, not on a device.
	 */
	private static byte[] jpeg(int colour, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// A placeholder MP4: ftyp and a movie header with the duration, no tracks
	private static byte[] mp4(int seconds) {
		ByteBuffer b = ByteBuffer.allocate(140);
		b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
		b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0);
		b.putInt(1000).putInt(seconds * 1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
		b.putInt(0x10000).put(new byte[12]).putInt(0x10000).put(new byte[12]).putInt(0x40000000);
		b.put(new byte[24]).putInt(1);
		return b.array();
	}
}
