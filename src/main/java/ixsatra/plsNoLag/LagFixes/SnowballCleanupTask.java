/*
 * Every 100 ticks, removes every snowball entity in each world Bukkit reports. When at least ten
 * distinct positions were removed in one pass, it logs a warning if one position has ten or more
 * removed positions within two blocks in the same world. The async timer only hands each pass to
 * the main thread through runTask, so the entity scan and removal run synchronously. start()
 * begins the timer and stop() cancels it.
 */
package ixsatra.plsNoLag.LagFixes;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Snowball;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class SnowballCleanupTask {

    private final Plugin plugin;
    private BukkitTask task;

    public SnowballCleanupTask(Plugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // No initial delay, then a pass every 100 ticks.
        task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Locations are cloned before removal, and equal locations collapse in the set, so
                // snowballs at identical coordinates count once.
                Set<Location> removedSnowballs = new HashSet<>();

                for (World world : Bukkit.getWorlds()) {
                    for (Entity entity : world.getEntities()) {
                        if (entity instanceof Snowball) {
                            removedSnowballs.add(entity.getLocation().clone());
                            entity.remove();
                        }
                    }
                }

                // Fewer than ten distinct points cannot form a group of ten, so the quadratic
                // check is skipped.
                if (removedSnowballs.size() >= 10) {
                    checkSnowballClusters(removedSnowballs);
                }
            });
        }, 0, 100L);
    }

    private void checkSnowballClusters(Set<Location> removedSnowballs) {
        Location[] snowballLocations = removedSnowballs.toArray(new Location[0]);
        for (int i = 0; i < snowballLocations.length; i++) {
            Location loc1 = snowballLocations[i];
            int count = 0;

            // Counts every entry, the point itself included, so each point sees all its
            // neighbours.
            for (int j = 0; j < snowballLocations.length; j++) {
                Location loc2 = snowballLocations[j];
                // Worlds are compared first because Location.distance throws for locations in
                // different worlds.
                if (loc1.getWorld().equals(loc2.getWorld()) && loc1.distance(loc2) <= 2.0) {
                    count++;
                }
            }

            if (count >= 10) {
                Bukkit.getLogger().warning("Warning: 10 or more snowballs were removed within a 2-block radius. Example coordinates: "
                        + loc1.getBlockX() + ", " + loc1.getBlockY() + ", " + loc1.getBlockZ());
                // Only the first qualifying point is logged in each pass.
                break;
            }
        }
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }
    }
}
