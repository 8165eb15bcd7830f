/*
 * Stand-in of the app's server, used only by the start command (README) and by tests; it is not
 * part of the app. The real server also talks to the watches; this one only keeps in memory what
 * the app sends and what a seed file lists (accounts, watches, positions, messages), and answers
 * the app's calls in the envelope ReturnBean reads: {"code":"1","message":"ok","object":...}.
 * Calls it does not serve answer at once with code "0". It is the file host too (/file/).
 *
 * Seed file (JSON, every part optional; objects use the field names of the server's replies):
 * {"accounts": [{"id": 1, "username": "a@example.com", "password": "plain", "tel": "...",
 *                "nickName": "...", "gender": "...", "avatar": "..."}],
 *  "holders": [{"holderId": 101, "holderName": "...", "imei": "...", "devicetype": "17", "sim": "...",
 *               ...any other HolderBean field...,
 *               "members": [{"username": "a@example.com", "admin": true, "relation": "1"}],
 *               "positions": [{"latitude": 52.5, "longitude": 13.4, "date": "yyyy-MM-dd HH:mm:ss",
 *                              "address": "...", "electric": 80, "locationMode": "1", "radius": 20}],
 *               "messages": [{"type": 17, "msg": "...", "date": "yyyy-MM-dd HH:mm:ss", ...}],
 *               "chats": [{"msgType": 1, "url": "...", "msg": "...", "length": 3, "msgTime": 0}],
 *               "settings": {"answer": false, ...HolderSetting fields...}}]}
 * Missing ids are numbered; a position or message without a date gets the time the server started.
 */
