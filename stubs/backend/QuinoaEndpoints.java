// Stand-in for the data-collection library's config and event servers (started by Backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The data-collection library's config and event servers: GET /android_configuration answers the
 * user's entry of quinoa-config.json (or its "default"); POST /android_event and /algorithm_event
 * take a gzip body of JSON lines and keep each event in memory under its user; GET /android_event
 * lists a user's kept events.
 */
class QuinoaEndpoints
{
    private static final JsonObject CONFIG = JsonParser.parseReader(new InputStreamReader(
            QuinoaEndpoints.class.getResourceAsStream("/backend/quinoa-config.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    private static final Map<String, JsonArray> EVENTS = new HashMap<>();

    static void register(HttpServer server)
    {
        server.createContext("/android_configuration", exchange -> {
            String user = query(exchange).getOrDefault("user_id", "");
            JsonElement entry = CONFIG.has(user) ? CONFIG.get(user) : CONFIG.get("default");
            reply(exchange, 200, entry.toString());
        });
        server.createContext("/android_event", QuinoaEndpoints::events);
        server.createContext("/algorithm_event", QuinoaEndpoints::events);
    }

    private static void events(HttpExchange exchange) throws IOException
    {
        String user = query(exchange).get("user_id");
        if ("GET".equals(exchange.getRequestMethod()))
        {
            synchronized (EVENTS)
            {
                reply(exchange, 200, EVENTS.getOrDefault(user, new JsonArray()).toString());
            }
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(exchange.getRequestBody()), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; )
        {
            if (line.trim().isEmpty())
            {
                continue;
            }
            JsonObject event = JsonParser.parseString(line).getAsJsonObject();
            // Algorithm events carry no user in the query: each line names its own.
            String owner = user != null ? user : event.get("user_id").getAsString();
            synchronized (EVENTS)
            {
                EVENTS.computeIfAbsent(owner, k -> new JsonArray()).add(event);
            }
        }
        reply(exchange, 200, "{}");
    }

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
