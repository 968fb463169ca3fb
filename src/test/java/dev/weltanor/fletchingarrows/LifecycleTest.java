/*
 * Runs the plug-in through enable, a command, painted terrain and disable in one test. Enabling
 * must write config.yml and log the count of arrow types. Painted ground must be journaled after a
 * tick, and disabling must revert it, delete the journal and leave no scheduled tasks.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: load, enable, disable. */
class LifecycleTest {
    @TempDir File dir;

    @Test
    void enableWritesConfigAndAnswersCommandsAndDisableRevertsTerrainAndStopsTasks() throws Exception {
        ServerHarness h = new ServerHarness(dir);
        // No config was given, so enable must write the default file.
        assertTrue(h.dataFile("config.yml").isFile());
        // The harness's log handler collects plug-in log messages into h.log.
        assertTrue(h.log.contains("Fletching Arrows enabled with 36 arrow types."));
        h.printed();
        // An unknown subcommand answers with the usage text.
        h.console("arrows nothing");
        assertTrue(h.printed().contains("/arrows [menu] | /arrows give"));

        h.shootDown(h.join("Alex", false), "inferno", 8, 0);
        assertEquals(Material.MAGMA_BLOCK, h.type(8, 64, 0));
        // One tick lets the pending terrain be written to the journal file.
        h.server.tick();
        assertTrue(h.dataFile("pending-terrain.bin").isFile());

        h.server.disable(h.plugin);
        // The grass comes back on disable, without waiting for the revert timer.
        assertEquals(Material.GRASS_BLOCK, h.type(8, 64, 0));
        assertFalse(h.dataFile("pending-terrain.bin").exists());
        assertEquals(0, h.server.getScheduler().pendingTasks(h.plugin));
    }
}
