// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world with one loaded chunk, which holds every entity created in the world. */
public class World {

    private final String name;
    private final Chunk chunk = new Chunk();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Chunk[] getLoadedChunks() {
        return new Chunk[] {chunk};
    }

    /** The dropped item becomes an Item entity in the chunk. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return new Item(location, item);
    }
}
