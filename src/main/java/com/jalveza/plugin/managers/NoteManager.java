/*
 * Stores staff notes about players in notes.yml, shows them as a paged chest menu, and holds
 * in-memory requests to take over a note. The constructor loads the file into the notes list, and
 * addNote and removeNote rewrite the whole file through saveNotes, which also persists the numeric
 * id counter. openNotesMenu reads its layout and texts from the "menus/notes" menu config, places
 * up to 28 notes per page and tags each item with the note's UUID. Requests live only in the map,
 * keyed by the note owner's UUID, and are never written to the file.
 */
package com.jalveza.plugin.managers;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.objects.Note;
import com.jalveza.plugin.utils.ColorUtils;
import com.jalveza.plugin.utils.ConsoleUtil;
import com.jalveza.plugin.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Keeps staff notes in notes.yml, the same way ReportManager keeps reports, builds the notes
 * menu, and holds the pending requests to take over a note.
 */
public class NoteManager {

    /**
     * A request by another staff member to take over a note, stored under the note owner's UUID.
     */
    public static class Request {
        public final UUID noteId;
        public final UUID requester;

        public Request(UUID noteId, UUID requester) {
            this.noteId = noteId;
            this.requester = requester;
        }
    }

    /**
     * The inner 7x4 area of a 54-slot chest (rows two to five, columns two to eight), leaving the
     * border for filler and page buttons; its length, 28, is the number of notes per page.
     */
    private static final int[] NOTE_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final JalveZaPlugin plugin;
    private final List<Note> notes = new ArrayList<>();
    /**
     * At most one pending request per owner: addRequest replaces any earlier request stored under
     * the same owner UUID.
     */
    private final Map<UUID, Request> requests = new HashMap<>();
    private File notesFile;
    private FileConfiguration notesConfig;
    /**
     * Next human-facing note number handed out by addNote; persisted as "nextId" and starting at
     * 1.
     */
    private long nextNoteId = 1;

    public NoteManager(JalveZaPlugin plugin) {
        this.plugin = plugin;
        loadNotes();
    }

    private void loadNotes() {
        notesFile = new File(plugin.getDataFolder(), "notes.yml");
        // A missing file is created empty; if that fails an error is logged and loading still goes
        // on.
        if (!notesFile.exists()) {
            try {
                notesFile.createNewFile();
            } catch (IOException e) {
                ConsoleUtil.error(plugin, "Could not create notes.yml!");
            }
        }
        notesConfig = YamlConfiguration.loadConfiguration(notesFile);
        nextNoteId = notesConfig.getLong("nextId", 1);
        notes.clear();
        if (notesConfig.contains("notes")) {
            for (String key : notesConfig.getConfigurationSection("notes").getKeys(false)) {
                String path = "notes." + key;
                // Each entry is parsed on its own: a key that is not a UUID or a status that is
                // not a NoteStatus name throws, and only that note is skipped with a warning.
                // Missing values fall back to PENDING status, numericId 0 and completedAt 0.
                try {
                    UUID id = UUID.fromString(key);
                    long numericId = notesConfig.getLong(path + ".numericId", 0);
                    Note.NoteStatus status = Note.NoteStatus.valueOf(notesConfig.getString(path + ".status", "PENDING"));
                    notes.add(new Note(id, numericId,
                            notesConfig.getString(path + ".target"),
                            notesConfig.getString(path + ".staff"),
                            notesConfig.getString(path + ".content"),
                            notesConfig.getLong(path + ".timestamp"),
                            status,
                            notesConfig.getLong(path + ".completedAt", 0)));
                    // Keeps new ids above every stored one, even if "nextId" was lost.
                    nextNoteId = Math.max(nextNoteId, numericId + 1);
                } catch (Exception e) {
                    ConsoleUtil.warn(plugin, "Invalid note: " + key);
                }
            }
        }
    }

    public void saveNotes() {
        if (notesFile == null || notesConfig == null) return;

        notesConfig.set("nextId", nextNoteId);
        // The whole notes section is dropped and rebuilt from the list, so notes removed in memory
        // also disappear from the file; each entry is keyed by the note's UUID string.
        notesConfig.set("notes", null);
        for (Note note : notes) {
            String path = "notes." + note.getId().toString();
            notesConfig.set(path + ".numericId", note.getNumericId());
            notesConfig.set(path + ".target", note.getTargetName());
            notesConfig.set(path + ".staff", note.getStaffName());
            notesConfig.set(path + ".content", note.getContent());
            notesConfig.set(path + ".timestamp", note.getTimestamp());
            notesConfig.set(path + ".status", note.getStatus().name());
            notesConfig.set(path + ".completedAt", note.getCompletedAt());
        }
        try {
            notesConfig.save(notesFile);
        } catch (IOException e) {
            // On failure only an error is logged; the notes stay in memory and a later save may
            // still write them.
            ConsoleUtil.error(plugin, "Could not save notes.yml!");
        }
    }

