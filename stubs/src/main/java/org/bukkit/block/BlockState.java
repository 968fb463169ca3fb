// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.block;

import org.bukkit.Material;

/** A snapshot of a block. */
public interface BlockState {
    Material getType();
}
