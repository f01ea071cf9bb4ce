/*
 * Builds three chest menus: a list of online players, a detail view for one target player, and a
 * list of online staff. Their titles, sizes, items and lore come from the menus/player_list,
 * menus/staff_detail and menus/staff_list configs, read through the plugin's config manager. Each
 * builder creates the inventory and places items in a fixed order, so a later item replaces an
 * earlier one in the same slot. It then returns the inventory without opening it. Player heads
 * fill the slots from getInnerSlots in online-player order. Status text comes from the shared
 * StaffManager, and rank and balance come from the dependency manager.
 */
package com.jalveza.plugin.utils;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.StaffManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.Inventory;

public class StaffMenuBuilder {

    private final JalveZaPlugin plugin;
    /**
     * Read from the plugin once in the constructor, so the plugin must already hold its staff
     * manager when this builder is made.
     */
    private final StaffManager staffManager;

    public StaffMenuBuilder(JalveZaPlugin plugin) {
        this.plugin = plugin;
        this.staffManager = plugin.getStaffManager();
    }

    /**
     * Creates an inventory displaying a list of all online players using a
     * customizable inner layout and templates defined in
     * {@code menus/player_list.yml}.
     */
    public Inventory createPlayerListMenu() {
        org.bukkit.configuration.file.FileConfiguration menuConfig = plugin.getConfigManager()
                .getConfig("menus/player_list");
        String title = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("menu-title", "&6&lOnline Players"));
        // The size is passed unchanged to createInventory and also bounds the filler slots. Only
        // 54 gets the framed 28-slot inner grid from getInnerSlots.
        int size = menuConfig.getInt("size", 54);

        Inventory inv = org.bukkit.Bukkit.createInventory(null, size, title);

        // 1. Fill Background/Filler items from config
        if (menuConfig.contains("items.filler")) {
            String materialName = menuConfig.getString("items.filler.material", "GRAY_STAINED_GLASS_PANE");
            String displayName = menuConfig.getString("items.filler.name", " ");

            // The configured name goes to VersionUtils.getMaterial with STAINED_GLASS_PANE as the
            // second argument. On legacy servers the pane color is then chosen through its damage
            // value.
            org.bukkit.Material material = com.jalveza.plugin.utils.VersionUtils.getMaterial(materialName,
                    "STAINED_GLASS_PANE");
            org.bukkit.inventory.ItemStack filler = new org.bukkit.inventory.ItemStack(material);

            // The damage value is applied only on legacy servers, and only when the configured
            // material text contains GLASS_PANE. Any other filler material keeps its default data
            // value.
            if (com.jalveza.plugin.utils.VersionUtils.isLegacy() && materialName.contains("GLASS_PANE")) {
                com.jalveza.plugin.utils.VersionUtils.setDurability(filler, (short) 7); // Dark gray
            }

            org.bukkit.inventory.meta.ItemMeta meta = filler.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(com.jalveza.plugin.utils.ColorUtils.translate(displayName));
                filler.setItemMeta(meta);
            }

