package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: load, enable, disable. */
class LifecycleTest {
    @TempDir File dir;

    @Test
    void enableWritesConfigAndAnswersCommandsAndDisableRevertsTerrainAndStopsTasks() throws Exception {
        ServerHarness h = new ServerHarness(dir);
        assertTrue(h.dataFile("config.yml").isFile());
        h.printed();
        h.console("arrows nothing");
        assertTrue(h.printed().contains("/arrows [menu] | /arrows give"));

        Player alex = h.join("Alex", true);
        Arrow arrow = h.fly(h.shoot(alex, "inferno", 6.5, 64.9, 0.5));
        int x = arrow.getLocation().getBlockX(), z = arrow.getLocation().getBlockZ();
        assertEquals(Material.MAGMA_BLOCK, h.type(x, 64, z));
        h.server.tick();
        assertTrue(h.dataFile("pending-terrain.bin").isFile());

        h.server.disable(h.plugin);
        assertEquals(Material.GRASS_BLOCK, h.type(x, 64, z));
        assertFalse(h.dataFile("pending-terrain.bin").exists());
        assertEquals(0, h.server.getScheduler().pendingTasks(h.plugin));
    }
}
