/*
 * Throttles right-clicks on levers: an accepted right-click stores the current time for that
 * block, and any right-click on the same block within cooldownSeconds of that time is cancelled. A
 * repeating async task started by the constructor drops entries whose cooldown has passed. While a
 * block still has an entry, the redstone handler schedules a next-tick call that sets the event's
 * new current to 0. stop() cancels the cleanup timer.
 */
package ixsatra.plsNoLag.LagFixes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Lever;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class LeverCooldown implements Listener {

    private final JavaPlugin plugin;
    private final int cooldownSeconds;
    /**
     * Maps each lever block to the epoch millis of its last accepted pull; it is concurrent
     * because the async cleanup and the main-thread handlers both use it.
     */
    private final Map<Block, Long> leverCooldowns = new ConcurrentHashMap<>();
    private BukkitTask cooldownCleanupTask;

    public LeverCooldown(JavaPlugin plugin, int cooldownSeconds) {
        this.plugin = plugin;
        this.cooldownSeconds = cooldownSeconds;
        startCooldownCleanupTask();
    }

    private void startCooldownCleanupTask() {
        cooldownCleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                leverCooldowns.entrySet().removeIf(entry ->
                        currentTime - entry.getValue() >= cooldownSeconds * 1000);
            }
        }.runTaskTimerAsynchronously(plugin, 0, 20L);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The check runs inside the handler, so the cancel stops the click itself.
        Block block = event.getClickedBlock();
        if (block != null && block.getState().getData() instanceof Lever && event.getAction().name().equals("RIGHT_CLICK_BLOCK")) {
            if (leverCooldowns.containsKey(block)) {
                long lastPulledTime = leverCooldowns.get(block);
                // This uses the same window as the cleanup, so with 3 seconds a click 2999 ms
                // after the last pull is cancelled.
                if (System.currentTimeMillis() - lastPulledTime < cooldownSeconds * 1000) {
                    event.setCancelled(true);
                    return;
                }
            }
            // Only accepted clicks refresh the timestamp, so repeated cancelled clicks do not
            // extend the cooldown.
            leverCooldowns.put(block, System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onBlockRedstoneChange(BlockRedstoneEvent event) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Block block = event.getBlock();
            if (leverCooldowns.containsKey(block)) {
                // Deferred a tick, so the new current is set after the event has completed.
                event.setNewCurrent(0);
            }
        });
    }

    public void stop() {
        if (cooldownCleanupTask != null) {
            cooldownCleanupTask.cancel();
        }
    }
}
