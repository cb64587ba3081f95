/*
 * Runs an HTTP server on a free local port between the app and a PhotoApi server. Constructing it
 * starts it and points ApiUtils' base URL property at it, so it has to exist before the app makes
 * its first request. Tests change bodies and holds while it runs, and handler threads from the
 * pool read both maps, hence the concurrent maps. stop shuts the server down at once but leaves
 * the property set; PhotoApi's after clears it.
 */
package com.evvatec.wolpepper;

import com.evvatec.wolpepper.utils.ApiUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A server in front of the photo API stand-in, where ApiUtils is pointed: a request that contains
 * a text put in bodies gets that body; one that contains a text put in holds waits until its latch
 * opens; the rest are passed on as they are.
 */
public final class ApiFront {
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    public final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiFront(final PhotoApi api) throws IOException {
        // Port 0 lets the system choose a free port, which getAddress reports further down.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets one request wait on its latch without blocking the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            try {
                // Every matching hold is awaited in turn, so a request that matches two keys waits
                // for both latches.
                for (Map.Entry<String, CountDownLatch> hold : holds.entrySet()) {
                    if (request.contains(hold.getKey())) hold.getValue().await();
                }
                int status = 200;
                byte[] body = null;
                // When several keys match, the last one iterated wins, and ConcurrentHashMap gives
                // no fixed order.
                for (Map.Entry<String, String> set : bodies.entrySet()) {
                    if (request.contains(set.getKey())) body = set.getValue().getBytes(StandardCharsets.UTF_8);
                }
                // Only unmatched requests reach the real server. The method and the Authorization
                // header are copied and no other header is.
                if (body == null) {
                    HttpURLConnection on = (HttpURLConnection) new URL(api.server.baseUrl() + request).openConnection();
                    on.setRequestMethod(exchange.getRequestMethod());
                    String auth = exchange.getRequestHeaders().getFirst("Authorization");
                    if (auth != null) on.setRequestProperty("Authorization", auth);
                    status = on.getResponseCode();
                    // A 4xx or 5xx status is read from the error stream, so the app receives the
                    // server's error body along with its status.
                    try (InputStream in = status >= 400 ? on.getErrorStream() : on.getInputStream()) {
                        body = in.readAllBytes();
                    }
                }
                // Length -1 tells HttpServer there is no body, so an empty entry in bodies yields
                // a 200 with nothing in it.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The finally block then closes the exchange without
                // a response.
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }
}
