/*
 * Stand-in for the online statistics service that OKeenProject sends the paid orders to: an HTTP receiver
 * on 127.0.0.1 that appends each order it is posted (a JSON object) to a file, one a line. The till sends
 * there when its "stats.url" setting is http://127.0.0.1:9400/stats.
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class StatsStandIn implements Closeable {

    private final HttpServer server;

    public StatsStandIn(int port, File file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if ("POST".equals(exchange.getRequestMethod()) && !body.isEmpty()) {
                    synchronized (StatsStandIn.class) {
                        Files.writeString(file.toPath(), body + "\n", StandardCharsets.UTF_8,
                                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(400, -1);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The port it listens on (the one given, or the one the system chose for 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
