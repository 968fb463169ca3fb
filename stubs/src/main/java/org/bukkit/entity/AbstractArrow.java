// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** An arrow flies until it hits; in a block it sticks, with no velocity. */
public class AbstractArrow extends Projectile {
    public enum PickupStatus { ALLOWED, DISALLOWED }

    private boolean inBlock;
    private PickupStatus pickupStatus = PickupStatus.ALLOWED;
    private ItemStack item = new ItemStack(Material.ARROW);

    public AbstractArrow(Location location) { super("Arrow", location); }

    public boolean isInBlock() { return inBlock; }
    public void stick() { inBlock = true; setVelocity(new Vector(0, 0, 0)); }
    public void setPickupStatus(PickupStatus status) { pickupStatus = status; }
    public ItemStack getItemStack() { return item.clone(); }
    public void setItemStack(ItemStack item) { this.item = item.clone(); }
}
