// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The host's part of the start: on a new stand-in server, creates the main class that plugin.yml
 * names, gives it its data folder and enables it. An exception from onEnable is logged and the
 * plugin disabled, as the server does.
 */
public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    public static JavaPlugin enablePlugin(File dataFolder) throws IOException, ReflectiveOperationException {
        Bukkit.setServer(new Server());
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(
                JavaPluginLoader.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.name = description.getString("name");
        plugin.dataFolder = dataFolder;
        plugin.logger = Logger.getLogger(plugin.name);
        JavaPlugin.PLUGINS.put(plugin.getClass(), plugin);
        plugin.getLogger().info("Enabling " + plugin.name + " v" + description.getString("version"));
        plugin.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.name, t);
            disablePlugin(plugin);
        }
        return plugin;
    }

    public static void disablePlugin(JavaPlugin plugin) {
        if (!plugin.enabled) return;
        plugin.getLogger().info("Disabling " + plugin.name);
        plugin.enabled = false;
        plugin.onDisable();
    }

    /** Enables the plugin with the data folder given as the first argument, then disables it. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        disablePlugin(enablePlugin(new File(args.length > 0 ? args[0] : "run")));
    }
}
