// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.inventory;

public final class EquipmentSlotGroup {

    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup();

    private EquipmentSlotGroup() {
    }
}
