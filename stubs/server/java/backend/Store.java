/*
 * Builds the server's in-memory state: the constructor reads the four data files, then, if a seed
 * file is given, creates its accounts, links, reminders, health records and messages in order.
 * Nothing is written back to disk, so any change lasts only as long as the process. Generated
 * device serials, ids and tokens come from counters and from a SecureRandom, so a seed that names
 * its own serial or id moves the counters past it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All server state, in memory: accounts and their data, sessions, verification codes,
 * third-party links, uploaded files and group chat messages, plus the read-only data files
 * (regions, ads, weather table, app version). Built from an optional seed file; callers hold the
 * store's lock (the server synchronises every request on it).
 */
final class Store {

    /** A family member of an account's group (the companion app's user). */
    static final class Member {
        String name, nickname, remark, portrait;
    }

    static final class Reminder {
        int id, type;
        String title, remindTime, remindTimeUTC;
    }

    static final class Account {
        String kedDeviceSn, phone, email, passwordSalt, passwordHash, nickname, headPortrait,
                rongToken, connCountry;
        int did, unit, stepTarget = 8000;
        boolean newsletter;
        // profile (getDeviceInfo / setDeviceInfo)
        String humanName, humanBirthday = "1985-05-01 00:00:00", humanHeight, humanWeight;
        int humanSex = 1;
        // family binding, made by the companion app (admin path)
        boolean familyBound;
        final List<Member> members = new ArrayList<>();
        /** Bracelet MACs, most recently bound first. */
        final List<String> bracelets = new ArrayList<>();
        final List<Reminder> reminders = new ArrayList<>();
        /** Health time series by kind ("step", "sleep", "heart", "spo", "blood", "temperature",
         * "sport"): key "yyyy-MM-dd HH:mm:ss[#n]" to record. */
        final Map<String, TreeMap<String, JsonObject>> health = new HashMap<>();
        /** Last manual reading by type (0 heart, 1 blood pressure, 2 SpO2, 3 temperature). */
        final Map<Integer, JsonObject> manual = new HashMap<>();
        final List<JsonObject> sos = new ArrayList<>();
        final List<JsonObject> gps = new ArrayList<>();

        String stepTargetText() {
            return String.valueOf(stepTarget);
        }

        String username() {
            return phone != null ? phone : email;
        }

        /** Profile set-up done (height and weight known): login's isExist. */
        boolean profileDone() {
            return humanHeight != null && humanWeight != null;
        }

        TreeMap<String, JsonObject> series(String kind) {
            return health.computeIfAbsent(kind, k -> new TreeMap<>());
        }
    }

    static final class Code {
        String to, code, purpose;
        long expires;
        int wrongTries;
    }

    static final class Upload {
        String owner, filename, contentType;
        byte[] data;
    }

    static final class Message {
        int id;
        String groupId, senderId, text;
        long sentTime;
    }

    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final int CODE_MAX_WRONG_TRIES = 5;

    // read-only data files
    final JsonObject regions, ads, version;
    final JsonArray weather;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> openLinks = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    private int nextKed = 100001, nextDid = 1, nextReminder = 1, nextMessage = 1, nextUpload = 1;
    private final SecureRandom random = new SecureRandom();

