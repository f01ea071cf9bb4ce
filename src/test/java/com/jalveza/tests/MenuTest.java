/*
 * Integration tests for the inventory menus: inspect, invsee, the staff and player lists, the
 * notes list with its completion and ownership requests, and reports. The helpers read the open
 * menu's title and slot text with colour codes stripped, and check() clears a player's messages
 * before each action, so every assertion sees only that action's replies. Tests reopen a menu
 * after clicks that act on it, then check both chat replies and slot contents.
 */
package com.jalveza.tests;

import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.web.DiscordReceiver;

/** Jobs 8-12: /inspect, /invsee, staff and player list menus, notes, reports. */
class MenuTest extends ServerTest {

    static String title(StandInPlayer p) { return plain(p.getOpenInventory().getTitle()); }

    /**
     * Returns the display name followed by the lore list as plain text, or null for an empty slot.
     */
    static String item(StandInPlayer p, int slot) {
        ItemStack i = p.getOpenInventory().getTopInventory().getItem(slot);
        return i == null ? null : plain(i.getItemMeta().getDisplayName() + i.getItemMeta().getLore());
    }

    static void say(StandInPlayer p, String cmd, String expect) { check(p, () -> p.command(cmd), expect); }

    static void click(StandInPlayer p, int slot, ClickType type, String expect) { check(p, () -> p.click(slot, type), expect); }

    /**
     * Clears, runs the action, then asserts; a failure shows every message received so the
     * mismatch is visible.
     */
    static void check(StandInPlayer p, Runnable act, String expect) {
        p.messages().clear();
        act.run();
        assertTrue(received(p.messages(), expect), p.messages().toString());
    }

    @Test
    void inspectButtonsAct() {
        start();
        StandInPlayer a = staff("Alice"), b = server.join("Bob");
        a.command("inspect Bob");
        assertEquals("Details of Bob", title(a));
        assertTrue(item(a, 19).startsWith("Completed notes"));
        // Inspect slots: 11 freezes, 13 teleports, 15 opens the inventory, 19 lists completed
        // notes, 22 opens the staff list. The menu is reopened before each click.
        click(a, 11, LEFT, "Bob has been frozen.");
        a.command("inspect Bob");
        click(a, 13, LEFT, "Teleported to Bob");
        a.command("inspect Bob");
        a.click(15, LEFT);
        assertEquals(b.getInventory(), a.getOpenInventory().getTopInventory());
        a.command("inspect Bob");
        click(a, 19, LEFT, "No completed notes found for Bob.");
        a.command("inspect Alice");
        click(a, 11, LEFT, "cannot perform this action on yourself");
        a.click(22, LEFT);
        assertEquals("Staff Online", title(a));
        // Setting the permission to false takes it away, so the teleport button is refused.
        a.addPermission("jalveza.admin.actions", false);
        a.command("inspect Bob");
        click(a, 13, LEFT, "do not have permission");
    }

    @Test
    void invseeOpensTheInventory() {
        start();
        StandInPlayer a = staff("Alice"), b = server.join("Bob");
        a.command("invsee Bob");
        assertEquals(b.getInventory(), a.getOpenInventory().getTopInventory());
        say(a, "invsee Zed", "Player not found.");
    }

