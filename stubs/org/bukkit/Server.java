// Stand-in for the Bukkit API and the game server (README.md).
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.FutureTask;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final World world = () -> "world";
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
    private final JavaPlugin plugin;
    private long tick;

    private Server() throws Exception {
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new FileConfiguration(new File("plugins/" + description.get("name"), "config.yml"), plugin.getClass().getResourceAsStream("/config.yml")));
        plugin.onEnable();
    }

    /**
     * Returns the server itself, unlike Bukkit, which gives separate PluginManager and
     * BukkitScheduler objects.
     */
    public Server getPluginManager() { return this; }
    public Server getScheduler() { return this; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    /**
     * Ignores the plugin argument, where Bukkit ties each registration to its plugin.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Returns no task id, unlike Bukkit's int.
     */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(0, () -> {
            if(tick >= delay && (tick - delay) % period == 0) {
                task.run();
            }
        });
    }

    /**
     * Runs once, when the tick counter still equals its current value, and returns nothing; Bukkit
     * returns a BukkitTask run on the next tick.
     */
    public void runTask(JavaPlugin plugin, Runnable task) { scheduleSyncRepeatingTask(plugin, task, tick, Long.MAX_VALUE); }

    private <T> T callEvent(T event) throws Exception {
        for(Listener listener : listeners) {
            for(Method method : listener.getClass().getMethods()) {
                // Matches handlers by first parameter type alone, with no priority order.
                if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        return event;
    }

    private void command(String[] words) throws Exception {
        Player player = players.get(words.length > 1 ? words[1] : "");
        switch(words[0]) {
            case "join":
                callEvent(new PlayerJoinEvent(players.computeIfAbsent(words[1], name -> new Player(name, new Location(world, 0, 64, 0)))));
                break;
            case "quit":
                callEvent(new PlayerQuitEvent(player));
                break;
            case "op":
                player.setOp(true);
                break;
            case "move":
                player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                callEvent(new PlayerMoveEvent(player));
                break;
            case "chat":
                FutureTask<?> chat = new FutureTask<>(() -> callEvent(new AsyncPlayerChatEvent(player)));
                new Thread(chat).start();
                chat.get();
                break;
            case "hit":
                System.out.println(callEvent(new EntityDamageByEntityEvent(player, players.get(words[2]))).isCancelled() ? "hit cancelled" : "hit landed");
                break;
            case "run":
                plugin.onCommand(words[1].equals("console") ? message -> System.out.println("console: " + message) : player, () -> words[2], words[2], Arrays.copyOfRange(words, 3, words.length));
                break;
            case "wait":
                for(long end = tick + 20 * Long.parseLong(words[1]); tick < end; tick++) {
                    tasks.forEach(Runnable::run);
                }
                break;
            case "where":
                System.out.println(player);
                break;
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Scanner in = new Scanner(System.in);
        for(String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop");) {
            server.command(line.trim().split(" +"));
        }
        server.plugin.onDisable();
        server.players.values().forEach(System.out::println);
    }
}
