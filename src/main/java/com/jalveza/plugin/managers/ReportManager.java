/*
 * Keeps player reports in an in-memory list mirrored to reports.yml, posts a Discord webhook when
 * a report is filed, and builds a paged inventory menu that lists reports newest first. The
 * constructor loads the file at once. Adding or removing a report rewrites the whole reports
 * section and saves it. Numeric report ids come from a counter that is stored in the same file as
 * nextId, so numbering continues across restarts. Each menu item carries its report's UUID, either
 * in persistent data or in an extra lore line, so a clicked item can be traced back to its report.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.objects.Report;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.DiscordWebhook;
import com.jalveza.plugin.utils.VersionUtils;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ReportManager {

    private final JalveZaPlugin plugin;
    /**
     * Holds reports in creation order, since addReport appends to the end; the menu reverses a
     * copy of this list to show the newest report first.
     */
    private final List<Report> reports = new ArrayList<>();
    private File reportsFile;
    private FileConfiguration reportsConfig;
    /**
     * The next numeric id to hand out; it defaults to 1 when the file has no nextId entry.
     */
    private long nextReportId = 1;

    public ReportManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        loadReports();
    }

    /**
     * Loads reports from the plugin data folder, creating an empty file first if none exists. If
     * creating the file fails, only an error is logged and the load is still attempted.
     */
    private void loadReports() {
        reportsFile = new File(plugin.getDataFolder(), "reports.yml");
        if (!reportsFile.exists()) {
            try {
                reportsFile.createNewFile();
            } catch (IOException e) {
                ConsoleUtil.error(plugin, "Could not create reports.yml!");
            }
        }
        reportsConfig = YamlConfiguration.loadConfiguration(reportsFile);
        nextReportId = reportsConfig.getLong("nextId", 1);
        reports.clear();
        if (reportsConfig.contains("reports")) {
            // Each key under the reports section is a report UUID string, and the report's fields
            // are nested beneath it.
            for (String key : reportsConfig.getConfigurationSection("reports").getKeys(false)) {
                try {
                    UUID id = UUID.fromString(key);
                    // Entries without a numericId load with 0, so several such reports can share
                    // that number in the menu.
                    long numericId = reportsConfig.getLong("reports." + key + ".numericId", 0);
                    String reporter = reportsConfig.getString("reports." + key + ".reporter");
                    String reported = reportsConfig.getString("reports." + key + ".reported");
                    String category = reportsConfig.getString("reports." + key + ".category");
                    String explanation = reportsConfig.getString("reports." + key + ".explanation");
                    long timestamp = reportsConfig.getLong("reports." + key + ".timestamp");
                    String statusStr = reportsConfig.getString("reports." + key + ".status", "PENDING");
                    // valueOf throws for an unknown status name, and UUID.fromString throws for a
                    // key that is not a UUID; the catch below handles both.
                    Report.ReportStatus status = Report.ReportStatus.valueOf(statusStr);
                    String staffInCharge = reportsConfig.getString("reports." + key + ".staffInCharge", "None");

                    reports.add(new Report(id, numericId, reporter, reported, category, explanation, timestamp, status, staffInCharge));
                } catch (Exception e) {
                    ConsoleUtil.warn(plugin, "Invalid report: " + key);
                }
            }
        }
    }

    public void saveReports() {
        // This guard stays false after a normal construction, because loadReports assigns both
        // fields.
        if (reportsFile == null || reportsConfig == null) return;

        reportsConfig.set("nextId", nextReportId);
        // Clearing the section before writing makes removed reports vanish from the file. Every
        // save writes the full list.
        reportsConfig.set("reports", null);
        for (Report report : reports) {
            String path = "reports." + report.getId().toString();
            reportsConfig.set(path + ".numericId", report.getNumericId());
            reportsConfig.set(path + ".reporter", report.getReporterName());
            reportsConfig.set(path + ".reported", report.getReportedName());
            reportsConfig.set(path + ".category", report.getCategory());
            reportsConfig.set(path + ".explanation", report.getExplanation());
            reportsConfig.set(path + ".timestamp", report.getTimestamp());
            reportsConfig.set(path + ".status", report.getStatus().name());
            reportsConfig.set(path + ".staffInCharge", report.getStaffInCharge());
        }
        try {
            reportsConfig.save(reportsFile);
        } catch (IOException e) {
            ConsoleUtil.error(plugin, "Could not save reports.yml!");
        }
    }

    public void addReport(String reporterName, String reportedName, String category, String explanation) {
        // Post-increment gives the report the current counter value. For example, with nextId 5
        // the report becomes #5 and the counter moves to 6, which the save below writes out.
        Report report = new Report(UUID.randomUUID(), nextReportId++, reporterName, reportedName, category, explanation, System.currentTimeMillis(),
                Report.ReportStatus.PENDING, "None");
        reports.add(report);
        saveReports();

        // The webhook is queued only after the report has been saved.
        sendReportWebhook(report);
    }

    /**
     * Reads every config value on the calling thread and captures them in locals; only the HTTP
     * send runs in the async task.
     */
    private void sendReportWebhook(Report report) {
        FileConfiguration config = plugin.getConfigManager().getConfig("config");
        if (!config.getBoolean("discord-webhook.events.report", true)) {
            return;
        }

        String globalUrl = config.getString("discord-webhook.url");
        String specificUrl = config.getString("discord-webhook.urls.report");
        // A non-empty report-specific URL overrides the global one. For example, with urls.report
        // empty and url set, the global URL is used.
        String url = (specificUrl != null && !specificUrl.isEmpty()) ? specificUrl : globalUrl;

        // The value "none", in any case, turns the webhook off.
        if (url == null || url.equalsIgnoreCase("none") || url.isEmpty()) return;

        boolean useEmbed = config.getBoolean("discord-webhook.use-embed", true);
        int color = config.getInt("discord-webhook.embed-color", 0xFF0000);

        String title = config.getString("discord-webhook.messages.report.title", "New Report");
        // Both templates get the same four placeholders; the default content text has no {reason},
        // but a configured one may.
        String description = config.getString("discord-webhook.messages.report.description",
                        "**Reporter:** {reporter}\n**Reported:** {reported}\n**Category:** {category}\n**Reason:** {reason}")
                .replace("{reporter}", report.getReporterName())
                .replace("{reported}", report.getReportedName())
                .replace("{category}", report.getCategory())
                .replace("{reason}", report.getExplanation());

        String content = config.getString("discord-webhook.messages.report.content", "\ud83d\udea9 **Report** | New report from **{reporter}** against **{reported}** for **{category}**.")
                .replace("{reporter}", report.getReporterName())
                .replace("{reported}", report.getReportedName())
                .replace("{category}", report.getCategory())
                .replace("{reason}", report.getExplanation());

        // Runs the network request off the server's main thread, so a slow Discord endpoint does
        // not stall the game.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                DiscordWebhook webhook = new DiscordWebhook(url);

                if (useEmbed) {
                    DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject()
                            .setTitle(title)
                            .setDescription(description)
                            .setColor(new Color(color));
                    webhook.addEmbed(embed);
                } else {
                    webhook.setContent(content);
                }

                webhook.execute();
            } catch (Exception e) {
                // A failed send only logs a warning, and the stored report is unaffected.
                ConsoleUtil.warn(plugin, "Failed to send report webhook: " + e.getMessage());
            }
        });
    }

    public void removeReport(UUID reportId) {
        // Removes every report with that UUID and saves even when nothing matched.
        reports.removeIf(r -> r.getId().equals(reportId));
        saveReports();
    }

    public Report getReport(UUID id) {
        // Returns null when no report has this UUID.
        return reports.stream().filter(r -> r.getId().equals(id)).findFirst().orElse(null);
    }

    public void openReportsMenu(Player player) {
        openReportsMenu(player, 0);
    }

    /**
     * page is zero-based; the title shows page + 1, so page 0 appears as "Page 1".
     */
    public void openReportsMenu(Player player, int page) {
        FileConfiguration menuConfig = plugin.getConfigManager().getConfig("menus/reports");
        String title = ColorUtils.translate(menuConfig.getString("menu-title", "&8Reports Manager - Page %page%").replace("%page%", String.valueOf(page + 1)));
        int size = menuConfig.getInt("size", 54);
        Inventory inv = Bukkit.createInventory(null, size, title);

        if (menuConfig.contains("items.filler")) {
            String materialName = menuConfig.getString("items.filler.material", "BLACK_STAINED_GLASS_PANE");
            String displayName = menuConfig.getString("items.filler.name", " ");
            Material material = VersionUtils.getMaterial(materialName, "STAINED_GLASS_PANE");
            ItemStack filler = new ItemStack(material);
            // On legacy servers the pane colour comes from durability, so 15 is applied whenever
            // the configured name contains GLASS_PANE.
            if (VersionUtils.isLegacy() && materialName.contains("GLASS_PANE")) {
                VersionUtils.setDurability(filler, (short) 15);
            }
            ItemMeta meta = filler.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ColorUtils.translate(displayName));
                filler.setItemMeta(meta);
            }
            // Configured slots outside 0..size-1 are ignored rather than passed to the inventory.
            for (int slot : menuConfig.getIntegerList("items.filler.slots")) {
                if (slot >= 0 && slot < size) {
                    inv.setItem(slot, filler);
                }
            }
        }

        // Reversing a copy shows the newest first without reordering the stored list.
        List<Report> reportsList = new ArrayList<>(reports);
        Collections.reverse(reportsList);

        int pageSize = 28;
        int totalReports = reportsList.size();
        // For example, 60 reports give ceil(60/28) = 3 pages. A request for page 5 is clamped to
        // 2, giving start 56 and end 60, so four items are shown. With no reports totalPages is 0,
        // page stays 0 and no items are placed.
        int totalPages = (int) Math.ceil((double) totalReports / pageSize);
        if (page < 0) page = 0;
        if (page >= totalPages && totalPages > 0) page = totalPages - 1;

        int start = page * pageSize;
        int end = Math.min(start + pageSize, totalReports);

        // These 28 slots are rows of seven that skip the first and last columns, and their count
        // matches pageSize.
        int[] reportSlots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43
        };
        int slotIdx = 0;

        // Only INVESTIGATING gets its own label; every other status is shown with the pending
        // label.
        String pendingLabel = ColorUtils.translate(menuConfig.getString("status-labels.pending", "&a\u2714 PENDING"));
        String progressLabel = ColorUtils.translate(menuConfig.getString("status-labels.investigating", "&6\u26a0 INVESTIGATING"));

        // Report timestamps are epoch milliseconds, shown as day/month/year and 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        for (int i = start; i < end && slotIdx < reportSlots.length; i++) {
            Report report = reportsList.get(i);
            String materialName = menuConfig.getString("items.report-item.material", "PAPER");
            String name = ColorUtils.translate(menuConfig.getString("items.report-item.name", "&eReport #%id%").replace("%id%", String.valueOf(report.getNumericId())));
            List<String> lore = new ArrayList<>();
            String status = pendingLabel;
            if (report.getStatus() == Report.ReportStatus.INVESTIGATING) {
                status = progressLabel;
            }
            for (String line : menuConfig.getStringList("items.report-item.lore")) {
                line = line.replace("%reporter%", report.getReporterName())
                        .replace("%reported%", report.getReportedName())
                        .replace("%category%", report.getCategory())
                        .replace("%date%", sdf.format(new Date(report.getTimestamp())))
                        .replace("%status%", status)
                        .replace("%staff%", report.getStaffInCharge())
                        .replace("%explanation%", report.getExplanation());
                lore.add(ColorUtils.translate(line));
            }
            ItemStack item = VersionUtils.createItem(VersionUtils.getMaterial(materialName, "PAPER"), name, lore);
            ItemMeta meta = item.getItemMeta();
            // On 1.14 and later the UUID is stored under the report_id key instead of in lore.
            if (VersionUtils.MAJOR_VERSION >= 14) {
                NamespacedKey key = new NamespacedKey(plugin, "report_id");
                meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, report.getId().toString());
            } else {
                // Without a persistent data container, the id is kept as hidden lore
                List<String> metaLore = meta.getLore();
                if (metaLore == null) metaLore = new ArrayList<>();
                // This line is appended after the configured lore, so it always ends up last.
                metaLore.add(ColorUtils.translate("&0id:" + report.getId().toString()));
                meta.setLore(metaLore);
            }
            item.setItemMeta(meta);
            // slotIdx advances only when an item is placed, and the loop also stops once all 28
            // slots are filled.
            inv.setItem(reportSlots[slotIdx++], item);
        }

        // %prev_page% is replaced with the one-based number of the previous page. For example, on
        // index 2 (shown as "Page 3") it becomes 2.
        if (page > 0 && menuConfig.contains("items.previous-page")) {
            String mat = menuConfig.getString("items.previous-page.material", "ARROW");
            String name = ColorUtils.translate(menuConfig.getString("items.previous-page.name", "&ePrevious Page").replace("%prev_page%", String.valueOf(page)));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.previous-page.lore")) {
                lore.add(ColorUtils.translate(line.replace("%prev_page%", String.valueOf(page))));
            }
            inv.setItem(menuConfig.getInt("items.previous-page.slot", 48),
                    createItem(VersionUtils.getMaterial(mat, "ARROW"), name, lore));
        }

        // Shown only before the last page, and %next_page% is page + 2 in one-based terms. With no
        // reports, totalPages - 1 is -1, so no next button appears.
        if (page < totalPages - 1 && menuConfig.contains("items.next-page")) {
            String mat = menuConfig.getString("items.next-page.material", "ARROW");
            String name = ColorUtils.translate(menuConfig.getString("items.next-page.name", "&eNext Page").replace("%next_page%", String.valueOf(page + 2)));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.next-page.lore")) {
                lore.add(ColorUtils.translate(line.replace("%next_page%", String.valueOf(page + 2))));
            }
            inv.setItem(menuConfig.getInt("items.next-page.slot", 50),
                    createItem(VersionUtils.getMaterial(mat, "ARROW"), name, lore));
        }

        // Unlike the page arrows, the close button is placed on every page whenever it is
        // configured.
        if (menuConfig.contains("items.close-button")) {
            String mat = menuConfig.getString("items.close-button.material", "ARROW");
            String name = ColorUtils.translate(menuConfig.getString("items.close-button.name", "&cClose"));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.close-button.lore")) {
                lore.add(ColorUtils.translate(line));
            }
            inv.setItem(menuConfig.getInt("items.close-button.slot", 49),
                    createItem(VersionUtils.getMaterial(mat, "ARROW"), name, lore));
        }

        player.openInventory(inv);
    }

    /**
     * If the material yields no meta, the item is returned without a name or lore.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
