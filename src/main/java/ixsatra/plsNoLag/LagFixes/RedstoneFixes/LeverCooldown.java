/*
 * Limits how often each lever can be pulled by right-click. The first accepted pull of a lever
 * stores the time under the lever's location string. Another right-click on that lever within the
 * cooldown is cancelled and does not refresh that time. A timer on the server thread drops entries
 * once they are a full cooldown old. While an entry exists, the redstone handler sets that block's
 * new current to 0 on a later tick.
 */
package ixsatra.plsNoLag.LagFixes.RedstoneFixes;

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
     * Shared between the event handlers and the cleanup timer, with keys from Location.toString().
     */
    private final Map<String, Long> leverCooldowns = new ConcurrentHashMap<>();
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
                // Once a second, removes each entry at least cooldownSeconds old. With a cooldown
                // of 0, every entry is removed on each run and no click is ever cancelled.
                leverCooldowns.entrySet().removeIf(entry -> currentTime - entry.getValue() >= cooldownSeconds * 1000);
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The check runs inside the handler, so the cancel stops the click itself.
        Block block = event.getClickedBlock();
        // The lever test goes through the legacy MaterialData of the block's state.
        if (block == null || !(block.getState().getData() instanceof Lever)) return;

        if (event.getAction().name().equals("RIGHT_CLICK_BLOCK")) {
            String blockKey = block.getLocation().toString();

            if (leverCooldowns.containsKey(blockKey)) {
                long lastPulledTime = leverCooldowns.get(blockKey);
                // Example: with a cooldown of 3, the limit is 3000 ms. A click 2000 ms after the
                // last accepted pull is cancelled; a click 3000 ms after it is accepted and
                // restarts the timer.
                if (System.currentTimeMillis() - lastPulledTime < cooldownSeconds * 1000) {
                    event.setCancelled(true);
                    return;
                }
            }
            leverCooldowns.put(blockKey, System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onBlockRedstoneChange(BlockRedstoneEvent event) {
        // The location key is built on an async thread, and the map check then goes back to the
        // server thread, at least a tick after the event.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Block block = event.getBlock();
            String blockKey = block.getLocation().toString();

            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The key is the changed block's own location, so this only matches when that
                // block is a lever with a live entry.
                if (leverCooldowns.containsKey(blockKey)) {
                    // Set after the event has fired, so the new current is not applied.
                    event.setNewCurrent(0);
                }
            });
        });
    }

    /**
     * Stops the cleanup timer only; entries still in the map stay there and keep cancelling
     * clicks.
     */
    public void stop() {
        if (cooldownCleanupTask != null) {
            cooldownCleanupTask.cancel();
        }
    }
}
