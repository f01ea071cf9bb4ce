// Stand-in for the StaffLog web-editor backend (the Cloudflare worker behind cloudflare.api-url): stores posted JSON under a new id, returns it by id, takes edits.
package standin.web;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/*
 * Routes, relative to url() (= cloudflare.api-url, "http://127.0.0.1:<port>", no trailing slash):
 *   POST <url>/create      body = JSON  -> 200 {"id":"<id>"}   stores the body under a new random id
 *   GET  <url>/data/<id>                -> 200 the stored JSON, 404 {"error":"not found"} for an unknown id
 * A body that is not JSON -> 400 {"error":"invalid json"}; anything else -> 404.
 */
public class StaffLogBackend extends WebService {

    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> store = new LinkedHashMap<>();

    public static StaffLogBackend start(int port) {
        StaffLogBackend backend = new StaffLogBackend();
        backend.bind(port);
        return backend;
    }

    /** The value for cloudflare.api-url. */
    public String url() {
        return baseUrl();
    }

    @Override
    protected void handle(HttpExchange exchange, String method, String path, String body) throws IOException {
        if (method.equals("POST") && path.equals("/create")) {
            if (!isJson(body)) {
                respond(exchange, 400, "application/json", "{\"error\":\"invalid json\"}");
                return;
            }
            String id = create(body);
            System.out.println("[stafflog] created " + id + " (" + body.length() + " chars)");
            respond(exchange, 200, "application/json", "{\"id\":\"" + id + "\"}");
        } else if (method.equals("GET") && path.startsWith("/data/") && path.length() > "/data/".length()) {
            String id = path.substring("/data/".length());
            String json = get(id);
            System.out.println("[stafflog] GET " + id + (json == null ? " -> 404" : ""));
            if (json == null) {
                respond(exchange, 404, "application/json", "{\"error\":\"not found\"}");
            } else {
                respond(exchange, 200, "application/json", json);
            }
        } else {
            respond(exchange, 404, "application/json", "{\"error\":\"no such route\"}");
        }
    }

    private String create(String json) {
        synchronized (store) {
            String id;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
                }
                id = sb.toString();
            } while (store.containsKey(id));
            store.put(id, json);
            return id;
        }
    }

    /** Replaces the JSON stored under id, as a web user's edit does; false when the id is unknown. */
    public boolean edit(String id, String json) {
        synchronized (store) {
            if (!store.containsKey(id)) {
                return false;
            }
            store.put(id, json);
            return true;
        }
    }

    /** The JSON stored under id, or null. */
    public String get(String id) {
        synchronized (store) {
            return store.get(id);
        }
    }

    /** The ids created so far, oldest first. */
    public List<String> ids() {
        synchronized (store) {
            return new ArrayList<>(store.keySet());
        }
    }

    private static boolean isJson(String body) {
        if (body == null || body.isBlank()) {
            return false;
        }
        try {
            JsonParser.parseString(body);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }
}
