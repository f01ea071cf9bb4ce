/*
 * Main class of the staff plugin. During the load phase it loads the SQLite JDBC driver. During
 * enable it builds every manager, detects whether it runs on a proxy or a backend, and opens the
 * "jalveza:main" plugin channel. It then registers the commands listed in commands.yml straight
 * into the server CommandMap, registers the listeners, optionally starts the web manager and
 * schedules repeating tasks. Shared state ties the later calls together: initialCommandNames is
 * filled by registerCommands and read by checkCommandNameChanges. serverStaffCounts and
 * proxyStaffCount are written by handleStaffCountResponse and read by the staff-count getters.
 * requestStaffCount sends the request that those counts answer, carried through an online player.
 */
package com.jalveza.plugin;

import com.jalveza.commands.StaffLogCommand;
import com.jalveza.plugin.commands.ClearChatCommand;
import com.jalveza.plugin.commands.JalveZaCommand;
import com.jalveza.plugin.commands.FreezeCommand;
import com.jalveza.plugin.commands.FreezerChatCommand;
import com.jalveza.plugin.commands.InspectCommand;
import com.jalveza.plugin.commands.InvSeeCommand;
import com.jalveza.plugin.commands.NoteCommand;
import com.jalveza.plugin.commands.ReportCommand;
import com.jalveza.plugin.commands.StaffChatCommand;
import com.jalveza.plugin.commands.StaffCommand;
import com.jalveza.plugin.commands.VanishCommand;
import com.jalveza.plugin.integrations.AdvancedBanHook;
import com.jalveza.plugin.integrations.LibertyBansHook;
import com.jalveza.plugin.integrations.LiteBansHook;
import com.jalveza.plugin.libs.libby.BukkitLibraryManager;
import com.jalveza.plugin.libs.libby.Library;
import com.jalveza.plugin.listeners.ChatListener;
import com.jalveza.plugin.listeners.FreezeListener;
import com.jalveza.plugin.listeners.MiningListener;
import com.jalveza.plugin.listeners.PlayerListener;
import com.jalveza.plugin.listeners.SanctionsCommandListener;
import com.jalveza.plugin.listeners.StaffMenuListener;
import com.jalveza.plugin.listeners.StaffModeListener;
import com.jalveza.plugin.listeners.VanishListener;
import com.jalveza.plugin.managers.AlertManager;
import com.jalveza.plugin.managers.ConfigManager;
import com.jalveza.plugin.managers.DatabaseManager;
import com.jalveza.plugin.managers.DependencyManager;
import com.jalveza.plugin.managers.NoteManager;
import com.jalveza.plugin.managers.ReportManager;
import com.jalveza.plugin.managers.SanctionsWebhookManager;
import com.jalveza.plugin.managers.StaffManager;
import com.jalveza.plugin.managers.TPSManager;
import com.jalveza.plugin.placeholders.JalveZaExpansion;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.EnvironmentDetector;
import com.jalveza.plugin.utils.EnvironmentType;
import com.jalveza.plugin.utils.PlaceholderHook;
import com.jalveza.plugin.utils.StaffNetworkMessageListener;
import com.jalveza.plugin.utils.UpdateChecker;
import com.jalveza.utils.MessageUtils;
import com.jalveza.web.StaffLogWebManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Bukkit creates one instance of this class. Every manager field starts as null and is only
 * assigned in onEnable, so the getters return null if they are called before enable has run.
 */
public class JalveZaPlugin extends JavaPlugin {
    
