// Stand-in for the app's server: the in-memory store, seeded from stubs/seed.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Everything the server knows. Callers hold the store's lock while they read or change it. */
final class Store {
    static final long DAY = 86_400_000L;
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    static final class User {
        String id, email, password = "", purpose = "BASIC", name = "", company = "", address = "", area = "", contact = "",
                lang = "EN", compRegNo = "", avatar = "", webName = "", qrToken = "", about = "", video = "", fbId = "",
                lastTopupItem = "";
        int country = 1, gender = 3, cat, credit, subscribedPlan, resetRequests;
        double lat, lng;
        boolean verified, verifyRequested, recommended, holdsPromotions;   // seed: holdsPromotions gets the seed's promotions
        long joined, subscribedUntil, lastTopup;
        List<String> gallery = new ArrayList<>();

        boolean business() { return purpose.equals("BUSINESS"); }
        String title() { return business() && !company.isEmpty() ? company : name; }
    }

    static final class Post {
        String ref, userId, title = "", description = "", address = "", link = "", info = "", tag1 = "", tag2 = "";
        double uPrice, oPrice, lat, lng;
        int cat, prog, cond, festival, surprise, detReq = 1, recom = 1, views, status = 1, avail = 1, ageDays, lifeDays = 30;
        long created, expires;
        List<String> images = new ArrayList<>();
        Map<Integer, Integer> boosts = new HashMap<>();        // seed only: rank type -> days from now
        Map<Integer, Long> boostUntil = new HashMap<>();        // rank type (1 home, 2 top, 4 urgent) -> end
        Map<Integer, Integer> boostDuration = new HashMap<>();  // rank type -> days bought
    }

    static final class Msg { int id, type; String senderId, content; long at; }

