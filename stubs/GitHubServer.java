/*
 * GitHubServer: a plain stand-in for GitHub as the app reads it: the REST API (a repository's releases, its latest
 * release, its git tree), release asset downloads (with the redirect to a separate download path that GitHub makes)
 * and raw committed files (with ETag / Last-Modified and the 304 answer), over https on 127.0.0.1 with its own
 * self-signed certificate. It serves from a folder of test data, read again on every request:
 *
 *   repos/<owner>/<repo>/releases/<tag>/release.properties   name, body, prerelease, draft, published_at
 *   repos/<owner>/<repo>/releases/<tag>/<file>               that release's assets
 *   repos/<owner>/<repo>/tree/<branch>/<path>                committed files (git trees, raw downloads)
 *
 * Plain JDK 17, one file, run as a source program:
 *
 *   java stubs/GitHubServer.java [--port 0] [--data src/test/resources/github] [--keystore FILE] [--storepass PASS]
 *
 *   --port       https port on 127.0.0.1 (default 0 = any free port).
 *   --data       the test-data folder above.
 *   --keystore   PKCS12 key store with the server's key (alias github-standin); made with the JDK's keytool, for
 *                IP 127.0.0.1 and localhost, when the file does not exist (default: a new file in the temp folder).
 *                A client trusts the server by loading this file as its trust store (password --storepass,
 *                default "changeit").
 *
 * One base URL (https://127.0.0.1:<port>) stands in for api.github.com, github.com and raw.githubusercontent.com:
 *   GET /repos/<o>/<r>/releases[?per_page=N&page=P]   releases, newest published first (drafts included, as for
 *                                                     a repository's owner)
 *   GET /repos/<o>/<r>/releases/latest                the newest published release that is no draft and no
 *                                                     pre-release; 404 when there is none
 *   GET /repos/<o>/<r>/git/trees/<branch>[?recursive=1]
 *   GET /<o>/<r>/releases/download/<tag>/<name>       302 to /downloads/<o>/<r>/<tag>/<name>
 *   GET /downloads/<o>/<r>/<tag>/<name>               the asset's bytes
 *   GET /raw/<o>/<r>/<branch>/<path>                  the file with ETag and Last-Modified; 304 when the request's
 *                                                     If-None-Match (else If-Modified-Since) matches
 * Anything else answers 404 {"message":"Not Found"}.
 *
 * Stdout: first line "GitHubServer listening on 127.0.0.1:<port>", then "<METHOD> <path> <status>" per request.
 */

import com.sun.net.httpserver.*;
import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.*;

public class GitHubServer {
    static final String HOST = "127.0.0.1";
    static Path data;
    static String base;

    public static void main(String[] args) throws Exception {
        int port = 0;
        data = Paths.get("src/test/resources/github");
        Path keystore = null;
        String pass = "changeit";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> data = Paths.get(args[i + 1]);
                case "--keystore" -> keystore = Paths.get(args[i + 1]);
                case "--storepass" -> pass = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (keystore == null) keystore = Files.createTempDirectory("github-standin").resolve("github-standin.p12");
        if (!Files.exists(keystore)) makeKeystore(keystore, pass);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, pass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GitHubServer::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "https://" + HOST + ":" + server.getAddress().getPort();
        say("GitHubServer listening on " + HOST + ":" + server.getAddress().getPort());
    }

