// Stand-in for the app's server: posts (write, boost, status), searches and the watch list.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.Req.code;
import static standin.Req.one;

final class PostOps {
    private PostOps() { }

    static void register(Map<String, StandInServer.Op> m) {
        m.put("P02", r -> {   // write a post
            Store.User u = r.user("UserId");
            if (r.str("Title").isEmpty()) return code(2, "A title is required");
            Store.Post p = new Store.Post();
            p.userId = u.id;
            p.title = r.str("Title");
            p.description = r.str("Description");
            p.uPrice = r.d("UPrice", 0);
            p.oPrice = r.d("OPrice", 0);
            p.cat = r.i("Cat", 0);
            p.prog = r.i("Prog", 0);
            p.lng = r.d("LongTT", 0);
            p.lat = r.d("LaTT", 0);
            p.cond = r.i("Cond", 0);
            p.festival = r.i("Festival", 0);
            p.surprise = r.i("Surprise", 0);
            p.address = r.str("Address");
            p.detReq = r.i("DetReq", 1);
            p.recom = r.i("Recom", 1);
            for (int n = 1; !r.str("Url" + n).isEmpty(); n++) p.images.add(r.str("Url" + n));
            List<JsonObject> boosts = boosts(r, p.prog);
            if (boosts == null) return code(2, "Unknown boost package");
            if (!boosts.isEmpty() && !r.s.subscribed(u)) return code(5, "Boosting needs a subscription");
            p.ref = "AD" + (r.s.nextPost++);
            p.created = Store.now();
            p.expires = p.created + 30 * Store.DAY;
            apply(p, boosts);
            r.s.posts.put(p.ref, p);
            JsonObject o = Req.status(1, "Post submitted");
            o.addProperty("Reference", p.ref);
            return one(o);
        });
        m.put("P03", r -> {   // boost a post
            Store.Post p = own(r);
            List<JsonObject> boosts = boosts(r, p.prog);
            if (boosts == null || boosts.isEmpty()) return code(2, "Choose a boost package");
            if (!r.s.subscribed(r.session)) return code(5, "Boosting needs a subscription");
            if (!r.s.live(p)) return code(2, "Only a live post can be boosted");
            apply(p, boosts);
            return code(1, "Post boosted");
        });
        m.put("P10", r -> {   // post status (7 = deleted)
            Store.Post p = own(r);
            if (r.i("Status", 0) != 7) return code(2, "Unknown status");
            p.status = 7;
            return code(1, "Post removed");
        });
        m.put("P18", r -> {   // re-activate an expired post
            Store.Post p = own(r);
            if (!Store.expired(p)) return code(2, "This post has not expired");
            p.created = Store.now();
            p.expires = p.created + 30 * Store.DAY;
            return code(1, "Post re-activated for 30 days");
        });
        m.put("P19", r -> {   // sold / available again
            Store.Post p = own(r);
            p.avail = p.avail == 1 ? 0 : 1;
            return code(1, p.avail == 1 ? "Marked available" : "Marked done");
        });
        m.put("G25", r -> {   // one post; none (an empty list) when it is unknown or removed
            Store.User v = r.viewer("UserId");
            Store.Post p = r.s.posts.get(r.str("Reference"));
            if (p == null || p.status != 1) return new JsonArray();
            if (v == null || !v.id.equals(p.userId)) p.views++;
            return one(r.s.post(p, v, 0, 0));
        });
        m.put("G31", r -> {   // a post's current boosts
            r.viewer("UserId");
            Store.Post p = r.s.posts.get(r.str("Reference"));
            if (p == null || p.status != 1) return code(2, "This post is not available");
            JsonObject o = new JsonObject();
            String[] names = {"HomeRank", "TopRank", null, "UrgentRank"};
            for (int t : new int[] {1, 2, 4}) {
                boolean on = Store.boosted(p, t);
                o.addProperty(names[t - 1], on ? "YES" : "NO");
                if (on) {
                    o.addProperty(names[t - 1] + "ExpDate", Store.fmt(p.boostUntil.get(t)));
                    o.addProperty(names[t - 1] + "Duration", p.boostDuration.get(t));
                    o.addProperty(names[t - 1] + "Valid", 1);
                }
            }
            return one(o);
        });
        m.put("G61", r -> {   // my posts
            Store.User u = r.user("UserId");
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post p : r.s.posts.values())
                if (p.userId.equals(u.id) && p.status == 1 && r.matches(p.title, p.description)
                        && (r.i("Expired", 0) == 0 || Store.expired(p)) && (r.i("Boosted", 0) == 0 || Store.boosted(p))) list.add(p);
            int sort = r.i("SortType", 2);
            Comparator<Store.Post> c = sort == 3 ? Comparator.comparingInt((Store.Post p) -> p.views).reversed()
                    : Comparator.comparingLong((Store.Post p) -> p.created);
            list.sort(sort == 2 ? c.reversed() : c);
            return r.page(rows(r, list, u, 0, 0), 30);
        });
        m.put("G78", PostOps::search);   // public search; also what the event menus name
        m.put("G122", r -> {  // privileges: the public search on programme 32
            r.p.addProperty("Prog", 32);
            return search(r);
        });
        m.put("G80", r -> {   // other posts of a user
            Store.User v = r.viewer("UserId");
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post p : r.s.posts.values()) if (p.userId.equals(r.str("FollowId")) && r.s.live(p)) list.add(p);
            list.sort(Comparator.comparingLong((Store.Post p) -> p.created).reversed());
            return r.page(rows(r, list, v, 0, 0), 5);
        });
        m.put("G108", r -> {  // items a business recommends
            Store.User v = r.viewer("UserId");
            return r.page(rows(r, board(r, true), v, 0, 0), 5);
        });
        m.put("G116", r -> {  // a user board's posts
            Store.User v = r.viewer("UserId");
            return r.page(rows(r, board(r, false), v, 0, 0), 10);
        });
        m.put("P16", r -> {   // add to watch list
            Store.User u = r.user("UserId");
            Store.Post p = r.s.posts.get(r.str("Reference"));
            if (p == null || p.status != 1) return code(2, "This post is not available");
            if (p.userId.equals(u.id)) return code(2, "This is your own post");
            if (r.s.bookmarks.putIfAbsent(u.id + "|" + p.ref, Store.now()) != null) return code(2, "Already in your watch list");
            return code(1, "Added to your watch list");
        });
        m.put("P17", r -> {   // remove from watch list
            Store.User u = r.user("UserId");
            if (r.i("Status", 0) != 7 || r.s.bookmarks.remove(u.id + "|" + r.str("Reference")) == null) return code(2, "Not in your watch list");
            return code(1, "Removed from your watch list");
        });
        m.put("G58", r -> {   // watch list
            Store.User u = r.user("UserId");
            List<JsonObject> rows = new ArrayList<>();
            List<String> keys = new ArrayList<>(r.s.bookmarks.keySet());
            for (int k = keys.size() - 1; k >= 0; k--) {
                String[] key = keys.get(k).split("\\|");
                Store.Post p = r.s.posts.get(key[1]);
                if (!key[0].equals(u.id) || p == null || p.status != 1 || !r.matches(p.title, p.description)) continue;
                JsonObject o = r.s.post(p, u, 0, 0);
                o.addProperty("ImgUrlT", o.get("ImgUrl1T").getAsString());
                o.addProperty("IsRecom", p.recom);
                o.addProperty("IsExpired", Store.expired(p) ? 1 : 0);
                if (p.uPrice == 0) o.remove("UPrice");   // no price: the row shows the contact
                if (p.oPrice == 0) o.remove("OPrice");
                rows.add(o);
            }
            return r.page(rows, 10);
        });
        m.put("G57", r -> {
            Store.User u = r.viewer("UserId");
            int n = 0;
            if (u != null) for (String k : r.s.bookmarks.keySet()) if (k.startsWith(u.id + "|") && r.s.posts.get(k.substring(k.indexOf('|') + 1)).status == 1) n++;
            return AccountOps.count("WishListCount", n);
        });
    }

    /** The logged-in user's own post named by Reference. */
    private static Store.Post own(Req r) {
        Store.User u = r.user("UserId");
        Store.Post p = r.s.posts.get(r.str("Reference"));
        if (p == null || p.status != 1 || !p.userId.equals(u.id)) throw new Req.Fail(2, "Not your post");
        return p;
    }

    /** The packages of RankType1..4/Package1..4 that are chosen (Package != 0); null when one is unknown. */
    private static List<JsonObject> boosts(Req r, int prog) {
        List<JsonObject> chosen = new ArrayList<>();
        for (int n = 1; n <= 4; n++) {
            int value = r.i("Package" + n, 0), type = r.i("RankType" + n, 0);
            if (value == 0) continue;
            JsonObject found = null;
            for (JsonElement e : r.s.list("boostPackages")) {
                JsonObject b = e.getAsJsonObject();
                boolean forProg = false;
                for (JsonElement g : b.getAsJsonArray("Programmes")) forProg |= g.getAsInt() == prog;
                if (b.get("value").getAsInt() == value && b.get("Type").getAsInt() == type && forProg) found = b;
            }
            if (found == null) return null;
            chosen.add(found);
        }
        return chosen;
    }

    private static void apply(Store.Post p, List<JsonObject> boosts) {
        for (JsonObject b : boosts) {
            int type = b.get("Type").getAsInt(), days = b.get("Days").getAsInt();
            long from = Math.max(Store.now(), p.boostUntil.getOrDefault(type, 0L));
            p.boostUntil.put(type, from + days * Store.DAY);
            p.boostDuration.put(type, days);
        }
    }

    /** Live posts of FollowId (only the recommended ones when asked), by Cat and Des, newest first. */
    private static List<Store.Post> board(Req r, boolean recommended) {
        List<Store.Post> list = new ArrayList<>();
        int cat = r.i("Cat", 0);
        for (Store.Post p : r.s.posts.values())
            if (p.userId.equals(r.str("FollowId")) && r.s.live(p) && (!recommended || p.recom == 1)
                    && (cat == 0 || p.cat == cat) && r.matches(p.title, p.description)) list.add(p);
        list.sort(Comparator.comparingLong((Store.Post p) -> p.created).reversed());
        return list;
    }

    private static List<JsonObject> rows(Req r, List<Store.Post> list, Store.User v, double lat, double lng) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Post p : list) rows.add(r.s.post(p, v, lat, lng));
        return rows;
    }

    /**
     * Live posts by Cat (0 = all), Prog (0 = all), Des, Festival (0/99 = all), Boost, price range
     * (0 = open), Radius in metres around LaTT/LngTT (0 = anywhere), sorted by SortType: 1 recent,
     * 2 nearest, 3 lower price, 4 higher price, 5 urgent, 6 popular.
     */
    private static JsonArray search(Req r) {
        Store.User v = r.peek();
        int cat = r.i("Cat", 0), prog = r.i("Prog", 0), festival = r.i("Festival", 99), sort = r.i("SortType", 1);
        boolean boost = r.i("Boost", 0) == 1;
        double min = r.d("MinPrice", 0), max = r.d("MaxPrice", 0), radius = r.d("Radius", 0);
        double lat = r.d("LaTT", 0), lng = r.d("LngTT", 0);
        boolean here = lat != 0 || lng != 0;
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : r.s.posts.values()) {
            if (!r.s.live(p) || (cat != 0 && p.cat != cat) || (prog != 0 && p.prog != prog)) continue;
            if (festival != 0 && festival != 99 && p.festival != festival) continue;
            if ((boost && !Store.boosted(p)) || (min > 0 && Store.price(p) < min) || (max > 0 && Store.price(p) > max)) continue;
            if (radius > 0 && here && Store.km(lat, lng, p.lat, p.lng) * 1000 > radius) continue;
            Store.User o = r.s.users.get(p.userId);
            if (!r.matches(p.title, p.description, p.address, o == null ? "" : o.title())) continue;
            list.add(p);
        }
        Comparator<Store.Post> recent = Comparator.comparingLong((Store.Post p) -> p.created).reversed();
        Comparator<Store.Post> c = sort == 2 && here ? Comparator.comparingDouble((Store.Post p) -> Store.km(lat, lng, p.lat, p.lng))
                : sort == 3 ? Comparator.comparingDouble(Store::price)
                : sort == 4 ? Comparator.comparingDouble(Store::price).reversed()
                : sort == 5 ? Comparator.comparingInt((Store.Post p) -> Store.boosted(p, 4) ? 0 : 1)
                : sort == 6 ? Comparator.comparingInt((Store.Post p) -> p.views).reversed()
                : recent;
        list.sort(c.thenComparing(recent));
        return r.page(rows(r, list, v, lat, lng), 10);
    }
}
