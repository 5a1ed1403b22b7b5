// Part of the stand-in for the school's server, which can't be had: a small working replacement
// that answers the app's calls from the state loaded out of seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The school's server on 127.0.0.1. Requests are routed on the last path segment (repeated "/"
 * are one), answered as JSON in UTF-8; anything not routed is served as a file: first the uploads
 * made at run time, then stubs/server/files/.
 * <p>
 * The JDK's HttpServer reads a target such as "//queryNewVersionApk_app.kq" as an authority with
 * an empty path and turns it away before any handler runs (and "//avatar/a.png" loses "avatar").
 * So the public port is a small relay that collapses the slashes in each request line and hands
 * the connection on to the HttpServer on another loopback port; every reply says
 * "Connection: close", so each connection carries one request and only its first line needs
 * rewriting.
 */
public class StubServer {

    /** Answers one routed request; the result is written as JSON (a JsonElement as is). */
    @FunctionalInterface
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A reply that is not JSON, e.g. a web page: written with its own content type. */
    public static class Raw {
        public final String contentType;
        public final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public static Raw html(String html) {
            return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    public final State state;
    private final HttpServer mServer;
    private final ServerSocket mFront;
    private final ExecutorService mExecutor;
    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();
    private final Map<String, Request.Upload> mUploads = new ConcurrentHashMap<>();
    private final AtomicInteger mUploadCount = new AtomicInteger();
    private final Path mFilesDir;
    private final CountDownLatch mStopped = new CountDownLatch(1);
    volatile boolean log;

    private StubServer(int port) throws IOException {
        Path root = root();
        mFilesDir = root.resolve("stubs/server/files").normalize();
        state = new State(root.resolve("stubs/server/seed.json"));
        mFront = new ServerSocket();
        mFront.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);

        registerRoutes();
    }

