package com.dradalio.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Keeps the base bombs' cooldowns per player and bomb id, as CustomBombManager does for custom
 * bombs.
 */
public class BombManager {

    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();

    public void clearPlayerCooldowns(Player player) {
        cooldowns.remove(player.getUniqueId());
    }
}