    @Test
    void staffAndPlayerListsAct() {
        // The quick-ban command is set to a note add, so its result shows up as "Note added".
        configure("config.yml", "staff-mode.quick-ban-command", "note add %player% quick ban");
        start("Vault");
        StandInPlayer a = staff("Alice"), b = server.join("Bob"), c = server.join("Carol");
        c.addPermission("jalveza.use", true);
        server.consoleCommand("vaultset Carol group Mod");
        server.consoleCommand("vaultset Bob balance 12.5");
        a.command("staff list");
        assertTrue(item(a, 11).contains("Rank: Mod"));
        // Only one staff entry is expected besides the viewer, so slot 12 is empty.
        assertNull(item(a, 12));
        a.click(11, LEFT);
        assertEquals("Details of Carol", title(a));
        a.click(22, LEFT);
        a.click(49, LEFT);
        // "Crafting" is the title of the player's own inventory view, so slot 49 closed the menu.
        assertEquals("Crafting", title(a));
        a.command("staff players");
        assertTrue(item(a, 11).contains("Money: 12"));
        click(a, 10, LEFT, "cannot perform this action on yourself");
        // Player-list clicks: LEFT freezes, RIGHT teleports, SHIFT_LEFT opens the inventory,
        // SHIFT_RIGHT runs the quick-ban command.
        click(a, 11, LEFT, "Bob has been frozen.");
        assertTrue(item(a, 11).contains("Status: [Freeze]"));
        click(a, 11, RIGHT, "Teleported to Bob");
        a.click(11, SHIFT_LEFT);
        assertEquals(b.getInventory(), a.getOpenInventory().getTopInventory());
        a.command("staff players");
        click(a, 11, SHIFT_RIGHT, "Note added for Bob.");
        a.command("staff players");
        a.click(49, LEFT);
        assertEquals("Crafting", title(a));
        // A 27-slot list with the back button moved to 22 places the first entry at slot 1.
        configure("menus/staff_list.yml", "size", 27, "items.back-button.slot", 22);
        a.command("jalveza reload");
        a.command("staff list");
        assertTrue(item(a, 1).contains("Rank: Mod"));
    }

    @Test
    void notesAreAddedCompletedListedAndKept() {
        start();
        StandInPlayer a = staff("Alice");
        // The self-check ignores case, so "alice" is refused for the player named Alice.
        say(a, "note add alice me", "cannot add a note to yourself");
        say(a, "note add Carol griefs spawn", "Note added for Carol.");
        a.command("note add Carol spam");
        a.command("note list");
        // Notes are listed newest first, so note #2 is in slot 10.
        assertTrue(item(a, 10).startsWith("Note #2"));
        // Completing needs two shift-left clicks: the first asks to click again, and the second
        // marks the note.
        click(a, 11, SHIFT_LEFT, "again");
        click(a, 11, SHIFT_LEFT, "marked as COMPLETED");
        assertTrue(item(a, 11).contains("COMPLETED"));
        // Removing #2 shifts #1 to slot 10 and leaves slot 11 empty.
        click(a, 10, LEFT, "Note removed.");
        assertNull(item(a, 11));
        say(a, "note info Carol", "User Note #1 for Carol");
        assertTrue(received(a.messages(), "Note: griefs spawn"));
        server.quit(a);
        restart();
        a = staff("Alice");
        say(a, "note info Carol", "(Page 1/1)");
        a.command("note add Carol again");
        a.command("note list");
        // After the restart the next note is #3, so ids are not reused.
        assertTrue(item(a, 10).startsWith("Note #3"));
    }

    @Test
    void reportsAreCheckedSavedAndManaged() throws Exception {
        DiscordReceiver discord = DiscordReceiver.start(0);
        try {
            configure("config.yml", "discord-webhook.url", discord.url());
            start();
            StandInPlayer b = server.join("Bob"), c = server.join("Carol");
            c.addPermission("jalveza.report.notify", true);
            say(b, "report bob Hacking me", "cannot report yourself");
            // Category names are matched by case, so "hacking" is rejected.
            say(b, "report Carol hacking flies", "Invalid category. Valid categories: Hacking, Spam");
            say(b, "report Carol Hacking flies fast", "Report submitted");
            assertTrue(received(c.messages(), "New report from Bob against Carol for Hacking"));
            assertTrue(discord.awaitPosts(1, 5000).get(0).contains("flies fast"));
            say(b, "report list", "do not have permission");
            say(b, "report", "Usage: /report");
            restart();
            b = server.join("Bob");
            b.command("report Dan Spam spams");
            // The report saved after the restart gets numericId 2, which shows the counter
            // survived the restart.
            assertTrue(Files.readString(dataFolder().toPath().resolve("reports.yml")).contains("numericId: 2"));
            StandInPlayer a = staff("Alice");
            a.command("report");
            assertTrue(item(a, 10).startsWith("Report #2") && item(a, 11).startsWith("Report #1"));
            // Right-click claims a report, a second right-click reports it is already claimed, and
            // a claimed report cannot be deleted.
            click(a, 10, RIGHT, "now in charge of report #2");
            click(a, 10, RIGHT, "already being investigated by Alice");
            click(a, 10, LEFT, "cannot delete a report that is being investigated");
            a.addPermission("jalveza.report.manage", false);
            click(a, 11, LEFT, "do not have permission");
            a.addPermission("jalveza.report.manage", true);
            click(a, 11, LEFT, "Report #1 deleted.");
            assertNull(item(a, 11));
        } finally {
            discord.stop();
        }
    }

