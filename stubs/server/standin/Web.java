// Stand-in for the app's server: everything besides the JSON API: image upload and images, seed
// content, boost packages, web pages, home pages and post pages, and the payment page (unpaid).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class Web {
    private Web() { }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static Reply handle(Store s, String method, String path, String query, byte[] body) {
        String[] part = path.substring(1).split("/", 2);
        String rest = part.length > 1 ? part[1] : "";
        switch (part[0]) {
            case "upload": return method.equals("POST") ? upload(s, body) : page(405, "Upload", "Send the image bytes by POST.");
            case "images": return bytes(s.images.get(rest), rest);
            case "content": return bytes(s.content.get(path), path);
            case "boost": return boost(s, rest);
            case "web": return info(rest, query);
            case "pay": return pay(s, method, query, body);
            case "AD": return postPage(s, rest);
            case "MY": case "SG": case "TW": return homePage(s, part[0], rest);
            default: return page(404, "Not found", "Nothing is here.");
        }
    }

    /** Raw image bytes in; the link to them out, as an image host answers. */
    private static Reply upload(Store s, byte[] body) {
        String ext = body.length > 8 && (body[0] & 0xFF) == 0x89 && body[1] == 'P' ? "png"
                : body.length > 3 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xD8 ? "jpg"
                : body.length > 6 && new String(body, 0, 4, StandardCharsets.ISO_8859_1).equals("GIF8") ? "gif"
                : body.length > 12 && new String(body, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP") ? "webp" : null;
        JsonObject data = new JsonObject();
        JsonObject o = new JsonObject();
        o.add("data", data);
        if (ext == null) {
            data.addProperty("error", "The body is not a PNG, JPEG, GIF or WebP image");
            o.addProperty("success", false);
            return new Reply(400, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
        String name = (s.nextImage++) + "." + ext;
        s.images.put(name, body);
        data.addProperty("link", s.base + "/images/" + name);
        o.addProperty("success", true);
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply bytes(byte[] b, String name) {
        if (b == null) return page(404, "Not found", "No such image.");
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return new Reply(200, ext.equals("jpg") ? "image/jpeg" : "image/" + ext, b);
    }

    /** The boost packages of a language (en, my, cn), one item per programme a package serves. */
    private static Reply boost(Store s, String lang) {
        String l = lang.equals("my") ? "BM" : lang.equals("cn") ? "CN" : lang.equals("en") ? "EN" : null;
        if (l == null) return page(404, "Not found", "No such package list.");
        JsonArray a = new JsonArray();
        for (JsonElement e : s.list("boostPackages")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement prog : b.getAsJsonArray("Programmes")) {
                JsonObject o = new JsonObject();
                o.addProperty("value", b.get("value").getAsInt());
                o.addProperty("text", Store.text(b.get("text"), l));
                o.addProperty("description", Store.text(b.get("description"), l));
                o.addProperty("Programme", prog.getAsInt());
                o.addProperty("Type", b.get("Type").getAsInt());
                a.add(o);
            }
        }
        return new Reply(200, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final Map<String, String> INFO = Map.of(
            "rules", "Post only what you own or may offer. No illegal, fake or offensive items. Posts live 30 days and can be re-activated.",
            "help", "Browse as a guest, log in to post, chat, review, follow businesses and keep a watch list.",
            "guide", "Tap + to write a post with up to 6 photos. Boost a post to show it on the home page, at the top or as urgent.",
            "about", "This page is served by the stand-in server on this machine.");

    /** /web/<name>[/<LANG>] or ?lang=<LANG>. */
    private static Reply info(String rest, String query) {
        String[] p = rest.split("/");
        String lang = p.length > 1 ? p[1] : param(query, "lang");
        String text = INFO.get(p[0]);
        if (text == null) return page(404, "Not found", "No such page.");
        return page(200, Character.toUpperCase(p[0].charAt(0)) + p[0].substring(1), text + (lang.isEmpty() ? "" : " [" + esc(lang) + "]"));
    }

    /** The plans' PostUrl. Payment is not available here: nothing is ever paid; the page ends on Close=Cancel. */
    private static Reply pay(Store s, String method, String query, byte[] body) {
        if (param(query, "Close").length() > 0) return page(200, "Payment", "Payment closed (" + esc(param(query, "Close")) + ").");
        String form = new String(body, StandardCharsets.UTF_8);
        String pid = param(form, "Pid"), user = param(form, "UserId");
        String plan = "";
        for (JsonElement e : s.list("plans"))
            if (String.valueOf(e.getAsJsonObject().get("PriceId").getAsInt()).equals(pid)) plan = Store.text(e.getAsJsonObject().get("Description"), "EN");
        String end = s.base + "/pay?Close=Cancel";
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta http-equiv=\"refresh\" content=\"5;url=" + end + "\"><title>Payment</title></head><body><h1>Payment</h1>"
                + "<p>Plan: " + esc(plan.isEmpty() ? "unknown (" + pid + ")" : plan) + ", user " + esc(user) + " (" + esc(method) + ").</p>"
                + "<p>Payment is not available on this server. Nothing was charged and the plan stays unpaid.</p>"
                + "<p><a href=\"" + end + "\">Close</a></p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Reply postPage(Store s, String ref) {
        Store.Post p = s.posts.get(ref);
        if (p == null || p.status != 1) return page(404, "Not found", "This post is not available.");
        Store.User u = s.users.get(p.userId);
        StringBuilder b = new StringBuilder("<p>" + esc(Store.currency(u)) + " " + String.format("%.2f", p.uPrice) + "</p><p>"
                + esc(p.description) + "</p><p>" + esc(u.title()) + ", " + esc(p.address) + "</p>");
        for (String img : p.images) b.append("<img src=\"").append(esc(s.abs(img))).append("\" width=\"160\">");
        return html(200, p.title, b.toString());
    }

    private static Reply homePage(Store s, String country, String name) {
        int c = Arrays.asList("MY", "SG", "TW").indexOf(country) + 1;
        for (Store.User u : s.users.values())
            if (u.webName.equalsIgnoreCase(name) && u.country == c) {
                StringBuilder b = new StringBuilder("<p>" + esc(u.about) + "</p><p>" + esc(u.address) + " " + esc(u.contact) + "</p><ul>");
                for (Store.Post p : s.posts.values())
                    if (p.userId.equals(u.id) && s.live(p)) b.append("<li><a href=\"").append(s.base).append("/AD/").append(p.ref).append("\">")
                            .append(esc(p.title)).append("</a></li>");
                return html(200, u.title(), b + "</ul>");
            }
        return page(404, "Not found", "No such home page.");
    }

    static Reply page(int status, String title, String text) { return html(status, title, "<p>" + esc(text) + "</p>"); }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** A value of an x-www-form-urlencoded string. */
    static String param(String form, String name) {
        if (form == null) return "";
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) return java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
        }
        return "";
    }
}
