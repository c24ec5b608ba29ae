package com.dradalio.util;

import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class InventoryUtil {

    private InventoryUtil() {
    }

    public static boolean consumeMaterial(Inventory inv, Material material, int amount) {
        return consumeMaterial(inv, material, amount, item -> false);
    }

    /**
     * Takes amount items of the material across the slots, all or nothing: when fewer are there,
     * returns false and changes nothing. Items for which skip is true are never taken.
     */
    public static boolean consumeMaterial(Inventory inv, Material material, int amount, Predicate<ItemStack> skip) {
        Predicate<ItemStack> usable = item -> item != null && item.getType() == material && !skip.test(item);
        ItemStack[] contents = inv.getContents();
        int available = 0;
        for (ItemStack item : contents) {
            if (usable.test(item)) available += item.getAmount();
        }
        if (available < amount) return false;

        for (int i = 0; i < contents.length && amount > 0; i++) {
            ItemStack item = contents[i];
            if (!usable.test(item)) continue;
            int taken = Math.min(amount, item.getAmount());
            amount -= taken;
            if (taken == item.getAmount()) {
                inv.setItem(i, null);
            } else {
                item.setAmount(item.getAmount() - taken);
                inv.setItem(i, item);
            }
        }
        return true;
    }
}
