package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Accounts, sessions and profile: login (1 phone + SMS code, 2 e-mail or phone + password,
 * 3 token), verification codes, register, password reset, logout, third-party links, unit,
 * profile, avatar, and the upload server's file store.
 */
final class AccountApi extends Api {

    AccountApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        String b = BackendServer.API_PATH;
        routes.put(b + "login", this::login);
        routes.put(b + "getVerificationCode", this::getVerificationCode);
        routes.put(b + "getVerificationCodeEmail", this::getVerificationCodeEmail);
        routes.put(b + "register", this::register);
        routes.put(b + "setPassword", this::setPassword);
        routes.put(b + "logout", this::logout);
        routes.put(b + "openUserIsBinding", this::openUserIsBinding);
        routes.put(b + "openUserLogin", this::openUserLogin);
        routes.put(b + "setUnit", this::setUnit);
        routes.put(b + "getDeviceInfo", this::getDeviceInfo);
        routes.put(b + "setDeviceInfo", this::setDeviceInfo);
        routes.put(b + "setHeadPic", this::setHeadPic);
        routes.put("/upload", this::upload);
    }

    /** The app's LoginBean. isExist is "1" once the profile set-up (height, weight) is done. */
    JsonObject loginBean(Store.Account a, String token, String isBinding) {
        JsonArray kedList = new JsonArray();
        for (String mac : a.bracelets) kedList.add(obj("deviceSn", mac));
        return obj("userLoginToken", token, "username", a.username(), "kedDeviceSn", a.kedDeviceSn,
                "nickname", a.nickname, "kedHeadPortrait", a.headPortrait, "rongToken", a.rongToken,
                "unit", a.unit, "steps", a.stepTarget, "kedList", kedList,
                "isExist", a.profileDone() ? "1" : "0", "isBinding", isBinding);
    }

    private static String phone(Req r, String k) {
        String v = r.need(k).trim();
        if (!v.matches("\\+?[0-9]{5,20}")) throw fail("Invalid phone number: " + v);
        return v;
    }

    private static String email(Req r, String k) {
        String v = r.need(k).trim();
        if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Invalid e-mail address: " + v);
        return v;
    }

    private static int unit(Req r) {
        int u = toInt(r.get("unit", "0"), "unit");
        if (u != 0 && u != 1) throw fail("unit must be 0 (metric) or 1 (imperial)");
        return u;
    }

    private JsonObject login(Req r) {
        String type = r.need("loginType");
        Store.Account a;
        switch (type) {
            case "1": {
                String mobile = phone(r, "mobile");
                if (!s.takeCode(mobile, r.need("code"))) throw fail("Wrong or expired verification code");
                a = s.accountByLogin(mobile);
                if (a == null) a = s.newAccount(mobile, null, unit(r), r.get("connCountry"));
                break;
            }
            case "2": {
                String name = r.need("email");
                a = s.accountByLogin(name);
                if (a == null) throw fail("No account named " + name);
                if (!s.checkPassword(a, r.need("password"))) throw fail("Wrong password");
                break;
            }
            case "3": {
                String token = r.get("userLoginToken", r.token);
                a = token == null ? null : s.accountByToken(token);
                if (a == null) throw new Fail(200, "Your session has expired, please log in again");
                return loginBean(a, token, "1");
            }
            default:
                throw fail("Unknown loginType " + type);
        }
        return loginBean(a, s.newSession(a), "1");
    }

    private void deliver(String channel, Store.Code c) {
        // Only writes the code to the server log: unlike a live backend, which sends it by SMS or
        // e-mail, nothing reaches the phone or mailbox, so the code has to be read from this log
        // or from /admin/codes.
        BackendServer.log(channel + " to " + c.to + ": your verification code is " + c.code
                + " (" + c.purpose + ", valid 10 minutes)");
    }

    private JsonObject getVerificationCode(Req r) {
        String mobile = phone(r, "mobile");
        deliver("SMS", s.issueCode(mobile, "login"));
        r.msg = "A verification code has been sent to " + mobile;
        return null;
    }

    private JsonObject getVerificationCodeEmail(Req r) {
        String email = email(r, "email");
        String type = r.get("type", "0");
        boolean exists = s.accountByLogin(email) != null;
        if (type.equals("0")) {
            if (exists) throw fail("This e-mail address is already registered");
        } else if (type.equals("1")) {
            if (!exists) throw fail("No account uses this e-mail address");
        } else {
            throw fail("type must be 0 (register) or 1 (password reset)");
        }
        deliver("E-mail", s.issueCode(email, type.equals("0") ? "register" : "password reset"));
        r.msg = "A verification code has been sent to " + email;
        return null;
    }

    /** promotion holds the e-mail code (register screen) or the newsletter box "1"/"0" (the other
     * register screen, which asks for no code). */
    private JsonObject register(Req r) {
        String email = email(r, "email");
        String promotion = r.need("promotion");
        String password = r.need("password");
        if (s.accountByLogin(email) != null) throw fail("This e-mail address is already registered");
        boolean checkbox = promotion.equals("0") || promotion.equals("1");
        if (!checkbox && !s.takeCode(email, promotion)) throw fail("Wrong or expired verification code");
        Store.Account a = s.newAccount(null, email, unit(r), r.get("connCountry"));
        a.newsletter = promotion.equals("1");
        s.setPassword(a, password);
        return loginBean(a, s.newSession(a), "1");
    }

    private JsonObject setPassword(Req r) {
        String email = r.need("email").trim();
        Store.Account a = s.accountByLogin(email);
        if (a == null) throw fail("No account uses this e-mail address");
        if (!s.takeCode(email, r.need("code"))) throw fail("Wrong or expired verification code");
        s.setPassword(a, r.need("password"));
        r.msg = "Password changed";
        return null;
    }

    /** Ends the session of the header token; logging out twice is not an error. */
    private JsonObject logout(Req r) {
        if (r.token != null) s.sessions.remove(r.token);
        r.msg = "Logged out";
        return null;
    }

    /** Never fails (the app has no error path here): unknown ids answer isBinding "0". */
    private JsonObject openUserIsBinding(Req r) {
        String sn = s.openLinks.get(r.get("openType", "") + ":" + r.get("openId", ""));
        Store.Account a = sn == null ? null : s.accounts.get(sn);
        if (a == null) return obj("isBinding", "0", "isExist", "0", "userLoginToken", "");
        return loginBean(a, s.newSession(a), "1");
    }

    /** Links a third-party id to an account: by phone (created when new), or by e-mail/phone +
     * password, or a new e-mail account when promotion (newsletter box) is sent. */
    private JsonObject openUserLogin(Req r) {
        String link = r.need("openType") + ":" + r.need("openId");
        String password = r.get("password");
        Store.Account a;
        if (r.get("mobile") != null) {
            String mobile = phone(r, "mobile");
            a = s.accountByLogin(mobile);
            if (a == null) a = s.newAccount(mobile, null, unit(r), r.get("connCountry"));
            if (password != null) {
                if (a.passwordHash == null) s.setPassword(a, password);
                else if (!s.checkPassword(a, password)) throw fail("Wrong password");
            }
        } else {
            String name = r.need("email").trim();
            a = s.accountByLogin(name);
            if (a != null) {
                if (!s.checkPassword(a, r.need("password"))) {
                    throw fail(r.get("promotion") != null ? "This e-mail address is already registered" : "Wrong password");
                }
            } else if (r.get("promotion") != null) {
                String email = email(r, "email");
                a = s.newAccount(null, email, unit(r), r.get("connCountry"));
                a.newsletter = r.get("promotion").equals("1");
                s.setPassword(a, r.need("password"));
            } else {
                throw fail("No account named " + name);
            }
        }
        s.openLinks.put(link, a.kedDeviceSn);
        return loginBean(a, s.newSession(a), "1");
    }

    private JsonObject setUnit(Req r) {
        Store.Account a = auth(r);
        String username = r.get("username");
        if (username != null && s.accountByLogin(username) != a) throw fail("User " + username + " is not logged in here");
        a.unit = unit(r);
        return null;
    }

    private JsonObject getDeviceInfo(Req r) {
        Store.Account a = auth(r, "deviceSn");
        return obj("id", a.did, "deviceSn", a.kedDeviceSn, "did", String.valueOf(a.did),
                "humanName", a.humanName != null ? a.humanName : a.nickname, "humanSex", a.humanSex,
                "humanBirthday", a.humanBirthday, "humanHeight", a.humanHeight, "humanWeight", a.humanWeight,
                "headPortrait", a.headPortrait, "humanStep", a.stepTargetText());
    }

    private static String positive(Req r, String k) {
        String v = r.get(k);
        if (v == null) return null;
        try {
            if (Double.parseDouble(v.trim()) > 0) return v.trim();
        } catch (NumberFormatException ignored) {
        }
        throw fail(k + " must be a positive number: " + v);
    }

    /** Only the fields sent (non-empty) change. */
    private JsonObject setDeviceInfo(Req r) {
        Store.Account a = auth(r, "deviceSn");
        String name = r.get("humanName");
        String sex = r.get("humanSex");
        String birthday = r.get("humanBirthday");
        String height = positive(r, "humanHeight");
        String weight = positive(r, "humanWeight");
        if (sex != null && !sex.equals("0") && !sex.equals("1")) throw fail("humanSex must be 0 or 1");
        if (birthday != null) {
            java.time.LocalDate d = dateOf(birthday, "humanBirthday");
            if (d.isAfter(java.time.LocalDate.now())) throw fail("humanBirthday is in the future");
            a.humanBirthday = d.format(YMD) + " 00:00:00";
        }
        if (name != null) {
            if (name.length() > 40) throw fail("humanName is longer than 40 characters");
            a.humanName = name;
            a.nickname = name;
        }
        if (sex != null) a.humanSex = Integer.parseInt(sex);
        if (height != null) a.humanHeight = height;
        if (weight != null) a.humanWeight = weight;
        return null;
    }

    private JsonObject setHeadPic(Req r) {
        Store.Account a = auth(r, "deviceSn");
        a.headPortrait = r.need("url");
        return null;
    }

    /** Upload server: multipart part "file" (and "name" = unique code). data = [{"url":..}]. */
    private JsonArray upload(Req r) {
        Store.Account a = auth(r);
        Part file = r.parts.get("file");
        if (file == null || file.data == null || file.data.length == 0) throw fail("No file in the upload");
        String name = r.get("name");
        if (name != null && !name.equals(a.kedDeviceSn)) throw fail("Device " + name + " does not belong to this account");
        Store.Upload u = new Store.Upload();
        u.owner = a.kedDeviceSn;
        u.filename = file.filename == null ? "file" : file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        u.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        u.data = file.data;
        String id = s.nextUploadId();
        s.uploads.put(id, u);
        JsonArray out = new JsonArray();
        out.add(obj("url", BackendServer.PUBLIC_UPLOAD + "/files/" + id + "/" + u.filename, "size", u.data.length));
        return out;
    }
}
