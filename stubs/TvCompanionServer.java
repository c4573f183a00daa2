/*
 * TvCompanionServer: A plain stand-in for the TV's companion server (a server that commands a TV): it keeps the
 * state it is sent and answers from it; licence activation/restore always refuse and status is never Pro.
 *
 * Written from the protocol notes (/work/shared/notes/tvapi.md, parts 0, A1-A10, B, D, F) only. Plain JDK 17, one
 * file, run as a source program:
 *
 *   java stubs/TvCompanionServer.java [--port 8765] [--token TOKEN] [--pin 123456] [--server-id ID]
 *
 *   --port       HTTP port on 127.0.0.1 (default 8765; 0 = any free port). UDP clock sync answers on port+4.
 *   --token      pre-seeds one paired token (role PARENT), so tests can skip the PIN flow.
 *   --pin        fixed pairing PIN instead of a random 6-digit one.
 *   --server-id  serverId reported by /api/info (default: a random UUID per run).
 *
 * Stdout: first line "TvCompanionServer listening on 127.0.0.1:<port>", then "PIN: <pin>" for each pair request,
 * "ACTION <name> <params-json>" for each /api/action and "<METHOD> <path> <status>" for every request, followed by
 * " encrypted-body" / " encrypted-reply" when the body came or the reply went AES-GCM encrypted.
 *
 * Transport crypto (S-style calls): key = SHA-256(UTF8(KEY_SALT) || UTF8(token)), AES/GCM/NoPadding, 12-byte IV,
 * 128-bit tag appended, no AAD. Request bodies are decrypted when "X-SelmeLin-Encrypted: 1"; replies are encrypted
 * only when the request carried "X-SelmeLin-Accept-Encrypted: 1".
 *
 * Endpoints the phone code does not name, invented here: POST /api/pair/verify, GET /api/apps/status,
 * POST /api/parental/blocked-apps/clear, POST /api/parental/device-role, POST /api/parental/episode-sleep,
 * POST /api/mesh/peer/update, POST /api/debug/mesh/join (a device asks to join the relay, for tests),
 * GET /api/debug/actions (action log, for tests), POST /api/debug/clock {advanceMs} (moves the stand-in's clock on,
 * so a test sees a screen timer run out).
 *
 * TV audio to the phone (the state is the joined devices, the route and mute flags, the audio sequence):
 * - TV clock: microseconds since the TV's boot, which the stand-in puts one hour before its own start; the clock-sync
 *   echo (t1, t2) and the audio timestamps read it. Each echo prints "CLOCK-SYNC <from> offset=<us>", the TV clock
 *   minus the monotonic clock (System.nanoTime()/1000) both processes share.
 * - Sound: a 440 Hz tone, 48 kHz s16le stereo; sample k on both channels is
 *   round(8192 * sin(2 pi * ((440 * k) mod 48000) / 48000)) (StrictMath); UDP packet n carries samples 480n..480n+479.
 * - POST /api/audio/udp/join {udpPort, deviceId}: every 10 ms, one datagram to 127.0.0.1:udpPort (the only address a
 *   client of this loopback server has): 'T' 'V', int32 sequence, int64 TV-clock timestamp (us), uint16 length
 *   (big-endian), then 1920 bytes of PCM, in order, until /api/audio/udp/leave. Datagrams go out from UDP port+5;
 *   when that port cannot be bound (UDP blocked), join answers 503 and nothing is sent.
 * - POST /api/audio/route {enabled, muteTv}; GET /api/audio/stream: the same tone as endless raw PCM while the route
 *   is enabled (409 while it is off); turning the route off ends the streams.
 * - POST /api/audio/mute-tv {mute}: the TV speakers' mute, shown as isAudioMuted in the status.
 * - Prints "AUDIO ..." lines for joins, leaves, route, mute and streams.
 */

