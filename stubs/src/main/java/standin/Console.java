// Stand-in for a Paper server's console, which cannot be had here: it loads the plug-in jars named on the command
// line, runs 20 ticks a second and reads console lines from standard input. It is not Minecraft.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Usage: java -jar paper-api-standin.jar PLUGIN.jar... Lines run on the tick thread, one per line; blank lines and
 * lines starting with # are skipped; end of input or "stop" disables the plug-ins, saves the world and exits.
 */
public final class Console {
    private final StandInServer server;
    private long resumeAt;

    private Console(StandInServer server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown())); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        for (String jar : args) server.enable(server.load(new File(jar)));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // End of input as well.
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        Console console = new Console(server);
        // Ticks are 50 ms apart in real time, 20 a second.
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            String line;
            while (server.getScheduler().getCurrentTick() >= console.resumeAt && (line = lines.poll()) != null) {
                if (!console.run(line)) {
                    server.stop();
                    server.print("Stopped.");
                    System.exit(0);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000));
        }
    }

    /** Runs one console line; false for "stop". */
    private boolean run(String line) {
        String[] w = line.strip().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        World world = server.getWorld();
        try {
            switch (w[0]) {
                case "stop" -> { return false; }
                case "halt" -> Runtime.getRuntime().halt(0);
                case "wait" -> resumeAt = server.getScheduler().getCurrentTick() + Long.parseLong(w[1]);
                case "join" -> {
                    List<String> flags = List.of(w).subList(2, w.length);
                    Player player = server.join(w[1], flags.contains("op"), flags.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL);
                    server.print(player.getName() + " joined as #" + player.getEntityId() + " at " + player.getLocation() + (player.isOp() ? ", op" : "") + ", " + player.getGameMode());
                }
                case "as" -> server.dispatch(player(w[1]), line.strip().split("\\s+", 3)[2]);
                case "tab" -> {
                    String[] parts = line.stripLeading().split(" +", 3);
                    CommandSender sender = parts[1].equals("console") ? server.getConsole() : player(parts[1]);
                    server.print("Completions: " + String.join(", ", server.tabComplete(sender, parts.length > 2 ? parts[2] : "")));
                }
                case "give" -> {
                    Material material = Material.matchMaterial(w[2]);
                    if (material == null) throw new IllegalArgumentException("Unknown material " + w[2]);
                    int amount = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                    // Items that do not fit are only counted and reported here. The vanilla give
                    // command drops them at the player's feet instead.
                    int left = player(w[1]).getInventory().addItem(new ItemStack(material, amount)).values().stream().mapToInt(ItemStack::getAmount).sum();
                    server.print("Gave " + (amount - left) + " " + material + " to " + w[1] + (left > 0 ? " (" + left + " did not fit)" : ""));
                }
                case "setblock" -> {
                    Block block = block(w, 1);
                    block.setType(Material.valueOf(w[4].toUpperCase()), false);
                    server.print("Set " + block.getX() + " " + block.getY() + " " + block.getZ() + " to " + block.getType());
                }
                case "block" -> server.print(block(w, 1).getType().toString());
                case "summon" -> {
                    Location at = location(w, 2);
                    Entity entity = switch (w[1]) {
                        case "zombie" -> new Monster("Zombie", at, 20, 1.74);
                        case "pig" -> new LivingEntity("Pig", at, 10, 0.65);
                        case "armor_stand" -> new ArmorStand(at);
                        default -> throw new IllegalArgumentException("Only zombie, pig and armor_stand can be summoned");
                    };
                    server.print("Summoned " + entity.getName() + " #" + entity.getEntityId());
                }
                case "tp" -> {
                    // The vanilla tp command takes player names, selectors or UUIDs. Here a target
                    // made only of digits names an entity by its numeric entity id, and any other
                    // target is looked up as a player name.
                    Entity entity = w[1].matches("\\d+") ? world.getEntities().stream().filter(e -> e.getEntityId() == Integer.parseInt(w[1])).findFirst().orElseThrow(() -> new IllegalArgumentException("No entity #" + w[1])) : player(w[1]);
                    entity.teleport(location(w, 2));
                    server.print("Teleported " + entity.getName() + " to " + entity.getLocation());
                }
                case "use" -> {
                    Block block = block(w, 2);
                    boolean cancelled = server.use(player(w[1]), block).isCancelled();
                    server.print(w[1] + " right-clicked " + block.getType() + (cancelled ? " (interaction cancelled)" : ""));
                }
                case "shoot" -> {
                    Arrow arrow = server.shoot(player(w[1]), location(w, 2));
                    server.print(arrow == null ? w[1] + " did not shoot" : w[1] + " shot arrow #" + arrow.getEntityId());
                }
                case "click" -> {
                    Player player = player(w[1]);
                    String title = player.getOpenInventory().getTitle();
                    boolean cancelled = server.click(player, Integer.parseInt(w[2])).isCancelled();
                    server.print(w[1] + " clicked slot " + w[2] + " of " + title + (cancelled ? " (click cancelled)" : ""));
                }
                case "list" -> world.getEntities().forEach(e -> server.print(describe(e)));
                case "effects" -> {
                    world.getEffects().forEach(effect -> server.print(effect.toString()));
                    world.getEffects().clear();
                }
                default -> server.dispatch(server.getConsole(), line);
            }
        } catch (RuntimeException e) {
            server.print("Error: " + e.getMessage());
        }
        return true;
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    private Location location(String[] w, int from) { return new Location(server.getWorld(), Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2])); }
    private Block block(String[] w, int from) { return location(w, from).getBlock(); }

    private static String describe(Entity e) {
        StringBuilder line = new StringBuilder("#" + e.getEntityId() + " " + e.getClass().getSimpleName() + " " + e.getName() + " at " + e.getLocation() + " velocity " + e.getVelocity());
        if (e instanceof LivingEntity living) {
            line.append(" health ").append((float) living.getHealth()).append('/').append((float) living.getMaxHealth());
            line.append(" effects [").append(living.getActivePotionEffects().stream().map(p -> p.getType() + " " + (p.getAmplifier() + 1) + " " + p.getDuration() + "t").collect(Collectors.joining(", "))).append(']');
        }
        line.append(" fire ").append(e.getFireTicks()).append(" freeze ").append(e.getFreezeTicks());
        if (e instanceof AbstractArrow arrow && arrow.isInBlock()) line.append(" stuck");
        if (e instanceof Player p) {
            line.append(' ').append(p.getGameMode()).append(" open \"").append(p.getOpenInventory().getTitle()).append("\" inventory [");
            line.append(Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).map(Console::stack).collect(Collectors.joining(", "))).append(']');
        }
        return line.toString();
    }

    private static String stack(ItemStack item) {
        String name = item.hasItemMeta() && item.getItemMeta().getDisplayName() != null ? item.getItemMeta().getDisplayName() : item.getType().toString();
        return item.getAmount() + "x " + name;
    }
}
