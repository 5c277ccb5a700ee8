package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in replacement for the app's backend server, which cannot be had here. It serves the HTTP
 * API the app calls with real state kept in memory: accounts,
 * sessions, verification codes, profiles, reminders, bracelet links, health data, uploads and
 * family chat. Plain JDK HTTP server + Gson.
 *
 * <p>Listens on 127.0.0.1: port 10000 = main API, port 10100 = upload server. The app's URLs stay
 * unchanged (http://gateway.example:10000/..., :10100/upload/); the JVM option
 * {@code -Djdk.net.hosts.file=stubs/hosts} maps gateway.example to 127.0.0.1. URLs this server
 * hands out (avatars, images, APK) use gateway.example too.
 *
 * <p>Every API reply is HTTP 200 with {@code {"code":0,"msg":"ok","data":...}}; errors have a
 * non-zero code and a readable msg; code 200 = session expired (missing, unknown or logged-out
 * {@code userLoginToken} header), the app's re-login path.
 *
 * <ul>
 * <li>Main API: POST (form fields) {@code /service/litefamily/<name>} for every name the app
 *     calls, plus {@code /SyncData/RemotingAPI?function=getConnServer} (regions) and
 *     {@code /WebApi2d/WebAPIVersion3} (ads).</li>
 * <li>Upload: POST multipart {@code :10100/upload/} (part "file"); GET {@code :10100/files/<id>/<name>}.</li>
 * <li>GET {@code /static/img/<name>.png}: a generated placeholder picture (weather icons, ads);
 *     GET {@code /download/<apkFile>}: the placeholder APK offered by getVersion.</li>
 * </ul>
 *
 * <p>Admin and IM paths (port 10000; parameters as query string, form fields or a JSON object
 * body; same envelope):
 * <ul>
 * <li>{@code GET /admin/codes?to=<phone or e-mail>}: the last verification code sent there
 *     ({@code data = {to, code, purpose, usable}}). Codes are also printed to stdout, as an SMS or
 *     e-mail gateway would deliver them. Codes are 4 digits, valid 10 minutes, single use, void after 5 wrong tries.</li>
 * <li>{@code POST /admin/bindFamily {kedDeviceSn, members:[{name, nickname, remark, portrait}]}}:
 *     the companion app scanning the account's QR code; getIsBinding then answers the did and
 *     getGroupUser lists the members ({@code name} = the member's chat user id).</li>
 * <li>{@code POST /admin/unbindFamily {kedDeviceSn}}.</li>
 * <li>{@code POST /admin/chat {groupId, senderId, text}}: a family member's message (= /im/send).</li>
 * <li>{@code GET /admin/account?kedDeviceSn=..|username=..}: all state of one account (profile,
 *     reminders, bracelets, SOS events, GPS fixes, manual readings, health record counts).</li>
 * <li>{@code POST /admin/reset [seed=<file>]}: back to the start seed (or another seed file).</li>
 * <li>{@code POST /admin/shutdown}: stops the server (start() uses it when the ports are held by
 *     a server of another class loader or process).</li>
 * <li>{@code POST /im/send {groupId, senderId, text}} -> {@code data = {id, groupId, senderId, text,
 *     sentTime}}. A group id is an account's kedDeviceSn; its members are the account itself (chat
 *     user id = its kedDeviceSn) and its family members; the sender must be one of them.</li>
 * <li>{@code GET /im/messages?groupId=..&after=<id>} -> messages with a larger id, oldest first.</li>
 * <li>{@code GET /im/user?token=<rongToken from login>} -> {@code {userId, name, portrait, groups}}.</li>
 * <li>{@code GET /im/groups?userId=..} -> {@code [{groupId, name, members}]}.</li>
 * </ul>
 *
 * <p>Seed file (optional, JSON): {@code {"accounts":[{...}], "messages":[{groupId, senderId, text}]}}
 * where an account has: {@code phone, email, password, kedDeviceSn, did, nickname, unit, stepTarget,
 * headPortrait, rongToken, token} (token = a ready session), {@code bracelets:["AA:BB:.."],
 * openIds:[{openType, openId}], profile:{humanName, humanSex, humanBirthday, humanHeight, humanWeight}}
 * (login type 1 answers isExist "1" once height and weight are known), {@code family:{members:[..]}},
 * {@code reminders:[{title, remindTime, type}]}, {@code health:{deviceMac, heart:[..], blood, sleep,
 * step, sport, temperature}} (records as setHealth sends them) and {@code manual:[{type, content,
 * deviceTime}]}. All fields but one of phone/email are optional. Times may start with "today",
 * "today-N" or "today+N" instead of a date, e.g. "today-1 08:30:00".
 *
 * <p>Data files (regions.json, ads.json, weather.json, version.json) are read from
 * {@code -Dbackend.data=<dir>}, else {@code stubs/server/data} under the working directory, else the
 * class path folder {@code backend/data/}.
 *
 * <p>Start: {@code java -cp <classes>:<gson-2.8.6.jar> backend.BackendServer [seed.json]}. In tests:
 * {@code BackendServer.start(seedOrNull)}, {@code reset()}, {@code stop()}.
 */
public final class BackendServer {

    public static final int API_PORT = 10000;
    public static final int UPLOAD_PORT = 10100;
    public static final String BIND_ADDRESS = "127.0.0.1";
    public static final String PUBLIC_API = "http://gateway.example:" + API_PORT;
    public static final String PUBLIC_UPLOAD = "http://gateway.example:" + UPLOAD_PORT;
    static final String API_PATH = "/service/litefamily/";

    /** Print every request to stdout (main() turns it on). */
    public static volatile boolean verbose = false;
    private static BackendServer current;

    private final Object lock = new Object();
    private String seedFile;
    private Store store;
    private Map<String, Api.Handler> routes;
    private HttpServer api, upload;
    private ExecutorService pool;
    private final CountDownLatch stopped = new CountDownLatch(1);

    private BackendServer() {
    }

    /**
     * Starts the server with the given seed file (or none). If one is already running in this JVM,
     * it is reset to that seed and returned.
     */
    public static synchronized BackendServer start(String seedFileOrNull) throws IOException {
        if (current != null) {
            current.reset(seedFileOrNull);
            return current;
        }
        BackendServer b = new BackendServer();
        b.reset(seedFileOrNull);
        b.pool = Executors.newFixedThreadPool(16, task -> {
            Thread t = new Thread(task, "backend-http");
            t.setDaemon(true);
            return t;
        });
        try {
            b.bind();
        } catch (BindException e) {
            // Held by a server of another class loader (e.g. another Robolectric sandbox) or
            // process: ask it to stop, then try again for a few seconds.
            shutdownOther();
            for (int tries = 1; ; tries++) {
                try {
                    b.bind();
                    break;
                } catch (IOException again) {
                    if (tries == 15) {
                        b.pool.shutdownNow();
                        throw again;
                    }
                    sleep(200);
                }
            }
        } catch (IOException e) {
            b.pool.shutdownNow();
            throw e;
        }
        b.api.createContext("/", ex -> b.serve(ex, false));
        b.upload.createContext("/", ex -> b.serve(ex, true));
        b.api.setExecutor(b.pool);
        b.upload.setExecutor(b.pool);
        b.api.start();
        b.upload.start();
        current = b;
        log("listening on " + BIND_ADDRESS + ":" + API_PORT + " and :" + UPLOAD_PORT
                + (seedFileOrNull == null ? "" : ", seed " + seedFileOrNull));
        return b;
    }

    private void bind() throws IOException {
        api = HttpServer.create(new InetSocketAddress(BIND_ADDRESS, API_PORT), 64);
        try {
            upload = HttpServer.create(new InetSocketAddress(BIND_ADDRESS, UPLOAD_PORT), 64);
        } catch (IOException e) {
            api.stop(0);
            throw e;
        }
    }

    /** POSTs /admin/shutdown to whatever listens on the API port and waits until it is gone. */
    private static void shutdownOther() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + BIND_ADDRESS + ":" + API_PORT
                    + "/admin/shutdown").openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException ignored) {
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stops both ports and frees them. */
    public void stop() {
        synchronized (BackendServer.class) {
            if (stopped.getCount() == 0) return;
            api.stop(0);
            upload.stop(0);
            pool.shutdownNow();
            if (current == this) current = null;
            stopped.countDown();
        }
    }

    /** Drops all state and loads the start seed again. */
    public void reset() {
        reset(seedFile);
    }

    /** Drops all state and loads the given seed file (or none). */
    public void reset(String seedFileOrNull) {
        synchronized (lock) {
            Store st;
            try {
                st = new Store(seedFileOrNull);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Map<String, Api.Handler> r = new HashMap<>();
            new AccountApi(st).register(r);
            new HomeApi(st).register(r);
            new HealthApi(st).register(r);
            new AdminApi(st).register(r);
            store = st;
            routes = r;
            seedFile = seedFileOrNull;
        }
    }

    /** The last verification code sent to a phone number or e-mail address, or null. */
    public String lastCode(String to) {
        synchronized (lock) {
            Store.Code c = store.lastCode(to);
            return c == null ? null : c.code;
        }
    }

    /**
     * Runs one API, admin or IM path in-process (no token), e.g.
     * {@code call("/admin/bindFamily", "kedDeviceSn", sn, "members", "[{\"name\":\"m1\"}]")};
     * returns the reply envelope as JSON text.
     */
    public String call(String path, String... nameValues) {
        Api.Req r = new Api.Req(normalise(path), null, null);
        for (int i = 0; i + 1 < nameValues.length; i += 2) r.p.put(nameValues[i], nameValues[i + 1]);
        return dispatch(r, false).toString();
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        BackendServer b = start(args.length > 0 ? args[0] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        b.stopped.await();
        log("stopped");
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- HTTP plumbing ----

    private static String normalise(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void serve(HttpExchange ex, boolean uploadPort) throws IOException {
        try {
            String path = normalise(ex.getRequestURI().getPath());
            if (ex.getRequestMethod().equals("GET") && serveFile(ex, path, uploadPort)) return;
            Api.Req r;
            try {
                r = parse(ex, path);
            } catch (RuntimeException e) {
                JsonObject bad = new JsonObject();
                bad.addProperty("code", 1);
                bad.addProperty("msg", "Bad request body: " + e.getMessage());
                send(ex, 200, "application/json; charset=utf-8", bad.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject env = dispatch(r, uploadPort);
            if (verbose) log(ex.getRequestMethod() + " :" + (uploadPort ? UPLOAD_PORT : API_PORT) + path
                    + " -> " + env.get("code") + " " + env.get("msg"));
            send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs a route under the state lock and wraps the result in the envelope. */
    private JsonObject dispatch(Api.Req r, boolean uploadPort) {
        JsonObject env = new JsonObject();
        try {
            JsonElement data;
            synchronized (lock) {
                boolean uploadPath = r.path.equals("/upload");
                Api.Handler h = uploadPort != uploadPath ? null : routes.get(r.path);
                if (r.path.equals("/admin/reset") && !uploadPort) {
                    reset(r.get("seed", seedFile));
                    h = q -> null;
                }
                if (r.path.equals("/admin/shutdown") && !uploadPort) {
                    Thread t = new Thread(() -> {
                        sleep(100);
                        stop();
                    });
                    t.setDaemon(true);
                    t.start();
                    h = q -> null;
                }
                if (h == null) throw new Api.Fail(404, "Unknown path " + r.path);
                data = h.handle(r);
            }
            env.addProperty("code", 0);
            env.addProperty("msg", r.msg);
            if (data != null && !data.isJsonNull()) env.add("data", data);
        } catch (Api.Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            log("error in " + r.path + ": " + e);
            env.addProperty("code", 500);
            env.addProperty("msg", "Server error: " + e.getMessage());
        }
        return env;
    }

    /** Query, form, multipart or JSON fields into one map; token and timezone headers. */
    private static Api.Req parse(HttpExchange ex, String path) throws IOException {
        Integer tz = null;
        try {
            String h = ex.getRequestHeaders().getFirst("timezone");
            if (h != null) tz = Integer.parseInt(h.trim());
        } catch (NumberFormatException ignored) {
        }
        String token = ex.getRequestHeaders().getFirst("userLoginToken");
        Api.Req r = new Api.Req(path, token == null || token.isEmpty() ? null : token, tz);
        decodeForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.contains("json") || (!type.contains("form") && text.trim().startsWith("{"))) {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                decodeForm(text, r.p);
            }
        }
        return r;
    }

    /** Decodes form fields (or a query string) into the map; the WeChat stand-in uses it too. */
    public static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String lowerType, String type, Api.Req r) {
        int at = lowerType.indexOf("boundary=");
        if (at < 0) throw new Api.Fail(1, "Multipart body without boundary");
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            Api.Part p = new Api.Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) p.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    p.name = headerParam(line, "name");
                    p.filename = headerParam(line, "filename");
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            if (p.name != null) {
                if (p.filename == null) r.p.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                else r.parts.put(p.name, p);
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- files: uploads, pictures, APK ----

    private boolean serveFile(HttpExchange ex, String path, boolean uploadPort) throws IOException {
        if (uploadPort && path.startsWith("/files/")) {
            String[] p = path.split("/");
            Store.Upload u;
            synchronized (lock) {
                u = p.length == 4 ? store.uploads.get(p[2]) : null;
            }
            if (u == null || !u.filename.equals(p[3])) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, u.contentType, u.data);
            return true;
        }
        if (!uploadPort && path.startsWith("/static/img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path.substring(12, path.length() - 4)));
            return true;
        }
        if (!uploadPort && path.startsWith("/download/")) {
            JsonObject v;
            synchronized (lock) {
                v = store.version;
            }
            if (path.substring(10).equals(Api.str(v, "apkFile"))) {
                send(ex, 200, "application/vnd.android.package-archive", apk(v));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        return false;
    }

    /** A 96x96 placeholder picture: a colour from the name, with a lighter square in the middle. */
    static byte[] png(String name) throws IOException {
        int size = 96, rgb = name.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean inner = x >= size / 4 && x < size * 3 / 4 && y >= size / 4 && y < size * 3 / 4;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (rgb >> shift) & 0xFF;
                    raw.write(inner ? (c + 255) / 2 : c);
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /** Placeholder APK: a small zip naming the version. */
    static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/README.txt"));
            zip.write(("Placeholder update package " + Api.str(version, "version")
                    + " served by the stand-in backend.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
