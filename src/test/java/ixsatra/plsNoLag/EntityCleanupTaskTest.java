/*
 * Spawns snowballs, arrows and dropped items near water, near stone and below y 0, lets the
 * cleanup run, and checks which entities survive and what is logged. The only survivors expected
 * are the arrow and arrow item at x 11, which have no water or stone set near them, and a stone
 * item below y 0.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Item;
import org.bukkit.entity.Snowball;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;

class EntityCleanupTaskTest extends PluginTestBase {
    @Test
    void removesSnowballsAndStuckArrowsAndLogsASnowballCluster() throws Exception {
        for (int i = 0; i < 10; i++) {
            // x runs from 1.0 to 1.9, so all ten snowballs floor to block x 1, which is the X the
            // expected log line reports.
            world.spawn(new StandInEntity.Snowball(at(1 + i * 0.1, 64, 1)));
        }
        // This lone snowball in chunk (1, 1) must also be gone before the wait ends, so removal
        // does not need a cluster.
        world.spawn(new StandInEntity.Snowball(at(30, 64, 30)));
        world.getBlockAt(5, 63, 5).setType(Material.WATER);
        world.getBlockAt(7, 64, 4).setType(Material.WATER);
        // This places water under the arrow at (5, 64, 5), water beside the one at (7, 64, 5) and
        // stone over the one at (9, 64, 5). All three arrows are expected to be removed.
        world.getBlockAt(9, 65, 5).setType(Material.STONE);
        StandInEntity keptArrow = new StandInEntity.Arrow(at(11, 64, 5));
        for (StandInEntity arrow : List.of(new StandInEntity.Arrow(at(3, -1, 5)), new StandInEntity.Arrow(at(5, 64, 5)),
                new StandInEntity.Arrow(at(7, 64, 5)), new StandInEntity.Arrow(at(9, 64, 5)), keptArrow)) {
            world.spawn(arrow);
        }
        StandInEntity keptArrowItem = new StandInEntity.Item(at(11, 64, 7), new ItemStack(Material.ARROW));
        // This item is kept although it sits at y -1 like the removed arrow item, so removal below
        // the world is expected only for arrow items here.
        StandInEntity stoneItem = new StandInEntity.Item(at(3, -1, 9), new ItemStack(Material.STONE));
        for (StandInEntity item : List.of(new StandInEntity.Item(at(3, -1, 7), new ItemStack(Material.ARROW)),
                new StandInEntity.Item(at(5, 64, 5), new ItemStack(Material.ARROW)), keptArrowItem, stoneItem)) {
            world.spawn(item);
        }

        tickUntil(() -> world.getEntitiesByClass(Snowball.class).isEmpty() && world.getEntitiesByClass(Arrow.class).size() == 1);
        ticks(5);
        assertEquals(List.of(keptArrow), world.getEntitiesByClass(Arrow.class));
        assertEquals(List.of(keptArrowItem, stoneItem), world.getEntitiesByClass(Item.class));
        assertTrue(server.log.contains("Possible Lag Machine due to Snowballs at these Coordinates: X: 1, Y: 64, Z: 1"));
        assertFalse(server.log.stream().anyMatch(line -> line.contains("due to Arrows")));
    }
}
