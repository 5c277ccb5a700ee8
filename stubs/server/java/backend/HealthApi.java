/*
 * Maps the health API paths to handlers that keep each account's readings in per-kind time series,
 * each sorted by its time-string key, and answer chart queries from them. Uploads go through
 * store, which puts one record per array element under its deviceTime, or under deviceTime plus
 * "#" and the type for sport, so a repeated key replaces the older record. storeManual also writes
 * to these series and keeps the latest manual reading per type in the account's manual map, which
 * getDeviceLast returns. The chart handlers turn endTime and type into day, 30-day or 12-month
 * buckets, read each bucket as a half-open sub-map of the series and build their points and
 * summaries from those records. Queries show only what earlier setHealth or updateDeviceLast calls
 * stored.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Health data: setHealth stores the bracelet's upload as time series; the chart queries compute
 * their day / month / year answers from them; updateDeviceLast / getDeviceLast keep the last manual
 * reading per type (and add it to the series).
 *
 * <p>Periods (chart {@code type}), for the date D of {@code endTime}: 0 = day D (points at their
 * "HH:mm:ss"); 1 = the 30 days D-29..D, one point per day labelled "MM.dd"; 2 = the 12 months up
 * to D's, one point per month labelled "MM". Month/year points are daily or monthly averages (sums
 * for steps), over periods that have data. Sleep counts for the night ending on a day: records from
 * noon the day before to noon that day.
 */
final class HealthApi extends Api {

