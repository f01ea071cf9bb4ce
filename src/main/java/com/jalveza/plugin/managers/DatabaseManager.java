/*
 * Opens one JDBC connection at construction and sends every read and write through getConnection,
 * which reopens the connection and recreates the tables when it has dropped. A failed start-up
 * therefore only logs an error, and later calls retry. The action log is appended by logAction,
 * read by getRecentActions and pruned by cleanOldData. Per-player flags are upserted by
 * savePlayerData and read by loadStaffState, and loadPlayerData or its async form push them into
 * StaffManager. Every operation logs its failures as warnings instead of throwing.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ConsoleUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Stores the staff action log and each player's staff flags. SQLite (database.db in the data
 * folder) is the default; "database.type: MYSQL" uses the "database.mysql.*" settings. Every
 * statement runs under one lock, since the main thread and async tasks share the connection.
 */
public class DatabaseManager {

    /**
     * Table names are concatenated into the SQL text, since identifiers cannot be bound as
     * statement parameters.
     */
    private static final String ACTION_TABLE = "jalveza_action_log";
    private static final String PLAYER_TABLE = "jalveza_player_data";

    private final JalveZaPlugin plugin;
    /**
     * Guards the connection field and every statement on it; getConnection must only be called
     * while holding this lock.
     */
    private final Object lock = new Object();
    /**
     * True for any non-blank type, even one other than MYSQL, which still selects SQLite.
     */
    private final boolean configured;
    private final boolean mysql;
    /**
     * Null after a failed connect or after close; the next getConnection builds it again.
     */
    private Connection connection;

    /**
     * The stored staff flags of one player and the server that saved them.
     */
    public static class StaffState {
        public final boolean staffMode;
        public final boolean vanishMode;
        public final boolean freezeMode;
        public final String serverName;

        public StaffState(boolean staffMode, boolean vanishMode, boolean freezeMode, String serverName) {
            this.staffMode = staffMode;
            this.vanishMode = vanishMode;
            this.freezeMode = freezeMode;
            // Never null: the state is written to plugin messages with writeUTF.
            this.serverName = serverName != null ? serverName : "";
        }
    }

