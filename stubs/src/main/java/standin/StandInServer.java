// Stand-in Minecraft server: the in-memory server (plugins, players, console, commands, ticks) behind the Bukkit API.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Nothing here runs by itself: joins, quits, console commands and ticks happen only when the
 * harness calls them, unlike a real server with its own main loop and network connections.
 */
public class StandInServer implements Server {

    /** A plugin message a player sent (to the proxy). */
    public record SentMessage(String channel, byte[] data) {

        /** The fields, decoded best-effort (UTF strings, booleans, ints), e.g. "STAFF_CHAT lobby ...". */
        public String decoded() {
            return PluginMessages.describe(data);
        }
    }

    public static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    public static final String INTERNAL_ERROR = "\u00a7cAn internal error occurred while attempting to perform this command";

    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    static {
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String text = new SimpleFormatter().formatMessage(record);
                String line = "[log] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + text;
                if (Bukkit.getServer() instanceof StandInServer server && server.output != null) {
                    server.output(line);
                } else if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
                    System.err.println(line);
                }
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private final File pluginsDir;
    private final String name;
    private final String version;
    private final StandInConsole console = new StandInConsole(this);
    private final StandInCommandMap commandMap = new StandInCommandMap();
    private final JavaPluginLoader pluginLoader = new JavaPluginLoader(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this, pluginLoader);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInMessenger messenger = new StandInMessenger();
    private final StandInWorld world = new StandInWorld("world");
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StandInPlayer> lastSessions = new ConcurrentHashMap<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private final List<PluginClassLoader> classLoaders = new CopyOnWriteArrayList<>();
    private final List<SentMessage> sentPluginMessages = new CopyOnWriteArrayList<>();
    private volatile Consumer<String> output;
    private volatile double tps = 20.0;
    private volatile boolean stopped;

    /** Name "Paper", version "git-Paper-1 (MC: 1.20.4)". */
    /** Becomes Bukkit's server (replacing any earlier one); plugins live in workDir/plugins. */
    public StandInServer(File workDir, String name, String version) {
        this.pluginsDir = new File(workDir.getAbsoluteFile(), "plugins");
        this.pluginsDir.mkdirs();
        this.name = name;
        this.version = version;
        Bukkit.setServer(this);
    }

    // ---- the harness ----

    /** One line per thing that happens (messages, action bars, opened inventories, plugin messages, logs); colour codes stripped. */
    public void setOutput(Consumer<String> sink) {
        this.output = sink;
    }

    void output(String line) {
        Consumer<String> sink = output;
        if (sink != null) {
            synchronized (this) {
                sink.accept(ChatColor.stripColor(line));
            }
        }
    }

