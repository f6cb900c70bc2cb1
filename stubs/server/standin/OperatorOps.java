// Stand-in for the app's server: what the operator makes (menus, sponsors, plug-ins, festivals,
// billboard, announcements, merchants) and the promotions users hold.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Req.code;
import static standin.Req.one;

final class OperatorOps {
    private OperatorOps() { }

    static void register(Map<String, StandInServer.Op> m) {
        m.put("G92", r -> {   // event menus of a page
            r.viewer("UserId");
            return all(r, "eventMenus", "PageId", r.i("PageId", 1));
        });
        m.put("G13", r -> {   // sponsors by Type and Cat (0 = all)
            r.peek();
            JsonArray a = new JsonArray();
            for (JsonElement e : r.s.list("sponsors")) {
                JsonObject o = e.getAsJsonObject();
                int cat = r.i("Cat", 0);
                if (o.get("Type").getAsInt() == r.i("Type", 1) && (cat == 0 || o.get("Cat").getAsInt() == cat)) a.add(r.s.localize(o, r.lang()));
            }
            return a.size() == 0 ? code(2, "No sponsors") : a;
        });
        m.put("G93", r -> {
            r.viewer("UserId");
            return all(r, "festivals", null, 0);
        });
        m.put("G107", r -> {  // billboard slides
            r.peek();
            JsonArray a = all(r, "buildboard", null, 0);
            for (JsonElement e : a) if (e.getAsJsonObject().has("Id")) e.getAsJsonObject().addProperty("LangType", r.lang());
            return a;
        });
        m.put("G100", r -> {  // plug-in search
            r.viewer("UserId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : r.s.list("plugins")) {
                JsonObject o = plugin(r, e);
                if (r.matches(o.get("Name").getAsString(), o.get("Description").getAsString(), o.get("PluginPackageNm").getAsString())) rows.add(o);
            }
            return r.page(rows, 10);
        });
        m.put("G103", r -> {
            r.viewer("UserId");
            for (JsonElement e : r.s.list("plugins"))
                if (e.getAsJsonObject().get("id").getAsInt() == r.i("Id", -1)) return one(plugin(r, e));
            return code(2, "Unknown plug-in");
        });
        m.put("G111", r -> {
            r.viewer("UserId");
            for (JsonElement e : r.s.list("plugins"))
                if (e.getAsJsonObject().get("PluginPackageNm").getAsString().equals(r.str("PluginPackageNm"))) return one(plugin(r, e));
            return code(2, "Unknown plug-in");
        });

        m.put("G64", r -> {   // announcements
            Store.User u = r.viewer("UserId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : tips(r, u)) if (r.matches(o.get("Description").getAsString())) rows.add(o);
            return r.page(rows, 10);
        });
        m.put("G77", r -> {
            Store.User u = r.viewer("UserId");
            for (JsonObject o : tips(r, u)) if (o.get("Id").getAsInt() == r.i("TipsId", -1)) return one(o);
            return code(2, "Unknown announcement");
        });
        m.put("G52", r -> {   // announcements not yet notified
            Store.User u = r.user("UserId");
            JsonArray a = new JsonArray();
            for (JsonObject o : tips(r, u)) if (o.get("Status").getAsInt() != 12 && o.get("Expired").getAsInt() == 1) a.add(o);
            return a.size() == 0 ? code(2, "Nothing new") : a;
        });
        m.put("G59", r -> AccountOps.count("TipsCount", tips(r, r.viewer("UserId")).size()));
        m.put("P22", r -> {   // 12 notified, 14 removed
            Store.User u = r.user("UserId");
            int status = r.i("Status", 0);
            boolean known = false;
            for (JsonObject o : tips(r, u)) known |= o.get("Id").getAsInt() == r.i("Id", -1);
            if (!known || (status != 12 && status != 14)) return code(2, "Unknown announcement");
            r.s.tipStatus.put(u.id + "|" + r.i("Id", -1), status);
            return code(1, status == 14 ? "Announcement removed" : "Announcement notified");
        });

        m.put("G124", r -> {  // partner merchants with my member card
            Store.User u = r.viewer("UserId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : r.s.list("merchants")) {
                JsonObject o = r.s.localize(e.getAsJsonObject(), r.lang());
                o.addProperty("Status", 1);
                o.addProperty("StatusDesc", u == null ? "Log in to get your card" : "Active member");
                o.addProperty("CardNo", u == null ? "" : o.get("CardPrefix").getAsString() + "-" + u.id);
                o.addProperty("ExpiredDt", Store.fmt((u == null ? Store.now() : u.joined) + 2 * 365 * Store.DAY));
                rows.add(o);
            }
            return r.page(rows, 5);
        });
        m.put("G63", r -> {   // my promotions
            Store.User u = r.user("UserId");
            List<JsonObject> rows = new ArrayList<>();
            List<Store.Holding> list = new ArrayList<>(r.s.holdings.values());
            for (int k = list.size() - 1; k >= 0; k--) {
                Store.Holding h = list.get(k);
                if (!h.userId.equals(u.id) || h.status == 14) continue;
                JsonObject pr = r.s.localize(h.promo, r.lang());
                if (!r.matches(pr.get("Title").getAsString(), pr.get("Description").getAsString())) continue;
                Store.User b = r.s.users.get(pr.get("MerchantId").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("Reference", h.ref);
                o.addProperty("Title", pr.get("Title").getAsString());
                o.addProperty("Description", pr.get("Description").getAsString());
                o.addProperty("Image", pr.get("Image").getAsString());
                o.addProperty("SurpriseType", pr.get("SurpriseType").getAsInt());
                o.addProperty("QRReq", pr.get("QRReq").getAsInt());
                o.addProperty("IsDefault", 0);
                o.addProperty("ReceiveDt", Store.fmt(h.received));
                o.addProperty("ExpiredDt", Store.fmt(h.expires));
                o.addProperty("Ago", Store.ago(h.received));
                o.addProperty("Expired", h.expires > Store.now() ? 1 : 0);
                o.addProperty("Status", h.status);
                o.addProperty("Company", b.title());
                o.addProperty("Address", b.address);
                o.addProperty("Contact", b.contact);
                o.addProperty("AvatarUrl", r.s.abs(b.avatar));
                o.addProperty("Longtitude", b.lng);
                o.addProperty("latitude", b.lat);
                rows.add(o);
            }
            return r.page(rows, 5);
        });
        m.put("P40", r -> {   // does the scanned merchant QR belong to this promotion's merchant
            Store.User u = r.user(null);
            Store.Holding h = r.s.holdings.get(r.str("Reference"));
            if (h == null || !h.userId.equals(u.id)) return code(2, "Unknown promotion");
            Store.User b = r.s.users.get(h.promo.get("MerchantId").getAsString());
            if (!b.qrToken.equals(r.str("QRCode"))) return code(2, "This QR code is not this merchant's");
            h.qrChecked = true;
            return AccountOps.count("IsValidQRCode", 1);
        });
        m.put("P12", r -> {   // 15 redeem (once; after P40 when QRReq) or 14 remove
            Store.User u = r.user("UserId");
            Store.Holding h = r.s.holdings.get(r.str("Reference"));
            int status = r.i("Status", 0);
            if (h == null || !h.userId.equals(u.id) || h.status == 14) return code(2, "Unknown promotion");
            if (status == 14) {
                h.status = 14;
                return code(1, "Promotion removed");
            }
            if (status != 15 || h.status == 15 || h.expires <= Store.now()) return code(2, "This promotion cannot be redeemed");
            if (h.promo.get("QRReq").getAsInt() == 1 && !h.qrChecked) return code(2, "Scan the merchant's QR code first");
            h.status = 15;
            return code(1, "Promotion redeemed");
        });
        m.put("G26", r -> AccountOps.count("SurpriseCount", surprises(r.s, r.viewer("UserId"))));
    }

    /** Every seed item of a list (where key, if given, equals value), in the request's language. */
    private static JsonArray all(Req r, String list, String key, int value) {
        JsonArray a = new JsonArray();
        for (JsonElement e : r.s.list(list))
            if (key == null || e.getAsJsonObject().get(key).getAsInt() == value) a.add(r.s.localize(e.getAsJsonObject(), r.lang()));
        return a.size() == 0 ? code(2, "No records") : a;
    }

    private static JsonObject plugin(Req r, JsonElement e) {
        JsonObject o = r.s.localize(e.getAsJsonObject(), r.lang());
        o.addProperty("AppStatus", 1);
        return o;
    }

    /** The announcements a user (null = guest) sees: not removed by them, newest first. */
    static List<JsonObject> tips(Req r, Store.User u) {
        List<JsonObject> rows = new ArrayList<>();
        JsonArray list = r.s.list("announcements");
        for (int k = list.size() - 1; k >= 0; k--) {
            JsonObject o = r.s.localize(list.get(k).getAsJsonObject(), r.lang());
            int status = u == null ? 1 : r.s.tipStatus.getOrDefault(u.id + "|" + o.get("Id").getAsInt(), 1);
            if (status == 14) continue;
            long received = Store.now() - o.get("ageDays").getAsInt() * Store.DAY;
            o.addProperty("Status", status);
            o.addProperty("ReceiveDt", Store.fmt(received));
            o.addProperty("Expired", received + o.get("lifeDays").getAsInt() * Store.DAY > Store.now() ? 1 : 0);
            rows.add(o);
        }
        return rows;
    }

    /** Promotions the user holds that can still be redeemed. */
    static int surprises(Store s, Store.User u) {
        int n = 0;
        if (u != null) for (Store.Holding h : s.holdings.values())
            if (h.userId.equals(u.id) && h.status == 1 && h.expires > Store.now()) n++;
        return n;
    }
}