package com.brasavel.capsule.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {
    public static final String OK = "1";
    public static final String FAIL = "0";
    public static final String HAS_REGISTERED = "20001";
    public static final String NO_MEMBER = "20002";
    /** SET_DEVICE_PARAM's paramName numbers, as the app's settings screens use them. */
    private static final String[] SETTING_NAMES = {"answer", "callLocation", "electricProtect",
            "powerOffLocation", "refusePhone", "deviceOffAlarm", "allowSetLang", "prohibitShutdown",
            "forbidVideoCall"};

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final String startTime = now();
    private final JsonArray accounts = new JsonArray();
    private final JsonArray holders = new JsonArray();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private long nextId = 1;
    private HttpServer http;
    private ExecutorService executor;
    private boolean verbose;

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed's JSON text (null = empty). */
    public static StandInServer start(int port, String seedJson) throws IOException {
        StandInServer server = new StandInServer();
        if (seedJson != null) {
            server.load(JsonParser.parseString(seedJson).getAsJsonObject());
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    /** args: [seed JSON file path] [port, default 8090]. */
    public static void main(String[] args) throws IOException {
        String seed = args.length > 0 && !args[0].isEmpty()
                ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : null;
        StandInServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8090, seed);
        server.verbose = true;
        System.out.println("Stand-in server on " + server.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What App.REAL_API_HOST must be set to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The file host URL that login hands out as fileUrl. */
    public String getFileUrl() {
        return getBaseUrl() + "file/";
    }

    /** The last verification code sent for this username (the stand-in prints it instead of mailing it). */
    public synchronized String getVerifyCode(String username) {
        return codes.get(key(username));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) {
        for (JsonElement e : list(seed, "accounts")) {
            accounts.add(numbered(e.getAsJsonObject().deepCopy(), "id"));
        }
        for (JsonElement e : list(seed, "holders")) {
            JsonObject h = numbered(e.getAsJsonObject().deepCopy(), "holderId");
            for (String part : new String[]{"members", "positions", "messages", "chats", "sent"}) {
                h.add(part, list(h, part));
            }
            for (JsonElement p : list(h, "positions")) {
                stampDate(p.getAsJsonObject());
            }
            for (JsonElement m : list(h, "messages")) {
                stampDate(m.getAsJsonObject());
                m.getAsJsonObject().addProperty("messageId", nextId++);
            }
            for (JsonElement c : list(h, "chats")) {
                numberChat(c.getAsJsonObject());
            }
            if (!h.has("settings")) {
                h.add("settings", new JsonObject());
            }
            holders.add(h);
        }
    }

    private JsonObject numbered(JsonObject o, String idField) {
        if (o.has(idField)) {
            nextId = Math.max(nextId, o.get(idField).getAsLong() + 1);
        } else {
            o.addProperty(idField, nextId++);
        }
        return o;
    }

    private void stampDate(JsonObject o) {
        if (!o.has("date")) {
            o.addProperty("date", startTime);
        }
    }

    private void numberChat(JsonObject c) {
        long id = nextId++;
        c.addProperty("msgId", id);
        c.addProperty("messageId", String.valueOf(id));
        if (!c.has("msgTime")) {
            c.addProperty("msgTime", System.currentTimeMillis());
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("file/") && "GET".equals(ex.getRequestMethod())) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(5));
                }
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, p);
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " /" + path + " -> " + reply.get("code").getAsString());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    gson.toJson(fail(FAIL, "stand-in error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }


    private static final Pattern PART_ATTR = Pattern.compile("[; ](name|filename)=\"([^\"]*)\"");

    /** Text parts become params; a file part is stored and its URL becomes the param's value. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Matcher m = PART_ATTR.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            String name = null;
            String fileName = null;
            while (m.find()) {
                if ("name".equals(m.group(1))) {
                    name = m.group(2);
                } else {
                    fileName = m.group(2);
                }
            }
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (name != null) {
                p.put(name, fileName == null ? new String(data, StandardCharsets.UTF_8) : storeFile(fileName, data));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private synchronized String storeFile(String fileName, byte[] data) {
        String name = (nextId++) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return getFileUrl() + name;
    }

    // ---------------------------------------------------------------- calls

    private JsonObject answer(String path, Map<String, String> p) {
        if (path.equals("file") || path.equals("file/")) {       // UPLOAD_FILE
            if (p.get("file") == null) {
                return fail(FAIL, "no file");
            }
            JsonObject reply = ok(p.get("file"));
            reply.addProperty("file", p.get("file"));
            return reply;
        }
        switch (path) {
            case "oauth2/accessToken":                          // OAUTH2_LOGIN
                return login(p);
            case "common/msg.json":                             // GET_CHECK_CODE
            case "common/email.json":                           // GET_GOOGLECHECK_CODE
                return sendCode(p);
            case "member/regist.json":                          // REGISTER
                return register(p);
            case "member/upass.json":                           // MODIFY_PASSWORD
                return resetPassword(p);
            case "common/checkUpdate":                          // CHECK_UPDATE: no update
                JsonObject update = new JsonObject();
                update.addProperty("status", 0);
                update.addProperty("download", "");
                update.addProperty("content", "");
                return ok(update);
            default:
                break;
        }
        JsonObject account = find(accounts, "id", p.get("memberId"));
        // Chat calls name the watch as friendId (lists) or to (sending).
        String holderId = p.containsKey("holderId") ? p.get("holderId")
                : p.containsKey("friendId") ? p.get("friendId") : p.get("to");
        JsonObject holder = find(holders, "holderId", holderId);
        switch (path) {
            case "member/get":                                  // GET_USERINFO
                return account == null ? fail(NO_MEMBER, "no such member") : ok(userInfo(account));
            case "member/update":                               // UPDATE_USERINFO
                return updateUser(account, p);
            case "fcm/regId":                                   // POST_fCM_REGISTID
            case "member/init":                                 // UPLOAD_PUSH_INFO
                if (account == null) {
                    return fail(NO_MEMBER, "no such member");
                }
                account.addProperty("pushToken", p.containsKey("regId") ? p.get("regId") : p.get("token"));
                return ok(null);
            case "holder/list.json":                            // GET_HOLDER_LIST
                return holderList(account);
            case "im/message/send":                             // SEND_CHAT_MSG
            case "chat/sendInfo":                               // SEND_CHAT_MSG2
                return sendChat(holder, p);
            default:
                break;
        }
        if (holder == null) {
            return fail(FAIL, holderId != null ? "no such holder: " + holderId
                    : "not served by the stand-in: " + path);
        }
        switch (path) {
            case "position/list.json":                          // GET_HOLDER_POSITION
                return ok(positions(holder, p.get("startTime"), p.get("endTime")));
            case "home/get":                                    // BABY2_GET_MAIN
                return ok(mainData(holder));
            case "holderAlbum/recommend":                       // GET_RECOMMEND: no pictures
                JsonObject recommend = new JsonObject();
                recommend.add("holderId", holder.get("holderId"));
                recommend.addProperty("fileUpdateNum", 0);
                recommend.add("fileList", new JsonArray());
                return ok(recommend);
            case "log_message/list.json":                       // GET_PUSH_MESSAGE
                return ok(messages(holder, p));
            case "message/list.json":                           // GET_ALERT_MSG: none
                return ok(new JsonArray());
            case "im/message/list":                             // GET_CHAT_LIST
            case "chat/getInfo":                                // GET_CHAT_LIST2
                return ok(chats(holder, p.get("lastMsgId")));
            case "holderSet/get":                               // GET_DEVICE_PARAMS
                JsonObject settings = holder.getAsJsonObject("settings").deepCopy();
                settings.add("holderId", holder.get("holderId"));
                if (holder.has("timeZone") && !settings.has("timeZone")) {
                    settings.add("timeZone", holder.get("timeZone"));
                }
                return ok(settings);
            case "holderSet/update":                            // SET_DEVICE_PARAM
                int param = Integer.parseInt(p.get("paramName"));
                if (param < 0 || param >= SETTING_NAMES.length) {
                    return fail(FAIL, "unknown paramName " + param);
                }
                holder.getAsJsonObject("settings").addProperty(SETTING_NAMES[param],
                        Boolean.parseBoolean(p.get("value")));
                return ok(null);
            default:
                return fail(FAIL, "not served by the stand-in: " + path);
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject account = find(accounts, "username", p.get("username"));
        if (account == null) {
            return fail(NO_MEMBER, "no such member");
        }
        if (!md5(account.get("password").getAsString()).equalsIgnoreCase(String.valueOf(p.get("password")))) {
            return fail(FAIL, "wrong username or password");
        }
        JsonObject bean = userInfo(account);
        bean.addProperty("access_token", UUID.randomUUID().toString());
        bean.addProperty("fileUrl", getFileUrl());
        bean.addProperty("upToken", "stand-in");
        return ok(bean);
    }

    /** type 0: before registering (the account must be new); 1: before a reset (it must exist). */
    private JsonObject sendCode(Map<String, String> p) {
        boolean exists = find(accounts, "username", p.get("username")) != null;
        if ("1".equals(p.get("type")) && !exists) {
            return fail(NO_MEMBER, "no such member");
        }
        if (!"1".equals(p.get("type")) && exists) {
            return fail(HAS_REGISTERED, "already registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(p.get("username")), code);
        System.out.println("Stand-in server: verification code for " + key(p.get("username")) + " is " + code);
        return ok(null);
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = codes.get(key(p.get("username")));
        return code != null && code.equals(p.get("verifyCode"));
    }

    private JsonObject register(Map<String, String> p) {
        if (find(accounts, "username", p.get("username")) != null) {
            return fail(HAS_REGISTERED, "already registered");
        }
        if (!codeMatches(p)) {
            return fail(FAIL, "wrong verification code");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", nextId++);
        account.addProperty("username", key(p.get("username")));
        account.addProperty("password", p.get("password"));
        account.addProperty("nickName", p.get("nickName"));
        account.addProperty("tel", p.get("tel"));
        accounts.add(account);
        codes.remove(key(p.get("username")));
        JsonObject bean = new JsonObject();
        bean.add("memberId", account.get("id"));
        return ok(bean);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        JsonObject account = find(accounts, "username", p.get("username"));
        if (account == null) {
            return fail(NO_MEMBER, "no such member");
        }
        if (!codeMatches(p)) {
            return fail(FAIL, "wrong verification code");
        }
        account.addProperty("password", p.get("password"));
        codes.remove(key(p.get("username")));
        return ok(null);
    }

    /** The fields the app reads into Oauth2LoginBean / User. mobile is the account's email. */
    private JsonObject userInfo(JsonObject account) {
        JsonObject bean = new JsonObject();
        bean.add("memberId", account.get("id"));
        bean.addProperty("alias", "member" + account.get("id").getAsString());
        bean.addProperty("mobile", str(account, "username"));
        for (String field : new String[]{"nickName", "avatar", "gender", "tel"}) {
            bean.addProperty(field, str(account, field));
        }
        return bean;
    }

    private JsonObject updateUser(JsonObject account, Map<String, String> p) {
        if (account == null) {
            return fail(NO_MEMBER, "no such member");
        }
        for (String field : new String[]{"nickName", "tel"}) {
            if (p.containsKey(field)) {
                account.addProperty(field, p.get(field));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("isUploadFile", p.containsKey("file") ? 1 : 0);
        if (p.containsKey("file")) {
            account.addProperty("avatar", p.get("file"));
            result.addProperty("fileUrl", p.get("file"));
        }
        return ok(result);
    }

    /** The account's holders as HolderBean, with this account's admin flag and relation. */
    private JsonObject holderList(JsonObject account) {
        if (account == null) {
            return fail(NO_MEMBER, "no such member");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : holders) {
            JsonObject h = e.getAsJsonObject();
            for (JsonElement m : h.getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                if (key(str(member, "username")).equals(key(str(account, "username")))) {
                    JsonObject bean = h.deepCopy();
                    for (String part : new String[]{"members", "positions", "messages", "chats", "sent", "settings"}) {
                        bean.remove(part);
                    }
                    bean.add("monitorId", account.get("id"));
                    bean.addProperty("isAdmin", member.has("admin") && member.get("admin").getAsBoolean() ? 1 : 0);
                    bean.addProperty("relation", str(member, "relation"));
                    list.add(bean);
                }
            }
        }
        return ok(list);
    }

    /** Positions (HolderPositionDto) dated within [start, end]; no bound means open. */
    private JsonArray positions(JsonObject holder, String start, String end) {
        JsonArray list = new JsonArray();
        for (JsonElement e : holder.getAsJsonArray("positions")) {
            if (within(e.getAsJsonObject(), start, end)) {
                JsonObject dto = e.getAsJsonObject().deepCopy();
                dto.add("holderID", holder.get("holderId"));
                list.add(dto);
            }
        }
        return list;
    }

    /** Baby2MainData from the latest position; none gives a null object. */
    private JsonObject mainData(JsonObject holder) {
        JsonObject latest = null;
        for (JsonElement e : holder.getAsJsonArray("positions")) {
            if (latest == null || str(e.getAsJsonObject(), "date").compareTo(str(latest, "date")) >= 0) {
                latest = e.getAsJsonObject();
            }
        }
        if (latest == null) {
            return null;
        }
        JsonObject data = latest.deepCopy();
        data.add("holderId", holder.get("holderId"));
        data.addProperty("stepValue", holder.has("stepValue") ? holder.get("stepValue").getAsInt() : 0);
        data.addProperty("rank", 0);
        return data;
    }

    /** PushMessageData dated within [startTime, endTime], from offset, at most limit. */
    private JsonArray messages(JsonObject holder, Map<String, String> p) {
        JsonArray list = new JsonArray();
        int skip = p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0;
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : Integer.MAX_VALUE;
        for (JsonElement e : holder.getAsJsonArray("messages")) {
            if (within(e.getAsJsonObject(), p.get("startTime"), p.get("endTime")) && skip-- <= 0
                    && list.size() < limit) {
                JsonObject data = e.getAsJsonObject().deepCopy();
                data.add("holderId", holder.get("holderId"));
                if (!data.has("name")) {
                    data.add("name", holder.get("holderName"));
                }
                if (!data.has("datatime")) {
                    data.add("datatime", data.get("date"));
                }
                list.add(data);
            }
        }
        return list;
    }

    /** Chat messages from the watch (ChatMsgBean) newer than lastMsgId. */
    private JsonArray chats(JsonObject holder, String lastMsgId) {
        long last = lastMsgId == null || lastMsgId.isEmpty() ? 0 : Long.parseLong(lastMsgId);
        JsonArray list = new JsonArray();
        for (JsonElement e : holder.getAsJsonArray("chats")) {
            if (e.getAsJsonObject().get("msgId").getAsLong() > last) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    /** Keeps a message the app sends to the watch ("to" = holder id) and returns it numbered. */
    private JsonObject sendChat(JsonObject holder, Map<String, String> p) {
        if (holder == null) {
            return fail(FAIL, "no such holder: " + p.get("to"));
        }
        JsonObject msg = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            msg.addProperty(e.getKey(), e.getValue());
        }
        numberChat(msg);
        holder.getAsJsonArray("sent").add(msg);
        return ok(msg);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject ok(Object object) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", OK);
        reply.addProperty("message", "ok");
        reply.add("object", object instanceof JsonElement ? (JsonElement) object : gson.toJsonTree(object));
        return reply;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** The element of list whose field equals value (usernames compared by key()). */
    private static JsonObject find(JsonArray list, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && (field.equals("username") ? key(str(o, field)).equals(key(value))
                    : str(o, field).equals(value))) {
                return o;
            }
        }
        return null;
    }

    /** The app sends "@" in usernames as "#"; accounts are kept under the "@" form. */
    private static String key(String username) {
        return username == null ? "" : username.replace('#', '@');
    }

    private static JsonArray list(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** Dates are "yyyy-MM-dd HH:mm:ss", so text order is time order; a missing bound is open. */
    private static boolean within(JsonObject o, String start, String end) {
        String date = str(o, "date");
        return (start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
