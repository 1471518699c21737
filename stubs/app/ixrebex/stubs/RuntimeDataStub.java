package app.ixrebex.stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stands in for the shared runtime-data server (RuntimeDataUpdater, default
 * https://data.skyhop.example/runtime/manifest.json): publishes a manifest of the files in a
 * directory (stubs/runtime by default), each with its name, url, size and SHA-256 computed from the
 * file when the server starts (dataVersion = SHA-256 of that list, generatedAt = start time, no
 * signature: the app's scheme is unknown), and serves each file's bytes as they are on disk.
 */
public final class RuntimeDataStub {
    private RuntimeDataStub() {}

    /** Serves stubs/runtime; returns the manifest URL, the value of ixrebex.runtime.url. */
    public static String start() throws Exception {
        return start(new File("stubs/runtime"));
    }

    /** Serves dir; a file changed after this call no longer matches the published manifest. */
    public static String start(File dir) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/runtime";
        File[] entries = dir.listFiles(File::isFile);
        if (entries == null) throw new IOException("No runtime data directory " + dir);
        Arrays.sort(entries, Comparator.comparing(File::getName));
        JSONArray files = new JSONArray();
        StringBuilder list = new StringBuilder();
        for (File file : entries) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String sha = UpdateStub.sha256(bytes);
            files.put(new JSONObject().put("name", file.getName()).put("url", base + "/files/" + file.getName()).put("size", bytes.length).put("sha256", sha));
            list.append(file.getName()).append(' ').append(bytes.length).append(' ').append(sha).append('\n');
        }
        JSONObject manifest = new JSONObject()
            .put("dataVersion", UpdateStub.sha256(list.toString().getBytes(StandardCharsets.UTF_8)))
            .put("generatedAt", Instant.now().toString())
            .put("files", files)
            .put("signature", "");
        server.createContext("/runtime/manifest.json", exchange -> UpdateStub.send(exchange, 200, manifest));
        server.createContext("/runtime/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/runtime/files/".length());
            File file = new File(dir, name);
            if (name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return base + "/manifest.json";
    }
}
