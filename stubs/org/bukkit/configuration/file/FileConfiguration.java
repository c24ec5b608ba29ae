// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public abstract void save(File file) throws IOException;

    public abstract String saveToString();
}
