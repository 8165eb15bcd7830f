/*
 * Stand-in of the app's server, used only by the start command (README) and by tests; it is not
 * part of the app. The real server also talks to the watches; this one only keeps in memory what
 * the app sends and what a seed file lists (accounts, watches, positions, messages), and answers
 * the app's calls in the envelope ReturnBean reads: {"code":"1","message":"ok","object":...}.
 * Calls it does not serve get code "0" at once. It is the file host too (under /file/).
 *
 * Seed file (JSON, every part optional; objects use the field names of the server's replies):
 * {"accounts": [{"id": 1, "username": "a@example.com", "password": "plain text", "tel": "...",
 *                "nickName": "...", "gender": "...", "avatar": "..."}],
 *  "holders": [{"holderId": 101, "holderName": "...", "imei": "...", "devicetype": "17", "sim": "...",
 *               ...any other HolderBean field...,
 *               "members": [{"username": "a@example.com", "admin": true, "relation": "1"}],
 *               "positions": [{"latitude": 52.5, "longitude": 13.4, "date": "yyyy-MM-dd HH:mm:ss",
 *                              "address": "...", "electric": 80, "locationMode": "1", "radius": 20}],
 *               "located": [...positions that the watch reports, one per locate command, dated then],
 *               "pictures": [{"url": "name.jpg or http://...", "date": "yyyy-MM-dd HH:mm:ss"}],
 *               "messages": [{"type": 17, "msg": "...", "date": "yyyy-MM-dd HH:mm:ss", ...}],
 *               "notices": [...system messages, as messages...] (null: the call answers a null list),
 *               "chats": [{"msgType": 1, "url": "...", "msg": "...", "length": 3, "msgTime": 0}],
 *               "settings": {"answer": false, ...HolderSetting fields...},
 *               "zones": [{"railName": "...", "address": "...", "latitude": 52.5, "longitude": 13.4, "radius": 500,
 *                          "startHours": "08:00", "endHours": "18:00", "weekTime": "1111111", "status": true}],
 *               "alarms": [{"time": "07:00", "week": "0111110", "label": "...", "status": true}],
 *               "wifis": [{"ssid": "...", "mac": "...", "password": "..."}],
 *               "goal": 8000, "steps": [{"daysAgo": 0, "stepValue": 4000, "distance": 2800, "calory": 95.5}],
 *               "familyNumbers": [{"type": 1, "name": "...", "mobile": "...", "photoFlag": 0, "origin": 0}],
 *               "sosNumbers": [{"name": "...", "mobile": "..."}],
 *               "friends": [{"nick": "...", "mobile": "...", "photoFlag": 0}],
 *               "classTime": {...TimeRangeSetting...}, "concernTime": {...TimeRangeSetting...},
 *               "classModels": [{"classTimeId": 1, "timePeriod": "08:00-12:00",
 *                                "repeatExpression": "0111110", "status": true}],
 *               "bindCode": "16 letters/digits", "customised": true (refuses binding by SMS),
 *               "online": false (the watch is offline)}],
 *  "timeZones": ["Berlin(GMT+1)", ...],
 *  "files": {"name": "base64 data"},
 *  "discover": [{"title": "...", "url": "..."}],
 *  "update": {"versionCode": 2, "download": "URL of the package", "content": "...", "forced": false}}
 * A chat url without a host names a file of the file host (a seed file). Uploads need an upload
 * token that login or GET_QINIU_TOKEN handed out; an expired one gets HTTP 401.
 * A member's "status" is 0 (or none) for a follower, 1 for a request to follow, 2 for an invitation
 * not yet answered; a request does not list the watch for its account.
 * Positions are in time order. Missing ids are numbered; a position, message or picture without a
 * date gets the time the server started, or with "daysAgo": N and "time": "HH:mm:ss" that time N
 * days before. A picture's url without a host is on the file host. A day's steps are dated daysAgo
 * days before the server's start (distance in metres). Without "update" there is no newer
 * version. expireTokens() ends the sessions that login has handed out: an account call with such
 * a token gets code 40102.
 * A message's or notice's date may also be "minutesAgo" minutes before the server's start. An
 * account's "alias" (default "member" + id) is its push alias; a message's "tapeurl" without a
 * scheme is a name on the file host.
 */
