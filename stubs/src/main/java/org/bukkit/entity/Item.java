// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in the world. */
public class Item extends Entity {
    private final ItemStack item;

    public Item(Location location, ItemStack item) {
        super("Item", location);
        this.item = item;
    }

    public ItemStack getItemStack() { return item; }
}