    /**
     * Assigned at the top of onEnable; getInstance returns null until then.
     */
    private static JalveZaPlugin instance;
    private DatabaseManager databaseManager;
    private StaffManager staffManager;
    private AlertManager alertManager;
    private ConfigManager configManager;
    private TPSManager tpsManager;
    private DependencyManager dependencyManager;
    private PlaceholderHook placeholderHook;
    private NoteManager noteManager;
    private ReportManager reportManager;
    private SanctionsWebhookManager sanctionsWebhookManager;
    private UpdateChecker updateChecker;
    private JalveZaExpansion placeholderExpansion;
    /**
     * Stays BACKEND until EnvironmentDetector.detect() runs in onEnable. requestStaffCount,
     * proxy-config generation and the startup branding all branch on this value.
     */
    private EnvironmentType environmentType = EnvironmentType.BACKEND;
    /**
     * Maps each commands.yml key to the lower-cased name it was registered under at startup.
     * checkCommandNameChanges compares these against the live config to tell whether a rename
     * needs a restart.
     */
    private final Map<String, String> initialCommandNames = new HashMap<>();
    /**
     * Staff count per server, keyed by the lower-cased server name. A ConcurrentHashMap lets
     * different threads write and read it without external locking.
     */
    private final Map<String, Integer> serverStaffCounts = new ConcurrentHashMap<>();
    /**
     * Last proxy-wide staff total received. It stays 0 until a response carries a non-negative
     * total.
     */
    private int proxyStaffCount = 0;
    /**
     * Set only when the web interface is enabled and its constructor succeeds; otherwise it stays
     * null.
     */
    private StaffLogWebManager staffLogWebManager;
    private StaffNetworkMessageListener staffNetworkMessageListener;
    
    public StaffLogWebManager getStaffLogWebManager() {
        return staffLogWebManager;
    }

    /**
     * onLoad runs before onEnable, so the driver loaded here is on the classpath by the time
     * DatabaseManager is constructed.
     */
    @Override
    public void onLoad() {
        // Cargar dependencias antes de que el plugin se active
        ConsoleUtil.info(this, "Loading dependencies...");
        
        BukkitLibraryManager libraryManager = new BukkitLibraryManager(this);
        // Maven Central is added as a repository before loadLibrary, so the manager has somewhere
        // to resolve the SQLite artifact from.
        libraryManager.addMavenCentral();
        
        // Cargar SQLite JDBC como dependencia
        Library sqliteLibrary = Library.builder()
            .groupId("org.xerial")
            .artifactId("sqlite-jdbc")
            .version("3.46.0.0")
            .build();
        
        libraryManager.loadLibrary(sqliteLibrary);
        
        ConsoleUtil.info(this, "Dependencies loaded!");
    }

