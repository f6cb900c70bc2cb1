// Stand-in for the app's server (its JSON API, image upload, web pages and payment page), run
// in-process by the tests and the start. JDK HttpServer and Gson; an in-memory store seeded from
// <stub.dir>/seed.json; every reply is computed from the request and the store.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

/**
 * Routes: POST /api (the JSON API), POST /upload and GET /images/name, GET /content/path (images
 * the seed names), GET|POST /boost/en|my|cn, GET /web/rules|help|guide|about[/LANG], GET
 * /MY|SG|TW/webName (home pages), GET /AD/reference (post pages), POST /pay (the plans' PostUrl).
 *
 * Session rule: P08 (or P31) opens a session for the user, one token per user, kept until P09 ends
 * it or reset(). A request acts for the user its body names in UserId (InitId for G19 and P25; the
 * Cookie's UserId for G73, P27 and P40, which send none). "" or "Guest" is a guest: public answers
 * (lists, zero counts), or code 2 from an operation only a logged-in user may run. A real id needs a
 * known user with an open session, and a token the Cookie sends under the operation's code, when
 * not empty, must be that session's: otherwise code 3, the app's forced logout. Public searches
 * that send no UserId (G78, G122, G13, G107 and the event menus' searches) never answer 3. A reply
 * that acted for a logged-in user carries Set-Cookie: op=token (the login reply: P08=token), one
 * bare cookie, as the app reads one.
 *
 * One server per JVM even when several class loaders (Robolectric sandboxes) load this class: the
 * running server leaves JDK-typed handles in a registry among the system properties, and a copy in
 * another loader works through them.
 */
public final class StandInServer {
    interface Op { JsonArray run(Req r); }

    private static final String KEY = "standin.server.registry";
    private static StandInServer instance;

    private final Map<String, Object> reg;
    private final Object lock = new Object();
    private final Map<String, Op> ops = new HashMap<>();
    private HttpServer http;
    private Store store;
    private String seed;

    private StandInServer(Map<String, Object> reg) { this.reg = reg; }

    /** Starts the server once per JVM on localhost:stub.port (8089) with stub.dir/seed.json (stubs). */
    public static synchronized StandInServer start() {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(KEY);
            if (instance != null && instance.reg == running) return instance;
            if (running instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> reg = (Map<String, Object>) running;
                return instance = new StandInServer(reg);
            }
            StandInServer s = new StandInServer(new ConcurrentHashMap<>());
            s.open(Integer.getInteger("stub.port", 8089), System.getProperty("stub.dir", "stubs") + "/seed.json");
            System.getProperties().put(KEY, s.reg);
            return instance = s;
        }
    }

    public int port() { return (Integer) reg.get("port"); }

    /** Drops everything made through the app (users, posts, messages, sessions, uploads) and reloads the seed. */
    public void reset() { ((Runnable) reg.get("reset")).run(); }

    public void stop() { ((Runnable) reg.get("stop")).run(); }

    /** Tests only: marks the user's subscription paid for 30 days. Nothing in the app or the start calls this. */
    public boolean testOnlySetSubscribed(String userId) { return "true".equals(call("subscribe", userId)); }

    /** Tests only: while down, every request gets 503, as when the app cannot reach its server. */
    public void testOnlyDown(boolean down) { ((AtomicBoolean) reg.get("down")).set(down); }

    /** The user's profile as G01 answers it (JSON), or null. */
    public String findUserByEmail(String email) { return call("user", email); }

    /** The post as G25 answers it (JSON, also when removed), or null. */
    public String findPost(String reference) { return call("post", reference); }

    /** Whether the user has an open session. */
    public boolean hasSession(String userId) { return "true".equals(call("session", userId)); }

    @SuppressWarnings("unchecked")
    private String call(String what, String arg) { return ((BiFunction<String, String, String>) reg.get("call")).apply(what, arg); }

    private void open(int port, String seedFile) {
        try {
            seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
            store = new Store(port, seed);
            AccountOps.register(ops);
            PostOps.register(ops);
            TalkOps.register(ops);
            OperatorOps.register(ops);
            http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the dispatcher thread it makes is a daemon too and
            // the server never keeps the JVM alive.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        reg.put("port", port);
        reg.put("down", new AtomicBoolean());
        reg.put("reset", (Runnable) () -> {
            synchronized (lock) {
                store = new Store(port, seed);
                ((AtomicBoolean) reg.get("down")).set(false);
            }
        });
        reg.put("stop", (Runnable) () -> {
            synchronized (System.getProperties()) {
                http.stop(0);
                System.getProperties().remove(KEY);
            }
        });
        reg.put("call", (BiFunction<String, String, String>) this::answer);
    }

    private String answer(String what, String arg) {
        synchronized (lock) {
            Store.User u = what.equals("user") ? store.userByEmail(arg) : store.users.get(arg);
            Store.Post p = store.posts.get(arg);
            switch (what) {
                case "subscribe":
                    if (u == null) return "false";
                    u.subscribedUntil = Store.now() + 30 * Store.DAY;
                    for (com.google.gson.JsonElement e : store.list("plans"))
                        if (e.getAsJsonObject().get("PlanType").getAsInt() == 2) u.subscribedPlan = e.getAsJsonObject().get("PriceId").getAsInt();
                    return "true";
                case "user": return u == null ? null : store.profile(u).toString();
                case "post": return p == null ? null : store.post(p, null, 0, 0).toString();
                case "session": return String.valueOf(store.sessions.containsKey(arg));
                default: throw new IllegalArgumentException(what);
            }
        }
    }

    private void serve(HttpExchange x) {
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            if (((AtomicBoolean) reg.get("down")).get()) {
                send(x, 503, "text/plain; charset=utf-8", "Down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/api") && x.getRequestMethod().equals("POST")) {
                api(x, body);
                return;
            }
            Web.Reply w;
            synchronized (lock) {
                w = Web.handle(store, x.getRequestMethod(), path, x.getRequestURI().getRawQuery(), body);
            }
            send(x, w.status, w.type, w.body);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(x, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            x.close();
        }
    }

    private void api(HttpExchange x, byte[] body) throws IOException {
        Map<String, String> cookie = new HashMap<>();
        String header = x.getRequestHeaders().getFirst("Cookie");
        if (header != null) for (String kv : header.split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) cookie.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
        }
        JsonArray out;
        String setCookie = null;
        JsonObject params = null;
        try {
            params = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a JSON object
        }
        synchronized (lock) {
            if (params == null) {
                out = Req.code(2, "The body must be a JSON object");
            } else {
                Req r = new Req(store, params, cookie);
                Op op = ops.get(r.op);
                try {
                    out = op == null ? Req.code(2, "Unknown operation " + r.op) : op.run(r);
                } catch (Req.Fail f) {
                    out = Req.code(f.code, f.getMessage());
                }
                String token = r.session == null ? null : store.sessions.get(r.session.id);
                if (token != null && r.op.matches("[GP]\\d+")) setCookie = r.op + "=" + token;
            }
        }
        if (Boolean.getBoolean("stub.log")) {
            if (params != null && params.has("Pwd")) params.addProperty("Pwd", "***");
            System.out.println("stand-in " + params + " -> " + out);
        }
        if (setCookie != null) x.getResponseHeaders().set("Set-Cookie", setCookie);
        send(x, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
    }
}
