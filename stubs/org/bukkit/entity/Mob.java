// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends LivingEntity {

    public Mob(EntityType type, Location location) {
        super(type, location);
    }
}
