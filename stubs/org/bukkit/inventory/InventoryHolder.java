// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
