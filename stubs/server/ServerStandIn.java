// Stand-in for the app's server, JDK only: the licence endpoints (license/search, license/insert)
// always refuse; location answers the city of this machine's time zone and the country of its locale.
// Start by hand: java stubs/server/ServerStandIn.java [port]   (port 8765 by default, as R.string.server_url)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

public class ServerStandIn {
    public static final int PORT = 8765;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/license/", exchange ->
                answer(exchange, "{\"success\":false,\"message\":\"licence not found\"}"));
        server.createContext("/location", exchange -> {
            String zone = TimeZone.getDefault().getID();
            String city = zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' ');
            answer(exchange, "{\"success\":true,\"city\":\"" + city + "\",\"country_code\":\""
                    + Locale.getDefault().getCountry() + "\"}");
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
