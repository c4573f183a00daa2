/*
 * AdbDaemon: a plain stand-in for the TV's ADB daemon (adbd with network debugging on, TCP 5555), for the app's
 * dadb client. It speaks the ADB wire protocol and answers shell commands from a small package and process table
 * of its own that those commands read and change. Plain JDK 17, one file, run as a source program:
 *
 *   java stubs/AdbDaemon.java [--port 5555] [--no-cmd]
 *
 *   --port    TCP port on 127.0.0.1 (default 5555; 0 = any free port).
 *   --no-cmd  leave "cmd" out of the advertised features, so dadb installs by sync push + "pm install" instead
 *             of "exec:cmd package install -S".
 *
 * Protocol: CNXN; AUTH with a random token: a signature from a key accepted earlier in this run connects at once,
 * otherwise the daemon asks for the public key and accepts it (the user's "Always allow"), then CNXN with the
 * features "shell_v2,cmd". Streams OPEN/OKAY/WRTE/CLSE, with one WRTE in flight per stream. Services:
 * "shell,v2[,raw]:CMD" (stdout/stderr/exit packets), "shell:CMD" and "exec:CMD" (raw output), and "sync:"
 * (SEND/RECV/STAT/QUIT) into an in-memory file table.
 *
 * Commands: echo, id, getprop [KEY], cat /proc/{meminfo,stat,uptime}, ps [-A], kill [-9] PID..., am force-stop P,
 * am start -n P/A, input keyevent 3|KEYCODE_HOME, monkey -p P [-c C] N, pm list packages [-d|-e|-s|-3|-U] [TEXT],
 * pm path P, pm install [opts] PATH, cmd package install -S SIZE [opts] (the APK on the stream), pm uninstall P,
 * cmd package uninstall P, pm disable-user [--user 0] P, pm enable P, pm trim-caches SIZE, and dumpsys activity
 * activities | media.metrics | SurfaceFlinger | display | media.audio_flinger | thermalservice (the foreground
 * app's playback from its media profile). An installed package's name is read from the APK's AndroidManifest.xml
 * (binary XML as aapt writes it, or plain XML); for "pm install PATH" an APK without one falls back to the file
 * name when that is a package name. Only app processes (users u0_a*) can be killed, as the shell user may.
 *
 * Stdout: first line "AdbDaemon listening on 127.0.0.1:<port>", then "CNXN <banner>", "AUTH <what>", one line per
 * command "shell: <command> -> <exit code>" (exec: and sync: likewise), and "INSTALL <package> <result>".
 */

