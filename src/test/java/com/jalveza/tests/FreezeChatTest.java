package com.jalveza.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.web.DiscordReceiver;

/** Jobs 4, 5, 6 and 7: freeze and its chat, vanish, staff chat, clear chat. */
class FreezeChatTest extends ServerTest {

    /**
     * Counts the player's received messages that contain the text, after colour codes are
     * stripped.
     */
    long count(StandInPlayer p, String part) {
        return p.messages().stream().filter(m -> plain(m).contains(part)).count();
    }

    /**
     * Reads the first action-log row for the given action from the plugin's SQLite file and
     * returns "name details", or null when no row matches.
     */
    String log(String action) throws Exception {
        try (ResultSet row = DriverManager.getConnection("jdbc:sqlite:" + dataFolder() + "/database.db").createStatement()
                .executeQuery("SELECT name, details FROM jalveza_action_log WHERE action = '" + action + "'")) {
            return row.next() ? row.getString(1) + " " + row.getString(2) : null;
        }
    }

    @Test
    void freezeHoldsThePlayerInAPrivateChatWithTheFreezer() throws Exception {
        start();
        StandInPlayer alice = staff("Alice"), carol = staff("Carol"), bob = server.join("Bob"), dave = server.join("Dave");
        alice.command("freeze Bob");
        assertTrue(received(alice.messages(), "Bob has been frozen."));
        assertTrue(received(carol.messages(), "Bob was frozen by Alice."));
        // The name column holds the staff member who acted, and details describes the act on the
        // target.
        assertEquals("Alice Frozen Bob", log("FREEZE"));
        assertFalse(bob.moveTo(5, 64, 5));
        // Over 201 ticks the frozen player is expected to get exactly two "Do not log out!"
        // reminders.
        server.tick(201);
        assertEquals(2, count(bob, "Do not log out!"));

        bob.chat("help");
        alice.chat("wait");
        alice.command("freezerchat stay");
        // Each freeze-chat line, whether sent as chat or through freezerchat, must reach only the
        // frozen player and the freezer.
        for (String line : new String[] {"[Freeze] Bob: help", "[Freeze] Alice: wait", "[Freeze] Alice: stay"}) {
            assertTrue(received(alice.messages(), line) && received(bob.messages(), line), line);
            assertFalse(received(dave.messages(), line) || received(carol.messages(), line), line);
        }

        // Running freeze again on a frozen player unfreezes them and logs an UNFREEZE row.
        alice.command("freeze Bob");
        assertTrue(received(bob.messages(), "You have been unfrozen."));
        assertTrue(received(carol.messages(), "Bob was unfrozen by Alice."));
        assertEquals("Alice Unfrozen Bob", log("UNFREEZE"));
        assertTrue(bob.moveTo(5, 64, 5));

        alice.command("freeze Bob");
        // Quitting while frozen closes the freeze chat and tells the freezer.
        server.quit(bob);
        assertTrue(received(alice.messages(), "has left. Chat closed."));
    }

    @Test
    void freezeChatWithoutALiveLinkIsRefusedOrClosed() {
        start();
        StandInPlayer alice = staff("Alice"), bob = server.join("Bob"), dave = server.join("Dave");
        dave.command("freeze Bob");
        assertTrue(received(dave.messages(), "permission"));
        alice.command("freeze Nobody");
        assertTrue(received(alice.messages(), "not found"));
        alice.command("freezerchat hi");
        assertTrue(received(alice.messages(), "not chatting with a frozen player"));

        // A console freeze leaves no online freezer, so the frozen player's chat is answered with
        // a notice and reaches nobody.
        server.consoleCommand("freeze Bob");
        bob.chat("anyone?");
        assertTrue(received(bob.messages(), "The staff member who froze you is offline."));
        assertFalse(received(alice.messages(), "anyone?"));

        // An odd number of toggles leaves the player unfrozen, so the staff member's chat is
        // public again.
        for (int i = 0; i < 3; i++) alice.command("freeze Bob");
        alice.chat("back");
        assertTrue(received(dave.messages(), "back"));
        for (int i = 0; i < 2; i++) alice.command("freeze Bob");
        alice.command("freezerchat hi");
        // The test expects two closed-chat notices in total.
        assertEquals(2, count(alice, "Target is no longer frozen. Chat closed."));
    }

    @Test
    void vanishHidesFromPlayersWithoutViewAndFromLaterJoiners() {
        start();
        StandInPlayer alice = server.join("Alice"), bob = server.join("Bob"), carol = staff("Carol");
        alice.addPermission("jalveza.vanish", true);
        alice.command("vanish");
        assertTrue(received(alice.messages(), "You are now vanished."));
        assertFalse(bob.canSee(alice));
        // Staff can see a vanished player; players without the view permission, including ones who
        // join later, cannot.
        assertTrue(carol.canSee(alice));
        assertFalse(server.join("Dave").canSee(alice));
        alice.command("vanish");
        assertTrue(bob.canSee(alice) && server.player("Dave").canSee(alice));

        // Total vanish also hides the player from staff, and a player who had the view permission
        // before quitting cannot see them after rejoining.
        alice.addPermission("jalveza.vanish.total", true);
        alice.command("vanish");
        assertFalse(carol.canSee(alice));
        StandInPlayer erin = server.join("Erin");
        erin.addPermission("jalveza.vanish.view", true);
        server.quit(erin);
        assertFalse(server.join("Erin").canSee(alice));
    }

    @Test
    void staffChatGoesToStaffAndTheConsoleWithTheVaultPrefix() {
        start("Vault");
        // Sets the staff member's prefix through Vault; the colour code is stripped by plain,
        // which gives "[Admin]Alice".
        server.consoleCommand("vaultset Alice prefix &c[Admin]");
        StandInPlayer alice = staff("Alice"), carol = staff("Carol"), bob = server.join("Bob");
        alice.command("staffchat");
        alice.chat("hello");
        String line = "[StaffChat] [Admin]Alice: hello";
        assertTrue(received(carol.messages(), line) && received(server.consoleMessages(), line));
        assertFalse(received(bob.messages(), "hello"));
        // Staff chat is also sent out as a plugin message that starts with STAFF_CHAT.
        assertTrue(server.sentPluginMessages().stream().anyMatch(m -> m.decoded().startsWith("STAFF_CHAT") && m.decoded().contains("hello")));

        alice.command("staffchat");
        assertTrue(received(alice.messages(), "Staff chat disabled."));
        alice.chat("public");
        assertTrue(received(bob.messages(), "public"));
        // "sc" followed by text sends one staff message without turning the toggle back on.
        alice.command("sc once more");
        assertEquals(1, count(carol, "Alice: once more"));
        assertFalse(received(bob.messages(), "once more"));
    }

    @Test
    void clearChatFloodsEveryoneAndPostsToDiscord() throws Exception {
        DiscordReceiver discord = DiscordReceiver.start(0);
        try {
            configure("config.yml", "discord-webhook.url", discord.url());
            start();
            StandInPlayer alice = staff("Alice"), bob = server.join("Bob");
            alice.command("clearchat");
            // Clearing sends at least 100 empty lines to every player before the notice.
            assertTrue(bob.messages().stream().filter(String::isEmpty).count() >= 100);
            assertTrue(received(bob.messages(), "The chat has been cleared by Alice."));
            server.awaitAsync();
            // Waits up to 5000 ms for the single webhook post.
            assertTrue(discord.awaitPosts(1, 5000).get(0).contains("**Alice** ha limpiado el chat."));
        } finally {
            discord.stop();
        }
    }
}
