/*
 * Serves a small HTTP/1.1 API over plain sockets. start binds a ServerSocket on all interfaces and
 * passes it, with this server, to a daemon thread; stop closes the socket, shuts down the executor
 * and interrupts that thread. handleClient reads one request per connection and rejects browser
 * cross-origin requests. It then checks the token on /api/hub/ paths and routes to the status,
 * catalog, stream, thumbnail, proxy-stream or torrent-stats handlers. Token, folder and catalog
 * data come from providers invoked when a request needs them, so changes apply without a restart.
 */
package app.media;


import common.CallbackRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.torrent.TorrServerClient;
import app.torrent.TorrServerStats;

import app.utils.MediaHubUtils;

/**
 * Minimal HTTP/1.1 server that exposes the local media catalog, media streams,
 * thumbnails and torrent proxy streams.
 */
public final class MediaHubServer implements Closeable {
    /**
     * Bound socket while running; null before start and after stop. handleStatus reads it to
     * report the real port.
     */
    public ServerSocket serverSocket;
    /**
     * Thread pool created in start and shut down with shutdownNow in stop; null while stopped.
     */
    public ExecutorService executor;
    public Thread acceptThread;
    /**
     * Optional handler for /proxy/stream/ requests, called with the stream id, Range header, HEAD
     * flag and output; returning true means it wrote a response, while a null handler or false
     * leads to a 404. It is assigned after construction, and the start coroutine sets it before
     * calling start.
     */
    public Function4 proxyStreamHandler;
    public final int port;
    /**
     * Invoked for each /api/hub/ request; a null or blank token turns authentication off for those
     * paths.
     */
    public final Function0 tokenProvider;
    public final Function0 folderProvider;
    public final Function0 catalogProvider;
    public final Function1 streamSourceResolver;
    /**
     * May be null, in which case thumbnail requests use the stream resolver.
     */
    public final Function1 thumbSourceResolver;
    /**
     * Shared across threads: set true in start before the daemon thread begins, and cleared first
     * in stop.
     */
    public final AtomicBoolean running;

    public MediaHubServer(int port, Function0 tokenProvider, Function0 folderProvider, ThumbnailLoader streamSourceResolver,
            ThumbnailLoader thumbSourceResolver) {
        // The catalog provider is not a parameter: this constructor uses
        // MediaListSupplier.INSTANCE. The ThumbnailLoader arguments are stored in Function1
        // fields, so ThumbnailLoader is a Function1.
        MediaListSupplier catalog = MediaListSupplier.INSTANCE;
        this.port = port;
        this.tokenProvider = tokenProvider;
        this.folderProvider = folderProvider;
        catalogProvider = catalog;
        this.streamSourceResolver = streamSourceResolver;
        this.thumbSourceResolver = thumbSourceResolver;
        running = new AtomicBoolean(false);
    }

    /** Copies at most {@code remaining} bytes from the input to the output. */
    public static void copyBytes(InputStream input, BufferedOutputStream output, long remaining) throws IOException {
        // A 64 KiB buffer is used, and each read asks for min(remaining, 65536), so the int cast
        // cannot overflow. For example, remaining 100000 reads 65536 and then 34464. A read of -1
        // ends the copy before remaining reaches zero, and the final flush runs either way.
        byte[] buffer = new byte[65536];
        int read;
        for (; remaining > 0L; remaining -= (long) read) {
            read = input.read(buffer, 0, (int) Math.min(remaining, 65536));
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
        }
        output.flush();
    }

    /** Parses the URL-encoded query part of a request target. */
    public static Map<String, String> parseQuery(String target) throws UnsupportedEncodingException {
        // Example: "/x?id=a%20b&flag&=y&token=t" yields {id="a b", token="t"}. "flag" has no '='
        // and "=y" has an empty name, so both are dropped, and a repeated key keeps its last
        // value. No '?', or nothing after it, gives an empty unmodifiable map.
        int questionMark = target.indexOf("?");
        String query = questionMark >= 0 ? target.substring(questionMark + 1) : "";
        if (query.length() == 0) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Limit -1 keeps the trailing empty piece of "a=1&", which is then skipped for lacking
        // '='.
        for (String pair : query.split("&", -1)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                // malformed percent escape; handleClient's generic catch logs that.
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }
        return params;
    }

