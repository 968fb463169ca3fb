package dev.weltanor.fletchingarrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import standin.StandInServer;

/** The stand-in server in a folder of its own, with FletchingArrows loaded from its plugin.yml and enabled. */
final class ServerHarness {
    static final NamespacedKey TYPE_KEY = new NamespacedKey("fletchingarrows", "arrow_type");

    final File dir;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final List<String> log = new ArrayList<>();
    final StandInServer server;
    final FletchingArrows plugin;
    final World world;

    /** config.yml, when given, is written to the data folder before the plug-in is enabled. */
    ServerHarness(File dir, String configYaml) throws Exception {
        this(dir, null, configYaml);
    }

    /** A recovery journal, when given, is left in the data folder before the plug-in is enabled. */
    ServerHarness(File dir, byte[] journal) throws Exception {
        this(dir, journal, null);
    }

    private ServerHarness(File dir, byte[] journal, String configYaml) throws Exception {
        this.dir = dir;
        if (configYaml != null) writeData("config.yml", configYaml.getBytes(StandardCharsets.UTF_8));
        if (journal != null) writeData("pending-terrain.bin", journal);
        this.server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        this.plugin = (FletchingArrows) server.load(getClass().getClassLoader());
        this.world = server.getWorld();
        Logger.getLogger("FletchingArrows").addHandler(new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        server.enable(plugin);
    }

    ServerHarness(File dir) throws Exception { this(dir, null, null); }

    /** What the server printed since the last call. */
    String printed() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    File dataFile(String name) { return new File(dir, "plugins/FletchingArrows/" + name); }

    void writeData(String name, byte[] content) throws IOException {
        dataFile(name).getParentFile().mkdirs();
        Files.write(dataFile(name).toPath(), content);
    }

    Player join(String name, boolean op) { return server.join(name, op, GameMode.SURVIVAL); }

    Monster zombie(double x, double y, double z) { return new Monster("Zombie", new Location(world, x, y, z), 20, 1.74); }

    void console(String line) { server.dispatch(server.getConsole(), line); }

    /** Gives the player one arrow of the type through /arrows give and shoots the first arrow stack at the point. */
    Arrow shoot(Player player, String type, double x, double y, double z) {
        console("arrows give " + player.getName() + " " + type + " 1");
        return server.shoot(player, new Location(world, x, y, z));
    }

    /** Ticks until the arrow is gone or stuck, at most 100 ticks. */
    Arrow fly(Arrow arrow) {
        for (int i = 0; i < 100 && arrow.isValid() && !arrow.isInBlock(); i++) server.tick();
        return arrow;
    }

    /** From five blocks above the ground, straight down, so the impact lies over the grass block at x, 64, z. */
    Arrow shootDown(Player player, String type, int x, int z) {
        player.teleport(new Location(world, x + 0.5, 70, z + 0.5));
        return fly(shoot(player, type, x + 0.5, 60, z + 0.5));
    }

    Material type(int x, int y, int z) { return world.getBlockAt(x, y, z).getType(); }

    /** How many entries of the effects log start with the text. */
    long effects(String what) { return world.getEffects().stream().filter(e -> e.what().startsWith(what)).count(); }

    static ItemStack plainArrows(int amount) { return new ItemStack(Material.ARROW, amount); }

    static String tag(PersistentDataContainer data) { return data.get(TYPE_KEY, PersistentDataType.STRING); }
    static String tag(ItemStack item) { return item == null ? null : tag(item.getItemMeta().getPersistentDataContainer()); }
}
