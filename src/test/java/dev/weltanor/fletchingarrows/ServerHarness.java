package dev.weltanor.fletchingarrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

/** The stand-in server in a folder of its own, with FletchingArrows loaded from its plugin.yml and enabled. */
final class ServerHarness {
    final File dir;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final StandInServer server;
    final FletchingArrows plugin;
    final World world;

    ServerHarness(File dir) throws Exception {
        this.dir = dir;
        this.server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        this.plugin = (FletchingArrows) server.load(getClass().getClassLoader());
        this.world = server.getWorld();
        server.enable(plugin);
    }

    /** What the server printed since the last call. */
    String printed() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    File dataFile(String name) { return new File(dir, "plugins/FletchingArrows/" + name); }

    Player join(String name, boolean op) { return server.join(name, op, GameMode.SURVIVAL); }

    void console(String line) { server.dispatch(server.getConsole(), line); }

    /** Gives the player arrows of a type through /arrows give and shoots the first arrow stack at the point. */
    Arrow shootTyped(Player player, String type, double x, double y, double z) {
        console("arrows give " + player.getName() + " " + type + " 1");
        return server.shoot(player, new Location(world, x, y, z));
    }

    /** Ticks until the arrow is gone or stuck, at most 100 ticks. */
    void fly(Arrow arrow) {
        for (int i = 0; i < 100 && arrow.isValid() && !arrow.isInBlock(); i++) server.tick();
    }

    Material type(int x, int y, int z) { return world.getBlockAt(x, y, z).getType(); }

    static ItemStack plainArrows(int amount) { return new ItemStack(Material.ARROW, amount); }

    void writeConfig(String yaml) throws IOException { java.nio.file.Files.writeString(dataFile("config.yml").toPath(), yaml); }
}
