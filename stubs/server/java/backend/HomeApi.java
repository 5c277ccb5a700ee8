package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Map;

/**
 * Home and settings: family binding state, weather, SOS, group members, reminders, step target,
 * bracelet links, location reports, the version check, and the region list and ads (other bases).
 */
final class HomeApi extends Api {

    static final int MAX_REMINDERS_PER_DAY = 10;
    static final int MAX_GPS = 1000;

    HomeApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        String b = BackendServer.API_PATH;
        routes.put(b + "getIsBinding", this::getIsBinding);
        routes.put(b + "getWeather", this::getWeather);
        routes.put(b + "setAlarm", this::setAlarm);
        routes.put(b + "getGroupUser", this::getGroupUser);
        routes.put(b + "getRemind", this::getRemind);
        routes.put(b + "setRemind", this::setRemind);
        routes.put(b + "deleteRemind", this::deleteRemind);
        routes.put(b + "getStepTarget", this::getStepTarget);
        routes.put(b + "setStepTarget", this::setStepTarget);
        routes.put(b + "bound", this::bound);
        routes.put(b + "unbound", this::unbound);
        routes.put(b + "setGps", this::setGps);
        routes.put(b + "getVersion", this::getVersion);
        routes.put("/SyncData/RemotingAPI", this::getConnServer);
        routes.put("/WebApi2d/WebAPIVersion3", this::advertising);
    }

    /** isBinding = the device record id (did, as a string) once a family is bound, else "-1". */
    private JsonObject getIsBinding(Req r) {
        Store.Account a = auth(r, "deviceSn");
        return obj("isBinding", String.valueOf(a.familyBound ? a.did : -1));
    }

    private static double coord(Req r, String k, double limit) {
        double v = parse(r.need(k), k);
        if (Math.abs(v) > limit) throw fail(k + " out of range: " + v);
        return v;
    }

    private static double parse(String v, String k) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw fail("Parameter " + k + " must be a number: " + v);
        }
    }

    /** The weather of the nearest place in the data file's table. */
    private JsonObject getWeather(Req r) {
        auth(r);
        double lat = coord(r, "lat", 90), lng = coord(r, "lng", 180);
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : s.weather) {
            JsonObject p = e.getAsJsonObject();
            double km = distanceKm(lat, lng, num(p, "lat", 0), num(p, "lng", 0));
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        if (best == null) throw fail("No weather data");
        LocalDateTime now = now(r);
        return obj("cityCode", str(best, "cityCode"), "cityName", str(best, "cityName"),
                "temperature", str(best, "temperature"), "wCode", str(best, "wCode"),
                "wTime", now.truncatedTo(ChronoUnit.HOURS).format(YMD_HMS), "creatTime", now.format(YMD_HMS),
                "img", BackendServer.PUBLIC_API + "/static/img/weather-" + str(best, "wCode") + ".png");
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JsonObject location(Req r) {
        return obj("collectDatetime", needTime(r.need("collectDatetime"), "collectDatetime"),
                "lat", coord(r, "lat", 90), "lng", coord(r, "lng", 180), "speed", r.get("speed"),
                "direction", r.get("direction"), "gpsFlag", r.get("gpsFlag"), "did", r.get("did"),
                "receivedAt", LocalDateTime.now().format(YMD_HMS));
    }

    /** SOS alert: kept with the account (see /admin/account) and announced in the server log. */
    private JsonObject setAlarm(Req r) {
        Store.Account a = auth(r, "deviceSn");
        JsonObject event = location(r);
        a.sos.add(event);
        BackendServer.log("SOS from " + a.kedDeviceSn + " at " + event.get("lat") + "," + event.get("lng")
                + " -> " + a.members.size() + " family member(s)");
        r.msg = "SOS sent";
        return null;
    }

    private JsonObject setGps(Req r) {
        Store.Account a = auth(r, "deviceSn");
        JsonObject fix = location(r);
        fix.addProperty("lbsWifiRange", r.get("lbsWifiRange"));
        fix.addProperty("battery", r.get("battery"));
        a.gps.add(fix);
        if (a.gps.size() > MAX_GPS) a.gps.remove(0);
        return null;
    }

    /** The account itself (name = its unique code, the chat user id) and its family members. */
    private JsonArray getGroupUser(Req r) {
        Store.Account a = auth(r, "deviceSn");
        JsonArray out = new JsonArray();
        out.add(obj("name", a.kedDeviceSn, "nickname", a.nickname, "portrait", a.headPortrait));
        for (Store.Member m : a.members) {
            out.add(obj("name", m.name, "nickname", m.nickname, "remark", m.remark, "portrait", m.portrait));
        }
        return out;
    }

    /** Seven days from startDate, one entry per day in order, each with its reminders by time. */
    private JsonArray getRemind(Req r) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate start = dateOf(r.need("startDate"), "startDate");
        JsonArray out = new JsonArray();
        for (int i = 0; i < 7; i++) {
            String day = start.plusDays(i).format(YMD);
            JsonArray list = new JsonArray();
            a.reminders.stream().filter(x -> x.remindTime.startsWith(day))
                    .sorted(Comparator.comparing((Store.Reminder x) -> x.remindTime).thenComparingInt(x -> x.id))
                    .forEach(x -> list.add(obj("id", x.id, "deviceSn", a.kedDeviceSn, "title", x.title,
                            "remindTime", x.remindTime, "remindTimeUTC", x.remindTimeUTC, "type", x.type)));
            out.add(obj("date", day, "remind", list));
        }
        return out;
    }

    /** data = {"id":"<new id as a string>"}. */
    private JsonObject setRemind(Req r) {
        Store.Account a = auth(r, "deviceSn");
        String title = r.need("title").trim();
        if (title.isEmpty() || title.length() > 40) throw fail("The title must have 1 to 40 characters");
        int type = r.needInt("type");
        if (type < 0 || type > 3) throw fail("type must be 0 (alarm), 1 (medicine), 2 (sport) or 3 (study)");
        Store.Reminder x = new Store.Reminder();
        x.remindTime = needTime(r.need("remindTime"), "remindTime");
        String day = x.remindTime.substring(0, 10);
        if (a.reminders.stream().filter(o -> o.remindTime.startsWith(day)).count() >= MAX_REMINDERS_PER_DAY) {
            throw fail("At most " + MAX_REMINDERS_PER_DAY + " reminders a day");
        }
        if (r.get("remindTimeUTC") != null) {
            x.remindTimeUTC = needTime(r.get("remindTimeUTC"), "remindTimeUTC");
        } else {
            ZoneId zone = r.tzOffset == null ? ZoneId.systemDefault() : ZoneOffset.ofTotalSeconds(r.tzOffset);
            x.remindTimeUTC = LocalDateTime.parse(x.remindTime, YMD_HMS).atZone(zone)
                    .withZoneSameInstant(ZoneOffset.UTC).format(YMD_HMS);
        }
        x.title = title;
        x.type = type;
        x.id = s.nextReminderId();
        a.reminders.add(x);
        return obj("id", String.valueOf(x.id));
    }

    private JsonObject deleteRemind(Req r) {
        Store.Account a = auth(r);
        int id = r.needInt("id");
        if (!a.reminders.removeIf(x -> x.id == id)) throw fail("No reminder " + id);
        return null;
    }

    private JsonObject getStepTarget(Req r) {
        Store.Account a = auth(r, "deviceSn");
        return obj("steps", a.stepTargetText());
    }

    private JsonObject setStepTarget(Req r) {
        Store.Account a = auth(r, "deviceSn");
        int steps = r.needInt("steps");
        if (steps < 100 || steps > 100000) throw fail("The step target must be between 100 and 100000");
        a.stepTarget = steps;
        return null;
    }

    private JsonObject bound(Req r) {
        Store.Account a = auth(r, "kedDeviceSn");
        String mac = r.need("deviceMac").trim().toUpperCase();
        for (Store.Account o : s.accounts.values()) {
            if (o != a && o.bracelets.contains(mac)) throw fail("This bracelet is bound to another account");
        }
        a.bracelets.remove(mac);
        a.bracelets.add(0, mac);
        return null;
    }

    private JsonObject unbound(Req r) {
        Store.Account a = auth(r, "kedDeviceSn");
        String mac = r.need("deviceMac").trim().toUpperCase();
        if (!a.bracelets.remove(mac)) throw fail("This bracelet is not bound to this account");
        return null;
    }

    /** VersionObj from version.json; urlApk points at the APK this server hands out. */
    private JsonObject getVersion(Req r) {
        String os = r.get("os", "android");
        if (!os.equalsIgnoreCase("android")) throw fail("No version for " + os);
        JsonObject v = s.version;
        return obj("id", 1, "version", str(v, "version"), "isForceUpdate", (int) num(v, "isForceUpdate", 0),
                "description", str(v, "description"), "mark", str(v, "mark"),
                "urlApk", BackendServer.PUBLIC_API + "/download/" + str(v, "apkFile"));
    }

    /** Region list: country = the entry of the caller's simpleName (else the first one). */
    private JsonObject getConnServer(Req r) {
        String function = r.get("function", "");
        if (!function.equals("getConnServer")) throw fail("Unknown function " + function);
        JsonArray list = s.regions.getAsJsonArray("countryList");
        JsonObject country = null;
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "simpleName").equalsIgnoreCase(r.get("simpleName", ""))) {
                country = e.getAsJsonObject();
            }
        }
        if (country == null && list.size() > 0) country = list.get(0).getAsJsonObject();
        return obj("country", country, "countryList", list);
    }

    /** Guide page ads of the requested page_code. */
    private JsonObject advertising(Req r) {
        String function = r.get("function", "");
        if (!function.equals("getGuidePageAdvertising")) throw fail("Unknown function " + function);
        String page = r.get("page_code");
        JsonArray map = new JsonArray();
        for (JsonElement e : s.ads.getAsJsonArray("map")) {
            if (page == null || page.equals(str(e.getAsJsonObject(), "page_code"))) map.add(e);
        }
        return obj("updateTime", str(s.ads, "updateTime"), "map", map);
    }
}
