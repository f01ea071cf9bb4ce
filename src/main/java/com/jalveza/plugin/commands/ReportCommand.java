/*
 * Handles the report command, its tab completion and clicks in the reports menu. With no arguments
 * or "list", holders of the admin permission get the menu. Otherwise the arguments must be a
 * target, a category from the config list and an explanation, which are stored through the report
 * manager and broadcast to players with the notify permission. The click listener spots the menu
 * by its title prefix and handles the close, previous and next buttons by slot. Other items yield
 * a report UUID, and a left click deletes that report while a right click takes charge of it. The
 * current page lives only in the inventory title and is read back by getPageFromTitle.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.objects.Report;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.VersionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles the /report command.
 * Allows players to submit reports against other players.
 * Provides UI for staff to view and manage reports.
 * Integrates with ReportManager for report persistence.
 */
public class ReportCommand implements CommandExecutor, TabCompleter, Listener {
    
    /**
     * Source of the config manager, report manager and raw config, and the owner plugin for the
     * NamespacedKey used to read report ids off menu items.
     */
    private final JalveZaPlugin plugin;
    
    public ReportCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are turned away because every branch below needs a Player to open
        // menus or to use as the reporter.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("general.must-be-player"));
            return true;
        }
        
        Player player = (Player) sender;
        
        // If no arguments, check permission
        if (args.length == 0) {
            // The same admin permission gates both the bare command and "list", so both paths open
            // the same menu.
            if (player.hasPermission("jalveza.report.admin")) {
                plugin.getReportManager().openReportsMenu(player);
            } else {
                sendUsage(player);
            }
            return true;
        }
        
        // Check if requesting reports list (staff only)
        if (args[0].equalsIgnoreCase("list")) {
            if (!player.hasPermission("jalveza.report.admin")) {
                player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
                return true;
            }
            plugin.getReportManager().openReportsMenu(player);
            return true;
        }
        
        // Report submission: /report <player> <category> <explanation>
        if (args.length < 3) {
            sendUsage(player);
            return true;
        }
        
        // The target is any text typed; nothing checks that such a player is online or has joined
        // before.
        String targetName = args[0];
        
        // Check self-report prevention
        if (targetName.equalsIgnoreCase(player.getName())) {
            // The name check ignores case, so "steve" is refused for a reporter named "Steve".
            player.sendMessage(plugin.getConfigManager().getMessage("reports.self-report-error",
                    "&cYou cannot report yourself."));
            return true;
        }
        
        // The explanation below is every argument from index 2 on, joined with single spaces, e.g.
        // "/report Bob hacking flies fast" gives "flies fast".
        String category = args[1];
        
        // Build explanation from remaining args
        String explanation = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        
        // Get report categories from config
        List<String> categories = plugin.getConfig().getStringList("reports.categories");
        
        // List.contains matches case-sensitively, so "Hacking" fails against a configured
        // "hacking" even though tab completion offers it for either case.
        if (!categories.contains(category)) {
            String msg = plugin.getConfigManager().getMessage("reports.invalid-category",
                    "&cInvalid category. Valid categories: {categories}");
            // The error lists every configured category, comma-separated, so the player can retry
            // with a valid one.
            msg = msg.replace("{categories}", String.join(", ", categories));
            player.sendMessage(msg);
            return true;
        }
        
        // Submit the report with explanation
        plugin.getReportManager().addReport(player.getName(), targetName, category, explanation);
        
        player.sendMessage(plugin.getConfigManager().getMessage("reports.submitted",
                "&aReport submitted successfully!"));
        
        // Notify online staff
        String staffMsg = plugin.getConfigManager().getMessage("reports.notification",
                "&eNew report from &f{reporter} &eagainst &c{reported} &efor &6{category}");
        // The target name goes into the message exactly as typed, not in the case the server knows
        // it by.
        staffMsg = staffMsg.replace("{reporter}", player.getName())
                .replace("{reported}", targetName)
                .replace("{category}", category);
        
        // The reporter gets this broadcast too if they hold the notify permission.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.hasPermission("jalveza.report.notify")) {
                online.sendMessage(staffMsg);
            }
        }
        
        return true;
    }
    
    /**
     * Shows the usage line and the configured categories; the "/report list" hint appears only for
     * holders of the admin permission.
     */
    private void sendUsage(Player player) {
        player.sendMessage(ColorUtils.translate("&cUsage: /report <player> <category> <explanation>"));
        List<String> categories = plugin.getConfig().getStringList("reports.categories");
        player.sendMessage(ColorUtils.translate("&7Categories: &f" + String.join(", ", categories)));
        if (player.hasPermission("jalveza.report.admin")) {
            player.sendMessage(ColorUtils.translate("&e/report list &7- View reports menu"));
        }
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // A single element in args means the player is still typing the first argument.
        if (args.length == 1) {
            // First argument: player names + "list"
            List<String> completions = Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
            
            if (sender.hasPermission("jalveza.report.admin")) {
                // "list" is suggested only to those who may use it in onCommand.
                completions.add("list");
            }
            
            // Case-insensitive prefix match; an empty partial argument matches every entry.
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        if (args.length == 2) {
            // Second argument: categories
            List<String> categories = plugin.getConfig().getStringList("reports.categories");
            return categories.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        // The explanation is free text, so nothing is suggested from the third argument on.
        return Collections.emptyList();
    }
    
    // ===== MENU INTERACTION HANDLER =====
    
    @EventHandler
    public void onMenuClick(InventoryClickEvent e) {
        // The menu config is fetched on every click, so edits to it apply to the next click.
        FileConfiguration cfg = plugin.getConfigManager().getConfig("menus/reports");
        
        // Check if this is a report menu
        String base = cfg.getString("menu-title", "&8Reports Manager - Page %page%");
        // Keeps the title text before %page% with & turned into §, e.g. "&8Reports Manager - Page
        // %page%" gives "§8Reports Manager - Page ". Without %page% the whole title is used.
        String prefix = base.split("%page%")[0].replace("&", "§");
        
        // Any open inventory whose title starts with this prefix counts as the reports menu.
        if (!e.getView().getTitle().startsWith(ColorUtils.translate(prefix))) {
            return;
        }
        
        // Cancelled before any other check, so items can't be moved even on empty slots or by
        // non-player clickers.
        e.setCancelled(true);
        
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();
        
        ItemStack item = e.getCurrentItem();
        // Empty slots and items without meta carry no button or report id.
        if (item == null || !item.hasItemMeta()) return;
        
        // Get slot configurations from config
        FileConfiguration menuConfig = plugin.getConfigManager().getConfig("menus/reports");
        // The defaults 48, 50 and 49 apply when the config lacks these keys.
        int prevSlot = menuConfig.getInt("items.previous-page.slot", 48);
        int nextSlot = menuConfig.getInt("items.next-page.slot", 50);
        int closeSlot = menuConfig.getInt("items.close-button.slot", 49);
        
        String prevMatName = menuConfig.getString("items.previous-page.material", "ARROW");
        String nextMatName = menuConfig.getString("items.next-page.material", "ARROW");
        
        // VersionUtils.getMaterial gets the configured name and "ARROW" as a fallback, which lets
        // one config work across server versions.
        Material prevMat = VersionUtils.getMaterial(prevMatName, "ARROW");
        Material nextMat = VersionUtils.getMaterial(nextMatName, "ARROW");
        
        // Handle close button
        if (e.getSlot() == closeSlot) {
            // The close button is matched by slot alone, whatever item sits there.
            player.closeInventory();
            return;
        }
        
        // Handle pagination
        if (e.getSlot() == nextSlot && item.getType() == nextMat) {
            // getPageFromTitle returns a zero-based index from the title's one-based number, e.g.
            // "Page 2" gives 1, so adding 1 opens index 2, the third page. No upper bound is
            // checked here.
            int page = getPageFromTitle(e.getView().getTitle()) + 1;
            plugin.getReportManager().openReportsMenu(player, page);
            return;
        }
        
        if (e.getSlot() == prevSlot && item.getType() == prevMat) {
            // Math.max keeps the previous button on the first page at index 0.
            int page = Math.max(0, getPageFromTitle(e.getView().getTitle()) - 1);
            plugin.getReportManager().openReportsMenu(player, page);
            return;
        }
        
        // Get report ID from item
        UUID reportId = null;
        
        // Servers from 1.14 keep the id in the item's persistent data; older ones have no such
        // container and use the lore.
        if (VersionUtils.MAJOR_VERSION >= 14) {
            // Use PersistentDataContainer for 1.14+
            NamespacedKey key = new NamespacedKey(plugin, "report_id");
            String idStr = item.getItemMeta().getPersistentDataContainer()
                    .get(key, PersistentDataType.STRING);
            if (idStr != null) {
                reportId = UUID.fromString(idStr);
            }
        } else {
            // Legacy: parse from lore (last line)
            List<String> lore = item.getItemMeta().getLore();
            if (lore != null && !lore.isEmpty()) {
                // Only the last lore line is read; colour codes are stripped and "id:" removed,
                // leaving the UUID text.
                String lastLine = lore.get(lore.size() - 1);
                if (lastLine.contains("id:")) {
                    String uuidStr = ColorUtils.stripColor(lastLine).replace("id:", "");
                    reportId = UUID.fromString(uuidStr);
                }
            }
        }
        
        // Items without an id, such as filler glass, end here with the click already cancelled.
        if (reportId == null) return;
        
        Report report = plugin.getReportManager().getReport(reportId);
        // The report may have been removed since this menu was opened, for instance by another
        // staff member.
        if (report == null) {
            player.sendMessage(ColorUtils.translate("&cReport no longer exists."));
            player.closeInventory();
            return;
        }
        
        // Handle click actions
        if (e.getClick() == ClickType.LEFT) {
            // Delete report (requires permission)
            if (!player.hasPermission("jalveza.report.manage")) {
                player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
                return;
            }
            
            // Check if report is in investigating state
            if (report.getStatus() == Report.ReportStatus.INVESTIGATING) {
                player.sendMessage(plugin.getConfigManager().getMessage("reports.cannot-delete-investigating",
                        "&cYou cannot delete a report that is currently being investigated."));
                return;
            }
            
            // Deletion happens only with the manage permission and when the report is not under
            // investigation.
            plugin.getReportManager().removeReport(reportId);
            player.sendMessage(plugin.getConfigManager().getMessage("reports.deleted",
                    "&aReport #{id} deleted successfully.")
                    .replace("{id}", String.valueOf(report.getNumericId())));
            // The menu reopens through the call without a page number rather than on the page that
            // was being viewed.
            plugin.getReportManager().openReportsMenu(player);
            
        } else if (e.getClick() == ClickType.RIGHT) {
            // Take charge of report (requires permission)
            if (!player.hasPermission("jalveza.report.manage")) {
                player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
                return;
            }
            
            // Taking charge again is refused even for the staff member already in charge.
            if (report.getStatus() == Report.ReportStatus.INVESTIGATING) {
                String msg = plugin.getConfigManager().getMessage("reports.already-investigating",
                        "&cThis report is already being investigated by {staff}");
                msg = msg.replace("{staff}", report.getStaffInCharge());
                player.sendMessage(msg);
                return;
            }
            
            // Status and staff are set on the shared Report object first, so the save below writes
            // both.
            report.setStatus(Report.ReportStatus.INVESTIGATING);
            report.setStaffInCharge(player.getName());
            plugin.getReportManager().saveReports();
            
            player.sendMessage(plugin.getConfigManager().getMessage("reports.took-charge",
                    "&aYou are now in charge of report #{id}.")
                    .replace("{id}", String.valueOf(report.getNumericId())));
            plugin.getReportManager().openReportsMenu(player);
        }
    }
    
    /**
     * E.g. "§8Reports Manager - Page 3" strips to digits "3" and returns 2; "Page 0" or "Page 1"
     * both give 0.
     */
    private int getPageFromTitle(String title) {
        // Colour codes are dropped, then every digit left in the title is kept and joined. A title
        // with no digits, or a number too large for int, falls back to page 0.
        String digits = ColorUtils.stripColor(title).replaceAll("[^0-9]", "");
        try {
            return Math.max(0, Integer.parseInt(digits) - 1);
        } catch (Exception e) {
            return 0;
        }
    }
}