    /** Each area's routes; reset() registers them again over those a test replaced. */
    private void registerRoutes() {
        AccountApi.register(this);
        ShareApi.register(this);
        ChildApi.register(this);
        ContactApi.register(this);
        PostsApi.register(this);
        TeachApi.register(this);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.mServer.start();
            Thread accept = new Thread(s::acceptLoop, "stubserver-accept");
            accept.setDaemon(true);
            accept.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    /** The project root: the system property "stubserver.root", else the working directory. */
    static Path root() {
        return Paths.get(System.getProperty("stubserver.root", System.getProperty("user.dir")))
                .toAbsolutePath();
    }

    public int port() {
        return mFront.getLocalPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        try {
            mFront.close();
        } catch (IOException ignored) {
            // already closed
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
        mStopped.countDown();
    }

    /** Back to the seed: the state is reloaded, codes, sessions and uploads are dropped, routes restored. */
    public void reset() {
        synchronized (state) {
            state.load();
            mUploads.clear();
        }
        registerRoutes();
    }

    /** Routes a name, the last path segment such as "sendMsg_app.kq"; a later route replaces one. */
    public void route(String name, Handler h) {
        mRoutes.put(name, h);
    }

    /** Keeps an upload in memory, served at the returned path "upload/&lt;n&gt;_&lt;name&gt;". */
    String store(Request.Upload u) {
        String name = u.fileName == null ? "" : u.fileName;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.matches("\\.+")) {
            name = "file";
        }
        String path = "upload/" + mUploadCount.incrementAndGet() + "_" + name;
        mUploads.put(path, u);
        return path;
    }

    // ---- the relay ----

    private void acceptLoop() {
        while (!mFront.isClosed()) {
            try {
                Socket client = mFront.accept();
                mExecutor.execute(() -> relay(client));
            } catch (IOException | RuntimeException e) {
                if (!mFront.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client;
             Socket back = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (line.size() > 65536) {
                    return;
                }
                line.write(b);
            }
            if (line.size() == 0 && b == -1) {
                return;
            }
            OutputStream toBack = back.getOutputStream();
            toBack.write((normalize(line.toString(StandardCharsets.ISO_8859_1).trim()) + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            mExecutor.execute(() -> {
                try {
                    in.transferTo(toBack);
                    back.shutdownOutput();
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The request line with repeated "/" in the path of its target collapsed. */
    static String normalize(String requestLine) {
        String[] parts = requestLine.split(" ", 3);
        if (parts.length < 2 || !parts[1].startsWith("/")) {
            return requestLine;
        }
        String target = parts[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        parts[1] = path.replaceAll("/+", "/") + (q < 0 ? "" : target.substring(q));
        return String.join(" ", parts);
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath();
            path = (path == null ? "/" : path).replaceAll("/+", "/");
            String name = path.substring(path.lastIndexOf('/') + 1);
            Handler h = mRoutes.get(name);
            if (h == null) {
                status = serveFile(ex, path);
                return;
            }
            Request r = parse(ex, path, name);
            Object result;
            try {
                synchronized (state) {
                    result = h.handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                send(ex, status = 500, "text/plain;charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, status = 200, raw.contentType, raw.body);
                return;
            }
            JsonElement json = result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result);
            if (json.isJsonObject()) {
                JsonElement sid = ((JsonObject) json).get("sessionId");
                if (sid != null && sid.isJsonPrimitive() && !sid.getAsString().isEmpty()) {
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid.getAsString() + "; Path=/");
                }
            }
            send(ex, status = 200, JSON_TYPE, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                send(ex, 500, "text/plain;charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the exchange is already answered
            }
        } finally {
            if (log) {
                System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
    }

    private int serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        Request.Upload up = mUploads.get(rel);
        if (up != null) {
            String type = up.contentType == null || up.contentType.isEmpty()
                    || up.contentType.equals("application/octet-stream") ? contentType(rel) : up.contentType;
            send(ex, 200, type, up.data);
            return 200;
        }
        Path file = mFilesDir.resolve(rel).normalize();
        if (!rel.isEmpty() && file.startsWith(mFilesDir) && Files.isRegularFile(file)) {
            send(ex, 200, contentType(rel), Files.readAllBytes(file));
            return 200;
        }
        send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        return 404;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "apk": return "application/vnd.android.package-archive";
            case "html": case "htm": return "text/html;charset=UTF-8";
            case "txt": return "text/plain;charset=UTF-8";
            case "json": return JSON_TYPE;
            case "css": return "text/css;charset=UTF-8";
            case "js": return "application/javascript;charset=UTF-8";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    // ---- request parsing ----

    private Request parse(HttpExchange ex, String path, String name) throws IOException {
        Request r = new Request(this, ex.getRequestMethod(), path, name, ex.getRequestHeaders());
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, StandardCharsets.UTF_8, r.params);
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = readAll(in);
        }
        r.body = body;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length > 0) {
            if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, param(type, "boundary"), r);
            } else if (lower.startsWith("application/x-www-form-urlencoded") || lower.isEmpty()) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), charset(type), r.params);
            }
        }
        r.session = cookie(ex, "JSESSIONID");
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Charset charset(String type) {
        String cs = param(type, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** A parameter of a header value, e.g. boundary of a Content-Type; quotes removed. */
    private static String param(String header, String key) {
        if (header == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + Pattern.quote(key) + "\\s*=\\s*(\"([^\"]*)\"|[^;]*)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1).trim();
    }

    private static void parseForm(String form, Charset cs, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        if (boundary == null || boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // A leading CRLF lets the first delimiter be found like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break; // closing delimiter
            }
            int lineEnd = indexOf(data, new byte[]{'\r', '\n'}, start);
            if (lineEnd < 0) {
                break;
            }
            int next = indexOf(data, delim, lineEnd);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(data, new byte[]{'\r', '\n', '\r', '\n'}, lineEnd);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(data, lineEnd + 2, headersEnd - lineEnd - 2, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
                part(headers, content, r);
            }
            at = next;
        }
    }

    private static void part(String headers, byte[] content, Request r) {
        String disposition = null;
        String type = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                disposition = value;
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        String field = param(disposition, "name");
        if (field == null) {
            return;
        }
        String fileName = param(disposition, "filename");
        if (fileName == null) {
            r.params.put(field, new String(content, charset(type)));
            return;
        }
        if (fileName.isEmpty() && content.length == 0) {
            return; // a file input left empty
        }
        Request.Upload u = new Request.Upload(fileName, type == null ? "application/octet-stream" : type, content);
        r.uploads.add(u);
        String key = field;
        for (int n = 2; r.files.containsKey(key); n++) {
            key = field + "#" + n;
        }
        r.files.put(key, u);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String cookie(HttpExchange ex, String name) {
        java.util.List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all == null) {
            return null;
        }
        for (String header : all) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                    String v = c.substring(eq + 1).trim();
                    return v.isEmpty() ? null : v;
                }
            }
        }
        return null;
    }

    /** Starts on args[0] (default 8080), prints the url and runs until stopped. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        s.log = true;
        System.out.println(s.url());
        s.mStopped.await();
    }
}
