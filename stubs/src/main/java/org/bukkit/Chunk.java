// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit;

/** A 16 by 16 column of blocks; the stand-in world keeps every chunk loaded. */
public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean isLoaded() { return world.isChunkLoaded(x, z); }
}
