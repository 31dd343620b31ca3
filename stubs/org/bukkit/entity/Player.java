// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements Entity, CommandSender {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private boolean op;
    private final Thread thread = Thread.currentThread();

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public void teleport(Location location) {
        if(Thread.currentThread() != thread) {
            throw new IllegalStateException("Asynchronous teleport");
        }
        this.location = location;
    }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Returns the op flag for every node, unlike Bukkit's permission check.
     */
    public boolean hasPermission(String node) { return op; }
    public UUID getUniqueId() { return uniqueId; }
    @Override
    public void sendMessage(String message) { System.out.println(name + ": " + message); }
    @Override
    public String toString() { return name + " " + location; }
}
