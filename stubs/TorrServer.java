/*
 * TorrServer: a stand-in for TorrServer, the torrent streaming server on the phone that the catalog's Mobile Cache
 * mode drives (app.torrent.TorrServerClient / TorrServerStarter, app.media.HttpRangeWriter). Each folder under the
 * data folder named by an info hash is one torrent; its files, sorted by name, are the torrent's files 1..n.
 *
 *   GET  /echo                   the server's version (the client's health check)
 *   POST /settings               {"action":"set","sets":{...}} keeps the settings; {"action":"get"} returns them
 *   GET  /stat[?hash=<hash>]     download_speed, active_peers, connected_seeders, loaded_size, preloaded_bytes
 *                                (loaded_size: the bytes streamed so far, of that torrent or of all)
 *   GET|HEAD /stream/<name>?link=<magnet or hash>&index=<1-based file>&play   the file's bytes; one Range
 *                                ("a-b", "a-", "-n") answers 206 with Content-Range, no Range 200
 *
 *   java stubs/TorrServer.java [--port 8090] [--data stubs/data/torrserver]
 *
 * Stdout: first line "TorrServer listening on 127.0.0.1:<port>", then "<METHOD> <path>[?query] <status>" per request.
 * The app reaches it through the system property "selmelin.torrserver.port".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class TorrServer {
    final Path data;
    volatile String settings = "{}";
    final Map<String, Long> loaded = new ConcurrentHashMap<>();

    TorrServer(Path data) { this.data = data; }

    public static void main(String[] args) throws IOException {
        int port = 8090; String data = "stubs/data/torrserver";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
        }
        TorrServer server = new TorrServer(Path.of(data));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::exchange);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        say("TorrServer listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    static synchronized void say(String line) { System.out.println(line); System.out.flush(); }

    void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        int code;
        try {
            code = handle(ex, method, path, query(query));
        } catch (IOException e) {
            code = 500;
        }
        ex.close();
        say(method + " " + path + (query == null ? "" : "?" + query) + " " + code);
    }

    int handle(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        if (path.equals("/echo")) return text(ex, 200, "MatriX.stand-in");
        if (path.equals("/settings") && method.equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher sets = Pattern.compile("\"sets\"\\s*:\\s*(\\{.*\\})\\s*}\\s*$", Pattern.DOTALL).matcher(body);
            if (body.contains("\"set\"") && sets.find()) { settings = sets.group(1); return text(ex, 200, ""); }
            return body.contains("\"get\"") ? text(ex, 200, settings) : text(ex, 400, "unknown action");
        }
        if (path.equals("/stat")) {
            String hash = q.getOrDefault("hash", "");
            long bytes = hash.isEmpty() ? loaded.values().stream().mapToLong(Long::longValue).sum() : loaded.getOrDefault(hash, 0L);
            int peers = bytes > 0 ? 1 : 0;
            return text(ex, 200, "{\"download_speed\":0,\"active_peers\":" + peers + ",\"connected_seeders\":" + peers
                + ",\"loaded_size\":" + bytes + ",\"preloaded_bytes\":" + bytes + "}");
        }
        if (path.startsWith("/stream/")) return stream(ex, method.equals("HEAD"), q);
        return text(ex, 404, "not found");
    }

    int stream(HttpExchange ex, boolean head, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("(?:btih:)?([0-9a-fA-F]{40})").matcher(q.getOrDefault("link", ""));
        if (!m.find()) return text(ex, 400, "no torrent in link");
        String hash = m.group(1).toLowerCase(Locale.ROOT);
        Path torrent = data.resolve(hash);
        if (!Files.isDirectory(torrent)) return text(ex, 404, "unknown torrent " + hash);
        List<Path> files;
        try (Stream<Path> s = Files.list(torrent)) { files = s.filter(Files::isRegularFile).sorted().toList(); }
        int index = Integer.parseInt(q.getOrDefault("index", "1"));
        if (index < 1 || index > files.size()) return text(ex, 404, "no file " + index);
        Path file = files.get(index - 1);
        long size = Files.size(file), from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = r != null && r.find() && !(r.group(1).isEmpty() && r.group(2).isEmpty());
        if (partial) {
            if (r.group(1).isEmpty()) from = Math.max(0, size - Long.parseLong(r.group(2)));
            else { from = Long.parseLong(r.group(1)); if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2))); }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                return text(ex, 416, "");
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int code = partial ? 206 : 200;
        ex.sendResponseHeaders(code, head ? -1 : length);
        if (!head) {
            try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
                in.skipNBytes(from);
                byte[] buf = new byte[8192];
                for (long left = length; left > 0; ) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
            loaded.merge(hash, length, Long::sum);
        }
        return code;
    }

    static int text(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        return code;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
