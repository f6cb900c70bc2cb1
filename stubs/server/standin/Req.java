// Stand-in for the app's server: one API request (params, cookie, acting user) and the reply helpers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Req {
    /** Ends an operation with a status reply. */
    static final class Fail extends RuntimeException {
        final int code;
        private static final long serialVersionUID = 1L;
        Fail(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    final Store s;
    final JsonObject p;
    final Map<String, String> cookie;
    final String op;
    /** The logged-in user the request acted for; the reply then carries a token for the operation. */
    Store.User session;

    Req(Store s, JsonObject p, Map<String, String> cookie) {
        this.s = s;
        this.p = p;
        this.cookie = cookie;
        this.op = str("Operation");
    }

    String str(String k) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    int i(String k, int def) { double v = d(k, Double.NaN); return Double.isNaN(v) ? def : (int) v; }

    /** Numbers come as JSON numbers or as numeric strings. */
    double d(String k, double def) {
        try {
            String v = str(k);
            return v.isEmpty() ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String lang() {
        String l = str("LangType");
        if (l.isEmpty()) l = cookie.getOrDefault("LangType", "");
        return l.equals("BM") || l.equals("CN") ? l : "EN";
    }

    /** The id the request acts for: the body's key, or the Cookie's UserId when the body has no such key. */
    String id(String key) { return key != null && p.has(key) ? str(key) : cookie.getOrDefault("UserId", "").trim(); }

    static boolean guest(String id) { return id.isEmpty() || id.equalsIgnoreCase("Guest"); }

    /**
     * The user a request acts for. A guest gives null. A real id needs a known user with an active
     * session, and a token sent for this operation must be that session's; else code 3.
     */
    Store.User viewer(String key) {
        String id = id(key);
        if (guest(id)) return null;
        Store.User u = s.users.get(id);
        String token = s.sessions.get(id);
        String sent = cookie.getOrDefault(op, "");
        if (u == null || token == null || (!sent.isEmpty() && !sent.equals(token))) throw new Fail(3, "Your session has ended, please log in again");
        return session = u;
    }

    /** For public operations that send no UserId: the Cookie's user when logged in, else null (never a code). */
    Store.User peek() {
        try {
            return viewer(null);
        } catch (Fail f) {
            return null;
        }
    }

    /** Like viewer, for operations only a logged-in user may run: a guest gets code 2. */
    Store.User user(String key) {
        Store.User u = viewer(key);
        if (u == null) throw new Fail(2, "Please log in first");
        return u;
    }

    /** True when every word of the request's Des is found in one of the texts. */
    boolean matches(String... texts) {
        String des = str("Des").toLowerCase(Locale.ROOT);
        if (des.isEmpty()) return true;
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        for (String w : des.split("\\s+")) if (!all.contains(w)) return false;
        return true;
    }

    /**
     * One page of rows by PageIndex (0-based; -1 = all) and MaxRecord; each row carries the search
     * id (the one sent, else a new one). An empty page is code 2.
     */
    JsonArray page(List<JsonObject> rows, int defMax) {
        int max = i("MaxRecord", defMax);
        if (max <= 0) max = defMax;
        int index = i("PageIndex", 0);
        List<JsonObject> part = index < 0 ? rows
                : (long) index * max >= rows.size() ? Collections.<JsonObject>emptyList()
                : rows.subList(index * max, Math.min(rows.size(), index * max + max));
        if (part.isEmpty()) return code(2, "No more records");
        String sid = str("SearchId");
        if (sid.isEmpty()) sid = "S" + (s.nextSearch++);
        JsonArray a = new JsonArray();
        for (JsonObject o : part) {
            o.addProperty("SearchId", sid);
            a.add(o);
        }
        return a;
    }

    static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ReturnCode", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonArray code(int code, String message) { return one(status(code, message)); }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** One object read both as the status (code 1) and as the data item. */
    static JsonArray okWith(JsonObject data, String message) {
        JsonObject o = status(1, message);
        for (Map.Entry<String, JsonElement> e : data.entrySet()) o.add(e.getKey(), e.getValue());
        return one(o);
    }
}
