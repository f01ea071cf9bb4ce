package com.jalveza.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.web.DiscordReceiver;

/** Jobs 15, 16 and 18: mining alerts, TPS and lag alerts, sanctions webhooks. */
class AlertsTest extends ServerTest {

    /**
     * JUnit builds a new instance for every test by default, so each test gets its own receiver,
     * which stopReceiver shuts down.
     */
    final DiscordReceiver discord = DiscordReceiver.start(0);
    /**
     * Next free z coordinate; it grows by one per block, so every mined block sits at a new spot
     * along x=0, y=10.
     */
    int z;

    @AfterEach
    void stopReceiver() {
        discord.stop();
    }

    void mine(StandInPlayer p, Material type, int n) {
        for (int i = 0; i < n; i++) {
            // Places the block and then breaks it; z - 1 is the block that was just placed.
            server.world().blockAt(0, 10, z++).setType(type);
            p.breakBlock(server.world().blockAt(0, 10, z - 1));
        }
    }

    long alerts(StandInPlayer p) {
        // Counts every "[X-Ray]" line the player has received since joining; the list is never
        // cleared here.
        return p.messages().stream().filter(m -> plain(m).contains("[X-Ray]")).count();
    }

    List<String> posts() {
        // Waits for the server's async tasks before reading, so posts sent from them are already
        // recorded.
        server.awaitAsync();
        return discord.posts();
    }

    @Test
    void miningAlertsFollowTheThresholdStepWindowAndExemptions() throws Exception {
        configure("config.yml", "mining-alerts.threshold", 3, "mining-alerts.check-interval", 1);
        start();
        StandInPlayer alice = staff("Alice"), bob = server.join("Bob"), carol = server.join("Carol");
        mine(bob, Material.STONE, 5);
        // Two gold and two emerald ores are each below the threshold of 3, and the test expects no
        // alert from them or from the stone.
        mine(bob, Material.GOLD_ORE, 2);
        mine(bob, Material.EMERALD_ORE, 2);
        assertEquals(0, alerts(alice));
        mine(bob, Material.GOLD_ORE, 9);
        // Eleven gold blocks are mined in all, and alerts are expected only at counts 3, 5 and 10;
        // the regex pulls N out of the trailing "(xN)".
        assertEquals(List.of(3, 5, 10), alice.messages().stream().filter(m -> plain(m).contains("[X-Ray]"))
                .map(m -> Integer.valueOf(plain(m).replaceAll(".*\\(x(\\d+)\\)", "$1"))).toList());
        assertFalse(received(bob.messages(), "[X-Ray]"));
        assertTrue(server.sentPluginMessages().stream().anyMatch(m -> m.decoded().startsWith("STAFF_BROADCAST")));
        // Sleeps past the one-second check interval; two more gold blocks after that must not add
        // an alert.
        Thread.sleep(1100);
        mine(bob, Material.GOLD_ORE, 2);
        assertEquals(3, alerts(alice));

        // Creative mode and the bypass permission both exempt the player, so the staff total stays
        // at 3.
        carol.setGameMode(GameMode.CREATIVE);
        mine(carol, Material.DIAMOND_ORE, 3);
        carol.setGameMode(GameMode.SURVIVAL);
        carol.addPermission("jalveza.alerts.bypass", true);
        mine(carol, Material.DIAMOND_ORE, 3);
        assertEquals(3, alerts(alice));
    }

    @Test
    void webhookUrlsFallBackToTheGlobalOneAndNoneTurnsThemOff() throws Exception {
        configure("config.yml", "mining-alerts.threshold", 1, "discord-webhook.url", discord.url(),
                "discord-webhook.urls.mining", discord.url().replace("webhook", "mining"));
        start();
        StandInPlayer bob = server.join("Bob");
        mine(bob, Material.DIAMOND_ORE, 1);
        // An empty mining URL falls back to the global one, and the global value "none" turns
        // posting off, so the three mines give only the /mining and /webhook posts.
        configure("config.yml", "discord-webhook.urls.mining", "");
        server.consoleCommand("jalveza reload");
        mine(bob, Material.EMERALD_ORE, 1);
        configure("config.yml", "discord-webhook.url", "none");
        server.consoleCommand("jalveza reload");
        mine(bob, Material.GOLD_ORE, 1);
        posts();
        assertEquals(List.of("/mining", "/webhook"), discord.postsWithPath().stream().map(p -> p.split(" ")[0]).toList());
    }

