/*
 * Stand-in for the OnePass log server (the real one can't be had): on 127.0.0.1, it takes the
 * zipped logs OPLoggerSender POSTs, one zip a request, and keeps them with the sender's user,
 * site, service and device. An empty upload is refused (400).
 */
package com.dalleria.common.logger.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServerStub {
    public static class Upload {
        public final String fileName, userId, siteId, svcId, deviceId;
        public final byte[] zip;

        Upload(String fileName, String userId, String siteId, String svcId, String deviceId, byte[] zip) {
            this.fileName = fileName;
            this.userId = userId;
            this.siteId = siteId;
            this.svcId = svcId;
            this.deviceId = deviceId;
            this.zip = zip;
        }
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Port 0 picks a free port. */
    public LogServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            byte[] zip = ex.getRequestBody().readAllBytes();
            if (!"POST".equals(ex.getRequestMethod()) || zip.length == 0) {
                ex.sendResponseHeaders(400, -1);
            } else {
                uploads.add(new Upload(ex.getRequestHeaders().getFirst("fileName"), ex.getRequestHeaders().getFirst("userId"),
                        ex.getRequestHeaders().getFirst("siteId"), ex.getRequestHeaders().getFirst("svcId"),
                        ex.getRequestHeaders().getFirst("deviceId"), zip));
                ex.sendResponseHeaders(200, -1);
            }
            ex.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
