package app.ixrebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the licence relay (https://www.skyhop.example, LicenseManager.relayBaseUrl). Every
 * licence, trial and quota endpoint refuses: this build grants no key, trial or allowance. The POI
 * endpoints answer from the small POI file beside this class (poi.json).
 */
public final class RelayStub {
	private static List<JSONObject> pois;

	/** Starts the server on 127.0.0.1 at a free port and returns its base URL. */
	public static String start() {
		try {
			pois = loadPois();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", RelayStub::handle);
			UpdateStub.register(server);
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "relay-stub");
				thread.setDaemon(true);
				return thread;
			}));
			// Started from a daemon thread, so the server's own dispatcher thread is a daemon too and
			// does not keep the process alive.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			return "http://127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException | JSONException | InterruptedException e) {
			throw new IllegalStateException("Relay stand-in did not start", e);
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		int status;
		JSONObject answer;
		try {
			JSONObject body = new JSONObject(text(exchange.getRequestBody()));
			switch (exchange.getRequestURI().getPath()) {
				case "/activate":
				case "/validate":
					boolean noKey = body.optString("key", body.optString("license_key", "")).trim().isEmpty();
					status = noKey ? 400 : 403;
					answer = UpdateStub.error(noKey ? "invalid_request" : "license_invalid", noKey ? "缺少授權序號。" : "此授權序號無效或已停用。")
							.put("valid", false);
					if (!noKey) answer.put("detail", "本版本不發放授權。");
					break;
				case "/deactivate":
					status = 404;
					answer = new JSONObject().put("success", false).put("error", "no such activation");
					break;
				case "/trial/status":
				case "/quota/issue":
				case "/trial":
					status = 403;
					answer = UpdateStub.error("trial_unavailable", "試用與每日額度目前不開放，請改用 Pro 授權。").put("allowed", false);
					break;
				case "/poi/prefetch":
					status = 200;
					answer = new JSONObject().put("success", true).put("results", new JSONArray(prefetch(body)));
					break;
				case "/poi/starter":
					status = 200;
					JSONArray results = new JSONArray(starter());
					answer = new JSONObject().put("success", true).put("pack_id", UpdateStub.sha256(results.toString().getBytes(StandardCharsets.UTF_8))).put("results", results);
					break;
				default:
					status = 404;
					answer = new JSONObject().put("success", false).put("error", "not found");
			}
		} catch (JSONException e) {
			status = 400;
			answer = new JSONObject();
			try {
				answer.put("success", false).put("error", "invalid JSON body");
			} catch (JSONException ignored) {
			}
		}
		UpdateStub.send(exchange, status, answer);
	}

	/**
	 * The group's POIs (and tag's): without Taiwan when asked, without recent names, only in the
	 * UTC offsets (quarter hours) the app's time-zone rules allow now, nearest first when an origin
	 * is given; at most count (1 to 10).
	 */
	static List<JSONObject> prefetch(JSONObject body) throws JSONException {
		String group = body.optString("group", "");
		String tag = body.has("tag") ? body.getString("tag") : null;
		boolean excludeTw = body.optBoolean("exclude_tw", false);
		Set<String> recent = new HashSet<>();
		JSONArray names = body.optJSONArray("recent_names");
		for (int i = 0; names != null && i < names.length(); i++) recent.add(normalize(names.getString(i)));
		Set<Integer> quarters = null;
		JSONArray allowed = body.optJSONArray("tz_quarters");
		if (allowed != null) {
			quarters = new HashSet<>();
			for (int i = 0; i < allowed.length(); i++) quarters.add(allowed.getInt(i));
		}
		double lat = body.optDouble("lat", Double.NaN);
		double lng = body.optDouble("lng", Double.NaN);
		int count = Math.max(1, Math.min(10, body.optInt("count", 8)));
		Instant now = Instant.now();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject poi : pois) {
			if (!poi.optString("group").equals(group) || (tag != null && !poi.optString("tag").equals(tag))) continue;
			if (excludeTw && poi.optString("country").equalsIgnoreCase("TW")) continue;
			if (recent.contains(normalize(poi.optString("name")))) continue;
			int quarter = ZoneId.of(poi.optString("timezone")).getRules().getOffset(now).getTotalSeconds() / 900;
			if (quarters != null && !quarters.contains(quarter)) continue;
			hits.add(poi);
		}
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			hits.sort(Comparator.comparingDouble(poi -> distance(lat, lng, poi.optDouble("lat"), poi.optDouble("lng"))));
		}
		return hits.subList(0, Math.min(count, hits.size()));
	}

	/** Up to 8 POIs taken in turn from each group and tag, so every kind is in the pack. */
	static List<JSONObject> starter() {
		Map<String, List<JSONObject>> buckets = new LinkedHashMap<>();
		for (JSONObject poi : pois) {
			buckets.computeIfAbsent(poi.optString("group") + "|" + poi.optString("tag"), key -> new ArrayList<>()).add(poi);
		}
		List<JSONObject> pack = new ArrayList<>();
		for (int round = 0; pack.size() < 8; round++) {
			int before = pack.size();
			for (List<JSONObject> bucket : buckets.values()) {
				if (round < bucket.size() && pack.size() < 8) pack.add(bucket.get(round));
			}
			if (pack.size() == before) break;
		}
		return pack;
	}

	/** As the app's RecentNamesCache: NFKC, trimmed, single spaces, lower case. */
	private static String normalize(String name) {
		return Normalizer.normalize(name, Normalizer.Form.NFKC).trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6_371_000 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static List<JSONObject> loadPois() throws IOException, JSONException {
		JSONArray array = new JSONArray(text(new FileInputStream("stubs/app/ixrebex/stubs/poi.json")));
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private static String text(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			String text = out.toString(StandardCharsets.UTF_8);
			return text.isBlank() ? "{}" : text;
		}
	}
}
