/*
 * Only lat and lon are read, as text, so 51.050 misses a file named 51.05. appid is never checked,
 * and units or exclude never change the body, unlike OpenWeatherMap, which checks the key and
 * honours both. A place without a file gets a 404, where the real endpoint forecasts any
 * coordinates.
 */
package onecall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OpenWeatherMap One Call endpoint (GET /data/2.5/onecall?lat=..&lon=..&appid=..), which
 * these machines cannot reach. It answers from a folder of forecasts that its user gives it: one JSON file a
 * place, named LAT_LON.json with lat and lon as the app sends them (for instance 51.05_3.72.json). A place
 * with no file gets a 404, a request without lat or lon a 400. The host sends the app's HTTPS requests for
 * api.openweathermap.org here (route).
 */
public final class OneCallServer implements AutoCloseable {
    private final HttpServer server;

    public OneCallServer(Path forecasts) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/onecall", exchange -> answer(exchange, forecasts));
        server.start();
    }

    /** This server's own address for a One Call URL that the app asks over HTTPS; any other URL stays as asked. */
    public URL route(URL asked) {
        if (!"https".equals(asked.getProtocol()) || !"api.openweathermap.org".equals(asked.getHost())) {
            return asked;
        }
        try {
            return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), asked.getFile());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, Path forecasts) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String lat = query.get("lat");
        String lon = query.get("lon");
        int status = 200;
        byte[] body;
        if (lat == null || lon == null) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}".getBytes(StandardCharsets.UTF_8);
        } else if (!Files.isRegularFile(forecasts.resolve(lat + "_" + lon + ".json"))) {
            status = 404;
            body = ("{\"cod\":\"404\",\"message\":\"no forecast for " + lat + "," + lon + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(forecasts.resolve(lat + "_" + lon + ".json"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
