/*
 * Keeps two YAML maps under the plugin's "data" folder: player UUID to a Base64 hotbar, and ghast
 * UUID to a Base64 ammo inventory. loadAll must run before any other method, because both
 * configurations stay null until then. The setters and removers change only the in-memory
 * configuration and raise a dirty flag. flushIfDirty writes only the files whose flag is set, and
 * saveAll writes both. forceSaveGhastAmmo writes the ammo file at once, on the async scheduler,
 * from a snapshot.
 */
package com.dradalio.managers;

import com.dradalio.DradaLio;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Base64;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DataManager {

    private final DradaLio plugin;
    private FileConfiguration playerHotbars;
    private FileConfiguration ghastAmmo;
    private final File playerHotbarsFile;
    private final File ghastAmmoFile;
    /**
     * The setters and removers raise these flags, and a write lowers them. save logs an
     * IOException instead of throwing it, so a flag is lowered even when its file could not be
     * written.
     */
    private volatile boolean dirtyHotbars = false;
    private volatile boolean dirtyAmmo = false;

    public DataManager(DradaLio plugin) {
        this.plugin = plugin;
        File dataFolder = new File(plugin.getDataFolder(), "data");
        if (!dataFolder.exists()) dataFolder.mkdirs();
        this.playerHotbarsFile = new File(dataFolder, "player_hotbars.yml");
        this.ghastAmmoFile = new File(dataFolder, "ghast_ammo.yml");
    }

    /**
     * Replaces both configurations with what is on disk, which drops any unsaved in-memory
     * changes. A missing file is created empty first.
     */
    public void loadAll() {
        playerHotbars = loadOrCreate(playerHotbarsFile);
        ghastAmmo = loadOrCreate(ghastAmmoFile);
    }

    /**
     * Writes both files whatever the flags say.
     */
    public void saveAll() {
        save(playerHotbars, playerHotbarsFile);
        save(ghastAmmo, ghastAmmoFile);
        dirtyHotbars = false;
        dirtyAmmo = false;
    }

    /**
     * Each flag is checked and lowered on its own, so a change to only the hotbars leaves the ammo
     * file untouched.
     */
    public void flushIfDirty() {
        if (dirtyHotbars) {
            save(playerHotbars, playerHotbarsFile);
            dirtyHotbars = false;
        }
        if (dirtyAmmo) {
            save(ghastAmmo, ghastAmmoFile);
            dirtyAmmo = false;
        }
    }

    /**
     * Writes the entire ammo file on the async scheduler at once instead of waiting for
     * flushIfDirty. The dirty flag is cleared because that write also covers every key set before
     * it. A copy taken on the calling thread is written, so the async write never reads the YAML
     * that this thread goes on changing.
     */
    public void forceSaveGhastAmmo(UUID ghastId, Inventory inventory) {
        String uuid = ghastId.toString();
        try {
            byte[] bytes = ItemStack.serializeItemsAsBytes(inventory.getContents());
            String encoded = Base64.getEncoder().encodeToString(bytes);
            ghastAmmo.set(uuid, encoded);
            dirtyAmmo = false;
            // The copy is built by turning the YAML into text and parsing that text back, which
            // gives a configuration that shares no state with ghastAmmo.
            FileConfiguration snapshot = YamlConfiguration.loadConfiguration(new StringReader(ghastAmmo.saveToString()));
            plugin.getServer().getAsyncScheduler().runNow(plugin, t -> save(snapshot, ghastAmmoFile));
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save ammo for ghast " + uuid, e);
        }
    }

    /**
     * If the file cannot be created, an empty in-memory configuration is returned, and it is only
     * written out on a later save.
     */
    private FileConfiguration loadOrCreate(File file) {
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    plugin.getLogger().severe("Could not create " + file.getName());
                    return new YamlConfiguration();
                }
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create " + file.getName(), e);
                return new YamlConfiguration();
            }
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    private void save(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + file.getName(), e);
        }
    }

    /**
     * Paper serializes the item array to bytes, and Base64 turns those bytes into a YAML string
     * value. If serialization throws, the old entry and the flag are left as they were.
     */
    public void savePlayerHotbar(Player player, ItemStack[] hotbar) {
        String uuid = player.getUniqueId().toString();
        try {
            byte[] bytes = ItemStack.serializeItemsAsBytes(hotbar);
            String encoded = Base64.getEncoder().encodeToString(bytes);
            playerHotbars.set(uuid, encoded);
            dirtyHotbars = true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save hotbar for " + player.getName(), e);
        }
    }

    /**
     * Returns null both when there is no entry and when decoding fails, so callers cannot tell the
     * two cases apart.
     */
    public ItemStack[] loadPlayerHotbar(Player player) {
        String uuid = player.getUniqueId().toString();
        String encoded = playerHotbars.getString(uuid);
        if (encoded == null) return null;
        try {
            byte[] bytes = Base64.getDecoder().decode(encoded);
            return ItemStack.deserializeItemsFromBytes(bytes);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load hotbar for " + player.getName(), e);
            return null;
        }
    }

    public void removePlayerHotbar(Player player) {
        String uuid = player.getUniqueId().toString();
        // Setting a key to null in a Bukkit configuration removes that key.
        playerHotbars.set(uuid, null);
        dirtyHotbars = true;
    }

    /**
     * Uses the same encoding as forceSaveGhastAmmo, but it only marks the file dirty and writes
     * nothing.
     */
    public void saveGhastAmmo(Entity ghast, Inventory inventory) {
        String uuid = ghast.getUniqueId().toString();
        try {
            byte[] bytes = ItemStack.serializeItemsAsBytes(inventory.getContents());
            String encoded = Base64.getEncoder().encodeToString(bytes);
            ghastAmmo.set(uuid, encoded);
            dirtyAmmo = true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save ammo for ghast " + uuid, e);
        }
    }

    /**
     * Does the same as saveGhastAmmo, for callers that hold only the UUID.
     */
    public void saveGhastAmmoByUUID(UUID ghastId, Inventory inventory) {
        String uuid = ghastId.toString();
        try {
            byte[] bytes = ItemStack.serializeItemsAsBytes(inventory.getContents());
            String encoded = Base64.getEncoder().encodeToString(bytes);
            ghastAmmo.set(uuid, encoded);
            dirtyAmmo = true;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save ammo for ghast " + uuid, e);
        }
    }

    /**
     * Returns null when there is no entry or when decoding fails. The array length is whatever was
     * saved, which need not match the current slot count.
     */
    public ItemStack[] loadGhastAmmo(Entity ghast) {
        String uuid = ghast.getUniqueId().toString();
        String encoded = ghastAmmo.getString(uuid);
        if (encoded == null) return null;
        try {
            byte[] bytes = Base64.getDecoder().decode(encoded);
            return ItemStack.deserializeItemsFromBytes(bytes);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load ammo for ghast " + uuid, e);
            return null;
        }
    }

    public void removeGhastAmmo(Entity ghast) {
        String uuid = ghast.getUniqueId().toString();
        ghastAmmo.set(uuid, null);
        dirtyAmmo = true;
    }
}
