package app.ixrebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ixrebex.overlay.RouteShareCodec;

/**
 * Stands in for the route-sharing web service (RouteSharing, https://www.walkroutes.example):
 * POST /api/routes {route, include_management} stores the route, checked as
 * RouteShareCodec.validateRoute checks shared routes, under a new random code and answers its
 * link (base/r/code) and, when management is asked for, its delete token; GET /api/routes/code
 * serves the stored route; DELETE /api/routes/code {delete_token} deletes it when the token fits.
 * Routes others have shared start stored: stubs/share/<code>.json, each checked the same way.
 */
public final class ShareStub {
    /** The stored routes by code: the route's JSON text and its delete token. */
    public static final Map<String, String[]> ROUTES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private ShareStub() {}

    /** Returns the base URL, the value of ixrebex.share.url. */
    public static String start() throws IOException, JSONException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File[] shared = new File("stubs/share").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : shared == null ? new File[0] : shared) {
            String route = new JSONObject(Files.readString(file.toPath())).toString();
            RouteShareCodec.validateRoute(new G1.c_2(route));
            ROUTES.put(file.getName().replaceFirst("\\.json$", ""), new String[]{route, random("0123456789abcdef", 32)});
        }
        server.createContext("/api/routes", exchange -> routes(exchange, base));
        server.start();
        return base;
    }

    private static void routes(HttpExchange exchange, String base) throws IOException {
        String code = exchange.getRequestURI().getPath().replaceFirst("^/api/routes/?", "");
        String method = exchange.getRequestMethod();
        try {
            JSONObject body = method.equals("GET") ? null : new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (method.equals("POST") && code.isEmpty()) {
                String route = body.getJSONObject("route").toString();
                RouteShareCodec.validateRoute(new G1.c_2(route));
                String newCode = random(LETTERS, 10);
                String token = random("0123456789abcdef", 32);
                ROUTES.put(newCode, new String[]{route, token});
                JSONObject answer = new JSONObject().put("success", true).put("code", newCode).put("share_url", base + "/r/" + newCode);
                if (body.optBoolean("include_management")) answer.put("delete_token", token);
                UpdateStub.send(exchange, 201, answer);
                return;
            }
            String[] stored = code.isEmpty() ? null : ROUTES.get(code);
            if (stored == null || !(method.equals("GET") || method.equals("DELETE"))) {
                UpdateStub.send(exchange, 404, new JSONObject().put("success", false).put("error", "no such route"));
            } else if (method.equals("GET")) {
                UpdateStub.send(exchange, 200, new JSONObject().put("success", true).put("route", new JSONObject(stored[0])));
            } else if (stored[1].equals(body.optString("delete_token"))) {
                ROUTES.remove(code);
                UpdateStub.send(exchange, 200, new JSONObject().put("success", true));
            } else {
                UpdateStub.send(exchange, 403, new JSONObject().put("success", false).put("error", "wrong delete token"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            UpdateStub.send(exchange, 400, "{\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private static String random(String alphabet, int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return text.toString();
    }
}
