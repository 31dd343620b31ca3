// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private FileConfiguration config;

    public void init(Server server, FileConfiguration config) {
        this.server = server;
        this.config = config;
    }

    public Server getServer() { return server; }
    public FileConfiguration getConfig() { return config; }
    /**
     * Lets a write failure escape, where Bukkit's saveConfig logs it.
     */
    public void saveConfig() { config.save(); }
    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
