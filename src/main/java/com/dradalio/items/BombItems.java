/*
 * Builds the four base bomb tools (circle, cluster, fireball, single-tnt) from ConfigManager,
 * keyed by a type string. Each tool's name and lore are colour-parsed with italics switched off.
 * The type is stored in the item's persistent data container, and isBombTool looks for that tag.
 * Every call looks up the running DradaLio instance, so these methods work only after onEnable has
 * set the config manager.
 */
package com.dradalio.items;

import com.dradalio.DradaLio;
import com.dradalio.managers.ConfigManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The base bomb tools of the combat hotbar, built from the war-items section of the config.
 */
public final class BombItems {

    private BombItems() {
    }

    public static ItemStack createCircleTool() {
        return createTool("circle");
    }

    public static ItemStack createClusterTool() {
        return createTool("cluster");
    }

    public static ItemStack createFireballTool() {
        return createTool("fireball");
    }

    public static ItemStack createSingleTntTool() {
        return createTool("single-tnt");
    }

    /**
     * True for exactly the tools built here, recognised by the tag in their data container.
     */
    public static boolean isBombTool(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(toolKey(), PersistentDataType.STRING);
    }

    /**
     * Material, name and lore are read afresh on every call, so tools built after a config reload
     * use the new values.
     */
    private static ItemStack createTool(String type) {
        ConfigManager cfg = JavaPlugin.getPlugin(DradaLio.class).getConfigManager();
        ItemStack item = new ItemStack(cfg.getWarItemMaterial(type));
        ItemMeta meta = item.getItemMeta();
        meta.displayName(withoutItalics(cfg.getWarItemName(type)));
        meta.lore(cfg.getWarItemLore(type).stream().map(BombItems::withoutItalics).toList());
        // The tag stores the tool's type. isBombTool checks only that the tag is present.
        meta.getPersistentDataContainer().set(toolKey(), PersistentDataType.STRING, type);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Minecraft shows custom item names and lore in italics unless the decoration is set to false
     * explicitly.
     */
    private static Component withoutItalics(String text) {
        return ConfigManager.parseColor(text).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * A new key is built on every call. Equal namespace and name make equal keys, so it still
     * finds tags written earlier.
     */
    private static NamespacedKey toolKey() {
        return new NamespacedKey(JavaPlugin.getPlugin(DradaLio.class), "bomb-tool");
    }
}
