package app.ixrebex.overlay;

import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import json.JsonObject;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The route-sharing web service: uploads a route for a link (and a delete token for its
 * management link), fetches a shared route by its code, and reads the code from a link
 * (<base>/r/<code>). Calls block; run them off the main thread.
 */
public final class RouteSharing {
	public static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.build();
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private static final Pattern CODE = Pattern.compile("[A-Za-z0-9_-]{4,64}");

	private RouteSharing() {
	}

	/** The service's base URL; the system property ixrebex.share.url points it elsewhere. */
	static String baseUrl() {
		String base = System.getProperty("ixrebex.share.url", "https://www.walkroutes.example");
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	/**
	 * Uploads the route's name, points, speed, laps and loop flag, checked as shared route text
	 * checks them; answers the service's reply with share_url and delete_token.
	 */
	public static JsonObject shareRoute(JsonObject route, boolean includeManagement) {
		G1.c_2 shared = new G1.c_2();
		shared.put(route.opt("name"), "name");
		shared.put(route.opt("points"), "points");
		shared.put(route.opt("speed"), "speed");
		shared.put(route.map.containsKey("repeat_count") ? route.opt("repeat_count") : 1, "repeat_count");
		shared.put(route.map.containsKey("loop") ? route.opt("loop") : false, "loop");
		RouteShareCodec.validateRoute(shared);
		JsonObject body = new JsonObject();
		body.put(shared, "route");
		body.putBoolean("include_management", includeManagement);
		return call(new Request.Builder().url(baseUrl() + "/api/routes").post(RequestBody.create(body.toString(), JSON)).build());
	}

	/** The shared route stored under code. */
	public static JsonObject fetchRoute(String code) {
		return call(new Request.Builder().url(baseUrl() + "/api/routes/" + code).get().build()).getObject("route");
	}

	/** The share code of a link to this service (<base>/r/<code>, any fragment), or null for any other link. */
	public static String parseShareLink(String uri) {
		Uri link = Uri.parse(uri);
		Uri base = Uri.parse(baseUrl());
		List<String> path = link.getPathSegments();
		if (!base.getScheme().equalsIgnoreCase(link.getScheme()) || !base.getHost().equalsIgnoreCase(link.getHost())
				|| base.getPort() != link.getPort() || path.size() != 2 || !"r".equals(path.get(0)) || !CODE.matcher(path.get(1)).matches()) {
			return null;
		}
		return path.get(1);
	}

	private static JsonObject call(Request request) {
		try (Response response = client.newCall(request).execute()) {
			JsonObject answer = new JsonObject(response.body().string());
			if (!response.isSuccessful() || !answer.optBoolean("success", false)) {
				throw new IllegalStateException("Route sharing failed: " + answer.optString("error", "HTTP " + response.code()));
			}
			return answer;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
