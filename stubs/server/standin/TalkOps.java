// Stand-in for the app's server: private messages, reviews and follows.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.Req.code;
import static standin.Req.okWith;
import static standin.Req.one;

final class TalkOps {
    private TalkOps() { }

    static void register(Map<String, StandInServer.Op> m) {
        m.put("P25", r -> {   // send a message (MsgId 0 = the sender's conversation about Reference, made if new)
            Store.User u = r.user("InitId");
            if (r.str("Content").isEmpty()) return code(2, "The message is empty");
            Store.Conv c = r.s.convs.get(r.i("MsgId", 0));
            if (c != null && !u.id.equals(c.initId) && !u.id.equals(c.providerId)) return code(2, "Not your conversation");
            if (c == null) {
                Store.Post p = r.s.posts.get(r.str("Reference"));
                if (p == null || p.status != 1) return code(2, "This post is not available");
                if (p.userId.equals(u.id)) return code(2, "This is your own post");
                c = find(r.s, p.ref, u.id);
                if (c == null) {
                    c = new Store.Conv();
                    c.id = r.s.nextConv++;
                    c.ref = p.ref;
                    c.initId = u.id;
                    c.providerId = p.userId;
                    r.s.convs.put(c.id, c);
                }
            }
            Store.Msg msg = new Store.Msg();
            msg.id = r.s.nextMsg++;
            msg.type = r.i("MsgType", 1) == 2 ? 2 : 1;
            msg.senderId = u.id;
            msg.content = r.str("Content");
            msg.at = Store.now();
            c.msgs.add(msg);
            boolean fromInit = u.id.equals(c.initId);
            c.initDeleted = c.providerDeleted = false;
            c.providerUnread |= fromInit;
            c.providerNotify |= fromInit;
            c.initUnread |= !fromInit;
            c.initNotify |= !fromInit;
            return okWith(r.s.message(c, msg), "Message sent");
        });
        m.put("G19", r -> {   // my conversation about a post
            Store.User u = r.user("InitId");
            return read(r, find(r.s, r.str("Reference"), u.id), u);
        });
        m.put("G75", r -> {   // a conversation by id
            Store.User u = r.user("UserId");
            return read(r, r.s.convs.get(r.i("MsgId", 0)), u);
        });
        m.put("G74", r -> {   // my conversations
            Store.User u = r.user("UserId");
            List<Store.Conv> list = new ArrayList<>();
            for (Store.Conv c : r.s.convs.values()) if (side(c, u) != 0 && !deleted(c, u)) list.add(c);
            return inbox(r, list);
        });
        m.put("G73", r -> {   // conversations about my post
            Store.User u = r.user(null);
            Store.Post p = r.s.posts.get(r.str("Reference"));
            if (p == null || !p.userId.equals(u.id)) return code(2, "Not your post");
            List<Store.Conv> list = new ArrayList<>();
            for (Store.Conv c : r.s.convs.values()) if (c.ref.equals(p.ref) && !c.providerDeleted) list.add(c);
            return inbox(r, list);
        });
        m.put("P26", r -> {   // delete a conversation for me
            Store.User u = r.user("UserId");
            Store.Conv c = r.s.convs.get(r.i("MsgId", 0));
            if (c == null || side(c, u) == 0 || r.i("Status", 0) != 7) return code(2, "Not your conversation");
            if (u.id.equals(c.initId)) c.initDeleted = true;
            if (u.id.equals(c.providerId)) c.providerDeleted = true;
            return code(1, "Conversation removed");
        });
        m.put("G72", r -> {   // messages to notify
            Store.User u = r.user("UserId");
            JsonArray a = new JsonArray();
            for (Store.Conv c : r.s.convs.values()) {
                boolean asProvider = u.id.equals(c.providerId) && c.providerNotify;
                boolean asInit = u.id.equals(c.initId) && c.initNotify;
                if ((!asProvider && !asInit) || a.size() >= r.i("MaxRecord", 100)) continue;
                Store.Msg last = c.msgs.get(c.msgs.size() - 1);
                JsonObject o = r.s.message(c, last);
                o.addProperty("IsProviderNotify", asProvider ? 1 : 0);
                o.addProperty("IsInitNotify", asProvider ? 0 : 1);
                o.addProperty("PostAvatar", o.get("ImgUrl1T").getAsString());
                a.add(o);
            }
            return a.size() == 0 ? code(2, "No new messages") : a;
        });
        m.put("P27", r -> {   // message notified
            Store.User u = r.user(null);
            Store.Conv c = r.s.convs.get(r.i("MsgId", 0));
            boolean provider = r.i("IsProvider", 0) == 1;
            if (c == null || !u.id.equals(provider ? c.providerId : c.initId)) return code(2, "Not your conversation");
            if (provider) c.providerNotify = false;
            else c.initNotify = false;
            return code(1, "Notified");
        });

        m.put("G62", r -> {   // reviews of a post
            Store.User v = r.viewer("UserId");
            List<JsonObject> rows = new ArrayList<>();
            for (int k = r.s.reviews.size() - 1; k >= 0; k--) {
                Store.Review rv = r.s.reviews.get(k);
                if (!rv.ref.equals(r.str("Reference"))) continue;
                Store.User w = r.s.users.get(rv.writerId);
                JsonObject o = new JsonObject();
                o.addProperty("Id", rv.id);
                o.addProperty("IsPoster", v != null && v.id.equals(rv.writerId) ? 1 : 0);
                o.addProperty("Rating", rv.rating);
                o.addProperty("AvatarUrl", r.s.abs(w.avatar));
                o.addProperty("Name", w.name);
                o.addProperty("Content", rv.content);
                o.addProperty("WriterId", rv.writerId);
                o.addProperty("WriteDt", Store.fmt(rv.at));
                o.addProperty("Reference", rv.ref);
                o.addProperty("Ago", Store.ago(rv.at));
                rows.add(o);
            }
            return r.page(rows, 4);
        });
        m.put("P20", r -> {   // write a review
            Store.User u = r.user("UserId");
            Store.Post p = r.s.posts.get(r.str("Reference"));
            double rating = r.d("Rating", 0);
            if (p == null || p.status != 1) return code(2, "This post is not available");
            if (p.userId.equals(u.id)) return code(2, "You cannot review your own post");
            if (r.str("Content").isEmpty() || rating <= 0 || rating > 5) return code(2, "A rating and a review are required");
            Store.Review rv = new Store.Review();
            rv.id = r.s.nextReview++;
            rv.ref = p.ref;
            rv.writerId = u.id;
            rv.content = r.str("Content");
            rv.rating = rating;
            rv.at = Store.now();
            r.s.reviews.add(rv);
            return code(1, "Review posted");
        });
        m.put("P21", r -> {   // delete my review
            Store.User u = r.user("UserId");
            boolean gone = r.i("Status", 0) == 7 && r.s.reviews.removeIf(rv -> rv.id == r.i("ReviewId", 0)
                    && rv.ref.equals(r.str("Reference")) && rv.writerId.equals(u.id));
            return gone ? code(1, "Review removed") : code(2, "Not your review");
        });

        m.put("P28", r -> {   // follow or unfollow (toggles)
            Store.User u = r.user("UserId");
            Store.User b = r.s.users.get(r.str("FollowId"));
            if (b == null || !b.business() || b.id.equals(u.id)) return code(2, "This user cannot be followed");
            String key = u.id + "|" + b.id;
            if (r.s.follows.remove(key)) return code(1, "Unfollowed " + b.title());
            r.s.follows.add(key);
            return code(1, "Following " + b.title());
        });
        m.put("P41", r -> {   // the business a scanned QR names (the app then follows it by P28)
            Store.User u = r.user("UserId");
            for (Store.User b : r.s.users.values())
                if (b.business() && !b.qrToken.isEmpty() && b.qrToken.equals(r.str("QRCode")) && !b.id.equals(u.id))
                    return okWith(r.s.followed(b, u), "QR code of " + b.title());
            return code(2, "Invalid QR code");
        });
        m.put("G101", r -> {  // one business as I see it
            Store.User v = r.viewer("UserId");
            Store.User b = r.s.users.get(r.str("FollowId"));
            return b == null ? code(2, "Unknown user") : one(r.s.followed(b, v));
        });
        m.put("G115", r -> {  // a user by home-page name and country
            Store.User v = r.viewer("UserId");
            int country = java.util.Arrays.asList("MY", "SG", "TW").indexOf(r.str("CountryType").toUpperCase()) + 1;
            for (Store.User b : r.s.users.values())
                if (b.webName.equalsIgnoreCase(r.str("Name")) && b.country == country) return one(r.s.followed(b, v));
            return code(2, "Unknown user");
        });
        m.put("G79", r -> {   // businesses I follow, or (Recommended:1, the event menu's list) the recommended ones
            Store.User v = r.viewer("UserId");
            boolean recommended = r.i("Recommended", 0) == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (Store.User b : r.s.users.values())
                if (recommended ? b.recommended : v != null && r.s.follows.contains(v.id + "|" + b.id)) rows.add(r.s.followed(b, v));
            return r.page(rows, 10);
        });
        m.put("G98", r -> {
            Store.User v = r.viewer("UserId");
            int n = 0;
            if (v != null) for (String f : r.s.follows) if (f.startsWith(v.id + "|")) n++;
            return AccountOps.count("FollowedCount", n);
        });
    }

