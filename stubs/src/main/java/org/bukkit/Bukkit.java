// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/** The static facade in front of the running server. */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {}

    public static StandInServer getServer() { return server; }
    public static void setServer(StandInServer running) { server = running; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static World getWorld(UUID uid) { return server.getWorld().getUID().equals(uid) ? server.getWorld() : null; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getWorld().getPlayers(); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }

    /** Exact name, ignoring case; null when no such player is online. */
    public static Player getPlayer(String name) { return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }

    /** Reads "minecraft:stone" or "stone"; an unknown name or an item throws IllegalArgumentException. */
    public static BlockData createBlockData(String data) {
        Material material = Material.matchMaterial(data);
        if (material == null) throw new IllegalArgumentException("Unknown block data: " + data);
        return material.createBlockData();
    }
}