    @Test
    void lowTpsAlertsStaffAndDiscordAndAHealthyTpsDoesNot() throws Exception {
        configure("config.yml", "tps-alerts.check-interval", 1, "alerts.lag.check-interval", 1,
                "discord.enabled", true, "discord.webhook-url", discord.url());
        start();
        StandInPlayer alice = staff("Alice"), bob = server.join("Bob"), carol = server.join("Carol");
        carol.addPermission("jalveza.alerts.view", true);
        // At 12.5 TPS, staff get both the "[TPS]" and the "[Lag]" line, a player holding only
        // alerts.view gets the "[Lag]" line, and a plain player gets neither.
        server.setTps(12.5);
        server.tick(20);
        assertTrue(received(alice.messages(), "[Paper] [TPS] Server is lagging: 12.50 TPS"));
        assertTrue(received(alice.messages(), "[Lag] Server TPS is low: 12.50"));
        assertTrue(received(carol.messages(), "[Lag] Server TPS is low: 12.50"));
        assertFalse(received(bob.messages(), "TPS"));
        assertTrue(posts().get(0).contains("Lag Alert") && discord.posts().get(0).contains("12.50"));

        // After TPS recovers to 20, forty more ticks must add no message and no second post.
        server.setTps(20);
        alice.messages().clear();
        server.tick(40);
        assertTrue(alice.messages().isEmpty());
        assertEquals(1, posts().size());
    }

    /**
     * Enables sanction webhooks and gives each named section a URL whose path is the section name.
     */
    void sanctionsTo(String... sections) {
        configure("sanctions-webhooks.yml", "sanctions-webhook.enabled", true);
        for (String s : sections) {
            configure("sanctions-webhooks.yml", "sanctions-webhook." + s + ".webhook-url", discord.url().replace("webhook", s));
        }
    }

    @Test
    void typedSanctionCommandsPostTheirSectionsWebhook() throws Exception {
        sanctionsTo("ban", "kick");
        start();
        // A /ban that, as the server's own, only its permission holders may run.
        Command ban = new Command("ban") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                return testPermission(sender);
            }
        };
        ban.setPermission("minecraft.command.ban");
        server.getCommandMap().register("minecraft", ban);
        // A non-staff player runs the ban first; it fails the permission test, so it must not
        // post, which leaves three expected posts.
        server.join("Carol").command("ban Bob Grief");
        StandInPlayer alice = staff("Alice");
        alice.command("ban Bob Grief");
        // A tempban is expected under the ban section, with its duration "1d"; a ban without a
        // duration is shown as "perm".
        alice.command("tempban Bob 1d Xray client");
        server.consoleCommand("kick Bob Spam");
        List<String> posts = discord.postsWithPath();
        assertEquals(3, posts.size(), posts.toString());
        assertTrue(posts.get(0).matches("/ban .*Bob.*Alice.*Grief.*perm.*"), posts.get(0));
        assertTrue(posts.get(1).matches("/ban .*Bob.*Alice.*Xray client.*1d.*"), posts.get(1));
        assertTrue(posts.get(2).matches("/kick .*Bob.*Console.*Spam.*"), posts.get(2));
    }

    @Test
    void sanctionDurationsUrlFallbackAndDisabledSections() {
        sanctionsTo("ban", "warn");
        // Warn posts are turned off, and the kick URL is given only under the "url" key, so the
        // kick post tests that alternate key.
        configure("sanctions-webhooks.yml", "sanctions-webhook.warn.enabled", false, "sanctions-webhook.kick.webhook-url", null,
                "sanctions-webhook.kick.url", discord.url().replace("webhook", "kick"));
        start();
        server.consoleCommand("tempban Bob 1d12h30m Xray");
        // "day1" does not parse as a duration, so it stays part of the reason and the ban is
        // permanent. Of the five commands, the disabled warn and the unban post nothing.
        server.consoleCommand("ban Bob day1 x");
        server.consoleCommand("warn Bob Spam");
        server.consoleCommand("unban Bob");
        server.consoleCommand("kick Bob");
        List<String> posts = discord.postsWithPath();
        assertEquals(3, posts.size(), posts.toString());
        assertTrue(posts.get(0).matches(".*Reason:\\*\\* Xray.*Duration:\\*\\* 1d12h30m.*"), posts.get(0));
        assertTrue(posts.get(1).matches(".*Reason:\\*\\* day1 x.*Duration:\\*\\* perm.*"), posts.get(1));
        assertTrue(posts.get(2).matches("/kick .*Bob.*No reason specified.*"), posts.get(2));
    }

    @Test
    void eachBanPluginsPunishmentPostsTheWebhook() throws Exception {
        sanctionsTo("ban", "warn");
        // Starts the server with three ban plugins; each one's punishment command, run from the
        // console with target, actor, duration and reason, must reach the matching section.
        start("LiteBans", "AdvancedBan", "LibertyBans");
        server.consoleCommand("litebans ban Bob Alice 1d Grief");
        server.consoleCommand("advancedban warn Carol Alice perm Spam");
        server.consoleCommand("libertybans ban Dave Erin 2h Xray");
        List<String> posts = discord.postsWithPath();
        assertEquals(3, posts.size(), posts.toString());
        assertTrue(posts.get(0).matches("/ban .*Bob.*Alice.*Grief.*1d.*"), posts.get(0));
        assertTrue(posts.get(1).matches("/warn .*Carol.*Alice.*Spam.*"), posts.get(1));
        assertTrue(posts.get(2).matches("/ban .*Dave.*Erin.*Xray.*2h.*"), posts.get(2));
    }
}
