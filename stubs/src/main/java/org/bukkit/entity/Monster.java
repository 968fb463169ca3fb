// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.entity;

import org.bukkit.Location;

/** A hostile mob, such as a zombie. */
public class Monster extends LivingEntity {
    public Monster(String name, Location location, double maxHealth, double eyeHeight) { super(name, location, maxHealth, eyeHeight); }
}
