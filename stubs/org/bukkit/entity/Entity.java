// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** A new entity is put into the loaded chunk of its location's world. */
public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final Location location;
    private final List<Entity> passengers = new ArrayList<>();
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private Entity vehicle;
    private boolean valid = true;
    private boolean silent;
    private boolean glowing;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
        location.getWorld().getLoadedChunks()[0].addEntity(this);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        return passengers.add(passenger);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Only marks the entity invalid, so it stays in its chunk's entity array and its vehicle's
     * passenger list, whereas Paper takes a removed entity out of the world.
     */
    public void remove() {
        valid = false;
    }

    /** Damage belongs to the server, so nothing here reads this. */
    public void setInvulnerable(boolean invulnerable) {
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    public EntityScheduler getScheduler() {
        return scheduler;
    }
}
