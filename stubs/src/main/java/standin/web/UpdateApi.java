// Stand-in for the plugin update API (SpigotMC's resource version lookup): answers the latest version it was given for a resource id.
package standin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

/*
 * Route, relative to url() ("http://127.0.0.1:<port>", no trailing slash):
 *   GET <url>/<resourceId> -> 200 the latest version as plain text, 404 when none was given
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
        String id = path.substring(path.lastIndexOf('/') + 1);
        String version = method.equals("GET") && id.matches("\\d{1,9}") ? latest.get(Integer.parseInt(id)) : null;
        System.out.println("[update] " + method + " resource " + id + " -> " + (version == null ? "404" : version));
        if (version == null) {
            respond(exchange, 404, "text/plain", "No version for resource " + id);
        } else {
            respond(exchange, 200, "text/plain", version);
        }
    }
}
