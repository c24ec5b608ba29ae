/*
 * Turns each enabled entry under custom-bombs in the plugin's config into a CustomBomb, indexed by
 * its key and, optionally, by a vanilla trigger material. War items built here carry the bomb key
 * in their persistent data, and getCustomBombId reads it back to link an item to its bomb.
 * executeBomb checks a per-player cooldown, takes the configured cost from the player or the
 * ghast's ammo storage, fills placeholders in the bomb's commands and runs them as the console on
 * the global region scheduler, then records the use. Slot checks read ConfigManager, so that
 * manager must be loaded before this one loads.
 */
package com.dradalio.managers;

import com.dradalio.DradaLio;
import com.dradalio.bombs.CustomBomb;
import com.dradalio.items.BombItems;
import com.dradalio.util.InventoryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class CustomBombManager {

    private final DradaLio plugin;
    /**
     * Keyed by the custom-bombs section key, which is also the id stored on war items and in
     * cooldowns.
     */
    private final Map<String, CustomBomb> customBombs = new ConcurrentHashMap<>();
    /**
     * When two bombs name the same trigger, the one loaded later replaces the earlier one here.
     */
    private final Map<Material, CustomBomb> vanillaTriggerIndex = new ConcurrentHashMap<>();
    /**
     * Maps player UUID to bomb id to the wall-clock millisecond of the last successful use.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();
    private final NamespacedKey customBombKey;

    public CustomBombManager(DradaLio plugin) {
        this.plugin = plugin;
        this.customBombKey = new NamespacedKey(plugin, "custom-bomb-id");
        // Loading happens in the constructor, so plugin.getConfigManager() must already return a
        // loaded manager at this point.
        loadCustomBombs();
    }

    // Config loading
    public void loadCustomBombs() {
        // Both maps are cleared first, so a reload drops bombs that are gone from the file or now
        // fail validation.
        customBombs.clear();
        vanillaTriggerIndex.clear();

        if (!plugin.getConfig().contains("custom-bombs")) {
            plugin.getLogger().info("No custom-bombs section found in config.");
            return;
        }

        // contains can be true while this is null, when custom-bombs holds a plain value rather
        // than a section.
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("custom-bombs");
        if (section == null) {
            plugin.getLogger().info("Custom bombs section is empty.");
            return;
        }

        for (String key : section.getKeys(false)) {
            // Each key is loaded in its own try block, so one broken entry is logged and the rest
            // still load.
            try {
                loadSingleBomb(key);
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load custom bomb '" + key + "': " + e.getMessage());
                e.printStackTrace();
            }
        }
        plugin.getLogger().info("Loaded " + customBombs.size() + " custom bomb(s).");
    }

    private void loadSingleBomb(String key) {
        String path = "custom-bombs." + key;

        // Bombs are off unless enabled is explicitly set to true.
        if (!plugin.getConfig().getBoolean(path + ".enabled", false)) {
            plugin.getLogger().info("Custom bomb '" + key + "' is disabled. Skipping.");
            return;
        }

        // A missing slot reads as -1 and is rejected together with the other out-of-range values.
        int slot = plugin.getConfig().getInt(path + ".war-item.slot", -1);
        if (slot < 0 || slot > 8) {
            plugin.getLogger().warning("Custom bomb '" + key + "' has invalid slot: " + slot + ". Must be 0-8. Skipping.");
            return;
        }

        String matStr = plugin.getConfig().getString(path + ".war-item.material", "STONE");
        Material material;
        try {
            material = Material.valueOf(matStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material '" + matStr + "' for custom bomb '" + key + "'. Skipping.");
            return;
        }

        // An invalid trigger only logs a warning; the bomb still loads, just without an entry in
        // vanillaTriggerIndex.
        String vanillaTriggerStr = plugin.getConfig().getString(path + ".vanilla-trigger", "");
        Material vanillaTrigger = null;
        if (!vanillaTriggerStr.isEmpty()) {
            try {
                vanillaTrigger = Material.valueOf(vanillaTriggerStr.toUpperCase());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid vanilla trigger '" + vanillaTriggerStr + "' for custom bomb '" + key + "'.");
            }
        }

        List<String> commands = plugin.getConfig().getStringList(path + ".commands");
        if (commands.isEmpty()) {
            plugin.getLogger().warning("Custom bomb '" + key + "' has no commands. Skipping.");
            return;
        }

        String consumeFrom = plugin.getConfig().getString(path + ".consume.from", "none");
        String consumeMatStr = plugin.getConfig().getString(path + ".consume.material", "");
        // An unknown consume material stays null, and consume treats that as no cost.
        Material consumeMaterial = null;
        if (!consumeMatStr.isEmpty()) {
            try {
                consumeMaterial = Material.valueOf(consumeMatStr.toUpperCase());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid consume material '" + consumeMatStr + "' for custom bomb '" + key + "'.");
            }
        }
        int consumeAmount = plugin.getConfig().getInt(path + ".consume.amount", 1);

        String name = plugin.getConfig().getString(path + ".war-item.name", "&c" + key);
        List<String> lore = plugin.getConfig().getStringList(path + ".war-item.lore");
        if (lore == null) {
            lore = new ArrayList<>();
        }

        CustomBomb bomb = new CustomBomb(
                key, slot, material, name, lore,
                vanillaTrigger, commands,
                plugin.getConfig().getLong(path + ".cooldown-ticks", 20),
                consumeFrom, consumeMaterial, consumeAmount
        );

        // Conflict detection
        for (CustomBomb existing : customBombs.values()) {
            if (existing.getWarItemSlot() == slot) {
                plugin.getLogger().severe("DUPLICATE: Custom bomb '" + key + "' and '" + existing.getId()
                        + "' share slot " + slot + ". Skipping '" + key + "'.");
                return;
            }
        }

        ConfigManager cfg = plugin.getConfigManager();
        // Custom bombs may not use any of the four base war-item slots. Because getWarItemSlot
        // turns out-of-range base slots into 0, such a value also blocks slot 0.
        int[] baseSlots = {
                cfg.getWarItemSlot("circle"),
                cfg.getWarItemSlot("cluster"),
                cfg.getWarItemSlot("fireball"),
                cfg.getWarItemSlot("single-tnt")
        };
        for (int baseSlot : baseSlots) {
            if (baseSlot == slot) {
                plugin.getLogger().severe("CONFLICT: Custom bomb '" + key + "' conflicts with base war-item at slot "
                        + slot + ". Skipping.");
                return;
            }
        }

        customBombs.put(key, bomb);
        if (vanillaTrigger != null) {
            vanillaTriggerIndex.put(vanillaTrigger, bomb);
        }

        plugin.getLogger().info("Custom bomb loaded: " + key + " (slot " + slot + ", " + material + ")");
    }

    // Registry helpers
    public Collection<CustomBomb> getAllBombs() {
        // Returns the live values view of the concurrent map, so it reflects later reloads.
        return customBombs.values();
    }

    public CustomBomb getById(String id) {
        return customBombs.get(id);
    }

    public CustomBomb getByVanillaTrigger(Material material) {
        return vanillaTriggerIndex.get(material);
    }

    // War item creation
    public ItemStack createWarItem(CustomBomb bomb) {
        ItemStack item = new ItemStack(bomb.getWarItemMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Italic is switched off explicitly on the name and on each lore line after parsing.
        meta.displayName(ConfigManager.parseColor(bomb.getWarItemName()).decoration(TextDecoration.ITALIC, false));
        meta.lore(bomb.getWarItemLore().stream()
                .map(line -> ConfigManager.parseColor(line).decoration(TextDecoration.ITALIC, false))
                .toList());

        // getCustomBombId recognises the item by this tag, not by its name or material.
        meta.getPersistentDataContainer().set(
                customBombKey,
                PersistentDataType.STRING,
                bomb.getId()
        );

        item.setItemMeta(meta);
        return item;
    }

    // War item handling
    public String getCustomBombId(ItemStack item) {
        // Returns null for null items, for items without meta and for items lacking the tag.
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        return meta.getPersistentDataContainer().get(customBombKey, PersistentDataType.STRING);
    }

    public boolean isCustomBombItem(ItemStack item) {
        return getCustomBombId(item) != null;
    }

    // Execution pipeline
    public void executeBomb(Player player, Entity ghast, CustomBomb bomb) {
        // The cooldown is checked before anything is consumed, so a player on cooldown loses no
        // ammo.
        if (isOnCooldown(player, bomb)) {
            plugin.getConfigManager().sendMessage(player, "bomb-cooldown");
            return;
        }

        if (!consume(player, ghast, bomb)) {
            plugin.getConfigManager().sendMessage(player, "insufficient-ammo");
            return;
        }

        // Placeholders are filled now, using the ghast's position at this moment. For example,
        // "summon tnt {x} {y} {z}" at 10.5, 64.0, -3.2 becomes "summon tnt 10.5 64.0 -3.2".
        Location loc = ghast.getLocation();
        List<String> resolved = bomb.getCommands().stream()
                .map(c -> c.replace("{player}", player.getName())
                        .replace("{uuid}", player.getUniqueId().toString())
                        .replace("{world}", loc.getWorld().getName())
                        .replace("{x}", String.valueOf(loc.getX()))
                        .replace("{y}", String.valueOf(loc.getY()))
                        .replace("{z}", String.valueOf(loc.getZ())))
                .toList();

        // The commands run later on the global region scheduler, as the console sender, in their
        // listed order.
        Bukkit.getGlobalRegionScheduler().execute(plugin, () -> {
            for (String cmd : resolved) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
        });

        // The cooldown starts once the cost is paid and the commands are scheduled, not when the
        // commands finish.
        markUsed(player, bomb);
    }

    private boolean consume(Player player, Entity ghast, CustomBomb bomb) {
        // A source of "none", a null consume material or an unrecognised source name costs nothing
        // and returns true.
        if (bomb.getConsumeFrom().equals("none")) return true;
        if (bomb.getConsumeMaterial() == null) return true;

        switch (bomb.getConsumeFrom()) {
            case "player":
                return consumeFromInventory(player.getInventory(), bomb.getConsumeMaterial(), bomb.getConsumeAmount());
            case "ghast-ammo":
                return plugin.getGhastManager().consumeFromAmmoStorage(ghast, bomb.getConsumeMaterial(), bomb.getConsumeAmount());
            default:
                return true;
        }
    }

    private boolean consumeFromInventory(Inventory inv, Material material, int amount) {
        // With vanilla bombing on, no item filter is passed. Otherwise a predicate matching bomb
        // tools and custom bomb war items goes to InventoryUtil together with the material and
        // amount.
        if (plugin.getConfigManager().isVanillaBombingEnabled()) {
            return InventoryUtil.consumeMaterial(inv, material, amount);
        }
        return InventoryUtil.consumeMaterial(inv, material, amount,
                item -> BombItems.isBombTool(item) || isCustomBombItem(item));
    }

    // Cooldown tracking
    private boolean isOnCooldown(Player player, CustomBomb bomb) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        if (playerCooldowns == null) return false;
        Long lastUse = playerCooldowns.get(bomb.getId());
        if (lastUse == null) return false;
        // Cooldown ticks are converted at 50 ms per tick and compared against the wall clock, so
        // 20 ticks means 1000 ms whatever the server's actual tick rate.
        return (System.currentTimeMillis() - lastUse) < (bomb.getCooldownTicks() * 50L);
    }

    private void markUsed(Player player, CustomBomb bomb) {
        // Creates the player's inner map on first use; a repeated use overwrites that bomb's
        // timestamp.
        cooldowns.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>())
                .put(bomb.getId(), System.currentTimeMillis());
    }

    /**
     * Drops every cooldown for the player at once.
     */
    public void clearPlayerCooldowns(Player player) {
        cooldowns.remove(player.getUniqueId());
    }
}