    @Test
    void notesAndReportsPageAt48And50() {
        configure("menus/reports.yml", "menu-title", "&8Reports Manager - Page %page%");
        start();
        StandInPlayer a = staff("Alice");
        // With 29 entries, page 1 holds #29 down to #2 and page 2 holds only #1; the next-page
        // button is at slot 50 and the previous-page button at 48.
        for (int i = 1; i <= 29; i++) {
            a.command("note add Bob n" + i);
            a.command("report Bob Other r" + i);
        }
        for (String menu : new String[] {"note list", "report list"}) {
            a.command(menu);
            assertTrue(item(a, 50).startsWith("Next Page (2)"));
            a.click(50, LEFT);
            assertTrue(title(a).endsWith("Page 2"));
            assertTrue(item(a, 10).contains("#1"));
            assertNull(item(a, 11));
            assertNull(item(a, 50));
            a.click(48, LEFT);
            assertTrue(title(a).endsWith("Page 1"));
            assertTrue(item(a, 10).contains("#29"));
        }
    }

    @Test
    void completingNeedsTwoClicksOnTheSameNoteByItsOwner() {
        start();
        StandInPlayer a = staff("Alice"), b = staff("Bob");
        b.addPermission("jalveza.note.admin", false);
        a.command("note add Carol a");
        a.command("note add Carol b");
        a.command("note list");
        // Clicking another note between the two shift-clicks cancels the first one, so nothing
        // gets completed.
        a.click(10, SHIFT_LEFT);
        a.click(11, SHIFT_LEFT);
        a.click(10, SHIFT_LEFT);
        assertFalse(received(a.messages(), "marked as COMPLETED"));
        b.command("note list");
        // Without note.admin, a staff member cannot complete or remove someone else's note.
        click(b, 11, SHIFT_LEFT, "only complete your own notes");
        click(b, 11, LEFT, "only remove your own notes");
    }

    @Test
    void requestsGoToTheOwnerWhoHandsTheNoteOver() {
        start();
        StandInPlayer a = staff("Alice"), b = staff("Bob");
        a.addPermission("jalveza.note.admin", false);
        b.addPermission("jalveza.note.admin", false);
        say(a, "note accept", "no pending requests");
        a.command("note add Carol x");
        a.command("note list");
        // Shift-right on one's own note is refused, and right-click updates its status.
        click(a, 10, SHIFT_RIGHT, "cannot perform this action on yourself");
        click(a, 10, RIGHT, "Note status updated.");
        b.command("note list");
        // Right-click on another's note sends no request; shift-right does.
        b.click(10, RIGHT);
        assertFalse(received(a.messages(), "request"));
        click(b, 10, SHIFT_RIGHT, "sent a request to Alice for case #1");
        assertTrue(received(a.messages(), "Staff Bob sent a request"));
        // A denied request leaves the note PENDING under its current owner.
        say(a, "note deny busy", "denied the request from Bob. Reason: busy");
        assertTrue(received(b.messages(), "Alice denied your request for case #1. Reason: busy"));
        b.command("note list");
        assertTrue(item(b, 10).contains("PENDING"));
        b.click(10, SHIFT_RIGHT);
        // Accepting hands the note over, so the old owner can no longer remove it.
        say(a, "note accept", "accepted the request from Bob");
        assertTrue(received(b.messages(), "now in charge of case #1"));
        b.command("note list");
        assertTrue(item(b, 10).contains("Staff: Bob"));
        click(b, 10, RIGHT, "Note status updated.");
        a.command("note list");
        click(a, 10, LEFT, "only remove your own notes");
        server.quit(b);
        // With the owner offline and a player named "Bobby" online, the request is still refused
        // because the owner is offline.
        server.join("Bobby");
        click(a, 10, SHIFT_RIGHT, "owner is offline");
    }
}
