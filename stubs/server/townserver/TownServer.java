/*
 * Stands in for the app's server, which can't be had here: a small HTTP server answering every host
 * the app names (see stubs/hosts) on port 80 of the address that the JVM's hosts file gives for
 * api.service.example. It serves the images under the TownFilePath paths (uploaded photos and
 * avatars, the icons in icons/), the reverse geocoding of maps.google.cn (maps/geo) and the event
 * page of www.sample.example; the API under /v2/ (rules in Town, shapes in TownJson) answers over
 * https only, on port 443, where CellLocator also answers the cell-tower lookup of www.google.com.
 * Where the real server would send an e-mail or SMS it prints the text to System.out instead.
 *
 * Start: TownServer.ensureStarted() (tests), or main() standalone with
 * -Djdk.net.hosts.file=<hosts file>; -Dtownserver.dir=<dir> names the folder of data.json and icons/
 * (default stubs/server/townserver, relative to the project root); -Dtownserver.tls.keystore and
 * -Dtownserver.tls.password (set by pom.xml) turn on the https port (the API and CellLocator).
 */
package townserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TownServer implements HttpHandler {
	static final String API_HOST = "api.service.example";
	static final String EVENT_PATH = "/wwere_golden_hotelVote.action";
	static final String EVENT_URL = "http://www.sample.example" + EVENT_PATH + "?localId=";
	/** Reverse geocoding answers with the nearest village within this many metres. */
	static final double GEO_NEAR = 5000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static HttpServer sServer;

	private final Town mTown;
	private final Map<String, byte[]> mIcons = new HashMap<String, byte[]>();
	private final Map<String, byte[]> mScaled = new HashMap<String, byte[]>();

	private TownServer(File dir) throws IOException, JSONException {
		mTown = new Town(new JSONObject(new String(read(new FileInputStream(new File(dir, "data.json"))), UTF8)));
		File[] icons = new File(dir, "icons").listFiles();
		for (int i = 0; icons != null && i < icons.length; i++) {
			mIcons.put(icons[i].getName(), read(new FileInputStream(icons[i])));
		}
	}

	/**
	 * Starts the server once. When the address is already taken, another copy of it (another class
	 * loader or a standalone run) is taken to be answering there already.
	 */
	public static synchronized void ensureStarted() {
		if (sServer != null) {
			return;
		}
		try {
			String address = hostsAddress(API_HOST);
			TownServer handler = new TownServer(new File(System.getProperty("townserver.dir", "stubs/server/townserver")));
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 80), 50);
			} catch (BindException e) {
				return;
			}
			server.createContext("/", handler);
			ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "townserver");
					t.setDaemon(true);
					return t;
				}
			});
			server.setExecutor(executor);
			server.start();
			sServer = server;
			CellLocator.start(hostsAddress(CellLocator.HOST), handler, executor);
		} catch (IOException e) {
			throw new IllegalStateException("server replacement did not start", e);
		} catch (JSONException e) {
			throw new IllegalStateException("server replacement: bad data.json", e);
		} catch (Exception e) {
			throw new IllegalStateException("https port (API, cell location) did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		if (sServer == null) {
			System.out.println("townserver: the address is in use; is it running already?");
			return;
		}
		System.out.println("townserver: answering on " + sServer.getAddress());
		Thread.currentThread().join();
	}

	/** The address the JVM's hosts file gives for the host. */
	private static String hostsAddress(String host) throws IOException {
		String file = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		for (String line : new String(read(new FileInputStream(file)), UTF8).split("\n")) {
			String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				if (host.equalsIgnoreCase(parts[i])) {
					return parts[0];
				}
			}
		}
		throw new IOException(file + " names no address for " + host);
	}

	/** The text an e-mail or SMS would carry, printed for whoever runs the app. */
	static void send(String kind, String to, String text) {
		System.out.println("[townserver] " + kind + " to " + to + ": " + text);
		System.out.flush();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = read(ex.getRequestBody());
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			// the API answers over https only
			if (path.startsWith("/v2/") && ex instanceof HttpsExchange) {
				api(ex, path.substring(4), query, body);
			} else if (path.equals("/maps/geo")) {
				JSONObject geo;
				synchronized (mTown) {
					geo = geocode(query.get("q"), query.get("hl"));
				}
				reply(ex, 200, "application/json; charset=utf-8", geo.toString().getBytes(UTF8));
			} else if (path.equals(EVENT_PATH)) {
				eventPage(ex, query.get("localId"));
			} else {
				image(ex, path);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(t).getBytes(UTF8));
			} catch (IOException e) {
				// the answer had begun already
			}
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- API

	private void api(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException, JSONException {
		Town.Endpoint endpoint = mTown.endpoints.get(path);
		if (endpoint == null) {
			error(ex, 404, "notFound");
			return;
		}
		if (endpoint.post != "POST".equals(ex.getRequestMethod())) {
			error(ex, 405, "methodNotAllowed");
			return;
		}
		Town.Req r = new Town.Req();
		r.q = query;
		String language = query.get("language");
		r.lang = language != null && language.startsWith("zh") ? "zh_CN" : "en_US";
		try {
			double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
			if ((lat != 0 || lng != 0) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
				r.lat = lat;
				r.lng = lng;
			}
		} catch (RuntimeException e) {
			// no position given
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			r.upload = filePart(body, contentType);
		}
		String[] basic = basic(ex.getRequestHeaders().getFirst("Authorization"));
		JSONObject out;
		synchronized (mTown) {
			if (endpoint.open) {
				r.basicUser = basic == null ? null : basic[0];
			} else {
				r.me = basic == null ? null : mTown.authenticate(basic[0], basic[1]);
				if (r.me == null) {
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"townfile\"");
					error(ex, 401, "authFailed");
					return;
				}
				if (r.located()) {
					r.me.lat = r.lat;
					r.me.lng = r.lng;
				}
			}
			try {
				out = endpoint.handler.run(r);
			} catch (Town.Fail f) {
				error(ex, f.status, f.getMessage());
				return;
			}
		}
		reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF8));
	}

	private static String[] basic(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		try {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF8);
			int colon = pair.indexOf(':');
			return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The bytes of the first file part, or null when there are none. The app writes the opening
	 * boundary and the part's header, then (only with a file) the bytes and the closing boundary.
	 */
	static byte[] filePart(byte[] body, String contentType) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = contentType.substring(b + 9).replace("\"", "").trim();
		int start = indexOf(body, ("--" + boundary).getBytes(UTF8), 0);
		int headerEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
		if (headerEnd < 0) {
			return null;
		}
		int from = headerEnd + 4;
		int end = indexOf(body, ("\r\n--" + boundary).getBytes(UTF8), from);
		if (end < 0) {
			end = body.length;
		}
		if (end <= from) {
			return null;
		}
		byte[] file = new byte[end - from];
		System.arraycopy(body, from, file, 0, file.length);
		return file;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException {
		try {
			JSONObject error = new JSONObject().put("code", status).put("message", message);
			reply(ex, status, "application/json; charset=utf-8", new JSONObject().put("error", error).toString().getBytes(UTF8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// ---------------------------------------------------------------- other hosts

	/** The address of the nearest known village to "lat,lng", in the geocoder's shape; else Status 602. */
	private JSONObject geocode(String q, String hl) throws JSONException {
		// The hl argument is never read: names come back as data.json holds them whatever language
		// is asked for, whereas Google's geocoder uses hl to choose the language of the names it
		// returns.
		Town.Village best = null;
		double bestMetres = GEO_NEAR;
		try {
			String[] parts = q.split(",");
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			for (Town.Village v : mTown.villages.values()) {
				double m = Town.metres(lat, lng, v.lat, v.lng);
				if (m <= bestMetres) {
					best = v;
					bestMetres = m;
				}
			}
		} catch (RuntimeException e) {
			// no usable q
		}
		JSONObject out = new JSONObject().put("name", q == null ? "" : q);
		if (best == null) {
			return out.put("Status", new JSONObject().put("code", 602).put("request", "geocode"));
		}
		JSONObject thoroughfare = new JSONObject().put("ThoroughfareName", best.street);
		JSONObject district = new JSONObject().put("DependentLocalityName", "").put("Thoroughfare", thoroughfare);
		JSONObject locality = new JSONObject().put("LocalityName", best.city).put("DependentLocality", district);
		JSONObject area = new JSONObject().put("AdministrativeAreaName", best.province).put("Locality", locality);
		JSONObject country = new JSONObject().put("CountryNameCode", countryCode(best.country)).put("CountryName", best.country)
				.put("AdministrativeArea", area);
		JSONObject placemark = new JSONObject().put("address", best.address.length() > 0 ? best.address : best.name)
				.put("AddressDetails", new JSONObject().put("Country", country));
		out.put("Status", new JSONObject().put("code", 200).put("request", "geocode"));
		return out.put("Placemark", new JSONArray().put(placemark));
	}

	private static String countryCode(String name) {
		for (String code : Locale.getISOCountries()) {
			Locale l = new Locale("", code);
			if (name.equalsIgnoreCase(l.getDisplayCountry(Locale.ENGLISH)) || name.equals(l.getDisplayCountry(Locale.CHINA))) {
				return code;
			}
		}
		return "";
	}

	/** The event page of a village: its name and the event it takes part in. */
	private void eventPage(HttpExchange ex, String localId) throws IOException {
		String title = null, name = null;
		synchronized (mTown) {
			try {
				Town.Village v = mTown.villages.get(Integer.parseInt(localId.trim()));
				JSONObject event = v == null ? null : mTown.event(v);
				if (event != null) {
					title = TownJson.text(event.optJSONObject("title"), "en_US");
					name = v.name;
				}
			} catch (RuntimeException e) {
				// unknown village
			}
		}
		String html = title == null ? "<html><body><p>No event here.</p></body></html>"
				: "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
						+ "</h1><p>" + esc(name) + "</p></body></html>";
		reply(ex, title == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(UTF8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Images under the TownFilePath prefixes: icons from icons/, and uploads scaled to the size in the path. */
	private void image(HttpExchange ex, String path) throws IOException {
		int slash = path.lastIndexOf('/');
		String folder = path.substring(0, slash + 1), file = path.substring(slash + 1);
		byte[] bytes = null;
		if (folder.startsWith("/skin/default/images/")) {
			bytes = mIcons.get(file);
		} else if (folder.equals("/50x50/") || folder.equals("/dove/50x50/") || folder.equals("/dove/200x200/")) {
			int size = folder.contains("200") ? 200 : 50;
			synchronized (mTown) {
				byte[] original = folder.startsWith("/dove/") ? mTown.photos.get(file) : mTown.avatars.get(file);
				if (original != null) {
					String key = size + "/" + file;
					bytes = mScaled.get(key);
					if (bytes == null) {
						bytes = scale(original, size);
						mScaled.put(key, bytes);
					}
				}
			}
		}
		if (bytes == null) {
			reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
		} else {
			boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			reply(ex, 200, png ? "image/png" : "image/jpeg", bytes);
		}
	}

	/** The image made to fit in size x size (kept as it is when it is smaller or can't be read). */
	private static byte[] scale(byte[] original, int size) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(original));
			if (in == null || (in.getWidth() <= size && in.getHeight() <= size)) {
				return original;
			}
			double f = Math.min((double) size / in.getWidth(), (double) size / in.getHeight());
			int w = Math.max(1, (int) Math.round(in.getWidth() * f)), h = Math.max(1, (int) Math.round(in.getHeight() * f));
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(in, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			return ImageIO.write(out, "jpg", bytes) ? bytes.toByteArray() : original;
		} catch (Throwable e) {
			return original;
		}
	}

	// ---------------------------------------------------------------- plumbing

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		if (raw == null) {
			return out;
		}
		// the request line is read as ISO-8859-1: unescaped UTF-8 bytes come back as they were sent
		raw = new String(raw.getBytes(Charset.forName("ISO-8859-1")), UTF8);
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return out;
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
