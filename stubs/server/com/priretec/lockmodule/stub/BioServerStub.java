package com.priretec.lockmodule.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bio (PIN/pattern) server that BioServerManager talks to (the real one can't be had):
 * on 127.0.0.1, POST /bioDevice/serviceRequest.do with the command in the "header" request property and
 * the request context as JSON. It keeps one record a key ID (the device ID when no key ID is sent): the registered bio data (pattern hash),
 * its device and a local fail count; requestServiceRegist stores it, requestServiceAuth and
 * requestServiceVerify compare the bio data (a miss counts, five misses lock), requestServiceChange
 * replaces it when the previous data matches, requestServiceRelease drops the key IDs,
 * requestServiceChkLockSts reports the lock status. Replies: {resultCode ("0000" = done), resultMsg, resultData}.
 */
public class BioServerStub {
    public static final String PATH = "/bioDevice/serviceRequest.do";
    static final int FAIL_ALLOW = 4;

    public static class Record {
        public String bioData;
        String deviceId;
        int failCount;
    }

    public final Map<String, Record> records = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BioServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, ex -> {
            String command = ex.getRequestHeaders().getFirst("header");
            JsonObject reply;
            try {
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                reply = handle(command, body);
            } catch (RuntimeException e) {
                reply = result("9999", "bad request", null);
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject result(String code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("resultMsg", msg);
        if (data != null) {
            reply.add("resultData", data);
        }
        return reply;
    }

    private static JsonObject lockStatus(Record r) {
        JsonObject data = new JsonObject();
        data.addProperty("localFailCnt", r.failCount);
        data.addProperty("localFailAllowCnt", FAIL_ALLOW);
        data.addProperty("localFailType", 0);
        data.addProperty("lockStatus", r.failCount > FAIL_ALLOW ? 1 : 0);
        return data;
    }

    /** Compares the bio data with the record: a match clears the fail count, a miss adds one; a locked record fails. */
    private static JsonObject verify(Record r, String bioData) {
        if (r == null) {
            return result("1001", "not registered", null);
        }
        if (r.failCount > FAIL_ALLOW) {
            return result("1003", "locked", lockStatus(r));
        }
        if (r.bioData.equals(bioData)) {
            r.failCount = 0;
            return result("0000", "ok", lockStatus(r));
        }
        r.failCount++;
        return result("1002", "mismatch", lockStatus(r));
    }

    JsonObject handle(String command, JsonObject body) {
        String keyId = str(body, "keyId") != null ? str(body, "keyId") : str(body, "deviceId");
        Record r = keyId == null ? null : records.get(keyId);
        switch (command == null ? "" : command) {
            case "requestServiceRegist": {
                String bioData = str(body, "bioData");
                if (keyId == null || bioData == null) {
                    return result("9999", "keyId and bioData needed", null);
                }
                Record record = new Record();
                record.bioData = bioData;
                record.deviceId = str(body, "deviceId");
                records.put(keyId, record);
                return result("0000", "registered", null);
            }
            case "requestServiceAuth":
            case "requestServiceVerify":
                return verify(r, str(body, "bioData"));
            case "requestServiceChange": {
                JsonObject checked = verify(r, str(body, "oldBioData"));
                if ("0000".equals(str(checked, "resultCode"))) {
                    r.bioData = str(body, "bioData");
                }
                return checked;
            }
            case "requestServiceChangeConfirm":
                return result("0000", "confirmed", null);
            case "requestServiceRelease": {
                JsonArray keyIds = body.getAsJsonArray("keyIds");
                int removed = 0;
                if (keyIds != null) {
                    for (JsonElement id : keyIds) {
                        removed += records.remove(id.getAsString()) != null ? 1 : 0;
                    }
                }
                return removed > 0 ? result("0000", "released", null) : result("1001", "not registered", null);
            }
            case "requestServiceChkLockSts":
                return r == null ? result("1001", "not registered", null) : result("0000", "ok", lockStatus(r));
            default:
                return result("9999", "unknown command", null);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
