// Stand-in for the plugin update API (SpigotMC's resource version lookup): answers the latest version it was given for a resource id.
package standin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

/*
 * Routes, relative to url() ("http://127.0.0.1:<port>", no trailing slash):
 *   GET  <url>/<resourceId>             -> 200 the latest version as plain text, 404 when none was given
 *   GET  <url>/<any path>?resource=<id> -> the same (the legacy SpigotMC form)
 *   POST <url>/<resourceId>  body = version -> 204, sets it (as setLatest does)
 */
public class UpdateApi extends WebService {

    private final Map<Integer, String> latest = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();

    public static UpdateApi start(int port) {
        UpdateApi api = new UpdateApi();
        api.bind(port);
        return api;
    }

    /** The update API address; the version of resource N is at url() + "/N". */
    public String url() {
        return baseUrl();
    }

    public void setLatest(int resourceId, String version) {
        latest.put(resourceId, version);
    }

    /** "GET /132281" etc., each request received so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    protected void handle(HttpExchange exchange, String method, String path, String body) throws IOException {
        synchronized (requests) {
            requests.add(method + " " + exchange.getRequestURI());
        }
        Integer id = resourceId(path, exchange.getRequestURI().getRawQuery());
        if (id == null) {
            respond(exchange, 404, "text/plain", "Unknown resource");
            return;
        }
        switch (method) {
            case "GET" -> {
                String version = latest.get(id);
                System.out.println("[update] GET resource " + id + " -> " + (version == null ? "404" : version));
                if (version == null) {
                    respond(exchange, 404, "text/plain", "No version for resource " + id);
                } else {
                    respond(exchange, 200, "text/plain", version);
                }
            }
            case "POST", "PUT" -> {
                String version = body.trim();
                if (version.isEmpty()) {
                    respond(exchange, 400, "text/plain", "Empty version");
                    return;
                }
                setLatest(id, version);
                System.out.println("[update] resource " + id + " latest = " + version);
                respond(exchange, 204, "text/plain", null);
            }
            default -> respond(exchange, 405, "text/plain", "Method not allowed");
        }
    }

    private static Integer resourceId(String path, String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("resource=")) {
                    return parse(pair.substring("resource=".length()));
                }
            }
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        return parse(last);
    }

    private static Integer parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
