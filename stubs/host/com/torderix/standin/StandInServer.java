// Stand-in for the app's account server (runs on this machine; the app reaches it through the
// string resource server_url). It keeps accounts for real in memory: SMS codes (it plays Mob's SMS
// service for the cn.smssdk stand-in; a sent code is printed and kept in the phone's inbox),
// register, login (sessions), reset, logout, delete, user info, promotion codes, links, QR codes
// and their statistics, prices from its own settings (system properties standin.<key> override
// them). It has no payment or WeChat service: orders are recorded and stay unpaid, WeChat Pay
// orders and WeChat login are refused, exchange codes are always refused.
// Start: StandInServer.start(port) in-process (idempotent), or
//   java -cp <test class path> com.torderix.standin.StandInServer [port]   (default 18730).
// The AI server stand-in (AIServer) joins this server in registerHandlers below: its register adds
// its contexts with StandInServer.context(server, path, handler).
package com.torderix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInServer {

    public static final int DEFAULT_PORT = 18730;
    private static final String GLOBAL_KEY = "com.torderix.standin.server";

    /** One account. Membership fields are changed only by a paid order (never here) or by test code. */
    public static class Account {
        public String phone;
        public int loginType = 0;
        public String nickname = "";
        String salt;
        String pwdHash;
        public int userType = 0;
        public long purchaseMs = 0;
        public long expiredMs = 0;
        public String flowUnionid;
        public String kfToken;
        public String parentCode = "";
        public String promotionCode = "";
        public String promotionCodeNew = "";
        public int promotionCodeNewType = 0;
        String promotionUrl = "";
        String promotionQrcode = null;
        String promotionUrlNew = "";
        String promotionQrcodeNew = null;
    }

    static class Order {
        String id;
        String phone;
        String channel;
        int vipType;
        double amount;
        String promotionCode;
        boolean paid = false;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, String> SESSIONS = new HashMap<>();
    private static final Map<String, String[]> SMS_CODES = new HashMap<>();
    private static final Map<String, List<String>> SMS_INBOX = new HashMap<>();
    private static final List<Order> ORDERS = new ArrayList<>();
    private static final Properties SETTINGS = new Properties();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer sServer = null;

    static {
        SETTINGS.setProperty("day_price", "3");
        SETTINGS.setProperty("month_price", "18");
        SETTINGS.setProperty("year_price", "98");
        SETTINGS.setProperty("life_long_price", "198");
        SETTINGS.setProperty("agency_life_long_price", "398");
        SETTINGS.setProperty("promote_discount_rate", "0.9");
        SETTINGS.setProperty("promote_commission_rate", "0.3");
        SETTINGS.setProperty("sms_code_valid_seconds", "600");
    }

    private static String setting(String key) {
        return System.getProperty("standin." + key, SETTINGS.getProperty(key));
    }

    private static double price(String key) {
        return Double.parseDouble(setting(key));
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- start

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on port " + sServer.getAddress().getPort());
    }

    /**
     * Starts the server on port (idempotent). A server left by another class loader of this JVM
     * (another Robolectric sandbox) is taken over: its handlers are replaced by this loader's.
     */
    public static synchronized void start(int port) {
        if (sServer != null) return;
        try {
            HttpServer server;
            Object global = System.getProperties().get(GLOBAL_KEY + "." + port);
            if (global instanceof HttpServer) {
                server = (HttpServer) global;
            } else {
                server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                System.getProperties().put(GLOBAL_KEY + "." + port, server);
            }
            registerHandlers(server);
            sServer = server;
        } catch (Exception e) {
            throw new RuntimeException("stand-in server could not start on port " + port, e);
        }
    }

    /** Adds (or replaces) one context. */
    public static void context(HttpServer server, String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not registered yet
        }
        server.createContext(path, handler);
    }

    /** Every handler of the server is registered here. */
    private static void registerHandlers(HttpServer server) {
        context(server, "/", StandInServer::handle);
        AIServer.register(server);
    }

    // ---------------------------------------------------------------- test-side access

    /** The account of a phone number, or null (for test code, which may set membership fields). */
    public static Account account(String phone) {
        synchronized (LOCK) {
            return ACCOUNTS.get(phone);
        }
    }

    /** The account logged in under a session, or null (for the AI stand-in, AIServer). */
    public static Account sessionAccount(String session) { synchronized (LOCK) { return SESSIONS.containsKey(session) ? ACCOUNTS.get(SESSIONS.get(session)) : null; } }

    /** Whether a promotion code belongs to an account (for the AI stand-in's points recharge). */
    public static boolean validPromotionCode(String code) { synchronized (LOCK) { return codeOwner(code) != null; } }

    /** The SMS messages "sent" to a phone, oldest first (the phone's inbox). */
    public static List<String> smsInbox(String phone) {
        synchronized (LOCK) {
            List<String> inbox = SMS_INBOX.get(phone);
            return inbox == null ? new ArrayList<>() : new ArrayList<>(inbox);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** JSON with every non-ASCII character escaped, so any client charset reads it. */
    static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    public static JSONObject readJSON(HttpExchange exchange) throws Exception {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    public static void reply(HttpExchange exchange, JSONObject reply) throws java.io.IOException {
        byte[] bytes = ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static JSONObject result(int errorNo, String errorMsg) {
        JSONObject o = new JSONObject();
        try {
            o.put("errorNo", errorNo);
            o.put("errorMsg", errorMsg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/") ? path.substring(1) : path;
            JSONObject req = readJSON(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            synchronized (LOCK) {
                reply = dispatch(name, req, base);
            }
        } catch (Exception e) {
            reply = result(-1, "请求格式错误");
        }
        reply(exchange, reply);
    }

    private static JSONObject dispatch(String name, JSONObject req, String base) throws Exception {
        switch (name) {
            case "sms_code": return smsCode(req);
            case "register": return register(req);
            case "login": return login(req);
            case "wechat_login": return result(5, "微信登录暂不可用");
            case "reset_pwd": return resetPwd(req);
            case "price_info": return priceInfo();
            case "is_valid_promotion_code":
                return codeOwner(req.optString("promotion_code")) != null ? result(0, "") : result(1, "推广码无效");
            case "promotion_rules": return rules();
        }
        Account account = null;
        String session = req.optString("session", "");
        if (SESSIONS.containsKey(session)) account = ACCOUNTS.get(SESSIONS.get(session));
        if (account == null) {
            if (name.equals("logout")) return result(0, "已退出登录");
            return result(2, "未登录");
        }
        switch (name) {
            case "logout":
                SESSIONS.remove(session);
                return result(0, "已退出登录");
            case "user_info": return withUser(result(0, ""), account);
            case "delete_user": return deleteUser(account, req);
            case "delete_wechat_user":
                if (account.loginType != 1) return result(1, "不是微信登录的账号");
                removeAccount(account);
                return result(0, "账号注销成功");
            case "exchange_code": return result(1, "兑换码无效");
            case "alipay_order_info": return order(account, "alipay", req.optInt("vip_type"), optCode(req));
            case "alipay_agency_order_info": return order(account, "alipay", 0, null);
            case "wxpay_order_info": return order(account, "wxpay", req.optInt("vip_type"), optCode(req));
            case "wxpay_agency_order_info": return order(account, "wxpay", 0, null);
            case "new_promotion_code": return newPromotionCode(account, base);
            case "promotion_info": return promotionInfo(req.optString("promotion_code"));
            case "promotion_new_info": return withUser(result(0, ""), account);
            case "set_promotion_code_new": return setPromotionCodeNew(account, req.optString("promotion_code"));
            case "gen_promotion_url_new": return genPromotionUrlNew(account, base);
            case "promotion_info_new": return promotionInfoNew(account);
        }
        return result(404, "未知请求");
    }

    // ---------------------------------------------------------------- accounts

    private static boolean isMember(Account a) {
        return a.userType == 1 || (a.userType >= 2 && a.userType <= 4 && a.expiredMs > System.currentTimeMillis());
    }

    private static String date(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
    }

    private static JSONObject withUser(JSONObject reply, Account a) throws Exception {
        JSONObject u = new JSONObject();
        u.put("login_type", a.loginType);
        u.put("phone", a.phone);
        u.put("nickname", a.nickname);
        u.put("user_type", isMember(a) ? a.userType : 0);
        u.put("purchase_time", date(a.purchaseMs));
        u.put("expired_time", a.userType == 1 ? "永久" : date(a.expiredMs));
        u.put("expired_ms", a.expiredMs);
        u.put("flow_unionid", a.flowUnionid);
        u.put("kf_token", a.kfToken);
        u.put("parent_code", a.parentCode);
        u.put("other2self_promotion_code", "");
        u.put("promotion_code", a.promotionCode);
        u.put("promotion_url", a.promotionUrl);
        u.put("promotion_qrcode", a.promotionQrcode == null ? JSONObject.NULL : a.promotionQrcode);
        u.put("promotion_code_new", a.promotionCodeNew);
        u.put("promotion_code_new_type", a.promotionCodeNewType);
        u.put("promotion_url_new", a.promotionUrlNew);
        u.put("promotion_qrcode_new", a.promotionQrcodeNew == null ? JSONObject.NULL : a.promotionQrcodeNew);
        reply.put("user", u);
        return reply;
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private static String hash(String salt, String pwd) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] d = md.digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
        StringBuilder s = new StringBuilder();
        for (byte x : d) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("[0-9]{11}");
    }

    private static boolean validPwd(String pwd) {
        return pwd != null && pwd.length() >= 4 && pwd.length() <= 10;
    }

    private static JSONObject smsCode(JSONObject req) {
        String phone = req.optString("phone");
        if (!validPhone(phone)) return result(1, "手机号格式错误");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        long until = System.currentTimeMillis() + Long.parseLong(setting("sms_code_valid_seconds")) * 1000;
        SMS_CODES.put(phone, new String[]{code, String.valueOf(until)});
        String sms = "验证码" + code + "，用于注册或重置密码，" + (Long.parseLong(setting("sms_code_valid_seconds")) / 60) + "分钟内有效。";
        SMS_INBOX.computeIfAbsent(phone, k -> new ArrayList<>()).add(sms);
        System.out.println("[stand-in SMS to +" + req.optString("zone", "86") + " " + phone + "] " + sms);
        return result(0, "");
    }

    /** Checks and uses up the SMS code of a phone. */
    private static boolean takeSmsCode(String phone, String code) {
        String[] sent = SMS_CODES.get(phone);
        if (sent == null || code == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            return false;
        }
        SMS_CODES.remove(phone);
        return true;
    }

    private static JSONObject register(JSONObject req) throws Exception {
        String phone = req.optString("phone");
        String pwd = req.optString("pwd");
        if (!validPhone(phone)) return result(1, "手机号格式错误");
        if (!validPwd(pwd)) return result(1, "密码应为4-10位");
        if (ACCOUNTS.containsKey(phone)) return result(1, "该手机号已注册");
        if (!takeSmsCode(phone, req.optString("code"))) return result(1, "验证码错误或已过期");
        Account a = new Account();
        a.phone = phone;
        a.salt = token(8);
        a.pwdHash = hash(a.salt, pwd);
        a.flowUnionid = token(12);
        a.kfToken = token(12);
        ACCOUNTS.put(phone, a);
        return result(0, "注册成功");
    }

    private static JSONObject login(JSONObject req) throws Exception {
        Account a = ACCOUNTS.get(req.optString("phone"));
        if (a == null || a.loginType != 0 || !a.pwdHash.equals(hash(a.salt, req.optString("pwd")))) {
            return result(1, "手机号或密码错误");
        }
        String session = token(16);
        SESSIONS.put(session, a.phone);
        JSONObject reply = withUser(result(0, "登录成功"), a);
        reply.put("session", session);
        return reply;
    }

    private static JSONObject resetPwd(JSONObject req) throws Exception {
        String phone = req.optString("phone");
        String pwd = req.optString("pwd");
        Account a = ACCOUNTS.get(phone);
        if (a == null) return result(1, "该手机号未注册");
        if (!validPwd(pwd)) return result(1, "密码应为4-10位");
        if (!takeSmsCode(phone, req.optString("code"))) return result(1, "验证码错误或已过期");
        a.salt = token(8);
        a.pwdHash = hash(a.salt, pwd);
        SESSIONS.values().removeIf(p -> p.equals(phone));
        return result(0, "重置成功");
    }

    private static void removeAccount(Account a) {
        ACCOUNTS.remove(a.phone);
        SESSIONS.values().removeIf(p -> p.equals(a.phone));
    }

    private static JSONObject deleteUser(Account a, JSONObject req) throws Exception {
        if (a.loginType != 0) return result(1, "不是手机登录的账号");
        if (!a.pwdHash.equals(hash(a.salt, req.optString("pwd")))) return result(1, "密码错误");
        removeAccount(a);
        return result(0, "账号注销成功");
    }

    // ---------------------------------------------------------------- prices and orders

    private static JSONObject priceInfo() throws Exception {
        JSONObject o = result(0, "");
        double discount = price("promote_discount_rate");
        double commission = price("promote_commission_rate");
        String[] kinds = {"day", "month", "year", "life_long"};
        for (String k : kinds) {
            double p = price(k + "_price");
            o.put(k + "_price", p);
            o.put(k + "_price_promote_discounts", round2(p * discount));
            o.put(k + "_price_promote_commission", round2(p * discount * commission));
        }
        o.put("agency_life_long_price", price("agency_life_long_price"));
        return o;
    }

    private static String optCode(JSONObject req) {
        return req.isNull("promotion_code") ? null : req.optString("promotion_code", null);
    }

    private static Account codeOwner(String code) {
        if (code == null || code.isEmpty()) return null;
        for (Account a : ACCOUNTS.values()) {
            if (code.equalsIgnoreCase(a.promotionCode) || code.equalsIgnoreCase(a.promotionCodeNew)) return a;
        }
        return null;
    }

    /** vipType 1 lifelong, 2 day, 3 month, 4 year; 0 = agency rights. The order stays unpaid. */
    private static JSONObject order(Account a, String channel, int vipType, String code) throws Exception {
        String[] kinds = {"life_long", "day", "month", "year"};
        double amount;
        if (vipType == 0) {
            amount = price("agency_life_long_price");
        } else if (vipType >= 1 && vipType <= 4) {
            amount = price(kinds[vipType - 1] + "_price");
            if (code != null) {
                if (codeOwner(code) == null) return result(1, "推广码无效");
                amount = round2(amount * price("promote_discount_rate"));
            }
        } else {
            return result(3, "会员类型错误");
        }
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + token(4);
        o.phone = a.phone;
        o.channel = channel;
        o.vipType = vipType;
        o.amount = amount;
        o.promotionCode = code;
        ORDERS.add(o);
        JSONObject reply = result(0, "");
        if (channel.equals("alipay")) {
            reply.put("order_info", "method=alipay.trade.app.pay&out_trade_no=" + o.id
                    + "&total_amount=" + String.format(Locale.US, "%.2f", amount) + "&subject=vip_" + vipType);
        } else {
            JSONObject info = new JSONObject();
            info.put("code", "1");
            info.put("msg", "微信支付暂不可用、订单未支付");
            reply.put("order_info", info.toString());
        }
        return reply;
    }

    // ---------------------------------------------------------------- promotion

    private static String newCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 6; i++) s.append(chars.charAt(RANDOM.nextInt(chars.length())));
            if (codeOwner(s.toString()) == null) return s.toString();
        }
    }

    private static JSONObject newPromotionCode(Account a, String base) throws Exception {
        if (!isMember(a)) return result(3, "需先成为会员");
        if (a.promotionCode.isEmpty()) a.promotionCode = newCode();
        a.promotionUrl = base + "/download?code=" + a.promotionCode;
        a.promotionQrcode = QRCode.pngBase64(a.promotionUrl);
        return withUser(result(0, ""), a);
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** Commission earned through paid orders that carried one of the codes. */
    private static double commission(Set<String> codes) {
        double sum = 0;
        for (Order o : ORDERS) {
            if (o.paid && o.promotionCode != null && codes.contains(o.promotionCode.toUpperCase(Locale.US))) {
                sum += o.amount * price("promote_commission_rate");
            }
        }
        return sum;
    }

    private static Set<String> codesOf(Account a) {
        Set<String> codes = new HashSet<>();
        if (!a.promotionCode.isEmpty()) codes.add(a.promotionCode.toUpperCase(Locale.US));
        if (!a.promotionCodeNew.isEmpty()) codes.add(a.promotionCodeNew.toUpperCase(Locale.US));
        return codes;
    }

    /** Accounts whose parent code is one of codes. */
    private static List<Account> referred(Set<String> codes) {
        List<Account> list = new ArrayList<>();
        for (Account x : ACCOUNTS.values()) {
            if (!x.parentCode.isEmpty() && codes.contains(x.parentCode.toUpperCase(Locale.US))) list.add(x);
        }
        return list;
    }

    private static JSONObject promotionInfo(String code) throws Exception {
        Account owner = codeOwner(code);
        if (owner == null) return result(1, "推广码无效");
        Set<String> codes = new HashSet<>();
        codes.add(code.toUpperCase(Locale.US));
        JSONObject o = result(0, "");
        o.put("count", referred(codes).size());
        o.put("total_amount", money(commission(codes)));
        o.put("withdrawals", money(0));
        o.put("waiting_total_amount", money(commission(codes)));
        return o;
    }

    private static JSONObject setPromotionCodeNew(Account a, String code) throws Exception {
        if (a.promotionCodeNewType <= 0) return result(3, "需先购买代理权");
        if (!a.promotionCodeNew.isEmpty()) return result(1, "推广码已设置、不可更改");
        if (code == null || !code.matches("[A-Za-z0-9]{4,10}")) return result(1, "推广码须为4-10位字母或数字");
        String u = code.toUpperCase(Locale.US);
        for (int i = 2; i < u.length(); i++) {
            int step = u.charAt(i) - u.charAt(i - 1);
            if (Math.abs(step) <= 1 && step == u.charAt(i - 1) - u.charAt(i - 2)) return result(1, "推广码不能连续三位是连续的或相同的数字或字母");
        }
        if (codeOwner(code) != null) return result(1, "该推广码已被使用");
        a.promotionCodeNew = code;
        return withUser(result(0, "推广码设置成功"), a);
    }

    private static JSONObject genPromotionUrlNew(Account a, String base) throws Exception {
        if (a.promotionCodeNew.isEmpty()) return result(1, "请先设置推广码");
        a.promotionUrlNew = base + "/download?code=" + a.promotionCodeNew;
        a.promotionQrcodeNew = QRCode.pngBase64(a.promotionUrlNew);
        return withUser(result(0, ""), a);
    }

    private static JSONObject level(List<Account> accounts, Set<String> codes) throws Exception {
        JSONObject o = new JSONObject();
        int[] count = new int[5];
        for (Account x : accounts) if (isMember(x)) count[x.userType]++;
        double earned = commission(codes);
        o.put("total_money", money(earned));
        o.put("can_withdrawals", money(earned));
        o.put("withdrawals", money(0));
        o.put("to_be_withdrawals", money(0));
        o.put("all_count", String.valueOf(accounts.size()));
        o.put("life_long_vip_count", String.valueOf(count[1]));
        o.put("day_vip_count", String.valueOf(count[2]));
        o.put("month_vip_count", String.valueOf(count[3]));
        o.put("year_vip_count", String.valueOf(count[4]));
        return o;
    }

    /** Level A: accounts that came through my code; B: through A's codes; C: through B's. */
    private static JSONObject promotionInfoNew(Account a) throws Exception {
        JSONObject reply = result(0, "");
        Set<String> codes = codesOf(a);
        String[] names = {"a", "b", "c"};
        double total = 0;
        for (String n : names) {
            List<Account> accounts = codes.isEmpty() ? new ArrayList<>() : referred(codes);
            Set<String> next = new HashSet<>();
            for (Account x : accounts) next.addAll(codesOf(x));
            JSONObject level = level(accounts, next);
            total += Double.parseDouble(level.getString("total_money"));
            reply.put("promotion_data_" + n, level);
            codes = next;
        }
        JSONObject abc = new JSONObject();
        abc.put("total_money_abc", money(total));
        abc.put("can_withdrawals_abc", money(total));
        abc.put("withdrawals_abc", money(0));
        abc.put("to_be_withdrawals_abc", money(0));
        reply.put("promotion_data_abc", abc);
        return reply;
    }

    private static JSONObject rules() throws Exception {
        int commissionPercent = (int) Math.round(price("promote_commission_rate") * 100);
        int discountPercent = (int) Math.round(price("promote_discount_rate") * 100);
        String msg = "一、成为代理：会员购买销售代理权（" + money(price("agency_life_long_price")) + "元）后即可设置自己的推广码。\n"
                + "二、推广码：由4-10位英文字母或数字组成，设置后不可更改。\n"
                + "三、推广方式：分享推广链接或二维码，用户下载后使用推广码购买会员，享受" + discountPercent + "%的优惠价。\n"
                + "四、佣金结算：每笔使用你的推广码支付成功的订单，你获得实付金额" + commissionPercent + "%的佣金。";
        JSONObject o = new JSONObject();
        o.put("errorNo", 0);
        o.put("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- QR code

    /** A QR code encoder (byte mode, error correction level L, versions 1-9, mask 0) with PNG output. */
    static class QRCode {
        private static final int[] ECC_PER_BLOCK = {-1, 7, 10, 15, 20, 26, 18, 20, 24, 30};
        private static final int[] NUM_BLOCKS = {-1, 1, 1, 1, 1, 1, 2, 2, 2, 2};

        static String pngBase64(String text) {
            boolean[][] m = encode(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(png(m, 8, 4));
        }

        private static int rawModules(int ver) {
            int result = (16 * ver + 128) * ver + 64;
            if (ver >= 2) {
                int numAlign = ver / 7 + 2;
                result -= (25 * numAlign - 10) * numAlign - 55;
                if (ver >= 7) result -= 36;
            }
            return result;
        }

        private static int dataCodewords(int ver) {
            return rawModules(ver) / 8 - ECC_PER_BLOCK[ver] * NUM_BLOCKS[ver];
        }

        static boolean[][] encode(byte[] data) {
            int ver = 1;
            while (4 + 8 + data.length * 8 > dataCodewords(ver) * 8) {
                if (++ver > 9) throw new IllegalArgumentException("text too long");
            }
            int capacity = dataCodewords(ver) * 8;
            List<Integer> bits = new ArrayList<>();
            appendBits(bits, 4, 4);
            appendBits(bits, data.length, 8);
            for (byte b : data) appendBits(bits, b & 0xff, 8);
            appendBits(bits, 0, Math.min(4, capacity - bits.size()));
            appendBits(bits, 0, (8 - bits.size() % 8) % 8);
            for (int pad = 0xEC; bits.size() < capacity; pad ^= 0xEC ^ 0x11) appendBits(bits, pad, 8);
            byte[] codewords = new byte[bits.size() / 8];
            for (int i = 0; i < bits.size(); i++) codewords[i >>> 3] |= bits.get(i) << (7 - (i & 7));

            byte[] all = addEcc(codewords, ver);
            int size = ver * 4 + 17;
            boolean[][] modules = new boolean[size][size];
            boolean[][] function = new boolean[size][size];
            drawFunctionPatterns(ver, modules, function);
            drawCodewords(all, modules, function);
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    if (!function[y][x] && (x + y) % 2 == 0) modules[y][x] = !modules[y][x];
            drawFormatBits(0, modules, function);
            return modules;
        }

        private static void appendBits(List<Integer> bits, int val, int len) {
            for (int i = len - 1; i >= 0; i--) bits.add((val >>> i) & 1);
        }

        private static byte[] addEcc(byte[] data, int ver) {
            int numBlocks = NUM_BLOCKS[ver];
            int eccLen = ECC_PER_BLOCK[ver];
            int rawCodewords = rawModules(ver) / 8;
            int numShortBlocks = numBlocks - rawCodewords % numBlocks;
            int shortBlockLen = rawCodewords / numBlocks;
            byte[][] blocks = new byte[numBlocks][];
            byte[] divisor = rsDivisor(eccLen);
            for (int i = 0, k = 0; i < numBlocks; i++) {
                int datLen = shortBlockLen - eccLen + (i < numShortBlocks ? 0 : 1);
                byte[] dat = java.util.Arrays.copyOfRange(data, k, k + datLen);
                k += datLen;
                byte[] ecc = rsRemainder(dat, divisor);
                byte[] block = new byte[shortBlockLen + 1];
                System.arraycopy(dat, 0, block, 0, datLen);
                System.arraycopy(ecc, 0, block, shortBlockLen + 1 - eccLen, eccLen);
                blocks[i] = block;
            }
            byte[] result = new byte[rawCodewords];
            for (int i = 0, k = 0; i < blocks[0].length; i++) {
                for (int j = 0; j < blocks.length; j++) {
                    if (i != shortBlockLen - eccLen || j >= numShortBlocks) result[k++] = blocks[j][i];
                }
            }
            return result;
        }

        private static int mul(int x, int y) {
            int z = 0;
            for (int i = 7; i >= 0; i--) {
                z = (z << 1) ^ ((z >>> 7) * 0x11D);
                z ^= ((y >>> i) & 1) * x;
            }
            return z;
        }

        private static byte[] rsDivisor(int degree) {
            byte[] result = new byte[degree];
            result[degree - 1] = 1;
            int root = 1;
            for (int i = 0; i < degree; i++) {
                for (int j = 0; j < degree; j++) {
                    result[j] = (byte) mul(result[j] & 0xff, root);
                    if (j + 1 < degree) result[j] ^= result[j + 1];
                }
                root = mul(root, 0x02);
            }
            return result;
        }

        private static byte[] rsRemainder(byte[] data, byte[] divisor) {
            byte[] result = new byte[divisor.length];
            for (byte b : data) {
                int factor = (b ^ result[0]) & 0xff;
                System.arraycopy(result, 1, result, 0, result.length - 1);
                result[result.length - 1] = 0;
                for (int i = 0; i < result.length; i++) result[i] ^= mul(divisor[i] & 0xff, factor);
            }
            return result;
        }

        private static void set(boolean[][] m, boolean[][] f, int x, int y, boolean dark) {
            m[y][x] = dark;
            f[y][x] = true;
        }

        private static void drawFunctionPatterns(int ver, boolean[][] m, boolean[][] f) {
            int size = m.length;
            for (int i = 0; i < size; i++) {
                set(m, f, 6, i, i % 2 == 0);
                set(m, f, i, 6, i % 2 == 0);
            }
            int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
            for (int[] c : finders) {
                for (int dy = -4; dy <= 4; dy++) {
                    for (int dx = -4; dx <= 4; dx++) {
                        int dist = Math.max(Math.abs(dx), Math.abs(dy));
                        int xx = c[0] + dx, yy = c[1] + dy;
                        if (xx >= 0 && xx < size && yy >= 0 && yy < size) set(m, f, xx, yy, dist != 2 && dist != 4);
                    }
                }
            }
            if (ver >= 2) {
                int numAlign = ver / 7 + 2;
                int step = (ver * 8 + numAlign * 3 + 5) / (numAlign * 4 - 4) * 2;
                int[] pos = new int[numAlign];
                pos[0] = 6;
                for (int i = numAlign - 1, p = size - 7; i >= 1; i--, p -= step) pos[i] = p;
                for (int i = 0; i < numAlign; i++) {
                    for (int j = 0; j < numAlign; j++) {
                        if ((i == 0 && j == 0) || (i == 0 && j == numAlign - 1) || (i == numAlign - 1 && j == 0)) continue;
                        for (int dy = -2; dy <= 2; dy++)
                            for (int dx = -2; dx <= 2; dx++)
                                set(m, f, pos[i] + dx, pos[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                    }
                }
            }
            drawFormatBits(0, m, f);
            if (ver >= 7) {
                int rem = ver;
                for (int i = 0; i < 12; i++) rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
                int bits = ver << 12 | rem;
                for (int i = 0; i < 18; i++) {
                    boolean bit = ((bits >>> i) & 1) != 0;
                    int a = size - 11 + i % 3, b = i / 3;
                    set(m, f, a, b, bit);
                    set(m, f, b, a, bit);
                }
            }
        }

        /** Format bits of level L (01) and the mask. */
        private static void drawFormatBits(int mask, boolean[][] m, boolean[][] f) {
            int size = m.length;
            int data = 1 << 3 | mask;
            int rem = data;
            for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            int bits = (data << 10 | rem) ^ 0x5412;
            for (int i = 0; i <= 5; i++) set(m, f, 8, i, ((bits >>> i) & 1) != 0);
            set(m, f, 8, 7, ((bits >>> 6) & 1) != 0);
            set(m, f, 8, 8, ((bits >>> 7) & 1) != 0);
            set(m, f, 7, 8, ((bits >>> 8) & 1) != 0);
            for (int i = 9; i < 15; i++) set(m, f, 14 - i, 8, ((bits >>> i) & 1) != 0);
            for (int i = 0; i < 8; i++) set(m, f, size - 1 - i, 8, ((bits >>> i) & 1) != 0);
            for (int i = 8; i < 15; i++) set(m, f, 8, size - 15 + i, ((bits >>> i) & 1) != 0);
            set(m, f, 8, size - 8, true);
        }

        private static void drawCodewords(byte[] data, boolean[][] m, boolean[][] f) {
            int size = m.length;
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) right = 5;
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        boolean upward = ((right + 1) & 2) == 0;
                        int y = upward ? size - 1 - vert : vert;
                        if (!f[y][x] && i < data.length * 8) {
                            m[y][x] = ((data[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                            i++;
                        }
                    }
                }
            }
        }

        /** 8-bit grey PNG, scale pixels per module, border modules of quiet zone. */
        static byte[] png(boolean[][] m, int scale, int border) {
            int n = (m.length + border * 2) * scale;
            byte[] raw = new byte[n * (n + 1)];
            for (int y = 0; y < n; y++) {
                raw[y * (n + 1)] = 0;
                for (int x = 0; x < n; x++) {
                    int mx = x / scale - border, my = y / scale - border;
                    boolean dark = mx >= 0 && my >= 0 && mx < m.length && my < m.length && m[my][mx];
                    raw[y * (n + 1) + 1 + x] = (byte) (dark ? 0 : 255);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
            byte[] ihdr = {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n,
                    (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n, 8, 0, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            int len = data.length;
            out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len}, 0, 4);
            out.write(t, 0, 4);
            out.write(data, 0, len);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            long c = crc.getValue();
            out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
        }
    }
}
