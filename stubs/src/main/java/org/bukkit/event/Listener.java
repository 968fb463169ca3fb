// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.event;

/** A class whose @EventHandler methods are registered with the plug-in manager. */
public interface Listener {
}
