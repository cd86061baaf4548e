/*
 * Stands in for the cell-tower location web service that the app's CellArientate posts to
 * (https://www.google.com/loc/json): an HTTPS server on port 443 of the address that the JVM's hosts
 * file gives for www.google.com. It answers POST /loc/json, whose body names the serving tower in
 * "cell_towers" (mobile_country_code, mobile_network_code, location_area_code, cell_id), with
 * {"location":{"latitude":..,"longitude":..,"accuracy":..}}; a request without a known tower (none,
 * or a negative area code or cell id) gets {}.
 *
 * Where a tower stands (a plain made-up rule, the same answer for the same tower every time):
 *   net = mcc * 1000 + mnc
 *   latitude  = (floorMod(net * 7  + lac * 13 + cid,     120000) - 60000)  / 1000
 *   longitude = (floorMod(net * 11 + lac * 17 + cid * 3, 360000) - 180000) / 1000
 *   accuracy  = 100 + cid mod 900 (metres)
 * e.g. mcc 460, mnc 01, lac 4, cid 2 stands at 40.061, -159.915, accuracy 102.
 *
 * The same HTTPS server answers every other path with the app's API (TownServer), which the app
 * reaches as https://api.service.example; the hosts file points both names at this machine.
 *
 * TLS: the key store named by -Dtownserver.tls.keystore (password -Dtownserver.tls.password) holds a
 * certificate for www.google.com and api.service.example that the build makes on this machine
 * (pom.xml); the runs trust it through their own trust store. Without that property the service does
 * not start.
 */
package townserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

class CellLocator implements HttpHandler {
	static final String HOST = "www.google.com";

	/**
	 * Starts the service, with the API handler on every other path, on the given address unless no
	 * key store is given or the port is taken.
	 */
	static HttpsServer start(String address, HttpHandler api, Executor executor) throws Exception {
		String keystore = System.getProperty("townserver.tls.keystore");
		if (keystore == null) {
			return null;
		}
		char[] password = System.getProperty("townserver.tls.password", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, password);
		// the JDK's own TLS: under Robolectric another provider comes first
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), 443), 10);
		} catch (BindException e) {
			return null;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/loc/json", new CellLocator());
		server.createContext("/", api);
		server.setExecutor(executor);
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] answer;
			int status = 200;
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				answer = new byte[0];
			} else {
				answer = locate(new String(TownServer.read(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
			}
			TownServer.reply(ex, status, "application/json; charset=utf-8", answer);
		} finally {
			ex.close();
		}
	}

	/** The answer for a request body; {} when it names no known tower. */
	static String locate(String request) {
		try {
			// Only the first tower is read, and no "address" or "access_token" is ever sent back,
			// both of which the real location service could return.
			JSONArray towers = new JSONObject(request).getJSONArray("cell_towers");
			JSONObject tower = towers.getJSONObject(0);
			long net = Long.parseLong(tower.getString("mobile_country_code")) * 1000
					+ Long.parseLong(tower.getString("mobile_network_code"));
			long lac = tower.getLong("location_area_code");
			long cid = tower.getLong("cell_id");
			if (lac < 0 || cid < 0) {
				return "{}";
			}
			long lat = Math.floorMod(net * 7 + lac * 13 + cid, 120000L) - 60000;
			long lng = Math.floorMod(net * 11 + lac * 17 + cid * 3, 360000L) - 180000;
			return String.format(Locale.US, "{\"location\":{\"latitude\":%.6f,\"longitude\":%.6f,\"accuracy\":%d}}",
					lat / 1000.0, lng / 1000.0, 100 + cid % 900);
		} catch (Exception e) {
			return "{}";
		}
	}
}