    static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** A self-signed RSA key for 127.0.0.1 and localhost, made with the JDK's keytool. */
    static void makeKeystore(Path file, String pass) throws Exception {
        Files.createDirectories(file.toAbsolutePath().getParent());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "github-standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed to make " + file);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            status = route(ex, path, query(ex.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            status = send(ex, 500, "application/json", json(Map.of("message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        say(ex.getRequestMethod() + " " + path + " " + status);
        ex.close();
    }

    static int route(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        List<String> p = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        if (!ex.getRequestMethod().equals("GET")) return send(ex, 405, null, null);
        if (p.contains("..")) return notFound(ex);
        if (p.size() >= 4 && p.get(0).equals("repos")) {
            Path repo = data.resolve("repos").resolve(p.get(1)).resolve(p.get(2));
            String owner = p.get(1), name = p.get(2);
            if (!Files.isDirectory(repo)) return notFound(ex);
            if (p.size() == 4 && p.get(3).equals("releases")) {
                List<Map<String, Object>> all = releases(repo, owner, name);
                int perPage = Math.max(1, Math.min(100, intOr(q.get("per_page"), 30)));
                int page = Math.max(1, intOr(q.get("page"), 1));
                int from = Math.min(all.size(), (page - 1) * perPage);
                return sendJson(ex, 200, all.subList(from, Math.min(all.size(), from + perPage)));
            }
            if (p.size() == 5 && p.get(3).equals("releases") && p.get(4).equals("latest")) {
                for (Map<String, Object> r : releases(repo, owner, name))
                    if (!(Boolean) r.get("draft") && !(Boolean) r.get("prerelease")) return sendJson(ex, 200, r);
                return notFound(ex);
            }
            if (p.size() >= 6 && p.get(3).equals("git") && p.get(4).equals("trees")) {
                Path root = repo.resolve("tree").resolve(String.join("/", p.subList(5, p.size())));
                if (!Files.isDirectory(root)) return notFound(ex);
                return sendJson(ex, 200, tree(root, "1".equals(q.get("recursive")) || "true".equals(q.get("recursive"))));
            }
            return notFound(ex);
        }
        if (p.size() == 6 && p.get(2).equals("releases") && p.get(3).equals("download")) {
            Path file = data.resolve("repos").resolve(p.get(0)).resolve(p.get(1)).resolve("releases").resolve(p.get(4)).resolve(p.get(5));
            if (!Files.isRegularFile(file) || p.get(5).equals("release.properties")) return notFound(ex);
            ex.getResponseHeaders().set("Location", base + "/downloads/" + String.join("/", p.subList(0, 2)) + "/" + p.get(4) + "/" + p.get(5));
            return send(ex, 302, null, new byte[0]);
        }
        if (p.size() == 5 && p.get(0).equals("downloads")) {
            Path file = data.resolve("repos").resolve(p.get(1)).resolve(p.get(2)).resolve("releases").resolve(p.get(3)).resolve(p.get(4));
            if (!Files.isRegularFile(file) || p.get(4).equals("release.properties")) return notFound(ex);
            return send(ex, 200, contentType(file), Files.readAllBytes(file));
        }
        if (p.size() >= 5 && p.get(0).equals("raw")) {
            Path file = data.resolve("repos").resolve(p.get(1)).resolve(p.get(2)).resolve("tree").resolve(p.get(3))
                    .resolve(String.join("/", p.subList(4, p.size())));
            if (!Files.isRegularFile(file)) return notFound(ex);
            byte[] body = Files.readAllBytes(file);
            String etag = "\"" + hex(MessageDigest.getInstance("SHA-256").digest(body)).substring(0, 32) + "\"";
            ZonedDateTime modified = Files.getLastModifiedTime(file).toInstant().atZone(ZoneOffset.UTC).withNano(0);
            ex.getResponseHeaders().set("ETag", etag);
            ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
            String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
            String ifModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
            boolean unchanged;
            if (ifNoneMatch != null) {
                unchanged = Arrays.stream(ifNoneMatch.split(",")).map(String::trim).anyMatch(t -> t.equals(etag) || t.equals("*"));
            } else if (ifModifiedSince != null) {
                unchanged = !modified.isAfter(parseDate(ifModifiedSince));
            } else {
                unchanged = false;
            }
            if (unchanged) return send(ex, 304, null, null);
            return send(ex, 200, contentType(file), body);
        }
        return notFound(ex);
    }

    /** The releases of one repository, newest published first, as the REST API lists them. */
    static List<Map<String, Object>> releases(Path repo, String owner, String name) throws IOException {
        Path dir = repo.resolve("releases");
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        List<Map<String, Object>> out = new ArrayList<>();
        try (Stream<Path> tags = Files.list(dir)) {
            for (Path tagDir : tags.filter(Files::isDirectory).collect(Collectors.toList())) {
                String tag = tagDir.getFileName().toString();
                Properties props = new Properties();
                Path propsFile = tagDir.resolve("release.properties");
                if (Files.exists(propsFile)) {
                    try (Reader r = Files.newBufferedReader(propsFile, StandardCharsets.UTF_8)) { props.load(r); }
                }
                List<Map<String, Object>> assets = new ArrayList<>();
                try (Stream<Path> files = Files.list(tagDir)) {
                    for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                        String fileName = f.getFileName().toString();
                        if (fileName.equals("release.properties")) continue;
                        Map<String, Object> a = new LinkedHashMap<>();
                        a.put("id", Math.abs((tag + "/" + fileName).hashCode()));
                        a.put("name", fileName);
                        a.put("content_type", contentType(f));
                        a.put("state", "uploaded");
                        a.put("size", Files.size(f));
                        a.put("browser_download_url", base + "/" + owner + "/" + name + "/releases/download/" + tag + "/" + fileName);
                        assets.add(a);
                    }
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", Math.abs((owner + "/" + name + "@" + tag).hashCode()));
                r.put("tag_name", tag);
                r.put("name", props.getProperty("name", tag));
                r.put("body", props.getProperty("body", ""));
                r.put("draft", Boolean.parseBoolean(props.getProperty("draft", "false")));
                r.put("prerelease", Boolean.parseBoolean(props.getProperty("prerelease", "false")));
                r.put("published_at", props.getProperty("published_at", ""));
                r.put("html_url", base + "/" + owner + "/" + name + "/releases/tag/" + tag);
                r.put("assets", assets);
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("published_at")).reversed());
        return out;
    }

    /** A git tree: the entries right under root, or every entry below it when recursive. */
    static Map<String, Object> tree(Path root, boolean recursive) throws IOException {
        List<Map<String, Object>> entries = new ArrayList<>();
        try (Stream<Path> walk = recursive ? Files.walk(root) : Files.list(root)) {
            for (Path f : walk.filter(x -> !x.equals(root)).sorted().collect(Collectors.toList())) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("path", root.relativize(f).toString().replace(File.separatorChar, '/'));
                e.put("mode", Files.isDirectory(f) ? "040000" : "100644");
                e.put("type", Files.isDirectory(f) ? "tree" : "blob");
                if (Files.isRegularFile(f)) e.put("size", Files.size(f));
                entries.add(e);
            }
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("tree", entries);
        t.put("truncated", false);
        return t;
    }

    static int notFound(HttpExchange ex) throws IOException {
        return sendJson(ex, 404, Map.of("message", "Not Found"));
    }

    static int sendJson(HttpExchange ex, int status, Object body) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return status;
    }

    static String contentType(Path f) {
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".txt") || n.endsWith(".md")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static ZonedDateTime parseDate(String s) {
        try {
            return ZonedDateTime.parse(s.trim(), DateTimeFormatter.RFC_1123_DATE_TIME);
        } catch (Exception e) {
            return ZonedDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static int intOr(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof String s) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c); }
                }
            }
            return sb.append('"').toString();
        }
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof Collection<?> c) return c.stream().map(GitHubServer::json).collect(Collectors.joining(",", "[", "]"));
        return json(v.toString());
    }
}
