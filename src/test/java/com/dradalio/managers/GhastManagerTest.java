/*
 * Checks GhastManager: pilot detection, the attributes and flags applied to ghasts, the swap of
 * the combat hotbar and its saved copy, and the cache of one ammo inventory per ghast. Also
 * covered are eviction and death writing or dropping that ammo, shrinking storage, and taking bomb
 * costs, which marks ammo dirty until a flush copies it into DataManager.
 */
package com.dradalio.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalio.PluginTestBase;
import com.dradalio.inventory.AmmoHolder;
import com.dradalio.items.BombItems;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class GhastManagerTest extends PluginTestBase {

    @Test
    void onlyTheFirstPassengerOfAHappyGhastIsItsPilot() throws Exception {
        GhastManager ghasts = enable().getGhastManager();
        Mob happy = ghast(EntityType.HAPPY_GHAST);
        Mob regular = ghast(EntityType.GHAST);
        Player pilot = player("Pilot");
        Player rider = player("Rider");
        Player regularRider = player("Other");
        // Only the first passenger of a happy ghast is its pilot. The second passenger, a regular
        // ghast's rider and a player riding nothing are not.
        happy.addPassenger(pilot);
        happy.addPassenger(rider);
        regular.addPassenger(regularRider);
        assertTrue(ghasts.isPilot(pilot));
        assertFalse(ghasts.isPilot(rider));
        assertFalse(ghasts.isPilot(regularRider));
        assertFalse(ghasts.isPilot(player("Walker")));
        // isDradaLio is true only for the happy ghast and is false for null.
        assertTrue(ghasts.isDradaLio(happy) && !ghasts.isDradaLio(regular) && !ghasts.isDradaLio(null));
        assertTrue(ghasts.isRegularGhast(regular) && !ghasts.isRegularGhast(happy));
    }

    @Test
    void happyGhastsGetTheConfiguredAttributesAndFlags() throws Exception {
        GhastManager ghasts = enable("happy-ghast.size", 2.0, "happy-ghast.speed", 1.5, "happy-ghast.armor", 4.0,
                "happy-ghast.max-health", 40.0, "happy-ghast.silent", true).getGhastManager();
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        // Applying twice still leaves one flying-speed modifier, so a repeat replaces it instead
        // of stacking. Speed 1.5 gives a modifier of 0.5. Raising max health to 40 leaves current
        // health at 20.
        ghasts.applyConfiguredAttributes(ghast);
        ghasts.applyConfiguredAttributes(ghast);
        assertEquals(2.0, ghast.getAttribute(Attribute.SCALE).getBaseValue());
        assertEquals(4.0, ghast.getAttribute(Attribute.ARMOR).getBaseValue());
        assertEquals(32.0, ghast.getAttribute(Attribute.FOLLOW_RANGE).getBaseValue());
        assertEquals(40.0, ghast.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        assertEquals(20.0, ghast.getHealth());
        List<AttributeModifier> speed = List.copyOf(ghast.getAttribute(Attribute.FLYING_SPEED).getModifiers());
        assertEquals(1, speed.size());
        assertEquals(0.5, speed.get(0).getAmount(), 1e-9);
        assertTrue(ghast.isSilent() && !ghast.isGlowing() && !ghast.getRemoveWhenFarAway());
        // Applying attributes does not mark the ghast configured; markConfigured is a separate
        // step.
        assertFalse(ghasts.isMarkedConfigured(ghast));
        ghasts.markConfigured(ghast);
        assertTrue(ghasts.isMarkedConfigured(ghast));
    }

    @Test
    void speedOneLeavesNoModifierHealthIsClampedAndRegularGhastsWaitUntilEnabled() throws Exception {
        GhastManager ghasts = enable("happy-ghast.speed", 0.5).getGhastManager();
        Mob happy = ghast(EntityType.HAPPY_GHAST);
        Mob regular = ghast(EntityType.GHAST);
        // Speed 0.5 first adds a modifier of -0.5. The reload to 1.0 and the sync below must then
        // remove it.
        ghasts.applyConfiguredAttributes(happy);
        configure("happy-ghast.speed", 1.0);
        plugin.getConfigManager().reload();
        // The sync counts both ghasts. The happy ghast loses its speed modifier and has its health
        // clamped to 10. The regular ghast keeps scale 0 while regular-ghast is disabled, but is
        // still marked configured.
        assertEquals(2, ghasts.syncAllExistingGhasts());
        assertTrue(happy.getAttribute(Attribute.FLYING_SPEED).getModifiers().isEmpty());
        assertEquals(10.0, happy.getHealth());
        assertEquals(0.0, regular.getAttribute(Attribute.SCALE).getBaseValue());
        assertTrue(ghasts.isMarkedConfigured(regular));

        configure("regular-ghast.enabled", true, "regular-ghast.size", 3.0);
        plugin.getConfigManager().reload();
        // Once regular ghasts are enabled, a direct apply sets their configured size of 3.
        ghasts.applyConfiguredAttributesRegularGhast(regular);
        assertEquals(3.0, regular.getAttribute(Attribute.SCALE).getBaseValue());
    }

    @Test
    void combatHotbarSwapsSlotsZeroToEightAndRestoresThem() throws Exception {
        GhastManager ghasts = enable("bombs.cluster.enabled", false).getGhastManager();
        Player player = player("Alex");
        ItemStack sword = new ItemStack(Material.DIAMOND);
        player.getInventory().setItem(1, sword);
        player.getInventory().setItem(8, new ItemStack(Material.STONE));
        // With cluster disabled, slot 0 gets a bomb tool, slot 3 a blaze rod, and slots 1 and 8
        // are cleared.
        ghasts.equipCombatHotbar(player);
        assertTrue(ghasts.hasCombatHotbar(player));
        assertTrue(BombItems.isBombTool(player.getInventory().getItem(0)));
        assertNull(player.getInventory().getItem(1));
        assertEquals(Material.BLAZE_ROD, player.getInventory().getItem(3).getType());
        assertNull(player.getInventory().getItem(8));
        ghasts.restoreHotbar(player);
        assertFalse(ghasts.hasCombatHotbar(player));
        // Restoring puts back the same ItemStack instance that was on slot 1 and empties slot 0.
        assertSame(sword, player.getInventory().getItem(1));
        assertNull(player.getInventory().getItem(0));
    }

    @Test
    void hotbarComesBackFromTheFileAfterARestartAndIsLeftAloneWithVanillaBombing() throws Exception {
        enable();
        Player player = player("Alex");
        player.getInventory().setItem(4, new ItemStack(Material.DIAMOND, 3));
        plugin.getGhastManager().equipCombatHotbar(player);
        // The restart drops the in-memory combat state, yet restoreHotbar still restores slot 4 (3
        // diamonds) from the saved file.
        GhastManager ghasts = restart().getGhastManager();
        assertFalse(ghasts.hasCombatHotbar(player));
        ghasts.restoreHotbar(player);
        assertEquals(3, player.getInventory().getItem(4).getAmount());
        assertNull(player.getInventory().getItem(0));

        ghasts.equipCombatHotbar(player);
        // Clearing the player's data discards the saved hotbar, so the restore leaves the bomb
        // tools in place.
        ghasts.clearPlayerData(player);
        ghasts.restoreHotbar(player);
        assertTrue(BombItems.isBombTool(player.getInventory().getItem(0)));

        Player rider = player("Rider");
        configure("vanilla-bombing.enabled", true);
        plugin.getConfigManager().reload();
        // With vanilla bombing on, equipCombatHotbar changes nothing.
        ghasts.equipCombatHotbar(rider);
        assertFalse(ghasts.hasCombatHotbar(rider));
        assertNull(rider.getInventory().getItem(0));
    }

    @Test
    void eachGhastHasOneAmmoStorageThatEvictionWritesAndTheFileRefills() throws Exception {
        GhastManager ghasts = enable("gui-titles.ammo", "Ammo").getGhastManager();
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        // One inventory per ghast: repeat calls return the same instance, its size is the default
        // 9, and its holder points back to it.
        Inventory storage = ghasts.getOrCreateAmmoStorage(ghast);
        assertSame(storage, ghasts.getOrCreateAmmoStorage(ghast));
        assertEquals(9, storage.getSize());
        assertSame(storage, ((AmmoHolder) storage.getHolder()).getInventory());
        storage.setItem(2, new ItemStack(Material.TNT, 7));
        ghasts.markAmmoGuiOpen(ghast.getUniqueId(), true);
        assertTrue(ghasts.isAmmoGuiOpen(ghast.getUniqueId()));
        // Eviction clears the GUI-open flag and writes the ammo to the file. The next call
        // rebuilds the storage from the file with the 7 TNT on slot 2.
        ghasts.evictAmmoStorage(ghast);
        assertFalse(ghasts.isAmmoGuiOpen(ghast.getUniqueId()));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("ghast_ammo.yml")).contains(ghast.getUniqueId().toString()));
        Inventory reloaded = ghasts.getOrCreateAmmoStorage(ghast);
        assertEquals(7, reloaded.getItem(2).getAmount());
    }

    @Test
    void shrunkStorageMergesItsOverflowDropsTheRestAndWritesTheFile() throws Exception {
        GhastManager ghasts = enable("happy-ghast.ammo-slots", 18).getGhastManager();
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        Inventory storage = ghasts.getOrCreateAmmoStorage(ghast);
        // Trace: 9 stacks of 60 TNT, 40 TNT on slot 10 and 5 fire charges on slot 12, 580 TNT in
        // all. Shrinking to 9 slots holds 9 × 64 = 576 TNT. The leftover 4 TNT and all 5 fire
        // charges are dropped.
        for (int i = 0; i < 9; i++) storage.setItem(i, new ItemStack(Material.TNT, 60));
        storage.setItem(10, new ItemStack(Material.TNT, 40));
        storage.setItem(12, new ItemStack(Material.FIRE_CHARGE, 5));
        configure("happy-ghast.ammo-slots", 9);
        plugin.getConfigManager().reload();
        Inventory shrunk = ghasts.getOrCreateAmmoStorage(ghast);
        assertEquals(9, shrunk.getSize());
        assertTrue(Arrays.stream(shrunk.getContents()).allMatch(item -> item.getAmount() == 64));
        assertEquals(List.of("TNT x4", "FIRE_CHARGE x5"), dropped(ghast));
        // Reloading from disk shows that the shrink also wrote the file, with slot 8 full at 64.
        plugin.getDataManager().loadAll();
        assertEquals(64, plugin.getDataManager().loadGhastAmmo(ghast)[8].getAmount());
    }

    @Test
    void deathDropsCachedOrSavedAmmoAndRemovesTheRecord() throws Exception {
        GhastManager ghasts = enable().getGhastManager();
        Mob cached = ghast(EntityType.HAPPY_GHAST);
        Mob saved = ghast(EntityType.HAPPY_GHAST);
        ghasts.getOrCreateAmmoStorage(cached).setItem(0, new ItemStack(Material.TNT, 3));
        ghasts.getOrCreateAmmoStorage(saved).setItem(5, new ItemStack(Material.FIRE_CHARGE, 2));
        // saved has only its file record, while cached still has its ammo in memory. Death must
        // drop the ammo from both sources.
        ghasts.evictAmmoStorage(saved);
        ghasts.dropAmmoOnDeath(cached);
        ghasts.dropAmmoOnDeath(saved);
        // Both ghasts stand at the same spot, so dropped(cached) also lists saved's drop. saved's
        // record is gone, and cached's storage is emptied.
        assertEquals(List.of("TNT x3", "FIRE_CHARGE x2"), dropped(cached));
        assertNull(plugin.getDataManager().loadGhastAmmo(saved));
        assertNull(ghasts.getOrCreateAmmoStorage(cached).getItem(0));
    }

    @Test
    void bombsTakeTheirConfiguredCostAllOrNothingAndFlushMarksTheData() throws Exception {
        GhastManager ghasts = enable("bombs.circle.tnt-cost", 5).getGhastManager();
        Mob ghast = ghast(EntityType.HAPPY_GHAST);
        Inventory storage = ghasts.getOrCreateAmmoStorage(ghast);
        storage.setItem(0, new ItemStack(Material.TNT, 4));
        storage.setItem(4, new ItemStack(Material.TNT, 3));
        storage.setItem(6, new ItemStack(Material.FIRE_CHARGE, 1));
        // The circle costs 5 from 4 + 3 TNT. It empties slot 0 and takes 1 from slot 4, leaving 2.
        assertTrue(ghasts.consumeCircleAmmo(ghast));
        assertNull(storage.getItem(0));
        assertEquals(2, storage.getItem(4).getAmount());
        // The cluster firing fails and leaves the 2 TNT untouched, so a failure takes nothing.
        assertFalse(ghasts.consumeClusterAmmo(ghast));
        assertEquals(2, storage.getItem(4).getAmount());
        assertTrue(ghasts.consumeFireballAmmo(ghast));
        assertFalse(ghasts.consumeFromAmmoStorage(ghast, Material.FIRE_CHARGE, 1));
        // Taking a cost only marks the ammo dirty. DataManager has no record until flushDirtyAmmo
        // copies it in.
        assertNull(plugin.getDataManager().loadGhastAmmo(ghast));
        ghasts.flushDirtyAmmo();
        assertEquals(2, plugin.getDataManager().loadGhastAmmo(ghast)[4].getAmount());
    }

    /**
     * Lists the item entities in the world's first loaded chunk as "TYPE xN". Every test ghast
     * stands at the same location, so this shows drops from any of them.
     */
    private List<String> dropped(Entity ghast) {
        return Arrays.stream(ghast.getWorld().getLoadedChunks()[0].getEntities())
                .filter(entity -> entity instanceof Item)
                .map(entity -> ((Item) entity).getItemStack())
                .map(item -> item.getType() + " x" + item.getAmount())
                .toList();
    }
}
