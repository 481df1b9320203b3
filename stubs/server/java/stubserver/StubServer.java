/*
 * Stand-in for the app's backend, written for local runs and tests; it is not the real service.
 * It serves every path the app builds from its ip_port setting (ip_port + "/" + path) with the
 * request forms the app sends: form POSTs, JSON POSTs, path-segment GETs, DELETE and an empty
 * POST. State lives in Store (seeded from /stubserver/seed.json at each start); the terms page
 * and the policy PDF come from StaticPages.
 *
 * Run by hand:  java -cp <test classes>:<gson jar> stubserver.StubServer [port]   (default 8089)
 * In a test:    StubServer s = StubServer.start("127.0.0.1", 0); ... s.baseUrl() ... s.stop();
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StubServer {

    /** Path roots that need the session token of a login. */
    private static final List<String> AUTHORIZED = Arrays.asList("user", "logout", "APP", "systemParamss",
            "smsVerifications", "agent", "topup", "homeCharge", "datapack", "stat", "pushDetails");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on host:port (port 0 picks a free port) with fresh state from the seed. */
    public static StubServer start(String host, int port) {
        try {
            Store store = Store.load();
            HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final StubServer server = new StubServer(http, pool, store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value the app stores as ip_port. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The most recent SMS OTP sent for this mobile (login OTP, or a transfer OTP of this sender). */
    public String lastOtp(String mobile) {
        synchronized (store) {
            return store.lastOtps.get(mobile);
        }
    }

    /** Total e-load balance of the agent with this mobile. */
    public double balanceOf(String mobile) {
        synchronized (store) {
            return Store.total(agent(mobile)) / 100.0;
        }
    }

    /** The push token the agent sent with its last login (deviceToken). */
    public String deviceTokenOf(String mobile) {
        synchronized (store) {
            return agent(mobile).deviceToken;
        }
    }

    /** The agent's current session token, or null when it is not logged in. */
    public String tokenOf(String mobile) {
        synchronized (store) {
            return agent(mobile).token;
        }
    }

    private Store.Agent agent(String mobile) {
        Store.Agent a = store.agents.get(mobile);
        if (a == null) {
            throw new IllegalArgumentException("No seeded agent with mobile " + mobile);
        }
        return a;
    }

    /** Sends the agent a new unread message (type 1 promotion, 2 information), as the backend's push does. */
    public void pushMessage(String mobile, int type, String subject) {
        synchronized (store) {
            store.addMessage(agent(mobile), type, subject);
        }
    }

    /** Replaces the APP/version reply, e.g. ("Android:1.0.0;iOS:1.0.0;", "Android:1.0.1;iOS:1.0.1;"). */
    public void setVersionReply(String forceUpdate, String version) {
        store.setVersion(forceUpdate, version);
    }

    /** A PIN as the app encodes it before sending. */
    public static String encodePin(String plainPin) {
        return Store.encodePin(plainPin);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start("127.0.0.1", port);
        System.out.println("Stand-in server running at " + server.baseUrl() + " (enter it in the app's IP dialog)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(String text) {
            return new Reply(200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            byte[] raw = readAll(ex.getRequestBody());
            System.out.println(method + " " + path);
            Reply reply;
            try {
                List<String> segs = new ArrayList<String>();
                for (String s : path.split("/")) {
                    if (!s.isEmpty()) {
                        segs.add(URLDecoder.decode(s, "UTF-8"));
                    }
                }
                Map<String, String> params = params(ex, new String(raw, StandardCharsets.UTF_8));
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = host == null ? baseUrl() : "http://" + host;
                reply = route(method, segs, params, ex.getRequestHeaders().getFirst("token"), base);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "application/json;charset=UTF-8",
                        "{\"status\":500,\"error\":\"Internal Server Error\"}".getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.flush();
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query string, plus the body as a JSON object or as form fields. */
    private static Map<String, String> params(HttpExchange ex, String body) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, p);
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            JsonObject o = JsonParser.parseString(trimmed).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!trimmed.isEmpty()) {
            form(trimmed, p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static Reply notFound(String path) {
        return new Reply(404, "application/json;charset=UTF-8",
                ("{\"status\":404,\"error\":\"Not Found\",\"path\":\"/" + path + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String method, List<String> segs, Map<String, String> p, String token, String base) {
        String path = String.join("/", segs);
        if (path.equals("token/getLoginToken")) {
            return Reply.json(store.loginToken(p.get("username")));
        }
        if (path.equals("login")) {
            return Reply.json(store.login(p));
        }
        if (path.equals("static/userAgreement.html")) {
            return new Reply(200, "text/html;charset=UTF-8", StaticPages.agreement(base).getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("static/" + StaticPages.POLICY_FILE)) {
            return new Reply(200, "application/pdf", StaticPages.policyPdf());
        }
        if (path.equals("static/notice.html")) {
            String[] n = store.notice(p.get("id"));
            return n == null ? notFound(path)
                    : new Reply(200, "text/html;charset=UTF-8", StaticPages.notice(n[0], n[1]).getBytes(StandardCharsets.UTF_8));
        }
        if (segs.isEmpty() || !AUTHORIZED.contains(segs.get(0))) {
            return notFound(path);
        }
        Store.Agent a = store.agentFor(token);
        if (a == null) {
            return Reply.json(store.noSession(token));
        }
        String reply = authorized(method, segs, path, p, a, base);
        return reply == null ? notFound(path) : Reply.json(reply);
    }

    /** The paths that need a session; null for an unknown path. */
    private String authorized(String method, List<String> s, String path, Map<String, String> p, Store.Agent a, String base) {
        int n = s.size();
        if (path.equals("user")) {
            return store.user(a);
        }
        if (path.equals("logout")) {
            return store.logout(a);
        }
        if (path.equals("APP/version")) {
            return store.version();
        }
        if (path.equals("systemParamss/Name/APP_effective_time")) {
            return store.effectiveTime();
        }
        if (path.equals("smsVerifications")) {
            return store.sendLoginOtp(a, p);
        }
        if (path.equals("smsVerifications/checkCode")) {
            return store.checkLoginOtp(a, p);
        }
        if (path.equals("agent/querySubAccountInfo")) {
            return store.subAccountInfo(a);
        }
        if (path.equals("agent/firstRestPin")) {
            return store.changePin(a, p, true);
        }
        if (path.equals("agent/resetpersonalpin")) {
            return store.changePin(a, p, false);
        }
        if (n >= 2 && s.get(0).equals("agent") && s.get(1).equals("modify")) {
            return store.acceptTerms(a, s.subList(2, n));
        }
        if (path.equals("agent/getbyphone")) {
            return store.recipient(a, p);
        }
        if (path.equals("agent/EloadTransfers/sendSms")) {
            return store.sendTransferOtp(a, p);
        }
        if (path.equals("agent/EloadTransfers")) {
            return "GET".equals(method) ? store.balances(a, true) : store.transfer(a, p);
        }
        if (path.equals("topup/queryTotalMoney")) {
            return store.totalMoney(a);
        }
        if (path.equals("topup/queryAmountList")) {
            return store.balances(a, false);
        }
        if (n == 3 && path.startsWith("topup/queryAllDeno/")) {
            return store.allDenos(s.get(2));
        }
        if (n == 3 && path.startsWith("topup/queryPromotionByOtherAmount/")) {
            return store.promotionByAmount(s.get(2));
        }
        if (path.equals("topup/charge")) {
            return store.charge(a, "topup", p);
        }
        if (path.equals("homeCharge/chargeAward")) {
            return store.charge(a, "award", p);
        }
        if (path.equals("datapack/charge")) {
            return store.charge(a, "datapack", p);
        }
        if (path.equals("homeCharge/queryAwardDeno")) {
            return store.awardDenos();
        }
        if (n == 3 && path.startsWith("homeCharge/queryDenoAndData/")) {
            return store.homeData(s.get(2));
        }
        if (n == 4 && path.startsWith("datapack/queryDataPackByType/")) {
            return store.packsByType(num(s.get(2), -1), s.get(3));
        }
        if (n == 4 && path.startsWith("stat/transactionReport/")) {
            return store.history(a, num(s.get(2), 1), num(s.get(3), 20), p);
        }
        if (path.equals("pushDetails/getNewMsgCount")) {
            return store.newMsgCount(a);
        }
        if (path.equals("pushDetails/del")) {
            String ids = p.get("ids");
            return store.inboxDelete(a, ids == null ? new ArrayList<String>() : Arrays.asList(ids.split(",")));
        }
        if (n == 3 && s.get(0).equals("pushDetails")) {
            return store.inboxList(a, num(s.get(1), 1), num(s.get(2), 15), p.get("type"));
        }
        if (n == 2 && s.get(0).equals("pushDetails")) {
            if ("DELETE".equals(method)) {
                return store.inboxDelete(a, Arrays.asList(s.get(1)));
            }
            return store.inboxRead(a, s.get(1), base);
        }
        return null;
    }
}
