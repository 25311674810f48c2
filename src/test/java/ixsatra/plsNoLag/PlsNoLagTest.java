/*
 * Checks enable and disable: the log lines each one writes, the four listener class names
 * registered for the plugin, and that cleanup no longer runs afterwards.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.bukkit.entity.Snowball;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;

class PlsNoLagTest extends PluginTestBase {
    @Test
    void enableRegistersEveryListenerAndDisableStopsTheCleanup() throws Exception {
        assertTrue(server.log.contains("PlsNoLag is starting up... Preparing to prevent lag!"));
        assertTrue(server.log.contains("PlsNoLag is now enabled! Say goodbye to server lag."));
        assertEquals(Set.of("ArmorStandListener", "MinecartListener", "LeverCooldown", "RedstoneListener"),
                server.getPluginManager().listenerNames(plugin));

        server.getPluginManager().disablePlugin(plugin);
        assertTrue(server.log.contains("PlsNoLag is shutting down... Cleaning up tasks."));
        assertTrue(server.log.contains("PlsNoLag has successfully been disabled. See you next time!"));
        world.spawn(new StandInEntity.Snowball(at(1, 64, 1)));
        ticks(250);
        // A snowball still in chunk 0 after 250 ticks shows the cleanup stopped. The base class
        // then disables this already disabled plugin a second time.
        assertEquals(1, count(Snowball.class, 0, 0));
    }
}