import javax.crypto.Cipher;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public class AdbDaemon {
    static final int A_CNXN = 0x4e584e43, A_AUTH = 0x48545541, A_OPEN = 0x4e45504f, A_OKAY = 0x59414b4f,
        A_CLSE = 0x45534c43, A_WRTE = 0x45545257;
    static final int VERSION = 0x01000000, MAX_DATA = 256 * 1024;
    static final SecureRandom RNG = new SecureRandom();
    static final Set<BigInteger> acceptedKeys = ConcurrentHashMap.newKeySet();
    static final Tv tv = new Tv();
    static String features = "shell_v2,cmd";

    public static void main(String[] args) throws Exception {
        int port = 5555;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--no-cmd")) features = "shell_v2";
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("AdbDaemon listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> new Conn(s).run());
            t.setDaemon(true);
            t.start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---- one transport connection ----
    record Msg(int cmd, int arg0, int arg1, byte[] data) {}

    static final class Conn {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        int nextId = 1;

        Conn(Socket s) {
            socket = s;
            try {
                in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = new BufferedOutputStream(s.getOutputStream());
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }

        Msg read() throws IOException {
            ByteBuffer h = ByteBuffer.wrap(in.readNBytes(24)).order(ByteOrder.LITTLE_ENDIAN);
            if (h.limit() < 24) throw new EOFException();
            int cmd = h.getInt(), a0 = h.getInt(), a1 = h.getInt(), len = h.getInt();
            byte[] data = new byte[len];
            in.readFully(data);
            return new Msg(cmd, a0, a1, data);
        }

        synchronized void send(int cmd, int a0, int a1, byte[] data) throws IOException {
            int sum = 0;
            for (byte b : data) sum += b & 0xff;
            ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt(cmd).putInt(a0).putInt(a1).putInt(data.length).putInt(sum).putInt(~cmd);
            out.write(h.array());
            out.write(data);
            out.flush();
        }

        void run() {
            try (socket) {
                Msg m = read();
                if (m.cmd != A_CNXN) return;
                log("CNXN " + new String(m.data, StandardCharsets.UTF_8).replace("\0", ""));
                if (!authenticate()) return;
                String banner = "device::ro.product.name=" + tv.prop("ro.product.name") + ";ro.product.model="
                    + tv.prop("ro.product.model") + ";ro.product.device=" + tv.prop("ro.product.device")
                    + ";features=" + features;
                send(A_CNXN, VERSION, MAX_DATA, banner.getBytes(StandardCharsets.UTF_8));
                while (true) dispatch(read());
            } catch (IOException e) {
                // the client went away
            } finally {
                streams.values().forEach(Stream::remoteClosed);
            }
        }

        /** A signature from a known key connects at once; otherwise the public key is asked for and accepted. */
        boolean authenticate() throws IOException {
            byte[] token = new byte[20];
            RNG.nextBytes(token);
            send(A_AUTH, 1, 0, token);
            while (true) {
                Msg m = read();
                if (m.cmd != A_AUTH) return false;
                if (m.arg0 == 2) {
                    if (signedByKnownKey(token, m.data)) {
                        log("AUTH signature from a known key");
                        return true;
                    }
                    RNG.nextBytes(token);
                    send(A_AUTH, 1, 0, token);
                } else if (m.arg0 == 3) {
                    BigInteger modulus = parsePublicKey(m.data);
                    if (modulus == null) return false;
                    acceptedKeys.add(modulus);
                    log("AUTH public key accepted (always allow)");
                    return true;
                } else return false;
            }
        }

        void dispatch(Msg m) throws IOException {
            switch (m.cmd) {
                case A_OPEN -> {
                    String dest = new String(m.data, StandardCharsets.UTF_8).replace("\0", "");
                    Stream s = new Stream(this, nextId++, m.arg0);
                    Thread job = s.serviceThread(dest);
                    if (job == null) { send(A_CLSE, 0, m.arg0, new byte[0]); return; }
                    streams.put(s.localId, s);
                    send(A_OKAY, s.localId, s.remoteId, new byte[0]);
                    job.start(); // only after the OKAY, so a quick command's WRTE and CLSE can't overtake it
                }
                case A_WRTE -> {
                    Stream s = streams.get(m.arg1);
                    if (s == null) return;
                    s.input.offer(m.data);
                    send(A_OKAY, s.localId, s.remoteId, new byte[0]);
                }
                case A_OKAY -> { Stream s = streams.get(m.arg1); if (s != null) s.canWrite.release(); }
                case A_CLSE -> { Stream s = streams.remove(m.arg1); if (s != null) s.remoteClosed(); }
                default -> { }
            }
        }
    }

    static boolean signedByKnownKey(byte[] token, byte[] signature) {
        for (BigInteger n : acceptedKeys) {
            try {
                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, BigInteger.valueOf(65537)));
                Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
                c.init(Cipher.DECRYPT_MODE, key);
                byte[] block = c.doFinal(signature);
                if (Arrays.equals(Arrays.copyOfRange(block, block.length - token.length, block.length), token)) return true;
            } catch (Exception ignored) { }
        }
        return false;
    }

    /** The modulus from adb's public key format: base64 of {len, n0inv, n[64 LE words], rr[64], e} then " user@host". */
    static BigInteger parsePublicKey(byte[] payload) {
        try {
            String text = new String(payload, StandardCharsets.UTF_8).replace("\0", "").trim();
            byte[] raw = Base64.getDecoder().decode(text.split("\\s+")[0]);
            ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            int words = b.getInt();
            b.getInt();
            byte[] n = new byte[words * 4];
            for (int i = 0; i < n.length; i++) n[n.length - 1 - i] = b.get();
            return new BigInteger(1, n);
        } catch (Exception e) { return null; }
    }

    // ---- one stream: a service fed by the client's WRTEs ----
    static final class Stream {
        final Conn conn;
        final int localId, remoteId;
        final Semaphore canWrite = new Semaphore(1);
        final LinkedBlockingQueue<byte[]> input = new LinkedBlockingQueue<>();
        volatile boolean closed;
        static final byte[] EOF = new byte[0];

        Stream(Conn c, int local, int remote) { conn = c; localId = local; remoteId = remote; }

        /** The thread that serves dest, not yet started; null when the service is refused. */
        Thread serviceThread(String dest) {
            Runnable job;
            if (dest.startsWith("shell,v2") || dest.startsWith("shell,raw") && dest.contains("v2")) {
                String cmd = dest.substring(dest.indexOf(':') + 1);
                job = () -> { Result r = tv.run(cmd, this); log("shell: " + cmd + " -> " + r.exit); v2(r); };
            } else if (dest.startsWith("shell:") || dest.startsWith("exec:")) {
                String kind = dest.substring(0, dest.indexOf(':'));
                String cmd = dest.substring(kind.length() + 1);
                job = () -> { Result r = tv.run(cmd, this); log(kind + ": " + cmd + " -> " + r.exit); write((r.out + r.err).getBytes(StandardCharsets.UTF_8)); };
            } else if (dest.equals("sync:")) {
                job = this::sync;
            } else {
                log("open refused: " + dest);
                return null;
            }
            Thread t = new Thread(() -> { try { job.run(); } finally { close(); } });
            t.setDaemon(true);
            return t;
        }

        void v2(Result r) {
            packet(1, r.out.getBytes(StandardCharsets.UTF_8));
            packet(2, r.err.getBytes(StandardCharsets.UTF_8));
            packet(3, new byte[]{(byte) r.exit});
        }

        void packet(int id, byte[] data) {
            if (data.length == 0 && id != 3) return;
            ByteBuffer b = ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) id).putInt(data.length).put(data);
            write(b.array());
        }

        void write(byte[] data) {
            for (int off = 0; off < data.length && !closed; off += MAX_DATA) {
                try {
                    if (!canWrite.tryAcquire(10, TimeUnit.SECONDS)) return;
                    conn.send(A_WRTE, localId, remoteId, Arrays.copyOfRange(data, off, Math.min(data.length, off + MAX_DATA)));
                } catch (Exception e) { return; }
            }
        }

        void close() {
            if (closed) return;
            closed = true;
            conn.streams.remove(localId);
            try { conn.send(A_CLSE, localId, remoteId, new byte[0]); } catch (IOException ignored) { }
        }

        void remoteClosed() { closed = true; input.offer(EOF); canWrite.release(); }

        // Reading what the client wrote on this stream.
        byte[] pending = new byte[0];
        int pendingAt;

        byte[] readN(long n) throws IOException {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            while (got.size() < n) {
                if (pendingAt >= pending.length) {
                    try { pending = input.take(); } catch (InterruptedException e) { throw new InterruptedIOException(); }
                    pendingAt = 0;
                    if (pending == EOF) { input.offer(EOF); throw new EOFException(); }
                }
                int take = (int) Math.min(n - got.size(), pending.length - pendingAt);
                got.write(pending, pendingAt, take);
                pendingAt += take;
            }
            return got.toByteArray();
        }

        /** The sync service: SEND path,mode + DATA... + DONE mtime; RECV path; STAT path; QUIT. */
        void sync() {
            try {
                while (true) {
                    ByteBuffer h = ByteBuffer.wrap(readN(8)).order(ByteOrder.LITTLE_ENDIAN);
                    String id = new String(h.array(), 0, 4, StandardCharsets.US_ASCII);
                    int len = h.getInt(4);
                    if (id.equals("QUIT")) return;
                    String arg = new String(readN(len), StandardCharsets.UTF_8);
                    switch (id) {
                        case "SEND" -> {
                            String path = arg.contains(",") ? arg.substring(0, arg.lastIndexOf(',')) : arg;
                            ByteArrayOutputStream file = new ByteArrayOutputStream();
                            while (true) {
                                ByteBuffer d = ByteBuffer.wrap(readN(8)).order(ByteOrder.LITTLE_ENDIAN);
                                String did = new String(d.array(), 0, 4, StandardCharsets.US_ASCII);
                                if (did.equals("DONE")) break;
                                file.write(readN(d.getInt(4)));
                            }
                            tv.putFile(path, file.toByteArray());
                            log("sync: SEND " + path + " " + file.size() + " bytes");
                            write(syncHeader("OKAY", 0));
                        }
                        case "RECV" -> {
                            byte[] f = tv.file(arg);
                            log("sync: RECV " + arg + (f == null ? " missing" : ""));
                            if (f == null) { byte[] msg = "No such file or directory".getBytes(); write(concat(syncHeader("FAIL", msg.length), msg)); }
                            else write(concat(syncHeader("DATA", f.length), f, syncHeader("DONE", 0)));
                        }
                        case "STAT" -> {
                            byte[] f = tv.file(arg);
                            ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                            b.put("STAT".getBytes()).putInt(f == null ? 0 : 0100644).putInt(f == null ? 0 : f.length).putInt(f == null ? 0 : (int) (tv.startMs / 1000));
                            write(b.array());
                        }
                        default -> { return; }
                    }
                }
            } catch (IOException e) {
                // stream closed
            }
        }
    }

    static byte[] syncHeader(String id, int len) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes(StandardCharsets.US_ASCII)).putInt(len).array();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    record Result(String out, String err, int exit) {
        static Result ok(String out) { return new Result(out, "", 0); }
        static Result fail(String err, int exit) { return new Result("", err, exit); }
    }

    // ---- the TV: properties, packages, processes, files, playback ----
    static final class Pkg {
        final String name, label;
        final int uid;
        final boolean system;
        final String media; // null, or "video:codec:mime:WxH:fps:hdr:bitrate:audioFormat:channels"
        final int rssKb;
        boolean enabled = true;
        long cacheKb;
        Pkg(String name, String label, int uid, boolean system, int rssKb, String media) {
            this.name = name; this.label = label; this.uid = uid; this.system = system; this.rssKb = rssKb; this.media = media;
            this.cacheKb = rssKb / 4;
        }
    }

    static final class Proc {
        final int pid, ppid;
        final String user, name, pkg;
        final int rssKb;
        final long startedMs = System.currentTimeMillis();
        Proc(int pid, int ppid, String user, String name, String pkg, int rssKb) {
            this.pid = pid; this.ppid = ppid; this.user = user; this.name = name; this.pkg = pkg; this.rssKb = rssKb;
        }
    }

    static final class Tv {
        static final String LAUNCHER = "com.example.tv.launcher";
        static final long MEM_TOTAL_KB = 2_048_000, KERNEL_KB = 310_000;
        final long startMs = System.currentTimeMillis();
        final Map<String, String> props = new LinkedHashMap<>();
        final Map<String, Pkg> packages = new LinkedHashMap<>();
        final TreeMap<Integer, Proc> procs = new TreeMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        int nextPid = 3100, nextUid = 10060;
        String foreground = LAUNCHER;
        long foregroundSinceMs = startMs;
        // /proc/stat counters (jiffies over 4 cores), advanced with the time passed at the current load.
        long busyJiffies = 90_000, idleJiffies = 1_500_000, lastTickMs = startMs;

        Tv() {
            String[][] p = {
                {"ro.product.model", "Stand-in TV 4K"}, {"ro.product.brand", "example"},
                {"ro.product.manufacturer", "Example TV Co"}, {"ro.product.name", "standin_tv"},
                {"ro.product.device", "standin"}, {"ro.product.board", "exampleboard"}, {"ro.hardware", "examplechip"},
                {"ro.build.version.release", "11"}, {"ro.build.version.sdk", "30"},
                {"ro.build.characteristics", "tv"}, {"ro.product.cpu.abi", "armeabi-v7a"},
                {"ro.product.cpu.abilist", "armeabi-v7a,armeabi"}, {"ro.serialno", "STANDIN0001"},
                {"persist.sys.timezone", "UTC"}, {"service.adb.tcp.port", "5555"}};
            for (String[] kv : p) props.put(kv[0], kv[1]);
            addPkg("android", "Android System", 1000, true, 0, null);
            addPkg("com.android.systemui", "System UI", 10030, true, 98_000, null);
            addPkg("com.android.providers.settings", "Settings Storage", 1000, true, 0, null);
            addPkg("com.android.shell", "Shell", 2000, true, 0, null);
            addPkg(LAUNCHER, "Home", 10041, true, 96_000, null);
            addPkg("com.example.tv.settings", "Settings", 1000, true, 72_000, null);
            addPkg("com.example.tv.video", "Video", 10052, false, 210_000, "video:c2.example.hevc.decoder:video/hevc:3840x2160:23.976:HDR10:18000000:E_AC3:6");
            addPkg("com.example.tv.music", "Music", 10053, false, 120_000, "audio:::0x0:0::0:PCM_16_BIT:2");
            addPkg("com.example.tv.news", "News", 10054, false, 88_000, null);
            addPkg("com.example.tv.games", "Games", 10055, false, 150_000, null);
            String[][] base = { // pid, ppid, user, name, rss kB
                {"1", "0", "root", "init", "3100"}, {"2", "0", "root", "[kthreadd]", "0"},
                {"3", "2", "root", "[ksoftirqd/0]", "0"}, {"9", "2", "root", "[rcu_preempt]", "0"},
                {"180", "1", "root", "ueventd", "1800"}, {"212", "1", "logd", "logd", "4200"},
                {"240", "1", "system", "servicemanager", "1900"}, {"245", "1", "system", "surfaceflinger", "22000"},
                {"260", "1", "root", "zygote", "52000"}, {"281", "1", "audioserver", "audioserver", "12000"},
                {"290", "1", "media", "media.codec", "9000"}, {"300", "1", "shell", "adbd", "3200"},
                {"812", "260", "system", "system_server", "184000"}};
            for (String[] b : base)
                procs.put(Integer.parseInt(b[0]), new Proc(Integer.parseInt(b[0]), Integer.parseInt(b[1]), b[2], b[3], null, Integer.parseInt(b[4])));
            start("com.android.systemui");
            start(LAUNCHER);
            start("com.example.tv.settings");
            start("com.example.tv.music");
            start("com.example.tv.news");
            foreground = LAUNCHER;
        }

        void addPkg(String name, String label, int uid, boolean system, int rss, String media) {
            packages.put(name, new Pkg(name, label, uid, system, rss, media));
        }

        String prop(String k) { return props.getOrDefault(k, ""); }

        synchronized void putFile(String path, byte[] data) { files.put(path, data); }
        synchronized byte[] file(String path) { return files.get(path); }

        static String user(int uid) {
            if (uid == 1000) return "system";
            if (uid == 2000) return "shell";
            return "u0_a" + (uid - 10000);
        }

        /** Starts the package's process if it isn't running; returns it. */
        Proc start(String pkg) {
            for (Proc p : procs.values()) if (pkg.equals(p.pkg)) return p;
            Pkg k = packages.get(pkg);
            Proc p = new Proc(nextPid, 260, user(k.uid), pkg, pkg, Math.max(k.rssKb, 24_000));
            nextPid += 17;
            procs.put(p.pid, p);
            return p;
        }

        boolean running(String pkg) { return procs.values().stream().anyMatch(p -> pkg.equals(p.pkg)); }

        /** Foreground app gone: Home comes back, as on the TV. */
        void foregroundGone(String pkg) {
            if (!pkg.equals(foreground)) return;
            tick();
            foreground = LAUNCHER;
            foregroundSinceMs = System.currentTimeMillis();
            start(LAUNCHER);
        }

        String[] playing() {
            Pkg k = packages.get(foreground);
            return k == null || k.media == null || !running(foreground) ? null : k.media.split(":", -1);
        }

        int busyPercent() {
            long apps = procs.values().stream().filter(p -> p.user.startsWith("u0_a")).count();
            String[] m = playing();
            return (int) Math.min(95, 5 + 3 * apps + (m == null ? 0 : m[0].equals("video") ? 22 : 6));
        }

        void tick() {
            long now = System.currentTimeMillis(), jiffies = (now - lastTickMs) * 4 / 10;
            lastTickMs = now;
            long busy = jiffies * busyPercent() / 100;
            busyJiffies += busy;
            idleJiffies += jiffies - busy;
        }

        synchronized Result run(String line, Stream stream) {
            List<String> a = words(line);
            if (a.isEmpty()) return Result.ok("");
            try {
                return exec(a, stream);
            } catch (RuntimeException e) {
                return Result.fail("Error: " + e.getMessage() + "\n", 255);
            }
        }

        Result exec(List<String> a, Stream stream) {
            String c = a.get(0);
            switch (c) {
                case "echo": return Result.ok(String.join(" ", a.subList(1, a.size())) + "\n");
                case "id": return Result.ok("uid=2000(shell) gid=2000(shell) groups=2000(shell)\n");
                case "getprop": {
                    if (a.size() > 1) return Result.ok(prop(a.get(1)) + "\n");
                    StringBuilder o = new StringBuilder();
                    props.forEach((k, v) -> o.append('[').append(k).append("]: [").append(v).append("]\n"));
                    return Result.ok(o.toString());
                }
                case "cat": return cat(a.size() > 1 ? a.get(1) : "");
                case "ps": return ps();
                case "kill": return kill(a);
                case "am": return am(a);
                case "monkey": return monkey(a);
                case "input": {
                    if (a.size() > 2 && a.get(1).equals("keyevent") && (a.get(2).equals("3") || a.get(2).equals("KEYCODE_HOME"))) {
                        tick();
                        foreground = LAUNCHER;
                        foregroundSinceMs = System.currentTimeMillis();
                        start(LAUNCHER);
                    }
                    return Result.ok("");
                }
                case "pm": return pm(a.subList(1, a.size()), stream);
                case "cmd":
                    if (a.size() > 1 && a.get(1).equals("package")) return pm(a.subList(2, a.size()), stream);
                    return Result.fail("cmd: Can't find service: " + (a.size() > 1 ? a.get(1) : "") + "\n", 20);
                case "dumpsys": return dumpsys(a.size() > 1 ? a.get(1) : "");
                default: return Result.fail("/system/bin/sh: " + c + ": inaccessible or not found\n", 127);
            }
        }

        Result cat(String path) {
            switch (path) {
                case "/proc/meminfo": {
                    long used = KERNEL_KB + procs.values().stream().mapToLong(p -> p.rssKb).sum();
                    long cached = packages.values().stream().filter(k -> running(k.name)).mapToLong(k -> k.cacheKb).sum();
                    long free = Math.max(0, MEM_TOTAL_KB - used - cached);
                    return Result.ok(String.format("MemTotal:       %8d kB%nMemFree:        %8d kB%nMemAvailable:   %8d kB%n"
                        + "Buffers:        %8d kB%nCached:         %8d kB%nSwapTotal:      %8d kB%nSwapFree:       %8d kB%n",
                        MEM_TOTAL_KB, free, free + cached, 8_192L, cached, 0L, 0L));
                }
                case "/proc/stat": {
                    tick();
                    StringBuilder o = new StringBuilder();
                    long user = busyJiffies * 6 / 10, sys = busyJiffies - user, idle = idleJiffies * 98 / 100, io = idleJiffies - idle;
                    o.append(String.format("cpu  %d 0 %d %d %d 0 0 0 0 0%n", user, sys, idle, io));
                    for (int i = 0; i < 4; i++) o.append(String.format("cpu%d %d 0 %d %d %d 0 0 0 0 0%n", i, user / 4, sys / 4, idle / 4, io / 4));
                    o.append("btime ").append(startMs / 1000).append("\nprocs_running ").append(1 + busyPercent() / 25).append('\n');
                    return Result.ok(o.toString());
                }
                case "/proc/uptime": {
                    double up = (System.currentTimeMillis() - startMs) / 1000.0 + 3600;
                    return Result.ok(String.format(Locale.ROOT, "%.2f %.2f%n", up, up * 3.5));
                }
                default: return Result.fail("cat: " + path + ": No such file or directory\n", 1);
            }
        }

        Result ps() {
            StringBuilder o = new StringBuilder("USER           PID  PPID     VSZ    RSS WCHAN            ADDR S NAME\n");
            for (Proc p : procs.values())
                o.append(String.format("%-10s %8d %5d %7d %6d %-16s %4s %s %s%n", p.user, p.pid, p.ppid,
                    p.rssKb == 0 ? 0 : p.rssKb * 8, p.rssKb, p.rssKb == 0 ? "kthreadd" : "SyS_epoll_wait", "0",
                    p.rssKb == 0 ? "S" : "S", p.name));
            return Result.ok(o.toString());
        }

        Result kill(List<String> a) {
            StringBuilder err = new StringBuilder();
            for (String w : a.subList(1, a.size())) {
                if (w.startsWith("-")) continue;
                Integer pid = w.matches("\\d+") ? Integer.valueOf(w) : null;
                Proc p = pid == null ? null : procs.get(pid);
                if (p == null) err.append("/system/bin/sh: kill: ").append(w).append(": No such process\n");
                else if (!p.user.startsWith("u0_a")) err.append("/system/bin/sh: kill: ").append(w).append(": Operation not permitted\n");
                else {
                    tick();
                    procs.remove(pid);
                    foregroundGone(p.pkg);
                }
            }
            return new Result("", err.toString(), err.length() == 0 ? 0 : 1);
        }

        Result am(List<String> a) {
            String sub = a.size() > 1 ? a.get(1) : "";
            if (sub.equals("force-stop") && a.size() > 2) {
                String pkg = a.get(a.size() - 1);
                tick();
                procs.values().removeIf(p -> pkg.equals(p.pkg));
                foregroundGone(pkg);
                return Result.ok("");
            }
            if (sub.equals("start")) {
                int n = a.indexOf("-n");
                if (n < 0 || n + 1 >= a.size()) return Result.fail("Error: no component given\n", 1);
                String pkg = a.get(n + 1).split("/")[0];
                Pkg k = packages.get(pkg);
                if (k == null || !k.enabled) return Result.fail("Error: Activity class {" + a.get(n + 1) + "} does not exist.\n", 1);
                bringToFront(pkg);
                return Result.ok("Starting: Intent { cmp=" + a.get(n + 1) + " }\n");
            }
            return Result.fail("Error: unknown command '" + sub + "'\n", 255);
        }

        void bringToFront(String pkg) {
            tick();
            start(pkg);
            if (!pkg.equals(foreground)) { foreground = pkg; foregroundSinceMs = System.currentTimeMillis(); }
        }

        Result monkey(List<String> a) {
            int p = a.indexOf("-p");
            String pkg = p >= 0 && p + 1 < a.size() ? a.get(p + 1) : null;
            Pkg k = pkg == null ? null : packages.get(pkg);
            if (k == null || !k.enabled || k.rssKb == 0)
                return new Result("", "** No activities found to run, monkey aborted.\n", 251);
            bringToFront(pkg);
            return Result.ok("  bash arg: -p\n  bash arg: " + pkg + "\nEvents injected: 1\n## Network stats: elapsed time=12ms\n");
        }

        Result pm(List<String> a, Stream stream) {
            String sub = a.isEmpty() ? "" : a.get(0);
            switch (sub) {
                case "list": {
                    Set<String> f = new HashSet<>();
                    String filter = "";
                    for (String w : a.subList(Math.min(2, a.size()), a.size())) if (w.startsWith("-")) f.add(w); else filter = w;
                    StringBuilder o = new StringBuilder();
                    for (Pkg k : packages.values()) {
                        if (f.contains("-d") && k.enabled || f.contains("-e") && !k.enabled) continue;
                        if (f.contains("-s") && !k.system || f.contains("-3") && k.system) continue;
                        if (!k.name.contains(filter)) continue;
                        o.append("package:").append(k.name).append(f.contains("-U") ? " uid:" + k.uid : "").append('\n');
                    }
                    return Result.ok(o.toString());
                }
                case "path": {
                    Pkg k = a.size() > 1 ? packages.get(a.get(1)) : null;
                    return k == null ? new Result("", "", 1) : Result.ok("package:/data/app/" + k.name + "-1/base.apk\n");
                }
                case "disable-user": case "disable": case "enable": {
                    String pkg = a.get(a.size() - 1);
                    Pkg k = packages.get(pkg);
                    if (k == null || a.size() < 2) return Result.fail("Error: Unknown package: " + pkg + "\n", 1);
                    k.enabled = sub.equals("enable");
                    if (!k.enabled) { tick(); procs.values().removeIf(p -> pkg.equals(p.pkg)); foregroundGone(pkg); }
                    return Result.ok("Package " + pkg + " new state: " + (k.enabled ? "enabled" : sub.equals("disable") ? "disabled" : "disabled-user") + "\n");
                }
                case "trim-caches": {
                    long freed = 0;
                    for (Pkg k : packages.values()) { freed += k.cacheKb; k.cacheKb = 0; }
                    log("trimmed " + freed + " kB of caches");
                    return Result.ok("");
                }
                case "uninstall": {
                    String pkg = a.get(a.size() - 1);
                    Pkg k = packages.get(pkg);
                    if (k == null || k.system) return Result.ok("Failure [DELETE_FAILED_INTERNAL_ERROR]\n");
                    packages.remove(pkg);
                    procs.values().removeIf(p -> pkg.equals(p.pkg));
                    foregroundGone(pkg);
                    return Result.ok("Success\n");
                }
                case "install": return install(a.subList(1, a.size()), stream);
                default: return Result.fail("Unknown command: " + sub + "\n", 255);
            }
        }

        /** "pm install [opts] PATH" (a pushed file) or "cmd package install -S SIZE [opts]" (the APK on the stream). */
        Result install(List<String> a, Stream stream) {
            byte[] apk;
            String fileName = null;
            int s = a.indexOf("-S");
            if (s >= 0) {
                try { apk = stream.readN(Long.parseLong(a.get(s + 1))); } catch (IOException e) { return new Result("Failure [INSTALL_FAILED_INVALID_APK: short read]\n", "", 1); }
            } else {
                String path = a.isEmpty() ? "" : a.get(a.size() - 1);
                apk = files.get(path);
                if (apk == null) return new Result("Failure [INSTALL_FAILED_INVALID_URI: " + path + "]\n", "", 1);
                fileName = path.substring(path.lastIndexOf('/') + 1);
            }
            Apk info = Apk.read(apk);
            String pkg = info.pkg != null ? info.pkg
                : fileName != null && fileName.matches("[a-zA-Z]\\w*(\\.\\w+)+\\.apk") ? fileName.substring(0, fileName.length() - 4) : null;
            String result;
            if (!info.zip) result = "Failure [INSTALL_PARSE_FAILED_NOT_APK: Failed to parse: not a zip file]";
            else if (pkg == null) result = "Failure [INSTALL_PARSE_FAILED_MANIFEST_MALFORMED: No package name in AndroidManifest.xml]";
            else if (!info.abis.isEmpty() && info.abis.stream().noneMatch(x -> Arrays.asList(prop("ro.product.cpu.abilist").split(",")).contains(x)))
                result = "Failure [INSTALL_FAILED_NO_MATCHING_ABIS: Failed to extract native libraries, res=-113]";
            else if (packages.containsKey(pkg) && !a.contains("-r")) result = "Failure [INSTALL_FAILED_ALREADY_EXISTS: Attempt to re-install " + pkg + " without first uninstalling.]";
            else if (packages.containsKey(pkg) && packages.get(pkg).system) result = "Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE: system package]";
            else {
                Pkg old = packages.get(pkg);
                if (old != null) { procs.values().removeIf(p -> pkg.equals(p.pkg)); foregroundGone(pkg); }
                packages.put(pkg, new Pkg(pkg, info.label == null ? pkg : info.label, old != null ? old.uid : nextUid++, false, 64_000, null));
                result = "Success";
            }
            log("INSTALL " + pkg + " " + result);
            return new Result(result + "\n", "", result.equals("Success") ? 0 : 1);
        }

        Result dumpsys(String service) {
            String[] m = playing();
            long now = System.currentTimeMillis();
            StringBuilder o = new StringBuilder();
            switch (service) {
                case "activity": {
                    Proc p = running(foreground) ? start(foreground) : null;
                    o.append("ACTIVITY MANAGER ACTIVITIES (dumpsys activity activities)\nDisplay #0 (activities from top to bottom):\n");
                    if (p != null) {
                        String rec = "ActivityRecord{" + Integer.toHexString(p.pid * 7919) + " u0 " + foreground + "/.MainActivity t" + (p.pid % 97) + "}";
                        o.append("  * Task{").append(p.pid % 97).append(" type=standard A=").append(foreground).append("}\n");
                        o.append("  mResumedActivity: ").append(rec).append('\n');
                    }
                    return Result.ok(o.toString());
                }
                case "media.metrics": {
                    o.append("Dump of the MediaMetrics process:\n");
                    if (m != null) {
                        Pkg k = packages.get(foreground);
                        int pid = start(foreground).pid;
                        o.append("1: {audio.track, (").append(now - 5000).append("), (").append(k.uid).append(", ").append(pid).append(", ").append(foreground).append("), ()}\n");
                        if (m[0].equals("video")) {
                            double fps = Double.parseDouble(m[4]);
                            long rendered = (long) ((now - foregroundSinceMs) / 1000.0 * fps), dropped = rendered / 200;
                            String[] wh = m[3].split("x");
                            String pre = "android.media.mediacodec.";
                            o.append("2: {mediacodec, (").append(now - 4000).append("), (uid:").append(k.uid).append(", ").append(pid).append(", ").append(foreground)
                                .append("), (").append(pre).append("codec=").append(m[1]).append(':').append(pre).append("mime=").append(m[2]).append(':')
                                .append(pre).append("width=").append(wh[0]).append(':').append(pre).append("height=").append(wh[1]).append(':')
                                .append(pre).append("frames-rendered=").append(rendered).append(':').append(pre).append("frames-dropped=").append(dropped).append(':')
                                .append(pre).append("bitrate=").append(m[6]).append(':').append(pre).append("hdr-format=").append(m[5]).append(")}\n");
                        }
                    }
                    return Result.ok(o.toString());
                }
                case "SurfaceFlinger": {
                    o.append("Display 0 HWC layers:\n");
                    if (m != null && m[0].equals("video")) {
                        String[] wh = m[3].split("x");
                        boolean hdr = !m[5].isEmpty();
                        o.append("+ Layer 0x7a (SurfaceView[").append(foreground).append("/.PlayerActivity](BLAST)#88)\n")
                            .append("      buffer: w=").append(wh[0]).append(" h=").append(wh[1]).append(" stride=").append(wh[0])
                            .append(" format=").append(hdr ? "RGBA_1010102" : "RGBA_8888").append(" dataspace=").append(hdr ? "BT2020_PQ" : "BT709").append('\n');
                    }
                    o.append("+ Layer 0x3c (").append(foreground).append("/.MainActivity#12)\n")
                        .append("      buffer: w=1920 h=1080 stride=1920 format=RGBA_8888 dataspace=V0_SRGB\n");
                    return Result.ok(o.toString());
                }
                case "display": {
                    String fps = m != null && m[0].equals("video") ? m[4] : "60.0";
                    o.append("DISPLAY MANAGER (dumpsys display)\n  mActiveSfDisplayMode=DisplayMode{id=1, width=3840, height=2160, fps=")
                        .append(fps).append(", group=0}\n  HdrCapabilities{mSupportedHdrTypes=[2, 3], mMaxLuminance=1000.0}\n");
                    return Result.ok(o.toString());
                }
                case "media.audio_flinger": {
                    boolean pcm = m != null && m[7].startsWith("PCM");
                    o.append("Output thread 0x7e (ID 13, type 0 (MIXER)):\n  Standby: ").append(pcm ? "no" : "yes")
                        .append("\n  Sample rate: 48000 Hz\n  Channel count: ").append(pcm ? m[8] : "2").append("\n  Format: 0x1 (AUDIO_FORMAT_PCM_16_BIT)\n");
                    if (m != null && !pcm && !m[7].isEmpty())
                        o.append("Output thread 0x7f (ID 29, type 1 (DIRECT)):\n  Sample rate: 48000 Hz\n  Channel count: ").append(m[8])
                            .append("\n  Format: 0xa000000 (AUDIO_FORMAT_").append(m[7]).append(")\n  Standby: no\n");
                    return Result.ok(o.toString());
                }
                case "thermalservice": {
                    int busy = busyPercent();
                    float t0 = 42f + busy * 0.3f;
                    o.append("IsStatusOverride: false\nThermal Status: ").append(busy > 40 ? 1 : 0).append('\n')
                        .append(String.format(Locale.ROOT, "Temperature{mValue=%.1f, mType=0, mName=CPU0, mStatus=0}%n", t0))
                        .append(String.format(Locale.ROOT, "Temperature{mValue=%.1f, mType=0, mName=CPU1, mStatus=0}%n", t0 + 1.5f))
                        .append("Temperature{mValue=38.0, mType=3, mName=SKIN, mStatus=0}\n");
                    return Result.ok(o.toString());
                }
                default: return Result.ok("Can't find service: " + service + "\n");
            }
        }

        /** Shell words: whitespace-separated, with '...' and "..." quoting. */
        static List<String> words(String line) {
            List<String> out = new ArrayList<>();
            StringBuilder w = null;
            char quote = 0;
            for (char ch : line.trim().toCharArray()) {
                if (quote != 0) { if (ch == quote) quote = 0; else w.append(ch); continue; }
                if (ch == '\'' || ch == '"') { quote = ch; if (w == null) w = new StringBuilder(); continue; }
                if (Character.isWhitespace(ch)) { if (w != null) { out.add(w.toString()); w = null; } continue; }
                if (w == null) w = new StringBuilder();
                w.append(ch);
            }
            if (w != null) out.add(w.toString());
            return out;
        }
    }

    // ---- what an APK holds: the manifest's package and label, and its native-library ABIs ----
    static final class Apk {
        boolean zip;
        String pkg, label;
        final Set<String> abis = new HashSet<>();

        static Apk read(byte[] bytes) {
            Apk apk = new Apk();
            try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                ZipEntry e;
                while ((e = z.getNextEntry()) != null) {
                    apk.zip = true;
                    String n = e.getName();
                    if (n.startsWith("lib/") && n.indexOf('/', 4) > 4) apk.abis.add(n.substring(4, n.indexOf('/', 4)));
                    if (n.equals("AndroidManifest.xml")) apk.manifest(z.readAllBytes());
                }
            } catch (IOException ignored) { }
            return apk;
        }

        void manifest(byte[] x) {
            if (x.length > 8 && x[0] == 3 && x[1] == 0) { binary(ByteBuffer.wrap(x).order(ByteOrder.LITTLE_ENDIAN)); return; }
            Matcher m = Pattern.compile("<manifest[^>]*\\spackage\\s*=\\s*\"([^\"]+)\"").matcher(new String(x, StandardCharsets.UTF_8));
            if (m.find()) pkg = m.group(1);
        }

        /** Android binary XML: the string pool, then the first start tag (manifest) and its "package" attribute. */
        void binary(ByteBuffer b) {
            List<String> strings = new ArrayList<>();
            int at = b.getShort(2) & 0xffff;
            while (at + 8 <= b.limit()) {
                int type = b.getShort(at) & 0xffff, head = b.getShort(at + 2) & 0xffff, size = b.getInt(at + 4);
                if (size <= 0) return;
                if (type == 0x0001) {
                    int count = b.getInt(at + 8), flags = b.getInt(at + 16), start = b.getInt(at + 20);
                    boolean utf8 = (flags & 0x100) != 0;
                    for (int i = 0; i < count; i++) strings.add(poolString(b, at + start + b.getInt(at + head + i * 4), utf8));
                } else if (type == 0x0102) {
                    int ext = at + head, attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                    int attrs = b.getShort(ext + 12) & 0xffff;
                    for (int i = 0; i < attrs; i++) {
                        int a = ext + attrStart + i * attrSize, name = b.getInt(a + 4), raw = b.getInt(a + 8);
                        if (name >= 0 && name < strings.size() && strings.get(name).equals("package")) {
                            int idx = raw >= 0 ? raw : (b.get(a + 15) == 3 ? b.getInt(a + 16) : -1);
                            if (idx >= 0 && idx < strings.size()) pkg = strings.get(idx);
                        }
                    }
                    return;
                }
                at += size;
            }
        }

        static String poolString(ByteBuffer b, int at, boolean utf8) {
            if (utf8) {
                int p = at;
                if ((b.get(p) & 0x80) != 0) p += 2; else p += 1;
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) { len = ((len & 0x7f) << 8) | (b.get(p + 1) & 0xff); p += 2; } else p += 1;
                byte[] s = new byte[len];
                for (int i = 0; i < len; i++) s[i] = b.get(p + i);
                return new String(s, StandardCharsets.UTF_8);
            }
            int len = b.getShort(at) & 0xffff, p = at + 2;
            if ((len & 0x8000) != 0) { len = ((len & 0x7fff) << 16) | (b.getShort(at + 2) & 0xffff); p += 2; }
            char[] s = new char[len];
            for (int i = 0; i < len; i++) s[i] = b.getChar(p + i * 2);
            return new String(s);
        }
    }
}
