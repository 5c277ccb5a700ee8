package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared pieces of the handler classes: the parsed request, the error signal, and small JSON,
 * time and session helpers. Handlers run while holding the store's lock.
 */
abstract class Api {

    /** One endpoint: returns the envelope's {@code data} (null = no data) or throws {@link Fail}. */
    interface Handler {
        JsonElement handle(Req r);
    }

    /** A failed call: sent back as {@code {"code":code,"msg":msg}}. Code 200 means "log in again". */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** A request: query, form or JSON fields merged into one string map, plus headers and parts. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        final String token;
        /** Client's UTC offset in seconds (header {@code timezone}); null when absent. */
        final Integer tzOffset;
        /** Envelope message on success; a handler may change it. */
        String msg = "ok";

        Req(String path, String token, Integer tzOffset) {
            this.path = path;
            this.token = token;
            this.tzOffset = tzOffset;
        }

        /** The field, or null when absent or empty. */
        String get(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        String get(String k, String def) {
            String v = get(k);
            return v == null ? def : v;
        }

        String need(String k) {
            String v = get(k);
            if (v == null) throw fail("Missing parameter: " + k);
            return v;
        }

        int needInt(String k) {
            return toInt(need(k), k);
        }
    }

    final Store s;

    Api(Store s) {
        this.s = s;
    }

    /** Registers this class's endpoints by name. */
    abstract void register(Map<String, Handler> routes);

    // ---- errors and sessions ----

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    /** The account of the session token in the header; code 200 when missing or logged out. */
    Store.Account auth(Req r) {
        Store.Account a = r.token == null ? null : s.accountByToken(r.token);
        if (a == null) throw new Fail(200, "Your session has expired, please log in again");
        return a;
    }

    /** As {@link #auth}, and the given field (when sent) must name this account's unique code. */
    Store.Account auth(Req r, String snField) {
        Store.Account a = auth(r);
        String sn = r.get(snField);
        if (sn != null && !sn.equals(a.kedDeviceSn)) {
            throw fail("Device " + sn + " does not belong to this account");
        }
        return a;
    }

    // ---- JSON ----

    /** Builds an object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], json(v));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** Parses a field holding a JSON array; absent, empty or "null" gives an empty array. */
    static JsonArray array(Req r, String k) {
        String v = r.get(k);
        if (v == null || v.equals("null")) return new JsonArray();
        try {
            JsonElement e = JsonParser.parseString(v);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
        }
        throw fail("Parameter " + k + " must be a JSON array");
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k, double def) {
        String v = str(o, k);
        if (v == null || v.isEmpty()) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw fail("Field " + k + " must be a number: " + v);
        }
    }

    static int toInt(String v, String name) {
        try {
            return (int) Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            throw fail("Parameter " + name + " must be a number: " + v);
        }
    }

    /** One decimal, dot separator: 36.5. */
    static String dec1(double v) {
        return String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    // ---- time ----

    static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Pattern DATE_TIME = Pattern.compile(
            "\\s*(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    /** Reads "y-M-d[ H:m[:s]]" (zero padding optional); null when it is not a date. */
    static LocalDateTime parseTime(String v) {
        if (v == null) return null;
        Matcher m = DATE_TIME.matcher(v);
        if (!m.matches()) return null;
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            if (m.group(4) == null) return d.atStartOfDay();
            int h = Integer.parseInt(m.group(4));
            int min = Integer.parseInt(m.group(5));
            int sec = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
            // "24:00:00" (the app's end-of-day marker) is the next midnight.
            if (h == 24 && min == 0 && sec == 0) return d.plusDays(1).atStartOfDay();
            return d.atTime(h, min, sec);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A required time field, normalised to "yyyy-MM-dd HH:mm:ss". */
    static String needTime(String v, String what) {
        LocalDateTime t = parseTime(v);
        if (t == null) throw fail("Bad time in " + what + ": " + v);
        return t.format(YMD_HMS);
    }

    /** The date part of a "yyyy-MM-dd ..." field (so "2024-05-01 24:00:00" is May 1). */
    static LocalDate dateOf(String v, String what) {
        LocalDateTime t = v == null ? null : parseTime(v.trim().split("\\s+")[0]);
        if (t == null) throw fail("Bad date in " + what + ": " + v);
        return t.toLocalDate();
    }

    /** Now in the client's zone when it sent its offset, else in the server's zone. */
    static LocalDateTime now(Req r) {
        if (r.tzOffset == null) return LocalDateTime.now();
        return LocalDateTime.now(java.time.ZoneOffset.ofTotalSeconds(r.tzOffset));
    }
}
