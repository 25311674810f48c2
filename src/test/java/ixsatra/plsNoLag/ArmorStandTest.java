/*
 * Tests the armor-stand limit by filling chunk 0 and chunk 1 with stands, running some ticks and
 * reading back per-chunk counts, dispense results and spawn results. Each test pairs a chunk the
 * plugin is expected to act on with a neighbour whose count must end at 10.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;

class ArmorStandTest extends PluginTestBase {
    private void spawnArmorStands(int count, int x) {
        for (int i = 0; i < count; i++) {
            // i % 16 keeps each stand inside the chunk that starts at x. With x = 0, 13 stands go
            // to x 0 to 12 of chunk 0; with x = 16 they go to chunk 1.
            world.spawn(new StandInEntity.ArmorStand(at(x + i % 16, 64, 1)));
        }
    }

    private boolean dispenseCancelled(Block dispenser, Material item) {
        return server.getPluginManager().callEvent(new BlockDispenseEvent(dispenser, new ItemStack(item))).isCancelled();
    }

    @Test
    void trimsAChunkOverTheLimitToTenAndLeavesOneAtTheLimit() throws Exception {
        spawnArmorStands(13, 0);
        spawnArmorStands(10, 16);
        tickUntil(() -> count(ArmorStand.class, 0, 0) == 10);
        // Twenty more ticks show the trim stops at 10 and does not run again.
        ticks(20);
        assertEquals(10, count(ArmorStand.class, 0, 0));
        assertEquals(10, count(ArmorStand.class, 1, 0));
    }

    @Test
    void refusesArmorStandsInAChunkAtTheLimitAndClearsIt() throws Exception {
        spawnArmorStands(10, 0);
        spawnArmorStands(9, 16);
        ticks(3);
        Block fullDispenser = world.getBlockAt(2, 64, 2);
        assertTrue(dispenseCancelled(fullDispenser, Material.ARMOR_STAND));
        assertFalse(dispenseCancelled(fullDispenser, Material.ARROW));
        // Block x 18 is in chunk 1 (18 >> 4 = 1), which holds only 9 stands, so this dispense goes
        // through.
        assertFalse(dispenseCancelled(world.getBlockAt(18, 64, 2), Material.ARMOR_STAND));
        // This spawn brings chunk 1 to exactly 10 and is accepted, while the next spawn, into full
        // chunk 0, is refused.
        assertTrue(world.spawn(new StandInEntity.ArmorStand(at(20, 64, 5))));
        assertFalse(world.spawn(new StandInEntity.ArmorStand(at(5, 64, 5))));
        tickUntil(() -> count(ArmorStand.class, 0, 0) == 0);
        assertEquals(10, count(ArmorStand.class, 1, 0));
    }
}
