/*
 * Cancels the spawn of any minecart whose chunk already holds at least the per-chunk maximum,
 * going by the counts the stationary limiter took on its last pass.
 */
package ixsatra.plsNoLag.LagFixes.MinecartFixes;

import org.bukkit.entity.Minecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;

public class MinecartListener implements Listener {
    private final StationaryMinecartLimiter minecartLimiter;

    public MinecartListener(StationaryMinecartLimiter minecartLimiter) {
        this.minecartLimiter = minecartLimiter;
    }

    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (event.getEntity() instanceof Minecart) {
            Minecart minecart = (Minecart) event.getEntity();
            // The limiter's counts are refreshed about once a second, so several minecarts spawned
            // within one second are all checked against the same earlier count.
            if (minecartLimiter.isChunkAtLimit(minecart.getLocation().getChunk())) {
                event.setCancelled(true);
            }
        }
    }
}
