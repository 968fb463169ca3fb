// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/** A living entity has health and potion effects; at 0 health it dies and, unless it is a player, leaves the world. */
public class LivingEntity extends Entity implements ProjectileSource {
    private final double maxHealth, eyeHeight;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health;

    public LivingEntity(String name, Location location, double maxHealth, double eyeHeight) {
        super(name, location);
        this.maxHealth = maxHealth;
        this.eyeHeight = eyeHeight;
        this.health = maxHealth;
    }

    public double getHealth() { return health; }
    public double getMaxHealth() { return maxHealth; }
    public void damage(double amount) { setHealth(Math.max(0, health - amount)); }
    public void setHealth(double health) {
        this.health = health;
        if (health <= 0 && !(this instanceof Player)) remove();
    }
    @Override public boolean isDead() { return super.isDead() || health <= 0; }
    public Location getEyeLocation() { return getLocation().add(0, eyeHeight, 0); }

    /** True when the point lies within 0.6 blocks of the body's axis, from the feet up to the eyes. */
    public boolean contains(Location p) {
        double y = Math.max(getY(), Math.min(getY() + eyeHeight, p.getY()));
        return Math.pow(p.getX() - getX(), 2) + Math.pow(p.getY() - y, 2) + Math.pow(p.getZ() - getZ(), 2) <= 0.36;
    }

    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    /** Each effect loses a tick and ends at 0. */
    public void tickEffects() {
        effects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }
}
