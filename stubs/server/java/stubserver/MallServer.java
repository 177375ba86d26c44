/*
 * Stand-in for the app's server, which can't be had: a small working replacement on a loopback
 * port. It starts from data.json beside it (site and version switches, tab icons, accounts,
 * products) and keeps what the app changes (accounts, bound sign-ins, tokens, collections, plans)
 * until it stops. It also serves the pictures and the update file under files/, and stands in
 * for the Alimama sign-in page and plan application. A refusal is an HTTP error with a JSON body
 * {"code", "message"}; code 401 refuses an access_token.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every request goes through handle, which merges the query string and the form body into one
 * parameter map, records it in received and sends it by path to the files, to the Alimama pages or
 * to answer's JSON replies. A Refusal thrown anywhere below handle becomes the error reply, so the
 * handlers never write error bodies themselves. Each login issues a fresh access_token kept in
 * tokens, and each path that needs a user resolves it through user, which refuses with 401.
 * Because handle is synchronized, requests are handled one at a time over the shared maps.
 */
public class MallServer {

    public static final String ALREADY_APPLIED = "您已经在申请该计划或您已经申请过该掌柜计划!!";
    /**
     * Resolved against the process's working directory, so the server has to be started from the
     * directory that holds stubs/server.
     */
    private static final File DIR = new File("stubs/server");

    /** data.json as loaded; a test may change a switch in it. */
    public final JsonObject data;
    private final String base;
    private HttpServer server;
    /**
     * Password by account, seeded from data.json's accounts and overwritten by register,
     * forget_pwd and bind_phone.
     */
    private final Map<String, String> passwords = new HashMap<>();
    /** open_id and type of each sign-in bound or waiting for its mobile number, by bind_id. */
    private final Map<String, String> bindIds = new HashMap<>();
    /**
     * Account by "type:open_id", filled by bind_phone; outh_login logs straight in when its key is
     * found here.
     */
    private final Map<String, String> boundAccounts = new HashMap<>();
    /**
     * Account by access_token; every login adds an entry and none is ever removed, so earlier
     * tokens stay valid until the server stops, even after a password change.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Collected goods ids by account, changed by collection/add and collection/cancel.
     */
    private final Map<String, Set<String>> collections = new HashMap<>();
    /**
     * Plan ids by account, as sent in jihua_link_id; product_details compares them with the
     * product's campId.
     */
    public final Map<String, Set<String>> plans = new HashMap<>();
    /**
     * The _tb_token_ of each Alimama session, keyed by its cookie2 value.
     */
    private final Map<String, String> alimmSessions = new HashMap<>();
    /**
     * "cookie2:campId" pairs already applied, so one session can apply to a plan only once.
     */
    private final Set<String> applications = new HashSet<>();
    /** The last request's parameters, by path. */
    public final Map<String, Map<String, String>> received = new HashMap<>();

