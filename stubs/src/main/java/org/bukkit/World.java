// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.block.Block;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * One flat world: grass at y 64, dirt at 61..63, stone down to -64, air above. Blocks that differ from that ground
 * are kept in a map, which save() writes. Sounds, particles, lightning and explosions only go into the effects log.
 */
public class World {
    public static final int MIN_HEIGHT = -64, MAX_HEIGHT = 320, GROUND = 64;

    /** One entry of the effects log: a sound (power is the volume), a particle (the count; as on a client,
     * a count of 0 still draws one particle, sent along the offsets), lightning or an explosion. */
    public record Effect(String what, Location where, double power) {
        @Override public String toString() { return what + " at " + where + (power == 0 ? "" : " power " + (float) power); }
    }

    private record Pos(int x, int y, int z) {}

    private final UUID uid;
    private final Map<Pos, Material> changed = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Effect> effects = new ArrayList<>();

    public World(UUID uid) {
        this.uid = uid;
    }

    public UUID getUID() { return uid; }
    public int getMinHeight() { return MIN_HEIGHT; }
    public int getMaxHeight() { return MAX_HEIGHT; }
    public boolean isChunkLoaded(int x, int z) { return true; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    private static Material ground(int y) {
        if (y < MIN_HEIGHT || y > GROUND) return Material.AIR;
        return y == GROUND ? Material.GRASS_BLOCK : y > GROUND - 4 ? Material.DIRT : Material.STONE;
    }

    public Material getTypeAt(int x, int y, int z) { return changed.getOrDefault(new Pos(x, y, z), ground(y)); }

    public void setTypeAt(int x, int y, int z, Material type) {
        if (!type.isBlock()) throw new IllegalArgumentException(type + " is not a block");
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return;
        if (type == ground(y)) changed.remove(new Pos(x, y, z)); else changed.put(new Pos(x, y, z), type);
    }

    /** The first line is the world's UUID, then "x y z MATERIAL" for each block that differs from the ground. */
    public void save(File file) throws IOException {
        List<String> lines = new ArrayList<>(List.of(uid.toString()));
        changed.forEach((p, type) -> lines.add(p.x + " " + p.y + " " + p.z + " " + type));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines);
    }

    /** Reads what save() wrote, or makes a new world when the file is absent. */
    public static World load(File file) throws IOException {
        if (!file.isFile()) return new World(UUID.randomUUID());
        List<String> lines = Files.readAllLines(file.toPath());
        World world = new World(UUID.fromString(lines.get(0)));
        for (String line : lines.subList(1, lines.size())) {
            String[] p = line.split(" ");
            world.setTypeAt(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Material.valueOf(p[3]));
        }
        return world;
    }

    public void addEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public List<Player> getPlayers() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }

    /** Entities whose position lies in the box reaching dx, dy and dz each way from the centre. */
    public Collection<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        return entities.stream().filter(e -> Math.abs(e.getX() - c.getX()) <= dx && Math.abs(e.getY() - c.getY()) <= dy && Math.abs(e.getZ() - c.getZ()) <= dz).toList();
    }

    /** Spread adds random noise of 0.0075 per unit to the direction, as a bow's inaccuracy. */
    public Arrow spawnArrow(Location at, Vector direction, float speed, float spread) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        Vector noise = new Vector(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).multiply(0.0075 * spread);
        Arrow arrow = new Arrow(at);
        arrow.setVelocity(direction.clone().normalize().add(noise).multiply(speed));
        return arrow;
    }

    public Item dropItemNaturally(Location at, ItemStack item) { return new Item(at, item.clone()); }

    public List<Effect> getEffects() { return effects; }
    public void playSound(Location at, Sound sound, float volume, float pitch) { effects.add(new Effect("sound " + sound, at.clone(), volume)); }
    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) { effects.add(new Effect("particle " + particle, at.clone(), count)); }
    public <T> void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed, T data) { spawnParticle(particle, at, count, dx, dy, dz, speed); }
    public void strikeLightningEffect(Location at) { effects.add(new Effect("lightning", at.clone(), 0)); }
    public boolean createExplosion(Location at, float power, boolean setFire, boolean breakBlocks, Entity source) { effects.add(new Effect("explosion", at.clone(), power)); return true; }

    /** One tick: potion effects and fire count down, and flying arrows move. Other entities keep still. */
    public void tick() {
        for (Entity entity : getEntities()) {
            if (entity.getFireTicks() > 0) entity.setFireTicks(entity.getFireTicks() - 1);
            if (entity instanceof LivingEntity living) living.tickEffects();
            if (entity instanceof AbstractArrow arrow && arrow.isValid() && !arrow.isInBlock()) fly(arrow);
        }
    }

    /**
     * Moves the arrow by its velocity in steps of at most 0.1 blocks, so it cannot pass through anything. The first
     * living body in the way (not the shooter, nor one the arrow starts inside) is hit, else the first solid block,
     * where the arrow sticks. Gravity then takes 0.05 from the vertical speed.
     */
    private void fly(AbstractArrow arrow) {
        Location at = arrow.getLocation(), start = at.clone();
        Vector velocity = arrow.getVelocity();
        int steps = Math.max(1, (int) Math.ceil(velocity.length() / 0.1));
        Vector step = velocity.clone().multiply(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            Location next = at.clone().add(step);
            for (Entity entity : getEntities()) {
                if (entity instanceof LivingEntity body && body.isValid() && body != arrow.getShooter() && body.contains(next) && !body.contains(start)) {
                    arrow.teleport(next);
                    Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(arrow, body));
                    arrow.remove();
                    return;
                }
            }
            if (next.getBlock().getType().isSolid()) {
                arrow.teleport(at);
                Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(arrow, null));
                arrow.stick();
                return;
            }
            at = next;
        }
        arrow.teleport(at);
        arrow.setVelocity(velocity.setY(velocity.getY() - 0.05));
        if (at.getY() < MIN_HEIGHT - 64) arrow.remove();
    }
}