    Store(String seedFile) throws IOException {
        regions = readData("regions.json").getAsJsonObject();
        ads = readData("ads.json").getAsJsonObject();
        weather = readData("weather.json").getAsJsonArray();
        version = readData("version.json").getAsJsonObject();
        if (seedFile != null) loadSeed(JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    // ---- data files ----

    /** Data directory: system property backend.data, else stubs/server/data under the working
     * directory, else the class path folder backend/data/. */
    static JsonElement readData(String name) throws IOException {
        String dir = System.getProperty("backend.data");
        Path p = Paths.get(dir != null ? dir : "stubs/server/data", name);
        if (Files.isRegularFile(p)) {
            return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        }
        try (InputStream in = Store.class.getResourceAsStream("/backend/data/" + name)) {
            if (in == null) throw new IOException("Data file not found: " + p.toAbsolutePath()
                    + " (set -Dbackend.data=<dir> or start from the project folder)");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    // ---- accounts and sessions ----

    Account newAccount(String phone, String email, int unit, String connCountry) {
        Account a = new Account();
        while (accounts.containsKey("KED" + nextKed)) nextKed++;
        a.kedDeviceSn = "KED" + nextKed++;
        a.did = nextDid++;
        a.phone = phone;
        a.email = email;
        a.unit = unit;
        a.connCountry = connCountry;
        a.rongToken = randomHex(16);
        a.nickname = phone != null ? phone : email.substring(0, Math.max(1, email.indexOf('@')));
        accounts.put(a.kedDeviceSn, a);
        return a;
    }

    /** By phone number or e-mail address (case-insensitive), as the app's user name. */
    Account accountByLogin(String name) {
        if (name == null) return null;
        String n = name.trim();
        for (Account a : accounts.values()) {
            if (n.equals(a.phone) || (a.email != null && a.email.equalsIgnoreCase(n))) return a;
        }
        return null;
    }

    Account accountByToken(String token) {
        String sn = sessions.get(token);
        return sn == null ? null : accounts.get(sn);
    }

    Account accountByRongToken(String token) {
        for (Account a : accounts.values()) if (a.rongToken.equals(token)) return a;
        return null;
    }

    String newSession(Account a) {
        String token = randomHex(16);
        sessions.put(token, a.kedDeviceSn);
        return token;
    }

    void setPassword(Account a, String password) {
        a.passwordSalt = randomHex(8);
        a.passwordHash = hash(a.passwordSalt + password);
    }

    boolean checkPassword(Account a, String password) {
        return a.passwordHash != null && password != null && a.passwordHash.equals(hash(a.passwordSalt + password));
    }

    /** Issues a fresh 4-digit code to a phone number or e-mail address, replacing an older one. */
    Code issueCode(String to, String purpose) {
        Code c = new Code();
        c.to = to.trim().toLowerCase();
        c.code = String.format("%04d", random.nextInt(10000));
        c.purpose = purpose;
        c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(c.to, c);
        return c;
    }

    /** Consumes the code sent to this address when it matches and has not expired; too many
     * wrong tries void it. */
    boolean takeCode(String to, String code) {
        Code c = to == null ? null : codes.get(to.trim().toLowerCase());
        if (c == null || c.expires < System.currentTimeMillis() || c.wrongTries >= CODE_MAX_WRONG_TRIES) return false;
        if (code == null || !c.code.equals(code.trim())) {
            c.wrongTries++;
            return false;
        }
        codes.remove(c.to);
        return true;
    }

    Code lastCode(String to) {
        return to == null ? null : codes.get(to.trim().toLowerCase());
    }

    int nextReminderId() {
        return nextReminder++;
    }

    String nextUploadId() {
        return String.valueOf(nextUpload++);
    }

    Message addMessage(String groupId, String senderId, String text, long sentTime) {
        Message m = new Message();
        m.id = nextMessage++;
        m.groupId = groupId;
        m.senderId = senderId;
        m.text = text;
        m.sentTime = sentTime;
        messages.add(m);
        return m;
    }

    /** A group is an account's unique code; its members are the account itself and its family. */
    boolean isGroupMember(Account group, String userId) {
        if (group.kedDeviceSn.equals(userId)) return true;
        for (Member m : group.members) if (m.name.equals(userId)) return true;
        return false;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String v) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String utc(String localTime) {
        LocalDateTime t = LocalDateTime.parse(localTime, Api.YMD_HMS);
        return t.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(Api.YMD_HMS);
    }

    // ---- seed ----

    private static final Pattern RELATIVE_DAY = Pattern.compile("today(?:([+-])(\\d+))?(.*)");

    /** Seed times may start with "today", "today-N" or "today+N" instead of a date. */
    static String seedTime(String v) {
        if (v == null) return null;
        Matcher m = RELATIVE_DAY.matcher(v.trim());
        if (!m.matches()) return v;
        LocalDate d = LocalDate.now();
        if (m.group(1) != null) d = d.plusDays((m.group(1).equals("-") ? -1 : 1) * Long.parseLong(m.group(2)));
        return d.format(Api.YMD) + m.group(3);
    }

    /** Replaces relative day names in every "deviceTime"/"remindTime" field of a seed record. */
    private static JsonArray seedTimes(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"deviceTime", "remindTime"}) {
                if (o.has(k)) o.addProperty(k, seedTime(o.get(k).getAsString()));
            }
            out.add(o);
        }
        return out;
    }

    private void loadSeed(JsonObject seed) {
        JsonArray list = seed.has("accounts") ? seed.getAsJsonArray("accounts") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Account a = newAccount(Api.str(o, "phone"), Api.str(o, "email"), (int) Api.num(o, "unit", 0), "CN");
            String sn = Api.str(o, "kedDeviceSn");
            if (sn != null && !sn.equals(a.kedDeviceSn)) {
                if (accounts.containsKey(sn)) throw new IllegalArgumentException("Seed: kedDeviceSn " + sn + " used twice");
                accounts.remove(a.kedDeviceSn);
                a.kedDeviceSn = sn;
                accounts.put(sn, a);
            }
            if (o.has("did")) a.did = (int) Api.num(o, "did", a.did);
            nextDid = Math.max(nextDid, a.did + 1);
            if (Api.str(o, "password") != null) setPassword(a, Api.str(o, "password"));
            if (Api.str(o, "nickname") != null) a.nickname = Api.str(o, "nickname");
            a.headPortrait = Api.str(o, "headPortrait");
            if (Api.str(o, "rongToken") != null) a.rongToken = Api.str(o, "rongToken");
            a.stepTarget = (int) Api.num(o, "stepTarget", a.stepTarget);
            if (Api.str(o, "token") != null) sessions.put(Api.str(o, "token"), a.kedDeviceSn);
            if (o.has("bracelets")) for (JsonElement b : o.getAsJsonArray("bracelets")) a.bracelets.add(b.getAsString());
            if (o.has("openIds")) for (JsonElement l : o.getAsJsonArray("openIds")) {
                JsonObject lo = l.getAsJsonObject();
                openLinks.put(Api.str(lo, "openType") + ":" + Api.str(lo, "openId"), a.kedDeviceSn);
            }
            JsonObject profile = o.has("profile") ? o.getAsJsonObject("profile") : null;
            if (profile != null) {
                a.humanName = Api.str(profile, "humanName");
                a.humanSex = (int) Api.num(profile, "humanSex", 1);
                if (Api.str(profile, "humanBirthday") != null) {
                    a.humanBirthday = Api.needTime(Api.str(profile, "humanBirthday"), "humanBirthday");
                }
                a.humanHeight = Api.str(profile, "humanHeight");
                a.humanWeight = Api.str(profile, "humanWeight");
            }
            JsonObject family = o.has("family") ? o.getAsJsonObject("family") : null;
            if (family != null) {
                a.familyBound = true;
                if (family.has("members")) a.members.addAll(members(family.getAsJsonArray("members")));
            }
            if (o.has("reminders")) for (JsonElement r : seedTimes(o.getAsJsonArray("reminders"))) {
                JsonObject ro = r.getAsJsonObject();
                Reminder rem = new Reminder();
                rem.id = nextReminderId();
                rem.title = Api.str(ro, "title");
                rem.type = (int) Api.num(ro, "type", 0);
                rem.remindTime = Api.needTime(Api.str(ro, "remindTime"), "remindTime");
                rem.remindTimeUTC = ro.has("remindTimeUTC") ? Api.needTime(Api.str(ro, "remindTimeUTC"), "remindTimeUTC")
                        : utc(rem.remindTime);
                a.reminders.add(rem);
            }
            if (o.has("health")) {
                JsonObject h = o.getAsJsonObject("health");
                Map<String, JsonArray> upload = new HashMap<>();
                for (String kind : HealthApi.UPLOAD_KINDS) {
                    if (h.has(kind)) upload.put(kind, seedTimes(h.getAsJsonArray(kind)));
                }
                HealthApi.store(a, Api.str(h, "deviceMac"), upload, LocalDateTime.now().format(Api.YMD_HMS));
            }
            if (o.has("manual")) for (JsonElement m : seedTimes(o.getAsJsonArray("manual"))) {
                JsonObject mo = m.getAsJsonObject();
                HealthApi.storeManual(a, (int) Api.num(mo, "type", 0), Api.str(mo, "content"),
                        Api.needTime(Api.str(mo, "deviceTime"), "manual deviceTime"));
            }
        }
        if (seed.has("messages")) for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(Api.str(m, "groupId"), Api.str(m, "senderId"), Api.str(m, "text"),
                    (long) Api.num(m, "sentTime", System.currentTimeMillis()));
        }
    }

    /** Family members from JSON: [{"name":id,"nickname":..,"remark":..,"portrait":..}]. */
    static List<Member> members(JsonArray list) {
        List<Member> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.name = Api.str(o, "name");
            if (m.name == null) throw Api.fail("Each member needs a name (its chat user id)");
            m.nickname = Api.str(o, "nickname");
            m.remark = Api.str(o, "remark");
            m.portrait = Api.str(o, "portrait");
            out.add(m);
        }
        return out;
    }
}
