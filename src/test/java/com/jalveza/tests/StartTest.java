/*
 * Covers start-up and shutdown: the console report, files copied out, commands registered from
 * commands.yml, and state written to the SQLite database on stop. Further tests use the jalveza
 * command, start under a proxy server name, check for updates against a local HTTP service, and
 * merge missing keys into the admin's config and language files. Each test shapes files in the
 * data folder before start, through configure or direct writes. It then reads results from console
 * messages, files on disk or the database.
 */
package com.jalveza.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.web.UpdateApi;

/** Jobs 1, 13, 21, 23 and 24: start and stop, /jalveza, the proxy environment, the update check, config updates. */
class StartTest extends ServerTest {

    @Test
    void startRegistersCommandsAndStopSavesToTheDatabase() throws Exception {
        // The report command is disabled, so neither its name nor its prefixed form may be
        // registered.
        configure("commands.yml", "commands.report.enabled", false);
        start();
        assertTrue(received(server.consoleMessages(), "Environment: BACKEND"));
        assertTrue(received(server.consoleMessages(), "Database: CONNECTED"));
        assertTrue(received(server.consoleMessages(), "JalveZa enabled successfully!"));
        for (String file : new String[] {"config.yml", "sanctions-webhooks.yml", "menus/notes.yml", "lang/message_vi.yml"}) {
            assertTrue(new File(dataFolder(), file).exists(), file);
        }
        Map<String, Command> known = server.getCommandMap().getKnownCommands();
        // The names include aliases such as mod, v and sc, the cstaff_ prefixed form and the
        // namespaced jalveza:freeze.
        for (String name : new String[] {"staff", "mod", "cstaff_staff", "freeze", "vanish", "v", "clearchat", "inspect", "invsee",
                "note", "staffchat", "sc", "freezerchat", "jalveza", "stafflog", "jalveza:freeze"}) {
            assertTrue(known.containsKey(name), name);
        }
        assertFalse(known.containsKey("report"));
        assertFalse(known.containsKey("cstaff_report"));

        StandInPlayer alice = staff("Alice");
        alice.command("staff");
        // Stopping saves player data, so the row can be read right after from the SQLite file in
        // the data folder.
        server.stop();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder(), "database.db"));
             ResultSet row = db.createStatement().executeQuery("SELECT staff_mode FROM jalveza_player_data WHERE name = 'Alice'")) {
            assertTrue(row.next());
            assertTrue(row.getBoolean(1));
        }
    }

    @Test
    void jalvezaCommandShowsHelpVersionAndWarnsOnRenamesAtReload() throws Exception {
        start();
        server.consoleCommand("jalveza");
        assertTrue(received(server.consoleMessages(), "/jalveza reload"));
        server.consoleCommand("jalveza version");
        assertTrue(received(server.consoleMessages(), "JalveZa version 1.0"));

        StandInPlayer bob = server.join("Bob");
        // Bob is not an op, so reload is refused with a permission message.
        bob.command("jalveza reload");
        assertTrue(received(bob.messages(), "permission"));

        File commands = new File(dataFolder(), "commands.yml");
        // Renaming a command in commands.yml makes reload warn that a server restart is needed.
        Files.writeString(commands.toPath(), Files.readString(commands.toPath()).replace("name: freeze", "name: congelar"));
        server.consoleMessages().clear();
        server.consoleCommand("jalveza reload");
        assertTrue(received(server.consoleMessages(), "Configuration reloaded successfully!"));
        assertTrue(received(server.consoleMessages(), "SERVER RESTART"));
    }

    @Test
    void proxyServerWritesProxyConfigOnceAndSaysProxy() throws Exception {
        // A BungeeCord server name counts as a proxy environment, where proxy-config.yml is
        // written with MySQL as the database type.
        startNamed("BungeeCord");
        assertTrue(received(server.consoleMessages(), "Environment: PROXY"));
        File proxyConfig = new File(dataFolder(), "proxy-config.yml");
        assertEquals("MYSQL", YamlConfiguration.loadConfiguration(proxyConfig).getString("database.type"));
        // The file is rewritten by hand; the second start must leave it as written, so it is
        // created only when missing.
        Files.writeString(proxyConfig.toPath(), "global-chat:\n  enabled: false\n");
        server.stop();
        startNamed("BungeeCord");
        assertEquals("global-chat:\n  enabled: false\n", Files.readString(proxyConfig.toPath()));
    }

    @Test
    void updateCheckTellsTheConsoleOnlyOfANewerVersion() {
        UpdateApi api = UpdateApi.start(0);
        try {
            api.setLatest(132281, "2.0");
            // The check is pointed at the local service, and setLatest decides the version it
            // answers.
            configure("config.yml", "update-checker.url", api.url());
            start();
            server.awaitAsync();
            assertTrue(received(server.consoleMessages(), "2.0"));
            api.setLatest(132281, "1.0");
            restart();
            server.awaitAsync();
            // Two requests show one check per start; with the latest equal to the running 1.0, no
            // notice is printed.
            assertEquals(2, api.requests().size());
            assertFalse(received(server.consoleMessages(), "new version"));
        } finally {
            api.stop();
        }
    }

    @Test
    void missingKeysAreMergedKeepingTheAdminsValuesAndLanguage() throws Exception {
        // A null value removes the key, so general.debug and the whole tps-alerts section are
        // missing for the plugin to fill in.
        configure("config.yml", "general.language", "es", "general.debug", null, "tps-alerts", null);
        configure("lang/message_es.yml", "staff-mode.disabled", null);
        start();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml"));
        assertTrue(config.contains("general.debug"));
        assertTrue(config.contains("tps-alerts.threshold"));
        assertEquals("es", config.getString("general.language"));
        assertTrue(YamlConfiguration.loadConfiguration(new File(dataFolder(), "lang/message_es.yml")).contains("staff-mode.disabled"));
        // Removed again to show that reload merges too, not only start.
        configure("config.yml", "general.debug", null);
        server.consoleCommand("jalveza reload");
        assertTrue(YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml")).contains("general.debug"));

        restart();
        StandInPlayer alice = staff("Alice");
        alice.command("staff");
        alice.command("staff");
        // The expected text comes from the bundled Spanish file, with & codes turned into § so
        // plain strips them, and the test needs no fixed translation.
        String spanish = YamlConfiguration.loadConfiguration(new File("target/classes/lang/message_es.yml")).getString("staff-mode.disabled");
        assertTrue(received(alice.messages(), plain(spanish.replace("&", "§"))), alice.messages() + spanish);
    }

    @Test
    void unknownLanguageFallsBackToEnglish() {
        configure("config.yml", "general.language", "xx");
        start();
        // An unknown language is reported and English is used instead.
        assertTrue(received(server.consoleMessages(), "Unknown language 'xx'"));
        StandInPlayer alice = staff("Alice");
        alice.command("staff");
        assertTrue(received(alice.messages(), "Staff mode enabled."));
    }
}
