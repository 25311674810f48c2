// Stand-in for the Bukkit API (not Bukkit itself): only the members PlsNoLag and the stand-in host use.
package org.bukkit;

public enum Material {
    AIR, STONE(true), ARMOR_STAND, ARROW, LAVA, WATER, LEVER, REDSTONE_WIRE, REPEATER, OBSERVER(true), PISTON(true),
    STICKY_PISTON(true);

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
