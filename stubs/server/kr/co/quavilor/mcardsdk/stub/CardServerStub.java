// Local stand-in of the mobile card server (the real one can't be had), for ApiModule's seven
// calls under /adtms/sdk/ on 127.0.0.1:18081. It keeps users (by device and uid), the cards a
// site assigned to a phone (addCard) and the SMS numbers it would send (smsNumber), and answers
// each request from them in the envelope {header, body:{request, response:{result:{code, desc}, ...}}}.
package kr.co.quavilor.mcardsdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CardServerStub {
    public static final int PORT = 18081;

    private static class User {
        String uid, device, appid, termsYn = "N", privacyYn = "N", smsNo;
        boolean smsVerified;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final List<JsonObject> cards = new ArrayList<>();
    private final Map<JsonObject, String> cardOwner = new IdentityHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/adtms/sdk/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Assigns a card of site cuCode to the phone (device_no or device_key); returns its mid. */
    public synchronized String addCard(String device, String cuCode, String siteName, String name) {
        JsonObject card = new JsonObject();
        card.addProperty("mid", hex(8));
        card.addProperty("cu_code", cuCode);
        card.addProperty("site_name", siteName);
        card.addProperty("name", name);
        card.addProperty("card_status", 1);
        card.addProperty("issue_status", 0);
        cards.add(card);
        cardOwner.put(card, device);
        return card.get("mid").getAsString();
    }

    /** The SMS number last sent to the user uid. */
    public synchronized String smsNumber(String uid) {
        return users.get(uid).smsNo;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String api = ex.getRequestURI().getPath().substring("/adtms/sdk/".length());
        JsonObject data;
        try {
            data = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(ex, 400, "bad request");
            return;
        }
        JsonObject req = data.getAsJsonObject("body").getAsJsonObject("request");
        JsonObject res = answer(api, req);
        if (res == null) {
            reply(ex, 404, "no api " + api);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("request", req);
        body.add("response", res);
        data.add("body", body);
        data.getAsJsonObject("header").addProperty("response_date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        reply(ex, 200, new Gson().toJson(data));
    }

    private JsonObject answer(String api, JsonObject req) {
        if (api.equals("uidRequest")) {
            String device = str(req, "device_key").isEmpty() ? str(req, "device_no") : str(req, "device_key");
            User user = users.values().stream().filter(u -> u.device.equals(device)).findFirst().orElse(null);
            if (user == null) {
                user = new User();
                user.uid = hex(8);
                user.device = device;
                users.put(user.uid, user);
            }
            user.appid = str(req, "appid");
            JsonObject res = result(0, "success");
            res.addProperty("uid", user.uid);
            res.addProperty("privacy_url", "http://127.0.0.1:" + PORT + "/adtms/privacy.html");
            res.addProperty("terms_url", "http://127.0.0.1:" + PORT + "/adtms/terms.html");
            res.addProperty("terms_yn", user.termsYn);
            return res;
        }
        if (!List.of("cardList", "cardValidCheck", "cardIssue", "smsNumRequest", "smsVerify", "acceptTerms").contains(api)) {
            return null;
        }
        User user = users.get(str(req, "uid"));
        if (user == null) {
            return result(101, "unknown uid");
        }
        if (!user.appid.equals(str(req, "appid"))) {
            return result(102, "appid does not match");
        }
        switch (api) {
            case "acceptTerms":
                user.termsYn = str(req, "terms_yn");
                user.privacyYn = str(req, "privacy_yn");
                return result(0, "success");
            case "smsNumRequest":
                if (!"Y".equals(user.termsYn) || !"Y".equals(user.privacyYn)) {
                    return result(103, "terms not accepted");
                }
                user.smsNo = String.format("%06d", random.nextInt(1000000));
                user.smsVerified = false;
                return result(0, "success");
            case "smsVerify":
                user.smsVerified = user.smsNo != null && user.smsNo.equals(str(req, "sms_no"));
                return user.smsVerified ? result(0, "success") : result(104, "sms number does not match");
            case "cardList": {
                JsonObject res = result(0, "success");
                JsonArray list = new JsonArray();
                cards.stream().filter(c -> cardOwner.get(c).equals(user.device)).forEach(list::add);
                res.add("card_list", list);
                return res;
            }
            case "cardValidCheck":
                return cards.stream().anyMatch(c -> cardOwner.get(c).equals(user.device) && c.get("issue_status").getAsInt() == 1)
                        ? result(0, "valid") : result(105, "no issued card");
            default: { // cardIssue
                if (!user.smsVerified) {
                    return result(106, "sms not verified");
                }
                JsonObject card = cards.stream().filter(c -> cardOwner.get(c).equals(user.device)
                        && str(c, "mid").equals(str(req, "mid")) && str(c, "cu_code").equals(str(req, "cu_code"))).findFirst().orElse(null);
                if (card == null) {
                    return result(107, "no such card");
                }
                card.addProperty("m2key", hex(16));
                card.addProperty("issue_status", 1);
                card.addProperty("issue_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
                JsonObject res = result(0, "success");
                res.addProperty("mid", str(card, "mid"));
                res.addProperty("m2key", str(card, "m2key"));
                res.addProperty("uid", user.uid);
                return res;
            }
        }
    }

    private static JsonObject result(int code, String desc) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("desc", desc);
        JsonObject res = new JsonObject();
        res.add("result", result);
        return res;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02X", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
