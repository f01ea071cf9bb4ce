/*
 * Enforces the rules of staff mode and wires up its hotbar tools. While a player is in staff mode,
 * interactions with the tool items toggle vanish, night vision and freeze. The tools also open
 * other players' inventories or ender chests and teleport the staff member. Block, damage, chest,
 * pressure-plate, command, drop, pickup and inventory events are cancelled according to config
 * flags and the StaffManager state. One piece of state is shared: dropping a staff item records a
 * short window in which both interaction handlers ignore that player, so the cancelled drop does
 * not also fire the held tool.
 */
package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StaffModeListener implements Listener {

    private final JalveZaPlugin plugin;
    /**
     * Shared across calls and used only to pick a random teleport target.
     */
    private final Random random = new Random();

    /**
     * Maps a player's UUID to a time in epoch milliseconds. Until then, entity and block
     * interactions from that player are cancelled. Entries are written only by onDropItem and are
     * overwritten on the next staff-item drop.
     */
    private final Map<UUID, Long> suppressUntil = new HashMap<>();

    public StaffModeListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (!plugin.getStaffManager().isInStaffMode(event.getPlayer()))
            return;
        UUID id = event.getPlayer().getUniqueId();
        Long until = suppressUntil.get(id);
        // A suppressed interaction is cancelled outright, so no tool or chest logic runs for it.
        if (until != null && until > System.currentTimeMillis()) {
            event.setCancelled(true);
            return;
        }
        if (!(event.getRightClicked() instanceof Player))
            return;
        // Entity interactions fire once per hand, so only the main-hand event is handled to keep a
        // tool from firing twice.
        if (event.getHand() != EquipmentSlot.HAND)
            return;

        Player player = event.getPlayer();
        Player target = (Player) event.getRightClicked();
        ItemStack item = player.getInventory().getItemInMainHand();

        // Tools are recognised by display name, so an item without meta can never match one.
        if (item == null || !item.hasItemMeta())
            return;

        // The freeze tool toggles: a frozen target is unfrozen, and otherwise the target is frozen
        // with the staff member's name recorded.
        if (isItem(item, plugin.getStaffManager().getFreezeTool())) {
            event.setCancelled(true);
            if (!plugin.getStaffManager().isFrozen(target)) {
                plugin.getStaffManager().setFrozen(target, true, player.getName());
                player.sendMessage(plugin.getConfigManager().getMessage("freeze.frozen").replace("{target}",
                        target.getName()));
            } else {
                plugin.getStaffManager().setFrozen(target, false);
                player.sendMessage(plugin.getConfigManager().getMessage("freeze.unfrozen").replace("{target}",
                        target.getName()));
            }
        } else if (isItem(item, plugin.getStaffManager().getInspector())) {
            event.setCancelled(true);
            player.openInventory(target.getInventory());
        } else if (isItem(item, plugin.getStaffManager().getEnderChestItem())) {
            event.setCancelled(true);
            player.openInventory(target.getEnderChest());
        }
    }

    /**
     * Handles tool use and then, for the same event, chest opening and physical interactions. A
     * tool click on a container can therefore still reach the chest logic below.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (!plugin.getStaffManager().isInStaffMode(event.getPlayer()))
            return;
        UUID id = event.getPlayer().getUniqueId();
        Long until = suppressUntil.get(id);
        if (until != null && until > System.currentTimeMillis()) {
            event.setCancelled(true);
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        Action action = event.getAction();

        if (item != null && item.hasItemMeta()) {
            if (isItem(item, plugin.getStaffManager().getVanishTool())) {
                // Action names containing RIGHT or LEFT cover all four click actions, so any click
                // toggles, while PHYSICAL (stepping on plates) does not.
                if (action.name().contains("RIGHT") || action.name().contains("LEFT")) {
                    event.setCancelled(true);
                    plugin.getStaffManager().setVanished(player, !plugin.getStaffManager().isVanished(player));
                }
            } else if (isItem(item, plugin.getStaffManager().getNightVisionItem())) {
                if (action.name().contains("RIGHT") || action.name().contains("LEFT")) {
                    event.setCancelled(true);
                    if (player.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
                        player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.nightvision-disabled"));
                    } else {
                        player.addPotionEffect(
                                new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                        player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.nightvision-enabled"));
                    }
                }
            } else if (isItem(item, plugin.getStaffManager().getRandomTp())) {
                if (action.name().contains("RIGHT")) {
                    event.setCancelled(true);
                    // Requires at least 5 online players, the staff member included. Returning
                    // here also skips the container and PHYSICAL checks further down.
                    if (Bukkit.getOnlinePlayers().size() < 5) {
                        player.sendMessage(plugin.getConfigManager().getMessage("random-teleport.no-players") + " (Min 5)");
                        return;
                    }
                    List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
                    // The staff member is removed so they are never picked as their own target.
                    // The target is then chosen uniformly from the rest.
                    players.remove(player);
                    if (players.isEmpty())
                        return;

                    Player target = players.get(random.nextInt(players.size()));
                    player.teleport(target);
                    player.sendMessage(plugin.getConfigManager().getMessage("random-teleport.success")
                            .replace("{target}", target.getName()));
                }
            } else if (isItem(item, plugin.getStaffManager().getCompass())) {
                event.setCancelled(true);
                // Left click moves the player 3 blocks along their look direction. Any exception
                // from the teleport is ignored and the player stays put.
                if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
                    try {
                        player.teleport(player.getLocation().add(player.getLocation().getDirection().multiply(3)));
                    } catch (Exception e) {
                    }
                } else if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                    // Right click finds the first solid block within 100 blocks of sight. The null
                    // argument leaves air as the only see-through block. The player lands one
                    // block above that block's corner.
                    Block block = player.getTargetBlock(null, 100);
                    if (block != null && block.getType() != Material.AIR) {
                        player.teleport(block.getLocation().add(0, 1, 0));
                    }
                }
            }
        }

        if (action == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            Block block = event.getClickedBlock();
            if (block.getState() instanceof Container) {
                // Silent opening wins over can-open-chests. The container's inventory is shown
                // directly while the original interaction is cancelled.
                if (plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.silent-chest-opening")) {
                    event.setCancelled(true);
                    Container container = (Container) block.getState();
                    player.openInventory(container.getInventory());
                    player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.silent-chest"));
                } else if (!plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.can-open-chests")) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.cannot-open-chests"));
                }
            }
        }

        // Cancels pressure plates, tripwires and similar physical triggers for players in staff
        // mode.
        if (action == Action.PHYSICAL) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (!plugin.getStaffManager().isInStaffMode(event.getPlayer()))
            return;

        // The whitelist is on unless the config sets it to false.
        if (!plugin.getConfigManager().getConfig("config").getBoolean("command-whitelist.enabled", true))
            return;

        String message = event.getMessage();
        // Only the first word, lower-cased and still carrying its slash, is compared. "/Tp Steve"
        // becomes "/tp", so whitelist entries must be written as "/tp" to match.
        String command = message.split(" ")[0].toLowerCase();

        List<String> allowed = plugin.getConfigManager().getConfig("config")
                .getStringList("command-whitelist.allowed-commands");

        boolean isAllowed = false;
        for (String s : allowed) {
            if (command.equals(s) || command.startsWith(s + " ")) {
                isAllowed = true;
                break;
            }
        }

        // These three commands stay usable in staff mode whatever the whitelist says.
        if (command.equals("/staff") || command.equals("/jalveza") || command.equals("/mod")) {
            isAllowed = true;
        }

        // Players with the bypass permission may run any command, whether or not it is
        // whitelisted.
        if (!isAllowed && !event.getPlayer().hasPermission("jalveza.bypass.whitelist")) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(plugin.getConfigManager().getMessage("staff-mode.command-blocked"));
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (plugin.getStaffManager().isInStaffMode(event.getPlayer())
                && !plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.can-break-blocks")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // Placing is governed by the same can-break-blocks setting as breaking.
        if (plugin.getStaffManager().isInStaffMode(event.getPlayer())
                && !plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.can-break-blocks")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only damage dealt directly by a player counts here, because projectile damage has the
        // projectile as the damager.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            if (plugin.getStaffManager().isInStaffMode(player)
                    && !plugin.getConfigManager().getConfig("config").getBoolean("staff-mode.can-damage-entities")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        if (!plugin.getStaffManager().isInStaffMode(event.getPlayer()))
            return;
        ItemStack item = event.getItemDrop().getItemStack();
        if (plugin.getStaffManager().isStaffItem(item)) {
            event.setCancelled(true);
            // Briefly ignore interactions so the cancelled drop doesn't trigger the held tool
            suppressUntil.put(event.getPlayer().getUniqueId(), System.currentTimeMillis() + 300);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        // A staff member in staff mode cannot move a staff item, whether it is in the clicked slot
        // or on the cursor.
        if (plugin.getStaffManager().isInStaffMode(player)) {
            ItemStack current = event.getCurrentItem();
            ItemStack cursor = event.getCursor();

            if ((current != null && plugin.getStaffManager().isStaffItem(current)) ||
                (cursor != null && plugin.getStaffManager().isStaffItem(cursor))) {

                event.setCancelled(true);

                String msg = plugin.getConfigManager().getMessage("staff-mode.cannot-move-items");
                if (msg != null && !msg.isEmpty()) {
                    player.sendMessage(msg);
                }

                // Resends the inventory so the client's view of the slot matches the cancelled
                // click.
                player.updateInventory();
                return;
            }
        }

        if (event.getClickedInventory() == null) return;
        // This second check protects a staff-mode holder's tool items when another player has that
        // holder's inventory open and clicks in it.
        if (!(event.getClickedInventory().getHolder() instanceof Player)) return;

        Player holder = (Player) event.getClickedInventory().getHolder();

        if (plugin.getStaffManager().isInStaffMode(holder)) {
            // The holder's own clicks were already handled above, so they are not reported as
            // protected.
            if (holder.equals(player)) return;

            ItemStack item = event.getCurrentItem();
            if (item != null && plugin.getStaffManager().isStaffItem(item)) {
                event.setCancelled(true);
                player.sendMessage(plugin.getConfigManager().getMessage("staff-mode.item-protected"));
            }
        }
    }

    @EventHandler
    public void onPickupItem(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Only vanished staff are stopped from picking up items. Visible staff in staff mode
            // still pick items up normally.
            if (plugin.getStaffManager().isInStaffMode(player) && plugin.getStaffManager().isVanished(player)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Tools match on equal material and equal display name. If either item lacks meta, they never
     * match, whatever their material.
     */
    private boolean isItem(ItemStack item, ItemStack target) {
        if (item == null || target == null)
            return false;
        if (item.getType() != target.getType())
            return false;
        if (item.hasItemMeta() && target.hasItemMeta()) {
            return item.getItemMeta().getDisplayName().equals(target.getItemMeta().getDisplayName());
        }
        return false;
    }
}
