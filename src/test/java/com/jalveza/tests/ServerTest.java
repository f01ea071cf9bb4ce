package com.jalveza.tests;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInPlugins;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plugin built in target/classes, as the host loads it, and
 * stops it after each test.
 */
abstract class ServerTest {

    /**
     * The same relative path serves both the local Maven repository and the plugin's lib folder.
     */
    static final String SQLITE = "org/xerial/sqlite-jdbc/3.46.0.0/sqlite-jdbc-3.46.0.0.jar";

    @TempDir
    Path dir;
    StandInServer server;

    File dataFolder() {
        return dir.resolve("plugins/JalveZa").toFile();
    }

    /** Starts the server with the stand-in plugins named, then JalveZa. */
    StandInServer start(String... builtins) {
        // "Paper" becomes the server name that other tests expect in sent messages.
        return startNamed("Paper", builtins);
    }

    StandInServer startNamed(String serverName, String... builtins) {
        // Seeding before start lets the plugin find the driver as if an earlier start had fetched
        // it.
        seedDriver();
        server = new StandInServer(dir.toFile(), serverName, "git-" + serverName + "-1 (MC: 1.20.4)");
        for (String name : builtins) {
            server.loadBuiltin(name, StandInPlugins.BY_NAME.get(name));
        }
        // Built-in plugins load first, so JalveZa sees them when it enables.
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        return server;
    }

    /** Stops and starts again on the same folder. */
    StandInServer restart(String... builtins) {
        server.stop();
        return start(builtins);
    }

    /** The SQLite driver where libby keeps it, as an earlier start left it. */
    private void seedDriver() {
        Path jar = dataFolder().toPath().resolve("lib/" + SQLITE);
        // The folder survives restart(), so later starts reuse the jar.
        if (Files.exists(jar)) return;
        try {
            Files.createDirectories(jar.getParent());
            Files.copy(Path.of(System.getProperty("user.home"), ".m2/repository", SQLITE), jar, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Before start: the plugin's copy of a resource with the given path/value pairs set. */
    void configure(String file, Object... pairs) {
        File target = new File(dataFolder(), file);
        // The first call copies the bundled file. Later calls edit the saved copy, so several
        // calls on one file add up.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(target.exists() ? target : new File("target/classes", file));
        // Arguments alternate path and value. A null value removes the key, and an odd count
        // throws.
        for (int i = 0; i < pairs.length; i += 2) {
            config.set((String) pairs[i], pairs[i + 1]);
        }
        try {
            config.save(target);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    StandInPlayer staff(String name) {
        StandInPlayer player = server.join(name);
        player.setOp(true);
        return player;
    }

    static String plain(String text) {
        // Strips colour codes, so "§aHi" becomes "Hi".
        return text.replaceAll("§.", "");
    }

    static boolean received(List<String> messages, String part) {
        return messages.stream().anyMatch(m -> plain(m).contains(part));
    }

    @AfterEach
    void stopServer() {
        // restart() and tests that stop the server themselves leave it already stopped.
        if (server != null && !server.isStopped()) {
            server.stop();
        }
    }
}
