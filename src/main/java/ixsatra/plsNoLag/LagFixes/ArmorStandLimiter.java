package ixsatra.plsNoLag.LagFixes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Counts armor stands per loaded chunk of the first world every tick and trims any chunk above
 * LIMIT down to LIMIT.
 */
public class ArmorStandLimiter {
    /**
     * Rebuilt from empty on every pass, so a count is never more than one tick old and unloaded
     * chunks drop out.
     */
    private final Map<String, Integer> chunkArmorStandCount = new HashMap<>();
    private final JavaPlugin plugin;
    /**
     * isChunkAtLimit treats a count equal to LIMIT as full, so a chunk holding exactly 10 already
     * refuses new stands.
     */
    private static final int LIMIT = 10;  // Limit for armor stands in a chunk

    public ArmorStandLimiter(JavaPlugin plugin) {
        this.plugin = plugin;
        startTask();
    }

    /**
     * The async timer only hops back to the main thread each tick; all entity access happens
     * inside the synchronous runTask.
     */
    private void startTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Run on the main thread to avoid the async issue
                Bukkit.getScheduler().runTask(plugin, () -> checkAndLimitArmorStands());
            }
        }.runTaskTimerAsynchronously(plugin, 0L, 1L);  // Check every tick
    }

    private void checkAndLimitArmorStands() {
        chunkArmorStandCount.clear();

        // We are using the default world; you may want to specify the correct world if using multiple worlds.
        for (Chunk chunk : Bukkit.getWorlds().get(0).getLoadedChunks()) {
            // A one-element array so the removal runnable below can read and decrement the same
            // count the loop produced.
            int[] armorStandCount = {0};

            // Loop through entities in the chunk and count armor stands
            for (Entity entity : chunk.getEntities()) {
                if (entity instanceof ArmorStand) {
                    armorStandCount[0]++;
                }
            }

            // Store the count of armor stands for the chunk
            String chunkKey = getChunkKey(chunk);
            // Stored before any trimming, so a chunk that was over the limit stays at or above the
            // limit until the next pass.
            chunkArmorStandCount.put(chunkKey, armorStandCount[0]);

            // If the chunk is over the limit, schedule the removal of excess armor stands
            if (armorStandCount[0] > LIMIT) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Directly remove armor stands if the chunk is still over the limit,
                        // recounted now, as an earlier pass may have trimmed it already
                        armorStandCount[0] = (int) Arrays.stream(chunk.getEntities()).filter(entity -> entity instanceof ArmorStand).count();
                        for (Entity entity : chunk.getEntities()) {
                            if (entity instanceof ArmorStand) {
                                // Stops once LIMIT stands remain; with 13 counted, three are
                                // removed in iteration order and ten are kept.
                                if (armorStandCount[0] <= LIMIT) {
                                    return;  // Stop if the limit is reached
                                }
                                entity.remove();
                                armorStandCount[0]--;  // Reduce count as we remove armor stands
                            }
                        }
                    }
                }.runTask(plugin);  // Run on the main thread to avoid concurrency issues
            }
        }
    }


    /**
     * The key includes the world name, so chunks with the same coordinates in different worlds
     * never share a count.
     */
    private String getChunkKey(Chunk chunk) {
        return chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
    }

    public boolean isChunkAtLimit(Chunk chunk) {
        String chunkKey = getChunkKey(chunk);
        return chunkArmorStandCount.getOrDefault(chunkKey, 0) >= LIMIT;
    }

    /**
     * Static so it can be called without a limiter; it finds the plugin by the name "PlsNoLag" and
     * removes every armor stand in the chunk, not just the excess.
     */
    public static void clearArmorStandsInChunk(Chunk chunk) {
        // Ensure the removal operation is performed on the main thread
        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("PlsNoLag"), () -> {
            for (Entity entity : chunk.getEntities()) {
                if (entity instanceof ArmorStand) {
                    entity.remove();
                }
            }
        });
    }

    public boolean canDispenserSpawnArmorStand(Chunk chunk) {
        return !isChunkAtLimit(chunk);
    }
}
