// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** Runs each task at once, or its retired callback when the entity is no longer valid. */
public class EntityScheduler {

    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        if (!entity.isValid()) {
            if (retired != null) retired.run();
            return null;
        }
        ScheduledTask scheduled = new ScheduledTask() { };
        task.accept(scheduled);
        return scheduled;
    }
}
