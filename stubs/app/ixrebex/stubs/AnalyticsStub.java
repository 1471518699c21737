/*
 * Serves one loopback HTTP endpoint on a port the system picks. start binds it and returns its
 * address. daily checks the path, method and body, passes each day through isValidDay, and keep
 * folds each accepted day into the shared DAYS map. Any exception during handling ends the
 * exchange with a bare 500, and every other response goes out through UpdateStub.send.
 */
package app.ixrebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the usage-statistics server (UsageAnalytics, POST
 * https://www.exampleapp.example/analytics/daily): requires platform, app_version and a days array;
 * keeps each valid day (date yyyy-MM-dd, active boolean, plan free or pro, features of whole counts
 * 0..1 000 000) merged per device_id and date, counts summed, and answers the kept dates as
 * accepted_dates. A malformed body gets 400.
 */
public final class AnalyticsStub {
    /** The kept days, keyed "device_id|date". */
    public static final Map<String, JSONObject> DAYS = new ConcurrentHashMap<>();

    private AnalyticsStub() {}

    /** Returns the base URL, the value of ixrebex.analytics.url. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/analytics/daily", AnalyticsStub::daily);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void daily(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/analytics/daily") || !exchange.getRequestMethod().equals("POST")) {
                UpdateStub.send(exchange, 404, new JSONObject().put("success", false).put("error", "no such endpoint"));
                return;
            }
            JSONObject body;
            try {
                body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                UpdateStub.send(exchange, 400, new JSONObject().put("success", false).put("error", "body is not a JSON object"));
                return;
            }
            JSONArray days = body.optJSONArray("days");
            if (body.optString("platform").isEmpty() || body.optString("app_version").isEmpty() || days == null) {
                UpdateStub.send(exchange, 400, new JSONObject().put("success", false).put("error", "platform, app_version and days are required"));
                return;
            }
            String device = body.optString("device_id", "");
            JSONArray accepted = new JSONArray();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                if (day != null && isValidDay(day)) {
                    keep(device + "|" + day.getString("date"), day);
                    accepted.put(day.getString("date"));
                }
            }
            UpdateStub.send(exchange, 200, new JSONObject().put("success", true).put("accepted_dates", accepted));
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static boolean isValidDay(JSONObject day) {
        String date = day.optString("date", "");
        try {
            if (!date.matches("^\\d{4}-\\d{2}-\\d{2}$")) return false;
            LocalDate.parse(date);
        } catch (RuntimeException e) {
            return false;
        }
        Object active = day.opt("active");
        String plan = day.optString("plan", "");
        JSONObject features = day.optJSONObject("features");
        if (!(active instanceof Boolean) || !(plan.equals("free") || plan.equals("pro")) || features == null) return false;
        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
            Object count = features.opt(keys.next());
            if (!(count instanceof Integer || count instanceof Long)) return false;
            long value = ((Number) count).longValue();
            if (value < 0 || value > 1_000_000L) return false;
        }
        return true;
    }

    private static synchronized void keep(String key, JSONObject day) throws org.json.JSONException {
        JSONObject kept = DAYS.get(key);
        if (kept == null) {
            DAYS.put(key, new JSONObject(day.toString()));
            return;
        }
        kept.put("active", kept.getBoolean("active") || day.getBoolean("active"));
        if (day.getString("plan").equals("pro")) kept.put("plan", "pro");
        JSONObject features = day.getJSONObject("features");
        JSONObject keptFeatures = kept.getJSONObject("features");
        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
            String name = keys.next();
            keptFeatures.put(name, keptFeatures.optLong(name, 0L) + features.getLong(name));
        }
    }
}
