// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.inventory;

/** The 36 storage slots; 0 to 8 are the hotbar. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(null, 36, null);
    }
}
