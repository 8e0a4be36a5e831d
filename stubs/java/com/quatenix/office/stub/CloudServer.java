/*
 * Serves every path through one handler. handle holds the object's lock for the whole request, so
 * routing and all state changes run one at a time; it turns a RuntimeException into a JSON failure
 * with code 500 and always closes the exchange. route answers domain info, the sign-in form and
 * the share info, download and landing pages without a session, while every other call needs the
 * cookie that login records in state.sessions. idOf numbers each user's paths the first time it
 * sees them, and most changes end in save, which writes state.json to a temporary file and then
 * moves it into place.
 */
package com.quatenix.office.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's cloud storage server (the server behind GcsServer and StorageApi),
 * which can't be had here: a plain HTTP server on localhost, built on the JDK's own
 * com.sun.net.httpserver. Each user's folders and files live on disk under root/files/USER; file
 * ids, important marks, share links, memos, markers and sign-in sessions are kept in
 * root/state.json. Sign-in is a plain form at /loginPage.cmd that checks the users added with
 * addUser and sets a session cookie.
 * Answers have the client's ServerResponse shape: success, errorCode ("0" when done) and data.
 */
public class CloudServer {
    /** Host, port and namespace of the view-share relay that /domain/info hands out. */
    public String viewShareHost = "localhost";
    public String viewSharePort = "0";
    public String viewShareNamespace = "/viewshare";
    /** How long a share link lasts. */
    public long shareDays = 30;

    static final String ERROR_LOGIN = "100";
    static final String ERROR_FOLDER_EXISTS = "8";
    static final String ERROR_FILE_EXISTS = "9";
    static final String ERROR_SHARE_EXPIRED = "40003";
    static final String ERROR_NOT_FOUND = "404";
    static final String SESSION_COOKIE = "QSESSION";

    private final File root;
    private final Gson gson = new GsonBuilder().create();
    private final Map<String, String[]> users = new HashMap<>();
    private State state;
    private HttpServer server;

    /** What the server keeps besides the files themselves. */
    static class State {
        int nextId = 1;
        Map<String, Entry> files = new HashMap<>();
        Map<String, Set<String>> important = new HashMap<>();
        Map<String, Share> shares = new HashMap<>();
        /** Keyed by share link and user, then by page. */
        Map<String, Map<Integer, String>> memos = new HashMap<>();
        Map<String, Map<Integer, JsonArray>> markers = new HashMap<>();
        /** The user signed in by each session cookie. */
        Map<String, String> sessions = new HashMap<>();
    }

    static class Entry {
        String owner;
        String path;
    }

    static class Share {
        String fileId;
        String owner;
        String accessType;
        boolean allowDownload;
        boolean accessOpen;
        long postDate;
        long expireDate;
        boolean expired;
        /** Signed-in users other than the owner who opened the link. */
        Set<String> visitors = new HashSet<>();
    }

    /** root: the folder under which the server keeps its files and state. */
    public CloudServer(File root) {
        this.root = root;
    }

    /** A user who can sign in. */
    public void addUser(String userId, String password, String userName) {
        users.put(userId, new String[] {password, userName});
    }

    /** Starts on the given localhost port. */
    public void start(int port) throws IOException {
        File stateFile = new File(root, "state.json");
        state = stateFile.exists() ? gson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class) : new State();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the user enters in the domain settings. */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The folder that holds each user's folder. */
    public File filesFolder() {
        return new File(root, "files");
    }

    /** The folder that holds a user's files. */
    public File userFolder(String userId) {
        File folder = new File(filesFolder(), userId);
        folder.mkdirs();
        return folder;
    }

