/*
 * Checks that temporary terrain painted by impacts is reverted, by a timer, on disable and on the
 * next start after a crash. Each test builds its own harness in the shared temporary folder, and
 * the crash test builds a second one in the same folder so it finds the journal the first one
 * left. Only natural ground is painted, the first original block is kept when a block is painted
 * twice, and blocks changed by something else are not reverted.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 11: temporary terrain reverts by itself, and after a crash on the next start. */
class TerrainTest {
    @TempDir File dir;

    @Test
    void paintedBlocksRevertAfterTheDurationOfAtLeastTwentyTicks() throws Exception {
        // A configured duration of 1 tick is below the minimum, so revert waits at least 20 ticks.
        ServerHarness h = new ServerHarness(dir, "temporary-terrain-duration-ticks: 1\n");
        h.shootDown(h.join("Alex", false), "inferno", 8, 0);
        assertEquals(Material.MAGMA_BLOCK, h.type(8, 64, 0));
        assertEquals(Material.FIRE, h.type(12, 65, 0));
        long start = System.currentTimeMillis();
        // Ticks about every 20 ms with a 3 second limit, faster than a server's 50 ms tick.
        while (h.type(8, 64, 0) != Material.GRASS_BLOCK && System.currentTimeMillis() - start < 3000) {
            h.server.tick();
            Thread.sleep(20);
        }
        long took = System.currentTimeMillis() - start;
        assertEquals(Material.GRASS_BLOCK, h.type(8, 64, 0));
        // At least 900 ms means the wait follows wall-clock time for 20 ticks at 50 ms each, not
        // the count of harness ticks.
        assertTrue(took >= 900, "reverted after " + took + " ms");
        assertEquals(Material.GRASS_BLOCK, h.type(12, 64, 0));
        assertEquals(Material.AIR, h.type(12, 65, 0));
        // One more tick lets the now empty journal be deleted.
        h.server.tick();
        assertFalse(h.dataFile("pending-terrain.bin").exists());
    }

    @Test
    void onlyNaturalGroundIsRepaintedTheFirstOriginalIsKeptAndChangedBlocksAreLeftAlone() throws Exception {
        ServerHarness h = new ServerHarness(dir);
        Player alex = h.join("Alex", false);
        // A spawner and planks are not natural ground, so neither impact may repaint them.
        h.world.getBlockAt(9, 64, 1).setType(Material.SPAWNER, false);
        h.world.getBlockAt(7, 64, 0).setType(Material.PALE_OAK_PLANKS, false);
        h.shootDown(alex, "tornado", 8, 0);
        assertEquals(Material.COARSE_DIRT, h.type(9, 64, 0));
        h.shootDown(alex, "inferno", 8, 0);
        // Inferno repaints the block tornado already painted.
        assertEquals(Material.BLACKSTONE, h.type(9, 64, 0));
        assertEquals(Material.SPAWNER, h.type(9, 64, 1));
        assertEquals(Material.PALE_OAK_PLANKS, h.type(7, 64, 0));
        // Changed after painting, so the revert must leave this block alone.
        h.world.getBlockAt(8, 64, 0).setType(Material.STONE, false);

        h.server.disable(h.plugin);
        // The revert restores the first original, grass, not the coarse dirt of the first impact.
        assertEquals(Material.GRASS_BLOCK, h.type(9, 64, 0));
        assertEquals(Material.STONE, h.type(8, 64, 0));
        assertEquals(Material.SPAWNER, h.type(9, 64, 1));
    }

    @Test
    void journalLeftByACrashIsRevertedOnTheNextStart() throws Exception {
        // This harness is never disabled, so its journal stays behind as after a crash.
        ServerHarness before = new ServerHarness(dir);
        before.shootDown(before.join("Alex", false), "inferno", 8, 0);
        assertEquals(Material.FIRE, before.type(8, 65, 4));
        before.world.getBlockAt(12, 64, 0).setType(Material.STONE, false);
        // 100 ticks are fewer than the revert needs, so the blocks are still painted when the
        // journal is checked.
        before.server.tick(100);
        assertTrue(before.dataFile("pending-terrain.bin").isFile());

        // A second harness in the same folder finds the journal when it is enabled.
        ServerHarness after = new ServerHarness(dir);
        assertEquals(Material.GRASS_BLOCK, after.type(8, 64, 0));
        assertEquals(Material.AIR, after.type(8, 65, 4));
        // Stone placed after the painting is kept, not reverted.
        assertEquals(Material.STONE, after.type(12, 64, 0));
        assertTrue(after.log.stream().anyMatch(line -> line.matches("Recovered \\d+ temporary terrain blocks from the previous session.")));
        assertFalse(after.dataFile("pending-terrain.bin").exists());
    }

    @Test
    void corruptOrWrongVersionJournalIsReportedAndDeleted() throws Exception {
        // Each malformed journal is written into the same folder before a fresh harness is
        // enabled.
        for (byte[] journal : new byte[][] {{0, 0, 0, 2, 0, 0, 0, 0}, {0, 0, 0, 1, 0, 0, 0, 5, 1}}) {
            ServerHarness h = new ServerHarness(dir, journal);
            assertTrue(h.log.stream().anyMatch(line -> line.startsWith("Could not fully recover temporary terrain")), h.log.toString());
            // The unreadable journal is deleted after the report, so it is not read again on the
            // next start.
            assertFalse(h.dataFile("pending-terrain.bin").exists());
        }
    }
}