    @Override
    public void onEnable() {
        // The static handle is set before any manager is built, so constructors that call
        // getInstance see this plugin.
        instance = this;
        
        // Create data folder if it doesn't exist
        if (!getDataFolder().exists()) {
            // Ensures the folder exists before the config, the database and proxy-config.yml write
            // files into it. The result of mkdirs is not checked.
            getDataFolder().mkdirs();
        }
        
        // Detect environment before other initializations
        environmentType = EnvironmentDetector.detect();
        
        // Initialize managers
        configManager = new ConfigManager(this);
        // ConfigManager is created before everything else, so any later constructor that reads
        // configuration through getConfigManager finds it already set.
        MessageUtils.initialize(this); // Initialize MessageUtils
        dependencyManager = new DependencyManager(this);
        databaseManager = new DatabaseManager(this);
        staffManager = new StaffManager(this);
        alertManager = new AlertManager(this);
        tpsManager = new TPSManager(this);
        placeholderHook = new PlaceholderHook(this);
        noteManager = new NoteManager(this);
        reportManager = new ReportManager(this);
        sanctionsWebhookManager = new SanctionsWebhookManager(this);
        updateChecker = new UpdateChecker(this, 132281);
        updateChecker.checkForUpdates();
        // The three ban-plugin hooks are each constructed and registered unconditionally at this
        // point.
        new LiteBansHook(this).register();
        new AdvancedBanHook(this).register();
        new LibertyBansHook(this).register();

        // The expansion is registered only when the hook reports PlaceholderAPI; otherwise
        // placeholderExpansion stays null.
        if (placeholderHook != null && placeholderHook.hasPAPI()) {
            placeholderExpansion = new JalveZaExpansion(this);
            placeholderExpansion.register();
        }

        // Migraciones al cambiar de versión
        runMigrations();

        ConsoleUtil.debug(this, "Environment detected: " + environmentType);

        // Generate proxy-config.yml for proxy environments
        if (environmentType == EnvironmentType.PROXY) {
            // Runs only on a proxy. The method returns early when the file already exists, so a
            // user's edits are kept.
            createProxyConfig();
        }

        // Inicializar listener de comunicación entre servidores
        staffNetworkMessageListener = new StaffNetworkMessageListener(this);
        // The outgoing registration must exist before any sendPluginMessage on "jalveza:main", as
        // requestStaffCount does; Bukkit refuses to send on unregistered channels. Incoming
        // messages on the same channel go to staffNetworkMessageListener.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "jalveza:main");
        getServer().getMessenger().registerIncomingPluginChannel(this, "jalveza:main", staffNetworkMessageListener);
        
        // Register commands and listeners
        registerCommands();
        // Commands are registered before listeners. Both steps depend on the managers constructed
        // above, since the executors and listeners receive this plugin or its managers.
        registerEvents();
        
        // Verificar configuración del StaffLog Web server
        boolean webEnabled = configManager.getConfig("config").getBoolean("web-interface.enabled", true);
        // Defaults are enabled and port 8080 when the keys are missing. The port is only logged
        // here; it is not passed on to the web manager in this method.
        int webPort = configManager.getConfig("config").getInt("web-interface.port", 8080);
        ConsoleUtil.info(this, "Web Interface Enabled: " + webEnabled);
        ConsoleUtil.info(this, "Web Interface Port: " + webPort);
        
        // Inicializar StaffLog Web Manager
        if (webEnabled) {
            // A failing web manager is logged with a stack trace and leaves staffLogWebManager
            // null; the rest of enable still runs.
            try {
                staffLogWebManager = new StaffLogWebManager(this);
                ConsoleUtil.info(this, "StaffLog Web Manager inicializado");
            } catch (Exception e) {
                ConsoleUtil.error(this, "Error crítico al iniciar StaffLog Web Server: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        // Start tasks
        startTasks();
        
        // Send startup branding to the console
        sendStartupBranding();
        
        ConsoleUtil.info(this, "JalveZa enabled successfully!");
    }

    @Override
    public void onDisable() {
        // Save any pending data
        if (staffManager != null) {
            // Staff data is saved before the database is closed. A save that writes through
            // DatabaseManager therefore still has an open connection.
            staffManager.saveAll();
        }
        
        // Close database connections
        if (databaseManager != null) {
            databaseManager.close();
        }
        
        if (staffLogWebManager != null) {
            ConsoleUtil.info(this, "StaffLog Web Manager finalizado");
        }
        
        ConsoleUtil.info(this, "JalveZa disabled!");
    }
    

    
    /**
     * Because commands are built from commands.yml rather than fixed names, their labels can be
     * renamed in config. Each enabled entry with a non-blank name gets a PluginCommand with its
     * aliases, an executor chosen by the entry's key, and a permission for most keys. It is then
     * recorded and registered. A missing config, missing section or inaccessible CommandMap aborts
     * the whole pass with a log line.
     */
    private void registerCommands() {
        // Load commands config for dynamic registration
        var commandsConfig = configManager.getConfig("commands");
        if (commandsConfig == null) {
            ConsoleUtil.warn(this, "commands.yml not loaded, skipping dynamic command registration.");
            return;
        }
        var commandsSection = commandsConfig.getConfigurationSection("commands");
        if (commandsSection == null) {
            ConsoleUtil.warn(this, "No 'commands' section found in commands.yml.");
            return;
        }
        org.bukkit.command.CommandMap commandMap = getServerCommandMap();
        if (commandMap == null) {
            ConsoleUtil.error(this, "Could not access CommandMap, commands will not be registered.");
            return;
        }

        // Cleared first so a repeated run does not keep names of entries that are no longer
        // registered.
        initialCommandNames.clear();
        for (String key : commandsSection.getKeys(false)) {
            var section = commandsSection.getConfigurationSection(key);
            if (section == null) continue;
            // A missing "enabled" flag counts as enabled; only an explicit false skips the entry.
            boolean enabled = section.getBoolean("enabled", true);
            if (!enabled) continue; // Deshabilitado por flag
            String name = section.getString("name");
            // A blank or missing name skips the entry entirely, so it is neither registered nor
            // recorded for change detection.
            if (name == null || name.trim().isEmpty()) continue;
            PluginCommand cmd = createPluginCommand(name);
            if (cmd == null) continue;
            List<String> aliases = section.getStringList("aliases");
            // Register the configured aliases plus a "cstaff_" prefixed alias to avoid conflicts
            List<String> allAliases = new java.util.ArrayList<>();
            if (aliases != null && !aliases.isEmpty()) allAliases.addAll(aliases);
            // Example: name "Freeze" yields "cstaff_freeze". It is appended only when the
            // configured aliases do not already contain it, which avoids a duplicate alias.
            String safeAlias = ("cstaff_" + name).toLowerCase(Locale.ROOT);
            if (!allAliases.contains(safeAlias)) allAliases.add(safeAlias);
            cmd.setAliases(allAliases);

            // The key, not the configured name, selects the executor, so renaming a command in
            // config keeps its behaviour.
            switch (key) {
                case "staff-mode" -> {
                    StaffCommand staffCmd = new StaffCommand(this);
                    cmd.setExecutor(staffCmd);
                    cmd.setTabCompleter(staffCmd);
                    cmd.setPermission("jalveza.use");
                }
                case "freeze" -> {
                    cmd.setExecutor(new FreezeCommand(this, configManager, staffManager));
                    cmd.setPermission("jalveza.freeze");
                }
                case "vanish" -> {
                    cmd.setExecutor(new VanishCommand(this));
                    cmd.setPermission("jalveza.vanish");
                }
                case "clearchat" -> {
                    cmd.setExecutor(new ClearChatCommand(this, configManager));
                    cmd.setPermission("jalveza.clearchat");
                }
                case "inspect" -> {
                    cmd.setExecutor(new InspectCommand(this));
                    cmd.setPermission("jalveza.inspect");
                }
                case "invsee" -> {
                    cmd.setExecutor(new InvSeeCommand(configManager));
                    cmd.setPermission("jalveza.invsee");
                }
                case "note" -> {
                    NoteCommand noteCmd = new NoteCommand(this);
                    cmd.setExecutor(noteCmd);
                    cmd.setTabCompleter(noteCmd);
                    cmd.setPermission("jalveza.note");
                }
                case "staffchat" -> {
                    cmd.setExecutor(new StaffChatCommand(this));
                    cmd.setPermission("jalveza.chat");
                }
                case "freezerchat" -> {
                    cmd.setExecutor(new FreezerChatCommand(configManager, staffManager));
                    cmd.setPermission("jalveza.freezerchat");
                }
                case "jalveza" -> {
                    // Notifies the sender when command names were changed since startup
                    java.util.function.Consumer<org.bukkit.command.CommandSender> nameChangeNotifier = sender -> checkCommandNameChanges(sender);
                    String version = getDescription().getVersion();
                    JalveZaCommand helpCmd = new JalveZaCommand(configManager, staffManager, nameChangeNotifier, version);
                    cmd.setExecutor(helpCmd);
                    cmd.setTabCompleter(helpCmd);
                    cmd.setPermission("jalveza.help");
                }
                case "report" -> {
                    ReportCommand reportCmd = new ReportCommand(this);
                    cmd.setExecutor(reportCmd);
                    cmd.setTabCompleter(reportCmd);
                    // The report executor is also registered as an event listener. No permission
                    // is set on this command here.
                    getServer().getPluginManager().registerEvents(reportCmd, this);
                }
                case "stafflog" -> {
                    StaffLogCommand staffLogCmd = new StaffLogCommand(this);
                    cmd.setExecutor(staffLogCmd);
                    cmd.setPermission("jalveza.stafflog");
                    // StaffLog command does not have tab completion
                }
                // An unknown key continues the loop before the name is recorded or registered, so
                // the PluginCommand created for it is dropped.
                default -> {
                    ConsoleUtil.warn(this, "Unknown command key in commands.yml: " + key);
                    continue;
                }
            }
            // Track original name for change detection
            initialCommandNames.put(key, name.toLowerCase());
            // Register with CommandMap (fallback prefix is plugin name to avoid collisions)
            commandMap.register(getDescription().getName().toLowerCase(), cmd);
        }
    }

    /**
     * The Server interface has no public getCommandMap, so the method is looked up reflectively on
     * the runtime server class. Any failure is logged and returns null, which makes
     * registerCommands register nothing.
     */
    public org.bukkit.command.CommandMap getServerCommandMap() {
        try {
            java.lang.reflect.Method m = getServer().getClass().getMethod("getCommandMap");
            m.setAccessible(true);
            return (org.bukkit.command.CommandMap) m.invoke(getServer());
        } catch (Exception e) {
            ConsoleUtil.error(this, "Failed to access CommandMap: " + e.getMessage());
            return null;
        }
    }

    /**
     * PluginCommand's constructor is not public, so it is opened via reflection. On failure the
     * error is logged and null is returned, and the caller skips that entry.
     */
    private PluginCommand createPluginCommand(String name) {
        try {
            java.lang.reflect.Constructor<PluginCommand> ctor = PluginCommand.class.getDeclaredConstructor(String.class, org.bukkit.plugin.Plugin.class);
            ctor.setAccessible(true);
            return ctor.newInstance(name, this);
        } catch (Exception e) {
            ConsoleUtil.error(this, "Failed to create PluginCommand for " + name + ": " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Each listener is registered once, for the plugin's lifetime; none is unregistered here.
     */
    private void registerEvents() {
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new FreezeListener(this), this);
        getServer().getPluginManager().registerEvents(new VanishListener(this), this);
        getServer().getPluginManager().registerEvents(new StaffMenuListener(this), this);
        getServer().getPluginManager().registerEvents(new StaffModeListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new MiningListener(this), this);
        getServer().getPluginManager().registerEvents(new SanctionsCommandListener(this), this);
    }
    
    /**
     * All timers are in ticks at 20 per second. Each task is scheduled once during enable.
     */
    private void startTasks() {
        // Action bar updater (every 2 ticks)
        new com.jalveza.plugin.tasks.ActionBarTask(this).runTaskTimer(this, 0L, 2L);
        
        // Lag checker (configurable interval, default 5 minutes = 300 seconds)
        long lagCheckInterval = getConfig().getLong("alerts.lag.check-interval", 300);
        // The interval comes from Bukkit's config.yml via getConfig(), not from ConfigManager, and
        // is read in seconds. With the default of 300 the delay and the period are both 300 × 20 =
        // 6000 ticks, so the first check happens one interval after enable.
        new com.jalveza.plugin.tasks.LagTask(this).runTaskTimer(this, lagCheckInterval * 20L, lagCheckInterval * 20L);
        
        // Data saver (every 5 minutes)
        new BukkitRunnable() {
            @Override
            public void run() {
                if (staffManager != null) {
                    staffManager.saveAll();
                }
            }
        }.runTaskTimerAsynchronously(this, 20L * 60 * 5, 20L * 60 * 5);
        
        // Database cleanup (every 1 hour)
        new BukkitRunnable() {
            @Override
            public void run() {
                if (databaseManager != null) {
                    databaseManager.cleanOldData();
                }
            }
        }.runTaskTimerAsynchronously(this, 20L * 60 * 60, 20L * 60 * 60);
    }
    
    public static JalveZaPlugin getInstance() {
        return instance;
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    public StaffManager getStaffManager() {
        return staffManager;
    }
    
    public AlertManager getAlertManager() {
        return alertManager;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public TPSManager getTPSManager() {
        return tpsManager;
    }
    
    public DependencyManager getDependencyManager() {
        return dependencyManager;
    }

    public StaffNetworkMessageListener getStaffNetworkMessageListener() {
        return staffNetworkMessageListener;
    }
    
    public PlaceholderHook getPlaceholderHook() {
        return placeholderHook;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public NoteManager getNoteManager() {
        return noteManager;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public SanctionsWebhookManager getSanctionsWebhookManager() {
        return sanctionsWebhookManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    /**
     * A negative number means "not supplied" and is ignored. Example: ("Lobby", 3, -1) stores
     * lobby → 3 and keeps the previous proxy total. A null or empty server name updates only the
     * total.
     */
    public void handleStaffCountResponse(String server, int staffCount, int totalProxyCount) {
        if (totalProxyCount >= 0) {
            proxyStaffCount = totalProxyCount;
        }
        if (server != null && !server.isEmpty() && staffCount >= 0) {
            serverStaffCounts.put(server.toLowerCase(java.util.Locale.ROOT), staffCount);
        }
    }

    /**
     * Sends a count request for targetServer over "jalveza:main". Nothing is returned; results are
     * read later through getProxyStaffCount and getServerStaffCount. It does nothing on a proxy or
     * when no player is online.
     */
    public void requestStaffCount(String targetServer) {
        // Solo solicitar si estamos en un backend (no en proxy)
        if (environmentType == EnvironmentType.PROXY) {
            return;
        }

        // Necesitamos un jugador para enviar el plugin message
        if (org.bukkit.Bukkit.getOnlinePlayers().isEmpty()) {
            return;
        }

        // Plugin messages travel over a player's connection, so the first online player serves as
        // the carrier.
        org.bukkit.entity.Player courier = org.bukkit.Bukkit.getOnlinePlayers().iterator().next();
        if (courier == null || !courier.isOnline()) {
            return;
        }

        // Obtener el nombre del servidor actual desde la configuración
        String currentServerName = configManager != null ? 
            configManager.getConfig("config").getString("server-name", Bukkit.getServer().getName()) : 
            Bukkit.getServer().getName();
        if (currentServerName == null || currentServerName.isEmpty()) {
            currentServerName = Bukkit.getServer().getName();
        }

        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            // The payload is three UTF strings in order: the message type, the requesting server's
            // name, and the target, which is empty when targetServer is null.
            out.writeUTF("STAFF_COUNT_REQUEST");
            out.writeUTF(currentServerName); // Nombre del backend que solicita
            out.writeUTF(targetServer != null ? targetServer : "");
            // An IOException from writing to the in-memory stream is swallowed, and the request is
            // then not sent.
            courier.sendPluginMessage(this, "jalveza:main", bytes.toByteArray());
        } catch (java.io.IOException e) {
            // Ignored: the request is simply not sent
        }
    }

    /**
     * Clamped, so callers never see a negative total.
     */
    public int getProxyStaffCount() {
        return Math.max(proxyStaffCount, 0);
    }

    /**
     * A null or empty server resolves to this server's name in the same way as requestStaffCount.
     * An unknown server returns 0, the same as a server with no staff.
     */
    public int getServerStaffCount(String server) {
        if (server == null || server.isEmpty()) {
            // Si no se especifica servidor, usar el actual desde la configuración
            String currentServerName = configManager != null ? 
                configManager.getConfig("config").getString("server-name", Bukkit.getServer().getName()) : 
                Bukkit.getServer().getName();
            if (currentServerName == null || currentServerName.isEmpty()) {
                currentServerName = Bukkit.getServer().getName();
            }
            server = currentServerName;
        }
        return serverStaffCounts.getOrDefault(server.toLowerCase(java.util.Locale.ROOT), 0);
    }

    /**
     * Compares the plugin version with internal.last-version in config.yml, which defaults to
     * "0.0.0" on a first run, ignoring case. When they differ, the only action is storing the
     * current version and saving.
     */
    private void runMigrations() {
        String current = getDescription().getVersion();
        String previous = getConfig().getString("internal.last-version", "0.0.0");
        if (!current.equalsIgnoreCase(previous)) {
            ConsoleUtil.debug(this, "Running migrations from " + previous + " to " + current);
            getConfig().set("internal.last-version", current);
            saveConfig();
        }
    }

    /**
     * Any exception during the lookup, including a missing "config" file, yields false.
     */
    private boolean isDebugEnabled() {
        try {
            return configManager != null && configManager.getConfig("config")
                .getBoolean("general.debug", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Defaults to true, and any exception also yields true, so the branding shows unless it is
     * explicitly disabled.
     */
    private boolean isBrandingEnabled() {
        try {
            return configManager != null && configManager.getConfig("config")
                .getBoolean("general.startup-branding.enabled", true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads the live commands.yml and stops at the first key whose name differs from the one
     * recorded at startup, sending one warning. Keys never registered (disabled, blank or unknown)
     * have no recorded name and never trigger it. A name removed from config is also ignored.
     */
    public void checkCommandNameChanges(org.bukkit.command.CommandSender sender) {
        var commandsConfig = configManager.getConfig("commands");
        if (commandsConfig == null) return;
        var commandsSection = commandsConfig.getConfigurationSection("commands");
        if (commandsSection == null) return;
        boolean changed = false;
        for (String key : commandsSection.getKeys(false)) {
            var section = commandsSection.getConfigurationSection(key);
            if (section == null) continue;
            String initial = initialCommandNames.get(key);
            String current = section.getString("name");
            if (initial != null && current != null && !initial.equalsIgnoreCase(current)) {
                changed = true;
                break;
            }
        }
        if (changed) {
            sender.sendMessage(com.jalveza.plugin.utils.ColorUtils.translate("&c[JalveZa] Command name changes require a SERVER RESTART to take effect."));
        }
    }

    /**
     * Writes a default proxy-config.yml only when none exists. A save failure is logged and not
     * retried.
     */
    private void createProxyConfig() {
        java.io.File proxyConfigFile = new java.io.File(getDataFolder(), "proxy-config.yml");
        if (proxyConfigFile.exists()) {
            // Verbose only
            if (isDebugEnabled()) {
                ConsoleUtil.debug(this, "proxy-config.yml already exists, skipping generation.");
            }
            return;
        }
        org.bukkit.configuration.file.YamlConfiguration config = new org.bukkit.configuration.file.YamlConfiguration();
        config.set("global-chat.enabled", true);
        config.set("global-chat.channel", "jalveza:main");
        config.set("sync-vanish.enabled", true);
        config.set("database.type", "MYSQL");
        config.set("database.mysql.host", "localhost");
        config.set("database.mysql.port", 3306);
        config.set("database.mysql.database", "jalveza");
        config.set("database.mysql.username", "root");
        config.set("database.mysql.password", "");
        config.set("database.mysql.use-ssl", false);
        try {
            config.save(proxyConfigFile);
            ConsoleUtil.info(this, "proxy-config.yml generated for proxy environment.");
        } catch (Exception e) {
            ConsoleUtil.error(this, "Failed to generate proxy-config.yml: " + e.getMessage());
        }
    }

    private void sendStartupBranding() {
        if (!isBrandingEnabled()) return;
        String version = getDescription().getVersion();
        // Anything other than PROXY is shown as BACKEND, in green; PROXY is shown in gold.
        String envType = environmentType == EnvironmentType.PROXY ? "PROXY" : "BACKEND";
        String envColor = environmentType == EnvironmentType.PROXY ? "&6" : "&a";
        String dbStatus;
        // Three outcomes: no manager or an unconfigured one shows "not configured"; otherwise the
        // connection state picks CONNECTED or CONNECTION ERROR.
        if (databaseManager == null) dbStatus = "&7DATABASE NOT CONFIGURED"; else if (!databaseManager.isConfigured()) dbStatus = "&7DATABASE NOT CONFIGURED"; else dbStatus = databaseManager.isConnected() ? "&aCONNECTED" : "&cCONNECTION ERROR";

    var console = Bukkit.getConsoleSender();
    console.sendMessage(ColorUtils.translate("&8--------------------------------------------------"));
    console.sendMessage(ColorUtils.translate("&6  ██████╗ ██████╗  █████╗ ███████╗████████╗██████╗ "));
    console.sendMessage(ColorUtils.translate("&6  ██╔══██╗██╔══██╗██╔══██╗██╔════╝╚══██╔══╝██╔══██╗"));
    console.sendMessage(ColorUtils.translate("&e  \u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2551\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2557   \u2588\u2588\u2551   \u2588\u2588\u2588\u2588\u2588\u2588\u2554\u255d"));
    console.sendMessage(ColorUtils.translate("&e  \u2588\u2588\u2554\u2550\u2550\u2550\u255d \u2588\u2588\u2554\u2550\u2550\u2588\u2588\u2557\u2588\u2588\u2554\u2550\u2550\u2588\u2588\u2551\u255a\u2550\u2550\u2550\u2550\u2588\u2588\u2551   \u2588\u2588\u2551   \u2588\u2588\u2554\u2550\u2550\u2588\u2588\u2557"));
    console.sendMessage(ColorUtils.translate("&6  \u2588\u2588\u2551     \u2588\u2588\u2551  \u2588\u2588\u2551\u2588\u2588\u2551  \u2588\u2588\u2551\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2551   \u2588\u2588\u2551   \u2588\u2588\u2551  \u2588\u2588\u2551"));
    console.sendMessage(ColorUtils.translate("&6  ╚═╝     ╚═╝  ╚═╝╚═╝  ╚═╝╚══════╝   ╚═╝   ╚═╝  ╚═╝"));
    console.sendMessage(ColorUtils.translate("&8                  JalveZa v" + version));
    console.sendMessage(ColorUtils.translate("&8--------------------------------------------------"));
    console.sendMessage(ColorUtils.translate("&7 Environment:&f " + envColor + envType));
    console.sendMessage(ColorUtils.translate("&7 Database:&f " + dbStatus));
    console.sendMessage(ColorUtils.translate("&7 Credits:&f Corvane &7- &fThanks for using JalveZa"));
    console.sendMessage(ColorUtils.translate("&8--------------------------------------------------"));
    }

    /**
     * Envía el estado actual de modo staff de un jugador al proxy (vía plugin message).
     * Se considera que el jugador ya ha sido establecido previamente en StaffManager antes de llamar.
     */
    public void sendStatePluginMessage(org.bukkit.entity.Player player, String type, boolean enabled) {
        // Delegar al método unificado
        syncStaffState(player);
    }
    
    /**
     * Sincroniza el estado de modo staff de un jugador entre servidores.
     */
    public void syncStaffState(org.bukkit.entity.Player player) {
        // Null or offline players are dropped silently. The staff flag sent is whatever
        // StaffManager reports at call time; the type and enabled arguments of
        // sendStatePluginMessage are not used in it.
        if (player == null || !player.isOnline()) return;
        
        // Sincronizar modo staff si el listener está disponible
        if (staffNetworkMessageListener != null) {
            // A null staffManager reports false. Nothing is sent while the network listener is
            // null.
            staffNetworkMessageListener.sendStaffModeUpdate(player, staffManager != null && staffManager.isInStaffMode(player));
        }
    }
    
    /**
     * Broadcast un mensaje a todos los staff con permiso específico (helper method centralizado)
     * 
     * @param permission Permiso requerido (puede ser null para enviar a todos)
     * @param message Mensaje a enviar
     * @param sendToConsole Si enviar también a la consola
     */
    public void broadcastStaffMessage(String permission, String message, boolean sendToConsole) {
        // A null or empty message does nothing.
        if (message == null || message.isEmpty()) return;
        
        for (org.bukkit.entity.Player player : org.bukkit.Bukkit.getOnlinePlayers()) {
            // An empty permission string is treated the same as null, so the message reaches every
            // online player.
            if (permission == null || permission.isEmpty() || player.hasPermission(permission)) {
                player.sendMessage(message);
            }
        }
        
        // The console receives the message once, independent of how many players matched.
        if (sendToConsole) {
            org.bukkit.Bukkit.getConsoleSender().sendMessage(message);
        }
    }
}