    /** The user who shared a file by this link, or null (for the view-share relay: the owner presents). */
    public synchronized String shareOwner(String token) {
        Share share = state.shares.get(token);
        return share != null ? share.owner : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, fail("500", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String[] parts = path.substring(1).split("/");
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.equals("/domain/info")) {
            domainInfo(exchange);
        } else if (path.equals("/loginPage.cmd")) {
            if (post) {
                login(exchange, params(exchange));
            } else {
                sendHtml(exchange, "<html><body><form method=\"post\" action=\"/loginPage.cmd\">"
                        + "<input name=\"userId\"><input name=\"password\" type=\"password\">"
                        + "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
            }
        } else if (parts[0].equals("share") && parts.length == 3 && (parts[1].equals("info") || parts[1].equals("download"))) {
            Share share = state.shares.get(parts[2]);
            if (share == null) {
                sendJson(exchange, fail(ERROR_NOT_FOUND, "no such share"));
            } else if (parts[1].equals("info")) {
                shareInfo(exchange, parts[2], share);
            } else {
                sharedDownload(exchange, share);
            }
        } else if (parts[0].equals("share") && parts.length == 2) {
            // the page that a link leads to: it hands the link over to the app
            sendHtml(exchange, "<html><body><a href=\"synapoffice://share/" + parts[1] + "\">Open</a></body></html>");
        } else {
            String user = sessionUser(exchange);
            if (user == null) {
                sendJson(exchange, fail(ERROR_LOGIN, "login required"));
            } else if (path.equals("/user/info")) {
                JsonObject data = new JsonObject();
                data.addProperty("userId", user);
                data.addProperty("userName", users.get(user)[1]);
                sendJson(exchange, ok(data));
            } else if (parts[0].equals("storage") && parts.length == 3) {
                storage(exchange, user, parts[2]);
            } else if (parts[0].equals("share") && parts[1].equals("api")) {
                shareApi(exchange, user, parts);
            } else {
                sendJson(exchange, fail(ERROR_NOT_FOUND, "no such call"));
            }
        }
    }

    /** The domain asked for (the request's Host) is always ACTIVE here. */
    private void domainInfo(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("serverDomain", exchange.getRequestHeaders().getFirst("Host"));
        data.addProperty("status", "ACTIVE");
        data.addProperty("docviewServer", viewShareHost);
        data.addProperty("docviewSocketServer", viewShareHost);
        data.addProperty("docviewSocketServerNamespace", viewShareNamespace);
        data.addProperty("docviewSocketServerPort", viewSharePort);
        sendJson(exchange, ok(data));
    }

    /**
     * The form's post: on the right password a session cookie is set and the page tells the app
     * through window.synapofficeapp. With return=app (a sign-in in an outside browser) the answer
     * sends the browser back to the app's synapoffice://googleauth address instead.
     */
    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String[] user = users.get(form.get("userId"));
        boolean success = user != null && user[0].equals(form.get("password"));
        String cookie = null;
        if (success) {
            String session = UUID.randomUUID().toString();
            state.sessions.put(session, form.get("userId"));
            save();
            cookie = SESSION_COOKIE + "=" + session;
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
        if ("app".equals(form.get("return"))) {
            String token = success ? Base64.getUrlEncoder().encodeToString(cookie.getBytes(StandardCharsets.UTF_8)) : "";
            exchange.getResponseHeaders().set("Location", "synapoffice://googleauth?status=" + success + "&token=" + token);
            exchange.sendResponseHeaders(302, -1);
        } else {
            String call = success ? "loginSuccess(\"" + cookie + "\")" : "loginFail()";
            sendHtml(exchange, "<html><body><script>window.synapofficeapp." + call + ";</script></body></html>");
        }
    }

    private String sessionUser(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals(SESSION_COOKIE) && pair.length == 2 && state.sessions.containsKey(pair[1])) {
                    return state.sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private void storage(HttpExchange exchange, String user, String call) throws IOException {
        if (call.equals("uploadFile")) {
            upload(exchange, user);
            return;
        }
        Map<String, String> params = params(exchange);
        String fileId = params.get("fileId");
        Set<String> marks = state.important.computeIfAbsent(user, key -> new HashSet<>());
        List<String> listed = new ArrayList<>();
        switch (call) {
            case "folderItems": {
                File folder = file(user, fileId);
                if (folder == null || !folder.isDirectory()) {
                    sendJson(exchange, fail(ERROR_NOT_FOUND, "no such folder"));
                    return;
                }
                String base = "0".equals(fileId) ? "" : state.files.get(fileId).path + "/";
                File[] children = folder.listFiles();
                for (File child : children != null ? children : new File[0]) {
                    if (!"FOLDER".equals(params.get("type")) || child.isDirectory()) {
                        listed.add(idOf(user, base + child.getName()));
                    }
                }
                break;
            }
            case "importantMarkItems":
                listed.addAll(marks);
                break;
            case "urlSharedItems":
            case "getSharingItems":
            case "getSharedItems":
                for (Share share : state.shares.values()) {
                    boolean mine = share.owner.equals(user);
                    if (live(share) && (call.equals("urlSharedItems") ? mine
                            : call.equals("getSharingItems") ? mine && !share.visitors.isEmpty()
                            : share.visitors.contains(user))) {
                        listed.add(share.fileId);
                    }
                }
                break;
            case "fileInfo": {
                File file = file(user, fileId);
                if (file == null) {
                    sendJson(exchange, fail(ERROR_NOT_FOUND, "no such file"));
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("name", file.getName());
                data.addProperty("shareUrl", shareOf(fileId));
                sendJson(exchange, ok(data));
                return;
            }
            case "createFolder": {
                File parent = file(user, params.get("parentId"));
                String name = params.get("folderName");
                if (parent == null || name == null || name.isEmpty() || name.contains("/")) {
                    sendJson(exchange, fail(ERROR_NOT_FOUND, "no such folder"));
                } else if (new File(parent, name).exists()) {
                    sendJson(exchange, fail(ERROR_FOLDER_EXISTS, "folder exists"));
                } else {
                    new File(parent, name).mkdir();
                    String base = "0".equals(params.get("parentId")) ? "" : state.files.get(params.get("parentId")).path + "/";
                    sendJson(exchange, ok(item(user, idOf(user, base + name))));
                }
                return;
            }
            case "deleteFile":
            case "deleteFolder": {
                File file = file(user, fileId);
                if (file == null || "0".equals(fileId) || file.isDirectory() != call.equals("deleteFolder")) {
                    sendJson(exchange, fail(ERROR_NOT_FOUND, "no such file"));
                    return;
                }
                delete(file);
                String path = state.files.get(fileId).path;
                state.files.entrySet().removeIf(entry -> entry.getValue().owner.equals(user)
                        && (entry.getValue().path.equals(path) || entry.getValue().path.startsWith(path + "/")));
                state.shares.values().removeIf(share -> !state.files.containsKey(share.fileId));
                state.important.values().forEach(set -> set.removeIf(id -> !state.files.containsKey(id)));
                save();
                JsonObject data = new JsonObject();
                data.addProperty("fileId", fileId);
                sendJson(exchange, ok(data));
                return;
            }
            case "createImportantMarkFile":
            case "createImportantMarkFolder":
            case "deleteImportantMarkFile":
            case "deleteImportantMarkFolder": {
                if (file(user, fileId) == null && !visited(user, fileId)) {
                    sendJson(exchange, fail(ERROR_NOT_FOUND, "no such file"));
                    return;
                }
                if (call.startsWith("create")) {
                    marks.add(fileId);
                } else {
                    marks.remove(fileId);
                }
                save();
                sendJson(exchange, ok(null));
                return;
            }
            case "download": {
                File file = file(user, fileId);
                if (file == null || !file.isFile()) {
                    sendJson(exchange, fail(ERROR_NOT_FOUND, "no such file"));
                } else {
                    sendFile(exchange, file);
                }
                return;
            }
            default:
                sendJson(exchange, fail(ERROR_NOT_FOUND, "no such call"));
                return;
        }
        JsonArray items = new JsonArray();
        for (String id : listed) {
            JsonObject item = item(user, id);
            if (item != null) {
                items.add(item);
            }
        }
        List<JsonElement> sorted = new ArrayList<>();
        items.forEach(sorted::add);
        Comparator<JsonElement> byName = Comparator.comparing(item -> !item.getAsJsonObject().get("folder").getAsBoolean());
        byName = byName.thenComparing(item -> item.getAsJsonObject().get("name").getAsString(), String.CASE_INSENSITIVE_ORDER);
        sorted.sort("DESC".equals(params.get("order")) ? byName.reversed() : byName);
        JsonArray answer = new JsonArray();
        sorted.forEach(answer::add);
        save();
        sendJson(exchange, ok(answer));
    }

    private void upload(HttpExchange exchange, String user) throws IOException {
        Map<String, Object> parts = multipart(exchange);
        String parentId = (String) parts.get("parentId");
        File parent = file(user, parentId);
        Object[] upload = (Object[]) parts.get("FormData");
        if (parent == null || !parent.isDirectory() || upload == null) {
            sendJson(exchange, fail(ERROR_NOT_FOUND, "no such folder"));
            return;
        }
        File target = new File(parent, new File((String) upload[0]).getName());
        if (target.exists() && !"true".equals(parts.get("overwrite"))) {
            sendJson(exchange, fail(ERROR_FILE_EXISTS, "file exists"));
            return;
        }
        Files.write(target.toPath(), (byte[]) upload[1]);
        String base = "0".equals(parentId) ? "" : state.files.get(parentId).path + "/";
        JsonObject item = item(user, idOf(user, base + target.getName()));
        save();
        sendJson(exchange, ok(item));
    }

    private void shareApi(HttpExchange exchange, String user, String[] parts) throws IOException {
        String call = parts.length > 2 ? parts[2] : "";
        if (call.equals("memo") || call.equals("marker")) {
            memoOrMarker(exchange, user, parts);
            return;
        }
        if (call.equals("master")) {
            Share share = state.shares.get(parts.length > 3 ? parts[3] : "");
            JsonObject answer = ok(null);
            answer.addProperty("data", share != null && share.owner.equals(user));
            sendJson(exchange, answer);
            return;
        }
        Map<String, String> params = params(exchange);
        String token = params.get("shareUrl");
        Share share;
        if (call.equals("createShareURL")) {
            File file = file(user, params.get("fileId"));
            if (file == null || !file.isFile()) {
                sendJson(exchange, fail(ERROR_NOT_FOUND, "no such file"));
                return;
            }
            String old = shareOf(params.get("fileId"));
            if (old != null) {
                state.shares.get(old).expired = true;
            }
            token = UUID.randomUUID().toString().replace("-", "");
            share = new Share();
            share.fileId = params.get("fileId");
            share.owner = user;
            share.postDate = System.currentTimeMillis();
            share.expireDate = share.postDate + TimeUnit.DAYS.toMillis(shareDays);
            state.shares.put(token, share);
        } else {
            share = state.shares.get(token);
            if (share == null || !share.owner.equals(user)) {
                sendJson(exchange, fail(ERROR_NOT_FOUND, "no such share"));
                return;
            } else if (!live(share)) {
                sendJson(exchange, fail(ERROR_SHARE_EXPIRED, "share expired"));
                return;
            }
        }
        if (call.equals("expireShareURL")) {
            share.expired = true;
        } else if (call.equals("createShareURL") || call.equals("updateShareURL")) {
            share.accessType = params.get("accessType");
            share.allowDownload = "true".equals(params.get("allowDownload"));
            share.accessOpen = "true".equals(params.get("accessOpen"));
        } else {
            sendJson(exchange, fail(ERROR_NOT_FOUND, "no such call"));
            return;
        }
        save();
        JsonObject data = new JsonObject();
        data.addProperty("shareUrl", token);
        data.addProperty("postDate", String.valueOf(share.postDate));
        data.addProperty("expireDate", String.valueOf(share.expireDate));
        sendJson(exchange, ok(data));
    }

    /**
     * A user's own memos and markers on a shared document: GET .../{shareUrl}/{page} answers one
     * page, or all pages for page 0; a POST replaces the pages it names (an empty page is
     * removed).
     */
    private void memoOrMarker(HttpExchange exchange, String user, String[] parts) throws IOException {
        boolean memo = parts[2].equals("memo");
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject body = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String key = body.get("shareUrl").getAsString() + "/" + user;
            for (JsonElement element : body.getAsJsonArray(memo ? "memos" : "markers")) {
                JsonObject page = element.getAsJsonObject();
                int number = page.get("page").getAsInt();
                if (memo) {
                    Map<Integer, String> memos = state.memos.computeIfAbsent(key, k -> new TreeMap<>());
                    JsonElement text = page.get("memo");
                    if (text == null || text.isJsonNull() || text.getAsString().isEmpty()) {
                        memos.remove(number);
                    } else {
                        memos.put(number, text.getAsString());
                    }
                } else {
                    Map<Integer, JsonArray> markers = state.markers.computeIfAbsent(key, k -> new TreeMap<>());
                    JsonArray marker = page.getAsJsonArray("marker");
                    if (marker == null || marker.size() == 0) {
                        markers.remove(number);
                    } else {
                        markers.put(number, marker);
                    }
                }
            }
            save();
            JsonObject answer = ok(null);
            answer.addProperty("data", "saved");
            sendJson(exchange, answer);
            return;
        }
        String token = parts.length > 3 ? parts[3] : "";
        int page = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        String key = token + "/" + user;
        JsonArray list = new JsonArray();
        if (memo) {
            state.memos.getOrDefault(key, new TreeMap<>()).forEach((number, text) -> {
                if (page == 0 || page == number) {
                    JsonObject item = new JsonObject();
                    item.addProperty("page", number);
                    item.addProperty("memo", text);
                    list.add(item);
                }
            });
        } else {
            state.markers.getOrDefault(key, new TreeMap<>()).forEach((number, marker) -> {
                if (page == 0 || page == number) {
                    JsonObject item = new JsonObject();
                    item.addProperty("page", number);
                    item.add("marker", marker);
                    list.add(item);
                }
            });
        }
        JsonObject data = new JsonObject();
        data.addProperty("shareUrl", token);
        data.addProperty("count", list.size());
        data.add(memo ? "memos" : "markers", list);
        sendJson(exchange, ok(data));
    }

    /** Open to anyone who has the link; a signed-in user other than the owner is noted as a visitor. */
    private void shareInfo(HttpExchange exchange, String token, Share share) throws IOException {
        String user = sessionUser(exchange);
        if (user != null && !user.equals(share.owner) && live(share)) {
            share.visitors.add(user);
            save();
        }
        Entry entry = state.files.get(share.fileId);
        JsonObject data = new JsonObject();
        data.addProperty("status", live(share) ? "VALID" : "EXPIRED");
        data.addProperty("accessType", share.accessType);
        data.addProperty("allowDownload", share.allowDownload);
        data.addProperty("accessOpen", share.accessOpen);
        data.addProperty("fileName", new File(entry.path).getName());
        data.addProperty("fileId", share.fileId);
        data.addProperty("postDate", String.valueOf(share.postDate));
        data.addProperty("expireDate", String.valueOf(share.expireDate));
        sendJson(exchange, ok(data));
    }

    /** A live share's file: to anyone where the share is open, else to signed-in users. */
    private void sharedDownload(HttpExchange exchange, Share share) throws IOException {
        String user = sessionUser(exchange);
        if (!live(share)) {
            sendJson(exchange, fail(ERROR_SHARE_EXPIRED, "share expired"));
        } else if (!share.accessOpen && user == null) {
            sendJson(exchange, fail(ERROR_LOGIN, "login required"));
        } else {
            if (user != null && !user.equals(share.owner)) {
                share.visitors.add(user);
                save();
            }
            Entry entry = state.files.get(share.fileId);
            sendFile(exchange, new File(userFolder(entry.owner), entry.path));
        }
    }

    private boolean live(Share share) {
        return !share.expired && share.expireDate > System.currentTimeMillis();
    }

    private boolean visited(String user, String fileId) {
        return state.shares.values().stream().anyMatch(share -> share.fileId.equals(fileId) && share.visitors.contains(user));
    }

    /** The live share link of a file, or null. */
    private String shareOf(String fileId) {
        for (Map.Entry<String, Share> share : state.shares.entrySet()) {
            if (share.getValue().fileId.equals(fileId) && live(share.getValue())) {
                return share.getKey();
            }
        }
        return null;
    }

    /** The user's own file or folder with this id ("0": the user's top folder), or null. */
    private File file(String user, String fileId) {
        if ("0".equals(fileId)) {
            return userFolder(user);
        }
        Entry entry = fileId != null ? state.files.get(fileId) : null;
        if (entry == null || !entry.owner.equals(user)) {
            return null;
        }
        File file = new File(userFolder(user), entry.path);
        return file.exists() ? file : null;
    }

    /** The id of a file or folder at a path in a user's folder, as a listing gives it. */
    public synchronized String fileId(String user, String path) throws IOException {
        String id = idOf(user, path);
        save();
        return id;
    }

    /** The id of a path in a user's folder, given a new id the first time. */
    private String idOf(String user, String path) {
        for (Map.Entry<String, Entry> entry : state.files.entrySet()) {
            if (entry.getValue().owner.equals(user) && entry.getValue().path.equals(path)) {
                return entry.getKey();
            }
        }
        Entry entry = new Entry();
        entry.owner = user;
        entry.path = path;
        String id = String.valueOf(state.nextId++);
        state.files.put(id, entry);
        return id;
    }

    /** A StorageItem.item as the client reads it, or null where the file is gone. */
    private JsonObject item(String user, String fileId) throws IOException {
        Entry entry = state.files.get(fileId);
        File file = entry != null ? new File(userFolder(entry.owner), entry.path) : null;
        if (file == null || !file.exists()) {
            return null;
        }
        BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        JsonObject item = new JsonObject();
        item.addProperty("fileId", fileId);
        item.addProperty("name", file.getName());
        item.addProperty("folder", file.isDirectory());
        item.addProperty("size", file.isDirectory() ? 0 : file.length());
        item.addProperty("createdAt", String.valueOf(attributes.creationTime().toMillis()));
        item.addProperty("modifiedAt", String.valueOf(file.lastModified()));
        item.addProperty("importantMark", state.important.getOrDefault(user, new HashSet<>()).contains(fileId));
        String share = shareOf(fileId);
        item.addProperty("shareUrl", share);
        item.addProperty("shareId", share);
        return item;
    }

    /** Deletes the file, or the folder with all it holds. */
    static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            delete(child);
        }
        file.delete();
    }

    private void save() throws IOException {
        File stateFile = new File(root, "state.json");
        File temp = new File(root, "state.json.new");
        Files.write(temp.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The query's and a url-encoded form body's values. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** A multipart/form-data body: a text part as its String, a file part as {file name, bytes}. */
    private static Map<String, Object> multipart(HttpExchange exchange) throws IOException {
        Map<String, Object> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, fileName != null ? new Object[] {fileName, content} : new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("errorCode", "0");
        answer.addProperty("message", "success");
        if (data != null) {
            answer.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        }
        return answer;
    }

    private static JsonObject fail(String errorCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("message", message);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, String page) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    /** A download, named in Content-Disposition as the client reads it (filename*=UTF-8''...). */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        String name = URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + name);
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
