// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {

    public enum Operation {
        MULTIPLY_SCALAR_1
    }

    private final NamespacedKey key;
    private final double amount;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }
}
