package ixsatra.plsNoLag.LagFixes;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Snowball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every 100 ticks, gathers snowballs, stuck or submerged arrows and low or floating arrow items,
 * removes them on the main thread, and logs dense clusters of removed snowballs or arrows.
 */
public class EntityCleanupTask {

    private final Plugin plugin;
    private final double floorYThreshold;
    private final ExecutorService executorService; // For asynchronous operations
    private BukkitTask task;

    public EntityCleanupTask(Plugin plugin, double floorYThreshold) {
        this.plugin = plugin;
        this.floorYThreshold = floorYThreshold;
        // Create a thread pool with a fixed number of threads, adjust as necessary
        this.executorService = Executors.newFixedThreadPool(4);
    }

    // Start the task to run every 100 ticks
    public void start() {
        // The timer already runs on the main thread, so the inner runTask just delays the fetch by
        // one more tick.
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // Fetch entities in a synchronous task to avoid concurrency issues
                Bukkit.getScheduler().runTask(plugin, () -> fetchEntities());
            }
        }.runTaskTimer(plugin, 0L, 100L); // Runs every 100 ticks (~5 seconds)
    }

    // Stop the timer and shut down the thread pool
    public void stop() {
        if (task != null) {
            task.cancel();
        }
        executorService.shutdown();
    }

    // Fetch entities and hand them off for removal
    private void fetchEntities() {
        // Sets to collect entities for removal
        Set<Snowball> snowballsToRemove = new HashSet<>();
        Set<Arrow> arrowsToRemove = new HashSet<>();
        // Arrow items are removed but their locations are not recorded, so they never count toward
        // cluster warnings.
        Set<Item> arrowItemsToRemove = new HashSet<>();

        // Sets to collect removed entity locations for clustering detection
        Set<Location> removedSnowballsLocations = new HashSet<>();
        Set<Location> removedArrowLocations = new HashSet<>();

        // Iterate over all entities
        Bukkit.getWorlds().forEach(world -> {
            // Get all loaded chunks
            for (Chunk chunk : world.getLoadedChunks()) {
                for (Entity entity : chunk.getEntities()) {
                    if (entity instanceof Snowball) {
                        snowballsToRemove.add((Snowball) entity);
                        // Every snowball in a loaded chunk is removed, wherever it is; the
                        // location is cloned so the saved position stays fixed after removal.
                        removedSnowballsLocations.add(entity.getLocation().clone());
                    } else if (entity instanceof Arrow) {
                        Arrow arrow = (Arrow) entity;
                        Location arrowLocation = arrow.getLocation();

                        Block blockBelow = arrowLocation.clone().subtract(0, 1, 0).getBlock();
                        // Only the block one step toward negative Z is checked, so liquid lying in
                        // any other direction does not trigger removal.
                        Block blockInFront = arrowLocation.clone().add(0, 0, -1).getBlock();

                        if ((arrowLocation.getY() < floorYThreshold) || blockBelow.isLiquid() || blockInFront.isLiquid()) {
                            arrowsToRemove.add(arrow);
                            removedArrowLocations.add(arrowLocation.clone());
                        } else {
                            Block blockAbove = arrowLocation.clone().add(0, 1, 0).getBlock();
                            // Lava and water are listed by name as well because isSolid is false
                            // for liquids.
                            if (blockAbove.getType().isSolid() || blockAbove.getType() == Material.LAVA || blockAbove.getType() == Material.WATER) {
                                arrowsToRemove.add(arrow);
                                removedArrowLocations.add(arrowLocation.clone());
                            }
                        }
                    }
                }

                // Collect dropped arrows from the world
                for (Item itemEntity : world.getEntitiesByClass(Item.class)) {
                    ItemStack itemStack = itemEntity.getItemStack();
                    Location itemLocation = itemEntity.getLocation();

                    Block blockBelow = itemLocation.clone().subtract(0, 1, 0).getBlock();

                    if (itemStack.getType() == Material.ARROW) {
                        if (itemLocation.getY() < floorYThreshold || blockBelow.isLiquid()) {
                            arrowItemsToRemove.add(itemEntity);
                        }
                    }
                }
            }
        });

        // Hand the removal off to the executor, which schedules it back on the main thread
        CompletableFuture.runAsync(() -> processEntities(snowballsToRemove, arrowsToRemove, arrowItemsToRemove, removedSnowballsLocations, removedArrowLocations), executorService)
                .exceptionally(throwable -> {
                    throwable.printStackTrace();
                    return null;
                });
    }

    // Process entities safely on the main thread for concurrency handling
    private void processEntities(Set<Snowball> snowballsToRemove, Set<Arrow> arrowsToRemove, Set<Item> arrowItemsToRemove,
                                 Set<Location> removedSnowballsLocations, Set<Location> removedArrowLocations) {
        // Ensure this operation is done on the main thread for safe entity removal
        // Removal happens one tick or more after the scan, so an entity may already be gone by
        // then; removing it again has no effect.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Remove the entities from the world
            snowballsToRemove.forEach(Entity::remove);
            arrowsToRemove.forEach(Entity::remove);
            arrowItemsToRemove.forEach(Entity::remove);

            // If the number of removed items exceeds the threshold, check for clusters
            if (removedSnowballsLocations.size() >= 10) {
                checkEntityClusters(removedSnowballsLocations, "Snowballs");
            }
            if (removedArrowLocations.size() >= 10) {
                checkEntityClusters(removedArrowLocations, "Arrows");
            }
        });
    }

    // Method to check clusters of removed entities and log suspicious coordinates
    private void checkEntityClusters(Set<Location> removedEntities, String entityType) {
        // Group entities that are near each other
        Location[] entityLocations = removedEntities.toArray(new Location[0]);
        // Compares each location with every location, itself included, so a cluster is found
        // around any of its members; this costs O(n²).
        for (int i = 0; i < entityLocations.length; i++) {
            Location loc1 = entityLocations[i];
            int count = 0; // This entity counts itself when j reaches i

            // Compare with all the entities to find nearby ones
            for (int j = 0; j < entityLocations.length; j++) {
                Location loc2 = entityLocations[j];

                // Check if the two locations are within a small radius (e.g., 2 blocks)
                if (loc1.getWorld().equals(loc2.getWorld()) && loc1.distance(loc2) <= 2) {
                    count++;
                }
            }

            // If a cluster of 10+ entities found, log its coordinates
            if (count >= 10) {
                Bukkit.getLogger().warning("Possible Lag Machine due to " + entityType + " at these Coordinates: " +
                        "X: " + loc1.getBlockX() + ", Y: " + loc1.getBlockY() + ", Z: " + loc1.getBlockZ());
                // At most one warning is logged per entity type on each run.
                break; // Stop after finding a valid cluster
            }
        }
    }
}
