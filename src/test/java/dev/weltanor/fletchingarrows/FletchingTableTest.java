/*
 * Checks turning plain arrows into random typed arrows by using a fletching table. Setup places a
 * fletching table at 2, 65, 0 and joins a survival player. h.server.use simulates a right-click on
 * a block and returns the event, so cancellation can be asserted. The resulting type is random, so
 * the tests read it back from the item's tag instead of expecting a fixed one.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: a plain arrow right-clicked on a fletching table becomes a random typed arrow. */
class FletchingTableTest {
    @TempDir File dir;
    ServerHarness h;
    Player alex;
    Block table;

    @BeforeEach
    void start() throws Exception {
        h = new ServerHarness(dir);
        alex = h.join("Alex", false);
        table = h.world.getBlockAt(2, 65, 0);
        // false skips physics updates when the block is placed.
        table.setType(Material.FLETCHING_TABLE, false);
    }

    private ItemStack slot(int index) { return alex.getInventory().getItem(index); }

    @Test
    void tableTakesOnePlainArrowAndGivesATypedOne() {
        alex.getInventory().setItem(0, ServerHarness.plainArrows(3));
        // A cancelled event means the table's own behavior is suppressed in favor of the
        // conversion.
        assertTrue(h.server.use(alex, table).isCancelled());
        // Exactly one of the three plain arrows is used up.
        assertEquals(2, slot(0).getAmount());
        assertNull(ServerHarness.tag(slot(0)));
        // valueOf throws on a tag that names no type, so this line also checks that the tag is
        // valid.
        ArrowType type = ArrowType.valueOf(ServerHarness.tag(slot(1)));
        assertEquals(1, slot(1).getAmount());
        assertTrue(alex.getActionBar().contains(type.display + " Arrow"));
        // The fletcher sound plays at once, while the chime checked below only plays after a few
        // ticks.
        assertEquals(1, h.effects("sound ENTITY_VILLAGER_WORK_FLETCHER"));
        h.server.tick(3);
        assertEquals(1, h.effects("sound BLOCK_AMETHYST_BLOCK_CHIME"));
    }

    @Test
    void lastArrowEmptiesTheHandCreativeKeepsItAndAFullInventoryDropsTheResult() {
        alex.getInventory().setItem(0, ServerHarness.plainArrows(1));
        h.server.use(alex, table);
        // With its last plain arrow used, the typed arrow takes over slot 0 instead of going into
        // slot 1.
        assertNotNull(ServerHarness.tag(slot(0)));
        assertNull(slot(1));

        // In creative mode the plain arrow is not used up, as the amount of 1 below shows.
        Player maker = h.server.join("Maker", false, GameMode.CREATIVE);
        maker.getInventory().setItem(0, ServerHarness.plainArrows(1));
        // Filling slots 1 to 35 leaves no room, so the typed arrow must be dropped into the world.
        for (int i = 1; i < 36; i++) maker.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        h.server.use(maker, table);
        assertEquals(1, maker.getInventory().getItem(0).getAmount());
        Item dropped = (Item) h.world.getEntities().stream().filter(Item.class::isInstance).findFirst().orElseThrow();
        assertNotNull(ServerHarness.tag(dropped.getItemStack()));
    }

    @Test
    void typedArrowsAndOtherBlocksAreLeftAlone() {
        // Puts two FROST arrows into the empty slot 0.
        h.console("arrows give Alex frost 2");
        // A typed arrow is not converted: the event is not cancelled and the stack stays
        // unchanged.
        assertFalse(h.server.use(alex, table).isCancelled());
        assertEquals(2, slot(0).getAmount());
        assertEquals("FROST", ServerHarness.tag(slot(0)));

        alex.getInventory().setItem(0, ServerHarness.plainArrows(2));
        // Using any block other than the fletching table leaves plain arrows untouched.
        assertFalse(h.server.use(alex, h.world.getBlockAt(3, 64, 0)).isCancelled());
        assertEquals(2, slot(0).getAmount());
        assertNull(slot(1));
    }
}
