/*
 * Checks how CustomBombManager loads the custom-bombs section, builds war items that carry their
 * bomb id, and fires bombs. Firing fills in command placeholders, enforces cooldowns and takes the
 * cost from the ghast's ammo or the player's inventory.
 */
package com.dradalio.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalio.PluginTestBase;
import com.dradalio.bombs.CustomBomb;
import com.dradalio.items.BombItems;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class CustomBombManagerTest extends PluginTestBase {

    @Test
    void loadingSkipsEachBadBombAndKeepsTheFirstOfTwoOnOneSlot() throws Exception {
        // Each entry tests one loading rule. Entries without enabled: true, a slot, a valid
        // war-item material or commands are skipped. A bad trigger or cost material drops only
        // that part. second loses slot 5 to first, and base-slot clashes with a base item on slot
        // 2.
        CustomBombManager bombs = enable("custom-bombs", yaml("""
                {disabled: {war-item: {slot: 5}, commands: [a]},
                 no-slot: {enabled: true, commands: [a]},
                 bad-material: {enabled: true, war-item: {slot: 5, material: nope}, commands: [a]},
                 no-commands: {enabled: true, war-item: {slot: 5}},
                 first: {enabled: true, war-item: {slot: 5}, vanilla-trigger: nope,
                         consume: {from: player, material: nope}, commands: [a]},
                 second: {enabled: true, war-item: {slot: 5}, commands: [a]},
                 base-slot: {enabled: true, war-item: {slot: 2}, commands: [a]},
                 triggered: {enabled: true, war-item: {slot: 6, material: diamond}, vanilla-trigger: tnt,
                             cooldown-ticks: 60, consume: {from: ghast-ammo, material: tnt, amount: 3}, commands: [a, b]}}
                """)).getCustomBombManager();
        assertEquals(Set.of("first", "triggered"), bombs.getAllBombs().stream().map(CustomBomb::getId).collect(Collectors.toSet()));
        // first's cost material "nope" loads as null, and its missing war-item material defaults
        // to STONE.
        assertNull(bombs.getById("first").getConsumeMaterial());
        assertEquals(Material.STONE, bombs.getById("first").getWarItemMaterial());
        // The lookup by vanilla trigger returns the same instance as the lookup by id.
        CustomBomb triggered = bombs.getByVanillaTrigger(Material.TNT);
        assertSame(bombs.getById("triggered"), triggered);
        assertEquals(List.of(6, 60L, Material.TNT, 3, List.of("a", "b")), List.of(triggered.getWarItemSlot(),
                triggered.getCooldownTicks(), triggered.getConsumeMaterial(), triggered.getConsumeAmount(), triggered.getCommands()));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("DUPLICATE: Custom bomb 'second'")));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("CONFLICT: Custom bomb 'base-slot'")));
    }

    @Test
    void warItemsAndBombToolsHaveColouredNamesWithoutItalicsAndKeepTheirId() throws Exception {
        CustomBombManager bombs = enable("custom-bombs.nuke", yaml(
                "{enabled: true, war-item: {slot: 5, material: nether_star, name: '&bNuke', lore: ['&7Boom']}, commands: [a]}"))
                .getCustomBombManager();
        // The war item gets its colour-parsed name and lore with italics off, and getCustomBombId
        // reads "nuke" back from it. The two tags are separate, so neither kind of item counts as
        // the other.
        ItemStack warItem = bombs.createWarItem(bombs.getById("nuke"));
        ItemMeta meta = warItem.getItemMeta();
        assertEquals(Material.NETHER_STAR, warItem.getType());
        assertEquals(ConfigManager.parseColor("&bNuke").decoration(TextDecoration.ITALIC, false), meta.displayName());
        assertEquals(List.of(ConfigManager.parseColor("&7Boom").decoration(TextDecoration.ITALIC, false)), meta.lore());
        assertEquals("nuke", bombs.getCustomBombId(warItem));
        assertFalse(BombItems.isBombTool(warItem));

        ItemStack tool = BombItems.createFireballTool();
        assertEquals(Material.FIRE_CHARGE, tool.getType());
        assertEquals(ConfigManager.parseColor("&eFireball").decoration(TextDecoration.ITALIC, false), tool.getItemMeta().displayName());
        assertTrue(BombItems.isBombTool(tool));
        assertFalse(bombs.isCustomBombItem(tool));
        // A plain fire charge has no tag, so matching is by tag and not by material.
        assertFalse(BombItems.isBombTool(new ItemStack(Material.FIRE_CHARGE)));
    }

    @Test
    void firingDispatchesTheFilledInCommandsAsTheConsoleThenCoolsDown() throws Exception {
        CustomBombManager bombs = enable("custom-bombs.nuke", yaml("""
                {enabled: true, war-item: {slot: 5}, cooldown-ticks: 1200, consume: {from: ghast-ammo, material: TNT, amount: 2},
                 commands: ['summon tnt {x} {y} {z}', 'tell {player} {uuid} {world}']}
                """)).getCustomBombManager();
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        Player player = player("Alex");
        plugin.getGhastManager().getOrCreateAmmoStorage(ghast).addItem(new ItemStack(Material.TNT, 3));
        // Trace with 3 TNT and a cost of 2. The first firing takes 2, leaving 1, and dispatches
        // both commands with the ghast's coordinates and the player's name, uuid and world filled
        // in. The second firing is inside the 1200-tick cooldown, so only the cooldown message is
        // sent.
        bombs.executeBomb(player, ghast, bombs.getById("nuke"));
        bombs.executeBomb(player, ghast, bombs.getById("nuke"));
        bombs.clearPlayerCooldowns(player);
        // With the cooldown cleared, 1 TNT is below the cost of 2. The firing sends "Not enough
        // ammo." and takes nothing.
        bombs.executeBomb(player, ghast, bombs.getById("nuke"));
        assertEquals(List.of("summon tnt 1.5 80.0 -2.0", "tell Alex " + player.getUniqueId() + " world"),
                plugin.getServer().getDispatchedCommands());
        assertEquals(List.of("§6[DradaLio] §cThis bomb is still cooling down.", "§6[DradaLio] §cNot enough ammo."),
                player.getMessages());
        assertEquals(1, plugin.getGhastManager().getOrCreateAmmoStorage(ghast).getItem(0).getAmount());
    }

    @Test
    void playerCostsSkipBombToolsAndWarItemsUnlessVanillaBombingIsOn() throws Exception {
        CustomBombManager bombs = enable("custom-bombs.flare", yaml("""
                {enabled: true, war-item: {slot: 5, material: FIRE_CHARGE}, cooldown-ticks: 0,
                 consume: {from: player, material: FIRE_CHARGE, amount: 2}, commands: [a]}
                """)).getCustomBombManager();
        CustomBomb flare = bombs.getById("flare");
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        Player player = player("Alex");
        // The combat hotbar puts the fireball tool, which is a fire charge, on slot 2. Slot 5 gets
        // the flare war item, also a fire charge, and slot 20 one plain fire charge.
        plugin.getGhastManager().equipCombatHotbar(player);
        player.getInventory().setItem(5, bombs.createWarItem(flare));
        player.getInventory().setItem(20, new ItemStack(Material.FIRE_CHARGE));
        // Only slot 20 counts toward the cost, and 1 is below 2. The firing fails with one message
        // and takes nothing.
        bombs.executeBomb(player, ghast, flare);
        assertEquals(1, player.getMessages().size());
        player.getInventory().setItem(30, new ItemStack(Material.FIRE_CHARGE));
        // With a second fire charge on slot 30, both plain charges are taken. The tool and the war
        // item stay, as the assertions below show.
        bombs.executeBomb(player, ghast, flare);
        assertNull(player.getInventory().getItem(20));
        assertNull(player.getInventory().getItem(30));
        assertTrue(BombItems.isBombTool(player.getInventory().getItem(2)));
        assertTrue(bombs.isCustomBombItem(player.getInventory().getItem(5)));

        configure("vanilla-bombing.enabled", true);
        plugin.getConfigManager().reload();
        // With vanilla bombing on, tools and war items are no longer skipped, so this firing takes
        // the items on slots 2 and 5. The cooldown is 0, so the second and third firings each
        // dispatch "a".
        bombs.executeBomb(player, ghast, flare);
        assertNull(player.getInventory().getItem(2));
        assertNull(player.getInventory().getItem(5));
        assertEquals(List.of("a", "a"), plugin.getServer().getDispatchedCommands());
    }
}
