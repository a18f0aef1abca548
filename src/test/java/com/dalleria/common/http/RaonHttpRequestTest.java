package com.dalleria.common.http;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RaonHttpRequestTest {
    @Test
    public void postsTheBodyWithItsHeaderAndReturnsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/svc", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] out = (ex.getRequestHeaders().getFirst("header") + ":" + new String(body, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Bundle ok = RaonHttpRequest.responseToSync(RuntimeEnvironment.getApplication(), url + "/svc", "{\"a\":1}", "requestServiceAuth");
            assertEquals(200, ok.getInt("resultCode"));
            assertEquals("requestServiceAuth:{\"a\":1}", ok.getString("resultData"));

            Bundle missing = RaonHttpRequest.responseToSync(RuntimeEnvironment.getApplication(), url + "/none", "", "");
            assertEquals(404, missing.getInt("resultCode"));
        } finally {
            server.stop(0);
        }
        Bundle down = RaonHttpRequest.responseToSync(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/svc", "", "");
        assertEquals(-1, down.getInt("resultCode"));
    }
}
