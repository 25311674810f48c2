// Stand-in for the Bukkit API (not Bukkit itself): only the members PlsNoLag and the stand-in host use.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    Chunk getChunk();

    Location getLocation();

    boolean isLiquid();

    BlockState getState();
}
