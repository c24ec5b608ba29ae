// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