    /**
     * Writes a complete, non-streamed response. Content-Length comes from the body array, and an
     * empty body skips the body write, but the header is still flushed.
     */
    public static void sendResponse(BufferedOutputStream output, int status, String reason, byte[] body,
            String contentType) throws IOException {
        String header = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + contentType + "\r\nContent-Length: "
                + body.length + "\r\nX-Content-Type-Options: nosniff\r\nConnection: close\r\n\r\n";
        output.write(header.getBytes(StandardCharsets.UTF_8));
        if (body.length != 0) {
            output.write(body);
        }
        output.flush();
    }

    @Override
    public final void close() {
        // Lets the server be used with try-with-resources; closing only calls stop, so close may
        // follow stop.
        stop();
    }

    /**
     * Emits a JSON array with one seven-field object per catalog item, in list order; an empty
     * catalog gives "[]".
     */
    public final void handleCatalog(BufferedOutputStream output) throws IOException, JSONException {
        List<MediaHubItem> items = (List<MediaHubItem>) catalogProvider.invoke();
        JSONArray array = new JSONArray();
        for (MediaHubItem item : items) {
            JSONObject object = new JSONObject();
            object.put("id", item.itemId);
            object.put("name", item.displayName);
            object.put("mimeType", item.mimeType);
            object.put("isVideo", item.isVideo);
            object.put("sizeBytes", item.sizeBytes);
            object.put("formattedSize", item.compatFormattedSize);
            object.put("uri", item.uri);
            array.put(object);
        }
        byte[] bytes = array.toString().getBytes(StandardCharsets.UTF_8);
        sendResponse(output, 200, "OK", bytes, "application/json; charset=utf-8");
    }

