// Stand-in for the game's account, order, push and share servers (not rebuilt here): one small HTTP
// server on this machine that keeps real state (games, sessions, accounts, sub-accounts, SMS codes,
// activation codes, tickets, orders) and answers in the envelope {code, message, data} that the SDK
// reads. It also stands in for the SMS center that receives the one-step registration's uplink SMS.
// The SDK finds it through the system property gameplus.server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

    /** the salt the SDK wraps around the order parameters (GHome.KEY, DownjoyApi.KEY) */
    private static final String ORDER_SIGN_KEY = "YOUR_SIGN_KEY";
    /** the number of the SMS center that takes the one-step registration's uplink SMS */
    public static final String SMS_CENTER = "1069000000";

    /** the 3DES key of the push server-info request, shared with the SDK (setting gameplus.push.key) */
    private static final String PUSH_KEY = System.getProperty("gameplus.push.key", "gameplus-push-stand-in-k");

    private static StandInServer running;
    private HttpServer http;
    private ServerSocket pushSocket;

    private final Map<String, JSONObject> games = new HashMap<String, JSONObject>();
    private final Map<String, String[]> products = new HashMap<String, String[]>();
    /** token -> session {key, game, device, user} */
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>();
    /** userid -> account {userid, phone, password, autokey, activated, guestid, accname, owner, subs} */
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
    /** "downjoy/app/mid", "+86-phone", "guest/guestid" -> userid */
    private final Map<String, String> logins = new ConcurrentHashMap<String, String>();
    private final Map<String, String> deviceNumbers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> sms = new ConcurrentHashMap<String, String>();
    private final List<String> activationCodes = new ArrayList<String>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    /** push id -> messages not yet delivered; push id -> its socket connection */
    private final Map<String, List<JSONObject>> pushQueues = new ConcurrentHashMap<String, List<JSONObject>>();
    private final Map<String, PushConnection> pushConnections = new ConcurrentHashMap<String, PushConnection>();
    /** the push and share statistics GETs and the push receipts, as "path?query" */
    public final List<String> records = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** Weibo: token -> statuses posted with it ("text" or "text [picture n bytes]"); revoked tokens are gone */
    private final Map<String, List<String>> weibo = new ConcurrentHashMap<String, List<String>>();
    private final AtomicLong sequence = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once on the port of the setting gameplus.server. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            URI uri = URI.create(System.getProperty("gameplus.server", "http://127.0.0.1:18931"));
            StandInServer server = new StandInServer();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            server.http.createContext("/", server);
            server.http.setExecutor(Executors.newCachedThreadPool());
            server.http.start();
            server.pushSocket = new ServerSocket(uri.getPort() + 1, 50, InetAddress.getByName("127.0.0.1"));
            new Thread(server::acceptPush, "push-accept").start();
            running = server;
        }
        return running;
    }

    /** Stops the HTTP server and the push socket. */
    public static synchronized void stop() throws Exception {
        if (running != null) {
            running.http.stop(0);
            running.pushSocket.close();
            running.closePushConnections();
            running = null;
        }
    }

    private StandInServer() throws Exception {
        games.put("1001/G22", new JSONObject().put("app_id", "2101").put("app_key", "k2101").put("merchant_id", "301")
                .put("server_seq_num", "1").put("log_enable", 1).put("orientation", 1));
        // game 1002 lets only activated accounts in
        games.put("1002/G22", new JSONObject().put("app_id", "2102").put("app_key", "k2102").put("merchant_id", "302")
                .put("server_seq_num", "2").put("log_enable", 0).put("orientation", 2).put("activation", 1));
        products.put("p1", new String[] {"金币x100", "1.00"});
        products.put("p6", new String[] {"金币x600", "6.00"});
    }

    @Override
    public void handle(HttpExchange exchange) {
        Object answer;
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("token");
            String sign = exchange.getRequestHeaders().getFirst("sign");
            synchronized (this) {
                answer = route(path, p, token == null ? null : sessions.get(token), sign);
            }
        } catch (Exception e) {
            answer = fail("500", "server error: " + e);
        }
        try {
            byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/gif"
                    : (answer instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
            boolean error = answer instanceof JSONObject && ((JSONObject) answer).has("error_code");
            exchange.sendResponseHeaders(error ? 400 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, String> session, String sign)
            throws Exception {
        if (path.equals("/v1/app/configuration")) {
            JSONObject game = games.get(p.get("gameid") + "/" + p.get("market"));
            return game == null ? fail("1", "unknown game " + p.get("gameid")) : ok(game.toString());
        }
        if (path.equals("/v1/handshake")) {
            String token = randomHex(16);
            Map<String, String> s = new HashMap<String, String>();
            s.put("key", randomHex(12));
            s.put("game", p.get("gameid"));
            s.put("device", p.get("deviceid"));
            sessions.put(token, s);
            JSONObject data = new JSONObject().put("token", token).put("key", s.get("key")).put("smscenter", SMS_CENTER);
            String number = deviceNumbers.get(s.get("device"));
            if (number != null) {
                data.put("countrycodeherenumber", number);
            }
            return ok(data.toString());
        }
        if (path.equals("/v1/account/logout") || path.equals("/v1/account/ticket")) {
            String userid = p.get("userid");
            if (userid == null || !p.get("ticket").equals(tickets.get(userid))) {
                return fail("3", "未登录");
            }
            if (path.endsWith("logout")) {
                tickets.remove(userid);
                return ok(null);
            }
            return ok(new JSONObject().put("ticket", md5(userid + p.get("gameid") + p.get("areaid") + randomHex(8)))
                    .toString());
        }
        if (path.startsWith("/v1/account/")) {
            if (session == null) {
                return fail("18", "握手已失效");
            }
            String plain = decrypt(p.get("cipher"), session.get("key"));
            if (!md5(plain + session.get("key")).equals(sign)) {
                return fail("2", "签名错误");
            }
            if (path.equals("/v1/account/downjoy/user")) {
                JSONObject data = new JSONObject();
                login(find("downjoy/" + p.get("appid") + "/" + p.get("mid"), null), session, data);
                return ok(data.put("user_id", data.get("userid")).toString());
            }
            return account(path.substring("/v1/account/".length()), params(plain), session);
        }
        if (path.equals("/v1/pay/web")) {
            return payPage(p);
        }
        if (path.equals("/v1/pay/notify")) {
            Map<String, String> order = orders.get("" + p.get("gameorder"));
            if (order == null) {
                return fail("5", "订单不存在");
            }
            order.put("status", "1");
            return ok(null);
        }
        if (path.equals("/v1/push/serverinfo")) {
            String pushId = new JSONObject(decrypt(p.get("_d"), PUSH_KEY)).getString("_c");
            JSONArray messages = new JSONArray();
            for (JSONObject message : queue(pushId)) {
                messages.put(message);
            }
            queue(pushId).clear();
            return ok(new JSONObject().put("ip", "127.0.0.1:" + pushSocket.getLocalPort()).put("messages", messages).toString());
        }
        if (path.equals("/v1/push/image.gif")) {
            // the picture of a pop-up message: one pixel
            return Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
        }
        if (path.startsWith("/weibo/")) {
            return weibo(path.substring("/weibo".length()), p);
        }
        if (path.startsWith("/v1/push/") || path.startsWith("/v1/share/")) {
            records.add(path + "?" + new java.util.TreeMap<String, String>(p));
            return ok(null);
        }
        if (path.equals("/v1/downjoypay/order")) {
            String signed = "areaid=" + p.get("areaid") + "&deviceid=" + p.get("deviceid") + "&ext=" + p.get("ext")
                    + "&gameorder=" + p.get("gameorder") + "&productid=" + p.get("productid") + "&simid="
                    + p.get("simid") + "&userid=" + p.get("userid");
            if (!md5((ORDER_SIGN_KEY + signed + ORDER_SIGN_KEY).toLowerCase()).toUpperCase().equals(sign)) {
                return fail("2", "签名错误");
            }
            if (!tickets.containsKey(p.get("userid"))) {
                return fail("3", "未登录");
            }
            String[] product = products.get(p.get("productid"));
            if (product == null) {
                return fail("4", "商品不存在");
            }
            Map<String, String> order = new HashMap<String, String>(p);
            String orderId = String.valueOf(sequence.incrementAndGet());
            order.put("status", "0");
            orders.put(orderId, order);
            return ok(new JSONObject().put("gorder_id", "G" + orderId).put("order_id", orderId)
                    .put("item_name", product[0]).put("money", product[1]).toString());
        }
        if (path.equals("/v1/downjoypay/notify")) {
            Map<String, String> order = orders.get(p.get("gorder_id").substring(1));
            if (order == null) {
                return fail("5", "订单不存在");
            }
            order.put("status", "1");
            return ok(null);
        }
        if (path.equals("/v1/downjoypay/order/status")) {
            Map<String, String> order = orders.get(p.get("orderid"));
            return order == null ? fail("5", "订单不存在") : ok(new JSONObject().put("status", order.get("status")).toString());
        }
        return fail("404", "no such call " + path);
    }

    /** Account calls: data {result "0" ok / "1" refused, message, ...}, 3DES where the SDK decrypts. */
    private JSONObject account(String call, Map<String, String> p, Map<String, String> session) throws Exception {
        String phone = p.get("phone");
        Map<String, String> user = phone == null ? null : users.get("" + logins.get(phone));
        JSONObject data = new JSONObject().put("result", "0").put("message", "ok");
        boolean encrypted = true;
        if (call.equals("isregister") || call.equals("countrycodes") || call.equals("signin/status")) {
            encrypted = false;
            data.put("result", user == null ? "0" : "1");
            if (call.equals("countrycodes")) {
                data.put("result", "0").put("phone_codes", new JSONArray()
                        .put(new JSONObject().put("code", "+86").put("country", "中国"))
                        .put(new JSONObject().put("code", "+852").put("country", "中国香港"))
                        .put(new JSONObject().put("code", "+1").put("country", "美国")));
            } else if (call.equals("signin/status")) {
                data.put("result", "0").put("message", "该登录方式暂未开放");
            }
        } else if (call.equals("registercode") || call.equals("smscode")) {
            encrypted = call.equals("smscode");
            boolean forRegister = call.equals("registercode");
            if ((user == null) != forRegister) {
                data.put("result", "1").put("message", forRegister ? "该手机号已注册" : "账号未注册");
            } else {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put((forRegister ? "register:" : "reset:") + phone, code);
                sms.put(phone, code);
            }
        } else if (call.equals("register")) {
            if (user != null || p.get("code") == null || !p.get("code").equals(smsCodes.get("register:" + phone))) {
                data.put("result", "1").put("message", user != null ? "该手机号已注册" : "验证码错误");
            } else {
                smsCodes.remove("register:" + phone);
                user = find(phone, phone);
                user.put("password", p.get("password"));
                login(user, session, data);
            }
        } else if (call.equals("resetpassword")) {
            if (user == null || p.get("code") == null || !p.get("code").equals(smsCodes.get("reset:" + phone))) {
                data.put("result", "1").put("message", user == null ? "账号未注册" : "验证码错误");
            } else {
                smsCodes.remove("reset:" + phone);
                user.put("password", p.get("password"));
            }
        } else if (call.equals("login")) {
            if (user == null || !user.get("password").equals(p.get("password"))) {
                return fail("1", user == null ? "账号未注册" : "密码错误");
            } else {
                login(user, session, data);
            }
        } else if (call.equals("autologin") || call.equals("thirdlogin")) {
            user = users.get("" + p.get("userid"));
            if (call.equals("thirdlogin")) {
                for (Map.Entry<String, String> t : tickets.entrySet()) {
                    user = t.getValue().equals(p.get("ticket")) ? users.get(t.getKey()) : user;
                }
            } else if (user != null && !user.get("autokey").equals(p.get("autokey"))) {
                user = null;
            }
            if (user == null) {
                data.put("result", "1").put("message", "自动登录已失效，请重新登录");
            } else {
                login(user, session, data);
            }
        } else if (call.equals("checktoken")) {
            encrypted = false;
            data.put("status", p.get("ticket") != null && p.get("ticket").equals(tickets.get("" + p.get("userid"))) ? "1" : "0");
        } else if (call.equals("onestep")) {
            String number = deviceNumbers.get(p.get("deviceid"));
            if (number == null) {
                return fail("70", "尚未收到上行短信");
            }
            user = find("guest/" + number, number);
            user.put("guestid", user.get("userid"));
            login(user, session, data);
        } else if (call.equals("activate")) {
            user = users.get("" + session.get("user"));
            if (user == null || !activationCodes.remove(p.get("code"))) {
                data.put("result", "1").put("message", "激活码无效");
            } else {
                // activation keeps the login: the session's current ticket and key
                user.put("activated", "1");
                data.put("userid", user.get("userid")).put("ticket", tickets.get(user.get("userid")))
                        .put("autokey", user.get("autokey")).put("phone", user.get("phone")).put("activation", "0");
            }
            encrypted = false;
        } else {
            user = users.get("" + p.get("userid"));
            if (user == null || !user.get("userid").equals(session.get("user"))) {
                return fail("3", "未登录");
            }
            if (call.equals("subaccount/add") || call.equals("guest/upgrade")) {
                String name = p.get("name");
                Map<String, String> sub = call.equals("guest/upgrade") ? users.get("" + p.get("guestid")) : find(null, null);
                if (name == null || !name.matches("[0-9a-zA-Z]{6,15}") || sub == null || subNames(user).contains(name)) {
                    return ok(data.put("result", "1").put("message", "子账号名称无效或已存在").toString());
                }
                sub.remove("guestid");
                sub.put("accname", name);
                sub.put("owner", user.get("userid"));
                user.put("subs", (user.containsKey("subs") ? user.get("subs") + "," : "") + sub.get("userid"));
                data.put("userid", user.get("userid"));
            } else if (call.equals("sublogin")) {
                Map<String, String> sub = users.get("" + p.get("subid"));
                if (sub == null || !user.get("userid").equals(sub.get("owner"))) {
                    return ok(encrypt(data.put("result", "1").put("message", "子账号不存在").toString(), session.get("key")));
                }
                login(sub, session, data);
                data.put("subid", sub.get("userid")).put("subname", sub.get("accname")).put("phone", user.get("phone"));
                session.put("user", user.get("userid"));
                return ok(encrypt(data.toString(), session.get("key")));
            } else if (!call.equals("subaccount/list")) {
                return fail("404", "no such call " + call);
            }
            JSONArray subs = new JSONArray();
            for (String id : user.containsKey("subs") ? user.get("subs").split(",") : new String[0]) {
                subs.put(new JSONObject().put("accid", id).put("accname", users.get(id).get("accname")));
            }
            return ok(data.put("subAccounts", subs.toString()).toString());
        }
        return ok(encrypted ? encrypt(data.toString(), session.get("key")) : data.toString());
    }

    /**
     * The payment page: the order comes 3DES-encrypted in cipher, signed over its plain form; the page
     * records the order (by the game's order id) and offers the operators' billing through window.gameplus.
     */
    private String payPage(Map<String, String> p) throws Exception {
        Map<String, String> session = p.get("token") == null ? null : sessions.get(p.get("token"));
        if (session == null) {
            return "<html><body>会话已失效</body></html>";
        }
        Map<String, String> order = params(decrypt(p.get("cipher"), session.get("key")));
        StringBuilder plain = new StringBuilder();
        for (String key : new String[] {"areaid", "deviceid", "ext", "gameorder", "productid", "simid", "token", "userid"}) {
            plain.append(plain.length() == 0 ? "" : "&").append(key).append('=').append(order.get(key));
        }
        String[] product = products.get(order.get("productid"));
        if (!md5(plain + session.get("key")).equals(p.get("sign")) || !p.get("token").equals(order.get("token"))
                || !tickets.containsKey(order.get("userid")) || product == null) {
            return "<html><body>订单无效</body></html>";
        }
        order.put("status", "0");
        orders.put(order.get("gameorder"), order);
        String id = order.get("gameorder").replace("'", "");
        int fen = (int) Math.round(Double.parseDouble(product[1]) * 100);
        return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<h3>" + product[0] + " " + product[1] + "元</h3><p>订单 " + id + "</p>"
                + "<button onclick=\"gameplus.mmPay('300001','mmkey','30000100','" + fen + "','" + id + "')\">中国移动支付</button>"
                + "<button onclick=\"gameplus.unicomPay('','9000','" + id + "','" + product[0] + "','" + product[1] + "','" + id + "')\">中国联通支付</button>"
                + "<button onclick=\"gameplus.closeWindow()\">返回游戏</button>"
                + "<script>gameplus.mmInit('300001','mmkey');"
                + "gameplus.unicomInit('9001','cp01','1001','game','4000000000','game','" + order.get("userid") + "','1','1');</script>"
                + "</body></html>";
    }

    /** The account that logs in under this name, created on first sight (name null: a new sub-account). */
    private Map<String, String> find(String login, String phone) {
        String userid = login == null ? null : logins.get(login);
        if (userid == null) {
            userid = String.valueOf(sequence.incrementAndGet());
            Map<String, String> user = new HashMap<String, String>();
            user.put("userid", userid);
            user.put("phone", phone == null ? "" : phone);
            users.put(userid, user);
            if (login != null) {
                logins.put(login, userid);
            }
        }
        return users.get(userid);
    }

    private List<String> subNames(Map<String, String> user) {
        List<String> names = new ArrayList<String>();
        for (String id : user.containsKey("subs") ? user.get("subs").split(",") : new String[0]) {
            names.add(users.get(id).get("accname"));
        }
        return names;
    }

    /** A new ticket and auto-login key for the account, written into the answer; the session's user. */
    private void login(Map<String, String> user, Map<String, String> session, JSONObject data) throws Exception {
        String ticket = randomHex(16);
        tickets.put(user.get("userid"), ticket);
        user.put("autokey", randomHex(12));
        session.put("user", user.get("userid"));
        boolean mustActivate = false;
        for (Map.Entry<String, JSONObject> game : games.entrySet()) {
            mustActivate |= game.getKey().startsWith(session.get("game") + "/") && game.getValue().optInt("activation") == 1;
        }
        mustActivate &= !user.containsKey("activated");
        data.put("userid", user.get("userid")).put("ticket", ticket).put("autokey", user.get("autokey"))
                .put("phone", user.get("phone")).put("activation", mustActivate ? "1" : "0");
        if (user.containsKey("guestid")) {
            data.put("isGuest", true).put("guestId", user.get("guestid"));
        }
    }

    /** The last SMS code sent to the phone, as its owner reads it. */
    public String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The text of that SMS, signed as the game platform signs its messages. */
    public String lastSmsText(String phone) {
        return "【盛大游戏】验证码：" + sms.get(phone) + "，五分钟内有效。";
    }

    /**
     * The SMS center receives an SMS from a phone: the one-step registration's uplink
     * "GU_" + token + "_" + md5(key)[0..16] tells which device has that phone number.
     */
    public synchronized boolean receiveSms(String from, String text) throws Exception {
        String[] part = text.split("_");
        Map<String, String> s = part.length == 3 ? sessions.get(part[1]) : null;
        if (s == null || !md5(s.get("key")).substring(0, 16).equals(part[2])) {
            return false;
        }
        deviceNumbers.put(s.get("device"), from);
        return true;
    }

    private List<JSONObject> queue(String pushId) {
        List<JSONObject> queue = pushQueues.get(pushId);
        if (queue == null) {
            queue = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
            pushQueues.put(pushId, queue);
        }
        return queue;
    }

    /**
     * The operator's console: a message {_t, _c, _p, _tp, ext, _tid} for a push id. A connected device that
     * waits for messages gets it over the socket; otherwise it waits in the queue, and the next server-info
     * request takes it as an offline message.
     */
    public synchronized void queuePush(String pushId, JSONObject message) {
        queue(pushId).add(message);
        PushConnection connection = pushConnections.get(pushId);
        if (connection != null) {
            connection.deliver();
        }
    }

    /** The Weibo API: sign-in issues a token; statuses are kept per token; a revoked token is refused (21332). */
    private JSONObject weibo(String path, Map<String, String> p) throws Exception {
        // Weibo's OAuth2 access_token call takes a POST with the app secret and an authorization
        // code; this stub gives a fresh token to any request, reads only client_id, and builds the
        // uid from the app key instead of from a signed-in user.
        if (path.equals("/oauth2/access_token")) {
            String token = "wb" + randomHex(12);
            weibo.put(token, new java.util.concurrent.CopyOnWriteArrayList<String>());
            return new JSONObject().put("access_token", token).put("expires_in", "86400").put("uid", "u" + p.get("client_id"));
        }
        List<String> statuses = weibo.get("" + p.get("access_token"));
        if (statuses == null) {
            return new JSONObject().put("error", "expired_token").put("error_code", 21332);
        }
        // Weibo takes these status calls only as POST and answers with a full status object; here
        // any method is accepted, only id and text come back, and the text with the picture's byte
        // count is kept for weiboStatuses.
        if (path.equals("/2/statuses/update.json") || path.equals("/2/statuses/upload.json")) {
            statuses.add(p.get("status") + (p.containsKey("pic") ? " [picture " + p.get("pic") + "]" : ""));
            return new JSONObject().put("id", sequence.incrementAndGet()).put("text", p.get("status"));
        }
        // Any other Weibo path, such as a user lookup, gets the same two fields here: id copied
        // from the uid parameter and a fixed screen_name. Weibo answers each endpoint with its own
        // fields.
        return new JSONObject().put("id", p.get("uid")).put("screen_name", "weibo user");
    }

    /** The statuses posted to Weibo with this token. */
    public List<String> weiboStatuses(String token) {
        return weibo.get(token);
    }

    /** The Weibo user withdraws the token. */
    public void revokeWeiboToken(String token) {
        weibo.remove(token);
    }

    /** Whether the device with this push id is registered on its socket. */
    public boolean pushConnected(String pushId) {
        return pushConnections.containsKey(pushId);
    }

    /** Closes every device's push socket (as a server restart would). */
    public void closePushConnections() {
        for (PushConnection connection : pushConnections.values()) {
            connection.close();
        }
        pushConnections.clear();
    }

    private void acceptPush() {
        try {
            while (true) {
                new Thread(new PushConnection(pushSocket.accept()), "push-connection").start();
            }
        } catch (Exception e) {
            // the socket was closed by stop()
        }
    }

    /**
     * One device's socket, frames 0x02 LEN(4 digits, bytes) TYPE(4 digits) BODY 0x04: 0001 register (body
     * md5(md5(push id))) answered by 0006 "1"; 0007 heartbeat answered at once (and recorded); 0003 asks for
     * the next message, sent as 0002 messageid 0x03 info-JSON; 0005 / 0004 receipts are recorded.
     */
    private class PushConnection implements Runnable {
        private final Socket socket;
        private String pushId;
        private int waiting;

        PushConnection(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;) {
                    frame.write(b);
                    if (b == 4) {
                        byte[] bytes = frame.toByteArray();
                        frame.reset();
                        String type = new String(bytes, 5, 4, "UTF-8");
                        String body = new String(bytes, 9, bytes.length - 10, "UTF-8");
                        received(type, body);
                    }
                }
            } catch (Exception e) {
                // the device went away
            }
            close();
        }

        private void received(String type, String body) throws Exception {
            if (type.equals("0001")) {
                for (String id : pushQueues.keySet()) {
                    if (md5(md5(id)).equals(body)) {
                        pushId = id;
                    }
                }
                if (pushId == null) {
                    send("0006", "0" + (char) 3 + "0001");
                    return;
                }
                pushConnections.put(pushId, this);
                send("0006", "1");
            } else if (type.equals("0007")) {
                records.add("beat " + pushId);
                send("0007", "");
            } else if (type.equals("0003")) {
                synchronized (StandInServer.this) {
                    waiting++;
                    deliver();
                }
            } else {
                records.add("receipt " + pushId + " " + type + " " + body);
            }
        }

        /** Sends queued messages while the device waits for them (caller holds the server's lock). */
        void deliver() {
            List<JSONObject> queue = queue(pushId);
            while (waiting > 0 && !queue.isEmpty()) {
                JSONObject message = queue.remove(0);
                waiting--;
                send("0002", sequence.incrementAndGet() + "" + (char) 3 + message);
            }
        }

        private synchronized void send(String type, String body) {
            try {
                byte[] b = body.getBytes("UTF-8");
                byte[] frame = (String.format("%04d", b.length + 10) + type).getBytes("UTF-8");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(2);
                out.write(frame);
                out.write(b);
                out.write(4);
                socket.getOutputStream().write(out.toByteArray());
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
            if (pushId != null) {
                pushConnections.remove(pushId, this);
            }
        }
    }

    /** A new one-time activation code, as the game's operator hands one to a player. */
    public synchronized String issueActivationCode() {
        String code = randomHex(4).toUpperCase();
        activationCodes.add(code);
        return code;
    }

    private static JSONObject ok(String data) throws Exception {
        JSONObject json = new JSONObject().put("code", "0").put("message", "ok");
        return data == null ? json : json.put("data", data);
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Map<String, String> p = params(query == null ? "" : query);
            // parts as "Content-Disposition: form-data; name=..." headers, a blank line, the content
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : buf.toString("ISO-8859-1").split(java.util.regex.Pattern.quote(boundary))) {
                int name = part.indexOf("name=\"");
                int content = part.indexOf("\r\n\r\n");
                if (name >= 0 && content >= 0) {
                    String key = part.substring(name + 6, part.indexOf('"', name + 6));
                    String value = part.substring(content + 4, part.length() - 2);
                    p.put(key, part.contains("filename=") ? value.length() + " bytes"
                            : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
            return p;
        }
        return params((query == null ? "" : query) + "&" + buf.toString("UTF-8"));
    }

    private static Map<String, String> params(String form) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        for (String part : form.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String decrypt(String base64, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(base64)), "UTF-8");
    }

    static String encrypt(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
