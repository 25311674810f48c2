/*
 * Once a second, counts the minecarts in each loaded chunk of the first world and records the
 * counts by chunk key for isChunkAtLimit. Chunks over 100 are trimmed. Each chunk's count is also
 * added to every online player within eight chunks, and a player whose area totals more than 125
 * gets a removal pass. The timer runs asynchronously only to hand the check to the server thread.
 * All counting and removal happens there, and removals run as separate tasks after the check
 * returns.
 */
package ixsatra.plsNoLag.LagFixes.MinecartFixes;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class StationaryMinecartLimiter {
    /**
     * Cleared at the start of each pass, so chunks that were unloaded drop out. Each entry holds
     * the count from before any trim, so a trimmed chunk still reads as full until the next pass.
     */
    private final Map<String, Integer> chunkMinecartCount = new HashMap<>();
    private final JavaPlugin plugin;
    private final int MAX_MINECARTS_PER_PLAYER_CHUNKS = 125;
    private final int MAX_MINECARTS_PER_CHUNK = 100;

    public StationaryMinecartLimiter(JavaPlugin plugin) {
        this.plugin = plugin;
        startTask();
    }

    private void startTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Schedules the check on the server thread, where chunk and entity calls are made.
                Bukkit.getScheduler().runTask(plugin, StationaryMinecartLimiter.this::checkAndLimitMinecarts);
            }
        }.runTaskTimerAsynchronously(plugin, 0L, 20L);
    }

    private void checkAndLimitMinecarts() {
        chunkMinecartCount.clear();
        Map<Player, Integer> playerMinecartCounts = new HashMap<>();

        for (Chunk chunk : Bukkit.getWorlds().get(0).getLoadedChunks()) {
            // The array is shared with the chunk's removal task, which lowers it only when that
            // task runs later. The player totals below therefore add the untrimmed count. Example:
            // a chunk holding 130 minecarts stores 130, schedules removal of 30, and adds 130 to
            // each nearby player.
            int[] minecartCount = {0}; // Use array to allow effectively final modification
            for (Entity entity : chunk.getEntities()) {
                if (entity instanceof Minecart) {
                    minecartCount[0]++;
                }
            }

            String chunkKey = getChunkKey(chunk);
            chunkMinecartCount.put(chunkKey, minecartCount[0]);

            if (minecartCount[0] > MAX_MINECARTS_PER_CHUNK) {
                removeExcessMinecartsInChunk(chunk, minecartCount[0] - MAX_MINECARTS_PER_CHUNK, minecartCount);
            }

            // A chunk near several players is added to each of their totals.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (isChunkNearPlayer(chunk, player)) {
                    playerMinecartCounts.put(player, playerMinecartCounts.getOrDefault(player, 0) + minecartCount[0]);
                }
            }
        }

        for (Map.Entry<Player, Integer> entry : playerMinecartCounts.entrySet()) {
            Player player = entry.getKey();
            int totalMinecarts = entry.getValue();

            if (totalMinecarts > MAX_MINECARTS_PER_PLAYER_CHUNKS) {
                // Trims the chunks near that player, in load order, down to the cap as counted when
                // the removal runs.
                removeExcessMinecartsInPlayerChunks(player);
            }
        }
    }


    /**
     * Removes the first `excess` minecarts in the chunk's entity order, one tick later on the
     * server thread.
     */
    private void removeExcessMinecartsInChunk(Chunk chunk, int excess, int[] minecartCount) {
        int[] excessMinecarts = {excess};
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Entity entity : chunk.getEntities()) {
                    if (entity instanceof Minecart) {
                        if (excessMinecarts[0] <= 0) break;
                        entity.remove();
                        excessMinecarts[0]--;
                        minecartCount[0]--;
                    }
                }
            }
        }.runTask(plugin);
    }

    private void removeExcessMinecartsInPlayerChunks(Player player) {
        World world = player.getWorld();
        // Starting at minus the cap makes the counting loop leave the number over the cap.
        // Example: 140 minecarts nearby leave 15 to remove; 120 leave -5, and nothing is removed.
        int[] excessMinecarts = {-MAX_MINECARTS_PER_PLAYER_CHUNKS};
        new BukkitRunnable() {
            @Override
            public void run() {
                // Counted now, after the chunk trims and any other player's removal in this area,
                // so the same excess is not removed twice.
                for (Chunk chunk : world.getLoadedChunks()) {
                    if (!isChunkNearPlayer(chunk, player)) continue;
                    for (Entity entity : chunk.getEntities()) {
                        if (entity instanceof Minecart) {
                            excessMinecarts[0]++;
                        }
                    }
                }
                for (Chunk chunk : world.getLoadedChunks()) {
                    if (!isChunkNearPlayer(chunk, player)) continue;
                    for (Entity entity : chunk.getEntities()) {
                        if (entity instanceof Minecart) {
                            // The break only leaves the current chunk's entity loop. Once the
                            // excess reaches zero, each later chunk stops at its first minecart.
                            if (excessMinecarts[0] <= 0) break;
                            entity.remove();
                            excessMinecarts[0]--;
                        }
                    }
                }
            }
        }.runTask(plugin);
    }


    private boolean isChunkNearPlayer(Chunk chunk, Player player) {
        Chunk playerChunk = player.getLocation().getChunk();
        // A 17 by 17 chunk square centered on the player, in the player's world.
        return chunk.getWorld().equals(playerChunk.getWorld()) && Math.abs(chunk.getX() - playerChunk.getX()) <= 8 && Math.abs(chunk.getZ() - playerChunk.getZ()) <= 8;
    }

    private String getChunkKey(Chunk chunk) {
        // Example key: a chunk at x 3, z -2 in a world with name N becomes "N:3,-2".
        return chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
    }

    public boolean isChunkAtLimit(Chunk chunk) {
        String chunkKey = getChunkKey(chunk);
        // Uses >=, so a chunk at exactly 100 blocks new spawns but is not trimmed, since trimming
        // starts above 100. A chunk never counted reads as 0.
        return chunkMinecartCount.getOrDefault(chunkKey, 0) >= MAX_MINECARTS_PER_CHUNK;
    }
}
