// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private double baseValue;

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    /** A copy, so callers may remove modifiers while they go through it. */
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }
}
