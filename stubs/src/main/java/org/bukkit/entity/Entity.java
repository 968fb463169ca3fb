// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** An entity enters its world when it is made and leaves it on remove(). */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks, freezeTicks;
    private boolean removed;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location.clone();
        location.getWorld().addEntity(this);
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public double getX() { return location.getX(); }
    public double getY() { return location.getY(); }
    public double getZ() { return location.getZ(); }
    /**
     * Every move succeeds and returns true in this stub, whereas Bukkit can refuse a teleport and
     * return false, for example when the entity carries passengers.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public int getFreezeTicks() { return freezeTicks; }
    public void setFreezeTicks(int ticks) { freezeTicks = ticks; }
    public void remove() { removed = true; getWorld().removeEntity(this); }
    public boolean isDead() { return removed; }
    public boolean isValid() { return !isDead(); }
}
