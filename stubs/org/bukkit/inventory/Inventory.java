// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

/** Holds the stacks that it is given; every material stacks to 64. */
public class Inventory {

    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Merges into like stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int rest = items[n].getAmount();
            for (int i = 0; i < contents.length && rest > 0; i++) {
                if (contents[i] == null || !contents[i].isSimilar(items[n])) continue;
                int moved = Math.min(rest, MAX_STACK - contents[i].getAmount());
                contents[i].setAmount(contents[i].getAmount() + moved);
                rest -= moved;
            }
            for (int i = 0; i < contents.length && rest > 0; i++) {
                if (contents[i] != null) continue;
                contents[i] = items[n].clone();
                contents[i].setAmount(Math.min(rest, MAX_STACK));
                rest -= contents[i].getAmount();
            }
            if (rest > 0) {
                ItemStack left = items[n].clone();
                left.setAmount(rest);
                leftover.put(n, left);
            }
        }
        return leftover;
    }
}
