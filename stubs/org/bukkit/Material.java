// Stand-in for the Paper server API (not the server), written for this project's tests and start.
package org.bukkit;

public enum Material {
    AIR, STONE, TNT, FIRE_CHARGE, GUNPOWDER, BLAZE_ROD, NETHER_STAR, DIAMOND;

    public boolean isAir() {
        return this == AIR;
    }
}
