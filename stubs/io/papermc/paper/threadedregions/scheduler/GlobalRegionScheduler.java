// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** execute runs at once; fixed-rate tasks run as tick() is called. */
public class GlobalRegionScheduler {

    private final List<Repeating> repeating = new ArrayList<>();

    public void execute(Plugin plugin, Runnable task) {
        task.run();
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        Repeating scheduled = new Repeating(task, initialDelayTicks, periodTicks);
        repeating.add(scheduled);
        return scheduled;
    }

    /** Advances the stand-in server by one tick. */
    public void tick() {
        for (Repeating task : new ArrayList<>(repeating)) {
            if (--task.ticksLeft > 0) continue;
            task.ticksLeft = task.periodTicks;
            task.task.accept(task);
        }
    }

    private static final class Repeating implements ScheduledTask {
        private final Consumer<ScheduledTask> task;
        private final long periodTicks;
        private long ticksLeft;

        private Repeating(Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
            this.task = task;
            this.ticksLeft = initialDelayTicks;
            this.periodTicks = periodTicks;
        }
    }
}
