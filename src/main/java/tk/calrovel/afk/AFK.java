/*
 * Tracks how long each online player has been idle and sends players idle for 300 seconds to a
 * configured AFK point, returning them to where they stood once they move or chat. Two lists share
 * the state: afkTimer holds each player's idle seconds, and afk holds the players already sent
 * away, each with their prior location. Join adds a player to afkTimer. Move and chat reset the
 * count, or bring an away player back into afkTimer. A once-a-second count task and a check task
 * move players from afkTimer into afk.
 */
package tk.calrovel.afk;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class AFK extends JavaPlugin implements Listener {
    /**
     * Idle seconds per player; a player is meant to be in this list or in afk, not both.
     */
    private ArrayList<Pair<Player, Integer>> afkTimer = new ArrayList<Pair<Player, Integer>>();
    /**
     * Players sent to the AFK point, each paired with the location to return them to.
     */
    private ArrayList<Pair<Player, Location>> afk = new ArrayList<Pair<Player, Location>>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        // Counts the seconds since each player's last activity
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                // Builds a fresh list with every count one higher and swaps it in. Running every
                // 20 ticks, about once a second, a count of 0 at join reaches 300 after 300 runs.
                ArrayList<Pair<Player, Integer>> tempAFKTimer = new ArrayList<Pair<Player, Integer>>();
                for(int i =0; i < afkTimer.size(); i++) {
                    Pair<Player, Integer> current = afkTimer.get(i);
                    tempAFKTimer.add(new Pair<Player, Integer>(current.getLeft(), current.getRight() + 1));
                }
                afkTimer = tempAFKTimer;
            }
        }, 0L, 20L);

        // Sends players idle for 300 seconds to the configured AFK point
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            @Override
            public void run() {
                for(int i = 0; i < afkTimer.size(); i++) {
                    Pair<Player, Integer> current = afkTimer.get(i);
                    // Above 299 means 300 or more counted seconds, so the player leaves afkTimer
                    // and their current spot is saved before the teleport.
                    if(current.getRight() > 299) {
                        afkTimer.remove(current);
                        // Removal shifts the next entry into index i, so stepping back keeps it
                        // from being skipped.
                        i--;
                        afk.add(new Pair<Player, Location>(current.getLeft(), current.getLeft().getLocation()));
                        // These keys are written by setafk as whole block numbers, so a player
                        // standing at x 10.7 set the point at x 10.
                        double x = getConfig().getDouble("afk.x");
                        double y = getConfig().getDouble("afk.y");
                        double z = getConfig().getDouble("afk.z");
                        String world = getConfig().getString("afk.world");
                        current.getLeft().teleport(new Location(getServer().getWorld(world), x, y, z));
                    }
                }
            }
        }, 3L, 20L);
        // Copies default values from the bundled config into the saved file.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    @Override
    public void onDisable() {
        // Sends every away player back to their saved location; the index steps back after each
        // removal, so it stays at 0 until the list is empty.
        for(int i = 0; i < afk.size(); i++){
            Pair<Player, Location> current = afk.get(i);
            current.getLeft().teleport(current.getRight());
            afk.remove(current);
            i--;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(command.getName().equals("setafk")) {
            if(sender instanceof Player) {
                Player p = (Player)sender;
                if(p.hasPermission("afk.set")) {
                    // Block coordinates drop the fractional part of the player's position.
                    getConfig().set("afk.x", p.getLocation().getBlockX());
                    getConfig().set("afk.y", p.getLocation().getBlockY());
                    getConfig().set("afk.z", p.getLocation().getBlockZ());
                    getConfig().set("afk.world", p.getWorld().getName());
                    saveConfig();
                    p.sendMessage(ChatColor.GREEN + "You have set the AFK point!");
                    return true;
                } else {
                    p.sendMessage(ChatColor.RED + "You do not have permission to run this command!");
                    return true;
                }
            } else {
                sender.sendMessage(ChatColor.RED + "You must be a player to run this command!");
                return true;
            }
        }

        // Returning false for any other command name lets the server show that command's usage
        // text.
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Each joining player starts at zero idle seconds.
        afkTimer.add(new Pair<Player, Integer>(e.getPlayer(), 0));
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        for(int i = 0; i < afkTimer.size(); i++){
            if(afkTimer.get(i).getLeft() == e.getPlayer()) {
                // A player is found in at most one list, so the method returns at the first match.
                afkTimer.remove(i);
                return;
            }
        }

        for(int i = 0; i < afk.size(); i++) {
            if(afk.get(i).getLeft() == e.getPlayer()) {
                // Puts an away player back at their saved spot before they leave.
                e.getPlayer().teleport(afk.get(i).getRight());
                afk.remove(i);
                return;
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        for(int i = 0; i < afkTimer.size(); i++){
            if(afkTimer.get(i).getLeft() == e.getPlayer()) {
                Pair<Player, Integer> current = afkTimer.get(i);
                // Removes and re-adds the entry with a count of zero, which moves it to the end of
                // the list.
                afkTimer.remove(current);
                afkTimer.add(new Pair<Player, Integer>(current.getLeft(), 0));
                return;
            }
        }

        // Any movement by an away player returns them to their saved spot and restarts their count
        // at zero.
        for(int i = 0; i < afk.size(); i++) {
            if(afk.get(i).getLeft() == e.getPlayer()) {
                Pair<Player, Location> current = afk.get(i);
                e.getPlayer().teleport(current.getRight());
                afk.remove(current);
                afkTimer.add(new Pair<Player, Integer>(current.getLeft(), 0));
                return;
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        // The chat event runs off the main thread, so the list work is handed to the main server
        // thread, where the repeating tasks and other handlers also touch these lists.
        getServer().getScheduler().runTask(this, new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < afkTimer.size(); i++){
                    if(afkTimer.get(i).getLeft() == e.getPlayer()) {
                        Pair<Player, Integer> current = afkTimer.get(i);
                        afkTimer.remove(current);
                        afkTimer.add(new Pair<Player, Integer>(current.getLeft(), 0));
                        return;
                    }
                }

                for(int i = 0; i < afk.size(); i++) {
                    if(afk.get(i).getLeft() == e.getPlayer()) {
                        Pair<Player, Location> current = afk.get(i);
                        e.getPlayer().teleport(current.getRight());
                        afk.remove(current);
                        afkTimer.add(new Pair<Player, Integer>(current.getLeft(), 0));
                        return;
                    }
                }
            }
        });
    }

    /**
     * Only player-on-player damage is blocked, and only when the damaged player is in afk. The
     * damager is told why the attack was cancelled.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if(e.getEntity() instanceof Player) {
            if(e.getDamager() instanceof Player) {
                Player damaged = (Player)e.getEntity();
                Player damager = (Player)e.getDamager();
                for(int i = 0; i < afk.size(); i++) {
                    Pair<Player, Location> current = afk.get(i);
                    if(damaged.getUniqueId() == current.getLeft().getUniqueId()) {
                        e.setCancelled(true);
                        damager.sendMessage(ChatColor.RED + "That player is AFK!");
                    }
                }
            }
        }
    }
}
