/*
 * Stand-in for the shop's web API and web site, which can't be had here. It searches data.tsv
 * beside it and answers in the JSON shapes the app parses:
 *   GET /locations/{postcode or suburb prefix}/ -> {"geoLocations":[{"postcode","stateIso","suburb"}]}
 *   GET /stores/{postcode prefix}              -> {"stores":[{"address":{"formattedAddress","phone"},
 *                                                  "clickAndCollectEnabled","name","storeNumber","url"}]}
 *   GET /                                      -> a plain page standing in for the store's site
 * Anything else answers 404. Run from the project folder: java stubs/api/StandInApi.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class StandInApi {
    static final List<String[]> rows = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        for (String line : Files.readAllLines(Path.of("stubs/api/data.tsv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInApi::answer);
        server.start();
        System.out.println("Stand-in web API on http://localhost:" + port + "/");
    }

    static void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 0) {
            send(exchange, 200, "text/html", "<html><body><h1>Store</h1><p>Stand-in for the store's web site.</p></body></html>");
        } else if (path.length == 3 && path[1].equals("locations")) {
            send(exchange, 200, "application/json", "{\"geoLocations\":" + search("location", path[2]) + "}");
        } else if (path.length == 3 && path[1].equals("stores")) {
            send(exchange, 200, "application/json", "{\"stores\":" + search("store", path[2]) + "}");
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /**
     * Rows of the kind that match the query: a location by postcode or suburb prefix (any case),
     * a store by postcode prefix.
     */
    static String search(String kind, String query) {
        StringJoiner found = new StringJoiner(",", "[", "]");
        for (String[] row : rows) {
            if (!row[0].equals(kind)) {
                continue;
            }
            if (kind.equals("location") && (row[1].startsWith(query) || row[3].toLowerCase().startsWith(query.toLowerCase()))) {
                found.add("{\"postcode\":" + quote(row[1]) + ",\"stateIso\":" + quote(row[2]) + ",\"suburb\":" + quote(row[3]) + "}");
            } else if (kind.equals("store") && row[3].startsWith(query)) {
                found.add("{\"address\":{\"formattedAddress\":" + quote(row[4]) + ",\"phone\":" + quote(row[5]) + "},"
                        + "\"clickAndCollectEnabled\":" + row[6] + ",\"name\":" + quote(row[2])
                        + ",\"storeNumber\":" + quote(row[1]) + ",\"url\":" + quote(row[7]) + "}");
            }
        }
        return found.toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
