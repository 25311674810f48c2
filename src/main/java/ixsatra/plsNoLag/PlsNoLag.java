package ixsatra.plsNoLag;

import ixsatra.plsNoLag.LagFixes.ArmorStandLimiter;
import ixsatra.plsNoLag.LagFixes.ArmorStandListener;
import ixsatra.plsNoLag.LagFixes.EntityCleanupTask;
import ixsatra.plsNoLag.LagFixes.MinecartFixes.MinecartListener;
import ixsatra.plsNoLag.LagFixes.MinecartFixes.MovingMinecartLimiter;
import ixsatra.plsNoLag.LagFixes.MinecartFixes.StationaryMinecartLimiter;
import ixsatra.plsNoLag.LagFixes.RedstoneFixes.LeverCooldown;
import ixsatra.plsNoLag.LagFixes.RedstoneFixes.RedstoneLimiter;
import ixsatra.plsNoLag.LagFixes.RedstoneFixes.RedstoneListener;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Owns the plugin's lag features; each is built once in onEnable and lives until the plugin is
 * disabled.
 */
public final class PlsNoLag extends JavaPlugin {
    private MovingMinecartLimiter movingMinecartLimiter;
    private StationaryMinecartLimiter stationaryMinecartLimiter;
    private LeverCooldown leverCooldown;
    private EntityCleanupTask entityCleanupTask;
    private RedstoneLimiter redstoneLimiter;

    @Override
    public void onEnable() {
        getLogger().info("PlsNoLag is starting up... Preparing to prevent lag!");

        // Initialize the plugin features
        movingMinecartLimiter = new MovingMinecartLimiter(this);  // Initialize moving minecart limiter
        // This single instance is shared with MinecartListener, so the listener sees the same
        // state the limiter keeps.
        stationaryMinecartLimiter = new StationaryMinecartLimiter(this);
        // The 5 is handed to LeverCooldown unchanged; its unit and meaning are set inside that
        // class.
        leverCooldown = new LeverCooldown(this, 5);
        // A floor of 0.0 means arrows and arrow items are removed once their Y drops below zero.
        entityCleanupTask = new EntityCleanupTask(this, 0.0);
        redstoneLimiter = new RedstoneLimiter(this);

        // Start the entity cleanup task
        entityCleanupTask.start();

        // Register event listeners
        getServer().getPluginManager().registerEvents(new ArmorStandListener(new ArmorStandLimiter(this)), this);

        // Register MinecartListener for stationary minecarts
        getServer().getPluginManager().registerEvents(new MinecartListener(stationaryMinecartLimiter), this);

        // Register the lever cooldown listener
        getServer().getPluginManager().registerEvents(leverCooldown, this);

        // Register the redstone placement cap
        getServer().getPluginManager().registerEvents(new RedstoneListener(this), this);

        getLogger().info("PlsNoLag is now enabled! Say goodbye to server lag.");
    }

    /**
     * onDisable stops the entity cleanup task and the thread pools of it and the redstone limiter;
     * Bukkit cancels the plugin's other scheduled tasks when it is disabled.
     */
    @Override
    public void onDisable() {
        getLogger().info("PlsNoLag is shutting down... Cleaning up tasks.");

        if (entityCleanupTask != null) {
            entityCleanupTask.stop();
        }
        if (redstoneLimiter != null) {
            redstoneLimiter.stop();
        }

        getLogger().info("PlsNoLag has successfully been disabled. See you next time!");
    }
}
