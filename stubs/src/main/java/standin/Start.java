// Stand-in for a Bukkit server's start (not a real server): loads the built plugin jar into one world and runs it.
package standin;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Snowball;
import org.bukkit.plugin.java.JavaPlugin;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("target/server"));
        StandInWorld world = server.createWorld("world");
        File[] jars = new File("target").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null || jars.length == 0) {
            throw new IllegalStateException("No plugin jar in target/: run mvn package first");
        }
        // Only the first jar that listFiles returns is loaded, and listFiles gives no set order,
        // unlike a Bukkit server, which loads every jar in its plugins folder.
        JavaPlugin plugin = server.getPluginManager().loadPlugin(jars[0]);
        server.getPluginManager().enablePlugin(plugin);

        for (int i = 0; i < 13; i++) {
            world.spawn(new StandInEntity.ArmorStand(new Location(world, 1 + i, 64, 1)));
            world.getBlockAt(i, 64, 20).setType(Material.REPEATER);
        }
        for (int i = 0; i < 12; i++) {
            world.spawn(new StandInEntity.Snowball(new Location(world, 40 + i * 0.1, 64, 40)));
        }
        System.out.println("Before: " + report(world));
        for (int tick = 0; tick < 300; tick++) {
            server.tick();
            Thread.sleep(10);
        }
        System.out.println("After 300 ticks: " + report(world));
        server.getPluginManager().disablePlugin(plugin);
        System.out.println("Log:");
        server.log.forEach(line -> System.out.println("  " + line));
        // The plugin's own thread pools are not daemon threads.
        System.exit(0);
    }

    private static String report(StandInWorld world) {
        int repeaters = 0;
        for (int x = 0; x < 16; x++) {
            repeaters += world.getChunkAt(0, 1).getBlock(x, 64, 4).getType() == Material.REPEATER ? 1 : 0;
        }
        return world.getEntitiesByClass(ArmorStand.class).size() + " armor stands, "
                + world.getEntitiesByClass(Snowball.class).size() + " snowballs, " + repeaters + " repeaters in chunk 0,1";
    }
}
