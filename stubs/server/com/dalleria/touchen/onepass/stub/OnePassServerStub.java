package com.dalleria.touchen.onepass.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local stand-in of the FIDO business server and the OnePass SDK server (neither can be had), on
 * 127.0.0.1:18082. Business part (/interfBiz/processRequest.do, OnePassActivity's HTTPRequest):
 * allowedAuthnr answers the AAIDs allowed for a site/service; requestServiceRegist/InitDevice/
 * InitAuthnr/Release/Auth open a transaction (trId) for a login and device, release and auth only
 * for a registered one; the *_confirm commands look up a finished transaction by its sessionKey.
 * SDK part (/fido/deviceUaf/processUafRequest.do, ...Response.do): bizReqCheck turns a trId into
 * a UAF Reg/Auth/Dereg request with a fresh challenge; uafResponse checks the reply's operation,
 * serverData and final challenge, records or drops the registration and issues a session key and
 * an unsigned JSON web token. Replies: {resultCode, resultMsg, resultData}.
 */
public class OnePassServerStub {
    public static final int PORT = 18082;
    static final String BIZ_OK = "000";
    static final int SDK_OK = 1200;

    private static class Transaction {
        String op, siteId, svcId, loginId, deviceId, appId, challenge, sessionKey;
        boolean done;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String>> services = new HashMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Set<String> registrations = new HashSet<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/interfBiz/processRequest.do", exchange -> handle(exchange, this::biz));
        server.createContext("/fido/deviceUaf/processUafRequest.do", exchange -> handle(exchange, this::uafRequest));
        server.createContext("/fido/deviceUaf/processUafResponse.do", exchange -> handle(exchange, this::uafResponse));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A site/service the server knows, with the authenticators (AAIDs) it accepts. */
    public synchronized void addService(String siteId, String svcId, String... aaids) {
        services.put(siteId + "/" + svcId, List.of(aaids));
    }

    public synchronized boolean isRegistered(String siteId, String svcId, String loginId, String deviceId) {
        return registrations.contains(siteId + "/" + svcId + "/" + loginId + "/" + deviceId);
    }

    private interface Command {
        JsonObject answer(JsonObject request);
    }

    private void handle(HttpExchange exchange, Command command) throws IOException {
        JsonObject reply;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            synchronized (this) {
                reply = command.answer(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            }
        } catch (RuntimeException e) {
            reply = result("9005", "bad request: " + e.getMessage(), null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject biz(JsonObject req) {
        String command = str(req, "command");
        if (command == null) {
            return confirm(req);
        }
        List<String> aaids = services.get(str(req, "siteId") + "/" + str(req, "svcId"));
        if (aaids == null) {
            return result("9003", "unknown service", null);
        }
        switch (command) {
            case "allowedAuthnr": {
                JsonArray list = new JsonArray();
                for (String aaid : aaids) {
                    JsonObject item = new JsonObject();
                    item.addProperty("aaid", aaid);
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("aaidAllowList", list);
                return result(BIZ_OK, "OK", data);
            }
            case "requestServiceRegist":
            case "requestServiceInitDevice":
            case "requestServiceInitAuthnr":
                return open(req, "Reg");
            case "requestServiceRelease":
            case "requestServiceAuth":
                if (!isRegistered(str(req, "siteId"), str(req, "svcId"), str(req, "loginId"), str(req, "deviceId"))) {
                    return result("110", "not registered", null);
                }
                return open(req, command.equals("requestServiceAuth") ? "Auth" : "Dereg");
            default:
                return result("9005", "unknown command " + command, null);
        }
    }

    private JsonObject open(JsonObject req, String op) {
        Transaction tr = new Transaction();
        tr.op = op;
        tr.siteId = str(req, "siteId");
        tr.svcId = str(req, "svcId");
        tr.loginId = str(req, "loginId");
        tr.deviceId = str(req, "deviceId");
        tr.appId = str(req, "appId");
        String trId = hex(16);
        transactions.put(trId, tr);
        JsonObject data = new JsonObject();
        data.addProperty("trId", trId);
        return result(BIZ_OK, "OK", data);
    }

    /** trResultConfirm: only its sessionKey is a plain key. */
    private JsonObject confirm(JsonObject req) {
        String sessionKey = str(req, "sessionKey");
        for (Transaction tr : transactions.values()) {
            if (tr.done && tr.sessionKey != null && tr.sessionKey.equals(sessionKey)) {
                return result(BIZ_OK, tr.op + " confirmed", null);
            }
        }
        return result("5", "no finished transaction for this session", null);
    }

    private JsonObject uafRequest(JsonObject req) {
        Transaction tr = transactions.get(str(req, "trId"));
        if (tr == null || tr.done) {
            return result("9005", "unknown transaction", null);
        }
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", tr.op);
        header.addProperty("appID", tr.appId);
        header.addProperty("serverData", str(req, "trId"));
        JsonObject message = new JsonObject();
        message.add("header", header);
        JsonArray accepted = new JsonArray();
        JsonArray authenticators = new JsonArray();
        for (String aaid : services.get(tr.siteId + "/" + tr.svcId)) {
            JsonArray criteria = new JsonArray();
            JsonObject match = new JsonObject();
            JsonArray aaidList = new JsonArray();
            aaidList.add(aaid);
            match.add("aaid", aaidList);
            criteria.add(match);
            accepted.add(criteria);
            JsonObject auth = new JsonObject();
            auth.addProperty("aaid", aaid);
            auth.addProperty("keyID", "");
            authenticators.add(auth);
        }
        if (tr.op.equals("Dereg")) {
            message.add("authenticators", authenticators);
        } else {
            tr.challenge = b64(randomBytes(32));
            message.addProperty("challenge", tr.challenge);
            if (tr.op.equals("Reg")) {
                message.addProperty("username", tr.loginId);
            }
            JsonObject policy = new JsonObject();
            policy.add("accepted", accepted);
            message.add("policy", policy);
        }
        JsonArray protocol = new JsonArray();
        protocol.add(message);
        JsonObject uafMessage = new JsonObject();
        uafMessage.addProperty("uafProtocolMessage", protocol.toString());
        JsonObject data = new JsonObject();
        data.addProperty("uafRequest", uafMessage.toString());
        return result(String.valueOf(SDK_OK), "OK", data);
    }

    private JsonObject uafResponse(JsonObject req) {
        String trId = str(req, "trId");
        Transaction tr = transactions.get(trId);
        if (tr == null || tr.done) {
            return result("9005", "unknown transaction", null);
        }
        JsonObject uafMessage = JsonParser.parseString(str(req, "uafResponse")).getAsJsonObject();
        JsonObject response = JsonParser.parseString(uafMessage.get("uafProtocolMessage").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
        JsonObject header = response.getAsJsonObject("header");
        if (!tr.op.equals(str(header, "op")) || !trId.equals(str(header, "serverData"))) {
            return result("9005", "response does not match the request", null);
        }
        if (!tr.op.equals("Dereg")) {
            JsonObject fcParams = JsonParser.parseString(new String(
                    Base64.getUrlDecoder().decode(str(response, "fcParams")), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!tr.challenge.equals(str(fcParams, "challenge"))) {
                return result("9005", "challenge mismatch", null);
            }
            if (!response.has("assertions") || response.getAsJsonArray("assertions").size() == 0) {
                return result("9005", "no assertion", null);
            }
        }
        String key = tr.siteId + "/" + tr.svcId + "/" + tr.loginId + "/" + tr.deviceId;
        if (tr.op.equals("Reg")) {
            registrations.add(key);
        } else if (tr.op.equals("Dereg")) {
            registrations.remove(key);
        }
        tr.done = true;
        tr.sessionKey = hex(16);
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", tr.loginId);
        claims.addProperty("op", tr.op);
        claims.addProperty("trId", trId);
        JsonObject data = new JsonObject();
        data.addProperty("JsonWebToken", b64("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".");
        data.addProperty("sessionKey", tr.sessionKey);
        return result(String.valueOf(SDK_OK), "OK", data);
    }

    private static JsonObject result(String code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", msg);
        reply.add("resultData", data != null ? data : new JsonObject());
        return reply;
    }

    private static String str(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(n)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
