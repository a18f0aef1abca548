/**
 * Local stand-in of the FIDO business server (it can't be had), on 127.0.0.1:18082, at
 * /interfBiz/processRequest.do (OnePassActivity's HTTPRequest): allowedAuthnr answers the AAIDs allowed for a
 * site/service; requestServiceRegist/InitDevice/InitAuthnr answer a new transaction ID (trId) for it.
 * Replies: {resultCode, resultMsg, resultData}.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnePassServerStub {
    public static final int PORT = 18082;
    static final String BIZ_OK = "000";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String>> services = new HashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/interfBiz/processRequest.do", exchange -> handle(exchange, this::biz));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A site/service the server knows, with the authenticators (AAIDs) it accepts. */
    public synchronized void addService(String siteId, String svcId, String... aaids) {
        services.put(siteId + "/" + svcId, List.of(aaids));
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
        String command = String.valueOf(str(req, "command"));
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
            case "requestServiceInitAuthnr": {
                JsonObject data = new JsonObject();
                data.addProperty("trId", hex(16));
                return result(BIZ_OK, "OK", data);
            }
            default:
                return result("9005", "unknown command " + command, null);
        }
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
}
