package com.dradalio.inventory;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * The holder of one ghast's ammo inventory. The inventory is created with the holder, so it is set
 * afterwards.
 */
public class AmmoHolder implements InventoryHolder {

    private final UUID ghastId;
    private Inventory inventory;

    public AmmoHolder(UUID ghastId) {
        this.ghastId = ghastId;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
