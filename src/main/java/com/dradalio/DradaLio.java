/*
 * Starts and stops the plugin. onEnable loads the config first, then the data files, then builds
 * the managers that other code reaches through the getters, and starts a repeating flush task.
 * onDisable runs one last ammo flush and a full save. Ammo is always flushed before data is
 * written, so the newest ghast ammo reaches the files.
 */
package com.dradalio;

import com.dradalio.managers.BombManager;
import com.dradalio.managers.ConfigManager;
import com.dradalio.managers.CustomBombManager;
import com.dradalio.managers.DataManager;
import com.dradalio.managers.GhastManager;

import org.bukkit.plugin.java.JavaPlugin;

public class DradaLio extends JavaPlugin {

    /**
     * How often dirty ammo is copied into the data files and changed files are written.
     */
    private static final long FLUSH_PERIOD_TICKS = 100L;

    private ConfigManager configManager;
    private DataManager dataManager;
    private GhastManager ghastManager;
    private BombManager bombManager;
    private CustomBombManager customBombManager;

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        dataManager = new DataManager(this);
        dataManager.loadAll();
        ghastManager = new GhastManager(this);
        bombManager = new BombManager();
        // Created after the config is loaded, because its constructor reads getConfigManager.
        customBombManager = new CustomBombManager(this);

        // Both the first delay and the period are FLUSH_PERIOD_TICKS, so nothing is written during
        // the first 99 ticks. Dirty ammo is copied into DataManager before flushIfDirty decides
        // whether a file has changed.
        getServer().getGlobalRegionScheduler().runAtFixedRate(this, task -> {
            ghastManager.flushDirtyAmmo();
            dataManager.flushIfDirty();
        }, FLUSH_PERIOD_TICKS, FLUSH_PERIOD_TICKS);
        getLogger().info("DradaLio enabled.");
    }

    @Override
    public void onDisable() {
        // A failed enable is disabled too, before the managers exist.
        if (ghastManager != null) ghastManager.flushDirtyAmmo();
        // This runs after the ammo flush, so ammo used after the last scheduled flush is still
        // saved.
        if (dataManager != null) dataManager.saveAll();
        getLogger().info("DradaLio disabled.");
    }

    /**
     * Each getter returns null until onEnable has reached the assignment for that manager.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public GhastManager getGhastManager() {
        return ghastManager;
    }

    public BombManager getBombManager() {
        return bombManager;
    }

    public CustomBombManager getCustomBombManager() {
        return customBombManager;
    }
}
