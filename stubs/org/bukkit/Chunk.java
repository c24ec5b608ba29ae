// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {

    private final List<Entity> entities = new ArrayList<>();

    public Entity[] getEntities() {
        return entities.toArray(new Entity[0]);
    }

    /** Called by each new entity. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }
}
