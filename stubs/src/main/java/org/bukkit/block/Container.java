// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.block;

/** A block state with an inventory (chest, barrel, ...); the flat stand-in world holds none. */
public interface Container extends BlockState {
}
