/*
 * Keeps each player's staff state in memory, keyed by UUID: staff mode, vanish, freeze (with the
 * freezing staff member), staff chat and freeze-chat pairings. It also builds the hotbar tool
 * items from the "messages" config. Entering staff mode writes the inventory, armor and game mode
 * to a per-player YAML file under userdata before clearing the inventory and handing out tools,
 * and leaving staff mode reads that file back. Most state changes end with plugin.syncStaffState.
 * The database manager persists the staff, vanish and freeze flags, and applyRemoteStaffState
 * applies flags that come from another server. Each frozen player has a repeating scheduler task
 * whose id is stored so that it can be cancelled later.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StaffManager {

    private final JalveZaPlugin plugin;
    private final Set<UUID> staffMode;
    private final Set<UUID> vanished;
    /**
     * When no online staff member could be resolved the value is null, so being frozen must be
     * tested with containsKey and never with get.
     */
    private final Map<UUID, UUID> frozen; // Frozen Player -> Frozen By Staff (or null)
    /**
     * Holds the Bukkit scheduler task id of each frozen player's repeating reminder, so that
     * stopFreezeTask and cleanup can cancel it.
     */
    private final Map<UUID, Integer> freezeTasks;
    private final Set<UUID> staffChat;
    private final Map<UUID, UUID> watching;
    /**
     * Holds the epoch milliseconds at which staff mode began, read by getStaffModeDuration; a
     * missing entry reads as "0s".
     */
    private final Map<UUID, Long> staffModeStartTime;

    /**
     * setFrozen fills this only when the named staff member is online. Entries are removed either
     * by staff member or by target, and unfreezing does not remove them.
     */
    private final Map<UUID, UUID> staffChatTargets = new HashMap<>(); // Staff -> Frozen Player

    // Items
    private ItemStack compass;
    private ItemStack freezeTool;
    private ItemStack vanishTool;
    private ItemStack inspector;
    private ItemStack randomTp;
    private ItemStack enderChestItem;
    private ItemStack nightVisionItem;

    public StaffManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.staffMode = new HashSet<>();
        this.vanished = new HashSet<>();
        this.frozen = new HashMap<>();
        this.freezeTasks = new HashMap<>();
        this.staffChat = new HashSet<>();
        this.watching = new HashMap<>();
        this.staffModeStartTime = new HashMap<>();

        // The items have to exist before giveStaffItems or isStaffItem read them.
        initItems();
    }

    /**
     * Names and lore come from the "messages" config. A missing name key falls back to the default
     * passed here, and a missing lore list gives empty lore. VersionUtils.getMaterial receives two
     * material names, which differ only for the vanish tool.
     */
    private void initItems() {
        FileConfiguration messages = plugin.getConfigManager().getConfig("messages");

        this.compass = createItem(VersionUtils.getMaterial("COMPASS", "COMPASS"), messages.getString("items.compass.name", "&6&lTeleport"),
                messages.getStringList("items.compass.lore"));

        this.freezeTool = createItem(VersionUtils.getMaterial("BLAZE_ROD", "BLAZE_ROD"), messages.getString("items.freeze.name", "&b&lFreeze"),
                messages.getStringList("items.freeze.lore"));

        this.vanishTool = createItem(VersionUtils.getMaterial("ENDER_EYE", "EYE_OF_ENDER"), messages.getString("items.vanish.name", "&f&lVanish"),
                messages.getStringList("items.vanish.lore"));

        this.inspector = createItem(VersionUtils.getMaterial("CHEST", "CHEST"), messages.getString("items.inspector.name", "&e&lInspector"),
                messages.getStringList("items.inspector.lore"));

        this.randomTp = createItem(VersionUtils.getMaterial("ENDER_PEARL", "ENDER_PEARL"),
                messages.getString("items.random-tp.name", "&d&lRandom TP"),
                messages.getStringList("items.random-tp.lore"));

        this.enderChestItem = createItem(VersionUtils.getMaterial("ENDER_CHEST", "ENDER_CHEST"),
                messages.getString("items.enderchest.name", "&5&lEnder Chest"),
                messages.getStringList("items.enderchest.lore"));

        this.nightVisionItem = createItem(VersionUtils.getMaterial("POTION", "POTION"),
                messages.getString("items.nightvision.name", "&9&lNight Vision"),
                messages.getStringList("items.nightvision.lore"));

    }

    /**
     * Colour codes are translated in the name and in every lore line, and a null lore list becomes
     * an empty lore list.
     */
    private ItemStack createItem(Material material, String name, java.util.List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ColorUtils.translate(name));

        java.util.List<String> coloredLore = new ArrayList<>();
        if (lore != null) {
            for (String line : lore) {
                coloredLore.add(ColorUtils.translate(line));
            }
        }
        meta.setLore(coloredLore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Rebuilding the items changes their display names for new hand-outs only. Tools already in
     * inventories keep their old names, so isStaffItem stops matching them if the name changed.
     */
    public void reload() {
        initItems();
    }

    public ItemStack getCompass() {
        return compass;
    }

    public ItemStack getFreezeTool() {
        return freezeTool;
    }

    public ItemStack getVanishTool() {
        return vanishTool;
    }

    public ItemStack getInspector() {
        return inspector;
    }

    public ItemStack getRandomTp() {
        return randomTp;
    }

    public ItemStack getEnderChestItem() {
        return enderChestItem;
    }

    public ItemStack getNightVisionItem() {
        return nightVisionItem;
    }

    // Staff Mode
    public boolean isInStaffMode(Player player) {
        return staffMode.contains(player.getUniqueId());
    }

    /**
     * The early return stops a second call from saving the staff tools over the stored real
     * inventory. saveInventory must run before the clear, or the saved file would hold an empty
     * inventory.
     */
    public void enableStaffMode(Player player) {
        if (isInStaffMode(player))
            return;

        saveInventory(player);

        player.getInventory().clear();
        // Passing null clears all armor slots.
        player.getInventory().setArmorContents(null);

        giveStaffItems(player);

        staffMode.add(player.getUniqueId());
        staffModeStartTime.put(player.getUniqueId(), System.currentTimeMillis());

        // Gamemode logic
        if (plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.auto-spectator", false)) {
            player.setGameMode(GameMode.SPECTATOR);
        } else {
            player.setGameMode(GameMode.CREATIVE);
            player.setAllowFlight(true);
        }

        // Auto vanish
        if (!isVanished(player)) {
            // Vanishing silently means the player sees only the staff-mode message, not the vanish
            // one as well.
            setVanished(player, true, true);
        }

        if (plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.auto-nightvision", true)) {
            // The effect lasts Integer.MAX_VALUE ticks at amplifier 0 (level I), with ambient and
            // particles both off.
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
        }

        player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.enabled"));
        VersionUtils.sendActionBar(player, "§aStaff Mode: ON");
        // The sync runs last, after every local change has been made.
        plugin.syncStaffState(player);
    }

    /**
     * Does nothing when the player is not in staff mode.
     */
    public void disableStaffMode(Player player) {
        if (!isInStaffMode(player))
            return;

        // The tools are cleared before restoring, so that none remain in slots the saved inventory
        // leaves empty.
        player.getInventory().clear();
        // restoreInventory also sets the game mode from the file (SURVIVAL if there is none), so
        // the flight check below sees the restored mode.
        restoreInventory(player);

        staffMode.remove(player.getUniqueId());
        staffModeStartTime.remove(player.getUniqueId());
        // Only non-creative, non-spectator modes lose flight, because those two modes keep flight
        // as part of the game mode.
        if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
            player.setAllowFlight(false);
            player.setFlying(false);
        }

        // The player is unvanished even if they were already vanished before entering staff mode.
        if (isVanished(player)) {
            setVanished(player, false, true);
        }

        // Night vision is removed whether or not staff mode added it.
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);

        player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.disabled"));
        plugin.syncStaffState(player);
    }

    /**
     * Slot layout: 0 random TP, 1 freeze, 3 ender chest, 4 vanish, 5 inspector, 7 night vision and
     * 8 compass; slots 2 and 6 are left as they are.
     */
    public void giveStaffItems(Player player) {
        if (randomTp != null)
            player.getInventory().setItem(0, randomTp);
        if (freezeTool != null)
            player.getInventory().setItem(1, freezeTool);
        if (enderChestItem != null)
            player.getInventory().setItem(3, enderChestItem);
        if (vanishTool != null)
            player.getInventory().setItem(4, vanishTool);
        if (inspector != null)
            player.getInventory().setItem(5, inspector);

        if (nightVisionItem != null)
            player.getInventory().setItem(7, nightVisionItem);

        if (compass != null)
            player.getInventory().setItem(8, compass);
    }

    /**
     * Matching is by display name only, so any item that carries one of these coloured names
     * counts as a staff item, whatever its material or lore. Null items and items without meta
     * never match.
     */
    public boolean isStaffItem(ItemStack item) {
        if (item == null || !item.hasItemMeta())
            return false;

        String name = item.getItemMeta().getDisplayName();
        return (freezeTool != null && name.equals(freezeTool.getItemMeta().getDisplayName())) ||
                (inspector != null && name.equals(inspector.getItemMeta().getDisplayName())) ||
                (vanishTool != null && name.equals(vanishTool.getItemMeta().getDisplayName())) ||
                (randomTp != null && name.equals(randomTp.getItemMeta().getDisplayName())) ||
                (enderChestItem != null && name.equals(enderChestItem.getItemMeta().getDisplayName())) ||
                (nightVisionItem != null && name.equals(nightVisionItem.getItemMeta().getDisplayName())) ||
                (compass != null && name.equals(compass.getItemMeta().getDisplayName()));
    }

    /**
     * Only the set changes here: no inventory, game mode, start time or sync, unlike
     * enableStaffMode and disableStaffMode.
     */
    public void setStaffMode(Player player, boolean enabled) {
        if (enabled) {
            staffMode.add(player.getUniqueId());
        } else {
            staffMode.remove(player.getUniqueId());
        }
    }

    // Staff Chat
    public boolean isStaffChat(Player player) {
        return staffChat.contains(player.getUniqueId());
    }

    /**
     * The confirmation message is sent on every call, even when the state does not change.
     */
    public void setStaffChat(Player player, boolean enabled) {
        if (enabled) {
            staffChat.add(player.getUniqueId());
            player.sendMessage(plugin.getConfigManager().getMessage("staff-chat.enabled"));
        } else {
            staffChat.remove(player.getUniqueId());
            player.sendMessage(plugin.getConfigManager().getMessage("staff-chat.disabled"));
        }
    }

    public void toggleStaffChat(Player player) {
        setStaffChat(player, !isStaffChat(player));
    }

    /**
     * The local copy is fully formatted here, while the network copy is the raw message, which the
     * receiving server formats through relayStaffChat.
     */
    public void sendStaffChatMessage(Player player, String message) {
        String format = plugin.getConfigManager().getMessage("staff-chat.format");

        // Get rank prefix from the dependency manager
        String rankPrefix = plugin.getDependencyManager().getPrefix(player);

        String finalMessage = format
                .replace("{player}", player.getName())
                .replace("{rank_prefix}", rankPrefix)
                .replace("{prefix}", plugin.getConfigManager().getConfig("config").getString("general.prefix", ""))
                .replace("{message}", message);

        // This conversion runs after substitution, so an '&' in the player's name or message also
        // becomes a colour code.
        finalMessage = finalMessage.replace("&", "§");

        // 1. Send to local staff
        plugin.broadcastStaffMessage("jalveza.chat", finalMessage, true);

        // 2. Send to other proxy servers
        if (plugin.getStaffNetworkMessageListener() != null) {
            // The unformatted message is sent, not finalMessage.
            plugin.getStaffNetworkMessageListener().sendStaffChat(player, message);
        }
    }

    /**
     * Relays a staff chat message from another server.
     */
    public void relayStaffChat(String playerName, String message, String originServer) {
        // The rank prefix is left blank because only the sender's name is known here. With an
        // origin server such as "hub", the line becomes "[hub] " followed by the formatted text.
        String format = plugin.getConfigManager().getMessage("staff-chat.format");

        String finalMessage = format
                .replace("{player}", playerName)
                .replace("{rank_prefix}", "")
                .replace("{prefix}", plugin.getConfigManager().getConfig("config").getString("general.prefix", ""))
                .replace("{message}", message)
                .replace("&", "§");

        if (originServer != null && !originServer.isEmpty()) {
            finalMessage = "[" + originServer + "] " + finalMessage;
        }

        plugin.broadcastStaffMessage("jalveza.chat", finalMessage, true);
    }

    // Vanish
    public boolean isVanished(Player player) {
        return vanished.contains(player.getUniqueId());
    }

    public void setVanished(Player player, boolean enabled) {
        setVanished(player, enabled, false);
    }

    /**
     * When enabling, the player is hidden from every online player except holders of
     * jalveza.vanish.view. If the vanished player has jalveza.vanish.total, the viewers are hidden
     * from too. Only players online at this moment are affected, and refreshVanish re-applies the
     * rule later. Disabling shows the player to everyone online. Both branches end with a sync.
     */
    public void setVanished(Player player, boolean enabled, boolean silent) {
        if (enabled) {
            vanished.add(player.getUniqueId());

            // Hide from all players
            boolean total = player.hasPermission("jalveza.vanish.total");
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                if (!total && p.hasPermission("jalveza.vanish.view"))
                    continue;
                p.hidePlayer(plugin, player);
            }

            if (!silent)
                player.sendMessage(plugin.getConfigManager().getMessage("vanish.enabled"));
        } else {
            vanished.remove(player.getUniqueId());

            // Show to all players
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                p.showPlayer(plugin, player);
            }

            if (!silent)
                player.sendMessage(plugin.getConfigManager().getMessage("vanish.disabled"));
        }
        plugin.syncStaffState(player);
    }

    // Freeze
    public boolean isFrozen(Player player) {
        return frozen.containsKey(player.getUniqueId());
    }

    public UUID getFreezer(Player player) {
        return frozen.get(player.getUniqueId());
    }

    public void setFrozen(Player player, boolean enabled) {
        setFrozen(player, enabled, null);
    }

    /**
     * The staff name is resolved through Bukkit.getPlayer. If that player is online, they become
     * the recorded freezer and are paired for freeze chat; otherwise the freezer stays null.
     * Freezing an already frozen player replaces the freezer and restarts the reminder task.
     */
    public void setFrozen(Player player, boolean enabled, String staffName) {

        if (enabled) {
            UUID staffUUID = null;
            if (staffName != null) {
                Player staff = Bukkit.getPlayer(staffName);
                if (staff != null) {
                    staffUUID = staff.getUniqueId();
                    staffChatTargets.put(staffUUID, player.getUniqueId());
                    staff.sendMessage(
                            ColorUtils.translate("&aYou have entered the frozen chat with &e" + player.getName()));
                }
            }
            frozen.put(player.getUniqueId(), staffUUID);

            // Handle gamemode requirements for freeze
            if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
                if (player.isFlying())
                    player.setFlying(false);
                player.setAllowFlight(false);
            }

            // The staff name is passed even when that player is offline, because the reminder text
            // uses it.
            startFreezeTask(player, staffName);
        } else {
            frozen.remove(player.getUniqueId());
            stopFreezeTask(player);

            player.sendMessage(plugin.getConfigManager().getMessage("freeze.target-unfrozen"));
        }
        plugin.syncStaffState(player);
    }

    /**
     * The task runs on the main thread, first immediately and then every 200 ticks (10 seconds at
     * 20 TPS). It cancels itself once the player is offline or no longer in the frozen map.
     */
    private void startFreezeTask(Player player, String staffName) {
        // Cancelling first keeps each player to a single reminder task when freeze is applied
        // twice.
        stopFreezeTask(player); // Ensure no existing task

        int taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!player.isOnline() || !isFrozen(player)) {
                stopFreezeTask(player);
                return;
            }

            // Without a staff name, the reminder shows "Staff".
            String name = (staffName != null) ? staffName : "Staff";
            String msg = plugin.getConfigManager().getMessage("freeze.discord-message")
                    .replace("{staff}", name);

            player.sendMessage(msg);

        }, 0L, 200L); // Every 10 seconds

        freezeTasks.put(player.getUniqueId(), taskId);
    }

    /**
     * Does nothing when the player has no recorded task.
     */
    private void stopFreezeTask(Player player) {
        if (freezeTasks.containsKey(player.getUniqueId())) {
            Bukkit.getScheduler().cancelTask(freezeTasks.get(player.getUniqueId()));
            freezeTasks.remove(player.getUniqueId());
        }
    }

    /**
     * Returns the live set, so changes made by callers alter the state directly.
     */
    public Set<UUID> getStaffMode() {
        return staffMode;
    }

    public UUID getStaffChatTarget(Player staff) {
        return staffChatTargets.get(staff.getUniqueId());
    }

    public void removeStaffChatTarget(Player staff) {
        staffChatTargets.remove(staff.getUniqueId());
    }

    /**
     * Every pairing whose target is this UUID is removed, and each staff member who is still
     * online is told that the chat closed.
     */
    public void removeStaffChatTargetForTarget(UUID target) {
        staffChatTargets.entrySet().removeIf(entry -> {
            if (entry.getValue().equals(target)) {
                Player staff = Bukkit.getPlayer(entry.getKey());
                if (staff != null) {
                    staff.sendMessage(ColorUtils.translate("&cThe player you were chatting with has left. Chat closed."));
                }
                return true;
            }
            return false;
        });
    }

    public Set<UUID> getVanished() {
        return vanished;
    }

    /**
     * Returns a live key view. Removing from it unfreezes the player without cancelling the task,
     * which then stops itself on its next run.
     */
    public Set<UUID> getFrozen() {
        return frozen.keySet();
    }

    // Data Management
    public void loadPlayer(UUID uuid) {
        // The UUID is passed on as a string together with this manager.
        plugin.getDatabaseManager().loadPlayerData(uuid.toString(), this);
    }

    /**
     * Clears only the start time, the freeze and its task, and the watch entry. Staff mode,
     * vanish, staff chat and freeze-chat pairings stay in memory.
     */
    public void cleanup(UUID uuid) {
        staffModeStartTime.remove(uuid);
        frozen.remove(uuid);
        if (freezeTasks.containsKey(uuid)) {
            Bukkit.getScheduler().cancelTask(freezeTasks.get(uuid));
            freezeTasks.remove(uuid);
        }
        watching.remove(uuid);
    }

    public void restoreStaffMode(Player player) {
        restoreStaffMode(player, true);
    }

    /**
     * Re-applies the tools and creative flight without saving the inventory first, so callers must
     * save beforehand, as applyRemoteStaffState does. Unlike enableStaffMode, this ignores
     * auto-spectator and does not add night vision.
     */
    public void restoreStaffMode(Player player, boolean silent) {
        if (!isInStaffMode(player)) return;
        
        // Ensure items and state are correct
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        giveStaffItems(player);

        player.setGameMode(GameMode.CREATIVE);
        player.setAllowFlight(true);

        if (isVanished(player)) {
            refreshVanish(player, silent);
        }

        // Only send message if not silent
        if (!silent) {
            player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.enabled"));
        }
    }

    /**
     * Staff mode, vanish and freeze are applied in that order, and the remote flags are then saved
     * together with the source server. Because disableStaffMode unvanishes the player, the vanish
     * step can vanish them again right after. Vanish is refreshed rather than set, so this path
     * adds no sync of its own beyond disableStaffMode's.
     */
    public void applyRemoteStaffState(Player player, boolean remoteStaffMode, boolean remoteVanish, boolean remoteFreeze, String sourceServer) {
        java.util.UUID uuid = player.getUniqueId();

        // Apply staff mode
        if (remoteStaffMode) {
            // As in enableStaffMode, the inventory is saved before restoreStaffMode clears it.
            if (!isInStaffMode(player)) saveInventory(player);
            staffMode.add(uuid);
            // An existing start time is kept, so the duration counts from the first entry.
            staffModeStartTime.putIfAbsent(uuid, System.currentTimeMillis());
            restoreStaffMode(player, true);
        } else {
            if (isInStaffMode(player)) {
                // The full disable restores the inventory, unvanishes the player silently and
                // syncs state.
                disableStaffMode(player);
            } else {
                staffMode.remove(uuid);
            }
            staffModeStartTime.remove(uuid);
        }

        // Apply vanish
        if (remoteVanish) {
            vanished.add(uuid);
            // Adding to the set first lets refreshVanish pass its membership check and hide the
            // player.
            refreshVanish(player, true);
        } else {
            if (isVanished(player)) {
                setVanished(player, false, true);
            } else {
                vanished.remove(uuid);
            }
        }

        // Apply freeze
        if (remoteFreeze) {
            // The player is marked frozen without a reminder task, and any freezer already
            // recorded is kept.
            frozen.putIfAbsent(uuid, null);
        } else {
            frozen.remove(uuid);
            stopFreezeTask(player);
        }
        
        // Finalize by saving the state to DB
        plugin.getDatabaseManager().savePlayerDataAsync(uuid.toString(), remoteStaffMode, remoteVanish, remoteFreeze, sourceServer);
    }

    public void refreshVanish(Player player) {
        refreshVanish(player, true);
    }

    /**
     * Applies the same hiding rule as setVanished and does nothing for a player who is not
     * vanished. It only ever hides, so a player who has lost a view permission is not shown again
     * here.
     */
    public void refreshVanish(Player player, boolean silent) {
        if (!isVanished(player))
            return;

        boolean total = player.hasPermission("jalveza.vanish.total");
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            if (!total && p.hasPermission("jalveza.vanish.view"))
                continue;
            p.hidePlayer(plugin, player);
        }

        if (!silent) {
            player.sendMessage(plugin.getConfigManager().getMessage("vanish.enabled"));
        }
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, so "1h 2m 5s"; 59,999 ms gives "59s".
     */
    public String getStaffModeDuration(Player player) {
        if (!staffModeStartTime.containsKey(player.getUniqueId()))
            return "0s";

        long startTime = staffModeStartTime.get(player.getUniqueId());
        long durationMillis = System.currentTimeMillis() - startTime;

        long seconds = durationMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0)
            return String.format("%dh %dm %ds", hours, minutes % 60, seconds % 60);
        if (minutes > 0)
            return String.format("%dm %ds", minutes, seconds % 60);
        return seconds + "s";
    }

    public void savePlayer(UUID uuid) {
        // The flags are read from the in-memory state at the moment of the call.
        plugin.getDatabaseManager().savePlayerData(uuid.toString(), staffMode.contains(uuid), vanished.contains(uuid), frozen.containsKey(uuid));
    }

    public void savePlayerAsync(UUID uuid) {
        // Takes the same three flags as savePlayer but goes through savePlayerDataAsync.
        plugin.getDatabaseManager().savePlayerDataAsync(uuid.toString(), staffMode.contains(uuid), vanished.contains(uuid), frozen.containsKey(uuid));
    }

    /**
     * Only players who are online are saved.
     */
    public void saveAll() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            savePlayer(player.getUniqueId());
        }
    }

    // Inventory Management
    private void saveInventory(Player player) {
        // The file is userdata/<uuid>.yml inside the plugin's data folder.
        File userFile = new File(plugin.getDataFolder(), "userdata/" + player.getUniqueId() + ".yml");
        if (!userFile.getParentFile().exists()) {
            userFile.getParentFile().mkdirs();
        }

        // Loading the existing file first keeps any other keys in it; only the three below are
        // overwritten.
        FileConfiguration config = YamlConfiguration.loadConfiguration(userFile);

        // Empty slots are stored as nulls, so slot positions survive the round trip.
        config.set("inventory", player.getInventory().getContents());
        config.set("armor", player.getInventory().getArmorContents());
        config.set("gamemode", player.getGameMode().name());
        try {
            config.save(userFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no file, the game mode falls back to SURVIVAL and the inventory is left as the caller
     * left it. The file is not deleted after a restore.
     */
    private void restoreInventory(Player player) {
        File userFile = new File(plugin.getDataFolder(), "userdata/" + player.getUniqueId() + ".yml");
        if (!userFile.exists()) {
            player.setGameMode(GameMode.SURVIVAL);
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(userFile);

        java.util.List<?> inventoryList = config.getList("inventory");
        if (inventoryList != null) {
            ItemStack[] contents = inventoryList.toArray(new ItemStack[0]);
            player.getInventory().setContents(contents);
        }

        java.util.List<?> armorList = config.getList("armor");
        if (armorList != null) {
            ItemStack[] armor = armorList.toArray(new ItemStack[0]);
            player.getInventory().setArmorContents(armor);
        }

        String gamemodeName = config.getString("gamemode");
        if (gamemodeName != null) {
            try {
                player.setGameMode(GameMode.valueOf(gamemodeName));
            } catch (IllegalArgumentException e) {
                // An unknown stored mode name also falls back to SURVIVAL.
                player.setGameMode(GameMode.SURVIVAL);
            }
        } else {
            player.setGameMode(GameMode.SURVIVAL);
        }
    }
}
