// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** One position in a world; its type is read from and written to the world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.getTypeAt(x, y, z); }
    public void setType(Material type, boolean applyPhysics) { world.setTypeAt(x, y, z, type); }
    public BlockData getBlockData() { return getType().createBlockData(); }
    public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial(), applyPhysics); }
    public BlockState getState(boolean useSnapshot) { Material type = getType(); return () -> type; }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