    public final void handleClient(Socket socket) throws SocketException {
        // Reads block for at most 15 seconds. A timeout throws SocketTimeoutException, which is
        // not a SocketException, so the generic catch below logs it.
        socket.setSoTimeout(15000);
        try {
            BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
            BufferedOutputStream output = new BufferedOutputStream(socket.getOutputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            // Only one request is read per connection. The request line must split into at least a
            // method and a target, such as "GET /api/hub/status HTTP/1.1"; otherwise the socket is
            // closed without a response.
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ", -1);
            if (parts.length < 2) {
                return;
            }
            // Upper-casing lets "get" match the route checks; the target keeps its case.
            String method = parts[0].toUpperCase(Locale.ROOT);
            String target = parts[1];

            // Header names are stored lower-cased
            Map<String, String> headers = new LinkedHashMap<>();
            // Headers end at the first blank line or end of stream. Lines without a colon, or
            // starting with one, are ignored, and a repeated header keeps its last value.
            for (String line = reader.readLine(); line != null && !StringsKt.isBlank(line); line = reader.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = StringsKt.trim((CharSequence) line.substring(0, colon)).toString()
                            .toLowerCase(Locale.ROOT);
                    headers.put(name, StringsKt.trim((CharSequence) line.substring(colon + 1)).toString());
                }
            }
            // The route path excludes the query, so "/api/hub/stream?id=5" routes as
            // "/api/hub/stream"; the query is parsed from the full target.
            int questionMark = target.indexOf("?");
            String path = questionMark >= 0 ? target.substring(0, questionMark) : target;
            Map<String, String> query = parseQuery(target);

            String origin = headers.get("origin");
            String fetchSite = headers.get("sec-fetch-site");
            // Runs before authentication and routing. Any non-blank Origin header, or
            // Sec-Fetch-Site equal to cross-site, gets a 403; requests carrying neither header,
            // such as from non-browser clients, continue.
            if (origin != null && !StringsKt.isBlank(origin) || "cross-site".equals(fetchSite)) {
                MediaHubUtils.logWarning("Blocked potential cross-origin browser request from Origin: " + origin
                        + ", Sec-Fetch-Site: " + fetchSite);
                byte[] bytes = "Cross-origin browser requests are strictly forbidden".getBytes(StandardCharsets.UTF_8);
                sendResponse(output, 403, "Forbidden", bytes, "text/plain");
                return;
            }

            // Hub endpoints need the token (Bearer header or "token" query parameter) when one is configured
            if (path.startsWith("/api/hub/")) {
                String expectedToken = (String) tokenProvider.invoke();
                // Paths outside /api/hub/, including the /proxy/ routes, skip this check entirely.
                if (expectedToken != null && !StringsKt.isBlank(expectedToken)) {
                    String authorization = headers.get("authorization");
                    String token;
                    // The 7-character "Bearer " prefix is matched case-insensitively. A header
                    // with another scheme leaves token null, so the query parameter is used; a
                    // bearer token takes precedence over the query token.
                    if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
                        token = StringsKt.trim((CharSequence) authorization.substring(7)).toString();
                    } else {
                        token = null;
                    }
                    String queryToken = query.get("token");
                    if (token == null) {
                        token = queryToken;
                    }
                    // The match is exact and case-sensitive after trimming: with expected "abc",
                    // "Bearer abc " passes but "ABC" gets a 401.
                    if (token == null || StringsKt.isBlank(token) || !token.equals(expectedToken)) {
                        MediaHubUtils.logWarning("Unauthorized request for " + path + " from "
                                + socket.getInetAddress().getHostAddress());
                        byte[] bytes = "Authentication required".getBytes(StandardCharsets.UTF_8);
                        sendResponse(output, 401, "Unauthorized", bytes, "text/plain");
                        return;
                    }
                }
            }

            // Routes are tried in order; a known path with the wrong method, such as POST
            // /api/hub/status, falls through to the final 404 rather than a 405.
            if (path.equals("/api/hub/status") && method.equals("GET")) {
                handleStatus(output);
                return;
            }
            if (path.equals("/api/hub/catalog") && method.equals("GET")) {
                handleCatalog(output);
                return;
            }
            // Stream and thumbnail routes share handleStream and differ only in its last flag;
            // HEAD sends the same headers without a body.
            if (path.equals("/api/hub/stream") && (method.equals("GET") || method.equals("HEAD"))) {
                String id = query.get("id");
                if (id != null && !StringsKt.isBlank(id)) {
                    handleStream(id, headers.get("range"), method.equals("HEAD"), output, false);
                    return;
                }
                byte[] bytes = "Missing 'id' parameter".getBytes(StandardCharsets.UTF_8);
                sendResponse(output, 400, "Bad Request", bytes, "text/plain");
                return;
            }
            if (path.equals("/api/hub/thumb") && (method.equals("GET") || method.equals("HEAD"))) {
                String id = query.get("id");
                if (id != null && !StringsKt.isBlank(id)) {
                    handleStream(id, headers.get("range"), method.equals("HEAD"), output, true);
                    return;
                }
                byte[] bytes = "Missing 'id' parameter".getBytes(StandardCharsets.UTF_8);
                sendResponse(output, 400, "Bad Request", bytes, "text/plain");
                return;
            }
            if (path.startsWith("/proxy/stream/") && (method.equals("GET") || method.equals("HEAD"))) {
                // The id is everything after the prefix and is not URL-decoded, so
                // "/proxy/stream/abc/1" gives "abc/1".
                String streamId = path.substring("/proxy/stream/".length());
                Function4 handler = proxyStreamHandler;
                if (handler != null && (Boolean) handler.invoke(streamId, headers.get("range"),
                        method.equals("HEAD"), output)) {
                    return;
                }
                byte[] bytes = ("Proxy stream not found: " + streamId).getBytes(StandardCharsets.UTF_8);
                sendResponse(output, 404, "Not Found", bytes, "text/plain");
                return;
            }
            if (path.equals("/proxy/stat") && method.equals("GET")) {
                // A missing hash parameter passes null, and when no stats come back each field is
                // reported as zero.
                TorrServerStats stats = TorrServerClient.INSTANCE.fetchStats(query.get("hash"));
                JSONObject object = new JSONObject();
                object.put("download_speed", stats != null ? stats.downloadSpeedBps : 0L);
                object.put("active_peers", stats != null ? stats.activePeers : 0);
                object.put("connected_seeders", stats != null ? stats.connectedSeeders : 0);
                object.put("loaded_bytes", stats != null ? stats.loadedBytes : 0L);
                object.put("preloaded_bytes", stats != null ? stats.preloadedBytes : 0L);
                byte[] bytes = object.toString().getBytes(StandardCharsets.UTF_8);
                sendResponse(output, 200, "OK", bytes, "application/json");
                return;
            }
            byte[] bytes = ("Endpoint not found: " + path).getBytes(StandardCharsets.UTF_8);
            sendResponse(output, 404, "Not Found", bytes, "text/plain");
        } catch (SocketException e) {
            // The client went away; nothing to report.
        } catch (Exception e) {
            // Other failures, such as bad query escapes, JSON errors or read timeouts, are logged,
            // and no further response is written.
            MediaHubUtils.logWarning("Error handling client: " + e.getMessage());
        } finally {
            // The socket is closed on every path, matching the Connection: close header this class
            // sends.
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Videos and non-videos are counted in two passes, so videoCount plus imageCount equals the
     * catalog size.
     */
    public final void handleStatus(BufferedOutputStream output) throws IOException, JSONException {
        List<MediaHubItem> items = (List<MediaHubItem>) catalogProvider.invoke();
        int videoCount = 0;
        for (MediaHubItem item : items) {
            if (item.isVideo) {
                videoCount++;
            }
        }
        int imageCount = 0;
        for (MediaHubItem item : items) {
            if (!item.isVideo) {
                imageCount++;
            }
        }
        JSONObject object = new JSONObject();
        object.put("status", "ok");
        // A null folder name leaves the key out, since org.json's put with a null value removes
        // the key.
        object.put("folder", folderProvider.invoke());
        object.put("videoCount", videoCount);
        object.put("imageCount", imageCount);
        ServerSocket socket = serverSocket;
        // Reports the bound port when a socket exists; this differs from the configured value when
        // port is 0 and the system picks a free port.
        object.put("serverPort", socket != null ? socket.getLocalPort() : port);
        byte[] bytes = object.toString().getBytes(StandardCharsets.UTF_8);
        sendResponse(output, 200, "OK", bytes, "application/json; charset=utf-8");
    }

    /** Serves a media item or its thumbnail, honouring a single byte range when requested. */
    public final void handleStream(String id, String rangeHeader, boolean headOnly, BufferedOutputStream output,
            boolean thumbnail) throws IOException {
        // Thumbnail requests try the thumbnail resolver first and fall back to the stream resolver
        // when it returns null. Without a thumbnail resolver, they go straight to the stream
        // resolver.
        Function1 resolver = this.streamSourceResolver;
        Function1 thumbResolver;
        MediaHubStreamSource source;
        if (thumbnail && (thumbResolver = thumbSourceResolver) != null) {
            source = (MediaHubStreamSource) thumbResolver.invoke(id);
            if (source == null) {
                source = (MediaHubStreamSource) resolver.invoke(id);
            }
        } else {
            source = (MediaHubStreamSource) resolver.invoke(id);
        }
        if (source == null) {
            byte[] bytes = ("Media item not found: " + id).getBytes(StandardCharsets.UTF_8);
            sendResponse(output, 404, "Not Found", bytes, "text/plain");
            return;
        }
        long size = source.size;
        // A non-null range carries inclusive offsets. For example, size 1000 with start 200 and
        // end 499 gives Content-Length 300 and Content-Range "bytes 200-499/1000". A null range
        // sends the whole item with a 200.
        ByteRange range = MediaHubUtils.parseRangeHeader(rangeHeader, size);
        Function0 openStream = source.openStream;
        String mimeType = source.mimeType;
        if (range != null) {
            String contentType = "Content-Type: " + mimeType + "\r\n";
            long end = range.end;
            long start = range.start;
            String contentLength = "Content-Length: " + (end - start + 1L) + "\r\n";
            String contentRange = "Content-Range: bytes " + start + "-" + end + "/" + size + "\r\n";
            String header = "HTTP/1.1 206 Partial Content\r\n" + contentType + contentLength + contentRange
                    + "Accept-Ranges: bytes\r\nX-Content-Type-Options: nosniff\r\nConnection: close\r\n\r\n";
            // Headers are flushed before the stream is opened. HEAD ends here, and a source whose
            // stream factory returns null also ends with headers only.
            output.write(header.getBytes(StandardCharsets.UTF_8));
            output.flush();
            if (!headOnly) {
                InputStream input = (InputStream) openStream.invoke();
                if (input != null) {
                    try (InputStream in = input) {
                        // A range starting at 0 needs no positioning.
                        if (start > 0L) {
                            // Seek directly on files, otherwise skip/read up to the range start
                            boolean positioned = false;
                            // Moving the file channel position avoids reading the skipped bytes; a
                            // failure there falls back to the skip/read loop.
                            if (in instanceof FileInputStream) {
                                try {
                                    ((FileInputStream) in).getChannel().position(start);
                                    positioned = true;
                                } catch (Exception e) {
                                }
                            }
                            if (!positioned) {
                                byte[] buffer = new byte[32768];
                                long remaining = start;
                                // skip may return 0 before end of stream, so a read of up to 32
                                // KiB advances instead. A read of -1 stops positioning, and
                                // copyBytes then finds the stream exhausted.
                                while (remaining > 0L) {
                                    int chunk = (int) Math.min(remaining, 32768);
                                    long skipped = in.skip(remaining);
                                    if (skipped > 0L) {
                                        remaining -= skipped;
                                        continue;
                                    }
                                    int read = in.read(buffer, 0, chunk);
                                    if (read == -1) {
                                        break;
                                    }
                                    remaining -= (long) read;
                                }
                            }
                        }
                        // Copies the range length, end - start + 1, unless the stream ends first.
                        copyBytes(in, output, end - start + 1L);
                    }
                }
            }
        } else {
            String contentType = "Content-Type: " + mimeType + "\r\n";
            String contentLength = "Content-Length: " + size + "\r\n";
            String header = "HTTP/1.1 200 OK\r\n" + contentType + contentLength
                    + "Accept-Ranges: bytes\r\nX-Content-Type-Options: nosniff\r\nConnection: close\r\n\r\n";
            output.write(header.getBytes(StandardCharsets.UTF_8));
            output.flush();
            if (!headOnly) {
                InputStream input = (InputStream) openStream.invoke();
                if (input != null) {
                    try (InputStream in = input) {
                        // Copies size bytes, the same count announced in Content-Length.
                        copyBytes(in, output, size);
                    }
                }
            }
        }
    }

    /**
     * Synchronized with stop, and returns at once while running, so repeated calls bind one
     * socket. The socket listens on all interfaces with a backlog of 50.
     */
    public final synchronized void start() throws IOException {
        if (running.get()) {
            return;
        }
        try {
            ServerSocket socket = serverSocket = new ServerSocket(port, 50, InetAddress.getByName("0.0.0.0"));
            running.set(true);
            executor = Executors.newCachedThreadPool();
            // As a daemon, this thread does not keep the process alive; it receives this server
            // and the new socket.
            Thread thread = new Thread(new CallbackRunnable(6, this, socket), "MediaHubServer-Accept");
            thread.setDaemon(true);
            thread.start();
            acceptThread = thread;
            ServerSocket current = serverSocket;
            MediaHubUtils.logInfo("MediaHubServer started on port " + (current != null ? current.getLocalPort() : port));
        } catch (Exception e) {
            // stop clears whatever was set up, including the socket, executor and running flag,
            // before the exception is rethrown to the caller.
            MediaHubUtils.logError("Failed to start MediaHubServer on port " + port + ": " + e.getMessage(), e);
            stop();
            throw e;
        }
    }

    public final synchronized void stop() {
        // Cleared first; closing the ServerSocket next makes any blocked accept call throw
        // SocketException.
        running.set(false);
        try {
            ServerSocket socket = serverSocket;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
        serverSocket = null;
        try {
            ExecutorService executor = this.executor;
            if (executor != null) {
                // shutdownNow interrupts running tasks and drops queued ones. Errors here and
                // above are ignored, so the remaining fields are still reset.
                executor.shutdownNow();
            }
        } catch (Exception e) {
        }
        this.executor = null;
        Thread thread = this.acceptThread;
        if (thread != null) {
            thread.interrupt();
        }
        // With every field back to null, a later start can bind anew and a second stop finds
        // nothing to close.
        this.acceptThread = null;
        MediaHubUtils.logInfo("MediaHubServer stopped");
    }
}
