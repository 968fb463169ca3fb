/*
 * Checks the /arrows menu and clicks inside it. Opening the menu gives a 54-slot inventory with
 * one arrow of each type in enum order. Clicks in the menu must be cancelled so nothing is taken
 * out, and a click on an arrow sends the player a description, while clicks in the player's own
 * inventory go through.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 and 3: the arrow menu and clicks in it. */
class MenuTest {
    @TempDir File dir;
    ServerHarness h;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        h = new ServerHarness(dir);
        alex = h.join("Alex", false);
    }

    @Test
    void menuHoldsOneOfEachArrowForPlayersAndTheConsoleIsTurnedAway() {
        h.server.dispatch(alex, "arrows");
        assertEquals(ChatColor.DARK_GREEN + "Fletching Arrows", alex.getOpenInventory().getTitle());
        Inventory menu = alex.getOpenInventory().getTopInventory();
        assertEquals(54, menu.getSize());
        List<String> tags = new ArrayList<>();
        for (int slot = 0; slot < 54; slot++) tags.add(ServerHarness.tag(menu.getItem(slot)));
        List<String> expected = new ArrayList<>();
        for (ArrowType type : ArrowType.values()) expected.add(type.name());
        assertEquals(expected, tags.subList(0, 36));
        // Slots 36 to 53 stay empty after the 36 types.
        assertTrue(tags.subList(36, 54).stream().allMatch(tag -> tag == null));

        h.printed();
        // The console has no inventory, so it gets a refusal instead of a menu.
        h.console("arrows menu");
        assertEquals("Players only.", h.printed().strip());
    }

    @Test
    void menuClicksAreCancelledAndDescribeTheArrowWhileOtherInventoriesAreUntouched() {
        alex.getInventory().setItem(4, ServerHarness.plainArrows(3));
        // With no menu open the click is not cancelled, and the stack leaves slot 4.
        assertFalse(h.server.click(alex, 4).isCancelled());
        assertNull(alex.getInventory().getItem(4));

        h.server.dispatch(alex, "arrows menu");
        // Slot 1 holds the second type, which is Frost.
        assertTrue(h.server.click(alex, 1).isCancelled());
        assertNotNull(alex.getOpenInventory().getTopInventory().getItem(1));
        assertEquals(List.of(ChatColor.AQUA + "Frost" + ChatColor.GRAY + ": Freezes and slows targets" + ChatColor.DARK_GRAY
                + " | Survival: right-click a Fletching Table with a normal Arrow."), alex.getMessages());
        // Clicking an empty menu slot is also cancelled but sends no message.
        assertTrue(h.server.click(alex, 50).isCancelled());
        assertEquals(1, alex.getMessages().size());
    }
}