    /** Loads a plugin jar or classes folder: reads plugin.yml, makes the main class in its own loader, calls onLoad. */
    public Plugin loadPlugin(File jarOrClassesDir) {
        File file = jarOrClassesDir.getAbsoluteFile();
        PluginDescriptionFile description = readDescription(file);
        PluginClassLoader loader;
        try {
            loader = new PluginClassLoader(new URL[] {file.toURI().toURL()}, StandInServer.class.getClassLoader());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot use " + file, e);
        }
        classLoaders.add(loader);
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        JavaPlugin plugin;
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | InstantiationException
                | IllegalAccessException e) {
            throw new IllegalStateException("Cannot load main class " + description.getMain() + " of " + file, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("The constructor of " + description.getMain() + " threw", e.getCause());
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        return load(plugin, description, file, loader);
    }

    /** Loads a stand-in plugin class (name, version 1.0, main = the class) from the server's own class path. */
    public Plugin loadBuiltin(String pluginName, Class<? extends JavaPlugin> cls) {
        JavaPlugin plugin;
        try {
            plugin = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
        return load(plugin, new PluginDescriptionFile(pluginName, "1.0", cls.getName()), null, cls.getClassLoader());
    }

    private Plugin load(JavaPlugin plugin, PluginDescriptionFile description, File file, ClassLoader loader) {
        if (pluginManager.getPlugin(description.getName()) != null) {
            throw new IllegalStateException("A plugin named " + description.getName() + " is already loaded");
        }
        pluginLoader.initialize(plugin, description, new File(pluginsDir, description.getName()), file, loader);
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        pluginLoader.loadPlugin(plugin);
        return plugin;
    }

    private static PluginDescriptionFile readDescription(File file) {
        try {
            if (file.isDirectory()) {
                try (InputStream in = new java.io.FileInputStream(new File(file, "plugin.yml"))) {
                    return new PluginDescriptionFile(in);
                }
            }
            try (JarFile jar = new JarFile(file)) {
                ZipEntry entry = jar.getEntry("plugin.yml");
                if (entry == null) {
                    throw new IllegalStateException(file + " has no plugin.yml");
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new PluginDescriptionFile(in);
                }
            }
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalStateException("Cannot read plugin.yml of " + file, e);
        }
    }

    /** Enables every loaded plugin not yet enabled, in load order. */
    public void enablePlugins() {
        for (Plugin plugin : pluginManager.pluginList()) {
            if (!plugin.isEnabled()) {
                pluginManager.enablePlugin(plugin);
            }
        }
    }

    /** Disables plugins in reverse order, cancels tasks, stops the async pool and closes plugin class loaders. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        List<Plugin> plugins = new ArrayList<>(pluginManager.pluginList());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
        scheduler.shutdown();
        online.clear();
        for (PluginClassLoader loader : classLoaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /** A player joins (offline-mode UUID); PlayerJoinEvent, then the join message goes to everyone. */
    public StandInPlayer join(String playerName) {
        UUID id = offlineId(playerName);
        if (online.containsKey(id)) {
            throw new IllegalStateException(playerName + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, playerName, id, lastSessions.get(id));
        online.put(id, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + playerName + " joined the game");
        pluginManager.callEvent(event);
        lastSessions.put(id, player);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) {
            broadcastMessage(event.getJoinMessage());
        }
        return player;
    }

    /** The player leaves: PlayerQuitEvent (still online), then removed and the quit message goes to everyone. */
    public void quit(StandInPlayer player) {
        if (!player.isOnline()) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(player.getUniqueId());
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    /** The console types a command (leading '/' optional): ServerCommandEvent, then dispatch; false if unknown. */
    public boolean consoleCommand(String line) {
        ServerCommandEvent event = new ServerCommandEvent(line.startsWith("/") ? line.substring(1) : line);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return true;
        }
        return dispatchCommand(console, event.getCommand());
    }

    /** Advances n ticks: due sync tasks run on this thread, due async ones are submitted. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
        }
    }

    /** Waits (at most 10 s) for the async tasks that were started; false on timeout. */
    public boolean awaitAsync() {
        boolean done = scheduler.awaitAsync(10_000);
        if (!done) {
            LOGGER.warning("Async tasks still running after 10 s");
        }
        return done;
    }

    /** What Bukkit.getTPS() reports (all three values); 20.0 by default. */
    public void setTps(double tps) {
        this.tps = tps;
    }

    /** A plugin message arrives from the proxy through the player. */
    public void pluginMessage(StandInPlayer via, String channel, byte[] data) {
        messenger.dispatchIncoming(via, channel, data);
    }

    /** Everything the console received, colour codes kept as '§'. */
    public List<String> consoleMessages() {
        return console.messages();
    }

    /** Every Player.sendPluginMessage so far. */
    public List<SentMessage> sentPluginMessages() {
        return sentPluginMessages;
    }

    void recordPluginMessage(StandInPlayer via, String channel, byte[] data) {
        sentPluginMessages.add(new SentMessage(channel, data.clone()));
        output("[plugin message via " + via.getName() + " on " + channel + "] " + PluginMessages.describe(data));
    }

    /** Public, as the plugin reaches it by reflection. */
    public StandInCommandMap getCommandMap() {
        return commandMap;
    }

    public StandInWorld world() {
        return world;
    }

    public StandInPlayer player(String playerName) {
        Player player = getPlayerExact(playerName);
        return (StandInPlayer) player;
    }

    /** The offline-mode UUID of a player name. */
    public static UUID offlineId(String playerName) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
    }

    boolean isOperator(UUID id) {
        return id != null && operators.contains(id);
    }

    void setOperator(UUID id, boolean value) {
        if (value) {
            operators.add(id);
        } else {
            operators.remove(id);
        }
    }

    /** Prints "prefix Title" and "  slot: name" for each filled slot of the view's top inventory (blank-named fillers left out). */
    void printInventory(String prefix, InventoryView view) {
        if (output == null) {
            return;
        }
        StringBuilder lines = new StringBuilder(prefix).append(view.getTitle());
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && !ChatColor.stripColor(describe(item)).isBlank()) {
                lines.append('\n').append("  ").append(slot).append(": ").append(describe(item));
            }
        }
        for (String line : lines.toString().split("\n")) {
            output(line);
        }
    }

    static String describe(ItemStack item) {
        String itemName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName()
                : item.getType().name();
        return itemName + (item.getAmount() != 1 ? " x" + item.getAmount() : "");
    }

    // ---- Server ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getBukkitVersion() {
        // A fixed string here; a real server reads it from the build of its API.
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public double[] getTPS() {
        // All three values are the one set by setTps; Paper reports separate 1, 5 and 15 minute
        // averages of measured tick rates.
        return new double[] {tps, tps, tps};
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            // A snapshot copy; CraftBukkit returns an unmodifiable live view of its player list.
            return List.copyOf(online.values());
        }
    }

    /** Exact name (any case), else the online player whose name starts with it (shortest wins). */
    @Override
    public Player getPlayer(String playerName) {
        Player exact = getPlayerExact(playerName);
        if (exact != null) {
            return exact;
        }
        String lower = playerName.toLowerCase(Locale.ENGLISH);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lower)) {
                int curDelta = player.getName().length() - lower.length();
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String playerName) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(playerName)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) {
            return player;
        }
        StandInPlayer last = lastSessions.get(id);
        return new StandInOfflinePlayer(id, last == null ? null : last.getName());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String playerName) {
        Player player = getPlayerExact(playerName);
        if (player != null) {
            return player;
        }
        for (StandInPlayer last : lastSessions.values()) {
            if (last.getName().equalsIgnoreCase(playerName)) {
                return new StandInOfflinePlayer(last.getUniqueId(), last.getName());
            }
        }
        // An unknown name gets the offline-mode UUID with no profile lookup, whereas a real server
        // in online mode resolves the name through its user cache or a remote profile lookup.
        return new StandInOfflinePlayer(offlineId(playerName), playerName);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    /** Every player and the console get the message; prints one "[broadcast]" line. */
    @Override
    public int broadcastMessage(String message) {
        // Every online player gets the message whatever their permissions; Bukkit's
        // broadcastMessage reaches only senders holding bukkit.broadcast.user.
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            ((StandInPlayer) player).receive(message, false);
            count++;
        }
        console.receive(message, false);
        output("[broadcast] " + message);
        return count;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got "
                    + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    /** Runs the command line (no leading '/') as the sender; an unknown command gets "Unknown command...". */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (CommandException ex) {
            sender.sendMessage(INTERNAL_ERROR);
            LOGGER.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() != null ? ex.getCause() : ex);
            return true;
        }
        sender.sendMessage(UNKNOWN_COMMAND);
        return false;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /** Builds a plugin message from fields: "i:5" an int, "b:true" a boolean, anything else a UTF string. */
    public static byte[] encodePluginMessage(List<String> fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (String field : fields) {
                if (field.startsWith("i:")) {
                    out.writeInt(Integer.parseInt(field.substring(2)));
                } else if (field.startsWith("b:")) {
                    out.writeBoolean(Boolean.parseBoolean(field.substring(2)));
                } else {
                    out.writeUTF(field);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