package com.brasavel.capsule.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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
    public static final String INVALID_TOKEN = "40102";
    public static final String HAS_INVITATION = "30002";
    public static final String CUSTOMISED = "40001";
    /** SEND_VIDEO_REQUEST's refusals: video calls switched off, the watch in class mode, or offline. */
    public static final String VIDEO_FORBIDDEN = "40107";
    public static final String IN_CLASS = "40405";
    public static final String OFFLINE = "40406";
    /** SET_DEVICE_PARAM's paramName numbers, as the app's settings screens use them. */
    private static final String[] SETTING_NAMES = {"answer", "callLocation", "electricProtect",
            "powerOffLocation", "refusePhone", "deviceOffAlarm", "allowSetLang", "prohibitShutdown",
            "forbidVideoCall"};
    /** Holder fields that are the stand-in's own bookkeeping, not HolderBean fields. */
    private static final String[] HOLDER_PARTS = {"members", "positions", "messages", "notices", "chats", "sent",
            "settings", "steps", "goal",
            "familyNumbers", "sosNumbers", "friends",
            "located", "pictures", "alarms", "wifis", "zones",
            "classTime", "concernTime", "classModels", "calls"};
    private static final Pattern PART_ATTR = Pattern.compile("[; ](name|filename)=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final long startMillis = System.currentTimeMillis();
    private final String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startMillis));
    private final JsonArray accounts = new JsonArray();
    private final JsonArray holders = new JsonArray();
    private JsonArray discover = new JsonArray();
    private JsonObject update;
    private final Set<String> tokens = new HashSet<String>();
    private final Set<String> expiredTokens = new HashSet<String>();
    private final JsonArray timeZones = new JsonArray();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Set<String> upTokens = new HashSet<String>();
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

    /** args: [seed JSON file path] [port, default 8090]. Logs each call and the verification codes. */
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

    /**
     * The last verification code made for this username, or registration code for this watch IMEI
     * (the stand-in prints it instead of mailing it or texting it to the watch).
     */
    public synchronized String getVerifyCode(String username) {
        return codes.get(key(username));
    }

    /** Expires every upload token handed out so far (the file host's tokens have a lifetime). */
    public synchronized void expireUploadTokens() {
        upTokens.clear();
    }

    /** What the watch sends now (a chat as in the seed); the app fetches it after a chat push. */
    public synchronized void watchSends(long holderId, String chatJson) {
        find(holders, "holderId", String.valueOf(holderId)).getAsJsonArray("chats")
                .add(numberChat(JsonParser.parseString(chatJson).getAsJsonObject()));
    }

    /** The chat messages the app sent to this holder, as the stand-in keeps them (a JSON array). */
    public synchronized String getSent(long holderId) {
        return gson.toJson(find(holders, "holderId", String.valueOf(holderId)).getAsJsonArray("sent"));
    }

    /** The video calls recorded for this holder (SEND_VIDEO_RECORD), as a JSON array. */
    public synchronized String getCalls(long holderId) {
        return gson.toJson(find(holders, "holderId", String.valueOf(holderId)).getAsJsonArray("calls"));
    }

    /** Ends every session handed out so far, as the real server does when tokens time out. */
    public synchronized void expireTokens() {
        expiredTokens.addAll(tokens);
        tokens.clear();
    }

    /** The push token (FCM or HMS) that the app last registered for this username, or null. */
    public synchronized String getPushToken(String username) {
        JsonObject account = find(accounts, "username", username);
        return account == null || !account.has("pushToken") ? null : str(account, "pushToken");
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) {
        discover = list(seed, "discover");
        update = seed.has("update") ? seed.getAsJsonObject("update") : null;
        for (JsonElement e : list(seed, "accounts")) {
            accounts.add(numbered(e.getAsJsonObject().deepCopy(), "id"));
        }
        timeZones.addAll(list(seed, "timeZones"));
        for (JsonElement e : list(seed, "holders")) {
            JsonObject h = numbered(e.getAsJsonObject().deepCopy(), "holderId");
            for (String part : HOLDER_PARTS) {
                if (!h.has(part) && !part.endsWith("Time")) {
                    h.add(part, part.equals("settings") ? new JsonObject()
                            : part.equals("goal") ? new JsonPrimitive(0) : new JsonArray());
                }
            }
            for (JsonElement p : list(h, "positions")) {
                stampDate(p.getAsJsonObject());
            }
            for (JsonElement p : list(h, "pictures")) {
                stampDate(p.getAsJsonObject());
            }
            for (String part : new String[]{"messages", "notices"}) {
                for (JsonElement m : list(h, part)) {
                    stampDate(m.getAsJsonObject()).addProperty("messageId", nextId++);
                }
            }
            for (JsonElement c : list(h, "chats")) {
                numberChat(c.getAsJsonObject());
            }
            for (JsonElement z : list(h, "zones")) {
                z.getAsJsonObject().addProperty("barrierId", String.valueOf(nextId++));
            }
            for (JsonElement a : list(h, "alarms")) {
                a.getAsJsonObject().addProperty("alarmId", nextId++);
            }
            for (JsonElement w : list(h, "wifis")) {
                w.getAsJsonObject().addProperty("wifiId", nextId++);
            }
            for (JsonElement d : list(h, "steps")) {
                JsonObject day = d.getAsJsonObject();
                day.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(
                        new Date(System.currentTimeMillis() - day.get("daysAgo").getAsLong() * 86400000L)));
            }
            for (JsonElement f : list(h, "familyNumbers")) {
                numbered(f.getAsJsonObject(), "familyNumberId");
            }
            holders.add(h);
        }
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
                files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
            }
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

    private JsonObject stampDate(JsonObject o) {
        if (!o.has("date") && o.has("daysAgo")) {
            Date day = new Date(System.currentTimeMillis() - o.get("daysAgo").getAsLong() * 24 * 3600 * 1000);
            o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd ").format(day) + str(o, "time"));
        }
        if (!o.has("date")) {
            o.addProperty("date", !o.has("minutesAgo") ? startTime : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(startMillis - o.get("minutesAgo").getAsLong() * 60000)));
        }
        return o;
    }

    private JsonObject numberChat(JsonObject c) {
        long id = nextId++;
        c.addProperty("msgId", id);
        c.addProperty("messageId", String.valueOf(id));
        if (!c.has("msgTime")) {
            c.addProperty("msgTime", System.currentTimeMillis());
        }
        return c;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        JsonObject reply;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            // ISO-8859-1 keeps every byte as one char, so file parts come back out unchanged.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
            } else {
                parseForm(utf8(body), p);
            }
            if (path.startsWith("file/") && "GET".equals(ex.getRequestMethod())) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(5));
                }
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
                return;
            }
            if (path.startsWith("file") && !hasUpToken(p.get("token"))) {
                send(ex, 401, "text/plain", new byte[0]);
                return;
            }
            synchronized (this) {
                reply = answer(path, p, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(FAIL, "stand-in error: " + e);
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " /" + path + " -> " + reply.get("code").getAsString());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String text, Map<String, String> p) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts become params; a file part is stored and its URL becomes the param's value. */
    private void parseMultipart(String body, String boundary, Map<String, String> p) {
        String delimiter = "--" + boundary;
        for (int pos = body.indexOf(delimiter); pos >= 0; ) {
            int start = pos + delimiter.length() + 2;
            int next = body.indexOf(delimiter, start);
            int headerEnd = body.indexOf("\r\n\r\n", start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Matcher m = PART_ATTR.matcher(utf8(body.substring(start, headerEnd)));
            String name = null;
            String fileName = null;
            while (m.find()) {
                if (m.group(1).equals("name")) {
                    name = m.group(2);
                } else {
                    fileName = m.group(2);
                }
            }
            String data = body.substring(headerEnd + 4, next - 2);
            if (name != null) {
                p.put(name, fileName == null ? utf8(data)
                        : storeFile(fileName, data.getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = next;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private synchronized String storeFile(String fileName, byte[] data) {
        String name = (nextId++) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return getFileUrl() + name;
    }

    // ---------------------------------------------------------------- calls

    private JsonObject answer(String path, Map<String, String> p, String authorization) {
        switch (path) {
            case "file":                                        // UPLOAD_FILE
            case "file/":
                // The app reads the stored file's URL from "file".
                return p.get("file") == null ? fail(FAIL, "no file")
                        : obj("code", OK, "message", "ok", "object", p.get("file"), "file", p.get("file"));
            case "oauth2/accessToken":                          // OAUTH2_LOGIN
                return login(p);
            case "common/msg.json":                             // GET_CHECK_CODE
            case "common/email.json":                           // GET_GOOGLECHECK_CODE
                return sendCode(p);
            case "member/regist.json":                          // REGISTER
                return register(p);
            case "member/upass.json":                           // MODIFY_PASSWORD
                return resetPassword(p);
            case "common/checkUpdate":                          // CHECK_UPDATE
                return checkUpdate(p);
            default:
                break;
        }
        JsonObject account = find(accounts, "id", p.get("memberId"));
        switch (path) {
            case "member/get":                                  // GET_USERINFO
            case "member/update":                               // UPDATE_USERINFO
            case "fcm/regId":                                   // POST_fCM_REGISTID
            case "member/init":                                 // UPLOAD_PUSH_INFO
            case "holder/list.json":                            // GET_HOLDER_LIST
            case "member/genLocationCode.json":                 // GET_LOCATION_CODE
            case "qiniu/getUpToken":                            // GET_QINIU_TOKEN
            case "content/list.json":                           // GET_DISCOVER_LIST
                if (authorization != null && expiredTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                    return fail(INVALID_TOKEN, "the session has expired");
                }
                return account == null ? fail(NO_MEMBER, "no such member") : answer(path, p, account);
            default:
                break;
        }
        // The binding calls name the watch by the text on its label: its IMEI or its bind code.
        if (p.containsKey("imei")) {
            JsonObject watch = findWatch(p.get("imei"));
            return watch == null ? fail(FAIL, "no such watch: " + p.get("imei")) : bind(path, p, watch, account);
        }
        // Chat calls name the watch as friendId (lists) or to (sending).
        String holderId = p.containsKey("holderId") ? p.get("holderId")
                : p.containsKey("friendId") ? p.get("friendId") : p.get("to");
        if (path.equals("familyNumber/v2/delete")) {            // names only the number
            holderId = holderOf("familyNumbers", "familyNumberId", p.get("familyNumberId"));
        }
        JsonObject holder = find(holders, "holderId", holderId);
        if (holder == null) {
            return fail(FAIL, holderId != null ? "no such holder: " + holderId : "not served by the stand-in: " + path);
        }
        switch (path) {
            case "position/list.json":                          // GET_HOLDER_POSITION
                return ok(dated(holder, "positions", p.get("startTime"), p.get("endTime"), 0, Integer.MAX_VALUE));
            case "log_message/list.json":                       // GET_PUSH_MESSAGE
                return ok(dated(holder, "messages", p.get("startTime"), p.get("endTime"),
                        Integer.parseInt(p.getOrDefault("offset", "0")),
                        Integer.parseInt(p.getOrDefault("limit", "" + Integer.MAX_VALUE))));
            case "message/list.json":                           // GET_ALERT_MSG: the last "day" days
                String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()
                        - Long.parseLong(p.getOrDefault("day", "1")) * 86400000L));
                return ok(dated(holder, "notices", since, null, 0, Integer.MAX_VALUE));
            case "home/get":                                    // BABY2_GET_MAIN
                return ok(mainData(holder));
            case "holderAlbum/recommend":                       // GET_RECOMMEND
                return ok(recommend(holder, Long.parseLong(p.getOrDefault("lastViewTime", "0"))));
            case "holderAlbum/set/list":                        // GET_BABY_PICTURE_LIST
                return ok(albumDays(holder));
            case "holderAlbum/day/list":                        // GET_BABY_DAY_MORE_PICTURE
                return ok(albumDay(holder, p.get("day"), Integer.MAX_VALUE));
            case "cmd/callPhone":                               // CMD_RMON: the watch calls tel back
                holder.getAsJsonArray("sent").add(obj("cmd", "callPhone", "tel", p.get("tel")));
                return ok(null);
            case "cmd/takePhoto":                               // CMD_TAKE_PIC: the watch takes a photo
                holder.getAsJsonArray("pictures").add(obj("date", now(), "url", storeFile("photo.jpg", photo())));
                return ok(null);
            case "cmd/getLocation":                             // BABY2_GET_LAST_LOC
                JsonArray located = holder.getAsJsonArray("located");
                if (located.size() > 0) {                       // the watch reports its next position
                    JsonObject fix = located.remove(0).getAsJsonObject();
                    fix.addProperty("date", now());
                    holder.getAsJsonArray("positions").add(fix);
                }
                return ok("");
            case "video/notifyJoinChannel":                     // SEND_VIDEO_REQUEST: the watch is told to join
                if (member(holder, find(accounts, "id", p.get("memberId"))) == null) {
                    return fail(FAIL, "not a member of this watch");
                }
                JsonObject set = holder.getAsJsonObject("settings");
                if (set.has("forbidVideoCall") && set.get("forbidVideoCall").getAsBoolean()) {
                    return fail(VIDEO_FORBIDDEN, "Video calls are switched off on " + str(holder, "holderName") + "'s watch");
                }
                if (inClass(holder)) {
                    return fail(IN_CLASS, "the watch is in class mode");
                }
                if (holder.has("online") && !holder.get("online").getAsBoolean()) {
                    return fail(OFFLINE, "the watch is offline");
                }
                holder.getAsJsonArray("sent").add(obj("cmd", "notifyJoinChannel", "memberId", p.get("memberId")));
                return ok(null);
            case "callRecords/add":                             // SEND_VIDEO_RECORD: a call's start and end (ms)
                holder.getAsJsonArray("calls").add(obj("memberId", p.get("memberId"),
                        "startTime", Long.parseLong(p.get("startTime")), "endTime", Long.parseLong(p.get("endTime"))));
                return ok(null);
            case "im/message/list":                             // GET_CHAT_LIST
            case "chat/getInfo":                                // GET_CHAT_LIST2
                return ok(chats(holder, p.get("lastMsgId")));
            case "im/message/send":                             // SEND_CHAT_MSG
            case "chat/sendInfo":                               // SEND_CHAT_MSG2
                JsonObject msg = numberChat(gson.toJsonTree(p).getAsJsonObject());
                holder.getAsJsonArray("sent").add(msg);
                return ok(msg);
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
                holder.getAsJsonObject("settings").addProperty(SETTING_NAMES[param], Boolean.parseBoolean(p.get("value")));
                return ok(null);
            case "barrier/list.json":                           // GET_SECURITY_ZONE
                return ok(holder.getAsJsonArray("zones"));
            case "barrier/set.json":                            // SET_SECURITY_ZONE: the new barrierId
            case "barrier/update.json":                         // EDITOR_SECURITY_ZONE
                JsonObject zone = path.equals("barrier/set.json") ? obj("barrierId", String.valueOf(nextId++), "status", true)
                        : find(holder.getAsJsonArray("zones"), "barrierId", p.get("barrierId"));
                if (zone == null) {
                    return fail(FAIL, "no such zone");
                }
                zone.addProperty("railName", p.get("name"));
                for (String field : new String[]{"address", "startHours", "endHours", "weekTime"}) {
                    zone.addProperty(field, p.get(field));
                }
                for (String field : new String[]{"latitude", "longitude", "radius"}) {
                    zone.addProperty(field, Double.parseDouble(p.get(field)));
                }
                if (path.equals("barrier/set.json")) {
                    holder.getAsJsonArray("zones").add(zone);
                }
                return ok(str(zone, "barrierId"));
            case "barrier/operate.json":                        // OPERATE_SECURITY_ZONE: on or off
                JsonObject switched = find(holder.getAsJsonArray("zones"), "barrierId", p.get("barrierId"));
                if (switched == null) {
                    return fail(FAIL, "no such zone");
                }
                switched.addProperty("status", Boolean.parseBoolean(p.get("status")));
                return ok(null);
            case "barrier/delete.json":                         // DELETE_SECURITY_ZONE
                return remove(holder.getAsJsonArray("zones"), "barrierId", p.get("barrierId"))
                        ? ok(null) : fail(FAIL, "no such zone");
            case "holder/detail.json":                          // GET_HOLDER_DETAIL
                return ok(detail(holder, find(accounts, "id", p.get("monitorId"))));
            case "holder/improve.json":                         // ADD_HOLDER_INFO: the wearer's first details
            case "holder/v2/update.json":                       // UPDATE_HOLDER_INFO (HolderDetailBean's fields)
                JsonObject editor = member(holder, find(accounts, "id", p.get("monitorId")));
                if (editor == null || !isAdmin(editor)) {
                    return fail(FAIL, "only the admin edits the holder");
                }
                String[][] fields = {{"name", "holderName"}, {"gender", "sex"}, {"height", "height"},
                        {"weight", "weight"}, {"grade", "grade"}, {"birthday", "birthday"}, {"sim", "sim"},
                        {"file", "fullAvatar"}};
                for (String[] field : fields) {
                    if (p.containsKey(field[0])) {
                        holder.addProperty(field[1], p.get(field[0]));
                    }
                }
                if (p.containsKey("relation")) {
                    editor.addProperty("relation", p.get("relation"));
                }
                return ok(str(holder, "fullAvatar"));
            case "monitor/transferAdmin":                       // CHANG_ADMIN: to the follower named by mobile
                JsonObject admin = member(holder, find(accounts, "id", p.get("memberId")));
                JsonObject next = member(holder, find(accounts, "username", p.get("mobile")));
                if (admin == null || !isAdmin(admin) || next == null) {
                    return fail(FAIL, "only the admin hands over to a follower");
                }
                admin.addProperty("admin", false);
                next.addProperty("admin", true);
                return ok(null);
            case "holder/getQrCode.json":                       // GET_QR_CODE_2: what a parent scans to bind
                return ok(obj("holderId", holder.get("holderId"), "qrCode", "code=" + str(holder, "imei")));
            case "holderAlarm/list":                            // HOLDERALARM_GET
                return ok(holder.getAsJsonArray("alarms"));
            case "holderAlarm/create":                          // HOLDERALARM_CREATE
                JsonObject alarm = obj("alarmId", nextId++, "status", true);
                holder.getAsJsonArray("alarms").add(alarm);
                return ok(setAlarm(alarm, p));
            case "holderAlarm/update":                          // HOLDERALARM_UPDATE
            case "holderAlarm/updateStatus":                    // HOLDERALARM_UPDATESTATUS
                JsonObject known = find(holder.getAsJsonArray("alarms"), "alarmId", p.get("alarmId"));
                return known == null ? fail(FAIL, "no such alarm") : ok(setAlarm(known, p));
            case "holderAlarm/delete":                          // HOLDERALARM_DELETE
                return remove(holder.getAsJsonArray("alarms"), "alarmId", p.get("alarmId"))
                        ? ok(null) : fail(FAIL, "no such alarm");
            case "holderWifi/list":                             // GET_HOLDER_WIFI_LIST
                return ok(holder.getAsJsonArray("wifis"));
            case "holderWifi/add":                              // ADD_HOLDER_WIFI: the new wifiId
            case "holderWifi/update":                           // UPDATE_HOLDER_WIFI
                JsonObject wifi = path.endsWith("add") ? obj("wifiId", nextId++)
                        : find(holder.getAsJsonArray("wifis"), "wifiId", p.get("wifiId"));
                if (wifi == null) {
                    return fail(FAIL, "no such wifi");
                }
                for (String field : new String[]{"ssid", "mac", "password"}) {
                    if (p.containsKey(field)) {
                        wifi.addProperty(field, p.get(field));
                    }
                }
                if (path.endsWith("add")) {
                    holder.getAsJsonArray("wifis").add(wifi);
                }
                return ok(wifi.get("wifiId"));
            case "holderWifi/delete":                           // DELETE_HOLDER_WIFI: the list left
                return remove(holder.getAsJsonArray("wifis"), "wifiId", p.get("wifiId"))
                        ? ok(holder.getAsJsonArray("wifis")) : fail(FAIL, "no such wifi");
            case "sport/step/count":                            // SPORT_COUNT: type 4 all days, else a date range
                return ok("4".equals(p.get("type")) ? steps(holder, null, null)
                        : steps(holder, p.get("startDate"), p.get("endDate")));
            case "sport/getGoal":                               // GET_SPORT_GOAL
                return ok(obj("goal", holder.get("goal")));
            case "sport/updateGoal":                            // UPDATE_SPORT_GOAL
                holder.addProperty("goal", Integer.parseInt(p.get("goal")));
                return ok(p.get("goal"));
            case "sport/getStepRewardInfo":                     // GET_STEP_REWARD_INFO
                JsonObject total = steps(holder, null, null);
                return ok(obj("nowDateDistance", steps(holder, p.get("date"), p.get("date")).get("distance"),
                        "totalDistance", total.get("distance"), "totalDay", total.get("days")));
            case "familyNumber/v2/list":                        // GET_FOLLOW_MEMBER_FOR_BABY2
            case "familyNumber/v2/add":                         // ADD_FOLLOW_MEMBER_FOR_BABY2
            case "familyNumber/v2/update":                      // UPDATE_FOLLOW_MEMBER_FOR_BABY2
            case "familyNumber/v2/delete":                      // DELETE_FOLLOW_MEMBER_FOR_BABY2
                return familyNumbers(path, p, holder);
            case "family_number/list.json":                     // GET_SOSNUMBERLIST
            case "family_number/add.json":                      // ADD_SOSNUMBER
            case "family_number/edit_admin.json":               // EDITOR_SOS_ADMIN
            case "family_number/delete.json":                   // DEL_SOSNUMBER
            case "family_number/set_sort.json":                 // SET_SOSNUMBERINDEX
            case "holder/sos_list.json":                        // SOS_LIST
            case "holder/sos.json":                             // SOS_SET
                return sosNumbers(path, p, holder);
            case "monitor/list.json":                           // GET_FOLLOW_MEMBER, GET_FOLLOWERS
            case "monitor/invitation.json":                     // INVITE_FOLLOW
            case "monitor/accept.json":                         // AGREE_APPLY
            case "monitor/pass.json":                           // PASS_APPLY
            case "monitor/refuse.json":                         // AGREE_REFUSE
            case "monitor/admincancelAttention.json":           // DEL_ATTENTION
            case "monitor/cancelAttention.json":                // CANCEL_FOLLOW
                return followers(path, p, holder);
            case "im/friend/list":                              // GET_WATCH_FRIEND_LIST
                return ok(holder.getAsJsonArray("friends"));
            case "im/friend/update":                            // UPDATE_WATCH_FRIEND
            case "im/friend/delete":                            // DETELE_WATCH_FRIEND
                JsonObject friend = find(holder.getAsJsonArray("friends"), "mobile", p.get("mobile"));
                if (friend == null) {
                    return fail(FAIL, "no such friend");
                }
                if (path.endsWith("delete")) {
                    holder.getAsJsonArray("friends").remove(friend);
                } else {
                    copy(p, friend, "nick", "photoFlag");
                }
                return ok(null);
            case "holder/updateSim.json":                       // UPDATE_SIM
                holder.addProperty("sim", p.get("sim"));
                return ok(null);
            case "holderSet/listTimeZone":                      // GET_TIMEZONE_LIST
                JsonArray zones = new JsonArray();
                for (JsonElement z : timeZones) {
                    zones.add(obj("timeZone", z));
                }
                return ok(zones);
            case "holder/setTimeZone.json":                     // SET_TIME_ZONE
                holder.addProperty("timeZone", p.get("timeZone"));
                holder.getAsJsonObject("settings").remove("timeZone");
                return ok(null);
            case "holder/setAudioTypes":                        // SET_AUDIO_TYPE
                holder.addProperty("aduiotype", p.get("audioType"));
                return ok(null);
            case "holder/frequency.json":                       // LOCATION_FREQ
                holder.addProperty("frequency", Integer.parseInt(p.get("frequency")));
                return ok(null);
            case "holder/set_move.json":                        // SET_MOVE_REMIND: "1" on, "0" off
                holder.addProperty("isMoveRemind", String.valueOf("1".equals(p.get("isMoveRemind"))));
                return ok(null);
            case "holder/set_static.json":                      // SET_STATIC_OPEN
                holder.addProperty("staticOpen", String.valueOf("1".equals(p.get("staticOpen"))));
                holder.addProperty("startHours", p.get("startHours"));
                holder.addProperty("endHours", p.get("endHours"));
                return ok(null);
            case "holderSchedule/getClassTime":                 // GET_DISABLE_IN_CLASS
                return ok(holder.get("classTime"));
            case "holderSchedule/getConcernTime":               // GET_CARE_TIME_RANGE
                return ok(holder.get("concernTime"));
            case "holderSchedule/setClassTime":                 // SET_DISABLE_IN_CLASS
            case "holderSchedule/setConcernTime":               // SET_CARE_TIME_RANGE
                boolean classTime = path.endsWith("setClassTime");
                JsonObject range = obj("holderId", holder.get("holderId"), "memberId", p.get("memberId"),
                        "amSec", p.get("amSec"), "pmSec", p.get("pmSec"), "repeatExpression", p.get("repeatExpression"),
                        "status", Boolean.parseBoolean(p.get("status")));
                holder.add(classTime ? "classTime" : "concernTime", range);
                holder.getAsJsonObject("settings").addProperty(classTime ? "classTimeProtect" : "concernTimeProtect",
                        Boolean.parseBoolean(p.get("status")));
                return ok(null);
            case "holderClassTime/getClassTime":                // GET_CLASS_MODEL_LIST
                return ok(holder.getAsJsonArray("classModels"));
            case "holderClassTime/setClassTime":                // SET_CLASS_MODEL
                holder.getAsJsonArray("classModels").add(classModel(new JsonObject(), p, nextId++));
                return ok(holder.getAsJsonArray("classModels"));
            case "holderClassTime/editClassTime":               // EDIT_CLASS_MODEL
            case "holderClassTime/deleteClassTime":             // DELETE_CLASS_MODEL
                JsonArray models = holder.getAsJsonArray("classModels");
                JsonObject model = find(models, "classTimeId", p.get("classTimeId"));
                if (model == null) {
                    return fail(FAIL, "no such class time: " + p.get("classTimeId"));
                }
                if (path.endsWith("deleteClassTime")) {
                    models.remove(model);
                } else {
                    classModel(model, p, model.get("classTimeId").getAsLong());
                }
                return ok(models);
            case "cmd/remoteShutdown":                          // REMOTE_RESTART_WATCH: kept as sent
                holder.getAsJsonArray("sent").add(obj("cmd", "remoteShutdown", "type", p.get("type")));
                return ok(null);
            default:
                return fail(FAIL, "not served by the stand-in: " + path);
        }
    }

    /** HolderDetailBean for the account, with its relation and admin flag. */
    private JsonObject detail(JsonObject holder, JsonObject account) {
        JsonObject member = member(holder, account);
        return obj("holderId", holder.get("holderId"), "name", str(holder, "holderName"), "gender", str(holder, "sex"),
                "height", str(holder, "height"), "weight", str(holder, "weight"), "grade", str(holder, "grade"),
                "birthday", str(holder, "birthday"), "avatar", str(holder, "fullAvatar"), "sim", str(holder, "sim"),
                "deviceType", str(holder, "devicetype"), "monitorId", account == null ? null : account.get("id"),
                "relation", member == null ? "" : str(member, "relation"), "admin", member != null && isAdmin(member));
    }

    /** The holder's member entry for the account, or null. */
    private static JsonObject member(JsonObject holder, JsonObject account) {
        return account == null ? null : find(holder.getAsJsonArray("members"), "username", str(account, "username"));
    }

    private static boolean isAdmin(JsonObject member) {
        return member.has("admin") && member.get("admin").getAsBoolean();
    }

    /** An alarm's time (HH:mm), week (7 of 0/1, Sunday first), label and status, from the params given. */
    private JsonObject setAlarm(JsonObject alarm, Map<String, String> p) {
        for (String field : new String[]{"time", "week", "label"}) {
            if (p.containsKey(field)) {
                alarm.addProperty(field, p.get(field));
            }
        }
        if (p.containsKey("status")) {
            alarm.addProperty("status", Boolean.parseBoolean(p.get("status")));
        }
        return obj("alarmId", alarm.get("alarmId"));
    }

    private static boolean remove(JsonArray list, String field, String value) {
        JsonObject o = find(list, field, value);
        return o != null && list.remove(o);
    }

    /** The calls that bind a watch or ask to follow it; account is null where no memberId came. */
    private JsonObject bind(String path, Map<String, String> p, JsonObject watch, JsonObject account) {
        String imei = str(watch, "imei");
        switch (path) {
            case "monitor/is_admin.json":                       // HAS_ADMIN: code 1 there is one, 0 none yet
                return admin(watch) != null ? ok(null) : fail(FAIL, "no admin yet");
            case "holder/genRegistCode.json":                   // GET_REGIST_CODE: the watch gets it by SMS
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(imei, code);
                System.out.println("Stand-in server: registration code for " + imei + " is " + code);
                return ok(code);
            case "server/get.json":                             // GET_URL: where the watch must connect
                return ok(obj("ip", http.getAddress().getHostString(), "port", String.valueOf(getPort()),
                        "channel", "1", "channel_sms", "0", "devicetype", str(watch, "devicetype")));
            default:
                break;
        }
        if (account == null) {
            return fail(NO_MEMBER, "no such member");
        }
        String username = str(account, "username");
        JsonObject member = member(watch, account);
        boolean first = admin(watch) == null;
        switch (path) {
            case "monitor/apply.json":                          // APPLY_FOLLOW: a request, for the admin to pass
                if (member != null) {
                    return fail(HAS_INVITATION, "already asked to follow " + str(watch, "holderName"));
                }
                watch.getAsJsonArray("members").add(obj("username", username, "admin", false, "status", 1));
                return ok(null);
            case "holder/bind2.json":                           // BIND_BABYWEI2: the first member is admin
                if (member != null) {
                    return fail(FAIL, "already bound");
                }
                watch.getAsJsonArray("members").add(obj("username", username, "admin", first));
                return ok(obj("id", watch.get("holderId"), "deviceType", Integer.parseInt(str(watch, "devicetype")),
                        "admin", first));
            case "holder/bind.json":                            // BOUND_DEVICE: with the code the watch got
                if (watch.has("customised") && watch.get("customised").getAsBoolean()) {
                    return fail(CUSTOMISED, "the watch is an operator's customised version");
                }
                if (!first) {
                    return fail(FAIL, "the watch has an admin");
                }
                if (!String.valueOf(p.get("verifyCode")).equals(codes.get(imei))) {
                    return fail(FAIL, "wrong verification code");
                }
                codes.remove(imei);
                watch.getAsJsonArray("members").add(obj("username", username, "admin", true));
                watch.addProperty("sim", p.get("sim"));
                return ok(str(watch, "holderId"));
            default:
                return fail(FAIL, "not served by the stand-in: " + path);
        }
    }

    /** The watch with this IMEI or bind code (the app sends a scanned code in lower case). */
    private JsonObject findWatch(String code) {
        for (JsonElement e : holders) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "imei").equals(code) || str(h, "bindCode").equalsIgnoreCase(code)) {
                return h;
            }
        }
        return null;
    }

    /** The watch's admin member, or null. */
    private static JsonObject admin(JsonObject watch) {
        for (JsonElement m : watch.getAsJsonArray("members")) {
            if (isAdmin(m.getAsJsonObject())) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** StepCount summed over the days in [start, end] (yyyy-MM-dd; null: all), with the goal and the days walked. */
    private JsonObject steps(JsonObject holder, String start, String end) {
        int steps = 0, distance = 0, days = 0;
        double calory = 0;
        for (JsonElement e : holder.getAsJsonArray("steps")) {
            JsonObject day = e.getAsJsonObject();
            String date = str(day, "date");
            if ((start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)) {
                steps += day.get("stepValue").getAsInt();
                distance += day.get("distance").getAsInt();
                calory += day.get("calory").getAsDouble();
                days += day.get("stepValue").getAsInt() > 0 ? 1 : 0;
            }
        }
        return obj("stepValue", steps, "planValue", holder.get("goal"), "distance", distance, "calory", calory,
                "days", days);
    }

    /** A second-generation watch's family numbers: type 1 a phone contact, 0 an app member (email). */
    private JsonObject familyNumbers(String path, Map<String, String> p, JsonObject holder) {
        JsonArray list = holder.getAsJsonArray("familyNumbers");
        if (path.endsWith("list")) {
            return ok(list);
        }
        JsonObject number = find(list, "familyNumberId", p.get("familyNumberId"));
        if (path.endsWith("delete")) {
            if (number == null || number.has("origin") && number.get("origin").getAsInt() == 1) {
                return fail(FAIL, "no such number, or the admin's own");
            }
            list.remove(number);
            return ok(null);
        }
        if (path.endsWith("add")) {
            number = obj("familyNumberId", nextId++, "type", Integer.parseInt(p.getOrDefault("type", "1")),
                    "origin", 0, "photoFlag", 0);
        } else if (number == null) {
            return fail(FAIL, "no such number");
        }
        JsonObject changed = number.deepCopy();
        copy(p, changed, "name", "mobile", "email", "photoFlag");
        if (p.containsKey("file")) {                            // the uploaded photo
            changed.addProperty("photoUrl", p.get("file"));
        }
        if (str(changed, "name").isEmpty() || str(changed, str(changed, "type").equals("0") ? "email" : "mobile").isEmpty()) {
            return fail(FAIL, "a name and a number are needed");
        }
        if (path.endsWith("add")) {
            list.add(changed);
        } else {
            list.set(indexOf(list, number), changed);
        }
        return ok(null);
    }

    /**
     * The family (SOS) numbers, in the order the watch calls them (SOSNumberBean); SOS_LIST gives
     * and SOS_SET takes them as one text, "name:mobile" pairs joined by commas.
     */
    private JsonObject sosNumbers(String path, Map<String, String> p, JsonObject holder) {
        JsonArray list = holder.getAsJsonArray("sosNumbers");
        JsonObject number = find(list, "mobile", p.containsKey("oldMobile") ? p.get("oldMobile") : p.get("mobile"));
        switch (path) {
            case "family_number/list.json":
                return ok(list);
            case "holder/sos_list.json":
                StringBuilder text = new StringBuilder();
                for (JsonElement e : list) {
                    text.append(text.length() == 0 ? "" : ",").append(str(e.getAsJsonObject(), "name"))
                            .append(':').append(str(e.getAsJsonObject(), "mobile"));
                }
                return ok(text.toString());
            case "holder/sos.json":
                JsonArray set = new JsonArray();
                for (String pair : p.getOrDefault("sos", "").split(",")) {
                    if (pair.contains(":")) {
                        set.add(obj("name", pair.substring(0, pair.indexOf(':')), "mobile", pair.substring(pair.indexOf(':') + 1)));
                    }
                }
                holder.add("sosNumbers", set);
                return ok(null);
            case "family_number/set_sort.json":
                JsonArray sorted = new JsonArray();
                for (String mobile : p.getOrDefault("mobiles", "").split(",")) {
                    JsonObject o = find(list, "mobile", mobile);
                    if (o == null || sorted.contains(o)) {
                        return fail(FAIL, "not the watch's numbers: " + p.get("mobiles"));
                    }
                    sorted.add(o);
                }
                if (sorted.size() != list.size()) {
                    return fail(FAIL, "not all the watch's numbers");
                }
                holder.add("sosNumbers", sorted);
                return ok(null);
            default:
                break;
        }
        if (path.endsWith("add.json") ? number != null : number == null) {
            return fail(FAIL, number != null ? "the number is there already" : "no such number");
        }
        if (path.endsWith("delete.json")) {
            list.remove(number);
            return ok(null);
        }
        if (str(p, "name").isEmpty() || str(p, "mobile").isEmpty()) {
            return fail(FAIL, "a name and a number are needed");
        }
        if (number == null) {
            number = new JsonObject();
            list.add(number);
        }
        copy(p, number, "name", "mobile");
        return ok(null);
    }

    /**
     * Followers and requests (HolderMembersDto, also read as FollowersNumberBean). memberId is who
     * acts, monitorId whom it is about; an invitation names the account by mobile (its username).
     */
    private JsonObject followers(String path, Map<String, String> p, JsonObject holder) {
        JsonArray members = holder.getAsJsonArray("members");
        if (path.equals("monitor/list.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement m : members) {
                JsonObject account = find(accounts, "username", str(m.getAsJsonObject(), "username"));
                JsonObject dto = userInfo(account);
                dto.addProperty("isAdmin", m.getAsJsonObject().has("admin") && m.getAsJsonObject().get("admin").getAsBoolean() ? "1" : "0");
                dto.addProperty("relation", str(m.getAsJsonObject(), "relation"));
                dto.addProperty("status", m.getAsJsonObject().has("status") ? m.getAsJsonObject().get("status").getAsInt() : 0);
                list.add(dto);
            }
            return ok(list);
        }
        JsonObject actor = memberOf(members, p.get("memberId"));
        boolean admin = actor != null && actor.has("admin") && actor.get("admin").getAsBoolean();
        if (path.equals("monitor/invitation.json")) {
            JsonObject account = find(accounts, "username", p.get("mobile"));
            if (!admin || account == null) {
                return fail(admin ? NO_MEMBER : FAIL, admin ? "no such member" : "only the admin invites");
            }
            if (memberOf(members, str(account, "id")) != null) {
                return fail(FAIL, "already a follower");
            }
            members.add(obj("username", str(account, "username"), "admin", false, "status", 2));
            return ok(null);
        }
        if (path.equals("monitor/cancelAttention.json")) {         // the actor stops following
            if (actor == null || admin) {
                return fail(FAIL, actor == null ? "not a follower" : "the admin cannot stop following");
            }
            members.remove(actor);
            return ok(null);
        }
        boolean own = path.equals("monitor/accept.json") || path.equals("monitor/refuse.json")
                && p.get("memberId").equals(p.get("monitorId"));
        JsonObject subject = memberOf(members, own ? p.get("memberId") : p.get("monitorId"));
        int status = subject == null || !subject.has("status") ? 0 : subject.get("status").getAsInt();
        boolean allowed = subject != null && (own ? status == 2
                : admin && !subject.equals(actor) && (path.equals("monitor/admincancelAttention.json") || status == 1));
        if (!allowed) {
            return fail(FAIL, "not allowed");
        }
        if (path.equals("monitor/accept.json") || path.equals("monitor/pass.json")) {
            subject.addProperty("status", 0);
        } else {
            members.remove(subject);
        }
        return ok(null);
    }

    /** The member entry of the account with this id, or null. */
    private JsonObject memberOf(JsonArray members, String accountId) {
        JsonObject account = find(accounts, "id", accountId);
        return account == null ? null : find(members, "username", str(account, "username"));
    }

    /** The id of the holder whose part holds an element with field = value. */
    private String holderOf(String part, String field, String value) {
        for (JsonElement h : holders) {
            if (find(h.getAsJsonObject().getAsJsonArray(part), field, value) != null) {
                return str(h.getAsJsonObject(), "holderId");
            }
        }
        return null;
    }

    private static int indexOf(JsonArray list, JsonObject o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /** Copies the params that are there into o. */
    private static void copy(Map<String, String> p, JsonObject o, String... fields) {
        for (String field : fields) {
            if (p.containsKey(field)) {
                o.addProperty(field, p.get(field));
            }
        }
    }

    private static String str(Map<String, String> p, String field) {
        return p.containsKey(field) ? p.get(field).trim() : "";
    }

    /** Whether a class-mode entry that is on covers now (repeatExpression: 7 of 0/1, Sunday first). */
    private static boolean inClass(JsonObject holder) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm").format(now.getTime());
        for (JsonElement e : holder.getAsJsonArray("classModels")) {
            JsonObject model = e.getAsJsonObject();
            String[] period = str(model, "timePeriod").split("-");
            if (model.get("status").getAsBoolean() && period.length == 2
                    && str(model, "repeatExpression").charAt(now.get(java.util.Calendar.DAY_OF_WEEK) - 1) == '1'
                    && time.compareTo(period[0]) >= 0 && time.compareTo(period[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    /** A class-mode entry (ClassModelBean) from the request. */
    private JsonObject classModel(JsonObject model, Map<String, String> p, long id) {
        model.addProperty("classTimeId", id);
        model.addProperty("timePeriod", p.get("timePeriod"));
        model.addProperty("repeatExpression", p.get("repeatExpression"));
        model.addProperty("status", Boolean.parseBoolean(p.get("status")));
        return model;
    }

    /** The calls about one account. */
    private JsonObject answer(String path, Map<String, String> p, JsonObject account) {
        switch (path) {
            case "member/get":
                return ok(userInfo(account));
            case "member/update":
                for (String field : new String[]{"nickName", "tel"}) {
                    if (p.containsKey(field)) {
                        account.addProperty(field, p.get(field));
                    }
                }
                if (p.containsKey("file")) {                    // the new avatar
                    account.addProperty("avatar", p.get("file"));
                }
                return ok(obj("isUploadFile", p.containsKey("file") ? 1 : 0, "fileUrl", p.get("file")));
            case "holder/list.json":
                return ok(holderList(account));
            case "member/genLocationCode.json":                 // the code the locate SMS carries
                String code = String.format("%06d", random.nextInt(1000000));
                account.addProperty("locationCode", code);
                return ok(code);
            case "qiniu/getUpToken":
                return ok(newUpToken());
            case "content/list.json":
                return ok(discover);
            default:                                            // push registration
                account.addProperty("pushToken", p.containsKey("regId") ? p.get("regId") : p.get("token"));
                return ok(null);
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject account = find(accounts, "username", p.get("username"));
        if (account == null) {
            return fail(NO_MEMBER, "no such member");
        }
        // The app sends the MD5 of the password as lowercase hex.
        if (!md5(str(account, "password")).equalsIgnoreCase(String.valueOf(p.get("password")))) {
            return fail(FAIL, "wrong username or password");
        }
        JsonObject bean = userInfo(account);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        bean.addProperty("access_token", token);
        bean.addProperty("fileUrl", getFileUrl());
        bean.addProperty("upToken", newUpToken());
        return ok(bean);
    }

    /** Status 0: versionCode is the latest; 1: a newer version; 2: a newer one that must be installed. */
    private JsonObject checkUpdate(Map<String, String> p) {
        int latest = update == null ? 0 : update.get("versionCode").getAsInt();
        if (Integer.parseInt(p.getOrDefault("versionCode", "0")) >= latest) {
            return ok(obj("status", 0, "download", "", "content", ""));
        }
        boolean forced = update.has("forced") && update.get("forced").getAsBoolean();
        return ok(obj("status", forced ? 2 : 1, "download", str(update, "download"), "content", str(update, "content")));
    }

    /** type 0: before registering (the account must be new); 1: before a reset (it must exist). */
    private JsonObject sendCode(Map<String, String> p) {
        boolean exists = find(accounts, "username", p.get("username")) != null;
        boolean reset = "1".equals(p.get("type"));
        if (reset != exists) {
            return reset ? fail(NO_MEMBER, "no such member") : fail(HAS_REGISTERED, "already registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(p.get("username")), code);
        System.out.println("Stand-in server: verification code for " + key(p.get("username")) + " is " + code);
        return ok(null);
    }

    /** Checks and uses up the verification code. */
    private boolean codeMatches(Map<String, String> p) {
        String code = codes.get(key(p.get("username")));
        boolean matches = code != null && code.equals(p.get("verifyCode"));
        if (matches) {
            codes.remove(key(p.get("username")));
        }
        return matches;
    }

    private JsonObject register(Map<String, String> p) {
        if (find(accounts, "username", p.get("username")) != null) {
            return fail(HAS_REGISTERED, "already registered");
        }
        if (!codeMatches(p)) {
            return fail(FAIL, "wrong verification code");
        }
        accounts.add(obj("id", nextId++, "username", key(p.get("username")), "password", p.get("password"),
                "nickName", p.get("nickName"), "tel", p.get("tel")));
        return ok(obj("memberId", nextId - 1));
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
        return ok(null);
    }

    /** The fields the app reads into Oauth2LoginBean / User; mobile is the account's email. */
    private JsonObject userInfo(JsonObject account) {
        return obj("memberId", account.get("id"), "alias", account.has("alias") ? str(account, "alias")
                : "member" + str(account, "id"),
                "mobile", key(str(account, "username")).replace('@', '$'), "nickName", str(account, "nickName"),
                "avatar", str(account, "avatar"), "gender", str(account, "gender"), "tel", str(account, "tel"));
    }

    /** The account's holders as HolderBean, with this account's admin flag and relation. */
    private JsonArray holderList(JsonObject account) {
        JsonArray list = new JsonArray();
        for (JsonElement e : holders) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                if (key(str(member, "username")).equals(key(str(account, "username")))
                        && !(member.has("status") && member.get("status").getAsInt() == 1)) {
                    JsonObject bean = e.getAsJsonObject().deepCopy();
                    for (String part : HOLDER_PARTS) {
                        bean.remove(part);
                    }
                    bean.add("monitorId", account.get("id"));
                    bean.addProperty("isAdmin", member.has("admin") && member.get("admin").getAsBoolean() ? 1 : 0);
                    bean.addProperty("relation", str(member, "relation"));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * The holder's positions (as HolderPositionDto) or messages (as PushMessageData) dated within
     * [start, end] ("yyyy-MM-dd HH:mm:ss" sorts as text; a missing bound is open), from skip on,
     * at most limit.
     */
    private JsonArray dated(JsonObject holder, String part, String start, String end, int skip, int limit) {
        if (holder.get(part).isJsonNull()) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : holder.getAsJsonArray(part)) {
            String date = str(e.getAsJsonObject(), "date");
            if ((start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)
                    && skip-- <= 0 && list.size() < limit) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                if (part.equals("positions")) {
                    item.add("holderID", holder.get("holderId"));
                } else {
                    item.add("holderId", holder.get("holderId"));
                    item.add("name", item.has("name") ? item.get("name") : holder.get("holderName"));
                    item.add("datatime", item.has("datatime") ? item.get("datatime") : item.get("date"));
                    if (item.has("tapeurl") && !str(item, "tapeurl").contains("://")) {
                        item.addProperty("tapeurl", getFileUrl() + str(item, "tapeurl"));
                    }
                }
                list.add(item);
            }
        }
        return list;
    }

    /** Baby2MainData from the last (latest) position; none gives a null object. */
    private JsonObject mainData(JsonObject holder) {
        JsonArray positions = holder.getAsJsonArray("positions");
        if (positions.size() == 0) {
            return null;
        }
        JsonObject data = positions.get(positions.size() - 1).getAsJsonObject().deepCopy();
        data.add("holderId", holder.get("holderId"));
        data.addProperty("stepValue", holder.has("stepValue") ? holder.get("stepValue").getAsInt() : 0);
        data.addProperty("rank", 0);
        return data;
    }

    /** The latest four pictures, and how many came after lastViewTime (ms). */
    private JsonObject recommend(JsonObject holder, long lastViewTime) {
        JsonArray pictures = holder.getAsJsonArray("pictures");
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastViewTime));
        JsonArray urls = new JsonArray();
        int newer = 0;
        for (int i = pictures.size() - 1; i >= 0; i--) {
            JsonObject picture = pictures.get(i).getAsJsonObject();
            if (urls.size() < 4) {
                urls.add(fileUrl(str(picture, "url")));
            }
            if (str(picture, "date").compareTo(since) > 0) {
                newer++;
            }
        }
        return obj("holderId", holder.get("holderId"), "fileUpdateNum", newer, "fileList", urls);
    }

    /** The album by day (BabyPictureBean), latest day first, each with its first four pictures. */
    private JsonArray albumDays(JsonObject holder) {
        java.util.TreeSet<String> days = new java.util.TreeSet<String>(java.util.Collections.reverseOrder());
        for (JsonElement e : holder.getAsJsonArray("pictures")) {
            days.add(str(e.getAsJsonObject(), "date").substring(0, 10));
        }
        JsonArray list = new JsonArray();
        for (String day : days) {
            list.add(albumDay(holder, day, 4));
        }
        return list;
    }

    /** One day's pictures (day "yyyy-MM-dd"), at most limit of them, with the day's total. */
    private JsonObject albumDay(JsonObject holder, String day, int limit) {
        JsonArray pictures = new JsonArray();
        int total = 0;
        for (JsonElement e : holder.getAsJsonArray("pictures")) {
            JsonObject picture = e.getAsJsonObject();
            if (str(picture, "date").startsWith(String.valueOf(day)) && total++ < limit) {
                pictures.add(obj("url", fileUrl(str(picture, "url")), "date", str(picture, "date")));
            }
        }
        return obj("day", day, "total", total, "pictures", pictures);
    }

    /** What the watch's camera gives the stand-in: a plain 64 x 48 JPEG of one colour. */
    private byte[] photo() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = random.nextInt(0x1000000);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String fileUrl(String url) {
        return url.contains("://") ? url : getFileUrl() + url;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized String newUpToken() {
        String token = UUID.randomUUID().toString();
        upTokens.add(token);
        return token;
    }

    private synchronized boolean hasUpToken(String token) {
        return upTokens.contains(token);
    }

    /** Chat messages from the watch (ChatMsgBean) newer than lastMsgId. */
    private JsonArray chats(JsonObject holder, String lastMsgId) {
        long last = lastMsgId == null || lastMsgId.isEmpty() ? 0 : Long.parseLong(lastMsgId);
        JsonArray list = new JsonArray();
        for (JsonElement e : holder.getAsJsonArray("chats")) {
            if (e.getAsJsonObject().get("msgId").getAsLong() > last) {
                JsonObject chat = e.getAsJsonObject().deepCopy();
                if (chat.has("url")) {
                    chat.addProperty("url", fileUrl(str(chat, "url")));
                }
                list.add(chat);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key/value pairs. */
    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            o.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return o;
    }

    private JsonObject ok(Object object) {
        return obj("code", OK, "message", "ok", "object", object);
    }

    private JsonObject fail(String code, String message) {
        return obj("code", code, "message", message);
    }

    /** The element of list whose field equals value (usernames compared by key()). */
    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(field) && (field.equals("username")
                    ? key(str(o, field)).equals(key(value)) : str(o, field).equals(value))) {
                return o;
            }
        }
        return null;
    }

    /** The app sends "@" in usernames as "$"; accounts are kept under the "@" form. */
    private static String key(String username) {
        return username == null ? "" : username.replace('$', '@');
    }

    private static JsonArray list(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** Lowercase hex, as the app's MD5 makes it. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
