/*
 * Handles happy ghasts and regular ghasts, which are told apart by entity type. It applies
 * configured attributes and tags each ghast with the current config generation in its persistent
 * data, so ghasts set up under an older generation show as unconfigured. It also swaps a rider's
 * first nine hotbar slots for bombing tools and back. Each ghast has an ammo inventory cached in
 * memory and backed by DataManager. Spending ammo marks the ghast in dirtyAmmo, and flushDirtyAmmo
 * copies the marked ghasts into DataManager's YAML, which DataManager's own flush then writes to
 * disk. A ghast's death drops its ammo and deletes the record, while eviction saves the ammo
 * asynchronously.
 */
package com.dradalio.managers;

import com.dradalio.DradaLio;
import com.dradalio.inventory.AmmoHolder;
import com.dradalio.items.BombItems;
import com.dradalio.util.InventoryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class GhastManager {

    private final DradaLio plugin;
    /**
     * A player who has an entry here counts as having the combat hotbar equipped. The same array
     * is also stored through DataManager, so restoreHotbar can recover it after a restart, when
     * this map is empty.
     */
    private final Map<UUID, ItemStack[]> savedHotbars = new ConcurrentHashMap<>();
    /**
     * The cached ammo inventory for each ghast. getOrCreateAmmoStorage fills it, and death or
     * eviction removes the entry.
     */
    private final Map<UUID, Inventory> ammoStorage = new ConcurrentHashMap<>();
    /**
     * The value is the time of the last mark, in milliseconds. The code here reads only the keys.
     */
    private final Map<UUID, Long> dirtyAmmo = new ConcurrentHashMap<>();
    private final Set<UUID> ammoGuiOpen = ConcurrentHashMap.newKeySet();
    private final NamespacedKey configuredKey;
    private final NamespacedKey speedModKey;
    private final NamespacedKey configGenKey;
    /**
     * isMarkedConfigured compares this value with the integer stored on each entity.
     */
    private volatile int configGeneration = 0;

    public GhastManager(DradaLio plugin) {
        this.plugin = plugin;
        this.configuredKey = new NamespacedKey(plugin, "configured");
        this.speedModKey = new NamespacedKey(plugin, "speed_multiplier");
        this.configGenKey = new NamespacedKey(plugin, "config_gen");
    }

    /**
     * After the increment, every ghast marked earlier fails isMarkedConfigured until it is marked
     * again.
     */
    public void incrementConfigGeneration() {
        configGeneration++;
    }

    public int getConfigGeneration() {
        return configGeneration;
    }

    public boolean isDradaLio(Entity e) {
        return e != null && e.getType() == EntityType.HAPPY_GHAST;
    }

    public boolean isRegularGhast(Entity e) {
        return e != null && e.getType() == EntityType.GHAST;
    }

    /**
     * The pilot is the first passenger of a happy ghast. Other riders return false.
     */
    public boolean isPilot(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null || !isDradaLio(vehicle)) return false;
        List<Entity> passengers = vehicle.getPassengers();
        if (passengers.isEmpty()) return false;
        return passengers.get(0).getUniqueId().equals(player.getUniqueId());
    }

    /**
     * Scans only loaded chunks. For each matching ghast, the change runs on that entity's own
     * scheduler, so the returned count is the number of tasks scheduled, not the number finished.
     */
    public int syncAllExistingGhasts() {
        int count = 0;
        for (World world : plugin.getServer().getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                for (Entity entity : chunk.getEntities()) {
                    if (!(entity instanceof LivingEntity)) continue;
                    boolean happy = isDradaLio(entity);
                    boolean regular = !happy && isRegularGhast(entity);
                    if (!happy && !regular) continue;
                    count++;
                    entity.getScheduler().run(plugin, task -> {
                        // The entity may have been removed between scheduling and running, so the
                        // task checks it again.
                        if (!(entity instanceof LivingEntity living) || !living.isValid()) return;
                        living.getPersistentDataContainer().remove(configuredKey);
                        living.getPersistentDataContainer().remove(configGenKey);
                        // A regular ghast is still marked with the current generation when its
                        // config section is disabled, even though its attributes are not touched.
                        if (happy) applyConfiguredAttributes(living);
                        else applyConfiguredAttributesRegularGhast(living);
                        markConfigured(living);
                    }, null);
                }
            }
        }
        return count;
    }

    public void applyConfiguredAttributes(LivingEntity ghast) {
        ConfigManager cfg = plugin.getConfigManager();
        applyAttribute(ghast, Attribute.SCALE, cfg.getHappyGhastSize());
        applySpeedMultiplier(ghast, cfg.getHappyGhastSpeedMultiplier());
        applyAttribute(ghast, Attribute.MAX_HEALTH, cfg.getHappyGhastMaxHealth());
        applyAttribute(ghast, Attribute.ARMOR, cfg.getHappyGhastArmor());
        applyAttribute(ghast, Attribute.FOLLOW_RANGE, cfg.getHappyGhastFollowRange());
        applyGenericFlags(ghast,
                cfg.isHappyGhastNoDespawn(),
                cfg.isHappyGhastInvulnerable(),
                cfg.isHappyGhastSilent(),
                cfg.isHappyGhastGlowing());
    }

    /**
     * Returns without changing anything when regular ghast settings are disabled.
     */
    public void applyConfiguredAttributesRegularGhast(LivingEntity ghast) {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isRegularGhastEnabled()) return;
        applyAttribute(ghast, Attribute.SCALE, cfg.getRegularGhastSize());
        applySpeedMultiplier(ghast, cfg.getRegularGhastSpeedMultiplier());
        applyAttribute(ghast, Attribute.MAX_HEALTH, cfg.getRegularGhastMaxHealth());
        applyAttribute(ghast, Attribute.ARMOR, cfg.getRegularGhastArmor());
        applyAttribute(ghast, Attribute.FOLLOW_RANGE, cfg.getRegularGhastFollowRange());
        applyGenericFlags(ghast,
                cfg.isRegularGhastNoDespawn(),
                cfg.isRegularGhastInvulnerable(),
                cfg.isRegularGhastSilent(),
                cfg.isRegularGhastGlowing());
    }

    private void applyAttribute(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            plugin.getLogger().warning("Attribute '" + attribute.name() + "' is not available for " + entity.getType());
            return;
        }
        instance.setBaseValue(value);
        // Lowering the maximum health also lowers the current health to fit, for example from 40
        // down to a new maximum of 20.
        if (attribute == Attribute.MAX_HEALTH && entity.getHealth() > value)
            entity.setHealth(value);
    }

    /**
     * The modifier amount is multiplier minus 1 with MULTIPLY_SCALAR_1, so 1.5 becomes +0.5, which
     * makes the speed base × 1.5. Any earlier modifier with this key is removed first so that
     * calls don't stack. A multiplier of 1.0 leaves no modifier at all.
     */
    private void applySpeedMultiplier(LivingEntity entity, double multiplier) {
        AttributeInstance inst = entity.getAttribute(Attribute.FLYING_SPEED);
        if (inst == null) {
            plugin.getLogger().warning("FLYING_SPEED is not available for " + entity.getType());
            return;
        }
        inst.getModifiers().stream()
                .filter(m -> speedModKey.equals(m.getKey()))
                .forEach(inst::removeModifier);
        if (multiplier == 1.0) return;
        inst.addModifier(new AttributeModifier(
                speedModKey,
                multiplier - 1.0,
                AttributeModifier.Operation.MULTIPLY_SCALAR_1,
                EquipmentSlotGroup.ANY
        ));
    }

    private void applyGenericFlags(LivingEntity entity, boolean noDespawn, boolean invulnerable, boolean silent, boolean glowing) {
        // Only a Mob has despawn control, so other living entities skip that flag.
        if (entity instanceof Mob mob) mob.setRemoveWhenFarAway(!noDespawn);
        entity.setInvulnerable(invulnerable);
        entity.setSilent(silent);
        entity.setGlowing(glowing);
    }

    public void markConfigured(LivingEntity entity) {
        entity.getPersistentDataContainer().set(configuredKey, PersistentDataType.BYTE, (byte) 1);
        entity.getPersistentDataContainer().set(configGenKey, PersistentDataType.INTEGER, configGeneration);
    }

    /**
     * Returns true only when the flag byte is present and the stored generation equals the current
     * one. A missing generation counts as unconfigured.
     */
    public boolean isMarkedConfigured(LivingEntity entity) {
        if (!entity.getPersistentDataContainer().has(configuredKey, PersistentDataType.BYTE)) return false;
        Integer savedGen = entity.getPersistentDataContainer().get(configGenKey, PersistentDataType.INTEGER);
        return savedGen != null && savedGen == configGeneration;
    }

    /**
     * Does nothing when vanilla bombing is on or a hotbar is already saved. Slots 0 to 8 are
     * copied and cleared, recorded in memory and in DataManager (marked dirty, not written), and
     * then each enabled tool is placed in its configured slot.
     */
    public void equipCombatHotbar(Player p) {
        if (plugin.getConfigManager().isVanillaBombingEnabled()) return;
        if (hasCombatHotbar(p)) return;
        ItemStack[] original = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            original[i] = p.getInventory().getItem(i);
            p.getInventory().setItem(i, null);
        }
        savedHotbars.put(p.getUniqueId(), original);
        plugin.getDataManager().savePlayerHotbar(p, original);
        ConfigManager cfg = plugin.getConfigManager();
        if (cfg.isCircleEnabled()) p.getInventory().setItem(cfg.getWarItemSlot("circle"), BombItems.createCircleTool());
        if (cfg.isClusterEnabled()) p.getInventory().setItem(cfg.getWarItemSlot("cluster"), BombItems.createClusterTool());
        if (cfg.isFireballEnabled()) p.getInventory().setItem(cfg.getWarItemSlot("fireball"), BombItems.createFireballTool());
        if (cfg.isSingleTntEnabled()) p.getInventory().setItem(cfg.getWarItemSlot("single-tnt"), BombItems.createSingleTntTool());
    }

    /**
     * Takes the in-memory copy first and falls back to the copy stored through DataManager. It
     * restores slots 0 to 8, then deletes the stored copy.
     */
    public void restoreHotbar(Player p) {
        ItemStack[] original = savedHotbars.remove(p.getUniqueId());
        if (original == null) {
            original = plugin.getDataManager().loadPlayerHotbar(p);
        }
        if (original == null) return;
        for (int i = 0; i < 9; i++) p.getInventory().setItem(i, original[i]);
        plugin.getDataManager().removePlayerHotbar(p);
    }

    /**
     * Checks only the in-memory map, so after a restart it returns false even when a stored hotbar
     * exists.
     */
    public boolean hasCombatHotbar(Player p) {
        return savedHotbars.containsKey(p.getUniqueId());
    }

    /**
     * Discards the saved hotbar without giving it back, and clears the player's bomb cooldowns.
     */
    public void clearPlayerData(Player p) {
        savedHotbars.remove(p.getUniqueId());
        plugin.getDataManager().removePlayerHotbar(p);
        plugin.getBombManager().clearPlayerCooldowns(p);
        plugin.getCustomBombManager().clearPlayerCooldowns(p);
    }

    /**
     * Returns the cached inventory when its size matches the configured slot count, and otherwise
     * resizes it. On first use, the stored items are copied up to the smaller of the saved length
     * and the slot count, so with 27 saved and 18 slots, saved indexes 18 to 26 are not loaded.
     */
    public Inventory getOrCreateAmmoStorage(Entity ghast) {
        int slots = plugin.getConfigManager().getHappyGhastAmmoSlots();
        UUID id = ghast.getUniqueId();
        Inventory existing = ammoStorage.get(id);
        if (existing != null) {
            if (existing.getSize() == slots) return existing;
            return resizeAmmoStorage(ghast, existing, slots);
        }
        return ammoStorage.computeIfAbsent(id, key -> {
            AmmoHolder holder = new AmmoHolder(key);
            Inventory inv = Bukkit.createInventory(holder, slots, plugin.getConfigManager().getGuiTitle("ammo"));
            holder.setInventory(inv);
            ItemStack[] saved = plugin.getDataManager().loadGhastAmmo(ghast);
            if (saved != null) {
                for (int i = 0; i < saved.length && i < inv.getSize(); i++) {
                    inv.setItem(i, saved[i]);
                }
            }
            return inv;
        });
    }

    /**
     * An item whose index is below newSize keeps its slot. The rest are merged with addItem into
     * free or stackable space, and anything that still does not fit is dropped at the ghast. For
     * example, when going from 27 to 9 slots, an item from slot 12 goes into the first space
     * addItem finds, or falls on the ground.
     */
    private Inventory resizeAmmoStorage(Entity ghast, Inventory oldInv, int newSize) {
        UUID id = ghast.getUniqueId();
        AmmoHolder holder = new AmmoHolder(id);
        Inventory newInv = Bukkit.createInventory(holder, newSize, plugin.getConfigManager().getGuiTitle("ammo"));
        holder.setInventory(newInv);

        List<ItemStack> overflow = new ArrayList<>();
        ItemStack[] oldContents = oldInv.getContents();
        for (int i = 0; i < oldContents.length; i++) {
            ItemStack item = oldContents[i];
            if (item == null || item.getType().isAir()) continue;
            if (i < newSize) {
                newInv.setItem(i, item);
            } else {
                overflow.add(item);
            }
        }
        for (ItemStack item : overflow) {
            Map<Integer, ItemStack> leftover = newInv.addItem(item);
            for (ItemStack notStored : leftover.values()) {
                ghast.getWorld().dropItemNaturally(ghast.getLocation(), notStored);
            }
        }
        // Replaces the cache entry, then forces a save so that the stored copy matches the new
        // size at once.
        ammoStorage.put(id, newInv);
        plugin.getDataManager().forceSaveGhastAmmo(id, newInv);
        plugin.getLogger().info("Resized ammo storage for ghast " + id + " from " + oldInv.getSize() + " to " + newSize + " slots.");
        return newInv;
    }

    /**
     * Copies the cached inventory into DataManager's YAML and marks that file dirty. No disk write
     * happens here, and a ghast with no cached inventory is skipped.
     */
    public void saveAmmoStorage(Entity ghast) {
        Inventory inv = ammoStorage.get(ghast.getUniqueId());
        if (inv != null) plugin.getDataManager().saveGhastAmmo(ghast, inv);
    }

    public void saveAmmoStorage(UUID ghastId) {
        Inventory inv = ammoStorage.get(ghastId);
        if (inv != null) plugin.getDataManager().saveGhastAmmoByUUID(ghastId, inv);
    }

    /**
     * Clears the ghast's dirty and GUI tracking. It drops the cached contents, or the stored
     * contents if the ghast was never loaded, and then deletes the stored record.
     */
    public void dropAmmoOnDeath(Entity ghast) {
        dirtyAmmo.remove(ghast.getUniqueId());
        ammoGuiOpen.remove(ghast.getUniqueId());
        Inventory inv = ammoStorage.remove(ghast.getUniqueId());
        if (inv == null) {
            ItemStack[] saved = plugin.getDataManager().loadGhastAmmo(ghast);
            if (saved != null) {
                for (ItemStack item : saved) {
                    if (item != null && !item.getType().isAir())
                        ghast.getWorld().dropItemNaturally(ghast.getLocation(), item);
                }
            }
        } else {
            for (ItemStack item : inv.getContents()) {
                if (item != null && !item.getType().isAir())
                    ghast.getWorld().dropItemNaturally(ghast.getLocation(), item);
            }
        }
        plugin.getDataManager().removeGhastAmmo(ghast);
    }

    /**
     * Removes the ghast from the cache and writes its ammo asynchronously through
     * forceSaveGhastAmmo. If nothing was cached, nothing is saved.
     */
    public void evictAmmoStorage(Entity ghast) {
        dirtyAmmo.remove(ghast.getUniqueId());
        ammoGuiOpen.remove(ghast.getUniqueId());
        Inventory inv = ammoStorage.remove(ghast.getUniqueId());
        if (inv != null) {
            plugin.getDataManager().forceSaveGhastAmmo(ghast.getUniqueId(), inv);
        }
    }

    public boolean isAmmoGuiOpen(UUID ghastId) {
        return ammoGuiOpen.contains(ghastId);
    }

    public void markAmmoGuiOpen(UUID ghastId, boolean open) {
        if (open) {
            ammoGuiOpen.add(ghastId);
        } else {
            ammoGuiOpen.remove(ghastId);
        }
    }

    public boolean consumeItems(Inventory inv, Material material, int amount) {
        return InventoryUtil.consumeMaterial(inv, material, amount);
    }

    /**
     * Marks the ghast dirty only when the full amount was consumed.
     */
    public boolean consumeFromAmmoStorage(Entity ghast, Material material, int amount) {
        boolean ok = consumeItems(getOrCreateAmmoStorage(ghast), material, amount);
        if (ok) dirtyAmmo.put(ghast.getUniqueId(), System.currentTimeMillis());
        return ok;
    }

    public boolean consumeCircleAmmo(Entity ghast) {
        return consumeAndMark(ghast, Material.TNT, plugin.getConfigManager().getCircleTntCost());
    }

    public boolean consumeClusterAmmo(Entity ghast) {
        return consumeAndMark(ghast, Material.TNT, plugin.getConfigManager().getClusterTntCost());
    }

    public boolean consumeFireballAmmo(Entity ghast) {
        return consumeAndMark(ghast, Material.FIRE_CHARGE, plugin.getConfigManager().getFireballChargeCost());
    }

    public boolean consumeSingleTntAmmo(Entity ghast) {
        return consumeAndMark(ghast, Material.TNT, plugin.getConfigManager().getSingleTntCost());
    }

    /**
     * Builds or loads the storage first, so the ghast's first shot also loads its saved ammo.
     */
    private boolean consumeAndMark(Entity ghast, Material material, int amount) {
        if (!consumeItems(getOrCreateAmmoStorage(ghast), material, amount)) return false;
        dirtyAmmo.put(ghast.getUniqueId(), System.currentTimeMillis());
        return true;
    }

    public void markAmmoDirty(UUID ghastId, boolean dirty) {
        if (dirty) {
            dirtyAmmo.put(ghastId, System.currentTimeMillis());
        } else {
            dirtyAmmo.remove(ghastId);
        }
    }

    /**
     * Each dirty ghast that still has a cached inventory is copied into DataManager's YAML. The
     * set is then cleared, and the disk write happens later through DataManager's flush.
     */
    public void flushDirtyAmmo() {
        for (UUID ghastId : dirtyAmmo.keySet()) {
            saveAmmoStorage(ghastId);
        }
        dirtyAmmo.clear();
    }
}
