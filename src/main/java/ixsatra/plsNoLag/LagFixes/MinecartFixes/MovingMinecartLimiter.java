/*
 * Once a second, finds the minecarts in the first loaded world that moved more than 0.3 blocks
 * since the previous pass. It counts those moving minecarts per chunk and removes minecarts from
 * any chunk with more than four. The only state kept between passes is each minecart's last
 * position. A minecart needs two passes before it can count as moving.
 */
package ixsatra.plsNoLag.LagFixes.MinecartFixes;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class MovingMinecartLimiter {

    private final JavaPlugin plugin;
    private final double MOVEMENT_THRESHOLD = 0.3;  // Minimum movement to be considered moving
    private final int MAX_MINECARTS_PER_CHUNK = 4;  // Maximum number of moving minecarts allowed per chunk
    /**
     * Rebuilt on every pass from the minecarts seen in it, so removed minecarts drop out.
     */
    private final Map<Minecart, Vector> previousPositions = new HashMap<>();

    public MovingMinecartLimiter(JavaPlugin plugin) {
        this.plugin = plugin;
        // The constructor already schedules the timer, so calling start again adds a second timer
        // that runs the same check.
        start();
    }

    /**
     * Runs the first check at once and then every 20 ticks, on the server thread.
     */
    public void start() {
        new BukkitRunnable() {
            @Override
            public void run() {
                checkMinecartMovement();
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    private void checkMinecartMovement() {
        Map<Chunk, Integer> chunkCounts = new HashMap<>();
        Map<Minecart, Vector> currentPositions = new HashMap<>();

        // Only the first world in the server's list is scanned; minecarts in any other world are
        // never counted or removed.
        for (Entity entity : Bukkit.getWorlds().get(0).getEntities()) {
            if (entity instanceof Minecart) {
                Minecart minecart = (Minecart) entity;
                Vector currentPosition = minecart.getLocation().toVector();

                Vector previousPosition = previousPositions.get(minecart);
                // A minecart seen for the first time has no earlier position, so it is only
                // recorded this pass and can count as moving from the next pass on.
                if (previousPosition != null) {
                    double distanceMoved = currentPosition.distance(previousPosition);
                    // Example: a move from (0, 64, 0) to (0.2, 64, 0.2) covers about 0.28 blocks
                    // and is not counted; a move of 0.5 blocks is counted.
                    if (distanceMoved > MOVEMENT_THRESHOLD) {  // Minecart is considered moving
                        Chunk chunk = minecart.getLocation().getChunk();
                        chunkCounts.put(chunk, chunkCounts.getOrDefault(chunk, 0) + 1);
                    }
                }

                currentPositions.put(minecart, currentPosition);  // The previous position for the next pass
            }
        }
        previousPositions.clear();
        previousPositions.putAll(currentPositions);

        for (Map.Entry<Chunk, Integer> entry : chunkCounts.entrySet()) {
            Chunk chunk = entry.getKey();
            int count = entry.getValue();

            if (count > MAX_MINECARTS_PER_CHUNK) {
                int excess = count - MAX_MINECARTS_PER_CHUNK;
                // Takes the first minecarts in the chunk's entity order, moving or not. Example:
                // six moving minecarts give an excess of 2, and the first two minecarts in the
                // list are removed.
                for (Entity entity : chunk.getEntities()) {
                    if (entity instanceof Minecart && excess > 0) {
                        entity.remove();
                        excess--;
                    }
                }
            }
        }
    }
}
