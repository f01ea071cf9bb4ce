// Stand-in for Discord's webhook endpoint: records and prints each JSON post (any path), answers 204 as Discord does.
package standin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

public class DiscordReceiver extends WebService {

    private final List<String> posts = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();

    public static DiscordReceiver start(int port) {
        DiscordReceiver receiver = new DiscordReceiver();
        receiver.bind(port);
        return receiver;
    }

    /** A webhook URL to put in the plugin's config; any other path on this port works as well. */
    public String url() {
        return baseUrl() + "/webhook";
    }

    @Override
    protected void handle(HttpExchange exchange, String method, String path, String body) throws IOException {
        // Only POST is taken in this stub; Discord also answers GET on a webhook with its details.
        if (!method.equals("POST")) {
            respond(exchange, 405, "text/plain", "POST only");
            return;
        }
        synchronized (posts) {
            posts.add(body);
            paths.add(path);
            posts.notifyAll();
        }
        System.out.println("[discord] " + path + " " + body);
        // Always 204 in this stub, even for ?wait=true, where Discord returns the message.
        respond(exchange, 204, "text/plain", null);
    }

    /** The bodies (JSON) received so far, in order. */
    public List<String> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** "<path> <body>" of each post received so far, in order. */
    public List<String> postsWithPath() {
        synchronized (posts) {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                out.add(paths.get(i) + " " + posts.get(i));
            }
            return out;
        }
    }

    /** Waits until at least count posts arrived (or the timeout passed), then returns the bodies. */
    public List<String> awaitPosts(int count, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (posts) {
            long left;
            while (posts.size() < count && (left = deadline - System.currentTimeMillis()) > 0) {
                posts.wait(left);
            }
            return new ArrayList<>(posts);
        }
    }
}
