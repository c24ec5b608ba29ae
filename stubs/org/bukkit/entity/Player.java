// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** Keeps each message that it receives, String or Component, in order. */
public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<Object> messages = new ArrayList<>();

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void sendMessage(Component message) {
        messages.add(message);
    }

    public List<Object> getMessages() {
        return messages;
    }
}
