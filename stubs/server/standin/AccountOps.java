// Stand-in for the app's server: accounts, sessions, counters, credit, plans and top-up.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static standin.Req.code;
import static standin.Req.okWith;
import static standin.Req.one;

final class AccountOps {
    private AccountOps() { }

    static void register(Map<String, StandInServer.Op> m) {
        m.put("P04", r -> {   // sign up
            String email = r.str("Email"), pwd = r.str("Pwd");
            if (!email.matches("[^@\\s]+@[^@\\s]+") || pwd.isEmpty()) return code(2, "An e-mail and a password are required");
            if (r.s.userByEmail(email) != null) return code(2, "This e-mail is already registered");
            Store.User u = new Store.User();
            u.email = email.toLowerCase();
            u.password = pwd;
            u.purpose = r.str("Purpose").equalsIgnoreCase("Business") ? "BUSINESS" : "BASIC";
            fill(r, u);
            r.s.addUser(u, true);
            return code(1, "Account created for " + u.email);
        });
        m.put("P06", r -> {   // update profile
            Store.User u = r.user("UserId");
            fill(r, u);
            if (!r.str("Pwd").isEmpty()) u.password = r.str("Pwd");
            return okWith(r.s.profile(u), "Profile updated");
        });
        m.put("P08", r -> {   // log in
            Store.User u = r.s.userByEmail(r.str("Email"));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.str("Pwd"))) return code(2, "Invalid e-mail or password");
            return login(r, u);
        });
        m.put("P31", r -> {   // sign in with a social account id (PassCode)
            String email = r.str("Email"), id = r.str("PassCode");
            if (!email.contains("@") || id.isEmpty()) return code(2, "Sign-in failed");
            Store.User u = r.s.userByEmail(email);
            if (u == null) {
                u = new Store.User();
                u.email = email.toLowerCase();
                u.fbId = id;
                u.name = r.str("Nm");
                u.gender = r.i("Gender", 3);
                u.avatar = r.str("AvatarUrl");
                r.s.addUser(u, true);
            } else if (!id.equals(u.fbId)) {
                return code(2, "This e-mail is linked to another sign-in");
            }
            return login(r, u);
        });
        m.put("P09", r -> {   // log out
            boolean had = r.s.sessions.remove(r.str("UserId")) != null;
            return code(1, had ? "Logged out" : "No active session");
        });
        m.put("P14", r -> {   // reset password
            Store.User u = r.s.userByEmail(r.str("Email"));
            if (u == null) return code(2, "No account uses this e-mail");
            u.resetRequests++;
            return code(1, "Password reset instructions were sent to " + u.email);
        });
        m.put("P32", r -> {   // request verification
            Store.User u = r.user("UserId");
            if (u.verified) return code(2, "Your account is already verified");
            u.verifyRequested = true;
            return code(1, "A verification request was sent to " + u.email);
        });
        m.put("P39", r -> {   // upgrade to business
            Store.User u = r.user("UserId");
            if (u.business()) return code(2, "Your account is already a business account");
            u.purpose = "BUSINESS";
            u.compRegNo = "";
            r.s.qrCode(u);
            return okWith(r.s.profile(u), "Your account is now a business account");
        });
        m.put("G01", r -> {   // profile
            Store.User u = r.viewer("UserId");
            return u == null ? code(2, "Not logged in") : one(r.s.profile(u));
        });
        m.put("G114", r -> {  // counters and credit for Me
            Store.User u = r.viewer("UserId");
            JsonObject o = credit(r.s, u);
            o.addProperty("PostCount", posts(r.s, u));
            o.addProperty("MsgCount", TalkOps.conversations(r.s, u, false));
            o.addProperty("MsgUnReadCount", TalkOps.conversations(r.s, u, true));
            o.addProperty("SurpriseCount", OperatorOps.surprises(r.s, u));
            o.addProperty("TipsCount", OperatorOps.tips(r, u).size());
            return one(o);
        });
        m.put("G33", r -> one(credit(r.s, r.viewer("UserId"))));
        m.put("G23", r -> count("PostCount", posts(r.s, r.viewer("UserId"))));
        m.put("G24", r -> {
            Store.User u = r.viewer("UserId");
            JsonObject o = new JsonObject();
            o.addProperty("MsgUnReadCount", TalkOps.conversations(r.s, u, true));
            o.addProperty("MsgCount", TalkOps.conversations(r.s, u, false));
            return one(o);
        });
        m.put("G69", r -> {   // plans
            Store.User u = r.viewer("UserId");
            JsonArray a = new JsonArray();
            for (JsonElement e : r.s.list("plans")) {
                JsonObject o = r.s.localize(e.getAsJsonObject(), r.lang());
                boolean paid = u != null && r.s.subscribed(u) && u.subscribedPlan == o.get("PriceId").getAsInt();
                o.addProperty("IsPayable", paid ? 1 : 0);
                o.addProperty("Status", 1);
                o.addProperty("LangType", r.lang());
                o.addProperty("PostUrl", r.s.base + "/pay");
                o.addProperty("ActionParam", "Pid");
                a.add(o);
            }
            return a.size() == 0 ? code(2, "No plans") : a;
        });
        m.put("P33", r -> {   // top-up with a prepaid card
            Store.User u = r.user("UserId");
            String serial = r.str("Serial").toUpperCase(), security = r.str("Security");
            boolean plan = false;
            for (JsonElement e : r.s.list("plans")) plan |= e.getAsJsonObject().get("PriceId").getAsInt() == r.i("PriceId", -1);
            for (JsonElement e : r.s.list("topupCards")) {
                JsonObject c = e.getAsJsonObject();
                if (plan && c.get("Serial").getAsString().equalsIgnoreCase(serial) && c.get("Security").getAsString().equals(security)
                        && r.s.usedCards.add(serial)) {
                    u.credit += c.get("Credit").getAsInt();
                    u.lastTopup = Store.now();
                    u.lastTopupItem = c.get("ItemNm").getAsString();
                    return code(1, c.get("Credit").getAsInt() + " credit added");
                }
            }
            return code(4, "Invalid or used top-up card");
        });
    }

    private static JsonArray login(Req r, Store.User u) {
        r.s.sessions.putIfAbsent(u.id, Store.token());
        r.session = u;
        return one(r.s.profile(u));
    }

    /** The profile fields that P04 and P06 send. */
    private static void fill(Req r, Store.User u) {
        u.company = r.str("Comp");
        u.address = r.str("Addr");
        u.country = Math.max(1, Math.min(4, r.i("Country", 4)));
        u.area = r.str("Area");
        u.cat = r.i("Cat", 0);
        u.contact = r.str("Contact");
        u.name = r.str("Nm");
        u.gender = Math.max(1, Math.min(3, r.i("Gender", 3)));
        u.avatar = r.str("AvatarUrl");   // the app leaves the key out when the avatar was removed
        u.lng = r.d("Longtitude", 0);
        u.lat = r.d("Latitude", 0);
        String lang = r.str("Lang");
        u.lang = lang.matches("EN|BM|CN") ? lang : "EN";
        u.compRegNo = r.str("CompRegNo");
    }

    static JsonObject credit(Store s, Store.User u) {
        JsonObject o = new JsonObject();
        boolean sub = u != null && s.subscribed(u);
        o.addProperty("Credit", u == null ? 0 : u.credit);
        o.addProperty("ReceiveDt", u == null || u.lastTopup == 0 ? "" : Store.fmt(u.lastTopup));
        o.addProperty("ItemNm", u == null ? "" : u.lastTopupItem);
        o.addProperty("ExpDt", sub ? Store.fmt(u.subscribedUntil) : "");
        o.addProperty("StatusNm", sub ? "SUBSCRIBED" : "");
        o.addProperty("StatusMsg", sub ? "Subscribed until" : "");
        return o;
    }

    private static int posts(Store s, Store.User u) {
        int n = 0;
        if (u != null) for (Store.Post p : s.posts.values()) if (p.userId.equals(u.id) && p.status == 1) n++;
        return n;
    }

    static JsonArray count(String key, int n) {
        JsonObject o = new JsonObject();
        o.addProperty(key, n);
        return one(o);
    }
}
