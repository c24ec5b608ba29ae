// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.entity;

public enum EntityType {
    HAPPY_GHAST, GHAST, PLAYER, ITEM
}
