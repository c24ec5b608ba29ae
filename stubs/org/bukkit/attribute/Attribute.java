// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit.attribute;

public enum Attribute {
    SCALE, MAX_HEALTH, ARMOR, FOLLOW_RANGE, FLYING_SPEED
}
