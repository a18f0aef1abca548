// Stand-in for the app's server (it cannot be had): JSON over POST on 127.0.0.1:18080, as the app's
// device request, device status, start config, menu, login, push receipt, transaction and PNS login calls expect;
// GET /files/... serves the images that PNS pages attach; POST /fsp/upload takes FileApi's multipart upload.
// Every reply is computed from the request and this server's own data (users, servers, devices, menus).
package kr.ac.caldania.kmobile.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.RSAHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer {
    public static final int PORT = 18080;
    public static final String ROOT = "http://127.0.0.1:" + PORT;

    /** Users: id -> {password, name, approval of a device request ("A" accept, "R" reject)}. */
    public final Map<String, String[]> users = new LinkedHashMap<>();
    /** Servers a start request may choose from; with more than one and no SvrID the list is sent. */
    public final Map<String, String> servers = new LinkedHashMap<>();
    /** Devices without a user: issued at once, or (false) left waiting for {@link #pendingDecision}. */
    public boolean autoApprove = true;
    /** How a waiting device request without a user is decided: "A" accept, "R" reject. */
    public String pendingDecision = "A";
    /** The app version this server requires. */
    public String version = "1.0.0";
    /** "Y": the app starts without login. */
    public String useNotLogin = "Y";
    /** The page the app opens first (NoticeURL); empty: the app's own start page. */
    public String firstPage = "";
    /** Idle milliseconds before the app locks its screen (0: never). */
    public long screenLockMillis = 0;
    /** Menus: id, name, auth level, url, parent id (null at the top). */
    public final List<String[]> menus = new ArrayList<>();
    /** The AES master key the start config hands the app (RSA-encrypted with the key pair the app sends). */
    public final String aesKey = "caldania-aes-key";
    /** This server's RSA key pair (public, private): the public key is the config's CryptoLoginKey. */
    public final String[] rsaKeys = RSAHelper.getRSAKey();
    /** Every request body, by path, in arrival order. */
    public final List<String[]> requests = new ArrayList<>();

    private final Map<String, String[]> deviceRequests = new ConcurrentHashMap<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> badges = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer http;

    public AppServer() {
        users.put("student", new String[] {"pass1234", "Kim Student", "A"});
        users.put("guest", new String[] {"guest1234", "Guest", "R"});
        servers.put("KMOBILE", "KMobile");
        menus.add(new String[] {"M01", "Notices", "1", "/app/notice.html", null});
        menus.add(new String[] {"M02", "My page", "3", "/app/my.html", null});
        menus.add(new String[] {"M03", "Services", "1", "", null});
        menus.add(new String[] {"M0301", "Library", "1", "/app/library.html", "M03"});
    }

    public AppServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(new String[] {path, text});
        }
        try {
            if (path.startsWith("/app/icon/")) {
                send(ex, 200, "image/png", icon(path.hashCode()));
                return;
            }
            if (path.startsWith("/app/")) {
                String page = "<html><head><title>" + path.substring(5) + "</title></head><body>" + path + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", page);
                return;
            }
            if (path.startsWith("/files/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            if (path.equals("/fsp/upload")) {
                send(ex, 200, "application/json; charset=utf-8", upload(ex.getRequestHeaders().getFirst("Content-Type"), body).toString());
                return;
            }
            JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONObject res;
            switch (path) {
                case "/fsp/deviceRequest": res = deviceRequest(req); break;
                case "/fsp/deviceStatus": res = deviceStatus(req); break;
                case "/fsp/start": res = "tokenUpdate".equals(req.optString("fsp_cmd")) ? tokenUpdate(req) : start(req); break;
                case "/fsp/menu": res = menu(req); break;
                case "/fsp/login": res = req.has("USER_ID") ? pnsLogin(req) : login(req, ex); break;
                case "/fsp/push": res = "receivePush".equals(req.optString("fsp_cmd")) ? pushReceipt(req) : ok(); break;
                case "/pns/service": res = pnsLogin(req); break;
                case "/fsp/transaction": res = ok().put("Request", req).put("Fields", req.length()); break;
                default: send(ex, 404, "text/plain", "not found"); return;
            }
            send(ex, 200, "application/json; charset=utf-8", res.toString());
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ErrorCode", "0").put("ErrorMsg", "");
    }

    private static JSONObject error(String code, String msg) throws Exception {
        return new JSONObject().put("ErrorCode", code).put("ErrorMsg", msg);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** A device with no user (auth type "A") is issued at once unless approval is required; a user's device waits. */
    private JSONObject deviceRequest(JSONObject req) throws Exception {
        String userId = req.optString("UserID", "");
        String reqNo = "R" + (deviceRequests.size() + 1);
        if (userId.isEmpty() || req.isNull("UserID")) {
            String deviceId = "D" + UUID.nameUUIDFromBytes(req.optString("UUID").getBytes()).toString().substring(0, 8);
            if (!autoApprove) {
                deviceRequests.put(reqNo, new String[] {"Q", "", pendingDecision, "device " + req.optString("MobileNo"), "0", deviceId});
                return ok().put("ReqNo", reqNo);
            }
            deviceRequests.put(reqNo, new String[] {"A", deviceId, ""});
            return ok().put("ReqNo", reqNo).put("DeviceID", deviceId);
        }
        String[] user = users.get(userId);
        String pwd = req.optString("PWD", "");
        if (user == null || !user[0].equals(AESHelper.decrypt(userId, pwd))) {
            return error("E0001", "The user ID or password is wrong.");
        }
        deviceRequests.put(reqNo, new String[] {"Q", "", user[2], userId, "0", "D" + userId.hashCode()});
        return ok().put("ReqNo", reqNo);
    }

    /** A waiting request is decided on the second status request, by the user's approval data. */
    private JSONObject deviceStatus(JSONObject req) throws Exception {
        String[] r = deviceRequests.get(req.optString("ReqNo"));
        if (r == null) return error("E0002", "No such request.");
        JSONObject info = new JSONObject().put("STAT_DT", now());
        if (r[0].equals("Q")) {
            int polls = Integer.parseInt(r[4]) + 1;
            r[4] = String.valueOf(polls);
            if (polls >= 2) {
                r[0] = r[2];
                r[1] = r[0].equals("A") ? r[5] : "";
            }
        }
        info.put("STAT", r[0]).put("DEVICE_ID", r[1]);
        if (r[0].equals("R")) info.put("REJECT_REASON", "Not allowed for " + r[3]);
        return ok().put("StatusInfo", info);
    }

    private JSONObject tokenUpdate(JSONObject req) throws Exception {
        deviceTokens.put(req.optString("DeviceID"), req.optString("Token"));
        return ok();
    }

    public String tokenOf(String deviceId) {
        return deviceTokens.get(deviceId);
    }

    /** The server list, or the chosen server's config; a device this server did not issue is refused (9800). */
    private JSONObject start(JSONObject req) throws Exception {
        String deviceId = req.optString("DeviceID");
        if (deviceRequests.values().stream().noneMatch(r -> !deviceId.isEmpty() && r[1].equals(deviceId))) {
            return error("9800", "The device " + deviceId + " is not registered here.");
        }
        String svrId = req.optString("SvrID", "");
        if (servers.size() > 1 && !servers.containsKey(svrId)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> s : servers.entrySet()) {
                list.put(new JSONObject().put("SvrID", s.getKey()).put("AppName", s.getValue()).put("RootUrl", ROOT));
            }
            return ok().put("Type", "S").put("SvrList", list);
        }
        if (svrId.isEmpty()) svrId = servers.keySet().iterator().next();
        return ok().put("Type", "C")
                .put("ServerID", svrId).put("ProjectName", servers.get(svrId))
                .put("SvrRootURL", ROOT).put("SvrVer", version)
                .put("UseNotLogin", useNotLogin)
                .put("MenuURLALL", "/fsp/menu")
                .put("MenuURLAuth", "/fsp/menu").put("LoginSvcURL", "/fsp/login")
                .put("BannerURL", "").put("NoticeURL", firstPage).put("AppDeployURL", ROOT + "/app/deploy.html")
                .put("CryptoAESKey", RSAHelper.encrypt(req.getString("RSAPubKey"), aesKey)).put("CryptoLoginKey", rsaKeys[0])
                .put("LogLvl", "DEBUG=Y;INFO=Y").put("ScrnLockMills", String.valueOf(screenLockMillis))
                .put("ExtraData", new JSONObject()).put("FileList", new JSONArray());
    }

    /** The menus the user may see: level 3 needs a logged-in user. */
    private JSONObject menu(JSONObject req) throws Exception {
        boolean loggedIn = !req.optString("UserID", "").isEmpty();
        Map<String, JSONObject> byId = new LinkedHashMap<>();
        JSONArray top = new JSONArray();
        for (String[] m : menus) {
            if (m[2].equals("3") && !loggedIn) continue;
            JSONObject item = new JSONObject().put("ID", m[0]).put("NM", m[1]).put("DESC", m[1]).put("LVL", m[2])
                    .put("URL", m[3]).put("S_ICON", "/app/icon/" + m[0] + "_o.png").put("N_ICON", "/app/icon/" + m[0] + "_n.png").put("S_MT", "0").put("N_MT", "0").put("ATTRS", "");
            byId.put(m[0], item);
            if (m[4] == null) {
                top.put(item);
            } else if (byId.containsKey(m[4])) {
                JSONObject parent = byId.get(m[4]);
                if (!parent.has("SubMenu2")) parent.put("SubMenu2", new JSONArray());
                parent.getJSONArray("SubMenu2").put(item);
            }
        }
        return ok().put("Menu", top).put("MenuBar", new JSONArray());
    }

    private JSONObject login(JSONObject req, HttpExchange ex) throws Exception {
        String userId = req.optString("UserID");
        String[] user = users.get(userId);
        if (user == null || !user[0].equals(req.optString("PWD"))) {
            return error("E0001", "The user ID or password is wrong.");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, userId);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return ok().put("USER_ID", userId).put("USER_NAME", user[1]).put("DEPT_CODE", "").put("DEPT_NAME", "");
    }

    /** Counts a received push against the device and answers the unread count left. */
    private JSONObject pushReceipt(JSONObject req) throws Exception {
        String device = req.optString("DVIC_ID");
        int left = Math.max(0, badges.getOrDefault(device, 1) - 1);
        badges.put(device, left);
        return ok().put("BADGE", left);
    }

    private JSONObject pnsLogin(JSONObject req) throws Exception {
        String userId = req.optString("USER_ID");
        String[] user = users.get(userId);
        if (user == null || !user[0].equals(req.optString("PWD"))) {
            return error("E0001", "The user ID or password is wrong.");
        }
        return ok().put("result", new JSONObject().put("userId", userId).put("userNm", user[1]));
    }

    /** A multipart upload: its form fields and, for each file part, field name, file name, type and size. */
    private static JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        JSONArray files = new JSONArray();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(end + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(;\\s*filename=\"([^\"]*)\")?").matcher(head);
            if (!name.find()) continue;
            if (name.group(3) == null) {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                java.util.regex.Matcher type = java.util.regex.Pattern.compile("Content-Type: (.*)").matcher(head);
                files.put(new JSONObject().put("name", name.group(1)).put("filename", name.group(3))
                        .put("type", type.find() ? type.group(1).trim() : "").put("size", content.length()));
            }
        }
        return ok().put("Fields", fields).put("Files", files);
    }

    public List<String> bodiesOf(String path) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (String[] r : requests) if (r[0].equals(path)) out.add(r[1]);
        }
        return out;
    }

    /** A one-colour 24x24 PNG, its colour taken from the seed. */
    private static byte[] icon(int seed) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 24; y++) {
            raw.write(0);
            for (int x = 0; x < 24; x++) raw.write(new byte[] {(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
        }
        java.util.zip.Deflater d = new java.util.zip.Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[][] chunks = {"IHDR".getBytes(), java.nio.ByteBuffer.allocate(13).putInt(24).putInt(24).put((byte) 8).put((byte) 2).array(),
                "IDAT".getBytes(), java.util.Arrays.copyOf(buf, n), "IEND".getBytes(), new byte[0]};
        for (int i = 0; i < chunks.length; i += 2) {
            out.writeInt(chunks[i + 1].length);
            out.write(chunks[i]);
            out.write(chunks[i + 1]);
            crc.reset();
            crc.update(chunks[i]);
            crc.update(chunks[i + 1]);
            out.writeInt((int) crc.getValue());
        }
        return png.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** An attached image (PNS boards): a 4x3 PNG filled with a colour made from its path. */
    private static byte[] image(String path) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 3; y++) img.setRGB(x, y, path.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
