package app.ixrebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stands in for the app-update source: the licence relay's POST /app/update and the fallback
 * GET https://dl.skyhop.example/app-update.json?current_version=... (LicenseManager.fetchAppUpdate).
 * It answers from a release record (stubs/update/release.json, or the one the start command's
 * --release names; a missing record answers 503): latest_version, min_supported, the release file
 * (a placeholder standing in for the APK) whose size and SHA-256 it computes, and download_base, an
 * https host the app's allow-list accepts. update_available = latest > current,
 * update_required = current < min_supported (numeric parts compared). GET /releases/<file> serves
 * the file's bytes with their length.
 */
public final class UpdateStub {
    /** The release record, read on every request. */
    public static volatile File record = new File("stubs/update/release.json");

    private UpdateStub() {}

    /** Adds /app/update, /app-update.json and /releases/ to a server (the relay stand-in's). */
    public static void register(HttpServer server) {
        server.createContext("/app/update", UpdateStub::answer);
        server.createContext("/app-update.json", UpdateStub::answer);
        server.createContext("/releases/", UpdateStub::download);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String current;
            if (path.equals("/app/update") && method.equals("POST")) {
                current = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("app_version", "");
            } else if (path.equals("/app-update.json") && method.equals("GET")) {
                current = queryParameter(exchange.getRequestURI().getRawQuery(), "current_version");
            } else {
                send(exchange, 404, error("not_found", "no such endpoint"));
                return;
            }
            if (current == null || !current.matches("^[0-9]+(?:\\.[0-9]+){1,3}$")) {
                send(exchange, 400, error("invalid_request", "app_version missing or invalid"));
                return;
            }
            File recordFile = record;
            if (!recordFile.isFile()) {
                send(exchange, 503, error("no_release", "no release record"));
                return;
            }
            JSONObject release = new JSONObject(new String(Files.readAllBytes(recordFile.toPath()), StandardCharsets.UTF_8));
            String latest = release.getString("latest_version");
            File file = new File(recordFile.getAbsoluteFile().getParentFile(), release.getString("file"));
            byte[] bytes = Files.readAllBytes(file.toPath());
            JSONObject answer = new JSONObject()
                .put("success", true)
                .put("latest_version", latest)
                .put("download_url", release.getString("download_base") + file.getName())
                .put("download_sha256", sha256(bytes))
                .put("download_size", bytes.length)
                .put("update_available", compareVersions(latest, current) > 0)
                .put("update_required", release.has("min_supported") && compareVersions(current, release.getString("min_supported")) < 0)
                .put("announcement_id", latest);
            if (release.has("title")) answer.put("title", release.getString("title"));
            if (release.has("message")) answer.put("message", release.getString("message"));
            send(exchange, 200, answer);
        } catch (Exception e) {
            send(exchange, 500, error("server_error", String.valueOf(e.getMessage())));
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        try {
            File recordFile = record;
            String name = exchange.getRequestURI().getPath().substring("/releases/".length());
            if (!exchange.getRequestMethod().equals("GET") || !recordFile.isFile()
                    || !name.equals(new JSONObject(new String(Files.readAllBytes(recordFile.toPath()), StandardCharsets.UTF_8)).getString("file"))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(new File(recordFile.getAbsoluteFile().getParentFile(), name).toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Compares dotted numeric versions part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? Long.parseLong(left[i]) : 0;
            long r = i < right.length ? Long.parseLong(right[i]) : 0;
            if (l != r) return Long.compare(l, r);
        }
        return 0;
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static JSONObject error(String code, String message) throws IOException {
        try {
            return new JSONObject().put("success", false).put("code", code).put("error", message);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    static String sha256(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