    public Note addNote(String targetName, String staffName, String content) {
        // The counter is read, then advanced: with nextNoteId 5 the note gets #5 and the counter
        // becomes 6. Saving right away also writes the new counter.
        Note note = new Note(UUID.randomUUID(), nextNoteId++, targetName, staffName, content, System.currentTimeMillis());
        notes.add(note);
        saveNotes();
        return note;
    }

    public Note getNote(UUID id) {
        // Linear search over all notes; null when no note has that UUID.
        return notes.stream().filter(n -> n.getId().equals(id)).findFirst().orElse(null);
    }

    public void removeNote(UUID id) {
        // Saves even when no note matched, rewriting the file unchanged.
        notes.removeIf(n -> n.getId().equals(id));
        saveNotes();
    }

    /**
     * Completed notes about the target (name matched ignoring case), most recently completed first.
     */
    public List<Note> getCompletedNotesForTarget(String targetName) {
        List<Note> result = new ArrayList<>();
        for (Note note : notes) {
            // A null targetName matches nothing, since equalsIgnoreCase(null) is false, so the
            // result is empty.
            if (note.getStatus() == Note.NoteStatus.COMPLETED && note.getTargetName() != null
                    && note.getTargetName().equalsIgnoreCase(targetName)) {
                result.add(note);
            }
        }
        // A note without a completion time (completedAt 0) is ranked by its creation timestamp.
        // Example: note A with completedAt 2000 and note B with completedAt 0 and timestamp 3000
        // get keys 2000 and 3000; reversed, B comes first.
        result.sort(Comparator.comparingLong((Note n) -> n.getCompletedAt() > 0 ? n.getCompletedAt() : n.getTimestamp()).reversed());
        return result;
    }

    public void addRequest(UUID owner, UUID requester, UUID noteId) {
        requests.put(owner, new Request(noteId, requester));
    }

    public Request getRequest(UUID owner) {
        return requests.get(owner);
    }

    public void removeRequest(UUID owner) {
        requests.remove(owner);
    }

    public void openNotesMenu(Player player) {
        openNotesMenu(player, 0);
    }

