// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Given its name and data folder by JavaPluginLoader, the stand-in host. */
public abstract class JavaPlugin implements Plugin {

    static final Map<Class<?>, JavaPlugin> PLUGINS = new ConcurrentHashMap<>();

    String name;
    File dataFolder;
    Logger logger;
    boolean enabled;
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Loads only the file in the data folder, while Paper's reloadConfig also sets the bundled
        // config.yml as defaults, so a key missing from the file falls back to it there but not
        // here.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies the bundled config.yml into the data folder, only when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getResource("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml to " + file, e);
        }
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        return clazz.cast(PLUGINS.get(clazz));
    }
}
