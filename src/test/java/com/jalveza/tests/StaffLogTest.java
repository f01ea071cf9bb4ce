/*
 * Checks the stafflog command against a local HTTP backend that starts on a free port for each
 * test instance and stops after each test. The config is pointed at that backend before start. run
 * clears Alice's messages, issues a command, waits for background work and one tick, then returns
 * only the replies to that command. The first test follows a send, edit, apply and reload cycle;
 * the second sets up one failure after another and reloads between them so each new URL takes
 * effect.
 */
package com.jalveza.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.web.StaffLogBackend;

/** Job 14: /stafflog send, apply, reload, help and its error messages. */
class StaffLogTest extends ServerTest {

    /**
     * Port 0 lets the system pick a free port; url() gives the address to put in the config.
     */
    final StaffLogBackend backend = StaffLogBackend.start(0);

    @AfterEach
    void stopBackend() {
        backend.stop();
    }

    /** Alice types the command; background work and the main-thread step after it finish. */
    List<String> run(StandInPlayer alice, String command) {
        // Cleared first so the returned list holds only this command's replies.
        alice.messages().clear();
        alice.command(command);
        server.awaitAsync();
        // Waits for the HTTP call, then ticks once for the step that handles its result on the
        // main thread.
        server.tick(1);
        return alice.messages();
    }

    void url(String url, String... more) {
        // Any extra argument turns the integration off; with none, it is on.
        configure("config.yml", "cloudflare.api-url", url, "cloudflare.enabled", more.length == 0);
    }

    @Test
    void staffLogSendsAppliesReloadsAndHelps() {
        configure("config.yml", "cloudflare.api-url", backend.url(), "cloudflare.editor-url", "http://editor.example/");
        configure("lang/message_en.yml", "stafflog.success", "&aSent, ID: &b{id}");
        start();
        StandInPlayer alice = staff("Alice");
        server.awaitAsync();
        // Sent from the console, so the success text and editor link land in console messages.
        server.consoleCommand("stafflog");
        server.awaitAsync();
        // Exactly one upload reached the backend, holding Alice's JOIN under the server name
        // Paper.
        assertEquals(1, backend.ids().size());
        String id = backend.ids().get(0);
        assertTrue(backend.get(id).contains("\"action\":\"JOIN\""), backend.get(id));
        assertTrue(backend.get(id).contains("\"server\":\"Paper\""), backend.get(id));
        assertTrue(received(server.consoleMessages(), "Sent, ID: " + id));
        assertTrue(received(server.consoleMessages(), "http://editor.example/?id=" + id));

        // The stored upload is edited so apply pulls back a new prefix, which the next staff
        // message shows.
        backend.edit(id, "{\"config\":{\"general\":{\"prefix\":\"&d[Edited]\"}}}");
        assertTrue(received(run(alice, "stafflog apply " + id), "Configuration applied successfully."));
        assertTrue(received(run(alice, "staff"), "[Edited] Staff mode enabled."), alice.messages().toString());
        assertTrue(received(run(alice, "stafflog apply nosuchid"), "No configuration found with this ID."));

        assertTrue(received(run(alice, "stafflog help"), "/stafflog apply <id>"));
        // An empty API URL takes effect only after reload; sending is then refused before any
        // upload, so the count stays at one.
        configure("config.yml", "cloudflare.api-url", "");
        assertTrue(received(run(alice, "stafflog reload"), "Configuration reloaded successfully!"));
        assertTrue(received(run(alice, "stafflog"), "Cloudflare API URL is not configured."));
        assertEquals(1, backend.ids().size());
    }

    @Test
    void eachFailureGetsItsOwnMessage() throws Exception {
        // A path the backend does not serve gives the not-found message.
        url(backend.url() + "/missing");
        start();
        StandInPlayer alice = staff("Alice");
        assertTrue(received(run(alice, "stafflog"), "Could not find the web server."));

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 and closing the socket again yields a port with nothing listening,
            // which the plugin reports as no connection.
            closed = socket.getLocalPort();
        }
        url("http://127.0.0.1:" + closed);
        run(alice, "stafflog reload");
        assertTrue(received(run(alice, "stafflog"), "No internet connection."), alice.messages().toString());

        url(backend.url());
        run(alice, "stafflog reload");
        run(alice, "stafflog");
        // An empty JSON body under a known ID gives the generic error on apply.
        backend.edit(backend.ids().get(0), "{}");
        assertTrue(received(run(alice, "stafflog apply " + backend.ids().get(0)), "Unknown error."));

        // With the integration off, sending is refused; apply with no ID and an unknown subcommand
        // each get their own message.
        url(backend.url(), "off");
        run(alice, "stafflog reload");
        assertTrue(received(run(alice, "stafflog"), "Web integration is disabled"));
        assertTrue(received(run(alice, "stafflog apply"), "Invalid ID."));
        assertTrue(received(run(alice, "stafflog nope"), "Unknown subcommand."));
    }
}