    public DatabaseManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        // A missing type reads as empty, so configured and mysql are both false and SQLite is
        // used.
        String type = config().getString("database.type", "");
        this.configured = type != null && !type.trim().isEmpty();
        this.mysql = type != null && type.trim().equalsIgnoreCase("MYSQL");
        synchronized (lock) {
            try {
                connect();
                createTables();
                ConsoleUtil.info(plugin, "Connected to the " + (mysql ? "MySQL" : "SQLite") + " database.");
            } catch (Exception e) {
                ConsoleUtil.error(plugin, "Could not connect to the " + (mysql ? "MySQL" : "SQLite") + " database: " + e.getMessage());
            }
        }
    }

    private FileConfiguration config() {
        return plugin.getConfigManager().getConfig("config");
    }

    /**
     * Drivers are made directly from the plugin's class loader: the SQLite driver is in a jar
     * added to that loader at load time, where DriverManager might not look.
     */
    private void connect() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Properties props = new Properties();
        String url;
        Driver driver;
        if (mysql) {
            FileConfiguration config = config();
            String host = config.getString("database.mysql.host", "localhost");
            int port = config.getInt("database.mysql.port", 3306);
            String database = config.getString("database.mysql.database", "jalveza");
            boolean ssl = config.getBoolean("database.mysql.use-ssl", false);
            url = "jdbc:mysql://" + host + ":" + port + "/" + database;
            props.setProperty("user", config.getString("database.mysql.username", "root"));
            props.setProperty("password", config.getString("database.mysql.password", ""));
            props.setProperty("useSSL", String.valueOf(ssl));
            // With SSL off, the MySQL driver may have to fetch the server's public key to send the
            // password; with SSL on this is turned off.
            props.setProperty("allowPublicKeyRetrieval", String.valueOf(!ssl));
            props.setProperty("characterEncoding", "UTF-8");
            // The value is in milliseconds, so an unreachable server fails after about five
            // seconds rather than blocking indefinitely.
            props.setProperty("connectTimeout", "5000");
            // The newer Connector/J class name is tried first, then the older one.
            driver = newDriver(loader, "com.mysql.cj.jdbc.Driver", "com.mysql.jdbc.Driver");
        } else {
            File file = new File(plugin.getDataFolder(), "database.db");
            // The absolute path keeps the file in the plugin's data folder whatever the server's
            // working directory is.
            url = "jdbc:sqlite:" + file.getAbsolutePath();
            driver = newDriver(loader, "org.sqlite.JDBC");
        }
        // Under the JDBC contract, Driver.connect returns null rather than throwing when the URL
        // is not one the driver handles, hence the check.
        connection = driver.connect(url, props);
        if (connection == null) {
            throw new SQLException("The driver does not accept " + url);
        }
    }

    private Driver newDriver(ClassLoader loader, String... classNames) throws Exception {
        // Keeps the last ClassNotFoundException for the final message; both call sites pass at
        // least one name, so it is set when the loop ends without a driver.
        ClassNotFoundException missing = null;
        for (String className : classNames) {
            try {
                // Only a missing class moves on to the next name; other reflection failures
                // propagate out at once.
                return (Driver) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                missing = e;
            } catch (LinkageError e) {
                // e.g. a driver whose own dependencies are missing; reported as a failed connection.
                throw new SQLException("JDBC driver " + className + " could not be loaded: " + e, e);
            }
        }
        throw new SQLException("JDBC driver not found: " + missing.getMessage());
    }

    private void createTables() throws SQLException {
        // The auto-increment syntax differs between the two databases; the id orders the log in
        // getRecentActions.
        String id = mysql ? "id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY" : "id INTEGER PRIMARY KEY AUTOINCREMENT";
        // utf8mb4 lets MySQL store any Unicode character in names and details; SQLite needs no
        // table charset.
        String charset = mysql ? " DEFAULT CHARSET=utf8mb4" : "";
        try (Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets this run again on every reconnect without error; an existing
            // table keeps its columns as they are.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + ACTION_TABLE + " (" + id + ", "
                    + "uuid VARCHAR(36) NOT NULL, name VARCHAR(32), action VARCHAR(64) NOT NULL, details TEXT, "
                    + "timestamp BIGINT NOT NULL)" + charset);
            // uuid is the primary key, which is the conflict target of the upsert in
            // savePlayerData; the flags default to 0, meaning false.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + PLAYER_TABLE + " ("
                    + "uuid VARCHAR(36) NOT NULL PRIMARY KEY, name VARCHAR(32), "
                    + "staff_mode BOOLEAN NOT NULL DEFAULT 0, vanished BOOLEAN NOT NULL DEFAULT 0, "
                    + "frozen BOOLEAN NOT NULL DEFAULT 0, server_name VARCHAR(64), updated BIGINT NOT NULL)" + charset);
        }
    }

    /**
     * The open connection, reconnecting when it was lost. Callers hold the lock.
     */
    private Connection getConnection() throws Exception {
        // isValid waits up to two seconds; e.g. a MySQL connection the server has dropped fails
        // here and is reopened.
        if (connection == null || connection.isClosed() || !connection.isValid(2)) {
            closeQuietly();
            connect();
            createTables();
        }
        return connection;
    }

    /**
     * True when config.yml names a database type.
     */
    public boolean isConfigured() {
        return configured;
    }

    public boolean isConnected() {
        synchronized (lock) {
            try {
                // Only checks the connection and never reconnects, unlike getConnection.
                return connection != null && !connection.isClosed() && connection.isValid(2);
            } catch (SQLException e) {
                return false;
            }
        }
    }

    public boolean isMySQL() {
        return mysql;
    }

    public void close() {
        synchronized (lock) {
            closeQuietly();
        }
    }

    /**
     * A failing close is ignored, and the field is nulled either way, so the next getConnection
     * reconnects.
     */
    private void closeQuietly() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignored) {
            }
            connection = null;
        }
    }

    /**
     * Deletes action-log rows older than "database.cleanup-days" (30 by default; 0 or less keeps
     * everything).
     */
    public void cleanOldData() {
        int days = config().getInt("database.cleanup-days", 30);
        if (days <= 0) {
            return;
        }
        // E.g. 30 days is 30 × 86,400,000 = 2,592,000,000 ms before now; the long literal makes
        // the product long, so large day counts do not overflow int.
        long cutoff = System.currentTimeMillis() - days * 86_400_000L;
        synchronized (lock) {
            // Runs on the calling thread for both databases, unlike logAction.
            try (PreparedStatement ps = getConnection().prepareStatement(
                    "DELETE FROM " + ACTION_TABLE + " WHERE timestamp < ?")) {
                ps.setLong(1, cutoff);
                int removed = ps.executeUpdate();
                ConsoleUtil.debug(plugin, "Database cleanup removed " + removed + " old action log entries.");
            } catch (Exception e) {
                ConsoleUtil.warn(plugin, "Database cleanup failed: " + e.getMessage());
            }
        }
    }

    /**
     * Adds one action-log row. With MySQL the insert runs off the main thread.
     */
    public void logAction(String uuid, String name, String action, String details) {
        // Taken before queuing, so an insert delayed on the async pool still records when the
        // action happened.
        long timestamp = System.currentTimeMillis();
        runMaybeAsync(() -> {
            synchronized (lock) {
                try (PreparedStatement ps = getConnection().prepareStatement(
                        "INSERT INTO " + ACTION_TABLE + " (uuid, name, action, details, timestamp) VALUES (?, ?, ?, ?, ?)")) {
                    ps.setString(1, uuid);
                    ps.setString(2, name);
                    ps.setString(3, action);
                    ps.setString(4, details);
                    ps.setLong(5, timestamp);
                    ps.executeUpdate();
                } catch (Exception e) {
                    ConsoleUtil.warn(plugin, "Could not log action " + action + ": " + e.getMessage());
                }
            }
        });
    }

    /**
     * The newest action-log rows, newest first, each as uuid, name, action, details, timestamp.
     */
    public List<Map<String, Object>> getRecentActions(int limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (lock) {
            try (PreparedStatement ps = getConnection().prepareStatement(
                    "SELECT uuid, name, action, details, timestamp FROM " + ACTION_TABLE + " ORDER BY id DESC LIMIT ?")) {
                ps.setInt(1, limit);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("uuid", rs.getString("uuid"));
                        row.put("name", rs.getString("name"));
                        row.put("action", rs.getString("action"));
                        row.put("details", rs.getString("details"));
                        // Epoch milliseconds, returned as a Long.
                        row.put("timestamp", rs.getLong("timestamp"));
                        rows.add(row);
                    }
                }
            } catch (Exception e) {
                ConsoleUtil.warn(plugin, "Could not read the action log: " + e.getMessage());
            }
        }
        // Never null: on an error, the rows read so far are returned, possibly an empty list.
        return rows;
    }

    public void savePlayerData(String uuid, boolean staffMode, boolean vanished, boolean frozen) {
        // The server name is read on the calling thread.
        savePlayerData(uuid, staffMode, vanished, frozen, getServerName());
    }

    /**
     * Inserts or replaces the player's row. The name comes from the online player; a player not
     * online here keeps the name already stored.
     */
    public void savePlayerData(String uuid, boolean staffMode, boolean vanished, boolean frozen, String serverName) {
        // Null when the player is offline or the uuid is malformed; COALESCE in both statements
        // then keeps the stored name.
        String name = onlineName(uuid);
        // Both dialects upsert on uuid: e.g. a second save for the same uuid overwrites the flags,
        // server name and time, and keeps the old name if the new one is null.
        String sql = mysql
                ? "INSERT INTO " + PLAYER_TABLE + " (uuid, name, staff_mode, vanished, frozen, server_name, updated) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE name = COALESCE(VALUES(name), name), "
                        + "staff_mode = VALUES(staff_mode), vanished = VALUES(vanished), frozen = VALUES(frozen), "
                        + "server_name = VALUES(server_name), updated = VALUES(updated)"
                : "INSERT INTO " + PLAYER_TABLE + " (uuid, name, staff_mode, vanished, frozen, server_name, updated) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?) ON CONFLICT(uuid) DO UPDATE SET "
                        + "name = COALESCE(excluded.name, " + PLAYER_TABLE + ".name), staff_mode = excluded.staff_mode, "
                        + "vanished = excluded.vanished, frozen = excluded.frozen, server_name = excluded.server_name, "
                        + "updated = excluded.updated";
        synchronized (lock) {
            try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
                ps.setString(1, uuid);
                ps.setString(2, name);
                ps.setBoolean(3, staffMode);
                ps.setBoolean(4, vanished);
                ps.setBoolean(5, frozen);
                ps.setString(6, serverName);
                // updated records when this row was written.
                ps.setLong(7, System.currentTimeMillis());
                ps.executeUpdate();
            } catch (Exception e) {
                ConsoleUtil.warn(plugin, "Could not save player data for " + uuid + ": " + e.getMessage());
            }
        }
    }

    public void savePlayerDataAsync(String uuid, boolean staffMode, boolean vanished, boolean frozen) {
        // Read on the calling thread before the task is queued, so the async task only receives a
        // string.
        String serverName = getServerName();
        runAsync(() -> savePlayerData(uuid, staffMode, vanished, frozen, serverName));
    }

    public void savePlayerDataAsync(String uuid, boolean staffMode, boolean vanished, boolean frozen, String serverName) {
        runAsync(() -> savePlayerData(uuid, staffMode, vanished, frozen, serverName));
    }

    /**
     * The stored state of the player, or null when none is stored.
     */
    public StaffState loadStaffState(String uuid) {
        synchronized (lock) {
            try (PreparedStatement ps = getConnection().prepareStatement(
                    "SELECT staff_mode, vanished, frozen, server_name FROM " + PLAYER_TABLE + " WHERE uuid = ?")) {
                ps.setString(1, uuid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // A null server_name becomes "" in the StaffState constructor.
                        return new StaffState(rs.getBoolean("staff_mode"), rs.getBoolean("vanished"),
                                rs.getBoolean("frozen"), rs.getString("server_name"));
                    }
                }
            } catch (Exception e) {
                ConsoleUtil.warn(plugin, "Could not load player data for " + uuid + ": " + e.getMessage());
            }
        }
        // Returned both when no row is stored and when the query fails, so callers cannot tell
        // these apart.
        return null;
    }

    /**
     * Puts the stored flags of an online player back into the StaffManager.
     */
    public void loadPlayerData(String uuid, StaffManager staffManager) {
        // Runs the query on the calling thread.
        applyState(uuid, loadStaffState(uuid), staffManager);
    }

    /**
     * Reads the stored flags off the main thread, then applies them and runs the callback on the
     * main thread.
     */
    public void loadPlayerDataAsync(String uuid, StaffManager staffManager, Runnable callback) {
        // Only the read runs async; the apply step goes back to the main thread because it changes
        // players and StaffManager state.
        runAsync(() -> {
            StaffState state = loadStaffState(uuid);
            Runnable apply = () -> {
                applyState(uuid, state, staffManager);
                if (callback != null) {
                    callback.run();
                }
            };
            // If the plugin was disabled in the meantime, neither the flags nor the callback are
            // applied.
            if (plugin.isEnabled()) {
                Bukkit.getScheduler().runTask(plugin, apply);
            }
        });
    }

    /**
     * Staff mode is only marked (the join handler restores the kit, and the saved inventory on
     * disk is left alone); vanish is marked for the join handler to re-apply; a frozen player is
     * frozen again. A flag stored as off turns an outdated in-memory flag off.
     */
    private void applyState(String uuid, StaffState state, StaffManager staffManager) {
        // With no stored row, the in-memory flags are left untouched.
        if (state == null || staffManager == null) {
            return;
        }
        Player player = Bukkit.getPlayer(UUID.fromString(uuid));
        // The player may have left while the row was read; then nothing is applied.
        if (player == null) {
            return;
        }
        if (state.staffMode) {
            staffManager.setStaffMode(player, true);
        } else if (staffManager.isInStaffMode(player)) {
            staffManager.disableStaffMode(player);
        }
        if (state.vanishMode) {
            staffManager.getVanished().add(player.getUniqueId());
        } else if (staffManager.isVanished(player)) {
            staffManager.setVanished(player, false, true);
        }
        // The check avoids freezing twice; a stored false leaves an existing freeze in place,
        // unlike the other two flags.
        if (state.freezeMode && !staffManager.isFrozen(player)) {
            staffManager.setFrozen(player, true);
        }
    }

    private String onlineName(String uuid) {
        try {
            Player player = Bukkit.getPlayer(UUID.fromString(uuid));
            return player != null ? player.getName() : null;
        } catch (IllegalArgumentException e) {
            // A malformed uuid gives no name rather than an exception, so the save still runs.
            return null;
        }
    }

    private String getServerName() {
        String name = config().getString("server-name", Bukkit.getServer().getName());
        // The server-name setting is used when it is present and non-empty; otherwise the
        // platform's server name is used.
        return name == null || name.isEmpty() ? Bukkit.getServer().getName() : name;
    }

    private void runAsync(Runnable task) {
        // The scheduler refuses tasks from a disabled plugin, so work during shutdown runs inline.
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        } else {
            task.run();
        }
    }

    private void runMaybeAsync(Runnable task) {
        // Only MySQL writes in logAction go async; SQLite ones run on the caller's thread.
        if (mysql) {
            runAsync(task);
        } else {
            task.run();
        }
    }
}
