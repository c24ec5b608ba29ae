// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

/**
 * One world named "world", the schedulers, and a console. Commands belong to the server and
 * other plugins: dispatchCommand logs and keeps each line without carrying it out.
 */
public class Server {

    private final List<World> worlds = new ArrayList<>(List.of(new World("world")));
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();
    private final List<String> dispatchedCommands = new ArrayList<>();
    private final Logger logger = Logger.getLogger("Server");
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            logger.info(message);
        }
    };

    public List<World> getWorlds() {
        return worlds;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        dispatchedCommands.add(commandLine);
        return true;
    }

    /** The command lines given to dispatchCommand, in order. */
    public List<String> getDispatchedCommands() {
        return dispatchedCommands;
    }
}
