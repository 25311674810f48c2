// Stand-in for a Bukkit server (not a real server): worlds, ticks, plugins and a log the tests can read.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInServer implements Server {
    /** Every message logged by the server or a plugin, in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final File pluginsFolder;
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final Logger logger = Logger.getAnonymousLogger();

    public StandInServer(File folder) {
        pluginsFolder = new File(folder, "plugins");
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    public StandInWorld createWorld(String name) {
        StandInWorld world = new StandInWorld(this, name);
        worlds.add(world);
        return world;
    }

    /** Advances the server by one tick. */
    public void tick() {
        scheduler.tick();
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public List<World> getWorlds() {
        // This hands out the live list, so a caller's changes reach the server, unlike a Bukkit
        // server, which returns a new copy of its worlds.
        return worlds;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return worlds.stream().flatMap(world -> world.getEntitiesByClass(Player.class).stream()).toList();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
