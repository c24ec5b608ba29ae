/*
 * Gives each test a fresh temporary data folder and a list of log lines. enable, configure and
 * restart write config.yml and run the plugin's lifecycle through JavaPluginLoader. ghast and
 * player create entities in the plugin server's first world for the tests to act on.
 */
package com.dradalio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Enables DradaLio from plugin.yml on a new stand-in server, with a data folder of the test's own,
 * and keeps what the plugin logs.
 */
public abstract class PluginTestBase {

    @TempDir
    protected File dataFolder;
    protected DradaLio plugin;
    protected final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getLogger("DradaLio");
    /**
     * Log records are attached to the DradaLio logger before each test and detached after it. This
     * stops one test's handler adding lines to another test's list.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Appends the message of any thrown exception after a space, so a test can match the
            // log text and the exception text in one line.
            log.add(record.getMessage() + (record.getThrown() == null ? "" : " " + record.getThrown().getMessage()));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void captureLog() {
        logger.addHandler(handler);
    }

    @AfterEach
    void releaseLog() {
        logger.removeHandler(handler);
    }

    /** Sets each path, value pair in config.yml (starting from the bundled one), then enables. */
    protected DradaLio enable(Object... settings) throws Exception {
        // The config is written before enabling because onEnable reads it straight away.
        configure(settings);
        plugin = (DradaLio) JavaPluginLoader.enablePlugin(dataFolder);
        return plugin;
    }

    /** Disables the plugin, then enables it again with the same data folder. */
    protected DradaLio restart() throws Exception {
        JavaPluginLoader.disablePlugin(plugin);
        return enable();
    }

    protected void configure(Object... settings) throws IOException {
        File file = new File(dataFolder, "config.yml");
        // The bundled config is copied only when the file is missing, so later calls change the
        // test's current file. Settings are read as path, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        if (!file.exists()) Files.copy(DradaLio.class.getResourceAsStream("/config.yml"), file.toPath());
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(file);
    }

    /**
     * Turns YAML text into maps and lists, so a whole section can be set as one config value.
     */
    protected static Object yaml(String text) {
        return new Yaml().load(text);
    }

    protected File dataFile(String name) {
        return new File(dataFolder, "data/" + name);
    }

    protected Mob ghast(EntityType type) {
        // Every ghast stands at 1.5, 80, -2. This is why the summon command in
        // CustomBombManagerTest expands to those coordinates.
        return new Mob(type, new Location(plugin.getServer().getWorlds().get(0), 1.5, 80, -2));
    }

    protected Player player(String name) {
        return new Player(name, new Location(plugin.getServer().getWorlds().get(0), 0, 64, 0));
    }
}
