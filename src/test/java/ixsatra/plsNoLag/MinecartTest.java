/*
 * Checks three minecart limits: trimming chunks whose carts move, a per-chunk cap that also
 * refuses new spawns, and a cap on carts around players. Carts are spawned along z 1 of a chosen
 * chunk and moved by hand between ticks.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Minecart;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;

class MinecartTest extends PluginTestBase {
    private List<StandInEntity> spawnMinecarts(int count, int chunkX) {
        List<StandInEntity> minecarts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // i % 16 wraps, so more than 16 carts stack on shared blocks, and all 105 still land
            // in chunk 20.
            minecarts.add(new StandInEntity.Minecart(at(chunkX * 16 + i % 16, 64, 1)));
            world.spawn(minecarts.get(i));
        }
        return minecarts;
    }

    @Test
    void trimsChunksWithMoreThanFourMovingMinecarts() throws Exception {
        List<StandInEntity> fast = spawnMinecarts(6, 0);
        List<StandInEntity> atTheLimit = spawnMinecarts(4, 1);
        List<StandInEntity> slow = spawnMinecarts(6, 2);
        ticks(1);
        fast.forEach(minecart -> minecart.move(0, 0, 1));
        atTheLimit.forEach(minecart -> minecart.move(0, 0, 1));
        slow.forEach(minecart -> minecart.move(0, 0, 0.2));
        ticks(20);
        // The carts are moved after one tick. Chunk 0 (6 carts moved 1 block) must drop to 4, and
        // chunk 1 (4 carts) stays at 4. Chunk 2 (6 carts moved 0.2) stays at 6, so a 0.2 step is
        // not counted as moving.
        assertEquals(4, count(Minecart.class, 0, 0));
        assertEquals(4, count(Minecart.class, 1, 0));
        assertEquals(6, count(Minecart.class, 2, 0));
    }

    @Test
    void capsAChunkAtAHundredAndRefusesSpawnsThere() throws Exception {
        spawnMinecarts(105, 20);
        spawnMinecarts(99, 30);
        tickUntil(() -> count(Minecart.class, 20, 0) == 100);
        assertFalse(world.spawn(new StandInEntity.Minecart(at(20 * 16 + 1, 64, 1))));
        assertTrue(world.spawn(new StandInEntity.Minecart(at(30 * 16 + 1, 64, 1))));
        assertEquals(100, count(Minecart.class, 30, 0));
    }

    @Test
    void capsMinecartsAroundPlayersAt125OnceForTheChunkTrimAndBothPlayers() throws Exception {
        world.add(new StandInEntity.Player(at(0, 64, 0)));
        world.add(new StandInEntity.Player(at(1, 64, 0)));
        spawnMinecarts(110, 1);
        spawnMinecarts(30, 2);
        // There are 140 carts, and holding chunk 1 to 100 would leave 130. The expected 125,
        // unchanged after 40 more ticks, shows the player cap is applied once and not once for
        // each of the two nearby players.
        tickUntil(() -> world.getEntitiesByClass(Minecart.class).size() <= 125);
        ticks(40);
        assertEquals(125, world.getEntitiesByClass(Minecart.class).size());
    }
}
