/*
 * Drives the plugin through placeholder lookups, messages on the jalveza:main plugin channel and a
 * MySQL database, inside a server started by ServerTest. Incoming proxy traffic is faked with
 * arrive, which encodes typed fields and hands them to the server through a given player. Outgoing
 * traffic is checked with sent, which searches every message sent on that channel for a substring
 * of its decoded form. The MySQL test needs a running MySQL server with a test schema, and it
 * clears the two plugin tables before and after.
 */
package com.jalveza.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/** Jobs 19, 20 and 22: placeholders, cross-server sync over jalveza:main, MySQL storage. */
class NetworkTest extends ServerTest {

    /**
     * The first assertion fixes the order of results: staff count, server count, mode, vanish
     * status, proxy count and lobby count.
     */
    static final String ALL = "%cstaff_count% %cstaff_server_count% %cstaff_mode% %cstaff_vanish_status% %cstaff_proxy_count% %cstaff_server_lobby_count%";

    /** The proxy delivers a message ("i:3" an int, "b:true" a boolean, else a UTF string). */
    void arrive(StandInPlayer via, String... fields) {
        // Delivered through via, the player the message is said to arrive on; every test here uses
        // Bob.
        server.pluginMessage(via, "jalveza:main", StandInServer.encodePluginMessage(List.of(fields)));
    }

    boolean sent(String part) {
        // A substring match lets a test check only a prefix, such as type and server, or only the
        // tail, without knowing every field.
        return server.sentPluginMessages().stream().anyMatch(m -> m.channel().equals("jalveza:main") && m.decoded().contains(part));
    }

    @Test
    void placeholdersGiveCountsAndStates() {
        // PlaceholderAPI is loaded before JalveZa, since start loads the named builtins first.
        start("PlaceholderAPI");
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        alice.command("staff");
        // A response carries a server name and two counts; with Lobby, 3 and 7, the expected
        // output shows 3 as the lobby count and 7 as the proxy count.
        arrive(bob, "STAFF_COUNT_RESPONSE", "Lobby", "i:3", "i:7");
        assertEquals("1 1 &a✔ &a✔ 7 3", PlaceholderAPI.setPlaceholders(alice, ALL));
        // Alice, an op in staff mode, gets ticks for mode and vanish; Bob gets crosses because he
        // is in neither.
        assertEquals("1 1 &c✘ &c✘ 7 3", PlaceholderAPI.setPlaceholders(bob, ALL));
        // The plugin asks for the counts itself, naming its own server, Paper from start, and the
        // lobby.
        assertTrue(sent("STAFF_COUNT_REQUEST Paper lobby"));
    }

    @Test
    void negativeCountsAreKeptOutAndUnknownNamesStay() {
        start("PlaceholderAPI");
        StandInPlayer bob = server.join("Bob");
        arrive(bob, "STAFF_COUNT_RESPONSE", "Lobby", "i:3", "i:7");
        // Same server in another case with -1 counts: the output still shows 7 and 3, so the name
        // matches regardless of case and negative values do not overwrite.
        arrive(bob, "STAFF_COUNT_RESPONSE", "LOBBY", "i:-1", "i:-1");
        // hub_2 sends a valid lobby count of 2 but a negative proxy count; only the 2 is kept, and
        // the proxy count stays 7.
        arrive(bob, "STAFF_COUNT_RESPONSE", "hub_2", "i:2", "i:-5");
        assertEquals("0 0 &c✘ &c✘ 7 3", PlaceholderAPI.setPlaceholders(bob, ALL));
        // %cstaff_COUNT% and an empty server name both give 0, while an unknown name is returned
        // unchanged.
        assertEquals("2 0 0 %cstaff_bogus%", PlaceholderAPI.setPlaceholders(bob,
                "%cstaff_server_hub_2_count% %cstaff_COUNT% %cstaff_server__count% %cstaff_bogus%"));
    }

