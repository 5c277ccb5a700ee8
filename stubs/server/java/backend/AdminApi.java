package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * What other clients do in real life: the SMS / e-mail gateway (codes readable here), the
 * companion app binding a family to an account's QR code, family members chatting, and an
 * account dump for checks. Plus the IM paths the app's chat stand-in uses. See BackendServer's
 * top comment for the parameters.
 */
final class AdminApi extends Api {

    AdminApi(Store s) {
        super(s);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("/admin/codes", this::codes);
        routes.put("/admin/bindFamily", this::bindFamily);
        routes.put("/admin/unbindFamily", this::unbindFamily);
        routes.put("/admin/chat", this::send);
        routes.put("/admin/account", this::account);
        routes.put("/im/send", this::send);
        routes.put("/im/messages", this::messages);
        routes.put("/im/user", this::user);
        routes.put("/im/groups", this::groups);
    }

    private Store.Account group(String sn) {
        Store.Account a = s.accounts.get(sn);
        if (a == null) throw fail("No account or group " + sn);
        return a;
    }

    private JsonObject codes(Req r) {
        Store.Code c = s.lastCode(r.need("to"));
        if (c == null) throw fail("No code was sent to " + r.need("to"));
        return obj("to", c.to, "code", c.code, "purpose", c.purpose,
                "usable", c.expires >= System.currentTimeMillis() && c.wrongTries < Store.CODE_MAX_WRONG_TRIES);
    }

    /** Binds (or extends) the family of an account; members replace those with the same name. */
    private JsonObject bindFamily(Req r) {
        Store.Account a = group(r.need("kedDeviceSn"));
        JsonArray list = r.get("members") == null ? new JsonArray() : JsonParser.parseString(r.get("members")).getAsJsonArray();
        for (Store.Member m : Store.members(list)) {
            if (m.name.equals(a.kedDeviceSn)) throw fail("A member cannot use the account's own id");
            a.members.removeIf(x -> x.name.equals(m.name));
            a.members.add(m);
        }
        a.familyBound = true;
        BackendServer.log("family bound to " + a.kedDeviceSn + " with " + a.members.size() + " member(s)");
        return obj("did", String.valueOf(a.did), "members", members(a));
    }

    private JsonObject unbindFamily(Req r) {
        Store.Account a = group(r.need("kedDeviceSn"));
        a.familyBound = false;
        a.members.clear();
        return null;
    }

    private static JsonArray members(Store.Account a) {
        JsonArray out = new JsonArray();
        for (Store.Member m : a.members) {
            out.add(obj("name", m.name, "nickname", m.nickname, "remark", m.remark, "portrait", m.portrait));
        }
        return out;
    }

    private static JsonObject message(Store.Message m) {
        return obj("id", m.id, "groupId", m.groupId, "senderId", m.senderId, "text", m.text, "sentTime", m.sentTime);
    }

    /** A group message; the sender must be the account itself or one of its family members. */
    private JsonObject send(Req r) {
        Store.Account g = group(r.need("groupId"));
        String sender = r.need("senderId");
        if (!s.isGroupMember(g, sender)) throw fail(sender + " is not a member of group " + g.kedDeviceSn);
        String text = r.need("text");
        return message(s.addMessage(g.kedDeviceSn, sender, text, System.currentTimeMillis()));
    }

    /** Messages of a group with id greater than "after" (default 0), oldest first. */
    private JsonArray messages(Req r) {
        Store.Account g = group(r.need("groupId"));
        int after = toInt(r.get("after", "0"), "after");
        JsonArray out = new JsonArray();
        for (Store.Message m : s.messages) {
            if (m.groupId.equals(g.kedDeviceSn) && m.id > after) out.add(message(m));
        }
        return out;
    }

    /** The chat user of a rongToken (from login): id = unique code, and its group. */
    private JsonObject user(Req r) {
        Store.Account a = s.accountByRongToken(r.need("token"));
        if (a == null) throw fail("Unknown chat token");
        JsonArray groups = new JsonArray();
        groups.add(a.kedDeviceSn);
        return obj("userId", a.kedDeviceSn, "name", a.nickname, "portrait", a.headPortrait, "groups", groups);
    }

    /** Groups a chat user belongs to (its own, and the families it is a member of). */
    private JsonArray groups(Req r) {
        String user = r.need("userId");
        JsonArray out = new JsonArray();
        for (Store.Account a : s.accounts.values()) {
            if (s.isGroupMember(a, user)) out.add(obj("groupId", a.kedDeviceSn, "name", a.nickname, "members", members(a)));
        }
        return out;
    }

    /** Everything the server keeps for one account (by kedDeviceSn or username), for checks. */
    private JsonObject account(Req r) {
        Store.Account a = r.get("kedDeviceSn") != null ? group(r.get("kedDeviceSn")) : s.accountByLogin(r.need("username"));
        if (a == null) throw fail("No account named " + r.get("username"));
        JsonArray reminders = new JsonArray();
        for (Store.Reminder x : a.reminders) {
            reminders.add(obj("id", x.id, "title", x.title, "remindTime", x.remindTime, "remindTimeUTC", x.remindTimeUTC, "type", x.type));
        }
        JsonObject health = new JsonObject();
        a.health.forEach((kind, m) -> health.addProperty(kind, m.size()));
        JsonObject manual = new JsonObject();
        a.manual.forEach((type, m) -> manual.add(String.valueOf(type), m));
        JsonArray sos = new JsonArray(), gps = new JsonArray(), bracelets = new JsonArray();
        a.sos.forEach(sos::add);
        a.gps.forEach(gps::add);
        a.bracelets.forEach(bracelets::add);
        long sessions = s.sessions.values().stream().filter(a.kedDeviceSn::equals).count();
        return obj("kedDeviceSn", a.kedDeviceSn, "did", a.did, "phone", a.phone, "email", a.email,
                "hasPassword", a.passwordHash != null, "newsletter", a.newsletter, "nickname", a.nickname,
                "unit", a.unit, "stepTarget", a.stepTarget, "headPortrait", a.headPortrait, "rongToken", a.rongToken,
                "profile", obj("humanName", a.humanName, "humanSex", a.humanSex, "humanBirthday", a.humanBirthday,
                        "humanHeight", a.humanHeight, "humanWeight", a.humanWeight),
                "familyBound", a.familyBound, "members", members(a), "bracelets", bracelets,
                "reminders", reminders, "healthRecords", health, "manual", manual, "sos", sos, "gps", gps,
                "sessions", sessions);
    }
}
