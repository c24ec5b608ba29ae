/*
 * Covers the plugin's lifecycle end to end: the files that enable creates, when the scheduled
 * flush first writes, persistence across a disable and re-enable, rejection of duplicate war-item
 * slots, reload advancing the ghast configuration generation, and data writes that rewrite only
 * changed files. Each test drives the real managers through PluginTestBase and checks the captured
 * log.
 */
package com.dradalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalio.items.BombItems;
import com.dradalio.managers.DataManager;
import com.dradalio.managers.GhastManager;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.Test;

class DradaLioTest extends PluginTestBase {

    @Test
    void enableWritesItsFilesFlushesOnTheSchedulerAndDisableSaves() throws Exception {
        enable();
        assertTrue(plugin.isEnabled());
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(dataFile("player_hotbars.yml").isFile());
        assertTrue(log.contains("Loaded 0 custom bomb(s)."));

        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        String ghastId = ghast.getUniqueId().toString();
        plugin.getGhastManager().getOrCreateAmmoStorage(ghast).addItem(new ItemStack(Material.TNT, 3));
        // The storage holds 3 TNT and a single TNT costs one, which leaves 2.
        assertTrue(plugin.getGhastManager().consumeSingleTntAmmo(ghast));
        // 99 ticks is one short of FLUSH_PERIOD_TICKS, so the change must not be on disk yet. The
        // 100th tick runs the first flush.
        for (int i = 0; i < 99; i++) plugin.getServer().getGlobalRegionScheduler().tick();
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("ghast_ammo.yml")).contains(ghastId));
        plugin.getServer().getGlobalRegionScheduler().tick();
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("ghast_ammo.yml")).contains(ghastId));

        Player player = player("Alex");
        plugin.getGhastManager().equipCombatHotbar(player);
        // This leaves 1 TNT. No tick runs after it, so only the flush and save in onDisable can
        // persist it.
        assertTrue(plugin.getGhastManager().consumeSingleTntAmmo(ghast));
        JavaPluginLoader.disablePlugin(plugin);
        assertFalse(plugin.isEnabled());
        DataManager after = enable().getDataManager();
        assertEquals(1, after.loadGhastAmmo(ghast)[0].getAmount());
        // equipCombatHotbar saved the player's nine hotbar slots, 0 to 8.
        assertEquals(9, after.loadPlayerHotbar(player).length);
    }

    @Test
    void duplicateWarItemSlotsAreRejectedOnEnableAndOnReload() throws Exception {
        // Moving cluster to slot 0 clashes with a base item slot in the bundled config. Enable
        // fails, the plugin stays disabled and the duplicate is logged.
        enable("war-items.cluster.slot", 0);
        assertFalse(plugin.isEnabled());
        assertTrue(log.stream().anyMatch(line -> line.contains("[DUPLICATE] war-items.")));

        enable("war-items.cluster.slot", 1);
        GhastManager ghasts = plugin.getGhastManager();
        // The test expects these out-of-range slots to make reload throw a DUPLICATE error.
        configure("war-items.fireball.slot", 9, "war-items.single-tnt.slot", -1);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> plugin.getConfigManager().reload());
        assertTrue(e.getMessage().startsWith("[DUPLICATE]"));
        // The generation is still 0, so a failed reload does not count as a configuration change
        // for ghasts.
        assertEquals(0, ghasts.getConfigGeneration());
    }

    @Test
    void reloadReadsTheFileAndEarlierGhastsCountAsUnconfigured() throws Exception {
        enable();
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        plugin.getGhastManager().markConfigured(ghast);
        assertTrue(plugin.getGhastManager().isMarkedConfigured(ghast));
        // A successful reload moves the generation from 0 to 1. A ghast marked under generation 0
        // then no longer counts as configured.
        configure("happy-ghast.ammo-slots", 27);
        plugin.getConfigManager().reload();
        assertEquals(27, plugin.getConfigManager().getHappyGhastAmmoSlots());
        assertEquals(1, plugin.getGhastManager().getConfigGeneration());
        assertFalse(plugin.getGhastManager().isMarkedConfigured(ghast));
    }

    @Test
    void dataFilesAreWrittenOnlyWhenChangedAndUndecodableEntriesLoadAsNull() throws Exception {
        enable();
        Player player = player("Alex");
        // Writes foreign content into the ammo file. Only the hotbar changes next, so the flush
        // must leave this file as it is.
        Files.writeString(dataFile("ghast_ammo.yml").toPath(), "written: elsewhere\n");
        plugin.getDataManager().savePlayerHotbar(player, new ItemStack[] {BombItems.createCircleTool()});
        plugin.getDataManager().flushIfDirty();
        assertTrue(Files.readString(dataFile("ghast_ammo.yml").toPath()).contains("written: elsewhere"));
        // The restart reads the hotbar from disk, and the saved circle tool still carries its
        // bomb-tool tag.
        assertTrue(BombItems.isBombTool(restart().getDataManager().loadPlayerHotbar(player)[0]));

        JavaPluginLoader.disablePlugin(plugin);
        // Gives the player an entry that does not decode into items. Loading it returns null
        // instead of throwing.
        Files.writeString(dataFile("player_hotbars.yml").toPath(), player.getUniqueId() + ": bm90IGl0ZW1z\n");
        assertNull(enable().getDataManager().loadPlayerHotbar(player));
    }
}
