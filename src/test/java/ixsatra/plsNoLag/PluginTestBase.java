/*
 * Gives each test a fresh StandInServer rooted in a JUnit temporary folder, plus helpers that
 * advance ticks, wait for a condition, count entities of a kind per chunk and build locations in
 * the test world.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInWorld;

/** Each test gets a stand-in server with world 0 and PlsNoLag loaded from its plugin.yml and enabled. */
abstract class PluginTestBase {
    @TempDir
    File folder;
    StandInServer server;
    StandInWorld world;
    JavaPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        server = new StandInServer(folder);
        world = server.createWorld("world");
        // The world exists before the plugin is enabled.
        plugin = enablePlugin();
    }

    @AfterEach
    void disable() {
        server.getPluginManager().disablePlugin(plugin);
    }

    JavaPlugin enablePlugin() throws Exception {
        // target/classes is resolved against the working directory, so the plugin must be compiled
        // before the tests run.
        JavaPlugin loaded = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(loaded);
        return loaded;
    }

    void ticks(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            server.tick();
            // The 1 ms pause makes ticks(250) take at least 250 ms of wall time.
            Thread.sleep(1);
        }
    }

    /** Ticks until the condition holds, within a bound, for work the plugin hands to its own threads. */
    void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each tick. A condition that is already true costs no
        // ticks, and a false one fails the assertion after 1000 ticks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ticks(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    long count(Class<? extends Entity> kind, int chunkX, int chunkZ) {
        // isInstance also counts subtypes, and getChunkAt takes chunk coordinates, so chunk 1
        // covers block x 16 to 31.
        return Arrays.stream(world.getChunkAt(chunkX, chunkZ).getEntities()).filter(kind::isInstance).count();
    }

    Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }
}