    /**
     * Opens the zero-based page of the notes menu, newest notes first. The title carries the
     * one-based page number, which NoteCommand reads back for its page buttons.
     */
    public void openNotesMenu(Player player, int page) {
        FileConfiguration menuConfig = plugin.getConfigManager().getConfig("menus/notes");

        // A reversed copy, so the most recently added notes come first while the stored list keeps
        // its order.
        List<Note> notesList = new ArrayList<>(notes);
        Collections.reverse(notesList);
        // Example: 30 notes give ceil(30 / 28) = 2 pages, and a requested page 5 is clamped to 1.
        // With no notes totalPages is 0, the page becomes 0 and the menu opens with no note items.
        int totalPages = (int) Math.ceil((double) notesList.size() / NOTE_SLOTS.length);
        if (page >= totalPages && totalPages > 0) page = totalPages - 1;
        if (page < 0) page = 0;

        String title = ColorUtils.translate(menuConfig.getString("menu-title", "&8Notes Manager - Page %page%")
                .replace("%page%", String.valueOf(page + 1)));
        int size = menuConfig.getInt("size", 54);
        Inventory inv = Bukkit.createInventory(null, size, title);

        if (menuConfig.contains("items.filler")) {
            String materialName = menuConfig.getString("items.filler.material", "BLACK_STAINED_GLASS_PANE");
            ItemStack filler = new ItemStack(VersionUtils.getMaterial(materialName, "STAINED_GLASS_PANE"));
            // On legacy servers the fallback STAINED_GLASS_PANE material is used, and panes get
            // data value 15.
            if (VersionUtils.isLegacy() && materialName.contains("GLASS_PANE")) {
                VersionUtils.setDurability(filler, (short) 15);
            }
            ItemMeta meta = filler.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ColorUtils.translate(menuConfig.getString("items.filler.name", " ")));
                filler.setItemMeta(meta);
            }
            for (int slot : menuConfig.getIntegerList("items.filler.slots")) {
                // Configured slots outside the inventory are skipped.
                if (slot >= 0 && slot < size) {
                    inv.setItem(slot, filler);
                }
            }
        }

        // Labels are built once per opening and looked up per note for the %status% placeholder.
        Map<Note.NoteStatus, String> statusLabels = new HashMap<>();
        statusLabels.put(Note.NoteStatus.PENDING, ColorUtils.translate(menuConfig.getString("status-labels.pending", "&a\u2714 PENDING")));
        statusLabels.put(Note.NoteStatus.IN_PROGRESS, ColorUtils.translate(menuConfig.getString("status-labels.in-progress", "&6\u26a0 IN PROGRESS")));
        statusLabels.put(Note.NoteStatus.COMPLETED, ColorUtils.translate(menuConfig.getString("status-labels.completed", "&7\u2714 COMPLETED")));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // Example: page 1 gives start 28 and end min(56, number of notes).
        int start = page * NOTE_SLOTS.length;
        int end = Math.min(start + NOTE_SLOTS.length, notesList.size());
        int slotIdx = 0;
        for (int i = start; i < end; i++) {
            Note note = notesList.get(i);
            // A configured size smaller than the slot table stops placement at the first slot that
            // does not fit; with size 27, slot 28 ends the loop, so the page shows fewer notes.
            if (NOTE_SLOTS[slotIdx] >= size) break;
            String name = ColorUtils.translate(menuConfig.getString("items.note-item.name", "&eNote #%id%")
                    .replace("%id%", String.valueOf(note.getNumericId())));
            List<String> lore = new ArrayList<>();
            for (String line : menuConfig.getStringList("items.note-item.lore")) {
                // String.valueOf turns a null target, staff name or content into the text "null"
                // instead of throwing.
                lore.add(ColorUtils.translate(line.replace("%id%", String.valueOf(note.getNumericId()))
                        .replace("%target%", String.valueOf(note.getTargetName()))
                        .replace("%staff%", String.valueOf(note.getStaffName()))
                        .replace("%content%", String.valueOf(note.getContent()))
                        .replace("%date%", sdf.format(new Date(note.getTimestamp())))
                        .replace("%status%", statusLabels.get(note.getStatus()))));
            }
            // Always PAPER: NoteCommand's click handler only treats paper items as notes.
            ItemStack item = VersionUtils.createItem(VersionUtils.getMaterial("PAPER", "PAPER"), name, lore);
            ItemMeta meta = item.getItemMeta();
            // From 1.14 the note's UUID goes into the item's persistent data under the "note_id"
            // key; older servers get it as an extra lore line in black prefixed "id:", so it still
            // travels with the item.
            if (VersionUtils.MAJOR_VERSION >= 14) {
                NamespacedKey key = new NamespacedKey(plugin, "note_id");
                meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, note.getId().toString());
            } else {
                List<String> metaLore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                metaLore.add(ColorUtils.translate("&0id:" + note.getId().toString()));
                meta.setLore(metaLore);
            }
            item.setItemMeta(meta);
            // slotIdx advances only when a note is placed, keeping notes in the order of
            // NOTE_SLOTS.
            inv.setItem(NOTE_SLOTS[slotIdx++], item);
        }

        // NoteCommand finds the page buttons by these slots, so they are placed only when that
        // page exists.
        if (page > 0 && menuConfig.contains("items.previous-page")) {
            // The zero-based current page equals the one-based number of the previous page:
            // viewing zero-based page 1 (titled page 2), the button shows 1.
            inv.setItem(menuConfig.getInt("items.previous-page.slot", 48),
                    button(menuConfig, "items.previous-page", "&ePrevious Page", "%prev_page%", page));
        }
        if (page < totalPages - 1 && menuConfig.contains("items.next-page")) {
            // page + 2 is the one-based number of the next page: from zero-based page 0 the button
            // shows 2.
            inv.setItem(menuConfig.getInt("items.next-page.slot", 50),
                    button(menuConfig, "items.next-page", "&eNext Page", "%next_page%", page + 2));
        }

        player.openInventory(inv);
    }

    /**
     * Builds a page button whose name and lore lines have the placeholder replaced with the given
     * one-based page number; an unknown material falls back to ARROW, and then to STONE.
     */
    private ItemStack button(FileConfiguration menuConfig, String path, String defaultName, String placeholder, int pageNumber) {
        Material material = VersionUtils.getMaterial(menuConfig.getString(path + ".material", "ARROW"), "ARROW");
        String name = ColorUtils.translate(menuConfig.getString(path + ".name", defaultName)
                .replace(placeholder, String.valueOf(pageNumber)));
        List<String> lore = new ArrayList<>();
        for (String line : menuConfig.getStringList(path + ".lore")) {
            lore.add(ColorUtils.translate(line.replace(placeholder, String.valueOf(pageNumber))));
        }
        return VersionUtils.createItem(material, name, lore);
    }
}
