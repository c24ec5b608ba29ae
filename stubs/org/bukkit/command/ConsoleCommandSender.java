// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