    /** A conversation of an initiator with a post's owner (the provider) about one post. */
    static final class Conv {
        int id; String ref, initId, providerId;
        boolean initUnread, providerUnread, initNotify, providerNotify, initDeleted, providerDeleted;
        List<Msg> msgs = new ArrayList<>();
        long last() { return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).at; }
    }

    static final class Review { int id; String ref, writerId, content; double rating; long at; }

    /** A promotion of the seed held by one user. */
    static final class Holding { String ref, userId; JsonObject promo; int status = 1; long received, expires; boolean qrChecked; }

    final int port;
    final String base;
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Conv> convs = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Set<String> follows = new LinkedHashSet<>();        // userId|followId
    final Map<String, Long> bookmarks = new LinkedHashMap<>(); // userId|reference -> added
    final Map<String, Holding> holdings = new LinkedHashMap<>();
    final Map<String, Integer> tipStatus = new HashMap<>();    // userId|announcementId -> status
    final Set<String> usedCards = new HashSet<>();
    final Map<String, String> sessions = new HashMap<>();      // userId -> token
    final Map<String, byte[]> images = new HashMap<>();        // /images/<name>
    final Map<String, byte[]> content = new HashMap<>();       // /content/<path> named by the seed
    int nextUser = 2001, nextPost = 5001, nextConv = 1, nextMsg = 1, nextReview = 1, nextHolding = 1, nextImage = 1, nextSearch = 1;

    Store(int port, String seedText) {
        this.port = port;
        this.base = "http://localhost:" + port;
        this.seed = JsonParser.parseString(seedText).getAsJsonObject();
        Gson gson = new Gson();
        long now = now();
        collectContent(seed);
        List<User> us = gson.fromJson(seed.get("users"), new TypeToken<List<User>>() { }.getType());
        for (User u : us) {
            u.joined = now - 365 * DAY;
            addUser(u, u.holdsPromotions);
        }
        List<Post> ps = gson.fromJson(seed.get("posts"), new TypeToken<List<Post>>() { }.getType());
        for (Post p : ps) {
            p.created = now - p.ageDays * DAY;
            p.expires = p.created + p.lifeDays * DAY;
            for (Map.Entry<Integer, Integer> b : p.boosts.entrySet()) {
                p.boostUntil.put(b.getKey(), now + b.getValue() * DAY);
                p.boostDuration.put(b.getKey(), b.getValue());
            }
            posts.put(p.ref, p);
        }
    }

    static long now() { return System.currentTimeMillis(); }
    static String fmt(long t) { return FMT.format(Instant.ofEpochMilli(t)); }

    static String ago(long t) {
        long m = Math.max(0, now() - t) / 60_000;
        if (m < 1) return "Just now";
        if (m < 60) return m + (m == 1 ? " minute ago" : " minutes ago");
        if (m < 1440) return m / 60 + (m / 60 == 1 ? " hour ago" : " hours ago");
        return m / 1440 + (m / 1440 == 1 ? " day ago" : " days ago");
    }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    /** Site-relative seed URLs become absolute on this server. */
    String abs(String url) { return url != null && url.startsWith("/") ? base + url : url == null ? "" : url; }

    /** A seed text is either a string or an object with one text per language (EN, BM, CN). */
    static String text(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has(lang) ? o.get(lang).getAsString() : o.has("EN") ? o.get("EN").getAsString() : "";
    }

    /** A copy of a seed item in the language asked for, with its URLs made absolute. */
    JsonObject localize(JsonObject item, String lang) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject() && v.getAsJsonObject().has("EN")) o.addProperty(e.getKey(), text(v, lang));
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) o.addProperty(e.getKey(), abs(v.getAsString()));
            else o.add(e.getKey(), v.deepCopy());
        }
        return o;
    }

    JsonArray list(String name) { return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray(); }

    /** Every /content/ path the seed names gets a small solid PNG. */
    private void collectContent(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) collectContent(c.getValue());
        else if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) collectContent(c);
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("/content/") && e.getAsString().endsWith(".png"))
            content.put(e.getAsString(), Png.solid(160, 120, Png.colour(e.getAsString())));
    }

    // ---- users

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Files a new or seeded user: id, web name, QR images; a new user also gets the seed's promotions. */
    void addUser(User u, boolean promotions) {
        if (u.id == null || u.id.isEmpty()) u.id = String.valueOf(nextUser++);
        if (u.joined == 0) u.joined = now();
        if (u.webName.isEmpty()) {
            String w = u.email.replaceAll("@.*", "").replaceAll("[^A-Za-z0-9]", "").toLowerCase();
            u.webName = w.isEmpty() ? "user" + u.id : w;
            for (User o : users.values()) if (o.webName.equalsIgnoreCase(u.webName)) u.webName = u.webName + u.id;
        }
        if (u.business()) qrCode(u);
        images.put("card-" + u.id + ".png", Png.qr(u.id, 160, 100));
        users.put(u.id, u);
        if (promotions) for (JsonElement e : list("promotions")) {
            JsonObject pr = e.getAsJsonObject();
            Holding h = new Holding();
            h.ref = "PM" + (nextHolding++);
            h.userId = u.id;
            h.promo = pr;
            h.received = now();
            h.expires = h.received + pr.get("lifeDays").getAsInt() * DAY;
            holdings.put(h.ref, h);
        }
    }

    /** A business's QR token, made once, and its QR image: the code that P40 and P41 check. */
    void qrCode(User u) {
        if (u.qrToken.isEmpty()) u.qrToken = "QR-" + u.id + "-" + token().substring(0, 6).toUpperCase();
        images.put("qr-" + u.id + ".png", Png.qr(u.qrToken, 120, 120));
    }

    boolean subscribed(User u) { return u.subscribedUntil > now(); }

    JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", u.id);
        o.addProperty("Email", u.email);
        o.addProperty("Lang", u.lang);
        o.addProperty("GenderIndex", Math.max(0, Math.min(2, u.gender - 1)));
        o.addProperty("CountryIndex", Math.max(0, Math.min(3, u.country - 1)));
        o.addProperty("Credit", u.credit);
        o.addProperty("Area", u.area);
        o.addProperty("JoinDt", fmt(u.joined));
        o.addProperty("Sorting", 1);
        o.addProperty("Sound", 1);
        o.addProperty("Latitude", u.lat);
        o.addProperty("Longtitude", u.lng);
        o.addProperty("Company", u.company);
        o.addProperty("Currency", currency(u));
        o.addProperty("ValidUseDt", subscribed(u) ? fmt(u.subscribedUntil) : "");
        o.addProperty("Distance", 0);
        o.addProperty("Contact", u.contact);
        o.addProperty("Name", u.name);
        o.addProperty("AvatarUrl", abs(u.avatar));
        o.addProperty("Status", 1);
        o.addProperty("Category", u.cat);
        o.addProperty("Address", u.address);
        o.addProperty("Purpose", u.purpose);
        if (u.business()) o.addProperty("CompRegNo", u.compRegNo);
        else o.addProperty("CompRegNo", u.compRegNo.matches("\\d+") ? Integer.parseInt(u.compRegNo) : 0);
        o.addProperty("IsVerified", u.verified ? 1 : 0);
        o.addProperty("IsSubscribeShake", subscribed(u) ? 1 : 0);
        o.addProperty("IsSubscribe", subscribed(u) ? 1 : 0);
        o.addProperty("UpdateReq", "N");
        o.addProperty("WebName", u.webName);
        o.addProperty("QRToken", base + "/images/qr-" + u.id + ".png");
        o.addProperty("PromoCardQR", base + "/images/card-" + u.id + ".png");
        return o;
    }

    static String currency(User u) { return u == null ? "RM" : u.country == 2 ? "S$" : u.country == 3 ? "NT$" : "RM"; }

    /** A business (or any user) as the app's Followed object, seen by viewer (null = guest). */
    JsonObject followed(User b, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("FollowId", b.id);
        o.addProperty("Name", b.title());
        o.addProperty("Email", b.email);
        o.addProperty("AvatarUrl", abs(b.avatar));
        o.addProperty("Contact", b.contact);
        o.addProperty("Description", b.about);
        int count = 0;
        for (String f : follows) if (f.endsWith("|" + b.id)) count++;
        o.addProperty("FollowCount", count);
        o.addProperty("IsFollowed", viewer != null && follows.contains(viewer.id + "|" + b.id) ? 1 : 0);
        for (int i = 0; i < b.gallery.size() && i < 10; i++) o.addProperty("ImgUrl" + (i + 1), abs(b.gallery.get(i)));
        if (!b.video.isEmpty()) o.addProperty("VideoUrl1", abs(b.video));
        o.addProperty("EnableFollow", b.business() ? 1 : 0);
        o.addProperty("IsVerified", b.verified ? 1 : 0);
        o.addProperty("Purpose", b.purpose);
        o.addProperty("CompRegNo", b.compRegNo);
        o.addProperty("Address", b.address);
        o.addProperty("Longtitude", b.lng);
        o.addProperty("Latitude", b.lat);
        return o;
    }

    // ---- posts

    static boolean expired(Post p) { return p.expires <= now(); }
    static boolean boosted(Post p, int type) { Long t = p.boostUntil.get(type); return t != null && t > now(); }
    static boolean boosted(Post p) { return boosted(p, 1) || boosted(p, 2) || boosted(p, 4); }
    boolean live(Post p) { return p.status == 1 && !expired(p); }
    /** The price a buyer pays: the offer price when there is one, else the usual price. */
    static double price(Post p) { return p.oPrice > 0 ? p.oPrice : p.uPrice; }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    double rating(String ref) {
        double sum = 0; int n = 0;
        for (Review r : reviews) if (r.ref.equals(ref)) { sum += r.rating; n++; }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** A post as the app's Post object; lat/lng (0 = unknown) give its Distance. */
    JsonObject post(Post p, User viewer, double lat, double lng) {
        User owner = users.get(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("Reference", p.ref);
        o.addProperty("Title", p.title);
        o.addProperty("Description", p.description);
        o.addProperty("Currency", currency(owner));
        // UPrice is the usual price and OPrice the lower offer price; a price of 0 is not given.
        if (p.uPrice > 0) o.addProperty("UPrice", p.uPrice);
        if (p.oPrice > 0) o.addProperty("OPrice", p.oPrice);
        if (p.oPrice > 0 && p.uPrice > p.oPrice) o.addProperty("SavePrice", Math.round((p.uPrice - p.oPrice) * 100) / 100.0);
        o.addProperty("Distance", lat != 0 && lng != 0 && (p.lat != 0 || p.lng != 0) ? Math.round(km(lat, lng, p.lat, p.lng) * 100) / 100.0 : 0);
        o.addProperty("Urgent", boosted(p, 4) ? "Y" : "N");
        o.addProperty("PostDt", fmt(p.created));
        o.addProperty("PostExpDt", fmt(p.expires));
        o.addProperty("PostToGo", Math.max(0, (p.expires - now() + DAY - 1) / DAY));
        o.addProperty("Ago", ago(p.created));
        for (int i = 0; i < p.images.size() && i < 6; i++) o.addProperty(i == 0 ? "Image" : "Image" + (i + 1), abs(p.images.get(i)));
        o.addProperty("ImgUrl1T", p.images.isEmpty() ? "" : abs(p.images.get(0)));
        o.addProperty("Programme", p.prog);
        o.addProperty("Longtitude", p.lng);
        o.addProperty("Latitude", p.lat);
        o.addProperty("latitude", p.lat);
        o.addProperty("Address", p.address);
        o.addProperty("TotalView", p.views);
        int unread = 0;
        if (viewer != null && viewer.id.equals(p.userId))
            for (Conv c : convs.values()) if (c.ref.equals(p.ref) && c.providerUnread && !c.providerDeleted) unread++;
        o.addProperty("UnReadMsgCount", unread);
        o.addProperty("UserId", p.userId);
        o.addProperty("FollowId", p.userId);
        o.addProperty("Link", abs(p.link));
        o.addProperty("Info", p.info);
        o.addProperty("DetReq", p.detReq);
        o.addProperty("Expired", expired(p) ? 0 : 1);
        o.addProperty("HomeRankValid", boosted(p, 1) ? 1 : 0);
        o.addProperty("TopRankValid", boosted(p, 2) ? 1 : 0);
        o.addProperty("UrgentRankValid", boosted(p, 4) ? 1 : 0);
        o.addProperty("IsBoosted", boosted(p) ? 1 : 0);
        o.addProperty("IsAvail", p.avail);
        o.addProperty("Rating", rating(p.ref));
        o.addProperty("Tag1", p.tag1);
        o.addProperty("Tag2", p.tag2);
        o.addProperty("FestivalDesc", festival(p.festival, owner == null ? "EN" : owner.lang));
        o.addProperty("Cond", p.cond);
        int total = 0;
        for (Post q : posts.values()) if (q.userId.equals(p.userId) && live(q)) total++;
        o.addProperty("TotalPost", total);
        if (owner != null) {
            o.addProperty("Email", owner.email);
            o.addProperty("Company", owner.company);
            o.addProperty("Name", owner.name);
            o.addProperty("Contact", owner.contact);
            o.addProperty("AvatarUrl", abs(owner.avatar));
            o.addProperty("IsVerified", owner.verified ? 1 : 0);
            o.addProperty("Purpose", owner.purpose);
        }
        return o;
    }

    String festival(int value, String lang) {
        for (JsonElement e : list("festivals"))
            if (e.getAsJsonObject().get("Value").getAsInt() == value) return text(e.getAsJsonObject().get("Name"), lang);
        return "";
    }

    // ---- messages

    JsonObject message(Conv c, Msg m) {
        Post p = posts.get(c.ref);
        User sender = users.get(m.senderId);
        JsonObject o = new JsonObject();
        o.addProperty("MsgId", c.id);
        o.addProperty("MsgHistoryId", m.id);
        o.addProperty("Reference", c.ref);
        o.addProperty("ImgUrl1T", p == null || p.images.isEmpty() ? "" : abs(p.images.get(0)));
        o.addProperty("Title", p == null ? "" : p.title);
        o.addProperty("Ago", ago(m.at));
        o.addProperty("SenderDt", fmt(m.at));
        o.addProperty("Content", m.content);
        o.addProperty("SenderId", m.senderId);
        o.addProperty("SenderName", sender == null ? "" : sender.name);
        o.addProperty("SenderAvatar", sender == null ? "" : abs(sender.avatar));
        o.addProperty("InitReadFlag", c.initUnread ? 1 : 0);
        o.addProperty("ProviderReadFlag", c.providerUnread ? 1 : 0);
        o.addProperty("MsgType", m.type);
        o.addProperty("InitId", c.initId);
        o.addProperty("ProviderId", c.providerId);
        o.addProperty("ReceiveId", m.senderId.equals(c.initId) ? c.providerId : c.initId);
        o.addProperty("PostOwnerId", c.providerId);
        o.addProperty("Expired", p == null || p.status != 1 || expired(p) ? 1 : 0);
        return o;
    }
}