            // Listed slots outside 0 to size-1 are skipped instead of reaching setItem. A
            // duplicated slot just receives the filler again.
            for (int slot : menuConfig.getIntegerList("items.filler.slots")) {
                if (slot >= 0 && slot < size) {
                    inv.setItem(slot, filler);
                }
            }
        }

        // 2. Fill Player Heads in inner slots from config
        List<Integer> validSlots = getInnerSlots(size);
        // slotIndex walks validSlots. With size 54 at most 28 heads fit, and the break below
        // leaves any further players out of the menu.
        int slotIndex = 0;

        // The four status labels are translated once, before the player loop. They are later put
        // into lore lines that pass through translate again.
        String staffLabel = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("labels.status.staff", "&c[Staff] "));
        String vanishLabel = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("labels.status.vanish", "&5[Vanish] "));
        String freezeLabel = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("labels.status.freeze", "&b[Freeze] "));
        String normalLabel = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("labels.status.normal", "&aNormal"));

        for (org.bukkit.entity.Player online : org.bukkit.Bukkit.getOnlinePlayers()) {
            // Players are taken in the order getOnlinePlayers yields them, so which ones are cut
            // off at the slot limit follows that order.
            if (slotIndex >= validSlots.size())
                break;

            org.bukkit.inventory.ItemStack skull = com.jalveza.plugin.utils.VersionUtils.getPlayerHead(online);
            org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) skull.getItemMeta();

            com.jalveza.plugin.utils.VersionUtils.setSkullSkin(meta, online);

            // The name template is translated before %player% is replaced, so the player's name
            // itself never passes through translate.
            String nameFormat = com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.player-head.name", "&a%player%"));
            meta.setDisplayName(nameFormat.replace("%player%", online.getName()));

            List<String> lore = new ArrayList<>();
            // A missing or empty lore list in config gives the head an empty lore list.
            for (String line : menuConfig.getStringList("items.player-head.lore")) {
                // Determine player status string for %status%
                String status = normalLabel;
                if (staffManager.isFrozen(online)) {
                    status = freezeLabel;
                } else if (staffManager.isVanished(online)) {
                    status = vanishLabel;
                } else if (online.hasPermission("jalveza.use")) {
                    status = staffLabel;
                }

                // Placeholders are filled before translate runs on the whole line, so ampersand
                // codes in a rank string are translated along with the template.
                line = line.replace("%rank%", getRank(online))
                        .replace("%money%", getMoney(online))
                        .replace("%world%", online.getWorld().getName())
                        .replace("%ping%", String.valueOf(getPing(online)))
                        .replace("%status%", status);

                lore.add(com.jalveza.plugin.utils.ColorUtils.translate(line));
            }

            meta.setLore(lore);
            skull.setItemMeta(meta);

            // For size 54 the first player lands in slot 10 (row 1 times 9 plus column 1) and the
            // 28th in slot 43.
            inv.setItem(validSlots.get(slotIndex++), skull);
        }

        // 3. Back Button
        if (menuConfig.contains("items.back-button")) {
            String materialName = menuConfig.getString("items.back-button.material", "ARROW");
            String name = com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.back-button.name", "&cBack"));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.back-button.lore")) {
                lore.add(com.jalveza.plugin.utils.ColorUtils.translate(line));
            }
            // The back button is placed after the heads, so it replaces whatever filler or head
            // already sits in its slot, 49 by default.
            int slot = menuConfig.getInt("items.back-button.slot", 49);
            inv.setItem(slot, createItem(com.jalveza.plugin.utils.VersionUtils.getMaterial(materialName, "ARROW"),
                    name, lore));
        }

        return inv;
    }

    private String getRank(org.bukkit.entity.Player player) {
        // A null or empty rank from the dependency manager is shown as Unknown.
        String rank = plugin.getDependencyManager().getRank(player.getName());
        return rank != null && !rank.isEmpty() ? rank : "Unknown";
    }

    private String getMoney(org.bukkit.entity.Player player) {
        // Without Vault or a registered economy the balance shows as 0. Otherwise it is cast to
        // int, which truncates toward zero, so 1234.99 shows as 1234 and -2.5 as -2.
        if (!plugin.getDependencyManager().hasVault() || plugin.getDependencyManager().getEconomy() == null) {
            return "0";
        }
        return String.valueOf((int) plugin.getDependencyManager().getEconomy().getBalance(player));
    }

    /**
     * Player#getPing is absent from older server APIs, so calling it there throws
     * NoSuchMethodError. That error is caught so %ping% still resolves, to 0.
     */
    private int getPing(org.bukkit.entity.Player player) {
        try {
            return player.getPing();
        } catch (NoSuchMethodError e) {
            return 0; // Server API without Player#getPing
        }
    }

    /**
     * For 54 slots this returns the 28 slots inside a one-slot frame: rows 1 to 4 and columns 1 to
     * 7, so row 1 gives 10 to 16 and row 4 gives 37 to 43. Any other size returns every slot from
     * 0 to size-1, so heads overwrite filler placed earlier and can be replaced by the back button
     * placed later.
     */
    private List<Integer> getInnerSlots(int size) {
        List<Integer> slots = new ArrayList<>();
        if (size == 54) {
            for (int row = 1; row <= 4; row++) {
                for (int col = 1; col <= 7; col++) {
                    slots.add(row * 9 + col);
                }
            }
        } else {
            // Other sizes use every available slot
            for (int i = 0; i < size; i++) {
                slots.add(i);
            }
        }
        return slots;
    }

    /**
     * Creates an inventory containing a set of actions for a specific player,
     * such as freezing, teleporting or viewing inventory.
     *
     * @param target the player being managed
     * @return the inventory representing the detail view
     */
    public Inventory createStaffDetailMenu(org.bukkit.entity.Player target) {
        org.bukkit.configuration.file.FileConfiguration menuConfig = plugin.getConfigManager()
                .getConfig("menus/staff_detail");
        // Here %player% is replaced before translation, unlike the head names, so the target's
        // name passes through translate together with the title template.
        String title = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("menu-title", "&6&lDetails of %player%")
                        .replace("%player%", target.getName()));
        // The default 27 slots contain every default position used below: info head 4, freeze 11,
        // teleport 13, inventory 15 and back 22.
        int size = menuConfig.getInt("size", 27);

        Inventory inv = org.bukkit.Bukkit.createInventory(null, size, title);

        // Background filler
        if (menuConfig.contains("items.filler")) {
            String materialName = menuConfig.getString("items.filler.material", "BLUE_STAINED_GLASS_PANE");
            String displayName = menuConfig.getString("items.filler.name", " ");

            org.bukkit.Material material = com.jalveza.plugin.utils.VersionUtils.getMaterial(materialName,
                    "STAINED_GLASS_PANE");
            org.bukkit.inventory.ItemStack filler = new org.bukkit.inventory.ItemStack(material);

            if (com.jalveza.plugin.utils.VersionUtils.isLegacy() && materialName.contains("GLASS_PANE")) {
                com.jalveza.plugin.utils.VersionUtils.setDurability(filler, (short) 11); // Blue
            }

            org.bukkit.inventory.meta.ItemMeta meta = filler.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(com.jalveza.plugin.utils.ColorUtils.translate(displayName));
                filler.setItemMeta(meta);
            }

            // As in the player list, filler slots outside 0 to size-1 are ignored.
            for (int slot : menuConfig.getIntegerList("items.filler.slots")) {
                if (slot >= 0 && slot < size) {
                    inv.setItem(slot, filler);
                }
            }
        }

        // These two symbols are shared by the info head's vanish and staff-mode lines and by the
        // freeze button's %freeze_status%.
        String active = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("status-labels.active", "&a✔"));
        String inactive = com.jalveza.plugin.utils.ColorUtils
                .translate(menuConfig.getString("status-labels.inactive", "&c✘"));

        // Info Head
        if (menuConfig.contains("items.info-head")) {
            org.bukkit.inventory.ItemStack skull = com.jalveza.plugin.utils.VersionUtils.getPlayerHead(target);
            org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) skull.getItemMeta();
            com.jalveza.plugin.utils.VersionUtils.setSkullSkin(meta, target);

            meta.setDisplayName(com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.info-head.name", "&eInformation")));

            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.info-head.lore")) {
                // Both statuses are looked up again for every lore line; lines without a
                // placeholder are only color-translated.
                String vanishStatus = staffManager.isVanished(target) ? active : inactive;
                String staffModeStatus = staffManager.isInStaffMode(target) ? active : inactive;

                line = line.replace("%player%", target.getName())
                        .replace("%vanish_status%", vanishStatus)
                        .replace("%staff_mode_status%", staffModeStatus)
                        .replace("%world%", target.getWorld().getName());

                lore.add(com.jalveza.plugin.utils.ColorUtils.translate(line));
            }

            meta.setLore(lore);
            skull.setItemMeta(meta);

            // The info head defaults to slot 4, the middle of the top row.
            inv.setItem(menuConfig.getInt("items.info-head.slot", 4), skull);
        }

        // Action Buttons
        // Freeze
        if (menuConfig.contains("items.actions.freeze")) {
            String matName = menuConfig.getString("items.actions.freeze.material", "PACKED_ICE");
            String name = com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.actions.freeze.name", "&bFreeze / Unfreeze"));
            List<String> lore = new ArrayList<>();
            // The freeze status is read once for the whole lore, before the lines are built.
            String status = staffManager.isFrozen(target) ? active : inactive;
            for (String line : menuConfig.getStringList("items.actions.freeze.lore")) {
                lore.add(com.jalveza.plugin.utils.ColorUtils
                        .translate(line.replace("%freeze_status%", status)));
            }
            inv.setItem(menuConfig.getInt("items.actions.freeze.slot", 11),
                    createItem(com.jalveza.plugin.utils.VersionUtils.getMaterial(matName, "PACKED_ICE"), name,
                            lore));
        }

        // Teleport
        if (menuConfig.contains("items.actions.teleport")) {
            String matName = menuConfig.getString("items.actions.teleport.material", "ENDER_PEARL");
            String name = com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.actions.teleport.name", "&aTeleport"));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.actions.teleport.lore")) {
                lore.add(com.jalveza.plugin.utils.ColorUtils
                        .translate(line.replace("%player%", target.getName())));
            }
            inv.setItem(menuConfig.getInt("items.actions.teleport.slot", 13),
                    createItem(com.jalveza.plugin.utils.VersionUtils.getMaterial(matName, "ENDER_PEARL"), name,
                            lore));
        }

        // Inventory
        if (menuConfig.contains("items.actions.inventory")) {
            String matName = menuConfig.getString("items.actions.inventory.material", "CHEST");
            String name = com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.actions.inventory.name", "&6View Inventory"));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.actions.inventory.lore")) {
                lore.add(com.jalveza.plugin.utils.ColorUtils
                        .translate(line.replace("%player%", target.getName())));
            }
            inv.setItem(menuConfig.getInt("items.actions.inventory.slot", 15),
                    createItem(com.jalveza.plugin.utils.VersionUtils.getMaterial(matName, "CHEST"), name, lore));
        }

        // Custom Quick Actions from config.yml
        org.bukkit.configuration.file.FileConfiguration mainConfig = plugin.getConfigManager().getConfig("config");
        // Quick actions come from the main config rather than the menu file. They are placed after
        // the three fixed buttons, so one sharing a slot with a fixed button replaces it.
        List<java.util.Map<?, ?>> quickActions = mainConfig.getMapList("staff-inspect.quick-actions");

        for (java.util.Map<?, ?> raw : quickActions) {
            if (raw == null)
                continue;
            Object slotObj = raw.get("slot");
            Object materialObj = raw.get("material");
            Object nameObj = raw.get("name");
            Object loreObj = raw.get("lore");

            // An entry is skipped when slot is not numeric or when name or material is absent. For
            // example {slot: 20, name: '&eNote'} with no material places nothing.
            if (!(slotObj instanceof Number) || nameObj == null || materialObj == null)
                continue;

            // A decimal slot such as 12.7 is truncated to 12 by intValue before the range check.
            int slot = ((Number) slotObj).intValue();
            // Slots outside 0 to size-1 are dropped, for example slot 30 in the default 27-slot
            // menu.
            if (slot < 0 || slot >= size)
                continue;

            String matName = String.valueOf(materialObj);
            String displayName = com.jalveza.plugin.utils.ColorUtils.translate(String.valueOf(nameObj));

            List<String> quickLore = new ArrayList<>();
            if (loreObj instanceof List) {
                for (Object lineObj : (List<?>) loreObj) {
                    if (lineObj == null)
                        continue;
                    quickLore.add(com.jalveza.plugin.utils.ColorUtils
                            .translate(String.valueOf(lineObj).replace("%player%", target.getName())));
                }
            }

            org.bukkit.Material material = com.jalveza.plugin.utils.VersionUtils.getMaterial(matName, "PAPER");
            inv.setItem(slot, createItem(material, displayName, quickLore));
        }

        // Back Button
        if (menuConfig.contains("items.back-button")) {
            String matName = menuConfig.getString("items.back-button.material", "ARROW");
            String name = com.jalveza.plugin.utils.ColorUtils
                    .translate(menuConfig.getString("items.back-button.name", "&cBack"));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.back-button.lore")) {
                lore.add(com.jalveza.plugin.utils.ColorUtils.translate(line));
            }
            // The back button goes last and defaults to 22, the centre of the bottom row of 27
            // slots, replacing any quick action placed there.
            int backSlot = menuConfig.getInt("items.back-button.slot", 22);
            inv.setItem(backSlot,
                    createItem(com.jalveza.plugin.utils.VersionUtils.getMaterial(matName, "ARROW"), name, lore));
        }

        return inv;
    }

    /**
     * This list overload calls setLore whenever the list is non-null, even when it is empty. The
     * varargs overload below skips setLore when it is given no lines.
     */
    private org.bukkit.inventory.ItemStack createItem(org.bukkit.Material material, String name,
            List<String> lore) {
        org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(material);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore != null)
            meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Creates an inventory listing all online staff members with
     * styled borders, showing their staff-mode and vanish status.
     *
     * @return inventory listing online staff
     */
    public Inventory createStaffListMenu() {
        org.bukkit.configuration.file.FileConfiguration config = plugin.getConfigManager()
                .getConfig("menus/staff_list");
        String title = com.jalveza.plugin.utils.ColorUtils
                .translate(config.getString("menu-title", "&6&lStaff Online"));
        int size = config.getInt("size", 54);

        Inventory inv = org.bukkit.Bukkit.createInventory(null, size, title);

        // The border slots are hard-coded for 54 slots; those past a smaller size are skipped.
        fillBorders(inv);

        // Placeholders
        String enabled = com.jalveza.plugin.utils.ColorUtils
                .translate(config.getString("placeholders.enabled", "&a✔ Activo"));
        String disabled = com.jalveza.plugin.utils.ColorUtils
                .translate(config.getString("placeholders.disabled", "&c✘ Desactivado"));

        List<Integer> validSlots = getInnerSlots(size);
        int slotIndex = 0;

        // Only holders of jalveza.use get a head, and with size 54 the 28-slot cap counts only
        // those listed players.
        for (org.bukkit.entity.Player online : org.bukkit.Bukkit.getOnlinePlayers()) {
            // Only players with jalveza.use are listed.
            if (!online.hasPermission("jalveza.use"))
                continue;
            if (slotIndex >= validSlots.size())
                break;

            org.bukkit.inventory.ItemStack skull = com.jalveza.plugin.utils.VersionUtils
                    .getPlayerHead(online);
            org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) skull
                    .getItemMeta();

            com.jalveza.plugin.utils.VersionUtils.setSkullSkin(meta, online);

            String nameFormat = com.jalveza.plugin.utils.ColorUtils
                    .translate(config.getString("items.player-head.name", "&a%player%"));
            meta.setDisplayName(nameFormat.replace("%player%", online.getName()));

            List<String> lore = new ArrayList<>();
            List<String> configLore = config.getStringList("items.player-head.lore");
            for (String line : configLore) {
                String rank = plugin.getDependencyManager().getRank(online.getName());
                // Strip the plugin prefix from the rank for display in the staff list
                // Use a case-insensitive replacement for color codes in prefix and rank
                String prefix = plugin.getConfigManager().getConfig("config").getString("general.prefix",
                        "&8[&6CraftersStaff&8]").replace("&", "§");
                // Color codes are stripped from both strings before the comparison; for example
                // "§8[§6JalveZa§8] Mod" becomes "[JalveZa] Mod", and then "Mod".
                String strippedPrefix = prefix.replaceAll("(?i)§[0-9a-fk-or]", "");
                // The pattern removes color codes 0-9 and a-f, format codes k-o and reset r, in
                // either case. Only the prefix had ampersands turned into section signs, so an
                // ampersand code inside the rank stays in place.
                rank = rank.replaceAll("(?i)§[0-9a-fk-or]", "");

                // Additional fallback if it's exactly the prefix
                rank = rank.replace("[JalveZa]", "").trim();
                // With the default prefix &8[&6CraftersStaff&8], the stripped prefix is
                // [CraftersStaff]. A rank of §7[CraftersStaff] Helper then becomes [CraftersStaff]
                // Helper and finally Helper, while a rank not starting with the prefix is kept as
                // is after the [JalveZa] removal.
                if (rank.startsWith(strippedPrefix)) {
                    rank = rank.substring(strippedPrefix.length()).trim();
                }

                // Here the template is translated before the placeholders are filled, so the rank
                // and the already translated enabled/disabled labels are inserted without a second
                // translation.
                String processedLine = com.jalveza.plugin.utils.ColorUtils.translate(line)
                        .replace("%rank%", rank)
                        .replace("%staff_mode%", staffManager.isInStaffMode(online) ? enabled : disabled)
                        .replace("%vanish%", staffManager.isVanished(online) ? enabled : disabled);

                lore.add(processedLine);
            }

            meta.setLore(lore);
            skull.setItemMeta(meta);

            // For size 54 the inner slots never meet the border slots from fillBorders, so heads
            // and panes do not replace each other.
            inv.setItem(validSlots.get(slotIndex++), skull);
        }

        // Back Button from Config
        String backName = com.jalveza.plugin.utils.ColorUtils
                .translate(config.getString("items.back-button.name", "&cBack"));
        List<String> backLore = new ArrayList<>();
        for (String line : config.getStringList("items.back-button.lore")) {
            backLore.add(com.jalveza.plugin.utils.ColorUtils.translate(line));
        }

        org.bukkit.inventory.ItemStack backItem;
        String matName = config.getString("items.back-button.material", "ARROW");
        String texture = config.getString("items.back-button.texture");

        // The textured head is used only when the material is basehead in any case and a non-empty
        // texture is set. basehead without a texture falls to the else branch and goes to
        // getMaterial with ARROW as the second argument.
        if (matName.equalsIgnoreCase("basehead")
                && texture != null && !texture.isEmpty()) {
            backItem = com.jalveza.plugin.utils.VersionUtils.createHead(texture);
            org.bukkit.inventory.meta.ItemMeta meta = backItem.getItemMeta();
            meta.setDisplayName(backName);
            meta.setLore(backLore);
            backItem.setItemMeta(meta);
        } else {
            org.bukkit.Material backMat = com.jalveza.plugin.utils.VersionUtils.getMaterial(matName, "ARROW");
            // The varargs overload is used here, so an empty back-button lore list leaves the item
            // with no lore instead of setting an empty one.
            backItem = createItem(backMat, backName, backLore.toArray(new String[0]));
        }

        // The default slot 49 is the gap left in the bottom border, so the button does not replace
        // a pane.
        int backSlot = config.getInt("items.back-button.slot", 49);
        inv.setItem(backSlot, backItem);

        return inv;
    }

    /**
     * Places one gray pane on the frame of a 54-slot grid: the whole top row, columns 0 and 8 of
     * rows 1 to 4, and the bottom row except 49. Slots at or past the inventory size are skipped,
     * so a 27-slot menu gets only slots 0 to 8, 9, 17, 18 and 26.
     */
    private void fillBorders(Inventory inv) {
        org.bukkit.Material filler = com.jalveza.plugin.utils.VersionUtils.getMaterial("GRAY_STAINED_GLASS_PANE",
                "STAINED_GLASS_PANE");
        org.bukkit.inventory.ItemStack pane = createItem(filler, " "); // Use a space for empty name
        // Unlike the menu fillers, which test the configured text for GLASS_PANE, this tests the
        // resolved Material's name for STAINED before setting the legacy damage value.
        if (com.jalveza.plugin.utils.VersionUtils.isLegacy() && filler.toString().contains("STAINED")) {
            com.jalveza.plugin.utils.VersionUtils.setDurability(pane, (short) 7); // Dark gray
        }

        int[] borderSlots = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, // Top
                9, 17, // Left/Right row 1
                18, 26, // Left/Right row 2
                27, 35, // Left/Right row 3
                36, 44, // Left/Right row 4
                45, 46, 47, 48, 50, 51, 52, 53 // Bottom (spaced for back button)
        };

        for (int slot : borderSlots) {
            if (slot < inv.getSize()) inv.setItem(slot, pane);
        }
    }

    /**
     * Calling it with no lore arguments, as fillBorders does, passes an empty array, so setLore is
     * never called and the item keeps its default lore.
     */
    private org.bukkit.inventory.ItemStack createItem(org.bukkit.Material material, String name, String... lore) {
        org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(material);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore.length > 0) {
            meta.setLore(java.util.Arrays.asList(lore));
        }
        item.setItemMeta(meta);
        return item;
    }
}
