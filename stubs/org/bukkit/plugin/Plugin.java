// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
