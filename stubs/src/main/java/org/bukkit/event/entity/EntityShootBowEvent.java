// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A bow shot: the ammunition used and the projectile that will fly unless the event is cancelled. */
public class EntityShootBowEvent extends Event implements Cancellable {
    private final ItemStack consumable;
    private final Entity projectile;
    private boolean cancelled;

    public EntityShootBowEvent(ItemStack consumable, Entity projectile) {
        this.consumable = consumable;
        this.projectile = projectile;
    }

    public ItemStack getConsumable() { return consumable; }
    public Entity getProjectile() { return projectile; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