    /** The JSON-array fields of setHealth (temperature is an extension the app does not send). */
    static final String[] UPLOAD_KINDS = {"heart", "blood", "sleep", "step", "sport", "temperature"};
    /** Reference ranges shown next to manual readings, by type (0 heart .. 3 temperature). */
    static final String[] THRESHOLDS = {"60-100", "140/90", "95", "37.3"};
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM.dd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MM");
    private static final DateTimeFormatter YEAR_MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    HealthApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        String b = BackendServer.API_PATH;
        routes.put(b + "setHealth", this::setHealth);
        routes.put(b + "getHealthLast", this::getHealthLast);
        routes.put(b + "getHealth", this::getHealth);
        routes.put(b + "getStepChart", this::getStepChart);
        routes.put(b + "getHeart", r -> valueChart(r, "heart"));
        routes.put(b + "getSpo", r -> valueChart(r, "spo"));
        routes.put(b + "getTemperature", r -> valueChart(r, "temperature"));
        routes.put(b + "getBlood", this::getBlood);
        routes.put(b + "getSleep", this::getSleep);
        routes.put(b + "getSport", this::getSport);
        routes.put(b + "updateDeviceLast", this::updateDeviceLast);
        routes.put(b + "getDeviceLast", this::getDeviceLast);
    }

    // ---- storing ----

    private JsonObject setHealth(Req r) {
        Store.Account a = auth(r, "kedDeviceSn");
        Map<String, JsonArray> upload = new HashMap<>();
        for (String kind : UPLOAD_KINDS) upload.put(kind, array(r, kind));
        int n = store(a, r.get("deviceMac"), upload, now(r).format(YMD_HMS));
        r.msg = n + " record(s) stored";
        return null;
    }

    /** Stores upload records (a repeated deviceTime replaces the older record); returns the count. */
    static int store(Store.Account a, String mac, Map<String, JsonArray> upload, String createTime) {
        int n = 0;
        for (Map.Entry<String, JsonArray> e : upload.entrySet()) {
            String kind = e.getKey();
            for (JsonElement el : e.getValue()) {
                JsonObject o = el.getAsJsonObject();
                String t = needTime(str(o, "deviceTime"), kind + " deviceTime");
                switch (kind) {
                    case "heart":
                        double heart = num(o, "heart", 0), oxygen = num(o, "oxygen", 0);
                        if (heart > 0) a.series("heart").put(t, obj("t", t, "v", heart));
                        if (oxygen > 0) a.series("spo").put(t, obj("t", t, "v", oxygen));
                        break;
                    case "blood":
                        double dia = num(o, "diastolic", 0), sys = num(o, "systolic", 0);
                        if (dia > 0 && sys > 0) a.series("blood").put(t, obj("t", t, "dia", dia, "sys", sys));
                        break;
                    case "sleep":
                        int type = (int) num(o, "type", 0);
                        if (type != 0) a.series("sleep").put(t, obj("t", t, "type", type, "min", num(o, "timeLength", 10)));
                        break;
                    case "step":
                        a.series("step").put(t, obj("t", t, "step", num(o, "step", 0), "cal", num(o, "calorie", 0),
                                "dist", num(o, "distance", 0)));
                        break;
                    case "sport":
                        int sportType = (int) num(o, "type", 0);
                        a.series("sport").put(t + "#" + sportType, obj("t", t, "type", sportType,
                                "dist", num(o, "distance", 0), "cal", num(o, "calorie", 0),
                                "len", num(o, "timeLength", 0), "created", createTime, "mac", mac));
                        break;
                    case "temperature":
                        a.series("temperature").put(t, obj("t", t, "v", num(o, "temperature", 0)));
                        break;
                    default:
                        throw fail("Unknown health kind " + kind);
                }
                n++;
            }
        }
        return n;
    }

    /** A manual reading: content is bpm, "diastolic/systolic", SpO2 % or degrees Celsius. */
    static void storeManual(Store.Account a, int type, String content, String time) {
        if (content == null) throw fail("Missing parameter: content");
        String dia = "", sys = "";
        try {
            switch (type) {
                case 0:
                case 2:
                    double v = Double.parseDouble(content.trim());
                    if (v <= 0) throw fail("The reading must be positive");
                    a.series(type == 0 ? "heart" : "spo").put(time, obj("t", time, "v", v));
                    break;
                case 1:
                    String[] p = content.split("/");
                    if (p.length != 2) throw fail("Blood pressure must be \"diastolic/systolic\"");
                    dia = String.valueOf((int) Double.parseDouble(p[0].trim()));
                    sys = String.valueOf((int) Double.parseDouble(p[1].trim()));
                    a.series("blood").put(time, obj("t", time, "dia", Double.parseDouble(dia), "sys", Double.parseDouble(sys)));
                    break;
                case 3:
                    a.series("temperature").put(time, obj("t", time, "v", Double.parseDouble(content.trim())));
                    break;
                default:
                    throw fail("type must be 0 (heart), 1 (blood pressure), 2 (SpO2) or 3 (temperature)");
            }
        } catch (NumberFormatException e) {
            throw fail("Bad reading: " + content);
        }
        a.manual.put(type, obj("updateTime", time, "threshold", THRESHOLDS[type], "type", String.valueOf(type),
                "content", content.trim(), "diastolic", dia, "systolic", sys));
    }

    /** No data in the reply: the app reads it as a String and any object would break it. */
    private JsonObject updateDeviceLast(Req r) {
        Store.Account a = auth(r, "kedDeviceSn");
        String time = r.get("deviceTime") == null ? now(r).format(YMD_HMS) : needTime(r.get("deviceTime"), "deviceTime");
        storeManual(a, r.needInt("type"), r.get("content"), time);
        return null;
    }

    private JsonObject getDeviceLast(Req r) {
        Store.Account a = auth(r, "kedDeviceSn");
        return a.manual.get(r.needInt("type"));
    }

    // ---- periods ----

    /** Keys in [from, to), and a point label. */
    private static final class Bucket {
        final String from, to, label;

        Bucket(LocalDate from, LocalDate to, String label) {
            this.from = key(from);
            this.to = key(to);
            this.label = label;
        }
    }

    private static String key(LocalDate d) {
        return d.format(YMD) + " 00:00:00";
    }

    private static LocalDate end(Req r) {
        return r.get("endTime") == null ? now(r).toLocalDate() : dateOf(r.get("endTime"), "endTime");
    }

    private static int tab(Req r) {
        int t = toInt(r.get("type", "0"), "type");
        if (t < 0 || t > 2) throw fail("type must be 0 (day), 1 (month) or 2 (year)");
        return t;
    }

    private static List<Bucket> buckets(LocalDate d, int tab) {
        List<Bucket> out = new ArrayList<>();
        if (tab == 0) {
            out.add(new Bucket(d, d.plusDays(1), "00:00:00"));
        } else if (tab == 1) {
            for (int i = 29; i >= 0; i--) out.add(new Bucket(d.minusDays(i), d.minusDays(i - 1), d.minusDays(i).format(MONTH_DAY)));
        } else {
            for (int i = 11; i >= 0; i--) {
                YearMonth ym = YearMonth.from(d).minusMonths(i);
                LocalDate to = i == 0 ? d.plusDays(1) : ym.plusMonths(1).atDay(1);
                out.add(new Bucket(ym.atDay(1), to, ym.format(MONTH)));
            }
        }
        return out;
    }

    private static Collection<JsonObject> range(TreeMap<String, JsonObject> m, String from, String to) {
        return m.subMap(from, true, to, false).values();
    }

    private static double v(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    private static String time(JsonObject o) {
        return o.get("t").getAsString();
    }

    /** The latest record before the end of day d, or null. */
    private static JsonObject last(Store.Account a, String kind, LocalDate d) {
        Map.Entry<String, JsonObject> e = a.series(kind).lowerEntry(key(d.plusDays(1)));
        return e == null ? null : e.getValue();
    }

    // ---- charts ----

    /** Heart (HeartDetailBean), SpO2 (OxygenDetailBean) and temperature (TempDetailBean). */
    private JsonObject valueChart(Req r, String kind) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate d = end(r);
        int tab = tab(r);
        TreeMap<String, JsonObject> m = a.series(kind);
        JsonArray list = new JsonArray();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
        int count = 0;
        for (Bucket b : buckets(d, tab)) {
            double bucketSum = 0;
            int bucketCount = 0;
            for (JsonObject o : range(m, b.from, b.to)) {
                double x = v(o, "v");
                min = Math.min(min, x);
                max = Math.max(max, x);
                sum += x;
                count++;
                bucketSum += x;
                bucketCount++;
                if (tab == 0) list.add(point(kind, time(o).substring(11), x));
            }
            if (tab != 0 && bucketCount > 0) list.add(point(kind, b.label, bucketSum / bucketCount));
        }
        JsonObject info = null;
        if (count > 0) {
            double avg = sum / count;
            if (kind.equals("heart")) {
                info = obj("min", Math.round(min), "max", Math.round(max), "avg", Math.round(avg), "deviceSn", a.kedDeviceSn);
            } else if (kind.equals("spo")) {
                info = obj("min", String.valueOf(Math.round(min)), "max", String.valueOf(Math.round(max)),
                        "avg", String.valueOf(Math.round(avg)));
            } else {
                info = obj("min", dec1(min), "max", dec1(max), "avg", dec1(avg));
            }
        }
        return obj("list", list, "info", info);
    }

    private static JsonObject point(String kind, String time, double x) {
        switch (kind) {
            case "heart":
                return obj("time", time, "heart", Math.round(x * 10) / 10.0);
            case "spo":
                return obj("time", time, "spo", Math.round(x));
            default:
                return obj("time", time, "temperature", dec1(x));
        }
    }

    private static JsonObject blood(double dia, double sys, String time) {
        return obj("diastolic", Math.round(dia), "systolic", Math.round(sys), "time", time);
    }

    /** min / max = the readings with the lowest / highest systolic value; avg of all readings. */
    private static JsonObject bloodStats(Collection<JsonObject> all) {
        JsonObject min = null, max = null;
        double dia = 0, sys = 0;
        for (JsonObject o : all) {
            if (min == null || v(o, "sys") < v(min, "sys")) min = o;
            if (max == null || v(o, "sys") > v(max, "sys")) max = o;
            dia += v(o, "dia");
            sys += v(o, "sys");
        }
        if (all.isEmpty()) return new JsonObject();
        return obj("min", blood(v(min, "dia"), v(min, "sys"), time(min)),
                "max", blood(v(max, "dia"), v(max, "sys"), time(max)),
                "avg", blood(dia / all.size(), sys / all.size(), ""));
    }

    private JsonObject getBlood(Req r) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate d = end(r);
        int tab = tab(r);
        TreeMap<String, JsonObject> m = a.series("blood");
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (Bucket b : buckets(d, tab)) {
            Collection<JsonObject> in = range(m, b.from, b.to);
            all.addAll(in);
            if (tab == 0) {
                for (JsonObject o : in) list.add(blood(v(o, "dia"), v(o, "sys"), time(o).substring(11)));
            } else if (!in.isEmpty()) {
                double dia = 0, sys = 0;
                for (JsonObject o : in) {
                    dia += v(o, "dia");
                    sys += v(o, "sys");
                }
                list.add(blood(dia / in.size(), sys / in.size(), b.label));
            }
        }
        JsonObject out = bloodStats(all);
        out.add("list", list);
        return out;
    }

    private JsonObject getStepChart(Req r) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate d = end(r);
        TreeMap<String, JsonObject> m = a.series("step");
        JsonArray list = new JsonArray();
        long sumStep = 0, sumCal = 0, sumDist = 0;
        Set<String> days = new HashSet<>();
        for (Bucket b : buckets(d, tab(r))) {
            long step = 0, cal = 0, dist = 0;
            for (JsonObject o : range(m, b.from, b.to)) {
                step += (long) v(o, "step");
                cal += (long) v(o, "cal");
                dist += (long) v(o, "dist");
                days.add(time(o).substring(0, 10));
            }
            list.add(obj("step", step, "time", b.label, "distance", String.valueOf(dist),
                    "calorie", String.valueOf(cal), "targetStep", a.stepTargetText()));
            sumStep += step;
            sumCal += cal;
            sumDist += dist;
        }
        int n = Math.max(1, days.size());
        return obj("list", list, "info", obj("sumStep", sumStep, "sumCalorie", sumCal, "sumDistance", sumDist,
                "avgStep", sumStep / n, "avgCalorie", sumCal / n, "avgDistance", sumDist / n));
    }

    /** Average minutes per night by sleep type over the nights from..d that have data. */
    private static JsonArray sleepList(Store.Account a, LocalDate from, LocalDate d) {
        TreeMap<Integer, Double> byType = new TreeMap<>();
        Set<LocalDate> nights = new HashSet<>();
        String lo = from.minusDays(1).format(YMD) + " 12:00:00", hi = d.format(YMD) + " 12:00:00";
        for (JsonObject o : range(a.series("sleep"), lo, hi)) {
            nights.add(LocalDateTime.parse(time(o), YMD_HMS).plusHours(12).toLocalDate());
            byType.merge((int) v(o, "type"), v(o, "min"), Double::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Double> e : byType.entrySet()) {
            list.add(obj("id", Math.round(e.getValue() / Math.max(1, nights.size())), "type", e.getKey()));
        }
        return list;
    }

    private JsonObject getSleep(Req r) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate d = end(r);
        int tab = tab(r);
        LocalDate from = tab == 0 ? d : tab == 1 ? d.minusDays(29) : YearMonth.from(d).minusMonths(11).atDay(1);
        return obj("startTime", tab == 2 ? from.format(YEAR_MONTH) : from.format(YMD), "list", sleepList(a, from, d));
    }

    /** HealthInfoBean of day d: steps, sport, heart range and the step target. */
    private static JsonObject dayInfo(Store.Account a, LocalDate d) {
        String from = key(d), to = key(d.plusDays(1));
        long step = 0, cal = 0, dist = 0, sportDist = 0, sportCal = 0, sportLen = 0;
        for (JsonObject o : range(a.series("step"), from, to)) {
            step += (long) v(o, "step");
            cal += (long) v(o, "cal");
            dist += (long) v(o, "dist");
        }
        for (JsonObject o : range(a.series("sport"), from, to)) {
            sportDist += (long) v(o, "dist");
            sportCal += (long) v(o, "cal");
            sportLen += (long) v(o, "len");
        }
        double min = 0, max = 0, sum = 0;
        Collection<JsonObject> hearts = range(a.series("heart"), from, to);
        for (JsonObject o : hearts) {
            double x = v(o, "v");
            min = min == 0 ? x : Math.min(min, x);
            max = Math.max(max, x);
            sum += x;
        }
        return obj("step", step, "stepCalorie", cal, "stepDistance", dist, "sportDistance", sportDist,
                "sportCalorie", sportCal, "sportTimeLength", sportLen, "heartMin", Math.round(min),
                "heartMax", Math.round(max), "heartAvg", hearts.isEmpty() ? 0 : Math.round(sum / hearts.size()),
                "targetStep", a.stepTarget);
    }

    /** HealthPageBeanV2: day d's totals and the latest reading of each kind (absent when none). */
    private JsonObject getHealthLast(Req r) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate d = end(r);
        JsonObject info = dayInfo(a, d);
        long sleep = 0;
        for (JsonElement e : sleepList(a, d, d)) sleep += e.getAsJsonObject().get("id").getAsLong();
        JsonObject heart = last(a, "heart", d), blood = last(a, "blood", d), spo = last(a, "spo", d),
                temp = last(a, "temperature", d);
        boolean sport = !range(a.series("sport"), key(d), key(d.plusDays(1))).isEmpty();
        return obj("stepInfo", info,
                "heartInfo", heart == null ? null : obj("time", time(heart), "heart", v(heart, "v")),
                "sleepInfo", sleep == 0 ? null : obj("id", sleep, "type", 0),
                "sportInfo", !sport ? null : obj("step", info.get("step"), "time", d.format(YMD),
                        "distance", info.get("sportDistance").getAsString(), "calorie", info.get("sportCalorie").getAsString(),
                        "targetStep", a.stepTargetText()),
                "bloodInfo", blood == null ? null : blood(v(blood, "dia"), v(blood, "sys"), time(blood)),
                "spoInfo", spo == null ? null : obj("spo", Math.round(v(spo, "v")), "time", time(spo)),
                "temperatureInfo", temp == null ? null : obj("temperature", dec1(v(temp, "v"))));
    }

    /** HealthPageBean (no screen asks for it): day d's sleep, blood range and totals. */
    private JsonObject getHealth(Req r) {
        Store.Account a = auth(r, "deviceSn");
        LocalDate d = end(r);
        JsonObject b = bloodStats(range(a.series("blood"), key(d), key(d.plusDays(1))));
        return obj("sleep", sleepList(a, d, d), "minBlood", b.get("min"), "maxBlood", b.get("max"),
                "avgBlood", b.get("avg"), "health", dayInfo(a, d));
    }

    /** SportDetailBean for the year of endTime: months with sessions, newest first, and the sessions. */
    private JsonObject getSport(Req r) {
        Store.Account a = auth(r, "deviceSn");
        int year = end(r).getYear();
        List<JsonObject> sessions = new ArrayList<>(range(a.series("sport"),
                key(LocalDate.of(year, 1, 1)), key(LocalDate.of(year + 1, 1, 1))));
        java.util.Collections.reverse(sessions);
        JsonArray days = new JsonArray();
        TreeMap<Integer, double[]> months = new TreeMap<>();
        for (JsonObject o : sessions) {
            int month = Integer.parseInt(time(o).substring(5, 7));
            days.add(obj("calorie", (long) v(o, "cal"), "createTime", str(o, "created"), "deviceSn", str(o, "mac"),
                    "deviceTime", time(o), "distance", (long) v(o, "dist"), "time", String.valueOf(month),
                    "timeLength", (long) v(o, "len"), "type", (int) v(o, "type")));
            double[] sum = months.computeIfAbsent(month, k -> new double[3]);
            sum[0] += v(o, "len");
            sum[1] += v(o, "dist");
            sum[2] += v(o, "cal");
        }
        JsonArray monthList = new JsonArray();
        for (Map.Entry<Integer, double[]> e : months.descendingMap().entrySet()) {
            double[] sum = e.getValue();
            monthList.add(obj("timeLength", (long) sum[0], "distance", sum[1], "calorie", sum[2], "time", e.getKey()));
        }
        return obj("dayList", days, "monthList", monthList);
    }
}
