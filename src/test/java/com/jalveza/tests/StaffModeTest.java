/*
 * Tests staff mode on one server: toggling it, the kit and its tools, the rules it enforces, the
 * action bar and how the state survives quitting. Each test starts the plugin, makes Alice an op
 * through staff, and drives her with commands, item use and clicks. It then reads back inventory,
 * game mode, effects, visibility and messages. The tool tests pick tools by hotbar slot, so they
 * rely on the default kit layout the first test checks.
 */
package com.jalveza.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInBlock;
import standin.StandInPlayer;

/** Jobs 2, 3 and 17, and staff state kept over a rejoin (job 22). */
class StaffModeTest extends ServerTest {

    @Test
    void staffModeSavesTheInventoryGivesTheKitAndGivesItBack() {
        start();
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        // Slot 2 is not a kit slot, so the diamond shows the inventory was stored, cleared and
        // later returned.
        alice.getInventory().setItem(2, new ItemStack(Material.DIAMOND, 3));
        alice.command("staff");
        // The saved inventory goes to a YAML file named by the player's UUID.
        assertTrue(new File(dataFolder(), "userdata/" + alice.getUniqueId() + ".yml").exists());
        for (int slot : new int[] {0, 1, 3, 4, 5, 7, 8}) {
            assertTrue(alice.getInventory().getItem(slot).hasItemMeta(), "slot " + slot);
        }
        assertNull(alice.getInventory().getItem(2));
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertTrue(alice.getAllowFlight());
        assertTrue(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertFalse(bob.canSee(alice));
        assertTrue(received(alice.messages(), "Staff mode enabled."));

        // Two ticks let the repeating action-bar task run.
        server.tick(2);
        assertTrue(alice.actionBars().stream().anyMatch(bar -> plain(bar).contains("Invisibility: (✔) Staff Chat: (✘) TPS: 20.00")));

        alice.command("staff");
        assertEquals(new ItemStack(Material.DIAMOND, 3), alice.getInventory().getItem(2));
        // Slot 1 held a kit item and is empty again, so the kit is removed rather than left beside
        // the restored items.
        assertNull(alice.getInventory().getItem(1));
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertFalse(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertTrue(bob.canSee(alice));
    }

    @Test
    void actionBarGoesToVanishedPlayersUntilVanishIsOff() {
        start();
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        alice.command("vanish");
        server.tick(2);
        assertTrue(alice.actionBars().stream().anyMatch(bar -> plain(bar).contains("Invisibility: (✔)")));
        alice.command("vanish");
        // Bars sent before vanish went off are cleared, so an empty list after four ticks shows
        // nothing is still sent to Alice or Bob.
        alice.actionBars().clear();
        server.tick(4);
        assertTrue(alice.actionBars().isEmpty());
        assertTrue(bob.actionBars().isEmpty());
    }

    @Test
    void autoSpectatorPutsStaffInSpectatorMode() {
        configure("config.yml", "staff-mode.auto-spectator", true);
        start();
        StandInPlayer alice = staff("Alice");
        alice.command("staff");
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
    }

    @Test
    void staffToolsWorkOnPlayersAndTheWorld() {
        start();
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        alice.command("staff");

        // Slot 1 holds the freeze tool; a second use on the same player unfreezes him.
        alice.getInventory().setHeldItemSlot(1);
        alice.interact(bob);
        assertTrue(received(alice.messages(), "Bob has been frozen."));
        alice.interact(bob);
        assertTrue(received(bob.messages(), "You have been unfrozen."));

        // Slot 5 opens the target's inventory and slot 3 his ender chest.
        alice.getInventory().setHeldItemSlot(5);
        alice.interact(bob);
        assertEquals(bob.getInventory(), alice.getOpenInventory().getTopInventory());
        alice.getInventory().setHeldItemSlot(3);
        alice.interact(bob);
        assertEquals(bob.getEnderChest(), alice.getOpenInventory().getTopInventory());

        // Slot 4 turns vanish off and slot 7 removes night vision.
        alice.getInventory().setHeldItemSlot(4);
        alice.use(Action.RIGHT_CLICK_AIR, null);
        assertTrue(bob.canSee(alice));
        alice.getInventory().setHeldItemSlot(7);
        alice.use(Action.RIGHT_CLICK_AIR, null);
        assertFalse(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        // Slot 8 teleports: a left click leaves Alice at z 3.5, and a right click sends her onto
        // the stone at y 65, z 10, so she stands at y 66.
        alice.getInventory().setHeldItemSlot(8);
        alice.use(Action.LEFT_CLICK_AIR, null);
        assertEquals(3.5, alice.getLocation().getZ(), 0.01);
        server.world().blockAt(0, 65, 10).setType(Material.STONE);
        alice.use(Action.RIGHT_CLICK_AIR, null);
        assertEquals(66, alice.getLocation().getBlockY());
        assertEquals(10, alice.getLocation().getBlockZ());

        StandInBlock chest = server.world().blockAt(2, 64, 2);
        chest.setType(Material.CHEST);
        // With default settings, right-clicking a chest opens it silently.
        alice.use(Action.RIGHT_CLICK_BLOCK, chest);
        assertTrue(received(alice.messages(), "Opening the container silently."));
    }

    @Test
    void randomTeleportNeedsFivePlayersOnline() {
        start();
        StandInPlayer alice = staff("Alice");
        alice.command("staff");
        // Alice and three players make four online, so the random teleport on the default held
        // slot refuses until a fifth joins.
        for (String name : new String[] {"B", "C", "D"}) {
            server.join(name).moveTo(40, 64, 40);
        }
        alice.use(Action.RIGHT_CLICK_AIR, null);
        assertTrue(received(alice.messages(), "(Min 5)"));
        server.join("E").moveTo(40, 64, 40);
        alice.use(Action.RIGHT_CLICK_AIR, null);
        // Every other player stands at x 40, so reaching it shows she was sent to one of them.
        assertEquals(40, alice.getLocation().getBlockX());
    }

    @Test
    void staffModeRefusesWorldChangesAndKitMoves() {
        // Silent opening and chest access are both off, so the chest is refused with a message.
        configure("config.yml", "staff-mode.silent-chest-opening", false, "staff-mode.can-open-chests", false);
        start();
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        alice.command("staff");
        StandInBlock chest = server.world().blockAt(2, 64, 2);
        chest.setType(Material.CHEST);
        // Slot 2 holds no kit item, so the refusal comes from the container rule and not from a
        // tool.
        alice.getInventory().setHeldItemSlot(2);
        assertFalse(alice.use(Action.RIGHT_CLICK_BLOCK, chest));
        assertTrue(received(alice.messages(), "You cannot open containers in staff mode."));
        // Each action returns false when cancelled; Bob breaking the same block at the end shows
        // it could be broken.
        assertFalse(alice.breakBlock(server.world().blockAt(1, 64, 1)));
        assertFalse(alice.placeBlock(server.world().blockAt(1, 65, 1)));
        assertFalse(alice.attack(bob));
        assertFalse(alice.pickup(new ItemStack(Material.DIRT)));
        // Clicking kit slot 1 and dropping it are both refused.
        assertFalse(alice.click(1, ClickType.LEFT));
        assertTrue(received(alice.messages(), "You cannot move staff items."));
        assertFalse(alice.drop(1));
        assertTrue(bob.breakBlock(server.world().blockAt(1, 64, 1)));
    }

    @Test
    void commandWhitelistBlocksOtherCommandsInStaffMode() {
        start();
        StandInPlayer carol = server.join("Carol");
        // Carol is not an op; these two permissions let her use staff mode and vanish.
        carol.addPermission("jalveza.use", true);
        carol.addPermission("jalveza.vanish", true);
        carol.command("staffmode");
        // In staff mode, gamemode is blocked, while vanish and staffmode itself go through.
        carol.command("gamemode survival");
        assertTrue(received(carol.messages(), "You cannot use this command in staff mode."));
        carol.messages().clear();
        carol.command("vanish");
        carol.command("staffmode");
        assertFalse(received(carol.messages(), "You cannot use this command"), carol.messages().toString());
        assertTrue(received(carol.messages(), "Staff mode disabled."));
    }

    @Test
    void staffStateComesBackAfterQuitAndRejoin() {
        start();
        StandInPlayer alice = staff("Alice");
        StandInPlayer bob = server.join("Bob");
        alice.command("staff");
        alice.command("freeze Bob");
        // Both quit and the server restarts, so staff mode and Bob's freeze must come from
        // storage.
        server.quit(alice);
        server.quit(bob);
        restart();
        alice = server.join("Alice");
        bob = server.join("Bob");
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertTrue(alice.getInventory().getItem(1).hasItemMeta());
        assertFalse(bob.canSee(alice));
        // Bob's move is cancelled because he is still frozen.
        assertFalse(bob.moveTo(9, 64, 9));
        assertTrue(received(bob.messages(), "frozen"));
    }

    @Test
    void staffModeIsDroppedOnRejoinWhenRestoreIsOff() {
        // With restore off, a plain rejoin leaves Alice in survival mode without the kit.
        configure("config.yml", "staff-mode.restore-on-rejoin", false);
        start();
        StandInPlayer alice = staff("Alice");
        alice.command("staff");
        server.quit(alice);
        alice = server.join("Alice");
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertNull(alice.getInventory().getItem(1));
    }
}
