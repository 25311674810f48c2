// Stand-in for a Bukkit server's world (not a real server): chunks, blocks and entities, safe to read from any thread.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.material.Lever;
import org.bukkit.material.MaterialData;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Set<Chunk> loadedChunks = ConcurrentHashMap.newKeySet();
    private final Map<Block, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** Spawns the entity unless an EntitySpawnEvent handler cancels it; true if it spawned. */
    public boolean spawn(Entity entity) {
        if (server.getPluginManager().callEvent(new EntitySpawnEvent(entity)).isCancelled()) {
            return false;
        }
        add(entity);
        return true;
    }

    /** Puts the entity into the world without an event, as a player joining. */
    public void add(Entity entity) {
        entity.getLocation().getChunk();
        entities.add(entity);
    }

    void remove(Entity entity) {
        entities.remove(entity);
    }

    /** A player places the block: set unless a BlockPlaceEvent handler cancels it; true if placed. */
    public boolean place(Location at, Material type) {
        Block block = at.getBlock();
        Material before = block.getType();
        block.setType(type);
        if (server.getPluginManager().callEvent(new BlockPlaceEvent(block)).isCancelled()) {
            block.setType(before);
            return false;
        }
        return true;
    }

    /** A player breaks the block: a BlockBreakEvent, then air. */
    public void breakBlock(Location at) {
        server.getPluginManager().callEvent(new BlockBreakEvent(at.getBlock()));
        // The block turns to air even when a handler cancels the event, unlike a Bukkit server,
        // which keeps the block when its BlockBreakEvent is cancelled.
        at.getBlock().setType(Material.AIR);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Chunk[] getLoadedChunks() {
        // Chunks are never unloaded in this stub, so every chunk ever touched through getChunkAt,
        // getBlockAt or an added entity stays in this array, unlike a Bukkit server, which unloads
        // idle chunks.
        return loadedChunks.toArray(new Chunk[0]);
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    /** Loads the chunk if it is not loaded yet. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        Chunk chunk = new StandInChunk(this, x, z);
        loadedChunks.add(chunk);
        return chunk;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        getChunkAt(x >> 4, z >> 4);
        return new StandInBlock(this, x, y, z);
    }

    private record StandInChunk(StandInWorld world, int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Entity[] getEntities() {
            return world.entities.stream().filter(entity -> entity.getLocation().getBlockX() >> 4 == x
                    && entity.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
        }

        @Override
        public Block getBlock(int x, int y, int z) {
            return new StandInBlock(world, this.x * 16 + x, y, this.z * 16 + z);
        }
    }

    /** Blocks are AIR unless set. */
    private record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.blocks.getOrDefault(this, Material.AIR);
        }

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) {
                world.blocks.remove(this);
            } else {
                world.blocks.put(this, type);
            }
        }

        @Override
        public Chunk getChunk() {
            return world.getChunkAt(x >> 4, z >> 4);
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public boolean isLiquid() {
            return getType() == Material.WATER || getType() == Material.LAVA;
        }

        @Override
        public BlockState getState() {
            return () -> getType() == Material.LEVER ? new Lever() : new MaterialData();
        }
    }
}
