/*
 * Checks per-chunk caps of ten in two ways: by placing and breaking redstone parts through the
 * world, and by setting blocks directly. It expects a refused placement to leave air, pistons and
 * sticky pistons to share one count, a break to free a slot, counts to survive a disable and
 * enable, and directly set blocks to be trimmed once per loaded chunk.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class RedstoneTest extends PluginTestBase {
    @Test
    void capsPlacementsPerChunkAndKeepsTheCountsAcrossARestart() throws Exception {
        for (int x = 0; x < 10; x++) {
            assertTrue(world.place(at(x, 64, 0), Material.REPEATER));
        }
        assertFalse(world.place(at(10, 64, 0), Material.REPEATER));
        assertEquals(Material.AIR, world.getBlockAt(10, 64, 0).getType());
        for (int x = 0; x < 5; x++) {
            assertTrue(world.place(at(x, 64, 2), Material.PISTON));
            assertTrue(world.place(at(x, 64, 3), Material.STICKY_PISTON));
        }
        // 5 pistons plus 5 sticky pistons fill one shared count of 10, so this sixth sticky piston
        // is refused.
        assertFalse(world.place(at(6, 64, 2), Material.STICKY_PISTON));
        world.breakBlock(at(0, 64, 0));
        // Breaking one of the ten repeaters lets a repeater be placed again, bringing the count
        // back to 10.
        assertTrue(world.place(at(0, 64, 0), Material.REPEATER));

        ticks(5);
        server.getPluginManager().disablePlugin(plugin);
        plugin = enablePlugin();
        // This repeater is still refused after re-enabling, so the count from before the restart
        // is kept. An observer has its own count and is accepted.
        assertFalse(world.place(at(11, 64, 0), Material.REPEATER));
        assertTrue(world.place(at(11, 64, 4), Material.OBSERVER));
    }

    private int blocks(int y, Material... types) {
        int count = 0;
        for (int x = 0; x < 16; x++) {
            count += List.of(types).contains(world.getBlockAt(x, y, 0).getType()) ? 1 : 0;
        }
        return count;
    }

    private int repeaters() {
        return blocks(10, Material.REPEATER) + blocks(20, Material.REPEATER);
    }

    @Test
    void trimsEachLoadedChunkOnceToTenOfAType() throws Exception {
        for (int x = 0; x < 13; x++) {
            world.getBlockAt(x, 10, 0).setType(Material.REPEATER);
            // x < 2 gives 2 pistons and 11 sticky pistons, and the trim must cut the two types to
            // 10 together.
            world.getBlockAt(x, 30, 0).setType(x < 2 ? Material.PISTON : Material.STICKY_PISTON);
        }
        tickUntil(() -> repeaters() == 10 && blocks(30, Material.PISTON, Material.STICKY_PISTON) == 10);
        for (int x = 0; x < 3; x++) {
            world.getBlockAt(x, 20, 0).setType(Material.REPEATER);
        }
        // The 3 repeaters set at y 20 after the trim are still there after 250 ticks, giving 13,
        // so an already trimmed chunk is not trimmed again.
        ticks(250);
        assertEquals(13, repeaters());
    }
}
