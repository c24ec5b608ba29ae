// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Runs each task at once on the calling thread. */
public class AsyncScheduler {

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask() { };
        task.accept(scheduled);
        return scheduled;
    }
}
