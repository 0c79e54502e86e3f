// Stand-in for the publisher's API server (not the project's own code): a small HTTP server on
// 127.0.0.1 that keeps accounts, sessions, linked provider ids, coupons, push flags, game servers,
// player info and the tracking, referral and cafe logs, and answers each SDK call from them.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherServer {
    public static final String APP_TOKEN = "darkeden-app-token";
    private static final String[] PROVIDERS = {"FACEBOOK", "GOOGLE"}; // by linking type

    static class Account {
        String username, simpleId, simplePw, linkKey, name = "", level = "";
        boolean push = true, pushOption = true;
        final Map<String, String> providers = new HashMap<>();
    }

    private final HttpServer http;
    private final String s3Url;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // private key -> username
    private final Map<String, Boolean> coupons = new HashMap<>(); // code -> used
    public final List<String> log = new ArrayList<>();
    public final Set<Integer> openServers = new HashSet<>(List.of(1));
    public final Map<Integer, String> maintenance = new HashMap<>(Map.of(2, "서버 점검 중입니다. 잠시 후 다시 접속해주세요."));
    public String initRefusal = null;
    public boolean newCharge = true;
    public boolean cafe = true; // whether the init reply carries the cafe key
    private int nextId = 1;

    private PublisherServer(String s3Url) throws IOException {
        this.s3Url = s3Url;
        coupons.put("WELCOME2026", false);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 at a free port; s3Url is the S3 stand-in's address handed out in the init reply. */
    public static PublisherServer start(String s3Url) throws IOException {
        return new PublisherServer(s3Url);
    }

    /** Base URL to give Settings.set_baseUrl(...). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile";
    }

    public void stop() {
        http.stop(0);
    }

    /** Console lines: "server maintenance <message>|off", "server forget" (drops every account), "server charge legacy|new". */
    public boolean command(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w.length >= 3 && w[1].equals("maintenance")) {
            initRefusal = w[2].equals("off") ? null : w[2];
        } else if (w.length == 2 && w[1].equals("forget")) {
            accounts.clear();
            sessions.clear();
        } else if (w.length >= 3 && w[1].equals("charge")) {
            newCharge = w[2].equals("new");
        } else {
            return false;
        }
        return true;
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    private void print(String line) {
        log.add(line);
        System.out.println("server: " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), req);
            }
        } catch (JSONException e) {
            reply = fail(-9, "잘못된 요청입니다.");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", 1000).put("error", message);
    }

    private static JSONObject fail(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String path, JSONObject req) throws JSONException {
        if (path.equals("init")) return init(req);
        if (!APP_TOKEN.equals(req.optString("token"))) return fail(-1, "등록되지 않은 앱입니다.");
        Account me = accounts.get(sessions.get(req.optString("private_key")));
        switch (path) {
            case "register": return register(req);
            case "login": return login(req);
            case "tracking":
                print("tracking " + req.optString("name") + (req.has("code") ? " " + req.optInt("code") + " " + req.optString("message") : ""));
                return ok("");
            case "referral":
                print("referral " + req.optString("kind") + " " + (req.has("url") ? req.optString("url") : req.toString()));
                return ok("");
            case "cafelog":
                print("cafe log type=" + req.optInt("type") + " article=" + req.optInt("article_id") + " comment=" + req.optInt("comment_id"));
                return ok("");
            case "health": return health(req.optInt("server_id"));
        }
        if (me == null) return fail(-3, "로그인 정보가 없습니다. 다시 로그인해주세요.");
        switch (path) {
            case "logout":
                sessions.remove(req.optString("private_key"));
                print("logout " + me.username);
                return ok("");
            case "unregister":
                accounts.remove(me.username);
                sessions.values().removeIf(me.username::equals);
                print("account " + me.username + " removed");
                return ok("");
            case "link": return link(me, req);
            case "playerinfo": return playerInfo(me, req.optJSONObject("player"));
            case "coupon": return coupon(me, req.optString("coupon"));
            case "push": return push(me, req.optInt("type"), req.optBoolean("value"));
            case "verify": return verify(me, req);
            case "invite": return invite(me, new JSONObject(req.optString("invite", "{}")));
        }
        return fail(-9, "알 수 없는 요청입니다.");
    }

    private JSONObject init(JSONObject req) throws JSONException {
        if (!APP_TOKEN.equals(req.optString("token"))) {
            print("init refused: unknown app token " + req.optString("token"));
            return fail(-1, "등록되지 않은 앱입니다.");
        }
        if (initRefusal != null) {
            print("init refused: " + initRefusal);
            return fail(3000, initRefusal);
        }
        print("init " + req.optString("package"));
        String base = url();
        String page = base.replace("/mobile", "/page/");
        JSONObject r = ok("");
        r.put("api_url", base);
        for (String name : new String[]{"homepage", "help", "intro", "rule", "privacy", "ticket", "agreement", "push"}) {
            r.put(name, page + name);
        }
        r.put("cdn", base.replace("/mobile", "/cdn/"));
        r.put("store", 1);
        r.put("linking_message", new JSONObject()
                .put("linking_message_ok", "확인").put("linking_message_cancel", "취소")
                .put("linking_message_open", "불러오기")
                .put("linking_message_open_account", "연동된 계정을 불러옵니다.")
                .put("linking_message_guide_link", "계정이 연동되어 있습니다. 다른 기기에서도 이어서 플레이할 수 있습니다.")
                .put("linking_message_overwrite", "이 계정의 연동을 가져오시겠습니까?")
                .put("linking_message_overwrite_account", "연동된 캐릭터를 불러오시겠습니까?")
                .put("linking_message_not_link", "연동된 계정이 없습니다. 계정을 연동하면 데이터를 지킬 수 있습니다.")
                .put("linking_message_connected", "연동됨")
                .put("linking_message_account_cancel", "계정 불러오기를 취소했습니다."));
        r.put("menus_help", menus(page, "help", "faq", "ticket", "contact"));
        r.put("menus_event", menus(page, "event", "event", "notice"));
        if (cafe) r.put("cafe", new JSONObject().put("id", "darkeden").put("clientId", "cafe-client-id")
                .put("clientSecret", "cafe-client-secret").put("cafeId", 28300451)
                .put("widget", "1").put("videorecord", "1").put("screenshot", "1").put("sharemenuid", "7"));
        r.put("adjust_token", "adjusttoken01");
        r.put("adjust", new JSONObject().put("debug", "1").put("application_start", "appstart1")
                .put("login_complete", "login01").put("level", new JSONObject().put("12", "level12"))
                .put("buy", new JSONObject().put("IAP0001", "buy0001")).put("deephelp", "deephelp01"));
        r.put("use_appsflyer", "Y").put("appsflyer_id", "af-dev-key");
        r.put("use_adbrix", "Y");
        r.put("cashslide", "cs-start-01").put("cashslide_login", "cs-login-01");
        r.put("s3", new JSONObject().put("bucket", "darkeden-uploads").put("region", "ap-northeast-2")
                .put("key", S3Server.ACCESS_KEY).put("secret", S3Server.SECRET_KEY).put("endpoint", s3Url));
        JSONArray products = new JSONArray(), prices = new JSONArray();
        for (int i = 0; i < 40; i++) {
            products.put(String.format("darkeden.item.%02d", i));
            prices.put(String.valueOf(1100 * (i + 1)));
        }
        r.put("products", products).put("prices", prices);
        r.put("new_charge", newCharge);
        r.put("inapp_products", new JSONObject()
                .put("IAP0001", new JSONObject().put("pd_id", "darkeden.gems.100").put("im_name", "젬 100개").put("im_price", "1100"))
                .put("IAP0213", new JSONObject().put("pd_id", "darkeden.package.213").put("im_name", "성장 패키지").put("im_price", "33000")));
        return r;
    }

    private static JSONObject menus(String page, String kind, String... tabs) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < tabs.length; i++) {
            list.put(new JSONObject().put("id", i).put("resourceId", "ilovemoa_" + tabs[i]).put("badge", i == 0)
                    .put("url", page + kind + "/" + tabs[i]));
        }
        return new JSONObject().put("defaultBackgroundColor", "#2b2b2b").put("pressedBackgroundColor", "#4a4a4a")
                .put("defaultIconColor", "#ffffff").put("pressedIconColor", "#ffc107").put("list", list);
    }

    private Account newAccount() {
        Account a = new Account();
        int n = nextId++;
        a.username = "user" + n;
        a.linkKey = "link-" + UUID.randomUUID();
        accounts.put(a.username, a);
        return a;
    }

    private JSONObject register(JSONObject req) throws JSONException {
        Account a = newAccount();
        a.simpleId = "simple" + a.username.substring(4);
        a.simplePw = UUID.randomUUID().toString();
        print("register " + a.username + " device=" + req.optString("device_id"));
        return ok("").put("simple_id", a.simpleId).put("simple_pw", a.simplePw);
    }

    private JSONObject login(JSONObject req) throws JSONException {
        Account found = null;
        String provider = req.optString("provider"), providerId = req.optString("provider_id");
        if (!provider.isEmpty()) {
            found = owner(provider, providerId);
            if (found == null) {
                found = newAccount();
                found.providers.put(provider, providerId);
            }
        } else {
            for (Account a : accounts.values()) {
                if (req.has("link_key") ? req.optString("link_key").equals(a.linkKey)
                        : a.simpleId != null && a.simpleId.equals(req.optString("simple_id")) && a.simplePw.equals(req.optString("simple_pw"))) {
                    found = a;
                }
            }
        }
        if (found == null) {
            print("login refused");
            return fail(-2, "계정 정보를 찾을 수 없습니다.");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, found.username);
        print("login " + found.username + (provider.isEmpty() ? "" : " with " + provider));
        return ok("").put("username", found.username).put("private_key", key).put("mb_link_key", found.linkKey)
                .put("push", found.push).put("push_option", found.pushOption);
    }

    private Account owner(String provider, String providerId) {
        for (Account a : accounts.values()) {
            if (providerId.equals(a.providers.get(provider))) return a;
        }
        return null;
    }

    private JSONObject link(Account me, JSONObject req) throws JSONException {
        int type = req.optInt("type");
        if (type < 0 || type >= PROVIDERS.length) return fail(-9, "지원하지 않는 연동입니다.");
        String provider = PROVIDERS[type], id = req.optString("provider_id"), overwrite = req.optString("overwrite");
        Account owner = owner(provider, id);
        if (owner == me) return fail(-1002, "이미 이 계정에 연동되어 있습니다.");
        if (owner != null && overwrite.isEmpty()) {
            print("link " + provider + " " + id + " belongs to " + owner.username);
            return fail(-1001, "%s (Lv.%s) 캐릭터가 이 계정에 연동되어 있습니다. 불러오시겠습니까?")
                    .put("name", owner.name).put("level", owner.level);
        }
        if (owner != null && overwrite.equals("N")) {
            print("link " + provider + " " + id + ": device moves to " + owner.username);
            return ok("연동된 계정을 불러옵니다.").put("mb_link_key", owner.linkKey);
        }
        if (owner != null) owner.providers.remove(provider);
        me.providers.put(provider, id);
        print("link " + provider + " " + id + " to " + me.username);
        return ok("계정 연동이 완료되었습니다.").put("mb_link_key", me.linkKey);
    }

    private JSONObject health(int serverId) throws JSONException {
        if (openServers.contains(serverId)) return ok("");
        String message = maintenance.getOrDefault(serverId, "존재하지 않는 서버입니다.");
        print("health " + serverId + ": " + message);
        return fail(-1, message);
    }

    private JSONObject playerInfo(Account me, JSONObject player) throws JSONException {
        if (player == null || player.optString("name").isEmpty() || !player.has("level")) {
            return fail(-1, "플레이어 정보가 올바르지 않습니다.");
        }
        me.name = player.optString("name");
        me.level = player.optString("level");
        print("player info " + me.username + " " + player);
        return ok("");
    }

    private JSONObject coupon(Account me, String code) throws JSONException {
        Boolean used = coupons.get(code);
        if (used == null) return fail(-1, "존재하지 않는 쿠폰입니다.");
        if (used) return fail(-1, "이미 사용된 쿠폰입니다.");
        coupons.put(code, true);
        print("coupon " + code + " used by " + me.username);
        return ok("쿠폰 보상이 우편함으로 지급되었습니다.");
    }

    private JSONObject push(Account me, int type, boolean value) throws JSONException {
        if (type == 0) me.push = value;
        else me.pushOption = value;
        print("push " + me.username + " " + (type == 0 ? "main" : "option") + "=" + value);
        return ok("").put("value", value);
    }

    private JSONObject verify(Account me, JSONObject req) throws JSONException {
        String order = req.optString("order_id"), product = req.optString("product_id");
        if (order.isEmpty() || product.isEmpty() || req.optString("purchase_token").isEmpty()) {
            return fail(-1, "결제 정보를 확인할 수 없습니다.");
        }
        print("verified order " + order + " " + product + " for " + me.username);
        return ok("결제가 완료되었습니다.");
    }

    /** One invite code per picked number, for the SMS text's {{k}}. */
    private JSONObject invite(Account me, JSONObject req) throws JSONException {
        JSONArray picked = req.optJSONArray("to"), to = new JSONArray();
        if (picked == null || picked.length() == 0) return fail(-1, "초대할 연락처가 없습니다.");
        for (int i = 0; i < picked.length(); i++) {
            String code = "INV" + me.username.substring(4) + "-" + (i + 1);
            to.put(new JSONObject().put("k", code).put("u", picked.getJSONObject(i).optString("id")));
        }
        print("invite " + me.username + " " + to);
        return ok("").put("message", "다크에덴에서 함께 싸워요!").put("url", url().replace("/mobile", "/invite/{{k}}")).put("to", to);
    }
}
