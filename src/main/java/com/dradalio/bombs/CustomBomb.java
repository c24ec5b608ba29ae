/*
 * Holds the settings of one custom bomb. These are the war item it puts on the combat hotbar
 * (slot, material, name, lore), an optional vanilla material that also fires it, the console
 * commands it runs, its cooldown and its cost. The constructor sets every field once. The lists
 * are kept as the references passed in.
 */
package com.dradalio.bombs;

import java.util.List;

import org.bukkit.Material;

/**
 * One bomb from the custom-bombs section, as CustomBombManager loaded it.
 */
public class CustomBomb {

    private final String id;
    private final int warItemSlot;
    private final Material warItemMaterial;
    private final String warItemName;
    private final List<String> warItemLore;
    private final Material vanillaTrigger;
    private final List<String> commands;
    /**
     * The wait in server ticks before the same player can fire this bomb again. Zero lets it fire
     * again at once.
     */
    private final long cooldownTicks;
    /**
     * Names where the cost is taken from. The tests use "player" for the player's inventory and
     * "ghast-ammo" for the ghast's ammo storage.
     */
    private final String consumeFrom;
    private final Material consumeMaterial;
    /**
     * How many consumeMaterial items one firing takes. Firing fails and takes nothing when fewer
     * are available.
     */
    private final int consumeAmount;

    /**
     * CustomBombManager builds each instance after it has checked and defaulted the config values.
     */
    public CustomBomb(String id, int warItemSlot, Material warItemMaterial, String warItemName, List<String> warItemLore,
                      Material vanillaTrigger, List<String> commands, long cooldownTicks,
                      String consumeFrom, Material consumeMaterial, int consumeAmount) {
        this.id = id;
        this.warItemSlot = warItemSlot;
        this.warItemMaterial = warItemMaterial;
        this.warItemName = warItemName;
        this.warItemLore = warItemLore;
        this.vanillaTrigger = vanillaTrigger;
        this.commands = commands;
        this.cooldownTicks = cooldownTicks;
        this.consumeFrom = consumeFrom;
        this.consumeMaterial = consumeMaterial;
        this.consumeAmount = consumeAmount;
    }

    public String getId() {
        return id;
    }

    public int getWarItemSlot() {
        return warItemSlot;
    }

    public Material getWarItemMaterial() {
        return warItemMaterial;
    }

    public String getWarItemName() {
        return warItemName;
    }

    public List<String> getWarItemLore() {
        return warItemLore;
    }

    public List<String> getCommands() {
        return commands;
    }

    public long getCooldownTicks() {
        return cooldownTicks;
    }

    public String getConsumeFrom() {
        return consumeFrom;
    }

    /**
     * Null when the bomb costs nothing.
     */
    public Material getConsumeMaterial() {
        return consumeMaterial;
    }

    public int getConsumeAmount() {
        return consumeAmount;
    }
}
