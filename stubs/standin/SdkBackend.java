// Stand-in for the game SDK's backend (the game's sign-in and account server), which is not rebuilt here: a
// local HTTP server on 127.0.0.1 that answers the paths LibApiService names (POST sdk/<name>, a signed form) with
// the StandardBaseResult JSON the SDK reads, computed from the request and what earlier requests stored. It
// checks appId, timestamp (within 300 s) and sign as buildParams makes them; SMS and email codes it issues are the
// ones the next call must bring; passwords exist once set, and one encrypted with its RSA public key (which getConfig
// gives as clientPublicKey, beside its own endpoint and the default country code it is started with) is kept
// decrypted. Roles are those that registerGlobalPush reported; a device's accounts are those whose tokens map to
// its ndid, as getDevices gives it. Any other GET path serves a file put into `files`
// (404 when there is none). Endpoints it does not serve answer code 1404. Result codes: 1000 unknown app, 1001 bad
// sign, 1002 stale timestamp, 2001 wrong code, 2002 wrong password, 2003 no such account, 2004 bad token, 2005
// account deleted, 3001 no such order. Login types: 0 guest, 7 phone, 8 email, 18 share code, others the third
// party's number.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class SdkBackend {
    /** One account. */
    public static class Account {
        public final String uid;
        public int loginType;
        public String phone;
        public String email;
        public String password;
        public boolean deleted;
        public final List<String> tokens = new ArrayList<>();
        public final List<Integer> thirdTypes = new ArrayList<>();
        public String pushToken;
        /** The server id of each of its roles, by role id. */
        public final Map<String, String> roles = new ConcurrentHashMap<>();

        public Account(String uid, int loginType) {
            this.uid = uid;
            this.loginType = loginType;
        }
    }

    private final HttpServer server;
    private final String appId;
    private final String gameKey;
    private final String defaultCountryCode;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final KeyPair keys;
    private int nextUid = 1000;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Codes issued, by "countryCode phoneNumber" or email. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> shareCodes = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final Map<String, String> apjAccounts = new ConcurrentHashMap<>();
    /** Announcements by show type, and activities by game server id, as the game's operators publish them. */
    public final Map<String, List<Map<String, String>>> announcements = new ConcurrentHashMap<>();
    public final Map<String, List<Map<String, String>>> activities = new ConcurrentHashMap<>();
    /** The third-party account config, and the events each account is to log, by uid, as the operators set them. */
    public final Map<String, Object> thirdAccountConfig = new ConcurrentHashMap<>();
    public final Map<String, List<Map<String, String>>> events = new ConcurrentHashMap<>();
    /** Raw files by path, served on GET. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public SdkBackend(int port, String appId, String gameKey) throws IOException {
        this(port, appId, gameKey, null);
    }

    public SdkBackend(int port, String appId, String gameKey, String defaultCountryCode) throws IOException {
        this.appId = appId;
        this.gameKey = gameKey;
        this.defaultCountryCode = defaultCountryCode;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The RSA public key passwords may be encrypted with, Base64 X.509. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestMethod().equals("GET")) {
            byte[] file = files.get(path);
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null || file.length == 0 ? -1 : file.length);
            if (file != null && file.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            }
            exchange.close();
            return;
        }
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        JsonObject answer;
        synchronized (this) {
            answer = answer(path.startsWith("/sdk/") ? path.substring(5) : path, form);
        }
        byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private JsonObject answer(String name, Map<String, String> p) {
        if (!appId.equals(p.get("appId"))) {
            return fail(1000, "unknown app");
        }
        if (!sign(p).equals(p.get("sign"))) {
            return fail(1001, "sign error");
        }
        long timestamp = Long.parseLong(p.getOrDefault("timestamp", "0"));
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > 300) {
            return fail(1002, "timestamp expired");
        }
        String phoneKey = p.get("countryCode") + " " + p.get("phoneNumber");
        // The gcode group names the account userId.
        String userId = p.getOrDefault("uid", p.get("userId"));
        Account user = userId != null ? accounts.get(userId) : null;
        boolean tokenOk = user != null && user.tokens.contains(p.get("token"));
        switch (name) {
            case "getConfig":
                JsonObject config = new JsonObject();
                config.add("domains", gson.toJsonTree(List.of(endpoint())));
                config.addProperty("clientPublicKey", publicKey());
                config.addProperty("defaultCountryCode", defaultCountryCode);
                return ok(config);
            case "getThirdAccountConfig":
                return ok(gson.toJsonTree(thirdAccountConfig));
            case "getSmsCode":
                codes.put(phoneKey, code());
                return ok(null);
            case "getEmailCode": {
                String email = p.containsKey("email") ? p.get("email") : tokenOk ? user.email : null;
                if (email == null) {
                    return fail(2004, "token invalid");
                }
                codes.put(email, code());
                JsonObject sent = new JsonObject();
                sent.addProperty("email", email);
                return ok(sent);
            }
            case "checkPwdExist":
                return pwdExist(find(a -> phoneKey.equals(a.phone)));
            case "emailCheckPwdExist":
                return pwdExist(find(a -> p.get("email").equals(a.email)));
            case "setPhonePwd":
            case "setEmailPwd": {
                String key = name.equals("setPhonePwd") ? phoneKey : p.get("email");
                if (!useCode(key, name.equals("setPhonePwd") ? p.get("smsCode") : p.get("captcha"))) {
                    return fail(2001, "wrong verification code");
                }
                Account account = name.equals("setPhonePwd") ? find(a -> phoneKey.equals(a.phone)) : find(a -> key.equals(a.email));
                if (account == null) {
                    return fail(2003, "no such account");
                }
                account.password = password(p.get("password"));
                return ok(null);
            }
            case "guestLogin":
                return login(newAccount(0));
            case "phoneLogin":
            case "emailLogin": {
                boolean phone = name.equals("phoneLogin");
                String key = phone ? phoneKey : p.get("email");
                if (!useCode(key, phone ? p.get("smsCode") : p.get("captcha"))) {
                    return fail(2001, "wrong verification code");
                }
                Account account = phone ? find(a -> key.equals(a.phone)) : find(a -> key.equals(a.email));
                if (account == null) {
                    account = newAccount(phone ? 7 : 8);
                    if (phone) {
                        account.phone = key;
                    } else {
                        account.email = key;
                    }
                }
                return login(account);
            }
            case "phoneLoginByPwd":
            case "emailLoginByPwd": {
                Account account = name.equals("phoneLoginByPwd") ? find(a -> phoneKey.equals(a.phone)) : find(a -> p.get("email").equals(a.email));
                if (account == null || account.password == null) {
                    return fail(2003, "no such account");
                }
                return account.password.equals(password(p.get("password"))) ? login(account) : fail(2002, "wrong password");
            }
            case "thirdLogin": {
                int type = Integer.parseInt(p.get("thirdType"));
                String key = type + ":" + p.get("thirdId");
                Account account = find(a -> a.thirdTypes.contains(type) && key.equals(a.email));
                if (account == null) {
                    account = newAccount(type);
                    account.thirdTypes.add(type);
                    account.email = key;
                }
                return login(account);
            }
            case "tokenLogin":
                return tokenOk ? login(user) : fail(2004, "token invalid");
            case "tokenLoginByShareCode":
                return tokenOk ? login(user, 18) : fail(2004, "token invalid");
            case "tokenDelete":
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                user.tokens.remove(p.get("token"));
                return ok(null);
            case "bindThird": {
                Account guest = accounts.get(p.get("uidGuest"));
                if (guest == null || !guest.tokens.contains(p.get("tokenGuest"))) {
                    return fail(2004, "token invalid");
                }
                guest.thirdTypes.add(Integer.parseInt(p.get("thirdType")));
                return login(guest);
            }
            case "unBindThird":
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                user.thirdTypes.remove(Integer.valueOf(p.get("thirdType")));
                return login(user);
            case "phoneBind":
            case "emailBind": {
                boolean phone = name.equals("phoneBind");
                String key = phone ? phoneKey : p.get("email");
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                if (!useCode(key, phone ? p.get("smsCode") : p.get("captcha"))) {
                    return fail(2001, "wrong verification code");
                }
                if (phone) {
                    user.phone = key;
                } else {
                    user.email = key;
                }
                return login(user);
            }
            case "getDevices": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                List<Map<String, String>> devices = new ArrayList<>();
                for (String token : user.tokens) {
                    devices.add(Map.of("ndid", ndid(token)));
                }
                JsonObject list = new JsonObject();
                list.add("devices", gson.toJsonTree(devices));
                return ok(list);
            }
            case "deleteDevice":
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                user.tokens.removeIf(token -> ndid(token).equals(p.get("ndid")));
                return ok(null);
            case "deleteUser":
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                user.deleted = true;
                user.tokens.clear();
                return ok(null);
            case "recoverUser":
                if (user == null) {
                    return fail(2003, "no such account");
                }
                user.deleted = false;
                return login(user);
            case "deleteWithoutRecover":
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                accounts.remove(user.uid);
                return ok(null);
            case "generateShareCode": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                String shareCode = Long.toString(Math.abs(random.nextLong()) % 2821109907456L, 36).toUpperCase();
                shareCodes.values().remove(user.uid);
                shareCodes.put(shareCode, user.uid);
                return ok(shareCode(shareCode));
            }
            case "getShareCode":
            case "shareCodeExist": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                String shareCode = null;
                for (Map.Entry<String, String> entry : shareCodes.entrySet()) {
                    shareCode = entry.getValue().equals(user.uid) ? entry.getKey() : shareCode;
                }
                if (name.equals("getShareCode")) {
                    return shareCode == null ? ok(null) : ok(shareCode(shareCode));
                }
                JsonObject exist = new JsonObject();
                exist.addProperty("exist", shareCode == null ? 0 : 1);
                return ok(exist);
            }
            case "guestAccountExist": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                JsonObject exist = new JsonObject();
                exist.addProperty("exist", user.loginType == 0 ? 1 : 0);
                return ok(exist);
            }
            case "disableShareCode":
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                shareCodes.values().remove(user.uid);
                return ok(null);
            case "loginShareCode": {
                Account account = accounts.get(shareCodes.getOrDefault(p.get("shareCode"), ""));
                if (account == null) {
                    return fail(2001, "wrong share code");
                }
                return login(account, 18);
            }
            case "registerGlobalPush":
                if (user == null) {
                    return fail(2003, "no such account");
                }
                user.pushToken = "1".equals(p.get("openPush")) ? p.get("pushToken") : null;
                if (!p.get("gameRoleId").isEmpty()) {
                    user.roles.put(p.get("gameRoleId"), p.get("gameServerId"));
                }
                return ok(null);
            case "getRolesWithServerId": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                JsonArray roles = new JsonArray();
                for (Map.Entry<String, String> role : user.roles.entrySet()) {
                    if (role.getValue().equals(p.get("serverId"))) {
                        roles.add(gson.toJsonTree(Map.of("roleId", role.getKey(), "serverId", role.getValue())));
                    }
                }
                return ok(roles);
            }
            case "getTokenList": {
                JsonArray tokens = new JsonArray();
                for (Account account : accounts.values()) {
                    for (String token : account.tokens) {
                        if (ndid(token).equals(p.get("ndid"))) {
                            tokens.add(gson.toJsonTree(Map.of("uid", account.uid, "token", token, "loginType", account.loginType)));
                        }
                    }
                }
                JsonObject list = new JsonObject();
                list.add("tokens", tokens);
                return ok(list);
            }
            case "checkTokenList": {
                JsonArray statuses = new JsonArray();
                for (JsonElement asked : JsonParser.parseString(p.get("userTokenList")).getAsJsonArray()) {
                    String uid = asked.getAsJsonObject().get("uid").getAsString();
                    String token = asked.getAsJsonObject().get("token").getAsString();
                    Account account = accounts.get(uid);
                    JsonObject status = new JsonObject();
                    status.addProperty("userId", uid);
                    status.addProperty("token", token);
                    status.addProperty("expire", account == null || account.deleted || !account.tokens.contains(token));
                    status.addProperty("loginType", account == null ? 0 : account.loginType);
                    statuses.add(status);
                }
                JsonObject results = new JsonObject();
                results.add("userTokenList", statuses);
                return ok(results);
            }
            case "eventLogGet": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                String[] names = gson.fromJson(p.get("eventsLogged"), String[].class);
                List<String> logged = names == null ? List.of() : List.of(names);
                List<Map<String, String>> unLogged = new ArrayList<>();
                for (Map<String, String> event : events.getOrDefault(user.uid, List.of())) {
                    if (!logged.contains(event.get("eventName"))) {
                        unLogged.add(event);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("eventsUnLogged", gson.toJsonTree(unLogged));
                return ok(result);
            }
            case "getAnnounceBefore": {
                JsonObject list = new JsonObject();
                list.add("list", gson.toJsonTree(announcements.getOrDefault(p.get("showType"), List.of())));
                return ok(list);
            }
            case "getActivityList": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                JsonObject list = new JsonObject();
                list.add("list", gson.toJsonTree(activities.getOrDefault(p.get("gameServerId"), List.of())));
                return ok(list);
            }
            case "createOrder":
            case "oneStoreCreateOrder":
            case "huaweiCreateOrder":
            case "honorCreateOrder":
            case "flexionCreateOrder":
            case "samsungCreateOrder":
            case "xsollaCreateOrder": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                String orderId = "SDK" + (100000 + orders.size());
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("orderId", orderId);
                order.put("status", "created");
                orders.put(orderId, order);
                JsonObject created = new JsonObject();
                created.addProperty("orderId", orderId);
                return ok(created);
            }
            case "confirmOrder": {
                Map<String, String> order = null;
                for (Map<String, String> each : orders.values()) {
                    order = each.get("gameOrderId").equals(p.get("gameOrderId")) && each.get("uid").equals(p.get("uid")) ? each : order;
                }
                if (order == null) {
                    return fail(3001, "no such order");
                }
                order.put("status", "paid");
                order.put("gatewayOrderId", p.get("gatewayOrderId"));
                JsonObject confirmed = new JsonObject();
                confirmed.addProperty("orderId", order.get("orderId"));
                confirmed.addProperty("status", "paid");
                return ok(confirmed);
            }
            case "tranlateProxy": {
                JsonObject translated = new JsonObject();
                translated.addProperty("langTo", p.get("langTo"));
                translated.addProperty("textTo", "[" + p.get("langTo") + "] " + p.getOrDefault("textFrom", ""));
                return ok(translated);
            }
            case "apjRegisterOrLogin":
            case "apjRequestInner":
                return apj(p.get("apjHttpPath"), p.get("apjHttpBody"));
            case "apjGetToken": {
                if (!tokenOk) {
                    return fail(2004, "token invalid");
                }
                JsonObject apjToken = new JsonObject();
                apjToken.addProperty("apjToken", "apj-" + ndid(p.get("token")));
                return ok(apjToken);
            }
            default:
                return fail(1404, "not served by the stand-in: " + name);
        }
    }

    /** The APJ account service behind the proxy: register and login by account and password. */
    private JsonObject apj(String path, String body) {
        JsonObject request = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String account = request.has("account") ? request.get("account").getAsString() : body;
        String password = request.has("password") ? request.get("password").getAsString() : "";
        JsonObject result = new JsonObject();
        if (path.endsWith("/passport_register") && apjAccounts.putIfAbsent(account, password) != null) {
            result.addProperty("code", 409);
            result.addProperty("message", "account exists");
        } else if (path.endsWith("/passport_login") && !password.equals(apjAccounts.get(account))) {
            result.addProperty("code", 401);
            result.addProperty("message", "wrong account or password");
        } else {
            result.addProperty("code", 0);
            JsonObject data = new JsonObject();
            data.addProperty("accessToken", "apj-" + ndid(account + password));
            result.add("data", data);
        }
        return ok(result);
    }

    private interface Match {
        boolean test(Account account);
    }

    private Account find(Match match) {
        for (Account account : accounts.values()) {
            if (match.test(account)) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(int loginType) {
        Account account = new Account(String.valueOf(++nextUid), loginType);
        accounts.put(account.uid, account);
        return account;
    }

    private JsonObject pwdExist(Account account) {
        JsonObject result = new JsonObject();
        result.addProperty("subCode", account != null && account.password != null ? 2 : 1);
        return ok(result);
    }

    /** The password as sent, or decrypted when it was encrypted with the public key. */
    private String password(String sent) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return sent;
        }
    }

    private boolean useCode(String key, String code) {
        return code != null && codes.remove(key, code);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private JsonObject shareCode(String shareCode) {
        JsonObject result = new JsonObject();
        result.addProperty("shareCode", shareCode);
        return result;
    }

    private JsonObject login(Account account) {
        return login(account, account.loginType);
    }

    private JsonObject login(Account account, int loginType) {
        if (account.deleted) {
            return fail(2005, "account deleted");
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        account.tokens.add(token);
        JsonObject bean = new JsonObject();
        bean.addProperty("uid", account.uid);
        bean.addProperty("token", token);
        bean.addProperty("username", "player" + account.uid);
        bean.addProperty("loginType", loginType);
        bean.add("thirdUsers", gson.toJsonTree(account.thirdTypes));
        bean.addProperty("passwordExist", account.password == null ? 0 : 1);
        if (account.phone != null) {
            bean.addProperty("countryCode", account.phone.split(" ")[0]);
            bean.addProperty("phoneNumber", account.phone.split(" ")[1]);
        }
        return ok(bean);
    }

    private static String ndid(String token) {
        return md5(token).substring(0, 12);
    }

    private String sign(Map<String, String> params) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                values.append(entry.getValue());
            }
        }
        return md5(values + gameKey);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(Object result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "ok");
        if (result instanceof JsonElement) {
            answer.add("result", (JsonElement) result);
        }
        return answer;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }
}
