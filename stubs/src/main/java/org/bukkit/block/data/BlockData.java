// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.Material;

/** A block's state; in this flat stand-in only its material. */
public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }

    /** "minecraft:" and the lower-case name, which Bukkit.createBlockData reads back. */
    public String getAsString(boolean hideUnspecified) { return "minecraft:" + material.name().toLowerCase(Locale.ROOT); }

    @Override public BlockData clone() { return new BlockData(material); }
}
