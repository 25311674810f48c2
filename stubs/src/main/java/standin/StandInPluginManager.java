// Stand-in for a Bukkit server's plugin manager (not a real server): loads, enables and disables plugins, fires events.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Set<Plugin> enabled = ConcurrentHashMap.newKeySet();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();

    private record RegisteredHandler(Plugin plugin, Listener listener, Method method) {
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    /**
     * Loads a plugin jar (or class folder) as a server loads plugins/*.jar: its own classes come from
     * it, the Bukkit API from the server; plugin.yml names the plugin and its main class.
     */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null || name.startsWith("java") || name.startsWith("org.bukkit.")) {
                        return loaded != null ? loaded : super.loadClass(name, resolve);
                    }
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        // plugin.yml's top-level "key: value" lines read as properties.
        Properties description = new Properties();
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description.load(in);
        }
        String name = description.getProperty("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setParent(server.getLogger());
        plugin.init(server, logger, new File(server.pluginsFolder, name));
        plugins.put(name, plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.add(plugin)) {
            plugin.onEnable();
        }
    }

    /** Disables as Bukkit does: onDisable, then the plugin's tasks are cancelled and its listeners dropped. */
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.contains(plugin)) {
            plugin.onDisable();
            enabled.remove(plugin);
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }

    public boolean isEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, which throws when the plugin is not enabled, this registers a listener
        // for a disabled plugin without error.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new RegisteredHandler(plugin, listener, method));
            }
        }
    }

    /** The simple class names of the plugin's registered listeners. */
    public Set<String> listenerNames(Plugin plugin) {
        return handlers.stream().filter(handler -> handler.plugin == plugin)
                .map(handler -> handler.listener.getClass().getSimpleName()).collect(Collectors.toSet());
    }

    /** Fires the event to every handler whose parameter type accepts it, and returns it. */
    public <E extends Event> E callEvent(E event) {
        // Handlers run in registration order, and a handler's exception escapes to the caller.
        // Bukkit orders handlers by EventPriority, honours ignoreCancelled and only logs a
        // handler's exception.
        for (RegisteredHandler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
        return event;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }
}