    @Test
    void staffStateChatAndBroadcastTravelBetweenServers() {
        // Outgoing messages carry survival as the server name instead of the host's name.
        configure("config.yml", "server-name", "survival");
        start();
        // Without PlaceholderAPI loaded, the plugin must not report finding it.
        assertFalse(received(server.consoleMessages(), "PlaceholderAPI found"));
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        String a = alice.getUniqueId().toString();
        // Joining already asks the network for Alice's saved state, keyed by server and UUID.
        assertTrue(sent("STAFF_MODE_REQUEST survival " + a));
        alice.command("staff");
        // By the next two assertions, the fields after the name are staff mode, vanished, frozen
        // and server; enabling staff mode sets the first two.
        assertTrue(sent("STAFF_MODE_UPDATE survival " + a + " Alice true true false survival"));
        alice.command("vanish");
        assertTrue(sent(a + " Alice true false false survival"));
        alice.command("freeze Bob");
        assertTrue(sent(" Bob false false true survival"));

        String dave = UUID.randomUUID().toString();
        arrive(bob, "STAFF_MODE_UPDATE", "lobby", dave, "Dave", "b:true", "b:false", "b:true", "lobby");
        // awaitAsync lets the update be stored before the request below asks for it.
        server.awaitAsync();
        arrive(bob, "STAFF_MODE_REQUEST", "hub", dave);
        // A request from hub is answered with the state stored for Dave, including his own server,
        // lobby.
        assertTrue(sent("STAFF_MODE_RESPONSE hub " + dave + " true false true lobby"));

        StandInPlayer carol = server.join("Carol");
        carol.getInventory().addItem(new ItemStack(Material.STONE, 5));
        // A response about a local player is applied: Carol, not an op, gets creative mode and is
        // hidden from Bob, and her stone is saved first.
        arrive(bob, "STAFF_MODE_RESPONSE", "lobby", carol.getUniqueId().toString(), "b:true", "b:true", "b:false", "lobby");
        assertEquals(GameMode.CREATIVE, carol.getGameMode());
        assertFalse(bob.canSee(carol));
        arrive(bob, "STAFF_MODE_RESPONSE", "lobby", carol.getUniqueId().toString(), "b:false", "b:false", "b:false", "lobby");
        // Turning staff mode off through a response gives back the inventory saved when it was
        // turned on.
        assertEquals(new ItemStack(Material.STONE, 5), carol.getInventory().getItem(0));

        arrive(bob, "STAFF_CHAT", "lobby", dave, "Dave", "hello staff");
        // Chat and broadcasts naming this server's own name, in any case, are echoes and are
        // dropped; the last assertion checks this.
        arrive(bob, "STAFF_CHAT", "SURVIVAL", dave, "Dave", "echo");
        // A broadcast names a permission: Alice, an op, gets it, and Bob, without it, does not.
        arrive(bob, "STAFF_BROADCAST", "lobby", "jalveza.use", "Lag on lobby", "b:false");
        arrive(bob, "STAFF_BROADCAST", "survival", "jalveza.use", "echo", "b:false");
        assertTrue(received(alice.messages(), "[lobby] [StaffChat] Dave: hello staff"), alice.messages().toString());
        assertTrue(received(alice.messages(), "Lag on lobby"));
        assertFalse(received(bob.messages(), "Lag on lobby"));
        assertFalse(received(alice.messages(), "echo"));
    }

    /**
     * Counts rows for a table name followed by an optional WHERE clause, which the tests write as
     * raw SQL text.
     */
    static int count(Connection db, String where) throws SQLException {
        try (ResultSet row = db.createStatement().executeQuery("SELECT COUNT(*) FROM " + where)) {
            row.next();
            return row.getInt(1);
        }
    }

    static void drop(Connection db) throws SQLException {
        // Dropping both plugin tables means every run starts empty and the plugin must create
        // them.
        db.createStatement().executeUpdate("DROP TABLE IF EXISTS jalveza_action_log, jalveza_player_data");
    }

    @Test
    void mysqlKeepsTheLogAndStaffStateAndDropsOldRows() throws Exception {
        // The connection stays open across both plugin starts so the test can read what the plugin
        // wrote.
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
            drop(db);
            try {
                configure("config.yml", "database.type", "MYSQL", "database.mysql.host", "127.0.0.1", "database.mysql.database", "test");
                start();
                assertTrue(received(server.consoleMessages(), "Database: CONNECTED"));
                StandInPlayer alice = staff("Alice");
                server.awaitAsync();
                // awaitAsync and one tick let the background load of Alice's data and its
                // main-thread step finish before staff mode is toggled.
                server.tick(1);
                alice.command("staff");
                server.quit(alice);
                // Quitting saves the state in the background, so the counts below wait on
                // awaitAsync.
                server.awaitAsync();
                // Storage shows staff mode on together with vanished.
                assertEquals(1, count(db, "jalveza_player_data WHERE uuid = '" + alice.getUniqueId() + "' AND staff_mode AND vanished"));
                assertEquals(1, count(db, "jalveza_action_log WHERE name = 'Alice' AND action = 'JOIN'"));

                // The restart uses the same folder and database, so the saved row brings back
                // creative mode and the kit.
                restart();
                alice = server.join("Alice");
                server.awaitAsync();
                server.tick(1);
                assertEquals(GameMode.CREATIVE, alice.getGameMode());
                assertTrue(alice.getInventory().getItem(1).hasItemMeta());

                // Rows 31 and 29 days old fall on either side of the age limit; only the older one
                // may be removed.
                long day = 86_400_000L, now = System.currentTimeMillis();
                db.createStatement().executeUpdate("INSERT INTO jalveza_action_log (uuid, name, action, timestamp) VALUES ('x', 'Old', 'OLD', "
                        + (now - 31 * day) + "), ('x', 'Recent', 'OLD', " + (now - 29 * day) + ")");
                // 72000 ticks, an hour at 20 ticks per second, let the cleanup task run.
                server.tick(72000);
                server.awaitAsync();
                assertEquals(0, count(db, "jalveza_action_log WHERE name = 'Old'"));
                assertEquals(1, count(db, "jalveza_action_log WHERE name = 'Recent'"));
            } finally {
                // Stopped here before the tables are dropped; stopServer skips a server that is
                // already stopped.
                if (server != null) server.stop();
                drop(db);
            }
        }
    }
}
