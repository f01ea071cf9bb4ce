/*
 * Powers the click-driven staff menus: a staff list, an online player list and a per-player detail
 * menu. Each drag or click event rebuilds the three expected titles from config and compares them
 * with the open view's title. A match cancels the event so items stay put, and a click is then
 * routed to the handler for that menu. The handlers read the clicked skull or the title to find an
 * online target player. They then reopen menus through the shared StaffMenuBuilder or act on that
 * player through commands, teleports or inventory views.
 */
package com.jalveza.plugin.listeners;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.StaffMenuBuilder;
import com.jalveza.plugin.utils.VersionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Holds no per-player state. Each menu is recognised purely by its view title, so titles are
 * re-read from config on every event and config reloads take effect on the next click.
 */
public class StaffMenuListener implements Listener {

    private final JalveZaPlugin plugin;
    private final StaffMenuBuilder menuBuilder;

    public StaffMenuListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
        // One builder is reused for every menu this listener reopens: the detail, staff list and
        // player list menus.
        this.menuBuilder = new StaffMenuBuilder(plugin);
    }

    /**
     * Cancels drags inside any of the three menus, so items cannot be spread into or out of them.
     * The title matching is the same as in onInventoryClick and must be kept in step with it.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        String title = event.getView().getTitle();

        // The prefix is only colour-converted here so it can be compared with the other titles.
        // With a default such as "&6&lStaff Online", & becomes §, giving "§6§lStaff Online".
        String prefix = plugin.getConfigManager().getConfig("config").getString("general.prefix", "&8[&6CraftersStaff&8]").replace("&", "§");

        String staffListTitle = plugin.getConfigManager().getConfig("menus/staff_list").getString("menu-title", "&6&lStaff Online").replace("&", "§");
        // A configured title that begins with the general prefix has it cut out and the rest
        // trimmed. The view title is then matched against the bare remainder.
        if (staffListTitle.startsWith(prefix))
            staffListTitle = staffListTitle.replace(prefix, "").trim();

        // The bracketed tag literal is also removed wherever it appears. This keeps the comparison
        // consistent with how the titles are matched.
        staffListTitle = staffListTitle.replace("[JalveZa]", "").trim();

        String playerListTitle = plugin.getConfigManager().getConfig("menus/player_list").getString("menu-title", "&6&lOnline Players").replace("&", "§");
        if (playerListTitle.startsWith(prefix))
            playerListTitle = playerListTitle.replace(prefix, "").trim();

        playerListTitle = playerListTitle.replace("[JalveZa]", "").trim();

        String detailTitleFormat = plugin.getConfigManager().getConfig("menus/staff_detail").getString("menu-title", "&6&lDetails of %player%");
        // Only the text before %player% is used, so any detail menu whose title begins with it
        // matches regardless of the player name that follows.
        String[] detailParts = detailTitleFormat.split("%player%");
        String detailPrefix = ColorUtils.translate(detailParts[0]);
        if (detailPrefix.startsWith(prefix))
            detailPrefix = detailPrefix.replace(prefix, "").trim();
        detailPrefix = detailPrefix.replace("[JalveZa]", "").trim();

        // The player list and staff list need an exact title match, while the detail menu only
        // needs a matching start.
        if (title.equals(playerListTitle) || title.equals(staffListTitle) || title.startsWith(detailPrefix)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        String prefix = plugin.getConfigManager().getConfig("config").getString("general.prefix", "&8[&6CraftersStaff&8]").replace("&", "§");

        String staffListTitle = plugin.getConfigManager().getConfig("menus/staff_list").getString("menu-title", "&6&lStaff Online").replace("&", "§");
        if (staffListTitle.startsWith(prefix))
            staffListTitle = staffListTitle.replace(prefix, "").trim();

        staffListTitle = staffListTitle.replace("[JalveZa]", "").trim();

        String playerListTitle = plugin.getConfigManager().getConfig("menus/player_list").getString("menu-title", "&6&lOnline Players").replace("&", "§");
        if (playerListTitle.startsWith(prefix))
            playerListTitle = playerListTitle.replace(prefix, "").trim();

        playerListTitle = playerListTitle.replace("[JalveZa]", "").trim();

        String detailTitleFormat = plugin.getConfigManager().getConfig("menus/staff_detail").getString("menu-title", "&6&lDetails of %player%");
        String[] detailParts = detailTitleFormat.split("%player%");
        String detailPrefix = ColorUtils.translate(detailParts[0]);
        if (detailPrefix.startsWith(prefix))
            detailPrefix = detailPrefix.replace(prefix, "").trim();
        detailPrefix = detailPrefix.replace("[JalveZa]", "").trim();

        // Checked in this order, so if a configured list title also began with the detail prefix,
        // the list handler wins. Cancelling first means an early return in a handler still leaves
        // the click blocked.
        if (title.equals(playerListTitle)) {
            event.setCancelled(true);
            handlePlayerListClick(event, player);
        } else if (title.equals(staffListTitle)) {
            event.setCancelled(true);
            handleStaffListClick(event, player);
        } else if (title.startsWith(detailPrefix)) {
            event.setCancelled(true);
            handleStaffDetailClick(event, player);
        }
    }

    /**
     * Back button (slot 49 by default) closes the menu. Clicking a player head opens that player's
     * detail menu. Any other item does nothing.
     */
    private void handleStaffListClick(InventoryClickEvent event, Player player) {
        ItemStack item = event.getCurrentItem();
        if (item == null)
            return;

        int backSlot = plugin.getConfigManager().getConfig("menus/staff_list").getInt("items.back-button.slot", 49);
        if (event.getSlot() == backSlot) {
            player.closeInventory();
            return;
        }

        // The head material name differs between server versions, so VersionUtils picks whichever
        // applies.
        Material headMat = VersionUtils.getMaterial("PLAYER_HEAD", "SKULL_ITEM");
        if (item.getType() == headMat) {
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta == null) return;

            String playerName = null;
            // Newer servers expose the skull owner as an OfflinePlayer. Legacy servers go through
            // getLegacyOwner, which returns the owner name string.
            if (!VersionUtils.isLegacy()) {
                OfflinePlayer op = meta.getOwningPlayer();
                if (op != null) playerName = op.getName();
            } else {
                playerName = getLegacyOwner(meta);
            }

            if (playerName == null) return;

            // Only players online under that exact name can be opened. A head whose owner has
            // since logged off gives the not-found message.
            Player target = Bukkit.getPlayerExact(playerName);
            if (target != null) {
                player.openInventory(menuBuilder.createStaffDetailMenu(target));
            } else {
                player.sendMessage(plugin.getConfigManager().getMessage("general.player-not-found"));
            }
        }
    }

    /**
     * Handles the detail menu. It reads the action slots from config, recovers the target's name
     * from the view title, and after the self and permission checks runs the action for the
     * clicked slot.
     */
    private void handleStaffDetailClick(InventoryClickEvent event, Player player) {
        ItemStack item = event.getCurrentItem();
        if (item == null)
            return;

        FileConfiguration cfg = plugin.getConfigManager().getConfig("menus/staff_detail");
        // Default layout: freeze 11, teleport 13, inventory 15, back 22. Each can be moved in the
        // staff_detail menu config.
        int freezeSlot = cfg.getInt("items.actions.freeze.slot", 11);
        int tpSlot = cfg.getInt("items.actions.teleport.slot", 13);
        int invSlot = cfg.getInt("items.actions.inventory.slot", 15);
        int backSlot = cfg.getInt("items.back-button.slot", 22);

        FileConfiguration mainCfg = plugin.getConfigManager().getConfig("config");
        // Quick actions are free-form maps. Only entries whose slot value is numeric become
        // clickable, and entries without a slot are ignored.
        List<Map<?, ?>> quickActions = mainCfg.getMapList("staff-inspect.quick-actions");
        Set<Integer> quickSlots = new HashSet<>();
        for (Map<?, ?> raw : quickActions) {
            if (raw == null)
                continue;
            Object slotObj = raw.get("slot");
            if (slotObj instanceof Number)
                quickSlots.add(((Number) slotObj).intValue());
        }

        int slot = event.getSlot();
        // Back is handled before any target lookup, so it works even if the inspected player has
        // gone offline.
        if (slot == backSlot) {
            player.openInventory(menuBuilder.createStaffListMenu());
            return;
        }

        // Clicks on decorative slots end here without a message.
        if (slot != freezeSlot && slot != tpSlot && slot != invSlot
                && !quickSlots.contains(slot))
            return;

        String title = event.getView().getTitle();
        String prefixConfig = plugin.getConfigManager().getConfig("config")
                .getString("general.prefix", "&8[&6CraftersStaff&8]").replace("&", "§");

        String format = plugin.getConfigManager().getConfig("menus/staff_detail").getString("menu-title", "&6&lDetails of %player%");
        String[] parts = format.split("%player%");
        String prefix = ColorUtils.translate(parts[0]);

        if (prefix.startsWith(prefixConfig))
            prefix = prefix.replace(prefixConfig, "").trim();
        prefix = prefix.replace("[JalveZa]", "").trim();

        // The player name is what follows the title prefix. For example, with the prefix "…Details
        // of" and the title "…Details of Steve", the substring " Steve" trims to "Steve".
        String targetName = title.substring(prefix.length()).trim();
        // When the format has text after %player%, that suffix is stripped from the end of the
        // name as well.
        if (parts.length > 1) {
            String suffix = ColorUtils.translate(parts[1]);
            if (targetName.endsWith(suffix)) {
                targetName = targetName.substring(0, targetName.length() - suffix.length()).trim();
            }
        }

        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            player.closeInventory();
            player.sendMessage(plugin.getConfigManager().getMessage("general.player-not-found"));
            return;
        }

        // Only freezing is refused on oneself, and this runs before the permission check.
        // Teleport, inventory and quick actions on oneself go ahead.
        if (slot == freezeSlot && target.equals(player)) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.self-action-error"));
            return;
        }

        // One permission gates every action in this menu, including quick actions.
        if (!player.hasPermission("jalveza.admin.actions")) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
            return;
        }

        // The branches are tested in this order, so if two configured slots coincide, freeze beats
        // teleport, teleport beats inventory, and the built-ins beat quick actions.
        if (slot == freezeSlot) {
            // Freezing is delegated to the freeze command run as the clicking player. That
            // command's own checks and messages apply.
            player.performCommand("freeze " + target.getName());
            player.closeInventory();
        } else if (slot == tpSlot) {
            player.teleport(target);
            player.sendMessage(plugin.getConfigManager().getMessage("random-teleport.success").replace("{target}", target.getName()));
            player.closeInventory();
        } else if (slot == invSlot) {
            // Opens the target's live inventory. The menu is replaced rather than closed, so the
            // staff member can act on the actual items.
            player.openInventory(target.getInventory());
        } else if (quickSlots.contains(slot)) {
            Map<?, ?> selected = null;
            // The first quick-action entry whose slot matches is used, and later duplicates for
            // the same slot are never reached.
            for (Map<?, ?> raw : quickActions) {
                if (raw == null)
                    continue;
                Object slotObj = raw.get("slot");
                if (slotObj instanceof Number && ((Number) slotObj).intValue() == slot) {
                    selected = raw;
                    break;
                }
            }
            if (selected == null)
                return;

            Object cmdObj = selected.get("command");
            if (cmdObj == null)
                return;

            // Leading slashes are removed because performCommand takes the command without one.
            // For example, "/kick %player% Spam" for target Steve runs "kick Steve Spam".
            String cmd = String.valueOf(cmdObj).trim();
            if (cmd.startsWith("/"))
                cmd = cmd.substring(1);
            cmd = cmd.replace("%player%", target.getName());
            player.performCommand(cmd);
            player.closeInventory();
        }
    }

    /**
     * Player list clicks act on the target chosen by the click type: shift-right bans, shift-left
     * inspects the inventory, right teleports and left freezes. Back (slot 49 by default) closes
     * the menu.
     */
    private void handlePlayerListClick(InventoryClickEvent event, Player player) {
        ItemStack item = event.getCurrentItem();
        if (item == null)
            return;

        int backSlot = plugin.getConfigManager().getConfig("menus/player_list").getInt("items.back-button.slot", 49);
        if (event.getSlot() == backSlot) {
            player.closeInventory();
            return;
        }

        Material headMat = VersionUtils.getMaterial("PLAYER_HEAD", "SKULL_ITEM");
        if (item.getType() == headMat) {
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta == null) return;

            String playerName = null;
            if (!VersionUtils.isLegacy()) {
                OfflinePlayer op = meta.getOwningPlayer();
                if (op != null) playerName = op.getName();
            } else {
                playerName = getLegacyOwner(meta);
            }

            // When the skull has no readable owner, the item's display name is used instead, with
            // the green colour code removed.
            if (playerName == null) {
                playerName = meta.getDisplayName().replace("§a", "");
            }

            Player target = Bukkit.getPlayerExact(playerName);
            if (target == null) {
                player.sendMessage(plugin.getConfigManager().getMessage("general.player-not-found"));
                return;
            }

            // Every action here is refused on oneself, not only freezing.
            if (target.equals(player)) {
                player.sendMessage(plugin.getConfigManager().getMessage("general.self-action-error"));
                return;
            }

            // The shift variants must be tested first because isRightClick and isLeftClick are
            // also true for shift-right and shift-left clicks.
            if (event.getClick() == ClickType.SHIFT_RIGHT) {
                // The quick-ban command comes from staff-mode.quick-ban-command. %player% is
                // replaced with the target's name and the command runs as the clicking player.
                String cmd = plugin.getConfigManager().getConfig("config").getString("staff-mode.quick-ban-command", "ban %player% [Auto] Cheating");
                cmd = cmd.replace("%player%", target.getName());
                player.performCommand(cmd);
                player.closeInventory();
            } else if (event.getClick() == ClickType.SHIFT_LEFT) {
                player.openInventory(target.getInventory());
            } else if (event.isRightClick()) {
                player.teleport(target);
                player.sendMessage(plugin.getConfigManager().getMessage("random-teleport.success").replace("{target}", target.getName()));
            } else if (event.isLeftClick()) {
                // After freezing, the list is reopened freshly built rather than closed, so the
                // staff member can keep working through players.
                player.performCommand("freeze " + target.getName());
                player.openInventory(menuBuilder.createPlayerListMenu());
            }
        }
    }

    /**
     * Wraps the owner-name lookup used on legacy servers, where skulls store a name string instead
     * of an OfflinePlayer.
     */
    private String getLegacyOwner(SkullMeta meta) {
        return meta.getOwner();
    }
}
