/*
 * Local HTTP server for tests: it binds the loopback address on the port taken from
 * search_location_url and gives every path the same status and body, logging each request path in
 * arrival order. Open it in try-with-resources so the port is free again for the next Api.
 */
package au.com.pellelin;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A test's own answer to every request, served on the port that the app's API address names;
 * paths keeps the paths that were asked for.
 */
final class Api implements AutoCloseable {
    /**
     * Written from the server's handler thread while the test thread reads it.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    Api(int status, String body) throws IOException {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.search_location_url)).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
