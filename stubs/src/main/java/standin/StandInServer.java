// Stand-in for a Paper server, which cannot be had here: it loads plug-ins from their plugin.yml, runs ticks,
// calls events and dispatches commands. It is not Minecraft: no rendering, no AI, one flat world.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The server behind the Bukkit facade. Plug-in data lives in plugins/NAME/ and the world in world/ under the root. */
public final class StandInServer {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File root;
    private final PrintStream out;
    private final World world;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** The console has every permission; what it is sent is printed. */
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print(message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    /** Reads back the world that an earlier run saved under root, and becomes the server behind Bukkit. */
    public StandInServer(File root, PrintStream out) throws IOException {
        this.root = root;
        this.out = out;
        this.world = World.load(worldFile());
        Bukkit.setServer(this);
    }

    private File worldFile() { return new File(root, "world/blocks.txt"); }
    public World getWorld() { return world; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public CommandSender getConsole() { return console; }

    /** Prints a line with its colour codes removed. */
    public void print(String line) { out.println(line.replaceAll("\u00a7.", "")); }

    /** Loads a plug-in jar on a class loader of its own. */
    public JavaPlugin load(File jar) throws ReflectiveOperationException, IOException {
        return load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
    }

    /** Reads plugin.yml (main, name, commands with their usage) from the loader and creates the main class. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new LinkedHashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) declared.forEach((label, value) -> {
            Map<?, ?> info = value instanceof Map<?, ?> map ? map : Map.of();
            own.put(label.toString(), new PluginCommand(label.toString(), Objects.toString(info.get("usage"), "/" + label)));
        });
        plugin.init(name, new File(root, "plugins/" + name), own);
        commands.putAll(own);
        plugins.add(plugin);
        return plugin;
    }

    /** An error while enabling is logged and leaves the plug-in disabled. */
    public void enable(JavaPlugin plugin) {
        LOG.info("Enabling " + plugin.getName());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | LinkageError e) {
            LOG.log(Level.SEVERE, "Error enabling " + plugin.getName(), e);
            disable(plugin);
        }
    }

    /** onDisable runs, then the plug-in's tasks are cancelled and its listeners dropped. */
    public void disable(JavaPlugin plugin) {
        LOG.info("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Error disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
    }

    /** Disables every plug-in and saves the world. */
    public void stop() {
        for (JavaPlugin plugin : plugins) if (plugin.isEnabled()) disable(plugin);
        saveWorld();
    }

    public void saveWorld() {
        try {
            world.save(worldFile());
        } catch (IOException e) {
            LOG.warning("Could not save the world: " + e.getMessage());
        }
    }

    /** One tick: due tasks run, then the world moves; every 100 ticks the world is saved. */
    public void tick() {
        scheduler.tick();
        world.tick();
        if (scheduler.getCurrentTick() % 100 == 0) saveWorld();
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    /** Runs a command line, with or without its leading slash; false when no such command exists. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Command /" + line + " failed", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions of a partial line: command names for the first word, then what the command's completer offers. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().replaceFirst("^/", "").split(" ", -1);
        if (words.length == 1) return commands.keySet().stream().filter(name -> name.startsWith(words[0].toLowerCase(Locale.ROOT))).toList();
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null) return List.of();
        List<String> offered = command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return offered == null ? List.of() : offered;
    }

    /** A player joins at 0.5 65 0.5, on the grass. */
    public Player join(String name, boolean op, GameMode mode) {
        Player player = new Player(name, new Location(world, 0.5, World.GROUND + 1, 0.5));
        player.setOp(op);
        player.setGameMode(mode);
        return player;
    }

    /** A main-hand right-click on a block, with the item in the main hand. */
    public PlayerInteractEvent use(Player player, Block block) {
        return pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, player.getInventory().getItemInMainHand(), block, EquipmentSlot.HAND));
    }

    /**
     * A fully drawn bow aimed at a point: the first arrow stack of the inventory is the ammunition, and a new arrow
     * leaves the eyes at speed 3. Unless the shot is cancelled, it uses up one arrow (none in creative) and flies.
     * Null when there is no arrow to shoot or the shot was cancelled.
     */
    public Arrow shoot(Player player, Location target) {
        int slot = 0;
        while (slot < 36 && (player.getInventory().getItem(slot) == null || player.getInventory().getItem(slot).getType() != Material.ARROW)) slot++;
        if (slot == 36) return null;
        ItemStack ammo = player.getInventory().getItem(slot);
        Location eyes = player.getEyeLocation();
        Arrow arrow = world.spawnArrow(eyes, target.toVector().subtract(eyes.toVector()), 3f, 0f);
        arrow.setShooter(player);
        ItemStack single = ammo.clone();
        single.setAmount(1);
        arrow.setItemStack(single);
        if (pluginManager.callEvent(new EntityShootBowEvent(ammo, arrow)).isCancelled()) {
            arrow.remove();
            return null;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            if (ammo.getAmount() <= 1) player.getInventory().setItem(slot, null); else ammo.setAmount(ammo.getAmount() - 1);
        }
        return arrow;
    }

    /** A click on a slot of the player's open inventory; unless it is cancelled, the item leaves the slot. */
    public InventoryClickEvent click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = pluginManager.callEvent(new InventoryClickEvent(view, slot));
        if (!event.isCancelled()) view.getTopInventory().setItem(slot, null);
        return event;
    }
}
