// Stand-in Minecraft server: an online player, with methods that act as the person playing would.
package standin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInPlayerInventory inventory;
    private final StandInInventory enderChest;
    private final StandInView defaultView;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Map<UUID, Set<Plugin>> hidden = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean allowFlight;
    private volatile boolean flying;
    private volatile Location location;
    private volatile StandInView openView;
    private volatile ItemStack cursor;
    private volatile String lastActionBar;

    /** A new session; what the server keeps for a player (inventories, game mode, place, permissions) comes from the last one. */
    StandInPlayer(StandInServer server, String name, UUID id, StandInPlayer lastSession) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.inventory = new StandInPlayerInventory(this);
        this.enderChest = new StandInInventory(this, InventoryType.ENDER_CHEST, 27, null);
        this.defaultView = new StandInView(inventory, inventory, this, InventoryType.CRAFTING.getDefaultTitle());
        this.location = server.world().getSpawnLocation();
        if (lastSession != null) {
            inventory.setContents(lastSession.inventory.getContents());
            inventory.setHeldItemSlot(lastSession.inventory.getHeldItemSlot());
            enderChest.setContents(lastSession.enderChest.getContents());
            permissions.putAll(lastSession.permissions);
            effects.putAll(lastSession.effects);
            gameMode = lastSession.gameMode;
            allowFlight = lastSession.allowFlight;
            flying = lastSession.flying;
            location = lastSession.location.clone();
        }
    }

    // ---- what the stand-in records ----

    /** Every chat message received, colour codes kept as '§' (components as legacy text). */
    public List<String> messages() {
        return messages;
    }

    /** Every action bar received. */
    public List<String> actionBars() {
        return actionBars;
    }

    /** Gives (true) or denies (false) a permission; an explicit value wins over op. */
    public void addPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    void receive(String message, boolean print) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            messages.add(line);
            if (print) {
                server.output("[" + name + "] " + line);
            }
        }
    }

    void actionBar(String text) {
        actionBars.add(text);
        if (!text.equals(lastActionBar)) {
            server.output("[" + name + " action bar] " + text);
        }
        lastActionBar = text;
    }

    // ---- acting as the player ----

    /** Types a command (leading '/' optional): PlayerCommandPreprocessEvent, then dispatch; false if unknown. */
    public boolean command(String line) {
        String message = line.startsWith("/") ? line : "/" + line;
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return true;
        }
        String command = event.getMessage();
        return server.dispatchCommand(event.getPlayer(), command.startsWith("/") ? command.substring(1) : command);
    }

    /** Clicks a raw slot of the open view (top inventory first, then the player's: 9-35 main, then hotbar 0-8). */
    public boolean click(int rawSlot, ClickType type) {
        StandInView view = (StandInView) getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (getOpenInventory() == view) {
            applyClick(view, rawSlot, type);
        }
        return true;
    }

    private void applyClick(StandInView view, int rawSlot, ClickType type) {
        Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null) {
            if (type == ClickType.LEFT || type == ClickType.RIGHT) {
                cursor = null;
            }
            return;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack current = clicked.getItem(slot);
        switch (type) {
            case LEFT, RIGHT, DOUBLE_CLICK -> {
                ItemStack held = cursor;
                if (held == null) {
                    cursor = current;
                    clicked.setItem(slot, null);
                } else if (current == null) {
                    clicked.setItem(slot, held);
                    cursor = null;
                } else if (current.isSimilar(held)) {
                    int moved = Math.min(held.getAmount(), current.getMaxStackSize() - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    held.setAmount(held.getAmount() - moved);
                    cursor = held.getAmount() > 0 ? held : null;
                } else {
                    clicked.setItem(slot, held);
                    cursor = current;
                }
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                if (current != null && other != clicked) {
                    Map<Integer, ItemStack> left = other.addItem(current.clone());
                    clicked.setItem(slot, left.isEmpty() ? null : left.get(0));
                }
            }
            case DROP -> {
                if (current != null) {
                    current.setAmount(current.getAmount() - 1);
                    if (current.getAmount() <= 0) {
                        clicked.setItem(slot, null);
                    }
                }
            }
            case CONTROL_DROP -> clicked.setItem(slot, null);
            default -> {
                // no item movement for other click types
            }
        }
    }

    /** Uses the held item on the air or a block (null for air); an uncancelled right click opens a container. */
    public boolean use(Action action, Block clicked) {
        ItemStack held = inventory.getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, held.getType().isAir() ? null : held, clicked);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (action == Action.RIGHT_CLICK_BLOCK && clicked != null) {
            if (clicked.getState() instanceof Container container) {
                openInventory(container.getInventory());
            } else if (clicked.getType() == Material.ENDER_CHEST) {
                openInventory(enderChest);
            }
        }
        return true;
    }

    /** Right-clicks another player with the main hand. */
    public boolean interact(Player target) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(this, target, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /** Hits another player. */
    public boolean attack(Player target) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, target);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /** Breaks the block; it becomes air unless the event is cancelled. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        block.setType(Material.AIR);
        return true;
    }

    /** Places the block (already of its new type); a cancelled event turns it back to air. */
    public boolean placeBlock(Block block) {
        BlockPlaceEvent event = new BlockPlaceEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
            return false;
        }
        return true;
    }

    /** Drops the stack in the slot; it leaves the inventory unless the event is cancelled. */
    public boolean drop(int slot) {
        ItemStack item = inventory.getItem(slot);
        if (item == null) {
            return false;
        }
        PlayerDropItemEvent event = new PlayerDropItemEvent(this, new StandInItem(location, item.clone()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        inventory.setItem(slot, null);
        return true;
    }

    /** Picks up an item from the ground; it goes into the inventory unless the event is cancelled. */
    public boolean pickup(ItemStack item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        inventory.addItem(item.clone());
        return true;
    }

    /** Walks to the position (same world, same facing); a cancelled PlayerMoveEvent keeps the player where it was. */
    public boolean moveTo(double x, double y, double z) {
        Location from = location.clone();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(this, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            location = from;
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    // ---- CommandSender ----

    @Override
    public void sendMessage(String message) {
        receive(message, true);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase(Locale.ROOT));
        // A permission with no explicit value falls back to op status alone; Bukkit does that only
        // for unregistered permissions and otherwise applies the registered default, so a
        // permission whose default is true is held by a non-op there but not here.
        return value != null ? value : isOp();
    }

    @Override
    public boolean isOp() {
        return server.isOperator(id);
    }

    @Override
    public void setOp(boolean value) {
        server.setOperator(id, value);
    }

    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            receive(Components.legacy(components), true);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) {
                actionBar(Components.legacy(components));
            } else {
                sendMessage(components);
            }
        }
    };

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    // ---- Player ----

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** Chats (a message starting with '/' is a command): AsyncPlayerChatEvent, then the formatted line to each recipient and the console. */
    @Override
    public void chat(String message) {
        if (message.startsWith("/")) {
            command(message);
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message, recipients);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
        server.getConsoleSender().sendMessage(line);
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != null && !player.getUniqueId().equals(id)) {
            hidden.computeIfAbsent(player.getUniqueId(), key -> ConcurrentHashMap.newKeySet()).add(plugin);
        }
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        if (player == null) {
            return;
        }
        Set<Plugin> by = hidden.get(player.getUniqueId());
        if (by != null) {
            by.remove(plugin);
            if (by.isEmpty()) {
                hidden.remove(player.getUniqueId());
            }
        }
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.containsKey(player.getUniqueId());
    }

    @Override
    public int getPing() {
        // Fixed at zero, where Bukkit reports the measured latency of the connection.
        return 0;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) {
            flying = false;
        }
        allowFlight = flight;
    }

    /**
     * Empty here, since nothing is sent to a client; on a Bukkit server this resends the whole
     * inventory to the player.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.recordPluginMessage(this, channel, message);
    }

    // ---- OfflinePlayer ----

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    // ---- Entity, LivingEntity, HumanEntity ----

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location destination) {
        // The location is set at once and true is returned; Bukkit fires a PlayerTeleportEvent
        // first and returns false if a listener cancels it.
        location = destination.clone();
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.25);
        StandInWorld world = (StandInWorld) eye.getWorld();
        Location at = eye.clone();
        for (int i = 0; i < maxDistance * 4; i++) {
            at.add(step);
            int x = at.getBlockX();
            int y = at.getBlockY();
            int z = at.getBlockZ();
            // Only solid blocks stop the ray here, so with a null set water or grass is passed
            // through, whereas Bukkit then treats only air as transparent; the ray is also sampled
            // every quarter block, so with maxDistance 5 it takes 20 steps of 0.25.
            if (world.isSolid(x, y, z) && (transparent == null || !transparent.contains(world.blockAt(x, y, z).getType()))) {
                return world.blockAt(x, y, z);
            }
        }
        return world.blockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ());
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    /** Opens the inventory (closing any open one) and prints its title and filled slots. */
    @Override
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            closeView();
        }
        String title = top instanceof StandInInventory own ? own.getTitle() : top.getType().getDefaultTitle();
        // No InventoryOpenEvent is fired here, so no listener can stop the view from opening,
        // unlike Bukkit, where a cancelled open event leaves the inventory closed and returns
        // null.
        StandInView view = new StandInView(top, inventory, this, title);
        openView = view;
        server.printInventory("[" + name + " opens] ", view);
        return view;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            closeView();
        }
    }

    private void closeView() {
        StandInView view = openView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view) {
            openView = null;
        }
        ItemStack held = cursor;
        if (held != null) {
            cursor = null;
            inventory.addItem(held);
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        StandInView view = openView;
        return view != null ? view : defaultView;
    }

    @Override
    public ItemStack getItemOnCursor() {
        ItemStack held = cursor;
        return held == null ? new ItemStack(Material.AIR, 0) : held;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** Creative and spectator allow flight; survival and adventure take it away (as vanilla does). */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("GameMode cannot be null");
        }
        // The mode changes without a PlayerGameModeChangeEvent, which Bukkit fires first and lets
        // a listener cancel.
        gameMode = mode;
        setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
        if (mode == GameMode.SPECTATOR) {
            flying = true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StandInPlayer) {
            return o == this;
        }
        return o instanceof org.bukkit.OfflinePlayer other && id.equals(other.getUniqueId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
