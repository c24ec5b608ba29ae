// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/** Has every attribute, each with a base value of 0, and 20 health. */
public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health = 20;
    private boolean removeWhenFarAway = true;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        for (Attribute attribute : Attribute.values()) attributes.put(attribute, new AttributeInstance());
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public boolean getRemoveWhenFarAway() {
        return removeWhenFarAway;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        this.removeWhenFarAway = remove;
    }
}
