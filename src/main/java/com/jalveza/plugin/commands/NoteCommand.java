/*
 * Runs the /note staff command and the clicks inside the notes menu, reading and changing notes
 * and handover requests held by the NoteManager. Subcommands add notes, answer a pending handover
 * request with accept or deny, and page through a target's completed notes in chat. Menu clicks
 * are matched by inventory title. They then page, delete, complete (after a second confirming
 * click), toggle status, or send a handover request to the note's online owner. Each change is
 * followed by saveNotes and a logAction entry, and the per-player completion confirmations live
 * only in this instance's map.
 */
package com.jalveza.plugin.commands;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.NoteManager;
import com.jalveza.plugin.objects.Note;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * One instance serves as command executor, tab completer and click listener, so the confirmation
 * map is shared by every player's menu clicks.
 */
public class NoteCommand implements CommandExecutor, Listener, TabCompleter {

    private final JalveZaPlugin plugin;
    /**
     * Para evitar completar notas por error, se requiere DOBLE shift+left-click
     * en la misma nota para ejecutar la acción.
     * Map: playerUUID -> noteUUID pendiente de confirmar
     */
    private final Map<UUID, UUID> completionConfirmation = new HashMap<>();

    public NoteCommand(JalveZaPlugin plugin) {
        this.plugin = plugin;
        // Registering here means the listener is active as soon as the object is built; the
        // command still has to be bound to this same object elsewhere for both halves to share
        // state.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Every path returns true, so Bukkit never falls back to the plugin.yml usage text; usage
     * errors are sent as explicit messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getConfigManager().getMessage("general.must-be-player"));
            return true;
        }

        Player player = (Player) sender;
        // The base permission gates all subcommands; list, add and info check a further node,
        // while accept, deny and remove rely on this one alone.
        if (!player.hasPermission("jalveza.note")) {
            player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Only the subcommand is lowercased; player names and note text in later arguments keep
        // the case they were typed in.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "list":
                if (!player.hasPermission("jalveza.note.list")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
                    return true;
                }
                plugin.getNoteManager().openNotesMenu(player);
                plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_LIST", "Opened notes GUI");
                break;
            case "add":
                if (!player.hasPermission("jalveza.note.add")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
                    return true;
                }
                // Needs at least a target and one word of text, e.g. "/note add Steve spam" gives
                // args length 3.
                if (args.length < 3) {
                    player.sendMessage(ColorUtils.translate("&cUsage: /note add <player> <text>"));
                    return true;
                }
                String target = args[1];
                // The self-check compares names ignoring case; the target is not looked up, so
                // notes can be added for any name, online or not.
                if (target.equalsIgnoreCase(player.getName())) {
                    player.sendMessage(plugin.getConfigManager().getMessage("notes.self-note-error", "&cYou cannot add a note to yourself."));
                    return true;
                }
                // Everything after the target is joined with single spaces, e.g. args [add, Steve,
                // chat, spam] gives content "chat spam".
                String content = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                plugin.getNoteManager().addNote(target, player.getName(), content);
                player.sendMessage(plugin.getConfigManager().getMessage("notes.added", "&aNote added for {target}.")
                        .replace("{target}", target));
                plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_ADD", "Added note for " + target + ": " + content);
                break;
            case "accept":
                // accept request
                NoteManager.Request req = plugin.getNoteManager().getRequest(player.getUniqueId());
                // Requests are keyed by the UUID of the note owner who receives them (see the
                // shift+right-click branch in onMenuClick), so only that owner can accept.
                if (req == null) {
                    player.sendMessage(plugin.getConfigManager().getMessage("notes.request.none", "&cYou have no pending requests."));
                    return true;
                }
                Note note = plugin.getNoteManager().getNote(req.noteId);
                if (note != null) {
                    Player requester = Bukkit.getPlayer(req.requester);
                    // When the requester is offline, the offline-player lookup may give a null
                    // name for someone the server has never seen, hence the "Unknown" fallback
                    // below.
                    String requesterName = requester != null ? requester.getName() : Bukkit.getOfflinePlayer(req.requester).getName();
                    if (requesterName == null || requesterName.isEmpty()) requesterName = "Unknown";
                    // transfer responsibility to requester
                    note.setStatus(Note.NoteStatus.IN_PROGRESS);
                    // Ownership in onMenuClick is decided by comparing this stored name with the
                    // clicker's name, so after this line the requester can toggle, complete and
                    // delete the note and the former owner can no longer do so unless they hold
                    // the admin permission.
                    note.setStaffName(requesterName);
                    plugin.getNoteManager().saveNotes();

                    // Notify request owner (the current player)
                    String ownerMessage = plugin.getConfigManager()
                            .getMessage("note-accepted-owner", "You accepted the request. You are no longer in charge of this case.")
                            .replace("{staff}", requesterName)
                            .replace("{id}", String.valueOf(note.getNumericId()));
                    // The owner message is sent even if the requester has gone offline; only the
                    // requester message below depends on them being online.
                    player.sendMessage(ownerMessage);

                    // Notify the requester
                    if (requester != null) {
                        String requesterMessage = plugin.getConfigManager()
                                .getMessage("note-accepted-requester", "Staff {staff} accepted your request. You are now in charge of case #{id}.")
                                .replace("{staff}", player.getName())
                                .replace("{id}", String.valueOf(note.getNumericId()));
                        requester.sendMessage(requesterMessage);
                    }

                    // Console log with timestamp
                    String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    ConsoleUtil.info(plugin, "[Notes] " + logTime + " " + player.getName() + " accepted request for note #" + note.getNumericId() + " from " + requesterName);

                    plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_ACCEPT", "Accepted request for note #" + note.getNumericId() + " from " + requesterName);
                } else {
                    player.sendMessage(plugin.getConfigManager().getMessage("notes.request.exists-error", "&cNote no longer exists."));
                }
                // The request is cleared whether or not the note still exists, so a request for a
                // deleted note does not linger and block later ones.
                plugin.getNoteManager().removeRequest(player.getUniqueId());
                break;
            case "deny":
                // deny request with reason: /note deny <reason>
                if (args.length < 2) {
                    player.sendMessage(ColorUtils.translate("&cUsage: /note deny <reason>"));
                    return true;
                }
                NoteManager.Request denyReq = plugin.getNoteManager().getRequest(player.getUniqueId());
                if (denyReq == null) {
                    player.sendMessage(plugin.getConfigManager().getMessage("notes.request.none", "&cYou have no pending requests."));
                    return true;
                }
                // The reason is every argument after "deny", e.g. args [deny, busy, right, now]
                // gives "busy right now".
                String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // find note and remove request binding
                Note denyNote = plugin.getNoteManager().getNote(denyReq.noteId);
                // Unlike accept, the request is removed before the note lookup; the effect is the
                // same, since both branches end without it.
                plugin.getNoteManager().removeRequest(player.getUniqueId());
                if (denyNote != null) {
                    // ensure note returns to pending (not in progress)
                    denyNote.setStatus(Note.NoteStatus.PENDING);
                    // The staff name is left unchanged here, so the owner who denied keeps the
                    // case and only the status is reset.
                    plugin.getNoteManager().saveNotes();

                    Player denyRequester = Bukkit.getPlayer(denyReq.requester);
                    String requesterName = denyRequester != null ? denyRequester.getName() : Bukkit.getOfflinePlayer(denyReq.requester).getName();
                    if (requesterName == null || requesterName.isEmpty()) requesterName = "Unknown";

                    // Notify the note owner (the player who used the command)
                    String ownerMessage = plugin.getConfigManager()
                            .getMessage("note-denied-owner", "You denied the request from {staff} for the reason: {reason}.")
                            .replace("{staff}", requesterName)
                            .replace("{reason}", reason);
                    player.sendMessage(ownerMessage);

                    // Notify the requester
                    if (denyRequester != null) {
                        String requesterMessage = plugin.getConfigManager()
                                .getMessage("note-denied-requester", "Staff {staff} denied your request for case #{id}. Reason: {reason}.")
                                .replace("{staff}", player.getName())
                                .replace("{id}", String.valueOf(denyNote.getNumericId()))
                                .replace("{reason}", reason);
                        denyRequester.sendMessage(requesterMessage);
                    }

                    // Console log with timestamp
                    String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    ConsoleUtil.info(plugin, "[Notes] " + logTime + " " + player.getName() + " denied request for note #" + denyNote.getNumericId() + " from " + requesterName + " Reason: " + reason);

                    plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_DENY", "Denied request for note #" + denyNote.getNumericId() + " from " + requesterName + " Reason: " + reason);
                } else {
                    player.sendMessage(plugin.getConfigManager().getMessage("notes.request.exists-error", "&cNote no longer exists."));
                }
                break;
            case "info":
                // /note info <player> [page]
                if (!player.hasPermission("jalveza.note.list")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("general.no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ColorUtils.translate("&cUsage: /note info <player> [page]"));
                    return true;
                }
                String targetInfo = args[1];
                int page = 1;
                if (args.length >= 3) {
                    // A non-numeric page silently becomes 1 instead of showing an error, e.g.
                    // "/note info Steve abc" shows page 1.
                    try { page = Integer.parseInt(args[2]); } catch (NumberFormatException ignored) { page = 1; }
                }
                if (page < 1) page = 1;
                List<Note> completedNotes = plugin.getNoteManager().getCompletedNotesForTarget(targetInfo);
                // Returning on an empty list guarantees totalPages is at least 1 below, so
                // clamping the page can never make it 0 and give a negative start index.
                if (completedNotes.isEmpty()) {
                    player.sendMessage(ColorUtils.translate("&cNo completed notes found for " + targetInfo + "."));
                    return true;
                }
                int pageSize = 10;
                // Example: 23 notes gives ceil(2.3) = 3 pages; a request for page 5 is clamped to
                // 3, start = 20 and end = min(30, 23) = 23, so notes 21 to 23 are shown.
                int totalPages = (int) Math.ceil((double) completedNotes.size() / pageSize);
                if (page > totalPages) page = totalPages;
                int start = (page - 1) * pageSize;
                int end = Math.min(start + pageSize, completedNotes.size());
                // Header
                player.sendMessage(ColorUtils.translate("&8\u00a7m----------------------------------------"));
                player.sendMessage(ColorUtils.translate("&6Staff &7\u00bb &fUser Notes &7for &e" + targetInfo + " &7(Page " + page + "/" + totalPages + ")"));
                // The formatter is created per command, so no instance is shared between calls.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                for (int i = start; i < end; i++) {
                    Note n = completedNotes.get(i);
                    // Notes with no recorded completion time (0 or less) show their creation
                    // timestamp as the completed date.
                    long completedAt = n.getCompletedAt() > 0 ? n.getCompletedAt() : n.getTimestamp();
                    String dateStr = sdf.format(new Date(completedAt));
                    player.sendMessage(ColorUtils.translate("&7\u2197 &fUser Note &e#" + n.getNumericId() + " &7for &e" + targetInfo));
                    player.sendMessage(ColorUtils.translate("&7\u2197 &fCompleted: &e" + dateStr));
                    player.sendMessage(ColorUtils.translate("&7\u2197 &fStaff: &b" + n.getStaffName()));
                    player.sendMessage(ColorUtils.translate("&7\u2197 &fNote: &f" + n.getContent()));
                    player.sendMessage(" ");
                }
                // Botones anterior/siguiente
                TextComponent nav = new TextComponent("");
                if (page > 1) {
                    TextComponent prev = new TextComponent(ColorUtils.translate("&a[Anterior] "));
                    prev.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/note info " + targetInfo + " " + (page - 1)));
                    nav.addExtra(prev);
                }
                if (page < totalPages) {
                    TextComponent next = new TextComponent(ColorUtils.translate("&a[Siguiente]"));
                    next.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/note info " + targetInfo + " " + (page + 1)));
                    nav.addExtra(next);
                }
                // The navigation line is sent only when at least one button was added; with a
                // single page nothing is sent.
                if (nav.getExtra() != null && !nav.getExtra().isEmpty()) player.spigot().sendMessage(nav);
                player.sendMessage(ColorUtils.translate("&8\u00a7m----------------------------------------"));
                plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_INFO", "Viewed completed notes for " + targetInfo + " page " + page);
                break;
            case "remove":
                // usage via GUI: recommend left click
                player.sendMessage(ColorUtils.translate("&cPlease use /note list and Left-Click to remove notes."));
                break;
            default:
                // Unknown subcommands show help rather than an error.
                sendHelp(player);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // The full list is returned whatever the player has typed so far; no prefix filtering
            // is done here.
            return Arrays.asList("list", "add", "accept", "deny", "info", "remove");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("add")) {
            // Returning null lets Bukkit suggest online player names for the target argument.
            return null; // Default to player list
        }
        // Other positions get no suggestions, including the note text and the deny reason.
        return Collections.emptyList();
    }

    /**
     * Shown for a bare "/note" and for unknown subcommands; the remove subcommand is not listed.
     */
    private void sendHelp(Player player) {
        player.sendMessage(ColorUtils.translate("&6&lNote System"));
        player.sendMessage(ColorUtils.translate("&e/note list &7- Open notes menu"));
        player.sendMessage(ColorUtils.translate("&e/note add <player> <text> &7- Add a note"));
        player.sendMessage(ColorUtils.translate("&e/note accept &7- Accept a request to attend a note"));
        player.sendMessage(ColorUtils.translate("&e/note deny <reason> &7- Deny a pending request"));
        player.sendMessage(ColorUtils.translate("&e/note info <player> [page] &7- View completed notes"));
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        // The menu is recognised by the part of the configured title before %page%, e.g. "&8Notes
        // Manager - Page %page%" gives the prefix "§8Notes Manager - Page ", which is matched
        // against the open view's title.
        FileConfiguration cfg = plugin.getConfigManager().getConfig("menus/notes");
        String base = cfg.getString("menu-title", "&8Notes Manager - Page %page%");
        String prefix = base.split("%page%")[0].replace("&", "\u00a7");
        if (!event.getView().getTitle().startsWith(ColorUtils.translate(prefix))) return;

        // Every click in a matching view is cancelled before any other check, including clicks on
        // empty slots and non-note items, so nothing can be taken out of the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta()) return;

        FileConfiguration menuConfig = plugin.getConfigManager().getConfig("menus/notes");
        // Slot numbers come from the menu config, with 48 and 50 as defaults, and are compared
        // with the raw slot index of the click.
        int prevSlot = menuConfig.getInt("items.previous-page.slot", 48);
        int nextSlot = menuConfig.getInt("items.next-page.slot", 50);

        // Navigation Logic (Check first)
        if (event.getSlot() == nextSlot) {
            // getPageFromTitle returns a zero-based index, so opening page + 1 moves one page
            // forward from the page shown in the title.
            int page = getPageFromTitle(event.getView().getTitle());
            plugin.getNoteManager().openNotesMenu(player, page + 1);
            return;
        } else if (event.getSlot() == prevSlot) {
            int page = getPageFromTitle(event.getView().getTitle());
            // Math.max keeps the index at 0 when the first page is already shown.
            plugin.getNoteManager().openNotesMenu(player, Math.max(0, page - 1));
            return;
        }

        // Solo los items de papel son notas
        if (!item.getType().name().contains("PAPER")) return;

        // Extraer ID de la nota desde el PDC (1.14+) o, si no, desde el lore
        String idStr = null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        // The persistent data container exists only on 1.14 and later; the catch lets older
        // servers skip it and use the lore fallback below.
        if (VersionUtils.MAJOR_VERSION >= 14) {
            try {
                NamespacedKey key = new NamespacedKey(plugin, "note_id");
                if (meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                    idStr = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError ignored) {}
        }
        // Fallback: the first lore line containing "id:" is taken, color codes are stripped, and
        // the label is removed, e.g. "§7id: 1b2c…" becomes "1b2c…".
        if (idStr == null && meta.hasLore()) {
            List<String> lore = meta.getLore();
            if (lore != null && !lore.isEmpty()) {
                for (String line : lore) {
                    if (line.contains("id:")) {
                        idStr = line.replaceAll("(?i)\u00a7[0-9a-fk-or]", "").replace("id:", "").trim();
                        break;
                    }
                }
            }
        }
        // Items without a readable id, such as decorations, are ignored after the click has
        // already been cancelled.
        if (idStr == null) return;
        try {
            // A malformed id makes fromString throw, which the outer catch logs instead of passing
            // on to Bukkit.
            UUID id = UUID.fromString(idStr);
            Note note = plugin.getNoteManager().getNote(id);
            if (note == null) return;

            // Left Click Not Shift = Delete
            if (event.isLeftClick() && !event.isShiftClick()) {
                // Admin or Owner can delete
                if (note.getStaffName().equals(player.getName()) || player.hasPermission("jalveza.note.admin")) {
                    // Deletion happens on a single click, with no confirmation, unlike completion
                    // below.
                    plugin.getNoteManager().removeNote(id);
                    player.sendMessage(ColorUtils.translate("&aNote removed."));
                    plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_REMOVE", "Removed note #" + note.getNumericId() + " for " + note.getTargetName());
                    // The menu is reopened on the same page so the removed note disappears from
                    // view.
                    int page = getPageFromTitle(event.getView().getTitle());
                    plugin.getNoteManager().openNotesMenu(player, page);
                } else {
                    player.sendMessage(ColorUtils.translate("&cYou can only remove your own notes."));
                }
                return;
            }

            // Shift + Left Click = Mark as completed (con seguridad extra)
            // Se requiere DOBLE shift+left-click sobre la misma nota para confirmar.
            if (event.isLeftClick() && event.isShiftClick()) {
                // Solo el owner o admin pueden completar la nota
                if (note.getStaffName().equals(player.getName())
                    || player.hasPermission("jalveza.note.admin")) {

                    UUID playerId = player.getUniqueId();
                    // The map holds at most one pending note per player: clicking note A and then
                    // note B replaces A with B, and a further click on B completes B.
                    UUID pending = completionConfirmation.get(playerId);

                    // Primera pulsada: guardar que esta nota está pendiente de confirmar
                    if (pending == null || !pending.equals(id)) {
                        // The pending entry stays until the same note is clicked again or another
                        // note replaces it; closing the menu does not clear it.
                        completionConfirmation.put(playerId, id);
                        player.sendMessage(ColorUtils.translate("&eShift+Left-Click again to mark this note as COMPLETED."));
                        return;
                    }

                    // Segunda pulsada sobre la misma nota: ahora sí completar
                    completionConfirmation.remove(playerId);
                    note.setStatus(Note.NoteStatus.COMPLETED);
                    // This time is what "/note info" shows as the completed date.
                    note.setCompletedAt(System.currentTimeMillis());
                    plugin.getNoteManager().saveNotes();
                    player.sendMessage(ColorUtils.translate("&aNote marked as COMPLETED."));
                    plugin.getDatabaseManager().logAction(player.getUniqueId().toString(), player.getName(), "NOTE_COMPLETED", "Completed note #" + note.getNumericId() + " for " + note.getTargetName());

                    // Avisar a la persona responsable (owner) si no es quien hizo el shift+click
                    if (note.getStaffName() != null) {
                        // The owner is found by exact online name; an admin completing another
                        // staff member's note notifies that member, but not when the owner
                        // completes it themselves.
                        Player responsible = Bukkit.getPlayerExact(note.getStaffName());
                        if (responsible != null && responsible.isOnline()
                                && !responsible.getUniqueId().equals(player.getUniqueId())) {
                            responsible.sendMessage(ColorUtils.translate("&aYour note #" + note.getNumericId()
                                    + " for " + note.getTargetName()
                                    + " has been marked as COMPLETED by "
                                    + player.getName() + "."));
                        }
                    }
                    int page = getPageFromTitle(event.getView().getTitle());
                    plugin.getNoteManager().openNotesMenu(player, page);
                } else {
                    player.sendMessage(ColorUtils.translate("&cYou can only complete your own notes."));
                }
                return;
            }

            // Right click logic
            if (event.isRightClick()) {
                // If owner by same user -> toggle status
                if (note.getStaffName().equals(player.getName())) {
                    // Owner cannot right shift click their own note.
                    if (event.isShiftClick()) {
                        // The owner receives this configured message when shift+right-clicking
                        // their own note, since requesting a handover of one's own case makes no
                        // sense.
                        player.sendMessage(plugin.getConfigManager().getMessage("general.self-action-error"));
                        return;
                    }
                    // Any status other than IN_PROGRESS, including COMPLETED, becomes IN_PROGRESS,
                    // so a completed note can be reopened by its owner.
                    if (note.getStatus() == Note.NoteStatus.IN_PROGRESS) note.setStatus(Note.NoteStatus.PENDING);
                    else note.setStatus(Note.NoteStatus.IN_PROGRESS);
                    plugin.getNoteManager().saveNotes();
                    player.sendMessage(ColorUtils.translate("&aNote status updated."));
                    // The refresh reuses the zero-based index parsed from the current title so the
                    // same page is shown again.
                    int page = getPageFromTitle(event.getView().getTitle());
                    // refresh
                    plugin.getNoteManager().openNotesMenu(player, page);
                    return;
                }

                // otherwise, request attention (only via shift+right)
                if (event.isShiftClick()) {
                    // Requests go only to an owner who is online, found by exact name, because the
                    // owner must answer with /note accept or /note deny.
                    Player owner = Bukkit.getPlayerExact(note.getStaffName());
                    if (owner != null && owner.isOnline()) {
                        // The request is stored under the owner's UUID with the clicker as
                        // requester, which is what the accept and deny subcommands look up.
                        plugin.getNoteManager().addRequest(owner.getUniqueId(), player.getUniqueId(), note.getId());
                        // Message to requester
                        String sentMessage = plugin.getConfigManager().getMessage("note-request-sent", "You sent a request to {staff} for case #{id}.")
                            .replace("{staff}", owner.getName())
                            .replace("{id}", String.valueOf(note.getNumericId()));
                        player.sendMessage(sentMessage);
                        // Message to owner
                        String receivedMessage = plugin.getConfigManager().getMessage("note-request-received", "Staff {staff} sent a request for your case. Use /note accept or /note deny .")
                            .replace("{staff}", player.getName());
                        owner.sendMessage(receivedMessage);
                        // Additional hint about how to approve (uses notes.request.hint)
                        String hint = plugin.getConfigManager().getMessage("notes.request.hint", "&7Type &6/note accept &7to approve.");
                        owner.sendMessage(hint);
                    } else {
                        player.sendMessage(plugin.getConfigManager().getMessage("notes.request.owner-offline", "&cNote owner is offline. Cannot send request."));
                    }
                }

            }

        } catch (Exception e) {
            // Any failure while handling a click is logged to the console rather than thrown; the
            // click itself stays cancelled.
            ConsoleUtil.error(plugin, "Error handling a notes menu click: " + e);
        }
    }

    /**
     * Turns the one-based page in the title into a zero-based index for openNotesMenu.
     */
    private int getPageFromTitle(String title) {
        try {
            // Color codes are stripped first so that the number after "Page " is readable, e.g.
            // "§8Notes Manager - Page 3" becomes "Notes Manager - Page 3", which gives 2.
            String clean = title.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
            String[] parts = clean.split("Page ");
            // A title without "Page ", or with text after the number, falls through to 0, so a
            // menu title that does not contain "Page " always maps to the first page.
            if (parts.length > 1) return Integer.parseInt(parts[1].trim()) - 1;
        } catch (Exception ignored) {}
        return 0;
    }
}
