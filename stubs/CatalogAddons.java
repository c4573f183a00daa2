/*
 * CatalogAddons: a stand-in for the catalog addons the movie catalog reads over HTTP: a meta addon (catalogs of
 * movies and series, by genre and by search, and metas with seasons and episodes), a torrent stream addon and a
 * watch-provider stream addon. Each folder under the data folder is one addon, served under /<folder>/:
 *
 *   GET /<addon>/manifest.json                           what the folder can answer
 *   GET /<addon>/catalog/<type>/top.json                 metas.json's metas of that type, in file order, without videos
 *   GET /<addon>/catalog/<type>/top/genre=<g>.json       ... those with genre g (case ignored)
 *   GET /<addon>/catalog/<type>/top/search=<q>.json      ... those whose name contains q (case ignored)
 *   GET /<addon>/meta/<type>/<id>.json                   the full meta (404 when the id is not of that type)
 *   GET /<addon>/stream/<type>/<id>.json                 streams.json's list for id (or id:season:episode)
 *
 *   java stubs/CatalogAddons.java [--port 0] [--data stubs/data/catalog]
 *
 * Stdout: first line "CatalogAddons listening on 127.0.0.1:<port>", then "<METHOD> <path> <status>" per request.
 * The app reaches it through the system properties "selmelin.addon.<host>" = "http://127.0.0.1:<port>/<addon>".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;

public class CatalogAddons {
    final Path data;

    CatalogAddons(Path data) { this.data = data; }

    public static void main(String[] args) throws IOException {
        int port = 0; String data = "stubs/data/catalog";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
        }
        CatalogAddons addons = new CatalogAddons(Path.of(data));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", addons::exchange);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        say("CatalogAddons listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    static synchronized void say(String line) { System.out.println(line); System.out.flush(); }

    void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Object body;
        try {
            body = answer(path.substring(1).split("/"));
        } catch (Exception e) {
            body = null;
        }
        byte[] out = (body == null ? "{\"err\":\"not found\"}" : Json.write(body)).getBytes(StandardCharsets.UTF_8);
        int code = body == null ? 404 : 200;
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
        say(ex.getRequestMethod() + " " + path + " " + code);
    }

    /** The reply for /addon/resource/..., or null for 404. */
    Object answer(String[] p) throws IOException {
        Path addon = data.resolve(p[0]).normalize();
        if (!addon.startsWith(data.normalize()) || !Files.isDirectory(addon)) return null;
        List<Object> metas = read(addon.resolve("metas.json"), List.of());
        Map<String, Object> streams = read(addon.resolve("streams.json"), Map.of());
        if (p.length == 2 && p[1].equals("manifest.json")) {
            List<String> resources = new ArrayList<>();
            if (!metas.isEmpty()) resources.addAll(List.of("catalog", "meta"));
            if (!streams.isEmpty()) resources.add("stream");
            return Map.of("id", "stand-in." + p[0], "name", p[0], "version", "1.0.0", "resources", resources,
                "types", List.of("movie", "series"), "idPrefixes", List.of("tt"));
        }
        if (p.length < 4 || !p[p.length - 1].endsWith(".json")) return null;
        String type = p[2], last = decode(p[p.length - 1].substring(0, p[p.length - 1].length() - 5));
        switch (p[1]) {
            case "catalog" -> {
                String filter = p.length == 5 ? last : "";
                if (p.length == 4 ? !last.equals("top") : !(p.length == 5 && p[3].equals("top"))) return null;
                List<Object> out = new ArrayList<>();
                for (Object o : metas) {
                    Map<String, Object> m = cast(o);
                    if (!type.equals(m.get("type")) || !matches(m, filter)) continue;
                    Map<String, Object> summary = new LinkedHashMap<>(m);
                    summary.remove("videos");
                    out.add(summary);
                }
                return Map.of("metas", out);
            }
            case "meta" -> {
                for (Object o : metas) {
                    Map<String, Object> m = cast(o);
                    if (type.equals(m.get("type")) && last.equals(m.get("id"))) return Map.of("meta", m);
                }
                return null;
            }
            case "stream" -> {
                Object list = streams.get(last);
                return Map.of("streams", list == null ? List.of() : list);
            }
            default -> { return null; }
        }
    }

    static boolean matches(Map<String, Object> meta, String filter) {
        if (filter.startsWith("genre=")) {
            String g = filter.substring(6).trim();
            return ((List<?>) meta.getOrDefault("genres", List.of())).stream().anyMatch(x -> g.equalsIgnoreCase(String.valueOf(x)));
        }
        if (filter.startsWith("search=")) {
            String q = filter.substring(7).trim().toLowerCase(Locale.ROOT);
            return String.valueOf(meta.get("name")).toLowerCase(Locale.ROOT).contains(q);
        }
        return filter.isEmpty();
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) { return (T) o; }

    static <T> T read(Path file, T absent) throws IOException {
        return Files.isRegularFile(file) ? cast(Json.parse(Files.readString(file))) : absent;
    }

    /** Just enough JSON: objects (ordered), arrays, strings, numbers, true/false/null. */
    static final class Json {
        final String s; int i;
        Json(String s) { this.s = s; }

        static Object parse(String text) { return new Json(text).value(); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); eat(':'); m.put(k, value()); } while (eat(','));
                eat('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                eat(']');
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            for (i++; ; ) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(e)));
            }
        }

        static String write(Object v) {
            if (v instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                return j.toString();
            }
            if (v instanceof List<?> l) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                l.forEach(x -> j.add(write(x)));
                return j.toString();
            }
            if (!(v instanceof String str)) return String.valueOf(v);
            StringBuilder b = new StringBuilder("\"");
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