    /**
     * Nothing is served until start; the socket is bound only to the loopback address.
     */
    public MallServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            passwords.put(string(account, "account"), string(account, "password"));
        }
        // base is put in front of every relative path from data.json (pictures, down_url,
        // apply_url), so the app gets absolute URLs that point back here.
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for "/" sends every path to handle.
        server.createContext("/", this::handle);
    }

    public MallServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject version() {
        return data.getAsJsonObject("version");
    }

    /**
     * A missing key throws NullPointerException, which handle does not turn into a JSON refusal.
     */
    private static String string(JsonElement element, String key) {
        return element.getAsJsonObject().get(key).getAsString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // The leading slash is dropped, so paths compare as "user/login" and the like.
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        // Body parameters go in after the query ones, so a key sent in both keeps the body's
        // value.
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // Stored before dispatch, so a refused request is still recorded.
        received.put(path, p);
        try {
            // The files/ prefix is kept in the path, so "files/a.png" reads
            // stubs/server/files/a.png.
            if (path.startsWith("files/")) {
                File file = new File(DIR, path);
                if (!file.isFile()) {
                    throw new Refusal(404, "404", "文件不存在");
                }
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else if (path.startsWith("alimm/")) {
                alimm(exchange, path, p);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer(path, p).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal r) {
            JsonObject body = new JsonObject();
            body.addProperty("code", r.code);
            body.addProperty("message", r.getMessage());
            send(exchange, r.status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        JsonObject out = new JsonObject();
        switch (path) {
            case "app/check_service":
                out.addProperty("site_open", data.get("site_open").getAsString());
                return out;
            case "app/check_version":
                out.addProperty("site_open", data.get("site_open").getAsString());
                // An update is offered whenever the sent version differs from version.name, not
                // only when it is older; a request without a version gets "true".
                boolean update = !version().get("name").getAsString().equals(p.get("version"));
                out.addProperty("is_need_update", String.valueOf(update));
                out.addProperty("is_must", version().get("is_must").getAsString());
                out.addProperty("down_url", base + version().get("down_url").getAsString());
                return out;
            case "app/img_service":
                JsonArray icons = new JsonArray();
                // A key that data.json lacks gives an empty result array, not a refusal.
                if (data.has(p.get("key"))) {
                    for (JsonElement icon : data.getAsJsonArray(p.get("key"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("path", base + string(icon, "path"));
                        o.addProperty("path2", base + string(icon, "path2"));
                        icons.add(o);
                    }
                }
                out.add("result", icons);
                return out;
            case "user/login":
                // An unknown account (1001) is reported before a wrong password (1002).
                if (!passwords.containsKey(p.get("account"))) {
                    throw new Refusal(400, "1001", "该手机号未注册");
                }
                if (!passwords.get(p.get("account")).equals(p.get("password"))) {
                    throw new Refusal(400, "1002", "密码错误");
                }
                return login(p.get("account"));
            case "user/register":
                if (passwords.containsKey(p.get("account"))) {
                    throw new Refusal(400, "1003", "该手机号已注册");
                }
                // Registering returns an empty object and no token; the app has to log in
                // afterwards.
                passwords.put(p.get("account"), p.get("password"));
                return out;
            case "user/forget_pwd":
                if (!passwords.containsKey(p.get("account"))) {
                    throw new Refusal(400, "1001", "该手机号未注册");
                }
                // Only the password changes; tokens issued earlier keep working.
                passwords.put(p.get("account"), p.get("password"));
                return out;
            case "user/outh_login":
                // Joining type and open_id keeps the same open_id under QQ and under Wechat as two
                // separate sign-ins.
                String openId = p.get("type") + ":" + p.get("open_id");
                if (boundAccounts.containsKey(openId)) {
                    return login(boundAccounts.get(openId));
                }
                // An unbound sign-in gets a new bind_id on each call; earlier ones stay in bindIds
                // until one is used.
                String bindId = UUID.randomUUID().toString();
                bindIds.put(bindId, openId);
                out.addProperty("bind_id", bindId);
                return out;
            case "user/bind_phone":
                if (!bindIds.containsKey(p.get("bind_id"))) {
                    throw new Refusal(400, "1004", "绑定已失效，请重新授权");
                }
                String account = p.get("account");
                // An existing account must give its own password, while an unknown account is
                // created with the given one, so binding can also register.
                if (passwords.containsKey(account) && !passwords.get(account).equals(p.get("password"))) {
                    throw new Refusal(400, "1002", "密码错误");
                }
                passwords.put(account, p.get("password"));
                // bindIds.remove makes each bind_id single-use: a second bind_phone with it gets
                // 1004.
                boundAccounts.put(bindIds.remove(p.get("bind_id")), account);
                return login(account);
            case "stationmaster/product_details":
                JsonObject product = product(p.get("goods_id"));
                if (product == null) {
                    throw new Refusal(400, "2001", "商品不存在");
                }
                // deepCopy leaves data.json's relative paths untouched; without it base would be
                // prefixed again on every request.
                product = product.deepCopy();
                // Without an access_token the product is answered as for a guest, with
                // is_collection "0"; an unknown token is refused with 401 by user.
                String user = p.containsKey("access_token") ? user(p) : null;
                boolean collected = user != null && collections.getOrDefault(user, new HashSet<>()).contains(p.get("goods_id"));
                product.addProperty("is_collection", collected ? "1" : "0");
                product.addProperty("pic", base + product.get("pic").getAsString());
                JsonArray pictures = new JsonArray();
                for (JsonElement picture : product.getAsJsonArray("picarr")) {
                    pictures.add(base + picture.getAsString());
                }
                product.add("picarr", pictures);
                JsonObject xz = product.getAsJsonObject("xz_info");
                xz.addProperty("apply_url", base + xz.get("apply_url").getAsString());
                // need_apply is only ever set to "false" here; otherwise it stays as data.json has
                // it.
                if (user != null && plans.getOrDefault(user, new HashSet<>()).contains(string(xz.get("params"), "campId"))) {
                    xz.addProperty("need_apply", "false");
                }
                return product;
            case "stationmaster/update_dx_plan":
                // user(p) refuses first, so no plan is stored without a known token.
                plans.computeIfAbsent(user(p), k -> new HashSet<>()).add(p.get("jihua_link_id"));
                return out;
            case "collection/add":
                collections.computeIfAbsent(user(p), k -> new HashSet<>()).add(p.get("ref_id"));
                return out;
            case "collection/cancel":
                // Cancelling a goods id that was never collected still succeeds.
                collections.computeIfAbsent(user(p), k -> new HashSet<>()).remove(p.get("ref_id"));
                return out;
            default:
                throw new Refusal(404, "404", "接口不存在");
        }
    }

    /**
     * Linear search of data.json's products; the first goods_id match wins, and null means none.
     */
    private JsonObject product(String goodsId) {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (string(product, "goods_id").equals(goodsId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * id is the absolute hash of the account, so an account gets the same id on every login;
     * refresh_token is random and never stored, and no path here reads it.
     */
    private JsonObject login(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(Math.abs(account.hashCode())));
        out.addProperty("access_token", token);
        out.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        out.addProperty("expires_in", data.get("expires_in").getAsString());
        return out;
    }

    /**
     * A missing access_token looks up the null key, finds nothing and is refused like an unknown
     * one.
     */
    private String user(Map<String, String> p) {
        String account = tokens.get(p.get("access_token"));
        if (account == null) {
            throw new Refusal(401, "401", "登录已失效，请重新登录");
        }
        return account;
    }

    /**
     * alimm/login: the sign-in form, and its answer: the session cookie with _tb_token_.
     * alimm/apply: a plan application with that cookie and token.
     */
    private void alimm(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        // The Cookie header is split into name/value pairs; a part without "=" gets an empty
        // value.
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Map<String, String> cookies = new HashMap<>();
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                cookies.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        if (path.equals("alimm/login")) {
            // A matching user and password opens a session: cookie2 names it and _tb_token_ is its
            // 12-character token, both set as cookies so that the sign-in page's cookie store
            // holds them.
            for (JsonElement account : data.getAsJsonArray("alimm_accounts")) {
                if (string(account, "user").equals(p.get("user")) && string(account, "password").equals(p.get("password"))) {
                    String session = UUID.randomUUID().toString().replace("-", "");
                    String token = UUID.randomUUID().toString().substring(0, 12);
                    alimmSessions.put(session, token);
                    exchange.getResponseHeaders().add("Set-Cookie", "cookie2=" + session + "; Path=/");
                    exchange.getResponseHeaders().add("Set-Cookie", "_tb_token_=" + token + "; Path=/");
                    send(exchange, 200, "text/html; charset=utf-8", "<html><body>登录成功</body></html>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            // Any other request gets the form, with the error line only when a user field was
            // sent.
            String form = "<html><body><form method=\"post\" action=\"/alimm/login\">"
                    + (p.containsKey("user") ? "<p>账号或密码错误</p>" : "")
                    + "<input name=\"user\"/><input name=\"password\" type=\"password\"/>"
                    + "<button type=\"submit\">登录</button></form></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The session is found by the cookie2 cookie alone; the token must also come as a
        // parameter.
        String token = alimmSessions.get(cookies.get("cookie2"));
        if (token == null) {
            // An application without a known session meets the sign-in page, which is not JSON.
            alimm(exchange, "alimm/login", new HashMap<String, String>());
            return;
        }
        JsonObject info = new JsonObject();
        // Checks run in order: wrong token, then missing campId (ok "false" with no message), then
        // first application, then repeat; applying twice to campId 7 in one session gives "true"
        // and then ALREADY_APPLIED.
        if (!token.equals(p.get("_tb_token_"))) {
            info.addProperty("ok", "false");
            info.addProperty("message", "登录已过期，请重新登录");
        } else if (p.get("campId") == null || p.get("campId").isEmpty()) {
            info.addProperty("ok", "false");
        } else if (applications.add(cookies.get("cookie2") + ":" + p.get("campId"))) {
            info.addProperty("ok", "true");
        } else {
            info.addProperty("ok", "false");
            info.addProperty("message", ALREADY_APPLIED);
        }
        JsonObject out = new JsonObject();
        out.add("info", info);
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Form decoding: a pair without "=" maps its key to "", and a key that repeats keeps its last
     * value.
     */
    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /**
     * The exact length has to be sent with the headers before the body is written; closing the
     * stream ends the exchange.
     */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * status is the HTTP status of the reply, code and message become the JSON body's fields.
     */
    private static class Refusal extends RuntimeException {
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