    static Store.Conv find(Store s, String ref, String initId) {
        for (Store.Conv c : s.convs.values()) if (c.ref.equals(ref) && c.initId.equals(initId)) return c;
        return null;
    }

    /** 1 = initiator, 2 = provider, 0 = not in it. */
    private static int side(Store.Conv c, Store.User u) { return u.id.equals(c.initId) ? 1 : u.id.equals(c.providerId) ? 2 : 0; }

    private static boolean deleted(Store.Conv c, Store.User u) { return side(c, u) == 1 ? c.initDeleted : c.providerDeleted; }

    /** The whole conversation, oldest first; reading it clears the reader's unread mark. */
    private static JsonArray read(Req r, Store.Conv c, Store.User u) {
        if (c == null || side(c, u) == 0) return code(2, "No messages");
        if (side(c, u) == 1) c.initUnread = false;
        else c.providerUnread = false;
        JsonArray a = new JsonArray();
        for (Store.Msg msg : c.msgs) a.add(r.s.message(c, msg));
        return a;
    }

    /** One row per conversation (its last message), by Des; SortType 1 = latest first, 2 = oldest first. */
    private static JsonArray inbox(Req r, List<Store.Conv> list) {
        List<JsonObject> rows = new ArrayList<>();
        list.sort(Comparator.comparingLong(Store.Conv::last));
        if (r.i("SortType", 1) != 2) java.util.Collections.reverse(list);
        for (Store.Conv c : list) {
            Store.Msg last = c.msgs.get(c.msgs.size() - 1);
            Store.User other = r.s.users.get(last.senderId);
            Store.Post p = r.s.posts.get(c.ref);
            if (r.matches(last.content, other == null ? "" : other.name, p == null ? "" : p.title)) rows.add(r.s.message(c, last));
        }
        return r.page(rows, 10);
    }

    /** The user's conversations, all or only those with an unread message. */
    static int conversations(Store s, Store.User u, boolean unread) {
        int n = 0;
        if (u != null) for (Store.Conv c : s.convs.values()) {
            int side = side(c, u);
            if (side == 0 || deleted(c, u)) continue;
            if (!unread || (side == 1 ? c.initUnread : c.providerUnread)) n++;
        }
        return n;
    }
}