import com.sun.net.httpserver.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import java.io.IOException;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class TvCompanionServer {
    static final String KEY_SALT = "SelmeLin-Local-Network-AES-v1";
    static final String TV_NAME = "SelmeLin Lumora Stand-in TV";
    static final String MAC = "02:00:00:00:00:01";
    static final String HOST = "127.0.0.1";
    static final Set<String> PUBLIC = Set.of("/api/info", "/api/pair/request", "/api/pair/verify");
    static final Set<String> ROLES = Set.of("PARENT", "PARTNER", "CHILD");
    static final Set<String> PEER_PROFILES = Set.of("OTT_ONLY", "FULL_LAN", "LOCAL_ONLY");
    static final SecureRandom RNG = new SecureRandom();
    static final int PAIR_PIN_TTL_SEC = 120, MAX_WRONG_PINS = 5, LOCK_SEC = 60, MESH_PIN_TTL_SEC = 300;

    // Made-up tables the state starts from.
    static final String[][] DNS_PRESETS = {
        {"standard", "Standard filter", "192.0.2.53"}, {"family", "Family filter", "192.0.2.54"},
        {"adblock", "Ad block", "192.0.2.55"}};
    static final String[][] INBUILT = { // domain, vendor, category, description
        {"telemetry.tv.example", "Example TV Co", "Telemetry", "Viewing statistics upload"},
        {"ads.example.com", "Example Ads", "Advertising", "Home screen advertising"},
        {"acr.vision.example", "Example Vision", "ACR", "Automatic content recognition"},
        {"crash.tv.example", "Example TV Co", "Diagnostics", "Crash report upload"}};
    static final String[][] BUILTIN_APPS = {
        {"com.example.tv.launcher", "Home"}, {"com.example.tv.video", "Video"}, {"com.example.tv.music", "Music"},
        {"com.example.tv.news", "News"}, {"com.example.tv.games", "Games"}, {"com.example.tv.settings", "Settings"}};
    static final String[][] HDMI = {{"hdmi1", "HDMI 1", "Game console"}, {"hdmi2", "HDMI 2", ""}, {"hdmi3", "HDMI 3", ""}};

    interface Route { Reply handle(Req r) throws Exception; }
    record Reply(int code, Object json, String text) {}
    static final class BadRequest extends RuntimeException { BadRequest(String m) { super(m); } }

    static final class Device {
        final String id; String name, role; final long pairedAt; long lastSeen;
        Device(String id, String name, String role) { this.id = id; this.name = name; this.role = role; pairedAt = lastSeen = now(); }
    }
    static final class Pending {
        final String pin, deviceName; final long expiresAt; int wrong;
        Pending(String pin, String deviceName, long expiresAt) { this.pin = pin; this.deviceName = deviceName; this.expiresAt = expiresAt; }
    }
    static final class Report {
        String sessionId; long startMs; final List<Map<String, Object>> net = new ArrayList<>(), audio = new ArrayList<>();
        Report(String id) { sessionId = id; startMs = now(); }
    }
    /** Parsed request handed to a route. */
    static final class Req {
        final Map<String, String> query; final Map<String, Object> body; final String token; final Device dev;
        Req(Map<String, String> query, Map<String, Object> body, String token, Device dev) {
            this.query = query; this.body = body; this.token = token; this.dev = dev;
        }
        String s(String k) { return str(body, k); }
        double n(String k, double def) { return num(body, k, def); }
        boolean has(String k) { return body.containsKey(k) && body.get(k) != null; }
    }

    // ---- configuration and state (all state is guarded by "this") ----
    final String serverId, fixedPin;
    int port;
    final Map<String, Map<String, Route>> routes = new HashMap<>();

    final Map<String, Device> devices = new LinkedHashMap<>(); // token -> paired device
    final Map<String, Pending> pending = new HashMap<>();       // deviceId -> pending pairing PIN
    final Map<String, Long> lockedUntil = new HashMap<>();      // deviceId -> lock end (ms)
    final Deque<Long> pairHits = new ArrayDeque<>();
    final List<Map<String, Object>> actionLog = new ArrayList<>();

    String activeApp = "UNKNOWN", activeAppName = "", foregroundPackage = "", tvInput = "", text = "";
    boolean adSkip, dnsActive, endTime, ffAds, matte, adMute = true, sponsorBlock = true, subtitles, overlay;
    boolean muted, imeActive, screenOn = true, playerActive;
    String dnsPresetId = "standard", customDnsIp = "", overlayPlugin = "", autoAdSkipSpeed = null, streamUrl = "";
    Integer autoAdSkipMinutes = null;
    double subtitleScale = 1.0; int subtitleColor = -1, volume = 30;
    String pbState = "IDLE", pbTitle = ""; long pbBase, pbAt = now(), pbDuration; double pbSpeed = 1.0;

    final List<Map<String, Object>> apps = new ArrayList<>();
    final Map<String, Long> running = new LinkedHashMap<>();    // package -> last time used
    final List<Map<String, Object>> processes = new ArrayList<>();
    int nextPid = 2000; long cacheMb = 256;
    final List<Map<String, Object>> plugins = new ArrayList<>();

    final Set<String> blockedApps = new LinkedHashSet<>();
    String parentalPin = null; long screenTimerMinutes, screenTimerEnd; boolean screenTimerUnlocked; int episodeSleep;

    final Set<String> dnsAllowed = new LinkedHashSet<>(), dnsBlocked = new LinkedHashSet<>();

    String meshMode = "OFF", meshPin = null, clientState = "Disconnected", clientEndpoint = "", clientVip = "", lastPaired = "";
    long meshPinExpires; boolean clientConnected;
    final List<Map<String, Object>> peers = new ArrayList<>();

    boolean standbyEnabled = true, displayOnRadar; long lifetimeBlocked;
    final Report standby = new Report("standby-1"), continuous = new Report("continuous-1");

    final Map<String, Integer> audioClients = new LinkedHashMap<>(); boolean audioRoute, audioRouteMuteTv;
    final Map<String, Long> audioSent = new HashMap<>(); // deviceId -> datagrams sent since its join
    DatagramSocket audioSocket; long audioSeq;
    String crashLog;

    TvCompanionServer(String serverId, String fixedPin, String seedToken) {
        this.serverId = serverId; this.fixedPin = fixedPin;
        if (seedToken != null) devices.put(seedToken, new Device("seeded-device", "Seeded test device", "PARENT"));
        for (String[] a : BUILTIN_APPS) apps.add(obj("packageName", a[0], "label", a[1], "isLeanback", true, "icon", ""));
        processes.add(obj("pid", 1, "user", "root", "name", "init", "memory", "2 MB", "displayName", "Init"));
        processes.add(obj("pid", 812, "user", "system", "name", "system_server", "memory", "180 MB", "displayName", "System"));
        processes.add(obj("pid", 1450, "user", "u0_a10", "name", "com.example.tv.launcher", "memory", "95 MB", "displayName", "Home"));
        plugins.add(plugin("example.streams", "Example Streams", "http://plugins.example.com/streams/manifest.json"));
        peers.add(obj("publicKeyHex", "c0ffee00".repeat(8), "friendlyName", "Living-room phone", "virtualIp", "10.200.0.2",
            "profile", "OTT_ONLY", "isPaused", false, "lastSeenMs", now(), "customAllowedDomains", new ArrayList<>()));
        long t = now();
        addEvent(standby, INBUILT[0], t - 60_000); addEvent(standby, INBUILT[2], t - 30_000);
        addEvent(continuous, INBUILT[1], t - 10_000);
        crashLog = "No crash recorded since start (" + new Date(t) + ")\n";
        registerRoutes();
    }

    // ---------------------------------------------------------------- main / startup

    public static void main(String[] args) throws Exception {
        int port = 8765; String token = null, pin = null, sid = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-h") || a.equals("--help") || i + 1 >= args.length) usage();
            String v = args[++i];
            switch (a) {
                case "--port" -> port = Integer.parseInt(v);
                case "--token" -> token = v;
                case "--pin" -> { if (!v.matches("\\d{6}")) usage(); pin = v; }
                case "--server-id" -> sid = v;
                default -> usage();
            }
        }
        new TvCompanionServer(sid != null ? sid : UUID.randomUUID().toString(), pin, token).start(port);
    }

    static void usage() {
        System.err.println("usage: java TvCompanionServer.java [--port 8765] [--token TOKEN] [--pin 123456] [--server-id ID]");
        System.exit(2);
    }

    void start(int wantedPort) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, wantedPort), 0);
        http.createContext("/", this::exchange);
        http.createContext("/api/audio/stream", this::audioStream);
        http.setExecutor(Executors.newFixedThreadPool(16));
        http.start();
        port = http.getAddress().getPort();
        try {
            startClockSync(port + 4);
        } catch (IOException e) {
            System.err.println("clock sync disabled: cannot bind UDP " + HOST + ":" + (port + 4) + ": " + e.getMessage());
        }
        say("TvCompanionServer listening on " + HOST + ":" + port);
    }

    /** UDP clock sync: 34 bytes 'S''Y' t0 t1 t2 t3 (big-endian longs, microseconds). */
    void startClockSync(int udpPort) throws IOException {
        DatagramSocket sock = new DatagramSocket(new InetSocketAddress(HOST, udpPort));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[64];
            while (!sock.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    sock.receive(in);
                    long t1 = tvClockMicros();
                    if (in.getLength() < 10 || buf[0] != 'S' || buf[1] != 'Y') continue;
                    long t0 = ByteBuffer.wrap(buf).getLong(2);
                    ByteBuffer out = ByteBuffer.allocate(34).put((byte) 'S').put((byte) 'Y').putLong(t0).putLong(t1);
                    out.putLong(tvClockMicros()).putLong(0L);
                    sock.send(new DatagramPacket(out.array(), 34, in.getSocketAddress()));
                    say("CLOCK-SYNC " + in.getSocketAddress() + " offset=" + (tvClockMicros() - System.nanoTime() / 1000));
                } catch (IOException e) {
                    System.err.println("clock sync: " + e.getMessage());
                }
            }
        }, "clock-sync");
        t.setDaemon(true);
        t.start();
    }

    static synchronized void say(String line) { System.out.println(line); System.out.flush(); }
    static volatile long clockOffset;
    static long now() { return System.currentTimeMillis() + clockOffset; }

    // ---------------------------------------------------------------- HTTP plumbing

    void exchange(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int code = 500;
        String note = "";
        try {
            Headers h = ex.getRequestHeaders();
            if ("1".equals(h.getFirst("X-SelmeLin-Encrypted"))) note += " encrypted-body";
            byte[] raw = ex.getRequestBody().readAllBytes();
            String token = bearer(h.getFirst("Authorization"));
            Reply rep;
            try {
                rep = dispatch(method, path, h, ex.getRequestURI().getRawQuery(), raw, token);
            } catch (BadRequest e) {
                rep = err(400, "error", e.getMessage());
            } catch (Exception e) {
                rep = err(500, "error", String.valueOf(e));
            }
            code = rep.code();
            boolean enc;
            synchronized (this) { enc = "1".equals(h.getFirst("X-SelmeLin-Accept-Encrypted")) && token != null && devices.containsKey(token); }
            if (enc && rep.text() == null) note += " encrypted-reply";
            send(ex, rep, enc ? token : null);
        } catch (Exception e) {
            System.err.println("exchange failed: " + e);
        } finally {
            ex.close();
            say(method + " " + path + " " + code + note);
        }
    }

    Reply dispatch(String method, String path, Headers h, String rawQuery, byte[] raw, String token) throws Exception {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Map<String, Route> byMethod = routes.get(path);
        if (byMethod == null) return err(404, "error", "Not found");
        Route route = byMethod.get(method);
        if (route == null) return err(405, "error", "Method not allowed");
        Device dev;
        synchronized (this) { dev = token == null ? null : devices.get(token); }
        if (dev == null && !PUBLIC.contains(path)) return err(401, "error", "Unauthorized");
        String body = new String(raw, StandardCharsets.UTF_8);
        if ("1".equals(h.getFirst("X-SelmeLin-Encrypted")) && !body.isBlank()) {
            String iv = h.getFirst("X-SelmeLin-IV");
            if (token == null || iv == null) throw new BadRequest("Encrypted body needs a token and X-SelmeLin-IV");
            try {
                body = decrypt(token, iv, body);
            } catch (Exception e) {
                throw new BadRequest("Cannot decrypt request body");
            }
        }
        Object parsed = body.isBlank() ? new LinkedHashMap<String, Object>() : Json.parse(body);
        if (!(parsed instanceof Map)) throw new BadRequest("JSON object expected");
        Req r = new Req(query(rawQuery), map(parsed), token, dev);
        synchronized (this) {
            if (dev != null) dev.lastSeen = now();
            return route.handle(r);
        }
    }

    void send(HttpExchange ex, Reply rep, String encToken) throws Exception {
        Headers h = ex.getResponseHeaders();
        byte[] out;
        if (rep.text() != null) {
            h.set("Content-Type", "text/plain; charset=utf-8");
            out = rep.text().getBytes(StandardCharsets.UTF_8);
        } else {
            String json = Json.write(rep.json());
            h.set("Content-Type", "application/json; charset=utf-8");
            if (encToken != null) {
                byte[] iv = new byte[12];
                RNG.nextBytes(iv);
                out = encrypt(encToken, iv, json).getBytes(StandardCharsets.US_ASCII);
                h.set("X-SelmeLin-Encrypted", "1");
                h.set("X-SelmeLin-IV", Base64.getEncoder().encodeToString(iv));
            } else {
                out = json.getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(rep.code(), out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
    }

    static String bearer(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = auth.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---------------------------------------------------------------- crypto

    static SecretKeySpec key(String token) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(KEY_SALT.getBytes(StandardCharsets.UTF_8));
        md.update(token.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md.digest(), "AES");
    }

    static byte[] gcm(int mode, String token, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, key(token), new GCMParameterSpec(128, iv));
        return c.doFinal(data);
    }
    static String encrypt(String token, byte[] iv, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(gcm(Cipher.ENCRYPT_MODE, token, iv, plain.getBytes(StandardCharsets.UTF_8)));
    }
    static String decrypt(String token, String ivB64, String body) throws Exception {
        Base64.Decoder d = Base64.getMimeDecoder(); // tolerant of stray whitespace / line breaks
        return new String(gcm(Cipher.DECRYPT_MODE, token, d.decode(ivB64.trim()), d.decode(body.trim())), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Reply ok(Object... kv) { return new Reply(200, obj(kv), null); }
    static Reply err(int code, Object... kv) { return new Reply(code, obj(kv), null); }
    static Reply fail(int code, String error) { return err(code, "success", false, "error", error); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }
    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : List.of(); }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v == null) return null;
        if (v instanceof Double d && d == Math.rint(d)) return Long.toString(d.longValue());
        return String.valueOf(v);
    }
    static String str(Map<String, Object> m, String k, String def) { String s = str(m, k); return s == null ? def : s; }
    static boolean blank(String s) { return s == null || s.isBlank(); }

    static double num(Map<String, Object> m, String k, double def) {
        Object v = m.get(k);
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof String s) try { return Double.parseDouble(s.trim()); } catch (NumberFormatException ignored) { }
        return def;
    }

    static boolean bool(Map<String, Object> m, String k, boolean def) {
        Object v = m.get(k);
        if (v instanceof Boolean b) return b;
        if (v instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.parseBoolean(s);
        if (v instanceof Number n) return n.doubleValue() != 0;
        return def;
    }

    static String sixDigits() { return String.format("%06d", RNG.nextInt(1_000_000)); }

    static Map<String, Object> findBy(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> m : items) if (value != null && value.equals(str(m, key))) return m;
        return null;
    }

    void on(String method, String path, Route r) { routes.computeIfAbsent(path, p -> new HashMap<>()).put(method, r); }

    // ---------------------------------------------------------------- routes

    void registerRoutes() {
        on("GET", "/api/info", r -> ok("tvName", TV_NAME, "version", "1.0.0-standin", "model", "Stand-in TV", "port", port,
            "pairingRequired", true, "macAddress", MAC, "serverId", serverId, "manufacturer", "Example",
            "product", "standin_tv", "board", "standin"));
        on("POST", "/api/pair/request", this::pairRequest);
        on("POST", "/api/pair/verify", this::pairVerify);
        on("GET", "/api/status", r -> new Reply(200, status(r), null));
        on("POST", "/api/action", this::action);
        on("GET", "/api/debug/actions", r -> ok("actions", new ArrayList<>(actionLog)));
        on("POST", "/api/debug/clock", r -> { clockOffset += (long) r.n("advanceMs", 0); return ok("success", true); });

        // apps / inputs / processes
        on("GET", "/api/apps", r -> ok("apps", new ArrayList<>(apps)));
        on("POST", "/api/apps/close", r -> {
            int closed = 0;
            for (Object p : list(r.body.get("packages"))) if (closeApp(String.valueOf(p))) closed++;
            return ok("success", true, "closedCount", closed);
        });
        on("POST", "/api/apps/clear-cache", r -> { long freed = cacheMb; cacheMb = 0; return ok("success", true, "freedMb", freed); });
        on("GET", "/api/apps/status", r -> {
            List<Object> list = new ArrayList<>();
            running.forEach((pkg, t) -> list.add(obj("packageName", pkg, "appName", label(pkg), "lastTimeUsed", t)));
            long total = 2048, used = Math.min(total - 64, 640 + 160L * running.size());
            return ok("apps", list, "metrics", obj("cpuPercent", 4.0 + 6.0 * running.size() + (pbState.equals("PLAYING") ? 12 : 0),
                "ramPercent", Math.round(used * 1000.0 / total) / 10.0, "usedRamMb", used, "totalRamMb", total));
        });
        on("GET", "/api/inputs", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] i : HDMI) list.add(obj("id", i[0], "label", i[1], "customLabel", i[2], "typeName", "HDMI", "isPassthrough", true));
            return ok("inputs", list);
        });
        on("GET", "/api/processes", r -> ok("processes", new ArrayList<>(processes)));
        on("POST", "/api/processes/kill", r -> {
            String pid = r.s("pid"), pkg = r.s("package");
            Map<String, Object> p = findBy(processes, "pid", pid);
            if (p == null && !blank(pkg)) p = findBy(processes, "name", pkg);
            if (p == null) return ok("success", false);
            processes.remove(p);
            closeApp(str(p, "name"));
            return ok("success", true);
        });

        // plugins (S-style)
        on("GET", "/api/plugins", r -> ok("plugins", new ArrayList<>(plugins)));
        on("POST", "/api/plugins/install", r -> {
            String url = r.s("url");
            if (blank(url) || !url.trim().matches("(?i)https?://[^/\\s]+.*")) return err(400, "error", "A plugin URL (http/https) is required");
            Map<String, Object> p = plugin(null, null, url.trim());
            plugins.removeIf(x -> p.get("id").equals(x.get("id")));
            plugins.add(p);
            return ok("success", true, "requiresCompanionInstall", false, "id", p.get("id"), "name", p.get("name"));
        });
        on("POST", "/api/plugins/uninstall", r -> pluginOp(r, p -> plugins.remove(p)));
        on("POST", "/api/plugins/toggle", r -> pluginOp(r, p -> p.put("isEnabled", bool(r.body, "enabled", !bool(p, "isEnabled", true)))));
        on("POST", "/api/plugins/restart", r -> pluginOp(r, p -> p.put("restartedAtMs", now())));
        on("GET", "/api/plugins/streams", this::streams);

        registerParental();
        registerDns();
        registerMesh();
        registerStandby();

        // audio (the sending and the HTTP stream: "audio to the phone" below)
        on("POST", "/api/audio/udp/join", r -> {
            int udp = (int) r.n("udpPort", -1); String id = r.s("deviceId");
            if (udp < 1 || udp > 65535 || blank(id)) return fail(400, "udpPort (1-65535) and deviceId are required");
            String blocked = openAudioSocket();
            if (blocked != null) { say("AUDIO udp blocked: " + blocked); return fail(503, "UDP audio unavailable: " + blocked); }
            audioClients.put(id, udp);
            audioSent.put(id, 0L);
            say("AUDIO udp join " + id + " -> " + HOST + ":" + udp);
            return ok("success", true, "udpPort", udp, "deviceId", id, "clients", audioClients.size());
        });
        on("POST", "/api/audio/udp/leave", r -> {
            String id = str(r.body, "deviceId", "");
            boolean removed = audioClients.remove(id) != null;
            if (removed) say("AUDIO udp leave " + id + " after " + audioSent.remove(id) + " packets");
            return ok("success", true, "removed", removed, "clients", audioClients.size());
        });
        on("POST", "/api/audio/route", r -> {
            audioRoute = bool(r.body, "enabled", audioRoute); audioRouteMuteTv = bool(r.body, "muteTv", audioRouteMuteTv);
            say("AUDIO route enabled=" + audioRoute + " muteTv=" + audioRouteMuteTv);
            return ok("success", true, "enabled", audioRoute, "muteTv", audioRouteMuteTv);
        });
        on("POST", "/api/audio/mute-tv", r -> {
            muted = bool(r.body, "mute", !muted);
            say("AUDIO mute-tv " + muted);
            return ok("success", true, "muted", muted);
        });

        // licence: always refused
        on("POST", "/api/pro/activate", r -> err(403, "success", false, "message", "License activation refused by this stand-in"));
        on("POST", "/api/pro/restore", r -> err(403, "success", false, "message", "License restore refused by this stand-in"));

        // diagnostics
        on("GET", "/api/diagnostics/crash-logs/latest", r -> new Reply(200, null, crashLog == null ? "" : crashLog));
        on("DELETE", "/api/diagnostics/crash-logs", r -> { crashLog = null; return ok("success", true); });
    }

    // ---------------------------------------------------------------- pairing

    Reply pairRequest(Req r) {
        long t = now();
        while (!pairHits.isEmpty() && t - pairHits.peekFirst() >= 60_000) pairHits.pollFirst();
        String id = r.s("deviceId");
        long lock = lockedUntil.getOrDefault(id == null ? "" : id, 0L);
        if (pairHits.size() >= 5 || lock > t) {
            long until = Math.max(lock, pairHits.isEmpty() ? 0 : pairHits.peekFirst() + 60_000);
            return err(429, "status", "RATE_LIMITED", "retryAfterSec", Math.max(1, (until - t + 999) / 1000),
                "message", "Too many pairing requests; try again later");
        }
        pairHits.addLast(t);
        if (blank(id)) return err(400, "status", "ERROR", "message", "deviceId is required");
        String pin = fixedPin != null ? fixedPin : sixDigits();
        pending.put(id, new Pending(pin, str(r.body, "deviceName", "Phone"), t + PAIR_PIN_TTL_SEC * 1000L));
        say("PIN: " + pin);
        return ok("status", "PIN_REQUIRED", "message", "Enter the PIN shown on the TV", "expiresInSec", PAIR_PIN_TTL_SEC,
            "retryAfterSec", 0, "serverId", serverId, "tvName", TV_NAME);
    }

    Reply pairVerify(Req r) {
        String id = str(r.body, "deviceId", ""), pin = str(r.body, "pin", "").trim();
        long t = now(), lock = lockedUntil.getOrDefault(id, 0L);
        if (lock > t) return err(429, "status", "LOCKED", "retryAfterSec", (lock - t + 999) / 1000, "message", "Too many wrong PINs");
        Pending p = pending.get(id);
        if (p == null || p.expiresAt <= t) {
            pending.remove(id);
            return err(410, "status", "EXPIRED", "message", "No pending PIN for this device; request a new one");
        }
        if (!p.pin.equals(pin)) {
            if (++p.wrong >= MAX_WRONG_PINS) {
                pending.remove(id);
                lockedUntil.put(id, t + LOCK_SEC * 1000L);
                return err(429, "status", "LOCKED", "retryAfterSec", LOCK_SEC, "message", "Too many wrong PINs");
            }
            return err(403, "status", "INVALID_PIN", "attemptsRemaining", MAX_WRONG_PINS - p.wrong, "message", "Wrong PIN");
        }
        pending.remove(id);
        String role = "PARENT";
        for (Iterator<Device> it = devices.values().iterator(); it.hasNext(); ) { // re-pairing replaces the old token
            Device d = it.next();
            if (d.id.equals(id)) { role = d.role; it.remove(); }
        }
        byte[] b = new byte[24];
        RNG.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        devices.put(token, new Device(id, p.deviceName, role));
        return ok("status", "SUCCESS", "authToken", token, "tvName", TV_NAME, "serverId", serverId);
    }

    // ---------------------------------------------------------------- status and actions

    Map<String, Object> status(Req r) {
        String[] dns = dnsPreset();
        return obj("activeApp", activeApp, "activeAppName", activeAppName, "foregroundPackage", foregroundPackage,
            "isDnsActive", dnsActive, "dnsPresetId", dnsPresetId, "dnsPresetName", dns[1], "dnsPresetPrimaryIp", dns[2],
            "customDnsIp", customDnsIp, "isAdSkipActive", adSkip, "isFastForwardAdsActive", ffAds, "isAudioMuted", muted,
            "isAdMutingEnabled", adMute, "isEndTimeShowing", endTime && playerActive, "isEndTimeEnabled", endTime,
            "isCinemaMatteShowing", matte, "isCinemaMatteEnabled", matte, "cinemaMatteMode", "CORNER_LOGO",
            "cinemaMatteHeightPx", 50, "isHotstarAutoDismissOnPause", true, "cornerLogoWidthPx", 280, "cornerLogoHeightPx", 90,
            "isMacroRunning", false, "autoAdSkipSpeed", autoAdSkipSpeed, "autoAdSkipMinutes", autoAdSkipMinutes,
            "isImeActive", imeActive, "focusedInputId", imeActive ? "text" : "", "inputText", text, "tvInput", tvInput,
            "isSubtitlesEnabled", subtitles, "subtitleFontScale", subtitleScale, "subtitleColor", subtitleColor,
            "isSponsorBlockEnabled", sponsorBlock, "isPlayerActive", playerActive, "isPluginOverlayShowing", overlay,
            "pluginOverlayId", overlayPlugin, "volume", volume, "playback", playback(), "mesh", mesh(),
            "isPro", false, "isSupporter", false, "tier", "none", "tierDisplayName", "Free", "hasSavedKey", false,
            "maskedLicenseKey", "", "remoteKeyAvailable", false, "deviceRole", r.dev.role,
            "parental", obj("blockedAppsCount", blockedApps.size(), "screenTimerRemainingSeconds", timerRemaining(),
                "episodeSleepRemaining", episodeSleep, "isScreenTimeExpired", screenTimeExpired()),
            "isScreenInteractive", screenOn);
    }

    String[] dnsPreset() {
        if ("custom".equals(dnsPresetId)) return new String[]{"custom", "Custom", customDnsIp};
        for (String[] p : DNS_PRESETS) if (p[0].equals(dnsPresetId)) return p;
        return new String[]{dnsPresetId, dnsPresetId, ""};
    }

    Reply action(Req r) {
        String a = r.s("action");
        if (blank(a)) return err(400, "error", "action is required");
        Map<String, Object> p = map(r.body.get("params"));
        actionLog.add(obj("action", a, "params", p, "deviceId", r.dev.id, "atMs", now()));
        if (actionLog.size() > 500) actionLog.remove(0);
        say("ACTION " + a + " " + Json.write(p));
        switch (a) {
            case "TOGGLE_AD_SKIP" -> adSkip = !adSkip;
            case "TOGGLE_DNS" -> dnsActive = !dnsActive;
            case "TOGGLE_END_TIME" -> endTime = !endTime;
            case "TOGGLE_FAST_FORWARD_ADS" -> ffAds = !ffAds;
            case "TOGGLE_HIDE_4K_LOGO" -> matte = !matte;
            case "TOGGLE_AD_MUTE" -> adMute = !adMute;
            case "TOGGLE_SPONSORBLOCK" -> sponsorBlock = !sponsorBlock;
            case "TOGGLE_SUBTITLES" -> subtitles = !subtitles;
            case "TOGGLE_PLUGIN_OVERLAY" -> { overlay = !overlay; overlayPlugin = str(p, "pluginId", overlayPlugin); }
            case "SELECT_PLUGIN_OVERLAY" -> { overlay = true; overlayPlugin = str(p, "pluginId", overlayPlugin); }
            case "SET_DNS_PRESET" -> { dnsPresetId = str(p, "presetId", dnsPresetId); if (bool(p, "autoEnable", false)) dnsActive = true; }
            case "SET_CUSTOM_DNS" -> {
                customDnsIp = str(p, "ip", "").trim(); dnsPresetId = "custom";
                if (bool(p, "autoEnable", false)) dnsActive = true;
            }
            case "AUTO_AD_SKIP" -> {
                int min = (int) num(p, "minutes", 0);
                autoAdSkipMinutes = min > 0 ? min : null;
                autoAdSkipSpeed = min > 0 ? str(p, "speed", "1x") : null;
            }
            case "LAUNCH_APP" -> launch(str(p, "package"), str(p, "app"));
            case "INPUT_TEXT" -> { String t = str(p, "text", ""); text = "replace".equals(str(p, "mode")) ? t : text + t; imeActive = true; }
            case "CLEAR_TEXT" -> text = "";
            case "KEY_DEL" -> { if (!text.isEmpty()) text = text.substring(0, text.offsetByCodePoints(text.length(), -1)); }
            case "KEY_ENTER" -> imeActive = false;
            case "VOLUME_UP" -> { volume = Math.min(100, volume + 5); muted = false; }
            case "VOLUME_DOWN" -> volume = Math.max(0, volume - 5);
            case "MUTE", "VOLUME_MUTE" -> muted = !muted;
            case "MEDIA_TOGGLE", "PLAY_PAUSE" -> { if (playerActive) setPbState(pbState.equals("PLAYING") ? "PAUSED" : "PLAYING"); }
            case "MEDIA_PLAY" -> { if (playerActive) setPbState("PLAYING"); }
            case "MEDIA_PAUSE" -> { if (playerActive) setPbState("PAUSED"); }
            case "SEEK_FORWARD_10S" -> seekBy(10_000);
            case "SEEK_FORWARD_30S", "MEDIA_FAST_FORWARD" -> seekBy(30_000);
            case "SEEK_BACKWARD_10S" -> seekBy(-10_000);
            case "SEEK_BACKWARD_30S", "MEDIA_REWIND" -> seekBy(-30_000);
            case "SEEK_15M" -> seekBy(bool(p, "forward", true) ? 900_000 : -900_000);
            case "SEEK_TO" -> { if (playerActive) setPos((long) num(p, "position", position())); }
            case "SET_SPEED" -> { setPbState(pbState); pbSpeed = Math.max(0.25, Math.min(4.0, num(p, "speed", 1.0))); }
            case "PLAY_NATIVE_STREAM" -> {
                playerActive = true; streamUrl = str(p, "url", ""); pbTitle = str(p, "title", "");
                pbDuration = Math.max(0, (long) num(p, "durationMs", 0)); pbSpeed = 1.0; pbState = "PLAYING";
                setPos((long) num(p, "position", 0));
            }
            case "SET_SUBTITLE_SIZE" -> subtitleScale = num(p, "scale", subtitleScale);
            case "SET_SUBTITLE_STYLE" -> subtitleColor = switch (str(p, "style", "WHITE")) {
                case "YELLOW" -> 0xFFFFFF00; case "DIM" -> 0xFFB3B3B3; default -> -1; };
            case "SWITCH_TV_INPUT" -> tvInput = str(p, "inputId", tvInput);
            case "POWER_OFF" -> { screenOn = false; if (pbState.equals("PLAYING")) setPbState("PAUSED"); }
            case "POWER_ON", "WAKEUP", "HOME" -> { screenOn = true; imeActive = false; }
            case "BACK" -> { if (imeActive) imeActive = false; else if (playerActive) stopPlayer(); }
            default -> { } // logged only (ACTIVATE_LICENSE included: it changes nothing)
        }
        return ok("success", true, "playback", playback());
    }

    void launch(String pkg, String name) {
        if (blank(pkg) || blockedApps.contains(pkg)) return;
        if (findBy(apps, "packageName", pkg) == null)
            apps.add(obj("packageName", pkg, "label", blank(name) ? pkg : name, "isLeanback", true, "icon", ""));
        activeApp = foregroundPackage = pkg;
        activeAppName = label(pkg);
        running.remove(pkg);
        running.put(pkg, now());
        if (findBy(processes, "name", pkg) == null)
            processes.add(obj("pid", nextPid++, "user", "u0_a" + (20 + processes.size()), "name", pkg, "memory", "64 MB", "displayName", label(pkg)));
        cacheMb += 32;
        screenOn = true;
    }

    boolean closeApp(String pkg) {
        if (running.remove(pkg) == null) return false;
        processes.removeIf(p -> pkg.equals(p.get("name")));
        if (pkg.equals(activeApp)) { activeApp = "UNKNOWN"; activeAppName = foregroundPackage = ""; }
        return true;
    }

    String label(String pkg) { Map<String, Object> a = findBy(apps, "packageName", pkg); return a == null ? pkg : str(a, "label"); }

    long position() {
        long pos = pbBase;
        if (pbState.equals("PLAYING")) pos += (long) ((now() - pbAt) * pbSpeed);
        return pbDuration > 0 ? Math.min(pos, pbDuration) : pos;
    }
    void setPos(long pos) { pbBase = Math.max(0, pbDuration > 0 ? Math.min(pos, pbDuration) : pos); pbAt = now(); }
    void setPbState(String s) { setPos(position()); pbState = s; }
    void seekBy(long deltaMs) { if (playerActive) setPos(position() + deltaMs); }
    void stopPlayer() { playerActive = false; pbState = "IDLE"; pbTitle = streamUrl = ""; pbDuration = 0; pbSpeed = 1.0; setPos(0); }

    Map<String, Object> playback() {
        long pos = position();
        long buffered = playerActive ? (pbDuration > 0 ? Math.min(pbDuration, pos + 30_000) : pos + 30_000) : 0;
        return obj("state", pbState, "positionMs", pos, "durationMs", pbDuration, "speed", pbSpeed, "title", pbTitle,
            "canSeek", playerActive, "bufferedMs", buffered, "ramBufferMb", playerActive ? (buffered - pos) / 1000 : 0);
    }

    // ---------------------------------------------------------------- plugins

    Map<String, Object> plugin(String id, String name, String url) {
        String rest = url.replaceFirst("(?i)^https?://", "");
        String host = rest.split("[/?#]", 2)[0].replaceFirst(":\\d+$", "");
        boolean provider = rest.endsWith("manifest.json");
        String base = url.substring(0, url.length() - (provider ? "/manifest.json".length() : 0));
        if (id == null) id = host.replaceAll("[^A-Za-z0-9.-]", "") + "." + Integer.toHexString(rest.hashCode());
        if (name == null) name = host;
        return obj("id", id, "name", name, "version", "1.0.0", "description", "Plugin installed from " + url, "iconUrl", "",
            "sourceUrl", url, "isEnabled", true, "isStreamProvider", provider, "catalogsCount", 0,
            "streamEndpoint", provider ? base + "/stream/{type}/{id}.json" : "",
            "types", provider ? new ArrayList<>(List.of("movie", "series")) : new ArrayList<>(),
            "idPrefixes", provider ? new ArrayList<>(List.of("tt")) : new ArrayList<>());
    }

    Reply pluginOp(Req r, Consumer<Map<String, Object>> op) {
        Map<String, Object> p = findBy(plugins, "id", r.s("id"));
        if (p == null) return fail(404, "Unknown plugin");
        op.accept(p);
        return ok("success", true);
    }

    Reply streams(Req r) {
        String id = r.query.getOrDefault("id", ""), type = r.query.getOrDefault("type", "movie");
        String season = r.query.get("season"), episode = r.query.get("episode");
        if (id.isBlank()) return err(400, "error", "id is required");
        String title = id + (blank(season) ? "" : " S" + season) + (blank(episode) ? "" : "E" + episode);
        String file = (id + (blank(season) ? "" : "-s" + season) + (blank(episode) ? "" : "e" + episode)).replaceAll("[^A-Za-z0-9._-]", "_");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : plugins) {
            if (!bool(p, "isEnabled", true) || !bool(p, "isStreamProvider", false)) continue;
            List<Object> types = list(p.get("types"));
            if (!types.isEmpty() && !types.contains(type)) continue;
            out.add(obj("name", p.get("name") + " 1080p", "title", title + " (" + type + ")",
                "url", "http://" + HOST + ":" + port + "/media/" + file + ".mp4", "resolution", "1080p",
                "addonId", p.get("id"), "addonName", p.get("name")));
        }
        return ok("streams", out);
    }

    // ---------------------------------------------------------------- parental

    long timerRemaining() { return screenTimerMinutes <= 0 ? 0 : Math.max(0, (screenTimerEnd - now() + 999) / 1000); }
    boolean screenTimeExpired() { return screenTimerMinutes > 0 && !screenTimerUnlocked && timerRemaining() == 0; }

    /** null when the change may go ahead, else the 403 reply. */
    Reply pinGate(Req r, String pin) {
        boolean child = "CHILD".equals(r.dev.role);
        if (parentalPin == null && !child) return null;
        if (parentalPin != null && parentalPin.equals(pin == null ? null : pin.trim())) return null;
        return err(403, "success", false, "error", "PIN_REQUIRED");
    }

    void registerParental() {
        on("GET", "/api/parental/status", r -> {
            List<Object> list = new ArrayList<>();
            devices.forEach((tok, d) -> list.add(obj("id", d.id, "name", d.name, "role", d.role, "pairedAt", d.pairedAt,
                "lastSeen", d.lastSeen, "isCurrentDevice", tok.equals(r.token))));
            return ok("deviceRole", r.dev.role, "blockedApps", new ArrayList<>(blockedApps), "devices", list,
                "isParentalControlEnabled", true, "hasPin", parentalPin != null, "screenTimerInitialMinutes", screenTimerMinutes,
                "screenTimerRemainingSeconds", timerRemaining(), "episodeSleepRemaining", episodeSleep, "isScreenTimeExpired", screenTimeExpired());
        });
        on("POST", "/api/parental/blocked-apps", r -> {
            Reply gate = pinGate(r, r.s("pin")); if (gate != null) return gate;
            String act = str(r.body, "action", ""), pkg = r.s("package");
            if (blank(pkg) || !(act.equals("block") || act.equals("unblock"))) return fail(400, "action block|unblock and package are required");
            if (act.equals("block")) { blockedApps.add(pkg.trim()); closeApp(pkg.trim()); } else blockedApps.remove(pkg.trim());
            return ok("success", true, "blockedApps", new ArrayList<>(blockedApps));
        });
        on("POST", "/api/parental/blocked-apps/clear", r -> {
            Reply gate = pinGate(r, r.s("pin")); if (gate != null) return gate;
            int n = blockedApps.size(); blockedApps.clear();
            return ok("success", true, "unblockedCount", n);
        });
        on("POST", "/api/parental/pin", r -> {
            Reply gate = pinGate(r, r.s("currentPin")); if (gate != null) return gate;
            String pin = str(r.body, "newPin", "").trim();
            if (!pin.matches("\\d{4,8}")) return fail(400, "newPin must be 4-8 digits");
            parentalPin = pin;
            return ok("success", true, "hasPin", true);
        });
        on("POST", "/api/parental/screen-timer", r -> {
            Reply gate = pinGate(r, r.s("pin")); if (gate != null) return gate;
            long min = Math.max(0, (long) r.n("minutes", 0));
            screenTimerMinutes = min; screenTimerEnd = now() + min * 60_000; screenTimerUnlocked = false;
            return ok("success", true, "screenTimerInitialMinutes", min, "screenTimerRemainingSeconds", timerRemaining());
        });
        on("POST", "/api/parental/episode-sleep", r -> {
            Reply gate = pinGate(r, r.s("pin")); if (gate != null) return gate;
            episodeSleep = Math.max(0, (int) r.n("episodes", 0));
            return ok("success", true, "episodeSleepRemaining", episodeSleep);
        });
        on("POST", "/api/parental/unlock", r -> {
            Reply gate = pinGate(r, r.s("pin")); if (gate != null) return gate;
            screenTimerUnlocked = true;
            return ok("success", true, "isScreenTimeExpired", screenTimeExpired());
        });
        on("POST", "/api/parental/device-role", r -> {
            Reply gate = pinGate(r, r.s("pin")); if (gate != null) return gate;
            String id = r.s("deviceId"), role = str(r.body, "role", "").trim().toUpperCase(Locale.ROOT);
            if (blank(id) || !ROLES.contains(role)) return fail(400, "deviceId and role PARENT|PARTNER|CHILD are required");
            int n = 0;
            for (Device d : devices.values()) if (d.id.equals(id)) { d.role = role; n++; }
            return n == 0 ? fail(404, "Unknown device") : ok("success", true, "deviceId", id, "role", role);
        });
    }

    // ---------------------------------------------------------------- DNS

    void registerDns() {
        on("GET", "/api/dns/rules", r -> {
            List<Object> inbuilt = new ArrayList<>(), all = new ArrayList<>();
            for (String[] d : INBUILT) {
                inbuilt.add(obj("domain", d[0], "vendor", d[1], "category", d[2], "description", d[3]));
                if (!dnsAllowed.contains(d[0])) all.add(d[0]);
            }
            for (String d : dnsBlocked) if (!all.contains(d)) all.add(d);
            return ok("success", true, "allowed", new ArrayList<>(dnsAllowed), "blocked", new ArrayList<>(dnsBlocked),
                "inbuilt", inbuilt, "allBlocked", all);
        });
        on("POST", "/api/dns/allow", r -> dnsMove(r, dnsBlocked, dnsAllowed));
        on("POST", "/api/dns/block", r -> dnsMove(r, dnsAllowed, dnsBlocked));
    }

    Reply dnsMove(Req r, Set<String> from, Set<String> to) {
        String d = str(r.body, "domain", "").trim().toLowerCase(Locale.ROOT);
        if (d.isEmpty()) return fail(400, "domain is required");
        from.remove(d); to.add(d);
        return ok("success", true, "domain", d);
    }

    // ---------------------------------------------------------------- mesh

    /** The device that joined with the relay's PIN and waits for approval (PendingMeshApproval's fields); null = none. */
    Map<String, Object> pendingPeer;

    Map<String, Object> mesh() {
        boolean server = meshMode.equals("SERVER");
        long pinLeft = meshPin == null ? 0 : Math.max(0, (meshPinExpires - now() + 999) / 1000);
        if (meshPin != null && pinLeft == 0) meshPin = null;
        return obj("isServerRunning", server, "isClientConnected", clientConnected, "mode", meshMode,
            "clientConnectionState", clientState, "clientConnectedEndpoint", clientEndpoint, "clientVirtualIp", clientVip,
            "serverId", serverId, "activePin", meshPin == null ? "" : meshPin, "pinExpiresInSec", pinLeft,
            "publicEndpoint", server ? HOST + ":51820" : "", "localEndpoint", server ? HOST + ":51820" : "",
            "routerStatus", server ? "UNCHECKED" : "OFF", "lastPairedEndpoint", lastPaired, "hasSignaling", false,
            "endpointPort", 51820, "pendingApproval", pendingPeer, "peers", new ArrayList<>(peers));
    }

    void disconnectClient() { clientConnected = false; clientState = "Disconnected"; clientEndpoint = clientVip = ""; }

    Reply peerOp(Req r, Consumer<Map<String, Object>> op) {
        Map<String, Object> p = findBy(peers, "publicKeyHex", r.s("publicKeyHex"));
        if (p == null) return fail(404, "Unknown peer");
        op.accept(p);
        return ok("success", true, "peer", p);
    }

    /** Whether [r] names the device waiting for approval: a profile for it admits it, a revoke turns it away. */
    boolean isPending(Req r) { return pendingPeer != null && pendingPeer.get("clientPubKeyHex").equals(r.s("publicKeyHex")); }

    Reply admitPending(String profile) {
        Map<String, Object> p = obj("publicKeyHex", pendingPeer.get("clientPubKeyHex"), "friendlyName", pendingPeer.get("clientName"),
            "virtualIp", pendingPeer.get("virtualIp"), "profile", profile, "isPaused", false, "lastSeenMs", now(),
            "customAllowedDomains", new ArrayList<>());
        pendingPeer = null;
        peers.add(p);
        return ok("success", true, "peer", p);
    }

    /** The next free 10.200.0.x for a joining device (.1 is the relay). */
    String nextVirtualIp() {
        for (int i = 2; ; i++) if (findBy(peers, "virtualIp", "10.200.0." + i) == null) return "10.200.0." + i;
    }

    void registerMesh() {
        on("GET", "/api/mesh/status", r -> new Reply(200, mesh(), null));
        on("POST", "/api/mesh/mode", r -> {
            String mode = str(r.body, "mode", "").trim().toUpperCase(Locale.ROOT);
            if (!Set.of("OFF", "CLIENT", "SERVER").contains(mode)) return fail(400, "mode must be OFF, CLIENT or SERVER");
            if (!mode.equals("CLIENT")) disconnectClient();
            if (!mode.equals("SERVER")) { meshPin = null; pendingPeer = null; }
            meshMode = mode;
            return ok("success", true, "mode", mode);
        });
        on("POST", "/api/mesh/pin/generate", r -> {
            if (!meshMode.equals("SERVER")) return fail(409, "Mesh server is not running (mode " + meshMode + ")");
            meshPin = sixDigits(); meshPinExpires = now() + MESH_PIN_TTL_SEC * 1000L;
            return ok("success", true, "pin", meshPin, "expiresInSec", MESH_PIN_TTL_SEC);
        });
        on("POST", "/api/mesh/client/connect", r -> {
            String addr = r.s("serverAddress"), pin = r.s("pin");
            if (blank(addr) || blank(pin)) return fail(400, "serverAddress and pin are required");
            meshMode = "CLIENT"; meshPin = null; clientConnected = true; clientState = "Connected";
            clientEndpoint = lastPaired = addr.trim(); clientVip = "10.200.0.3";
            return ok("success", true);
        });
        on("POST", "/api/mesh/client/disconnect", r -> { disconnectClient(); return ok("success", true); });
        on("POST", "/api/mesh/panic-reset", r -> {
            disconnectClient(); meshMode = "OFF"; meshPin = null; lastPaired = ""; peers.clear(); pendingPeer = null;
            return ok("success", true);
        });
        on("POST", "/api/mesh/peer/revoke", r -> {
            if (!isPending(r)) return peerOp(r, peers::remove);
            pendingPeer = null;
            return ok("success", true);
        });
        on("POST", "/api/mesh/peer/pause", r -> peerOp(r, p -> p.put("isPaused", !bool(p, "isPaused", false))));
        on("POST", "/api/mesh/peer/profile", r -> {
            String prof = str(r.body, "profile", "").trim().toUpperCase(Locale.ROOT);
            if (!PEER_PROFILES.contains(prof)) return fail(400, "profile must be OTT_ONLY, FULL_LAN or LOCAL_ONLY");
            return isPending(r) ? admitPending(prof) : peerOp(r, p -> p.put("profile", prof));
        });
        on("POST", "/api/mesh/peer/update", r -> peerOp(r, p -> {
            if (r.has("alias")) { p.put("displayAlias", r.s("alias")); p.put("friendlyName", r.s("alias")); }
            if (r.has("color")) p.put("profileColor", r.body.get("color"));
            if (r.has("icon")) p.put("profileIcon", r.s("icon"));
        }));
        // A device on the network joining the relay with its PIN, as the TV would see it: it waits for approval.
        on("POST", "/api/debug/mesh/join", r -> {
            String name = str(r.body, "clientName", "").trim(), pin = str(r.body, "pin", "").trim();
            mesh(); // drops an expired PIN
            if (!meshMode.equals("SERVER")) return fail(409, "Mesh server is not running (mode " + meshMode + ")");
            if (meshPin == null || !meshPin.equals(pin)) return fail(403, "Wrong or expired mesh PIN");
            if (pendingPeer != null) return fail(409, "Another device is waiting for approval");
            byte[] key = new byte[32];
            RNG.nextBytes(key);
            pendingPeer = obj("clientPubKeyHex", HexFormat.of().formatHex(key), "clientName", name.isEmpty() ? "New Device" : name,
                "virtualIp", nextVirtualIp(), "pin", pin, "requestedAtMs", now());
            return ok("success", true, "pendingApproval", pendingPeer);
        });
    }

    // ---------------------------------------------------------------- standby / privacy report

    void addEvent(Report rep, String[] d, long t) {
        boolean blocked = !dnsAllowed.contains(d[0]);
        rep.net.add(obj("domain", d[0], "timestamp", t, "vendorName", d[1], "category", d[2], "wasBlocked", blocked));
        if (blocked) lifetimeBlocked++;
    }

    Map<String, Object> report(Report rep) {
        long t = now(), blocked = rep.net.stream().filter(e -> bool(e, "wasBlocked", false)).count();
        Map<String, Map<String, Object>> records = new LinkedHashMap<>();
        for (Map<String, Object> e : rep.net) {
            long ts = (long) num(e, "timestamp", 0);
            Map<String, Object> rec = records.computeIfAbsent(str(e, "domain"), k -> obj("domain", k, "vendorName", e.get("vendorName"),
                "category", e.get("category"), "wasBlocked", e.get("wasBlocked"), "queryCount", 0L, "firstSeenMs", ts, "lastSeenMs", ts));
            rec.put("queryCount", (long) num(rec, "queryCount", 0) + 1);
            rec.put("lastSeenMs", Math.max(ts, (long) num(rec, "lastSeenMs", ts)));
        }
        boolean inStandby = !screenOn, ongoing = rep == continuous || inStandby;
        long end = ongoing ? 0 : t;
        return obj("success", true, "isEnabled", standbyEnabled, "isCurrentlyStandby", inStandby,
            "isDisplayOnRadarEnabled", displayOnRadar, "recentSessionsCount", 1, "lifetimeBlockedCount", lifetimeBlocked,
            "latestSession", obj("sessionId", rep.sessionId, "startTimeMs", rep.startMs, "endTimeMs", end,
                "durationMs", (ongoing ? t : end) - rep.startMs, "totalAttempts", rep.net.size() + rep.audio.size(),
                "blockedCount", blocked, "micChecksCount", rep.audio.size(), "networkEvents", new ArrayList<>(rep.net),
                "audioEvents", new ArrayList<>(rep.audio), "domainRecords", new ArrayList<>(records.values())));
    }

    void registerStandby() {
        on("GET", "/api/standby-report", r -> new Reply(200, report(standby), null));
        on("GET", "/api/continuous-report", r -> new Reply(200, report(continuous), null));
        on("POST", "/api/standby-report/clear-log", r -> {
            Report rep = bool(r.body, "isContinuous", false) ? continuous : standby;
            rep.net.clear(); rep.audio.clear(); rep.startMs = now();
            return new Reply(200, report(rep), null);
        });
        on("POST", "/api/standby-report/toggle", r ->  // {} toggles
            ok("success", true, "isEnabled", standbyEnabled = bool(r.body, "enabled", !standbyEnabled)));
        on("POST", "/api/standby-report/display-on-toggle", r ->
            ok("success", true, "isDisplayOnRadarEnabled", displayOnRadar = bool(r.body, "enabled", !displayOnRadar)));
    }

    // ---------------------------------------------------------------- audio to the phone

    /** The TV's clock (us since its boot, put one hour before the stand-in's start); audio timestamps and clock sync. */
    static final long BOOT_NANOS = System.nanoTime() - 3_600_000_000_000L;
    static long tvClockMicros() { return (System.nanoTime() - BOOT_NANOS) / 1000; }

    static final int RATE = 48000, TONE_HZ = 440, FRAMES = 480; // 10 ms of s16le stereo per packet or chunk

    /** Frames [first, first + frames) of the tone, s16le stereo. */
    static byte[] tone(long first, int frames) {
        ByteBuffer b = ByteBuffer.allocate(frames * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (long k = first; k < first + frames; k++) {
            short v = (short) Math.round(8192 * StrictMath.sin(2 * Math.PI * ((TONE_HZ * k) % RATE) / RATE));
            b.putShort(v).putShort(v);
        }
        return b.array();
    }

    /** Binds the sending socket (UDP port+5) and starts the sender if needed; the reason it can't, or null. */
    String openAudioSocket() {
        if (audioSocket != null) return null;
        try {
            audioSocket = new DatagramSocket(new InetSocketAddress(HOST, port + 5));
        } catch (IOException e) {
            return "cannot bind UDP " + HOST + ":" + (port + 5) + " (" + e.getMessage() + ")";
        }
        DatagramSocket sock = audioSocket;
        Thread t = new Thread(() -> sendAudio(sock), "udp-audio");
        t.setDaemon(true);
        t.start();
        return null;
    }

    /** Sends one packet every 10 ms (on a fixed schedule) to each joined device; closes the socket once none is left. */
    void sendAudio(DatagramSocket sock) {
        long next = System.nanoTime();
        while (true) {
            long seq, stamp = tvClockMicros();
            List<Map.Entry<String, Integer>> to;
            synchronized (this) {
                if (audioClients.isEmpty()) { audioSocket = null; sock.close(); return; }
                seq = audioSeq++;
                to = new ArrayList<>(audioClients.entrySet());
            }
            byte[] pcm = tone(seq * FRAMES, FRAMES);
            ByteBuffer p = ByteBuffer.allocate(16 + pcm.length).put((byte) 'T').put((byte) 'V').putInt((int) seq)
                .putLong(stamp).putShort((short) pcm.length).put(pcm);
            for (Map.Entry<String, Integer> c : to) {
                try {
                    sock.send(new DatagramPacket(p.array(), p.capacity(), InetAddress.getByName(HOST), c.getValue()));
                    synchronized (this) { audioSent.computeIfPresent(c.getKey(), (k, n) -> n + 1); }
                } catch (IOException e) {
                    System.err.println("udp audio to " + c.getValue() + ": " + e.getMessage());
                }
            }
            next += 10_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) try { Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000)); } catch (InterruptedException e) { return; }
        }
    }

    /** GET /api/audio/stream: the tone as raw PCM in real time while the route is enabled; Bearer token required. */
    void audioStream(HttpExchange ex) {
        int code = 500;
        long bytes = 0;
        try {
            String token = bearer(ex.getRequestHeaders().getFirst("Authorization"));
            boolean paired, route;
            synchronized (this) { paired = token != null && devices.containsKey(token); route = audioRoute; }
            code = !"GET".equals(ex.getRequestMethod()) ? 405 : !paired ? 401 : !route ? 409 : 200;
            if (code != 200) {
                send(ex, err(code, "error", code == 409 ? "Audio route is off" : code == 401 ? "Unauthorized" : "Method not allowed"), null);
                return;
            }
            say("AUDIO http stream start");
            ex.getResponseHeaders().set("Content-Type", "audio/L16;rate=48000;channels=2");
            ex.sendResponseHeaders(200, 0);
            java.io.OutputStream out = ex.getResponseBody();
            long frame = 0, next = System.nanoTime();
            while (true) {
                synchronized (this) { if (!audioRoute) break; }
                out.write(tone(frame, FRAMES));
                out.flush();
                frame += FRAMES;
                bytes += FRAMES * 4;
                next += 10_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
        } catch (Exception e) {
            // the phone went away
        } finally {
            ex.close();
            if (code == 200) say("AUDIO http stream end after " + bytes + " bytes");
            say("GET /api/audio/stream " + code);
        }
    }

    // ---------------------------------------------------------------- tiny JSON

    /** Minimal JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        private final String s; private int i;
        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.bad("trailing data");
            return v;
        }

        private BadRequest bad(String why) { return new BadRequest("Bad JSON at " + i + ": " + why); }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (!eat(c)) throw bad("expected '" + c + "'"); }

        private Object value() {
            ws();
            if (i >= s.length()) throw bad("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw bad("expected key");
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw bad(n.isEmpty() ? "unexpected character" : "bad number");
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (i++; ; ) { // skip the opening quote
                if (i >= s.length()) throw bad("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = i < s.length() ? s.charAt(i++) : '?';
                int k = "\"\\/bfnrt".indexOf(e);
                if (k >= 0) b.append("\"\\/\b\f\n\r\t".charAt(k));
                else if (e == 'u' && i + 4 <= s.length() && s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else throw bad("bad escape");
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }

        private static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) b.append(v);
            else if (v instanceof Number n) b.append(Double.isFinite(n.doubleValue()) ? n.toString() : "null");
            else if (v instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                b.append(j);
            } else if (v instanceof Collection<?> c) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (Object x : c) j.add(write(x));
                b.append(j);
            } else {
                String str = String.valueOf(v);
                b.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
