/*
 * Turns plain arrows into typed special arrows and runs their flight and impact effects on a
 * Bukkit server. The type name is stored in an item's persistent data and copied onto the arrow
 * entity when a bow fires it. A repeating task for each arrow then draws trail particles, and
 * steers SEEKER arrows, until the arrow stops. The hit event reads the type back to play sounds,
 * hand ground-pattern block changes with a duration to the TemporaryTerrain helper, and apply the
 * combat effect. Typed arrows come from right-clicking a fletching table with a plain arrow, from
 * /arrows give, or as display items in the /arrows menu, and the configured effect power scales
 * both explosion sizes and every hurt() amount.
 */
package dev.weltanor.fletchingarrows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Bukkit registers this class in onEnable as its own event listener and as executor and tab
 * completer of the arrows command. The fields below are set in onEnable or reloadSettings. The
 * handlers and the tasks scheduled with runTask read them, and Bukkit runs both on the main server
 * thread.
 */
public final class FletchingArrows extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * Primary key under which this plugin writes the type name, on arrow items and on fired arrow
     * entities alike.
     */
    private NamespacedKey typeKey;
    /**
     * Fallback key that typeOf checks last and this class never writes. NamespacedKey.fromString
     * returns null for text it cannot parse, which is why typeOf null-checks it.
     */
    private NamespacedKey legacyTypeKey;
    /**
     * Second read-only fallback, checked after the primary key and before the legacy one.
     */
    private NamespacedKey arrowsPlusTypeKey;
    /**
     * Integer count of bounces a RICOCHET arrow has already made. It is written only on spawned
     * follow-up arrows, so a bow-fired arrow reads the default 0.
     */
    private NamespacedKey bounceKey;
    /**
     * Ids of typed arrows in flight. An id is added when a bow fires one or a ricochet spawns one,
     * and removed when its flight task ends or it hits; the set is emptied on disable.
     */
    private final Set<UUID> activeProjectiles = new HashSet<>();
    /**
     * Receives the temporary block changes. It is created and started in onEnable and stopped in
     * onDisable, and every paint and tempSet call passes tempDurationTicks to it.
     */
    private TemporaryTerrain terrain;
    /**
     * Duration handed to the terrain helper, in ticks; never below 20.
     */
    private int tempDurationTicks;
    /**
     * Config multiplier applied to every hurt() amount and to both explosion powers; never below
     * 0.1.
     */
    private double basePower;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when none exists there, so the
        // getConfig call in reloadSettings sees defaults on a first run.
        saveDefaultConfig();
        this.typeKey = new NamespacedKey("fletchingarrows", "arrow_type");
        this.legacyTypeKey = NamespacedKey.fromString("arcanearrows:arcane_arrow_type");
        this.arrowsPlusTypeKey = NamespacedKey.fromString("arrowsplus:arrow_type");
        this.bounceKey = new NamespacedKey("fletchingarrows", "ricochet_bounces");
        // Settings load before the terrain helper and the listeners start, so the very first hit
        // already uses the configured duration and power.
        reloadSettings();
        // The helper must exist before events are registered, because paint and tempSet silently
        // do nothing while terrain is null.
        this.terrain = new TemporaryTerrain(this);
        terrain.start();
        Bukkit.getPluginManager().registerEvents(this, this);
        PluginCommand command = getCommand("arrows");
        // getCommand returns null when the plugin descriptor does not declare the command; the
        // plugin still runs then, but /arrows is not handled here.
        if (command != null) { command.setExecutor(this); command.setTabCompleter(this); }
        getLogger().info("Fletching Arrows enabled with " + ArrowType.values().length + " arrow types.");
    }

    @Override
    public void onDisable() {
        // Forgets arrows in flight and stops the terrain helper. The null check covers a disable
        // that happens before onEnable constructed the helper.
        activeProjectiles.clear();
        if (terrain != null) terrain.stop();
    }

    private void reloadSettings() {
        FileConfiguration cfg = getConfig();
        // Both settings are read with floors. A duration of 5 becomes 20 ticks, and an effect
        // power of 0 or below becomes 0.1. Missing keys give 140 ticks and 1.0.
        this.tempDurationTicks = Math.max(20, cfg.getInt("temporary-terrain-duration-ticks", 140));
        this.basePower = Math.max(0.1, cfg.getDouble("effect-power", 1.0));
    }

    /**
     * Builds a new typed arrow stack with a bold coloured name, a grey lore line plus a dark
     * footer holding the enum name, and the type name under the primary key.
     */
    private ItemStack makeArrow(ArrowType type, int amount) {
        // The stack size is clamped to 1..64, so 0 yields one arrow and 100 yields 64.
        ItemStack item = new ItemStack(Material.ARROW, Math.max(1, Math.min(64, amount)));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(type.color + "" + ChatColor.BOLD + type.display + " Arrow");
        meta.setLore(List.of(ChatColor.GRAY + type.lore, ChatColor.DARK_GRAY + "Fletching Arrows • " + type.name()));
        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, type.name());
        // Shows the enchantment glint although the item carries no enchantment.
        meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;

    }

    /**
     * Returns the arrow type stored on an item, or null for a null item or one without meta. Keys
     * are tried in the order primary, arrowsplus, legacy. The first string found goes to
     * ArrowType.from, and that result is returned as is.
     */
    private ArrowType typeOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        var data = item.getItemMeta().getPersistentDataContainer();
        String value = data.get(typeKey, PersistentDataType.STRING);
        if (value == null && arrowsPlusTypeKey != null) value = data.get(arrowsPlusTypeKey, PersistentDataType.STRING);
        if (value == null && legacyTypeKey != null) value = data.get(legacyTypeKey, PersistentDataType.STRING);
        return value == null ? null : ArrowType.from(value);
    }

    /**
     * Same key order as the item overload, but it reads the entity's own container. onShoot and
     * ricochet always write the primary key there, so onHit normally stops at the first lookup.
     */
    private ArrowType typeOf(Entity entity) {
        var data = entity.getPersistentDataContainer();
        String value = data.get(typeKey, PersistentDataType.STRING);
        if (value == null && arrowsPlusTypeKey != null) value = data.get(arrowsPlusTypeKey, PersistentDataType.STRING);
        if (value == null && legacyTypeKey != null) value = data.get(legacyTypeKey, PersistentDataType.STRING);
        return value == null ? null : ArrowType.from(value);
    }

    /**
     * ignoreCancelled skips shots that were already cancelled. The consumed item decides the type,
     * and typeOf also accepts a null consumable. Untyped ammo and projectiles that are not arrows
     * leave the shot untouched.
     */
    @EventHandler(ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        ArrowType type = typeOf(event.getConsumable());
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (type == null) return;
        // The type is stamped again under the primary key, whichever key the item carried, so
        // onHit's lookup finds it first.
        arrow.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, type.name());
        // The entity's item becomes a freshly built one-arrow stack of the same type, so an arrow
        // picked up again carries the current name, lore and primary key.
        arrow.setItemStack(makeArrow(type, 1));
        activeProjectiles.add(arrow.getUniqueId());
        // The trail task starts before the launch sound, and both use the arrow's spawn location
        // on this tick.
        startFlightFx(arrow, type);
        playLaunch(type, arrow.getLocation());
    }

    /**
     * Starts one repeating task per arrow, running every tick from the next tick on. The anonymous
     * runnable keeps its own age counter and, for SEEKER, a cached target between runs.
     */
    private void startFlightFx(AbstractArrow arrow, ArrowType type) {
        new BukkitRunnable() {
            int age;
            LivingEntity seekerTarget;
            @Override public void run() {
                // Stops once the arrow is gone, stuck in a block or too old. Age is compared
                // before it is incremented, so runs with old ages 0..240 continue (241 ticks,
                // about 12 seconds), and the age handed to the effects starts at 1. Removing the
                // id here also covers arrows that time out or vanish in flight.
                if (arrow.isDead() || !arrow.isValid() || arrow.isInBlock() || age++ > 240) {
                    activeProjectiles.remove(arrow.getUniqueId());
                    cancel();
                    return;
                }
                Location loc = arrow.getLocation();
                emitFlightFx(type, loc, arrow.getVelocity(), age);
                // Homing applies only to SEEKER arrows with a living shooter, whom the target
                // search then excludes.
                if (type == ArrowType.SEEKER && arrow.getShooter() instanceof LivingEntity shooter) {
                    // Searches again on every third tick. It also searches sooner when the cached
                    // target is missing, dead, invalid, in another world or more than 14 blocks
                    // away (196 is 14 squared). Otherwise the cached target is kept and no search
                    // runs.
                    if (age % 3 == 0 || seekerTarget == null || !seekerTarget.isValid() || seekerTarget.isDead() || seekerTarget.getWorld() != loc.getWorld() || seekerTarget.getLocation().distanceSquared(loc) > 196) {
                        seekerTarget = nearestTarget(loc, shooter, 12.0);
                    }
                    if (seekerTarget != null) {
                        Vector desired = seekerTarget.getEyeLocation().toVector().subtract(loc.toVector());
                        // Skips steering when the arrow is practically at the target's eyes, where
                        // normalizing a near-zero vector would give no usable direction.
                        if (desired.lengthSquared() > 0.001) {
                            // Blends 84% of the current velocity with 16% of a vector toward the
                            // eyes whose length equals the current speed, at least 0.5. Example:
                            // at speed 2 with the target straight to the side, the result is 1.68
                            // forward plus 0.32 sideways. The arrow bends a little each tick while
                            // keeping most of its speed.
                            Vector steer = desired.normalize().multiply(Math.max(0.5, arrow.getVelocity().length()));
                            arrow.setVelocity(arrow.getVelocity().multiply(0.84).add(steer.multiply(0.16)));
                        }
                    }
                }
            }
        }.runTaskTimer(this, 1L, 1L);
    }

    /**
     * Draws one tick of trail for a type. tail is a point 0.28 blocks behind the arrow along its
     * velocity, so many types put their second particle there to form a streak.
     */
    private void emitFlightFx(ArrowType type, Location loc, Vector velocity, int age) {
        World w = loc.getWorld();
        // speed is floored only for the periodic whoosh check at the end; the trail itself ignores
        // it.
        double speed = Math.max(0.001, velocity.length());
        Vector reverse = velocity.clone().normalize().multiply(-0.28);
        Location tail = loc.clone().add(reverse);
        // Most types emit a main particle each tick and a second one when age is a multiple of 3
        // to 6. (age & 1) == 0 is the same test for every second tick.
        switch (type) {
            case INFERNO -> { w.spawnParticle(Particle.FLAME, loc, 2, 0.03, 0.03, 0.03, 0.008); if (age % 3 == 0) w.spawnParticle(Particle.SMOKE, tail, 1, 0.02, 0.02, 0.02, 0.005); }
            case FROST -> { w.spawnParticle(Particle.SNOWFLAKE, loc, 2, 0.04, 0.04, 0.04, 0.006); if (age % 4 == 0) w.spawnParticle(Particle.END_ROD, tail, 1, 0, 0, 0, 0); }
            case THUNDER -> { w.spawnParticle(Particle.ELECTRIC_SPARK, loc, 3, 0.045, 0.045, 0.045, 0.02); if (age % 5 == 0) w.spawnParticle(Particle.FLASH, loc, 1, 0, 0, 0, 0); }
            case EXPLOSIVE -> { w.spawnParticle(Particle.LARGE_SMOKE, tail, 1, 0.04, 0.04, 0.04, 0.005); if (age % 4 == 0) w.spawnParticle(Particle.FLAME, loc, 1, 0, 0, 0, 0); }
            case ENDER -> { w.spawnParticle(Particle.PORTAL, tail, 3, 0.07, 0.07, 0.07, 0.04); if (age % 5 == 0) w.spawnParticle(Particle.REVERSE_PORTAL, loc, 1, 0, 0, 0, 0.02); }
            case GRAVITY -> { w.spawnParticle(Particle.REVERSE_PORTAL, loc, 2, 0.05, 0.05, 0.05, 0.03); if (age % 3 == 0) w.spawnParticle(Particle.SOUL, tail, 1, 0, 0, 0, 0.01); }
            case REPULSOR -> { w.spawnParticle(Particle.CLOUD, tail, 2, 0.06, 0.03, 0.06, 0.02); if (age % 4 == 0) w.spawnParticle(Particle.CRIT, loc, 2, 0.03, 0.03, 0.03, 0.03); }
            case POISON -> { w.spawnParticle(Particle.WITCH, loc, 1, 0.03, 0.03, 0.03, 0.01); if (age % 3 == 0) w.spawnParticle(Particle.SPORE_BLOSSOM_AIR, tail, 1, 0.03, 0.03, 0.03, 0); }
            case WITHER -> { w.spawnParticle(Particle.SMOKE, loc, 2, 0.025, 0.025, 0.025, 0.004); if (age % 3 == 0) w.spawnParticle(Particle.SOUL, tail, 1, 0, 0, 0, 0); }
            case HEALING -> { if (age % 5 == 0) w.spawnParticle(Particle.HEART, loc, 1, 0.02, 0.02, 0.02, 0); w.spawnParticle(Particle.HAPPY_VILLAGER, tail, 1, 0.025, 0.025, 0.025, 0); }
            case LEECH -> { w.spawnParticle(Particle.DAMAGE_INDICATOR, loc, 1, 0.025, 0.025, 0.025, 0.01); if (age % 4 == 0) w.spawnParticle(Particle.SOUL, tail, 1, 0, 0, 0, 0); }
            case WEB -> { w.spawnParticle(Particle.ITEM_COBWEB, loc, 1, 0.03, 0.03, 0.03, 0.01); if ((age & 1) == 0) w.spawnParticle(Particle.CRIT, tail, 1, 0.02, 0.02, 0.02, 0.005); }
            case ICE_WALL -> { w.spawnParticle(Particle.SNOWFLAKE, loc, 1, 0.02, 0.06, 0.02, 0.004); w.spawnParticle(Particle.CLOUD, tail, 1, 0.05, 0.02, 0.05, 0.006); }
            case CRYSTAL -> { w.spawnParticle(Particle.WITCH, loc, 1, 0.02, 0.02, 0.02, 0.006); if (age % 3 == 0) w.spawnParticle(Particle.END_ROD, tail, 2, 0.02, 0.02, 0.02, 0); }
            case QUAKE -> { w.spawnParticle(Particle.ASH, tail, 2, 0.05, 0.03, 0.05, 0.008); if (age % 4 == 0) w.spawnParticle(Particle.CRIT, loc, 1, 0, 0, 0, 0.02); }
            // Circles the puff around the arrow at radius 0.16, advancing 0.7 radians per tick, so
            // it completes a loop roughly every nine ticks.
            case TORNADO -> { double angle = age * 0.7; Location spiral = loc.clone().add(Math.cos(angle) * 0.16, 0, Math.sin(angle) * 0.16); w.spawnParticle(Particle.CLOUD, spiral, 2, 0.025, 0.025, 0.025, 0.01); }
            case VOID -> { w.spawnParticle(Particle.PORTAL, loc, 1, 0.035, 0.035, 0.035, 0.01); if (age % 3 == 0) w.spawnParticle(Particle.SOUL, tail, 2, 0.03, 0.03, 0.03, 0.006); }
            case SONIC -> { w.spawnParticle(Particle.END_ROD, tail, 1, 0, 0, 0, 0); if (age % 4 == 0) w.spawnParticle(Particle.SONIC_BOOM, loc, 1, 0, 0, 0, 0); }
            case FLASH -> { w.spawnParticle(Particle.END_ROD, loc, 2, 0.035, 0.035, 0.035, 0); if (age % 6 == 0) w.spawnParticle(Particle.FLASH, tail, 1, 0, 0, 0, 0); }
            case SMOKE -> { w.spawnParticle(Particle.LARGE_SMOKE, tail, 2, 0.07, 0.05, 0.07, 0.01); if (age % 5 == 0) w.spawnParticle(Particle.ASH, loc, 3, 0.05, 0.05, 0.05, 0); }
            case CHAIN -> { w.spawnParticle(Particle.ELECTRIC_SPARK, loc, 1, 0.06, 0.06, 0.06, 0.03); if ((age & 1) == 0) w.spawnParticle(Particle.CRIT, tail, 2, 0.025, 0.025, 0.025, 0.015); }
            case SEEKER -> { w.spawnParticle(Particle.HAPPY_VILLAGER, loc, 1, 0.025, 0.025, 0.025, 0); if (age % 3 == 0) w.spawnParticle(Particle.PORTAL, tail, 1, 0.02, 0.02, 0.02, 0.01); }
            case RICOCHET -> { w.spawnParticle(Particle.CRIT, loc, 2, 0.04, 0.04, 0.04, 0.02); if (age % 3 == 0) w.spawnParticle(Particle.ITEM_SLIME, tail, 1, 0.02, 0.02, 0.02, 0); }
            case CLUSTER -> { w.spawnParticle(Particle.SMOKE, tail, 1, 0.03, 0.03, 0.03, 0.005); if (age % 3 == 0) w.spawnParticle(Particle.FIREWORK, loc, 2, 0.025, 0.025, 0.025, 0.02); }
            case MARK -> { w.spawnParticle(Particle.GLOW, loc, 1, 0.025, 0.025, 0.025, 0); if (age % 4 == 0) w.spawnParticle(Particle.END_ROD, tail, 1, 0, 0, 0, 0); }
            case NECROTIC -> { w.spawnParticle(Particle.SOUL, loc, 2, 0.03, 0.03, 0.03, 0.006); if (age % 5 == 0) w.spawnParticle(Particle.ASH, tail, 2, 0.04, 0.04, 0.04, 0); }
            case SOLAR -> { w.spawnParticle(Particle.FLAME, loc, 1, 0.025, 0.025, 0.025, 0.006); if (age % 3 == 0) w.spawnParticle(Particle.END_ROD, tail, 2, 0.025, 0.025, 0.025, 0); }
            case LUNAR -> { w.spawnParticle(Particle.SNOWFLAKE, tail, 1, 0.035, 0.035, 0.035, 0.004); if (age % 4 == 0) w.spawnParticle(Particle.WITCH, loc, 1, 0, 0, 0, 0.01); }
            case BLOSSOM -> { w.spawnParticle(Particle.CHERRY_LEAVES, tail, 2, 0.06, 0.04, 0.06, 0.01); if (age % 5 == 0) w.spawnParticle(Particle.HEART, loc, 1, 0, 0, 0, 0); }
            case HONEY -> { w.spawnParticle(Particle.FALLING_HONEY, loc, 1, 0.03, 0.03, 0.03, 0); if (age % 4 == 0) w.spawnParticle(Particle.LANDING_HONEY, tail, 1, 0.03, 0.03, 0.03, 0); }
            case BERSERK -> { if (age % 3 == 0) w.spawnParticle(Particle.LAVA, loc, 1, 0.02, 0.02, 0.02, 0); w.spawnParticle(Particle.FLAME, tail, 1, 0.05, 0.03, 0.05, 0.012); }
            case PHANTOM -> { w.spawnParticle(Particle.SOUL, tail, 1, 0.04, 0.04, 0.04, 0.004); if ((age & 1) == 0) w.spawnParticle(Particle.REVERSE_PORTAL, loc, 1, 0, 0, 0, 0.01); }
            case MAGNETIC -> { w.spawnParticle(Particle.ELECTRIC_SPARK, tail, 1, 0.04, 0.04, 0.04, 0.018); if (age % 3 == 0) w.spawnParticle(Particle.SCRAPE, loc, 1, 0.02, 0.02, 0.02, 0); }
            case DRAGON -> { w.spawnParticle(Particle.DRAGON_BREATH, loc, 2, 0.04, 0.04, 0.04, 0.01); if (age % 4 == 0) w.spawnParticle(Particle.WITCH, tail, 1, 0.03, 0.03, 0.03, 0.01); }
            case WARDEN -> { w.spawnParticle(Particle.SCULK_SOUL, tail, 2, 0.04, 0.04, 0.04, 0.005); if (age % 5 == 0) w.spawnParticle(Particle.SONIC_BOOM, loc, 1, 0, 0, 0, 0); }
            // Cycles through six particles by age. floorMod keeps the index in 0..5, so age 7
            // picks SNOWFLAKE.
            case PRISMATIC -> { Particle[] palette = {Particle.FLAME, Particle.SNOWFLAKE, Particle.ELECTRIC_SPARK, Particle.HAPPY_VILLAGER, Particle.SOUL, Particle.WITCH}; w.spawnParticle(palette[Math.floorMod(age, palette.length)], loc, 2, 0.04, 0.04, 0.04, 0.008); }
        }
        // Every 12th tick, an arrow faster than 1.2 blocks per tick gives a faint whoosh. Its
        // pitch is 0.85 plus 0.045 per step of the type's ordinal mod 9, so ordinal 10 plays at
        // 0.895 and pitches stay within 0.85..1.21.
        if (age % 12 == 0 && speed > 1.2) w.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 0.08f, 0.85f + (type.ordinal() % 9) * 0.045f);
    }

    /**
     * Finds the closest living entity, other than exclude, inside a sphere of the given radius.
     * getNearbyEntities searches a box, and starting bestDist at radius squared drops the box
     * corners. Armor stands and dead entities are skipped, ties keep the entity returned first,
     * and null means none qualified.
     */
    private LivingEntity nearestTarget(Location loc, LivingEntity exclude, double radius) {
        LivingEntity best = null;
        double bestDist = radius * radius;
        for (Entity entity : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
            if (!(entity instanceof LivingEntity living) || entity.equals(exclude) || living.isDead() || living instanceof ArmorStand) continue;
            double d = living.getLocation().distanceSquared(loc);
            if (d < bestDist) { best = living; bestDist = d; }
        }
        return best;
    }

    /**
     * Handles every hit of a typed arrow, on blocks or on entities, including ricochet follow-ups.
     */
    @EventHandler(ignoreCancelled = true)
    public void onHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        ArrowType type = typeOf(arrow);
        if (type == null) return;
        // The id leaves the in-flight set here; the flight task would also drop it on its next
        // tick once it sees the arrow stuck or dead.
        activeProjectiles.remove(arrow.getUniqueId());
        // Effects centre 0.6 blocks above a hit entity's feet; on other hits they centre on the
        // arrow's own position.
        Location hit = event.getHitEntity() != null ? event.getHitEntity().getLocation().add(0, 0.6, 0) : arrow.getLocation();
        // direct is null for block hits and for entities that are not living; shooter is null when
        // the source is not a living entity, a dispenser for example.
        LivingEntity direct = event.getHitEntity() instanceof LivingEntity living ? living : null;
        LivingEntity shooter = arrow.getShooter() instanceof LivingEntity living ? living : null;
        // The impact sound plays before the effect, and apply paints the ground before its combat
        // effect.
        playImpact(type, hit);
        apply(type, hit, direct, shooter, arrow);
        // RICOCHET arrows are left for ricochet() to remove, which it does on both of its
        // branches.
        if (type != ArrowType.RICOCHET) arrow.remove();
    }

    /**
     * Launch sound at the arrow. FROST, ICE_WALL and LUNAR are raised to 1.55. THUNDER, SONIC,
     * CHAIN and WARDEN are lowered to 0.65, and ENDER, VOID and PHANTOM to 0.55. EXPLOSIVE and
     * CLUSTER add a firecharge layer.
     */
    private void playLaunch(ArrowType type, Location loc) {
        World w = loc.getWorld();
        // This switch expression has a default, so unlisted types play at pitch 1.15.
        float pitch = switch (type) {
            case FROST, ICE_WALL, LUNAR -> 1.55f;
            case THUNDER, SONIC, CHAIN, WARDEN -> 0.65f;
            case ENDER, VOID, PHANTOM -> 0.55f;
            default -> 1.15f;
        };
        w.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 0.65f, pitch);
        if (type == ArrowType.EXPLOSIVE || type == ArrowType.CLUSTER) w.playSound(loc, Sound.ITEM_FIRECHARGE_USE, 0.35f, 0.8f);
    }

    /**
     * Plays a three-part impact: the core at volume 1.5 and the accent at 0.72 at once, and the
     * tail at 0.58 three ticks later.
     */
    private void playImpact(ArrowType type, Location loc) {
        // This switch expression has no default, so it compiles only while it names every
        // ArrowType constant; a new constant needs an entry here.
        var s = switch (type) {
            case INFERNO -> new ImpactSound(Sound.ITEM_FIRECHARGE_USE, Sound.BLOCK_FIRE_AMBIENT, Sound.ENTITY_BLAZE_SHOOT, 0.72f, 1.05f, 0.82f);
            case FROST -> new ImpactSound(Sound.BLOCK_GLASS_BREAK, Sound.BLOCK_AMETHYST_BLOCK_CHIME, Sound.BLOCK_POWDER_SNOW_BREAK, 1.42f, 1.72f, 1.12f);
            case THUNDER -> new ImpactSound(Sound.ENTITY_LIGHTNING_BOLT_IMPACT, Sound.BLOCK_BEACON_POWER_SELECT, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.92f, 1.55f, 0.72f);
            case EXPLOSIVE -> new ImpactSound(Sound.ENTITY_GENERIC_EXPLODE, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, Sound.BLOCK_FIRE_EXTINGUISH, 0.78f, 0.68f, 0.62f);
            case ENDER -> new ImpactSound(Sound.ENTITY_ENDERMAN_TELEPORT, Sound.BLOCK_PORTAL_TRAVEL, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 0.78f, 1.25f, 0.62f);
            case GRAVITY -> new ImpactSound(Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, Sound.BLOCK_PORTAL_AMBIENT, Sound.ENTITY_ENDERMAN_TELEPORT, 0.48f, 0.55f, 0.42f);
            case REPULSOR -> new ImpactSound(Sound.ENTITY_BREEZE_WIND_BURST, Sound.ENTITY_GENERIC_EXPLODE, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.18f, 1.65f, 0.92f);
            case POISON -> new ImpactSound(Sound.ENTITY_SPIDER_HURT, Sound.BLOCK_BREWING_STAND_BREW, Sound.ENTITY_SLIME_SQUISH, 0.92f, 0.72f, 0.58f);
            case WITHER -> new ImpactSound(Sound.ENTITY_WITHER_HURT, Sound.BLOCK_SOUL_SAND_BREAK, Sound.ENTITY_WITHER_AMBIENT, 0.72f, 0.62f, 0.78f);
            case HEALING -> new ImpactSound(Sound.BLOCK_AMETHYST_BLOCK_CHIME, Sound.ENTITY_PLAYER_LEVELUP, Sound.BLOCK_NOTE_BLOCK_CHIME, 1.55f, 1.82f, 1.42f);
            case LEECH -> new ImpactSound(Sound.ENTITY_PLAYER_HURT, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.62f, 0.52f, 0.82f);
            case WEB -> new ImpactSound(Sound.BLOCK_COBWEB_PLACE, Sound.ENTITY_SPIDER_STEP, Sound.BLOCK_WOOL_PLACE, 0.88f, 1.05f, 0.72f);
            case ICE_WALL -> new ImpactSound(Sound.BLOCK_GLASS_PLACE, Sound.BLOCK_GLASS_BREAK, Sound.BLOCK_GLASS_PLACE, 0.78f, 1.28f, 0.92f);
            case CRYSTAL -> new ImpactSound(Sound.BLOCK_AMETHYST_BLOCK_CHIME, Sound.BLOCK_AMETHYST_BLOCK_RESONATE, Sound.BLOCK_AMETHYST_CLUSTER_BREAK, 1.35f, 1.72f, 0.92f);
            case QUAKE -> new ImpactSound(Sound.ENTITY_GENERIC_EXPLODE, Sound.BLOCK_DEEPSLATE_BREAK, Sound.ENTITY_IRON_GOLEM_ATTACK, 0.52f, 0.72f, 0.62f);
            case TORNADO -> new ImpactSound(Sound.ENTITY_BREEZE_WIND_BURST, Sound.ENTITY_PHANTOM_FLAP, Sound.BLOCK_SAND_BREAK, 1.35f, 0.82f, 1.12f);
            case VOID -> new ImpactSound(Sound.BLOCK_PORTAL_AMBIENT, Sound.ENTITY_ENDERMAN_SCREAM, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 0.42f, 0.52f, 0.38f);
            case SONIC -> new ImpactSound(Sound.ENTITY_WARDEN_SONIC_BOOM, Sound.BLOCK_SCULK_SENSOR_CLICKING, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 0.92f, 1.52f, 0.72f);
            case FLASH -> new ImpactSound(Sound.ENTITY_FIREWORK_ROCKET_BLAST, Sound.BLOCK_BEACON_ACTIVATE, Sound.BLOCK_NOTE_BLOCK_BELL, 1.65f, 1.85f, 1.62f);
            case SMOKE -> new ImpactSound(Sound.ENTITY_GENERIC_EXPLODE, Sound.BLOCK_FIRE_EXTINGUISH, Sound.BLOCK_CAMPFIRE_CRACKLE, 0.62f, 0.72f, 0.48f);
            case CHAIN -> new ImpactSound(Sound.ENTITY_LIGHTNING_BOLT_IMPACT, Sound.BLOCK_COPPER_BULB_TURN_ON, Sound.BLOCK_BEACON_POWER_SELECT, 1.28f, 1.72f, 1.42f);
            case SEEKER -> new ImpactSound(Sound.ENTITY_ENDER_EYE_DEATH, Sound.BLOCK_AMETHYST_BLOCK_CHIME, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.42f, 1.62f, 1.82f);
            case RICOCHET -> new ImpactSound(Sound.ENTITY_SLIME_JUMP, Sound.ENTITY_ARROW_HIT, Sound.BLOCK_NOTE_BLOCK_PLING, 1.22f, 1.72f, 1.92f);
            case CLUSTER -> new ImpactSound(Sound.ENTITY_FIREWORK_ROCKET_BLAST, Sound.ENTITY_GENERIC_EXPLODE, Sound.ENTITY_FIREWORK_ROCKET_TWINKLE, 0.92f, 1.28f, 1.55f);
            case MARK -> new ImpactSound(Sound.BLOCK_NOTE_BLOCK_BELL, Sound.BLOCK_BEACON_POWER_SELECT, Sound.ENTITY_ARROW_HIT_PLAYER, 1.35f, 1.62f, 1.08f);
            case NECROTIC -> new ImpactSound(Sound.BLOCK_SCULK_CATALYST_BLOOM, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, Sound.BLOCK_SOUL_SAND_BREAK, 0.62f, 0.52f, 0.72f);
            case SOLAR -> new ImpactSound(Sound.ITEM_FIRECHARGE_USE, Sound.BLOCK_BEACON_ACTIVATE, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.35f, 1.62f, 1.92f);
            case LUNAR -> new ImpactSound(Sound.BLOCK_AMETHYST_BLOCK_RESONATE, Sound.BLOCK_GLASS_BREAK, Sound.ENTITY_ALLAY_AMBIENT_WITHOUT_ITEM, 0.82f, 1.35f, 1.62f);
            case BLOSSOM -> new ImpactSound(Sound.BLOCK_CHERRY_LEAVES_BREAK, Sound.ENTITY_PLAYER_LEVELUP, Sound.BLOCK_NOTE_BLOCK_CHIME, 1.35f, 1.72f, 1.92f);
            case HONEY -> new ImpactSound(Sound.BLOCK_HONEY_BLOCK_PLACE, Sound.BLOCK_HONEY_BLOCK_SLIDE, Sound.ENTITY_BEE_POLLINATE, 0.78f, 0.62f, 1.18f);
            case BERSERK -> new ImpactSound(Sound.ENTITY_RAVAGER_ROAR, Sound.ENTITY_PLAYER_ATTACK_STRONG, Sound.BLOCK_FIRE_AMBIENT, 0.72f, 0.82f, 0.58f);
            case PHANTOM -> new ImpactSound(Sound.ENTITY_PHANTOM_BITE, Sound.BLOCK_SOUL_SAND_BREAK, Sound.ENTITY_PHANTOM_AMBIENT, 0.72f, 0.92f, 0.52f);
            case MAGNETIC -> new ImpactSound(Sound.BLOCK_ANVIL_LAND, Sound.BLOCK_COPPER_BULB_TURN_ON, Sound.BLOCK_BEACON_POWER_SELECT, 1.55f, 0.72f, 0.92f);
            case DRAGON -> new ImpactSound(Sound.ENTITY_ENDER_DRAGON_SHOOT, Sound.ENTITY_ENDER_DRAGON_GROWL, Sound.BLOCK_BREWING_STAND_BREW, 1.18f, 0.62f, 0.82f);
            case WARDEN -> new ImpactSound(Sound.ENTITY_WARDEN_SONIC_BOOM, Sound.ENTITY_WARDEN_ROAR, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 0.58f, 0.48f, 0.62f);
            case PRISMATIC -> new ImpactSound(Sound.BLOCK_AMETHYST_BLOCK_CHIME, Sound.ENTITY_FIREWORK_ROCKET_TWINKLE, Sound.BLOCK_BEACON_ACTIVATE, 1.72f, 1.42f, 1.92f);
        };
        World w = loc.getWorld();
        w.playSound(loc, s.core, 1.5f, s.corePitch);
        w.playSound(loc, s.accent, 0.72f, s.accentPitch);
        // The delayed tail is skipped if the impact chunk unloaded in the meantime. >> 4 turns
        // block coordinates into chunk coordinates with floor rounding, so block x -17 lies in
        // chunk -2.
        Bukkit.getScheduler().runTaskLater(this, () -> { if (w.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) w.playSound(loc, s.tail, 0.58f, s.tailPitch); }, 3L);
    }

    /**
     * Bundles the three impact sounds with one pitch each; playImpact fixes the volumes.
     */
    private record ImpactSound(Sound core, Sound accent, Sound tail, float corePitch, float accentPitch, float tailPitch) {}

    /**
     * Callback type for forEachLiving and forEachLivingExcept, written as lambdas in apply and
     * cluster.
     */
    private interface LivingAction { void run(LivingEntity entity); }

    /**
     * Applies a type's impact at loc: first the ground pattern, then particles and the combat
     * effect. direct is the living entity struck or null, and shooter may be null. Area effects
     * that pass shooter to forEachLivingExcept leave the shooter out.
     */
    private void apply(ArrowType type, Location loc, LivingEntity direct, LivingEntity shooter, AbstractArrow arrow) {
        cinematicTerrain(type, loc, arrow);
        switch (type) {
            // INFERNO keeps a longer fire already burning by taking the maximum with 100 ticks. It
            // then deals 4, before power scaling, to everything within 3.5 blocks on each axis.
            case INFERNO -> { burst(loc, Particle.FLAME, 70, 1.4); forEachLivingExcept(loc, 3.5, shooter, e -> { e.setFireTicks(Math.max(e.getFireTicks(), 100)); hurt(e, 4); }); }
            // FROST affects only the entity struck: Slowness III for 100 ticks plus 180 freeze
            // ticks.
            case FROST -> { burst(loc, Particle.SNOWFLAKE, 90, 1.6); if (direct != null) { potion(direct, PotionEffectType.SLOWNESS, 100, 2); direct.setFreezeTicks(180); } }
            // The lightning is visual only. The 6 damage comes from hurt on everyone within 3
            // blocks on each axis except the shooter.
            case THUNDER -> { loc.getWorld().strikeLightningEffect(loc); forEachLivingExcept(loc, 3.0, shooter, e -> hurt(e, 6)); }
            case EXPLOSIVE -> {
                World world = loc.getWorld();
                burst(loc, Particle.EXPLOSION, 8, 0.8);
                burst(loc, Particle.LARGE_SMOKE, 55, 1.6);
                world.playSound(loc, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.7f, 0.72f);
                // Explosion of 3.15 times the effect power, attributed to the shooter, that
                // neither sets fire nor breaks blocks; with power 2.0 its power is 6.3.
                world.createExplosion(loc, (float) (3.15 * basePower), false, false, shooter);
                // On top of the explosion's own damage, everyone within 5.2 blocks on each axis
                // takes 4.5 (scaled) and is thrown outward.
                forEachLivingExcept(loc, 5.2, shooter, e -> {
                    if (shooter != null && e.equals(shooter)) return;
                    hurt(e, 4.5);
                    pushAway(e, loc, 1.25, 0.38);
                });
                // Lingering smoke and a fizzle five ticks later at the same spot.
                Bukkit.getScheduler().runTaskLater(this, () -> {
                    burst(loc, Particle.CAMPFIRE_COSY_SMOKE, 38, 1.5);
                    world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 0.75f, 0.7f);
                }, 5L);
            }
            // ENDER moves the shooter to the impact point, one block higher when the block there
            // is solid; with no shooter only the particles appear. The arrival sound plays in the
            // shooter's world after the teleport.
            case ENDER -> { burst(loc, Particle.PORTAL, 80, 1.2); if (shooter != null) { Location dest = loc.clone(); if (dest.getBlock().getType().isSolid()) dest.add(0, 1, 0); shooter.teleport(dest); shooter.getWorld().playSound(dest, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f); } }
            // GRAVITY pulls. Each entity gets the direction to the impact scaled to length 1.25,
            // with Y then replaced by 0.22 for a small hop.
            case GRAVITY -> { burst(loc, Particle.REVERSE_PORTAL, 100, 2.0); forEachLivingExcept(loc, 6.0, shooter, e -> e.setVelocity(loc.toVector().subtract(e.getLocation().toVector()).normalize().multiply(1.25).setY(0.22))); }
            // REPULSOR is the reverse: away from the impact at length 1.6, with Y replaced by
            // 0.55.
            case REPULSOR -> { burst(loc, Particle.CLOUD, 90, 2.0); forEachLivingExcept(loc, 5.0, shooter, e -> e.setVelocity(e.getLocation().toVector().subtract(loc.toVector()).normalize().multiply(1.6).setY(0.55))); }
            // Poison II for 140 ticks on the entity struck; a block hit does nothing here.
            case POISON -> { if (direct != null) potion(direct, PotionEffectType.POISON, 140, 1); }
            case WITHER -> { if (direct != null) potion(direct, PotionEffectType.WITHER, 120, 1); }
            // HEALING passes null as the exclusion, so the shooter and any nearby enemies heal
            // alike, by 6 health capped at their maximum.
            case HEALING -> { burst(loc, Particle.HEART, 30, 1.3); forEachLivingExcept(loc, 3.0, null, e -> e.setHealth(Math.min(e.getMaxHealth(), e.getHealth() + 6))); }
            // A living shooter heals 5 whether or not an entity was hit.
            case LEECH -> { if (direct != null) hurt(direct, 5); if (shooter != null && !shooter.isDead()) shooter.setHealth(Math.min(shooter.getMaxHealth(), shooter.getHealth() + 5)); burst(loc, Particle.DAMAGE_INDICATOR, 30, 0.8); }
            // WEB places up to 18 cobwebs in air cells of a radius-2 sphere, with each cell kept
            // at a 45% chance.
            case WEB -> { burst(loc, Particle.ITEM_COBWEB, 45, 1.5); tempSphere(loc, Material.COBWEB, 2, 18, true); }
            // ICE_WALL raises a packed ice wall 5 wide and 4 tall across the arrow's path, using
            // the velocity the arrow has at impact.
            case ICE_WALL -> { burst(loc, Particle.SNOWFLAKE, 60, 1.2); tempWall(loc, arrow.getVelocity(), Material.PACKED_ICE, 5, 4); }
            // CRYSTAL adds seven amethyst spikes 2 to 4 blocks tall around the hit and deals 4 to
            // everyone near except the shooter.
            case CRYSTAL -> { burst(loc, Particle.WITCH, 75, 1.7); tempSpikes(loc, Material.AMETHYST_BLOCK); forEachLivingExcept(loc, 4.0, shooter, e -> hurt(e, 4)); }
            // QUAKE uses the block-data burst so the BLOCK particle shows dirt. It adds 0.95 of
            // upward velocity to each entity's current velocity and deals 3.
            case QUAKE -> { burst(loc, Particle.BLOCK, 80, 2.2, Material.DIRT.createBlockData()); forEachLivingExcept(loc, 5.0, shooter, e -> { e.setVelocity(e.getVelocity().add(new Vector(0, 0.95, 0))); hurt(e, 3); }); }
            // TORNADO draws a rising spiral of 60 points, radius 0.4 up to about 1.9 and height up
            // to about 2.7. It then launches each entity upward at 1.15, with a sideways part
            // perpendicular to its offset from the impact and proportional to its distance. An
            // entity 3 blocks east (dx 3, dz 0) gets velocity (0, 1.15, 0.54).
            case TORNADO -> { for (int i = 0; i < 60; i++) { double angle = i * 0.55; double r = 0.4 + i * 0.025; Location p = loc.clone().add(Math.cos(angle) * r, i * 0.045, Math.sin(angle) * r); loc.getWorld().spawnParticle(Particle.CLOUD, p, 2, 0, 0, 0, 0); } forEachLivingExcept(loc, 5.0, shooter, e -> e.setVelocity(new Vector(-(e.getZ() - loc.getZ()) * 0.18, 1.15, (e.getX() - loc.getX()) * 0.18))); }
            case VOID -> { burst(loc, Particle.PORTAL, 100, 2.5); forEachLivingExcept(loc, 4.0, shooter, e -> { potion(e, PotionEffectType.DARKNESS, 100, 0); hurt(e, 5); }); }
            case SONIC -> { burst(loc, Particle.SONIC_BOOM, 4, 0.7); forEachLivingExcept(loc, 5.0, shooter, e -> { hurt(e, 7); pushAway(e, loc, 1.25, 0.25); }); }
            // FLASH blinds everyone near except the shooter for 80 ticks and deals no damage.
            case FLASH -> { burst(loc, Particle.FLASH, 4, 0.4); forEachLivingExcept(loc, 5.0, shooter, e -> potion(e, PotionEffectType.BLINDNESS, 80, 0)); }
            case SMOKE -> { burst(loc, Particle.LARGE_SMOKE, 120, 2.2); forEachLivingExcept(loc, 4.0, shooter, e -> { potion(e, PotionEffectType.BLINDNESS, 60, 0); potion(e, PotionEffectType.SLOWNESS, 60, 0); }); }
            // CHAIN, RICOCHET and CLUSTER hand off to the helpers below, because they schedule or
            // spawn follow-ups.
            case CHAIN -> chainLightning(loc, direct, shooter);
            case SEEKER -> { burst(loc, Particle.HAPPY_VILLAGER, 28, 0.8); if (direct != null) hurt(direct, 4); }
            case RICOCHET -> ricochet(loc, direct, shooter, arrow);
            case CLUSTER -> cluster(loc, shooter);
            case MARK -> { if (direct != null) { potion(direct, PotionEffectType.GLOWING, 240, 0); potion(direct, PotionEffectType.WEAKNESS, 160, 0); hurt(direct, 3); } }
            case NECROTIC -> { if (direct != null) { potion(direct, PotionEffectType.WITHER, 100, 1); potion(direct, PotionEffectType.WEAKNESS, 160, 1); hurt(direct, 3); } }
            // SOLAR deals 8 to Monster entities and 3 to the rest. It sets fire to exactly 80
            // ticks, replacing any longer burn.
            case SOLAR -> { burst(loc, Particle.FLAME, 75, 1.5); forEachLivingExcept(loc, 4.0, shooter, e -> { if (e instanceof Monster) hurt(e, 8); else hurt(e, 3); e.setFireTicks(80); }); }
            case LUNAR -> { burst(loc, Particle.END_ROD, 60, 1.4); forEachLivingExcept(loc, 4.0, shooter, e -> { potion(e, PotionEffectType.SLOWNESS, 100, 2); potion(e, PotionEffectType.LEVITATION, 35, 0); }); }
            // BLOSSOM checks players only, inside a true 5-block sphere (25 is 5 squared). It
            // heals each living player by 7, the shooter included.
            case BLOSSOM -> { burst(loc, Particle.CHERRY_LEAVES, 100, 2.0); for (Player player : loc.getWorld().getPlayers()) if (!player.isDead() && player.getLocation().distanceSquared(loc) <= 25) player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + 7)); }
            // HONEY applies Slowness IV for 140 ticks to everyone near except the shooter.
            case HONEY -> { burst(loc, Particle.FALLING_HONEY, 80, 1.5); forEachLivingExcept(loc, 3.5, shooter, e -> potion(e, PotionEffectType.SLOWNESS, 140, 3)); }
            // BERSERK searches only 2.6 blocks on each axis, dealing 9 damage and pushing outward.
            case BERSERK -> { burst(loc, Particle.LAVA, 50, 1.5); forEachLivingExcept(loc, 2.6, shooter, e -> { hurt(e, 9); pushAway(e, loc, 0.9, 0.4); }); }
            case PHANTOM -> { burst(loc, Particle.SOUL, 80, 2.0); forEachLivingExcept(loc, 5.0, shooter, e -> { hurt(e, 4); potion(e, PotionEffectType.GLOWING, 80, 0); }); }
            // MAGNETIC pulls dropped items and living entities, armor stands included, within 5
            // blocks on each axis, leaving out the shooter. Anything closer than about 0.22 blocks
            // (squared length 0.05) stays put, so a near-zero vector is never normalized.
            case MAGNETIC -> { burst(loc, Particle.ELECTRIC_SPARK, 60, 1.8); for (Entity entity : loc.getWorld().getNearbyEntities(loc, 5, 5, 5)) { if ((entity instanceof LivingEntity living && shooter != null && living.equals(shooter)) || !(entity instanceof Item) && !(entity instanceof LivingEntity)) continue; Vector pull = loc.toVector().subtract(entity.getLocation().toVector()); if (pull.lengthSquared() > 0.05) entity.setVelocity(pull.normalize().multiply(1.1).setY(0.25)); } }
            case DRAGON -> { burst(loc, Particle.DRAGON_BREATH, 120, 2.3); forEachLivingExcept(loc, 4.0, shooter, e -> { hurt(e, 4); potion(e, PotionEffectType.POISON, 100, 0); }); }
            // WARDEN deals 9 within 6 blocks on each axis and adds 120 ticks of Darkness.
            case WARDEN -> { burst(loc, Particle.SONIC_BOOM, 5, 1.0); forEachLivingExcept(loc, 6.0, shooter, e -> { hurt(e, 9); potion(e, PotionEffectType.DARKNESS, 120, 0); }); }
            case PRISMATIC -> {
                burst(loc, Particle.WITCH, 95, 1.8);
                burst(loc, Particle.END_ROD, 55, 1.25);
                World world = loc.getWorld();
                Particle[] colors = {Particle.FLAME, Particle.SNOWFLAKE, Particle.ELECTRIC_SPARK, Particle.HAPPY_VILLAGER, Particle.SOUL, Particle.WITCH};
                for (int i = 0; i < colors.length; i++) {
                    // Six rays 60 degrees apart, turned by 0.17 radians. Each ray has 11 steps
                    // 0.42 apart, so it reaches about 4.6 blocks while rising 0.025 per step.
                    double angle = i * Math.PI / 3.0 + 0.17;
                    Particle particle = colors[i];
                    for (int r = 1; r <= 11; r++) world.spawnParticle(particle, loc.clone().add(Math.cos(angle) * r * 0.42, 0.18 + r * 0.025, Math.sin(angle) * r * 0.42), 2, 0.03, 0.03, 0.03, 0.0);
                }
                forEachLivingExcept(loc, 5.2, shooter, e -> {
                    hurt(e, 4);
                    // Each victim gets one of three side effects chosen by its entity id mod 3:
                    // fire, Slowness II or Glowing. floorMod keeps the bucket in 0..2, so id 7
                    // gets Slowness.
                    int bucket = Math.floorMod(e.getEntityId(), 3);
                    if (bucket == 0) e.setFireTicks(Math.max(e.getFireTicks(), 55));
                    else if (bucket == 1) potion(e, PotionEffectType.SLOWNESS, 70, 1);
                    else potion(e, PotionEffectType.GLOWING, 90, 0);
                    pushAway(e, loc, 0.7, 0.18);
                });
                world.playSound(loc, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.5f, 1.65f);
                // A higher chime follows four ticks later.
                Bukkit.getScheduler().runTaskLater(this, () -> world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 0.8f, 1.9f), 4L);
            }
        }
    }

    /**
     * Collects up to five targets: the entity struck first, then living entities within 7 blocks
     * on each axis. Those come in the order the world returns them, not sorted by distance,
     * skipping the shooter, armor stands and repeats.
     */
    private void chainLightning(Location loc, LivingEntity first, LivingEntity shooter) {
        List<LivingEntity> chain = new ArrayList<>();
        if (first != null) chain.add(first);
        for (Entity entity : loc.getWorld().getNearbyEntities(loc, 7, 7, 7)) if (entity instanceof LivingEntity living && !living.equals(shooter) && !chain.contains(living) && !(living instanceof ArmorStand)) chain.add(living);
        if (chain.size() > 5) chain = chain.subList(0, 5);
        // subList is a view of the list, so the delayed tasks index into a fixed copy instead.
        List<LivingEntity> snapshot = List.copyOf(chain);
        for (int i = 0; i < snapshot.size(); i++) {
            final int index = i;
            // Each strike runs 3 ticks after the one before. Damage falls by one per link from 6
            // down to a floor of 2, so five links deal 6, 5, 4, 3 and 2 before power scaling. A
            // target that became invalid meanwhile is skipped without shifting the others.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                LivingEntity living = snapshot.get(index);
                if (!living.isValid()) return;
                living.getWorld().strikeLightningEffect(living.getLocation());
                hurt(living, Math.max(2, 6 - index));
            }, i * 3L);
        }
    }

    /**
     * Deals 4 to the entity struck. Then, if fewer than three bounces have happened and there is a
     * shooter, it fires a new RICOCHET arrow at the nearest other living target within 12 blocks.
     * A bow-fired arrow counts 0, so a chain has at most three follow-ups carrying 1, 2 and 3, and
     * the one carrying 3 stops.
     */
    private void ricochet(Location loc, LivingEntity direct, LivingEntity shooter, AbstractArrow arrow) {
        if (direct != null) hurt(direct, 4);
        int bounces = arrow.getPersistentDataContainer().getOrDefault(bounceKey, PersistentDataType.INTEGER, 0);
        if (bounces < 3 && shooter != null) {
            // 144 is 12 squared, which turns the box search into a sphere. The shooter and the
            // entity just hit are excluded so the bounce moves on.
            LivingEntity target = null; double best = 144;
            for (Entity entity : loc.getWorld().getNearbyEntities(loc, 12, 12, 12)) {
                if (!(entity instanceof LivingEntity living) || living.isDead() || living instanceof ArmorStand || living.equals(shooter) || living.equals(direct)) continue;
                double d = living.getLocation().distanceSquared(loc);
                if (d < best) {
                    best = d;
                    target = living;
                }
            }
            if (target != null) {
                Vector v = target.getEyeLocation().toVector().subtract(loc.toVector()).normalize();
                // The follow-up spawns 0.25 blocks above the hit, aimed at the target's eyes, at
                // speed 2.7 with no spread.
                Arrow next = loc.getWorld().spawnArrow(loc.clone().add(0, 0.25, 0), v, 2.7f, 0f);
                next.setShooter(shooter);
                // Type and bounce count go straight onto the entity, because this arrow never
                // passes through onShoot.
                next.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, ArrowType.RICOCHET.name());
                next.getPersistentDataContainer().set(bounceKey, PersistentDataType.INTEGER, bounces + 1);
                // Follow-up arrows cannot be picked up, so bouncing does not multiply ammunition.
                next.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
                next.setItemStack(makeArrow(ArrowType.RICOCHET, 1));
                activeProjectiles.add(next.getUniqueId());
                startFlightFx(next, ArrowType.RICOCHET);
                // The pitch climbs 0.15 per bounce: 1.25, 1.40, then 1.55.
                loc.getWorld().playSound(loc, Sound.BLOCK_SLIME_BLOCK_HIT, 0.85f, 1.25f + bounces * 0.15f);
                burst(loc, Particle.ITEM_SLIME, 18, 0.35);
            }
            // The arrow that hit is removed whether or not a target was found.
            arrow.remove();
        } else arrow.remove();
    }

    /**
     * Seven delayed small blasts around the impact. Pocket i sits at angle 2*pi*i/7 + 0.28, at
     * radius 1.4, 2.45 or 3.5 by i mod 3 and height 0.15 or 0.40 by parity. It fires 2 + 2i ticks
     * after impact, so pocket 4 is 2.45 blocks out at height 0.15 and fires at tick 10.
     */
    private void cluster(Location loc, LivingEntity exclude) {
        burst(loc, Particle.FIREWORK, 70, 1.0);
        World world = loc.getWorld();
        for (int i = 0; i < 7; i++) {
            final int index = i;
            double angle = (Math.PI * 2 * i / 7.0) + 0.28;
            double r = 1.4 + (i % 3) * 1.05;
            Location pocket = loc.clone().add(Math.cos(angle) * r, 0.15 + (i % 2) * 0.25, Math.sin(angle) * r);
            Bukkit.getScheduler().runTaskLater(this, () -> {
                // A pocket whose chunk unloaded before its turn is skipped.
                if (!world.isChunkLoaded(pocket.getBlockX() >> 4, pocket.getBlockZ() >> 4)) return;
                world.spawnParticle(Particle.EXPLOSION, pocket, 2, 0.18, 0.18, 0.18, 0);
                world.spawnParticle(Particle.LARGE_SMOKE, pocket, 16, 0.45, 0.25, 0.45, 0.02);
                world.playSound(pocket, Sound.ENTITY_GENERIC_EXPLODE, 0.75f, 1.15f + index * 0.05f);
                // Each blast has 1.05 times the effect power, sets no fire, breaks no blocks and
                // is credited to the shooter.
                world.createExplosion(pocket, (float) (1.05 * basePower), false, false, exclude);
                // forEachLiving filters neither dead entities nor the shooter. The shooter is
                // therefore skipped here, and hurt itself ignores the dead.
                forEachLiving(pocket, 2.2, e -> {
                    if (exclude != null && e.equals(exclude)) return;
                    hurt(e, 1.75);
                    pushAway(e, pocket, 0.45, 0.18);
                });
            }, 2L + i * 2L);
        }
    }

    /**
     * Impact damage from apply and its helpers goes through here and is multiplied by the effect
     * power, so 4 at power 1.5 deals 6.
     */
    private void hurt(LivingEntity target, double amount) { if (!target.isDead()) target.damage(amount * basePower); }
    /**
     * Effects are ambient and show particles and an icon. amp is zero-based, so amp 2 is level
     * III.
     */
    private void potion(LivingEntity target, PotionEffectType type, int ticks, int amp) { target.addPotionEffect(new PotionEffect(type, ticks, amp, true, true, true)); }
    /**
     * Sets, rather than adds, a velocity away from center with the given horizontal scale and Y
     * replaced by vertical. A target within 0.1 blocks of center has no defined direction and is
     * pushed along +X instead.
     */
    private void pushAway(LivingEntity target, Location center, double horizontal, double vertical) { Vector v = target.getLocation().toVector().subtract(center.toVector()); if (v.lengthSquared() < 0.01) v = new Vector(1, 0, 0); target.setVelocity(v.normalize().multiply(horizontal).setY(vertical)); }
    /**
     * Runs the action for each living entity in the box around center except armor stands. Unlike
     * the next method it keeps dead entities and has no exclusion.
     */
    private void forEachLiving(Location center, double radius, LivingAction action) { for (Entity entity : center.getWorld().getNearbyEntities(center, radius, radius, radius)) if (entity instanceof LivingEntity living && !(living instanceof ArmorStand)) action.run(living); }
    /**
     * Same box search, but it also skips dead entities and exclude; a null exclude skips nobody.
     */
    private void forEachLivingExcept(Location center, double radius, LivingEntity exclude, LivingAction action) { for (Entity entity : center.getWorld().getNearbyEntities(center, radius, radius, radius)) if (entity instanceof LivingEntity living && !(living instanceof ArmorStand) && !living.isDead() && (exclude == null || !living.equals(exclude))) action.run(living); }
    /**
     * Spawns a burst whose vertical spread is 70% of the horizontal radius, at speed 0.08.
     */
    private void burst(Location loc, Particle particle, int count, double radius) { loc.getWorld().spawnParticle(particle, loc, count, radius, radius * 0.7, radius, 0.08); }
    /**
     * Variant that passes block data, which particles such as BLOCK need to render a block
     * texture.
     */
    private void burst(Location loc, Particle particle, int count, double radius, BlockData data) { loc.getWorld().spawnParticle(particle, loc, count, radius, radius * 0.7, radius, 0.08, data); }

    // Ground blocks that impact patterns may temporarily repaint.
    private static final Set<Material> NATURAL_GROUND = EnumSet.of(Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT, Material.PODZOL, Material.ROOTED_DIRT, Material.MUD, Material.CLAY, Material.SAND, Material.RED_SAND, Material.GRAVEL, Material.STONE, Material.COBBLESTONE, Material.ANDESITE, Material.DIORITE, Material.GRANITE, Material.DEEPSLATE, Material.TUFF, Material.NETHERRACK, Material.END_STONE, Material.SNOW_BLOCK, Material.ICE);

    /**
     * Dispatches each type to its ground-pattern painter. Patterns that follow the arrow's heading
     * receive its velocity at impact.
     */
    private void cinematicTerrain(ArrowType type, Location loc, AbstractArrow arrow) {
        switch (type) {
            case INFERNO -> infernoBrand(loc);
            case FROST -> frostSnowflake(loc);
            case THUNDER -> thunderFork(loc);
            case EXPLOSIVE -> explosiveCrater(loc);
            case ENDER -> enderGateSigil(loc);
            case GRAVITY -> gravitySpiral(loc);
            case REPULSOR -> repulsorRings(loc);
            case POISON -> poisonSpill(loc);
            case WITHER -> witherSkull(loc);
            case HEALING -> healingHeart(loc);
            case LEECH -> leechVeins(loc);
            case WEB -> webTrap(loc);
            case ICE_WALL -> iceRampartBase(loc, arrow.getVelocity());
            case CRYSTAL -> crystalCrescent(loc);
            case QUAKE -> quakeFault(loc);
            case TORNADO -> tornadoSpiral(loc);
            case VOID -> voidCrescent(loc);
            case SONIC -> sonicWaves(loc, arrow.getVelocity());
            case FLASH -> flashSunburst(loc);
            case SMOKE -> smokeSootTrail(loc, arrow.getVelocity());
            case CHAIN -> chainBranches(loc);
            case SEEKER -> seekerChevron(loc, arrow.getVelocity());
            case RICOCHET -> ricochetZigzag(loc, arrow.getVelocity());
            case CLUSTER -> clusterPocks(loc);
            case MARK -> markBullseye(loc);
            case NECROTIC -> necroticRoots(loc);
            case SOLAR -> solarDisk(loc);
            case LUNAR -> lunarCrescent(loc);
            case BLOSSOM -> blossomFlower(loc);
            case HONEY -> honeyHex(loc);
            case BERSERK -> berserkClaws(loc, arrow.getVelocity());
            case PHANTOM -> phantomTrail(loc, arrow.getVelocity());
            case MAGNETIC -> magneticHorseshoe(loc, arrow.getVelocity());
            case DRAGON -> dragonSerpent(loc, arrow.getVelocity());
            case WARDEN -> wardenRibs(loc);
            case PRISMATIC -> prismaticFracture(loc);
        }
    }

    /**
     * Finds the topmost solid block of column (dx, dz) near center by scanning down from 3 above
     * to 5 below, clamped to the world's height limits; a center at y 64 scans 67 down to 59.
     * Returns null when nothing solid lies in that span.
     */
    private Block surfaceAt(Location center, int dx, int dz) {
        World world = center.getWorld();
        int x = center.getBlockX() + dx, z = center.getBlockZ() + dz;
        int top = Math.min(world.getMaxHeight() - 2, center.getBlockY() + 3);
        int bottom = Math.max(world.getMinHeight(), center.getBlockY() - 5);
        for (int y = top; y >= bottom; y--) {
            Block block = world.getBlockAt(x, y, z);
            if (!block.getType().isAir() && block.getType().isSolid()) return block;
        }
        return null;
    }

    /**
     * Passes the block, a material, NATURAL_GROUND and tempDurationTicks to
     * terrain.replaceNatural; nothing happens while no helper exists.
     */
    private void tempReplaceNatural(Block block, Material material) { if (terrain != null) terrain.replaceNatural(block, material, NATURAL_GROUND, tempDurationTicks); }
    /**
     * Repaints the surface block of one column offset from center.
     */
    private void paint(Location center, int dx, int dz, Material material) { tempReplaceNatural(surfaceAt(center, dx, dz), material); }
    /**
     * Paints cells along a ray at the given angle for distances start..end, rounding each point to
     * a column and skipping columns already painted. The key packs x into the high 32 bits and z
     * into the low 32, and masking z stops a negative z from sign-extending over x. At angle pi/4,
     * r 1 and r 2 both round to (1, 1), so that cell is painted once.
     */
    private void line(Location center, double angle, int start, int end, Material material) { Set<Long> done = new HashSet<>(); for (int r = start; r <= end; r++) { int x = (int) Math.round(Math.cos(angle) * r), z = (int) Math.round(Math.sin(angle) * r); if (done.add(((long) x << 32) ^ (z & 0xffffffffL))) paint(center, x, z, material); } }
    /**
     * Horizontal heading in radians from atan2(z, x); a nearly stopped arrow counts as heading
     * along +X.
     */
    private double travelAngle(Vector v) { return v.lengthSquared() < 0.001 ? 0 : Math.atan2(v.getZ(), v.getX()); }
    /**
     * Magma centre with eight spokes every 45 degrees. Even spokes run to 4 in blackstone and get
     * fire set on the block above their tip; odd spokes run to 3 in netherrack.
     */
    private void infernoBrand(Location c) { paint(c, 0, 0, Material.MAGMA_BLOCK); for (int i = 0; i < 8; i++) { double a = Math.PI * i / 4; line(c, a, 1, i % 2 == 0 ? 4 : 3, i % 2 == 0 ? Material.BLACKSTONE : Material.NETHERRACK); Block f = surfaceAt(c, (int) Math.round(Math.cos(a) * (i % 2 == 0 ? 4 : 3)), (int) Math.round(Math.sin(a) * (i % 2 == 0 ? 4 : 3))); if (f != null && i % 2 == 0) tempSet(f.getRelative(0, 1, 0), Material.FIRE); } }
    /**
     * Six packed ice arms 60 degrees apart run from the centre to 4. Each carries one-cell snow
     * barbs at distances 2 and 4, angled 2.35 radians to either side of the arm.
     */
    private void frostSnowflake(Location c) { for (int i = 0; i < 6; i++) { double a = Math.PI * i / 3; line(c, a, 0, 4, Material.PACKED_ICE); for (int step = 2; step <= 4; step += 2) { Location hub = c.clone().add(Math.cos(a) * step, 0, Math.sin(a) * step); line(hub, a + 2.35, 1, 1, Material.SNOW_BLOCK); line(hub, a - 2.35, 1, 1, Material.SNOW_BLOCK); } } }
    /**
     * A fork of nine cells along a random heading, wobbling sideways by 0.65 times sin(1.7 i). The
     * centre is copper, and exposed copper branches of length 3 split off at i = 1 and i = -2
     * toward opposite sides.
     */
    private void thunderFork(Location c) { double a = ThreadLocalRandom.current().nextDouble(Math.PI * 2); for (int i = -4; i <= 4; i++) { int x = (int) Math.round(Math.cos(a) * i + Math.sin(a) * Math.sin(i * 1.7) * 0.65), z = (int) Math.round(Math.sin(a) * i - Math.cos(a) * Math.sin(i * 1.7) * 0.65); paint(c, x, z, i == 0 ? Material.COPPER_BLOCK : Material.COBBLED_DEEPSLATE); if (i == 1 || i == -2) line(c.clone().add(x, 0, z), a + (i > 0 ? 1.0 : -1.05), 1, 3, Material.EXPOSED_COPPER); } }
    /**
     * Crater within radius 4.35. Cells closer than 2.25 are given AIR, those under 3.4 blackstone,
     * and in the outer band only cells where (31 dx + 17 dz) & 3 is 0 get coarse dirt, about one
     * in four. dx 4, dz 0 gives 124 and qualifies; dx 4, dz 1 gives 141 and does not.
     */
    private void explosiveCrater(Location c) { for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) { double d = Math.sqrt(dx * dx + dz * dz); if (d > 4.35) continue; Block b = surfaceAt(c, dx, dz); if (b != null) { if (d < 2.25) tempReplaceNatural(b, Material.AIR); else if (d < 3.4) tempReplaceNatural(b, Material.BLACKSTONE); else if (((dx * 31 + dz * 17) & 3) == 0) tempReplaceNatural(b, Material.COARSE_DIRT); } } paint(c, 0, 0, Material.MAGMA_BLOCK); }
    /**
     * Four obsidian corners at (±3, ±3), four crying obsidian cells two blocks out on the axes,
     * and both purpur diagonals from -2 to 2.
     */
    private void enderGateSigil(Location c) { int[][] pts = {{-3,-3},{-3,3},{3,-3},{3,3},{-2,0},{2,0},{0,-2},{0,2}}; for (int i = 0; i < pts.length; i++) paint(c, pts[i][0], pts[i][1], i < 4 ? Material.OBSIDIAN : Material.CRYING_OBSIDIAN); for (int i = -2; i <= 2; i++) { paint(c, i, i, Material.PURPUR_BLOCK); paint(c, i, -i, Material.PURPUR_BLOCK); } }
    /**
     * Spiral of 34 points with the radius growing from 0.18 by 0.11 per point to about 3.8; every
     * fifth point is crying obsidian, and a respawn anchor goes at the centre.
     */
    private void gravitySpiral(Location c) { for (int i = 0; i < 34; i++) { double a = i * 0.52, r = 0.18 + i * 0.11; paint(c, (int) Math.round(Math.cos(a) * r), (int) Math.round(Math.sin(a) * r), i % 5 == 0 ? Material.CRYING_OBSIDIAN : Material.OBSIDIAN); } paint(c, 0, 0, Material.RESPAWN_ANCHOR); }
    /**
     * Rings at radii 1, 3 and 5, sampled at 15, 21 and 27 points so the larger rings stay closed
     * after rounding. The outer ring is calcite, the inner two tuff, and the centre quartz.
     */
    private void repulsorRings(Location c) { for (int ring = 1; ring <= 5; ring += 2) { int points = 12 + ring * 3; for (int i = 0; i < points; i++) { double a = Math.PI * 2 * i / points; paint(c, (int) Math.round(Math.cos(a) * ring), (int) Math.round(Math.sin(a) * ring), ring == 5 ? Material.CALCITE : Material.TUFF); } } paint(c, 0, 0, Material.QUARTZ_BLOCK); }
    /**
     * Fourteen fixed cells; indices 0, 4, 8 and 12 are slime and the rest moss.
     */
    private void poisonSpill(Location c) { int[][] pts = {{0,0},{1,0},{2,0},{-1,0},{0,1},{1,1},{-1,1},{0,-1},{1,-1},{2,-1},{-2,1},{-1,2},{0,2},{2,1}}; for (int i = 0; i < pts.length; i++) paint(c, pts[i][0], pts[i][1], i % 4 == 0 ? Material.SLIME_BLOCK : Material.MOSS_BLOCK); }
    /**
     * Sixteen soul soil cells, then coal at (-1, 1) and (1, 1), drawn last.
     */
    private void witherSkull(Location c) { for (int[] p : new int[][]{{-2,2},{-1,2},{0,2},{1,2},{2,2},{-2,1},{2,1},{-2,0},{-1,0},{1,0},{2,0},{-1,-1},{0,-1},{1,-1},{-1,-2},{1,-2}}) paint(c, p[0], p[1], Material.SOUL_SOIL); paint(c, -1, 1, Material.COAL_BLOCK); paint(c, 1, 1, Material.COAL_BLOCK); }
    /**
     * A moss outline of twelve cells, with pink petals set on top of four inner cells through
     * tempSet.
     */
    private void healingHeart(Location c) { for (int[] p : new int[][]{{-2,2},{-1,3},{0,2},{1,3},{2,2},{-3,1},{3,1},{-2,0},{2,0},{-1,-1},{1,-1},{0,-2}}) paint(c, p[0], p[1], Material.MOSS_BLOCK); for (int[] p : new int[][]{{-1,2},{1,2},{0,1},{0,0}}) { Block b = surfaceAt(c, p[0], p[1]); if (b != null) tempSet(b.getRelative(0,1,0), Material.PINK_PETALS); } }
    /**
     * Nether wart centre and four veins at fixed angles. Each vein is four cells long with a
     * sideways wobble of 0.7 sin(r) and a soul soil tip.
     */
    private void leechVeins(Location c) { paint(c, 0,0,Material.NETHER_WART_BLOCK); for (double a : new double[]{0.2,2.1,3.8,5.2}) for (int r = 1; r <= 4; r++) paint(c, (int) Math.round(Math.cos(a) * r + Math.sin(a) * Math.sin(r) * 0.7), (int) Math.round(Math.sin(a) * r - Math.cos(a) * Math.sin(r) * 0.7), r == 4 ? Material.SOUL_SOIL : Material.NETHER_WART_BLOCK); }
    /**
     * Eight plank spokes of length 3, then cobwebs on top at rings 1 to 3 along the same eight
     * directions. Rings 1 and 3 are turned 0.18 radians off the spokes.
     */
    private void webTrap(Location c) { for (int i = 0; i < 8; i++) line(c, Math.PI * i / 4, 1, 3, Material.PALE_OAK_PLANKS); for (int ring = 1; ring <= 3; ring++) for (int spoke = 0; spoke < 8; spoke++) { double a = Math.PI * spoke / 4 + (ring % 2 * 0.18); Block b = surfaceAt(c, (int) Math.round(Math.cos(a) * ring), (int) Math.round(Math.sin(a) * ring)); if (b != null) tempSet(b.getRelative(0,1,0), Material.COBWEB); } }
    /**
     * Seven cells across the arrow's path, at right angles to its heading. Java's remainder keeps
     * the sign, so -3 % 2 is -1. Cells -2, 0 and 2 are blue ice, and -3, -1, 1 and 3 packed ice.
     */
    private void iceRampartBase(Location c, Vector v) { double a = travelAngle(v) + Math.PI / 2; for (int i = -3; i <= 3; i++) paint(c, (int) Math.round(Math.cos(a) * i), (int) Math.round(Math.sin(a) * i), i % 2 == 0 ? Material.BLUE_ICE : Material.PACKED_ICE); }
    /**
     * Nine points on an arc of radius 2.3 from -1.2 to 1.2 radians. Each is painted and then
     * topped with a column of 1 to 4 blocks by i mod 4, and every third column is budding
     * amethyst.
     */
    private void crystalCrescent(Location c) { for (int i = 0; i < 9; i++) { double a = -1.2 + i * 0.3, r = 2.3; int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r); paint(c,x,z,Material.AMETHYST_BLOCK); Block top = surfaceAt(c,x,z); if (top != null) for (int h = 1; h <= 1 + i % 4; h++) tempSet(top.getRelative(0,h,0), i % 3 == 0 ? Material.BUDDING_AMETHYST : Material.AMETHYST_BLOCK); } }
    /**
     * A fault along X from -5 to 5, wobbling in Z by 1.25 sin(1.35 i). Multiples of 3, including
     * -3, are mud bricks, and the cells at -3 and 2 each get an extra deepslate cell one step
     * further out.
     */
    private void quakeFault(Location c) { for (int i = -5; i <= 5; i++) { int z = (int) Math.round(Math.sin(i * 1.35) * 1.25); paint(c,i,z,i % 3 == 0 ? Material.MUD_BRICKS : Material.TUFF); if (i == -3 || i == 2) paint(c,i,z + (i < 0 ? -1 : 1), Material.COBBLED_DEEPSLATE); } }
    /**
     * Spiral of 42 points with the radius growing from 0.5 to about 4.4; every sixth point is
     * sand.
     */
    private void tornadoSpiral(Location c) { for (int i = 0; i < 42; i++) { double a = i * 0.46, r = 0.5 + i * 0.095; paint(c,(int)Math.round(Math.cos(a)*r),(int)Math.round(Math.sin(a)*r),i%6==0 ? Material.SAND : Material.COARSE_DIRT); } }
    /**
     * Crescent of cells within radius 4 of the centre but farther than 2.8 from a point 1.6 blocks
     * toward +X, which bites out that side. Addition binds tighter than &, so the material tests
     * (dx + dz) & 2: a sum of 2 gives obsidian, a sum of 1 crying obsidian.
     */
    private void voidCrescent(Location c) { for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) { double d1 = Math.hypot(dx,dz), d2 = Math.hypot(dx - 1.6, dz); if (d1 < 4 && d2 > 2.8) paint(c,dx,dz,(dx + dz & 2)==0 ? Material.CRYING_OBSIDIAN : Material.OBSIDIAN); } }
    /**
     * Three arcs ahead of the impact at 1.4, 2.8 and 4.2 blocks along the heading. Each spans s
     * from -2w to 2w sideways in steps of 0.65 and paints only even s and the two ends; the
     * farthest arc is sculk.
     */
    private void sonicWaves(Location c, Vector v) { double a = travelAngle(v), side = a + Math.PI / 2; for (int wave = 1; wave <= 3; wave++) for (int s = -wave * 2; s <= wave * 2; s++) { double f = wave * 1.4, k = s * 0.65; int x = (int) Math.round(Math.cos(a) * f + Math.cos(side) * k), z = (int) Math.round(Math.sin(a) * f + Math.sin(side) * k); if (Math.abs(s) == wave * 2 || s % 2 == 0) paint(c,x,z,wave==3 ? Material.SCULK : Material.TUFF); } }
    /**
     * Glowstone centre with twelve rays every 30 degrees. Every third ray runs to 5 and the others
     * to 3; even rays are glowstone, odd ones calcite.
     */
    private void flashSunburst(Location c) { paint(c,0,0,Material.GLOWSTONE); for (int i = 0; i < 12; i++) line(c, Math.PI * i / 6, 1, i % 3 == 0 ? 5 : 3, i % 2 == 0 ? Material.GLOWSTONE : Material.CALCITE); }
    /**
     * Six cells running back along the reverse heading, shifted alternately 0.7 and 0.5 to
     * opposite sides; the two nearest the impact are blackstone.
     */
    private void smokeSootTrail(Location c, Vector v) { double back = travelAngle(v) + Math.PI; for (int i = 0; i <= 5; i++) paint(c,(int)Math.round(Math.cos(back)*i + Math.sin(back)*(i%2==0?0.7:-0.5)),(int)Math.round(Math.sin(back)*i - Math.cos(back)*(i%2==0?0.7:-0.5)),i<2?Material.BLACKSTONE:Material.COARSE_DIRT); }
    /**
     * Eleven fixed cells branching left and right; indices 0, 4 and 8 are copper blocks and the
     * rest cut copper.
     */
    private void chainBranches(Location c) { int[][] pts = {{0,0},{1,0},{2,1},{3,1},{4,2},{2,-1},{3,-2},{-1,0},{-2,-1},{-3,-1},{-3,-2}}; for (int i = 0; i < pts.length; i++) paint(c,pts[i][0],pts[i][1],i%4==0?Material.COPPER_BLOCK:Material.CUT_COPPER); }
    /**
     * A chevron of four rows along the heading whose two sides close in by 0.65 per row. Row 0
     * spreads 1.95 each way and row 3 has spread 0, so both sides meet on one emerald tip ahead of
     * the impact.
     */
    private void seekerChevron(Location c, Vector v) { double a = travelAngle(v); for (int row = 0; row < 4; row++) for (int sign : new int[]{-1,1}) { double spread = sign * (3 - row) * 0.65; paint(c,(int)Math.round(Math.cos(a)*row+Math.cos(a+Math.PI/2)*spread),(int)Math.round(Math.sin(a)*row+Math.sin(a+Math.PI/2)*spread),row==3?Material.EMERALD_BLOCK:Material.MOSS_BLOCK); } }
    /**
     * Nine cells along the heading, alternating 1.2 to either side. Since -3 % 2 is -1, odd
     * negative steps land on the same side as odd positive ones; the centre is slime.
     */
    private void ricochetZigzag(Location c, Vector v) { double a = travelAngle(v), side = a + Math.PI / 2; for (int i = -4; i <= 4; i++) { double off = (i % 2 == 0 ? 1 : -1) * 1.2; paint(c,(int)Math.round(Math.cos(a)*i+Math.cos(side)*off),(int)Math.round(Math.sin(a)*i+Math.sin(side)*off),i==0?Material.SLIME_BLOCK:Material.GREEN_CONCRETE); } }
    /**
     * Magma centre and five blackstone pocks at fixed offsets, each pock with coarse dirt on its
     * +X and +Z neighbours.
     */
    private void clusterPocks(Location c) { int[][] pts={{0,0},{3,1},{-3,1},{2,-3},{-2,-3},{0,4}}; for (int i=0;i<pts.length;i++){ int x=pts[i][0],z=pts[i][1]; paint(c,x,z,i==0?Material.MAGMA_BLOCK:Material.BLACKSTONE); if(i>0){ paint(c,x+1,z,Material.COARSE_DIRT); paint(c,x,z+1,Material.COARSE_DIRT); } } }
    /**
     * Redstone centre, a glowstone ring of radius 2 at 12 points, and a white concrete ring of
     * radius 4 at 20 points.
     */
    private void markBullseye(Location c) { paint(c,0,0,Material.REDSTONE_BLOCK); for (int ring : new int[]{2,4}) for(int i=0;i<(ring==2?12:20);i++){ double a=Math.PI*2*i/(ring==2?12:20); paint(c,(int)Math.round(Math.cos(a)*ring),(int)Math.round(Math.sin(a)*ring),ring==2?Material.GLOWSTONE:Material.WHITE_CONCRETE); } }
    /**
     * Five roots about 72 degrees (1.256 radians) apart from a start of 0.35. Each is four cells
     * long with a small zigzag and a soul soil tip.
     */
    private void necroticRoots(Location c) { paint(c,0,0,Material.SCULK); for (int r=0;r<5;r++){ double a=r*1.256+0.35; for(int i=1;i<=4;i++) paint(c,(int)Math.round(Math.cos(a)*i+Math.sin(a)*(i%2==0?0.5:-0.25)),(int)Math.round(Math.sin(a)*i-Math.cos(a)*(i%2==0?0.5:-0.25)),i==4?Material.SOUL_SOIL:Material.SCULK); } }
    /**
     * dx squared plus dz squared at most 5 keeps the 5 by 5 square minus its four corners, 21 gold
     * cells. Eight rays then run from 3 to 5, alternating magma and glowstone.
     */
    private void solarDisk(Location c) { for(int dx=-2;dx<=2;dx++)for(int dz=-2;dz<=2;dz++) if(dx*dx+dz*dz<=5) paint(c,dx,dz,Material.GOLD_BLOCK); for(int i=0;i<8;i++) line(c,Math.PI*i/4,3,5,i%2==0?Material.MAGMA_BLOCK:Material.GLOWSTONE); }
    /**
     * Cells within 4 of the centre and at least 3.1 from the point (1.7, -0.3) form a crescent.
     * (dx - dz) & 1 alternates packed ice and calcite like a checkerboard, and a sea lantern goes
     * at (-2, 0).
     */
    private void lunarCrescent(Location c) { for(int dx=-4;dx<=4;dx++)for(int dz=-4;dz<=4;dz++){ double d1=Math.hypot(dx,dz), d2=Math.hypot(dx-1.7,dz+0.3); if(d1<=4&&d2>=3.1) paint(c,dx,dz,(dx-dz&1)==0?Material.PACKED_ICE:Material.CALCITE); } paint(c,-2,0,Material.SEA_LANTERN); }
    /**
     * Moss centre and five petals 72 degrees apart, each three cells long, with pink petals placed
     * on top of every petal cell.
     */
    private void blossomFlower(Location c) { paint(c,0,0,Material.MOSS_BLOCK); for(int p=0;p<5;p++){ double a=p*Math.PI*2/5; for(double r=1;r<=3;r+=1){ int x=(int)Math.round(Math.cos(a)*r), z=(int)Math.round(Math.sin(a)*r); paint(c,x,z,Material.MOSS_BLOCK); Block b=surfaceAt(c,x,z); if(b!=null) tempSet(b.getRelative(0,1,0),Material.PINK_PETALS); } } }
    /**
     * Traces the closed outline through the eight listed corners. Each edge takes as many steps as
     * its larger axis difference, and the interpolated points are rounded. From (0, -3) to (2, -2)
     * that is 2 steps, and the middle point (1, -2.5) rounds to (1, -2) because Math.round rounds
     * halves up. The centre is a honey block.
     */
    private void honeyHex(Location c) { int[][] corners={{0,-3},{2,-2},{3,0},{2,2},{0,3},{-2,2},{-3,0},{-2,-2}}; for(int i=0;i<corners.length;i++){ int[]a=corners[i],b=corners[(i+1)%corners.length]; int steps=Math.max(Math.abs(b[0]-a[0]),Math.abs(b[1]-a[1])); for(int s=0;s<=steps;s++) paint(c,(int)Math.round(a[0]+(b[0]-a[0])*((double)s/steps)),(int)Math.round(a[1]+(b[1]-a[1])*((double)s/steps)),Material.HONEYCOMB_BLOCK); } paint(c,0,0,Material.HONEY_BLOCK); }
    /**
     * Three parallel claws 1.45 apart, each six cells long along the heading and drifting 0.12
     * sideways per cell; the last two cells of each claw are magma.
     */
    private void berserkClaws(Location c, Vector v) { double a=travelAngle(v), side=a+Math.PI/2; for(int claw=-1;claw<=1;claw++) for(int r=0;r<6;r++){ double off=claw*1.45+r*0.12; paint(c,(int)Math.round(Math.cos(a)*r+Math.cos(side)*off),(int)Math.round(Math.sin(a)*r+Math.sin(side)*off),r>3?Material.MAGMA_BLOCK:Material.NETHERRACK); } }
    /**
     * Six cells trailing behind the impact and swaying sideways by 1.6 sin(0.9 i). Even cells are
     * soul soil with soul fire set above them.
     */
    private void phantomTrail(Location c, Vector v) { double back=travelAngle(v)+Math.PI; for(int i=0;i<6;i++){ double side=Math.sin(i*0.9)*1.6; int x=(int)Math.round(Math.cos(back)*i+Math.cos(back+Math.PI/2)*side), z=(int)Math.round(Math.sin(back)*i+Math.sin(back+Math.PI/2)*side); paint(c,x,z,i%2==0?Material.SOUL_SOIL:Material.PALE_MOSS_BLOCK); Block b=surfaceAt(c,x,z); if(b!=null&&i%2==0) tempSet(b.getRelative(0,1,0),Material.SOUL_FIRE); } }
    /**
     * A radius-3 arc, rotated by the heading, from t 0.35 to about 4.43 radians (1.3 pi of arc)
     * over 15 points. Both ends are copper.
     */
    private void magneticHorseshoe(Location c, Vector v) { double a=travelAngle(v); for(int i=0;i<=14;i++){ double t=0.35+i*(Math.PI*1.3/14), px=Math.cos(t)*3.0, pz=Math.sin(t)*3.0; int x=(int)Math.round(Math.cos(a)*px - Math.sin(a)*pz), z=(int)Math.round(Math.sin(a)*px + Math.cos(a)*pz); paint(c,x,z,i==0||i==14?Material.COPPER_BLOCK:Material.IRON_BLOCK); } }
    /**
     * Eleven cells with a sine sway. A pillar then marks the unswayed cell at +5, beside the head.
     */
    private void dragonSerpent(Location c, Vector v) { double a=travelAngle(v), side=a+Math.PI/2; for(int i=-5;i<=5;i++){ double off=Math.sin(i*0.85)*1.7; paint(c,(int)Math.round(Math.cos(a)*i+Math.cos(side)*off),(int)Math.round(Math.sin(a)*i+Math.sin(side)*off),i%3==0?Material.PURPUR_BLOCK:Material.END_STONE); } paint(c,(int)Math.round(Math.cos(a)*5),(int)Math.round(Math.sin(a)*5),Material.PURPUR_PILLAR); }
    /**
     * The spine runs along Z from -4 to 4: at angle pi/2 the cosine rounds to 0, so each step is
     * (0, r), with r negative for the first half. Ribs at z = -3, -1, 1 and 3 extend three cells
     * to each side. The outer cell of each rib shifts one further from the centre in Z and becomes
     * a sculk catalyst.
     */
    private void wardenRibs(Location c) { line(c, Math.PI/2, -4, 4, Material.SCULK); for(int i=-3;i<=3;i+=2)for(int side:new int[]{-1,1})for(int r=1;r<=3;r++) paint(c,side*r,i+(r==3?(i<0?-1:1):0),r==3?Material.SCULK_CATALYST:Material.SCULK); }
    /**
     * Six concrete rays 60 degrees apart, offset 0.17 radians, with lengths 3, 4, 5, 3, 4, 5. From
     * each tip a two-cell branch turns 0.8 radians and takes the next colour, wrapping from purple
     * back to red.
     */
    private void prismaticFracture(Location c) { Material[] colors={Material.RED_CONCRETE,Material.ORANGE_CONCRETE,Material.YELLOW_CONCRETE,Material.LIME_CONCRETE,Material.LIGHT_BLUE_CONCRETE,Material.PURPLE_CONCRETE}; for(int i=0;i<colors.length;i++){ double a=i*Math.PI/3+0.17; line(c,a,0,3+i%3,colors[i]); line(c.clone().add(Math.cos(a)*(3+i%3),0,Math.sin(a)*(3+i%3)),a+0.8,1,2,colors[(i+1)%colors.length]); } }

    /**
     * Hands the block, material and tempDurationTicks to terrain.fillAir; nothing happens while no
     * helper exists.
     */
    private void tempSet(Block block, Material material) { if (terrain != null) terrain.fillAir(block, material, tempDurationTicks); }
    /**
     * Visits the cells inside a sphere from the bottom layer up and passes air cells to tempSet
     * until limit blocks are placed; cells that are not air are skipped. With sparse set, a
     * candidate is kept only when a random draw is at most 0.45, so the limit favours the lower
     * layers.
     */
    private void tempSphere(Location center, Material material, int radius, int limit, boolean sparse) { int placed = 0; for (int y=-radius;y<=radius;y++) for(int x=-radius;x<=radius;x++) for(int z=-radius;z<=radius;z++){ if(x*x+y*y+z*z>radius*radius) continue; if(sparse && ThreadLocalRandom.current().nextDouble()>0.45) continue; Block b=center.clone().add(x,y,z).getBlock(); if(!b.getType().isAir()) continue; tempSet(b,material); placed++; if(placed>=limit) return; } }
    /**
     * Builds a wall perpendicular to the horizontal velocity: (-vz, 0, vx) is the heading turned
     * 90 degrees, or the X axis if the arrow was barely moving sideways. Integer division makes
     * width 5 give offsets -2..2, and rows rise from the impact height for height blocks.
     */
    private void tempWall(Location center, Vector velocity, Material material, int width, int height) { Vector side = new Vector(-velocity.getZ(), 0, velocity.getX()); if(side.lengthSquared()<0.01) side=new Vector(1,0,0); side.normalize(); for(int x=-width/2;x<=width/2;x++) for(int y=0;y<height;y++) tempSet(center.clone().add(side.clone().multiply(x)).add(0,y,0).getBlock(), material); }
    /**
     * Seven spikes around the centre at alternating radii 1.3 and 2.5, with heights 2, 3, 4
     * repeating by i mod 3.
     */
    private void tempSpikes(Location center, Material material) { for(int i=0;i<7;i++){ double a=Math.PI*2*i/7, r=1.3+(i%2)*1.2; Location base=center.clone().add(Math.cos(a)*r,0,Math.sin(a)*r); int h=2+i%3; for(int y=0;y<h;y++) tempSet(base.clone().add(0,y,0).getBlock(), material); } }

    /**
     * The survival crafting path: right-clicking a fletching table with the main hand while
     * holding a plain, untyped arrow turns one arrow into a random type.
     */
    @EventHandler(ignoreCancelled = true)
    public void onFletchingTable(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null || event.getClickedBlock().getType() != Material.FLETCHING_TABLE) return;
        ItemStack held = event.getItem();
        if (held == null || held.getType() != Material.ARROW || typeOf(held) != null) return;
        // Cancelled so the table's own interaction does not run as well.
        event.setCancelled(true);
        Player player = event.getPlayer();
        // Creative players keep their arrow. Otherwise one is taken, and a last arrow is cleared
        // from the main hand instead of being set to amount 0.
        if (!player.getGameMode().equals(GameMode.CREATIVE)) {
            if (held.getAmount() <= 1) player.getInventory().setItemInMainHand(null);
            else held.setAmount(held.getAmount() - 1);
        }
        // Every type is equally likely.
        ArrowType type = ArrowType.values()[ThreadLocalRandom.current().nextInt(ArrowType.values().length)];
        // If the inventory is full, the new arrow drops at the player's feet.
        giveOrDrop(player, makeArrow(type, 1));
        // Effects centre on top of the clicked table.
        Location fx = event.getClickedBlock().getLocation().add(0.5, 0.85, 0.5);
        World world = fx.getWorld();
        world.playSound(fx, Sound.ENTITY_VILLAGER_WORK_FLETCHER, 1.0f, 0.92f);
        world.spawnParticle(Particle.CRIT, fx, 18, 0.28, 0.16, 0.28, 0.09);
        // A second layer of sound and particles three ticks later, skipped if the chunk unloaded.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (!world.isChunkLoaded(fx.getBlockX() >> 4, fx.getBlockZ() >> 4)) return;
            world.playSound(fx, Sound.ENTITY_ARROW_HIT_PLAYER, 0.8f, 1.35f);
            world.playSound(fx, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.7f, 1.8f);
            world.spawnParticle(Particle.END_ROD, fx, 12, 0.22, 0.18, 0.22, 0.035);
        }, 3L);
        player.sendActionBar(type.color + "" + ChatColor.BOLD + type.display + " Arrow" + ChatColor.GRAY + "  •  " + type.lore);
    }

    /**
     * Locks any inventory view titled with the menu title: every click is cancelled, and clicking
     * a typed arrow only prints its description and how to craft it. Because matching goes by
     * title, another inventory with the same title is locked as well.
     */
    @EventHandler public void onInventoryClick(InventoryClickEvent event) { if (!event.getView().getTitle().equals(ChatColor.DARK_GREEN + "Fletching Arrows")) return; event.setCancelled(true); if (!(event.getWhoClicked() instanceof Player player)) return; ArrowType type = typeOf(event.getCurrentItem()); if (type != null) player.sendMessage(type.color + type.display + ChatColor.GRAY + ": " + type.lore + ChatColor.DARK_GRAY + " | Survival: right-click a Fletching Table with a normal Arrow."); }

    /**
     * Builds a new 54-slot display inventory each time, with one arrow per type in enum order from
     * slot 0; its title is what onInventoryClick matches.
     */
    private void openMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_GREEN + "Fletching Arrows");
        int slot = 0;
        for (ArrowType type : ArrowType.values()) inv.setItem(slot++, makeArrow(type, 1));
        player.openInventory(inv);
    }

    /**
     * Title-cases an enum-style name, so ICE_WALL becomes Ice Wall.
     */
    private String pretty(String input) { String[] parts = input.toLowerCase(Locale.ROOT).split("_"); StringBuilder out = new StringBuilder(); for (String part : parts) out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(" "); return out.toString().trim(); }
    /**
     * addItem returns the stacks that did not fit, and each is dropped naturally at the player's
     * location.
     */
    private void giveOrDrop(Player player, ItemStack item) { for (ItemStack rest : player.getInventory().addItem(item).values()) player.getWorld().dropItemNaturally(player.getLocation(), rest); }

    /**
     * Every path returns true, so Bukkit never prints the descriptor's usage text and the sender
     * sees only this method's own messages.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments, or menu, opens the display inventory; a sender that is not a player gets a
        // refusal.
        if (args.length == 0 || args[0].equalsIgnoreCase("menu")) { if (sender instanceof Player player) openMenu(player); else sender.sendMessage("Players only."); return true; }
        // reload rereads config.yml from disk and then both settings, so later hurt calls,
        // explosions and terrain changes use the new values.
        if (args[0].equalsIgnoreCase("reload")) { if (!sender.hasPermission("fletchingarrows.admin")) return noPerm(sender); reloadConfig(); reloadSettings(); sender.sendMessage(ChatColor.GREEN + "Fletching Arrows reloaded."); return true; }
        if (args[0].equalsIgnoreCase("give")) {
            if (!sender.hasPermission("fletchingarrows.admin")) return noPerm(sender);
            if (args.length < 3) { sender.sendMessage("/arrows give <player> <type|all> [amount]"); return true; }
            Player target = Bukkit.getPlayer(args[1]); if (target == null) { sender.sendMessage(ChatColor.RED + "Player not found."); return true; }
            // The amount is clamped to 1..64, so 200 gives 64; text that is not a number leaves it
            // at 1 without an error.
            int amount = 1; if (args.length >= 4) try { amount = Math.max(1, Math.min(64, Integer.parseInt(args[3]))); } catch (NumberFormatException ignored) {}
            // all gives the target the chosen amount of every type.
            if (args[2].equalsIgnoreCase("all")) { for (ArrowType type : ArrowType.values()) giveOrDrop(target, makeArrow(type, amount)); sender.sendMessage(ChatColor.GREEN + "Gave all arrow types to " + target.getName() + "."); return true; }
            // The name is resolved by ArrowType.from; a null result is reported as unknown and
            // nothing is given.
            ArrowType type = ArrowType.from(args[2]); if (type == null) { sender.sendMessage(ChatColor.RED + "Unknown arrow type."); return true; }
            giveOrDrop(target, makeArrow(type, amount)); sender.sendMessage(ChatColor.GREEN + "Gave " + amount + " " + type.display + " Arrow(s)."); return true;
        }
        sender.sendMessage(ChatColor.YELLOW + "/arrows [menu] | /arrows give <player> <type|all> [amount] | /arrows reload"); return true;
    }
    /**
     * Returns true so that callers can write return noPerm(sender).
     */
    private boolean noPerm(CommandSender sender) { sender.sendMessage(ChatColor.RED + "You do not have permission."); return true; }
    /**
     * Suggests subcommands for the first word, online player names for the second word of give,
     * and all plus lower-case type names for its third; other positions get an empty list.
     */
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { if (args.length == 1) return filter(List.of("menu", "give", "reload"), args[0]); if (args.length == 2 && args[0].equalsIgnoreCase("give")) return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]); if (args.length == 3 && args[0].equalsIgnoreCase("give")) { List<String> vals = new ArrayList<>(); vals.add("all"); for (ArrowType t : ArrowType.values()) vals.add(t.name().toLowerCase(Locale.ROOT)); return filter(vals, args[2]); } return List.of(); }
    /**
     * Case-insensitive prefix match of token against values; an empty token keeps every value.
     */
    private List<String> filter(List<String> values, String token) { String t = token.toLowerCase(Locale.ROOT); return values.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(t)).toList(); }
}
