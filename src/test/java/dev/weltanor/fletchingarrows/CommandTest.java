/*
 * Checks the /arrows give and reload subcommands and tab completion, all run through
 * ServerHarness. Each test starts a fresh harness in its own temporary folder, joins one
 * non-operator survival player and drains the server output, so later printed() calls hold only
 * that test's replies. Console commands go through h.console, while player commands use
 * h.server.dispatch so that permission checks apply. Given items are read back from inventory
 * slots through the arrow-type tag in their persistent data.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4, 5 and 6: /arrows give, /arrows reload and tab completion. */
class CommandTest {
    /**
     * JUnit gives each test a new empty folder, so config.yml and the terrain journal never carry
     * over between tests.
     */
    @TempDir File dir;
    ServerHarness h;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        h = new ServerHarness(dir);
        // false makes the player a non-operator, which giveAndReloadAnswerEachError needs in order
        // to get the permission error.
        alex = h.join("Alex", false);
        // Throws away the join and enable output so the first printed line in a test is the reply
        // to its own command.
        h.printed();
    }

    /**
     * Yields null for an empty slot, and ServerHarness.tag returns null for a null item, so both
     * can be asserted directly.
     */
    private ItemStack slot(int index) { return alex.getInventory().getItem(index); }

    @Test
    void giveMatchesTypesLooselyAndClampsTheAmount() {
        // Player lookup ignores case ("alex" finds Alex), "Ice-Wall" resolves to ICE_WALL, and 500
        // is clamped down to one full stack of 64.
        h.console("arrows give alex Ice-Wall 500");
        // A negative amount is raised to 1.
        h.console("arrows give Alex frost -3");
        // An amount that is not a number also gives 1, as slot 2 shows.
        h.console("arrows give Alex POISON x");
        // Only the first printed line is checked, which is the reply to the Ice-Wall command.
        assertEquals("Gave 64 Ice Wall Arrow(s).", h.printed().lines().findFirst().orElseThrow());
        assertEquals("ICE_WALL", ServerHarness.tag(slot(0)));
        assertEquals(64, slot(0).getAmount());
        // ChatColor.toString emits the section sign plus its code, so the expected name is the
        // blue and bold codes followed by the plain text.
        assertEquals(ChatColor.BLUE + "" + ChatColor.BOLD + "Ice Wall Arrow", slot(0).getItemMeta().getDisplayName());
        assertEquals("FROST", ServerHarness.tag(slot(1)));
        assertEquals(1, slot(1).getAmount());
        assertEquals("POISON", ServerHarness.tag(slot(2)));
        assertEquals(1, slot(2).getAmount());
    }

    @Test
    void giveAllDropsWhatDoesNotFitAtThePlayersFeet() {
        // Fills slots 0 to 29 with full dirt stacks, leaving only slots 30 to 35 free.
        for (int i = 0; i < 30; i++) alex.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        h.console("arrows give Alex all 2");
        assertEquals("Gave all arrow types to Alex.", h.printed().strip());
        // The first type handed out goes into the first free slot, 30, with the requested amount
        // of 2.
        assertEquals("INFERNO", ServerHarness.tag(slot(30)));
        assertEquals(2, slot(30).getAmount());
        List<Item> dropped = h.world.getEntities().stream().filter(Item.class::isInstance).map(Item.class::cast).toList();
        // 36 arrow types minus the 6 free slots leaves 30 stacks dropped as item entities.
        assertEquals(30, dropped.size());
        assertEquals("REPULSOR", ServerHarness.tag(dropped.get(0).getItemStack()));
        // Positions are compared as vector strings because the drop must sit exactly at the
        // player's feet.
        assertEquals(alex.getLocation().toVector().toString(), dropped.get(0).getLocation().toVector().toString());
    }

    @Test
    void giveAndReloadAnswerEachError() {
        // The player is a non-operator, so both subcommands must answer with the same red
        // permission message and give nothing.
        h.server.dispatch(alex, "arrows give Alex frost");
        h.server.dispatch(alex, "arrows reload");
        assertEquals(List.of(ChatColor.RED + "You do not have permission.", ChatColor.RED + "You do not have permission."), alex.getMessages());
        assertNull(slot(0));
        h.printed();
        // A missing type prints the give usage line, not the full command help.
        h.console("arrows give Alex");
        h.console("arrows give Nobody frost");
        h.console("arrows give Alex lava");
        // An unknown subcommand prints the full usage covering menu, give and reload.
        h.console("arrows fly");
        assertEquals(List.of("/arrows give <player> <type|all> [amount]", "Player not found.", "Unknown arrow type.",
                "/arrows [menu] | /arrows give <player> <type|all> [amount] | /arrows reload"), h.printed().lines().toList());
    }

    @Test
    void arrowTypesMatchIgnoringCaseSpacesHyphensAndTheServerLocale() {
        assertEquals(ArrowType.ICE_WALL, ArrowType.from("ice wall"));
        assertEquals(ArrowType.ICE_WALL, ArrowType.from("Ice-Wall"));
        assertNull(ArrowType.from("lava"));
        assertNull(ArrowType.from(null));
        Locale before = Locale.getDefault();
        // Under the Turkish locale, upper-casing "i" gives a dotted capital I, so "wither" would
        // only match WITHER if the type lookup upper-cases independently of the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            h.console("arrows give Alex wither");
        } finally {
            // Restored in finally so that a failure here cannot leave the JVM-wide default locale
            // changed for later tests.
            Locale.setDefault(before);
        }
        assertEquals("WITHER", ServerHarness.tag(slot(0)));
    }

    @Test
    void reloadRereadsEffectPowerWithItsMinimum() throws Exception {
        // true makes this player an operator, allowed to run /arrows reload.
        Player archer = h.join("Archer", true);
        Monster zombie = h.zombie(8, 65, 0.5);
        // Written after enable, so the new power takes effect only through the reload below.
        h.writeData("config.yml", "effect-power: 2.0\n".getBytes());
        h.server.dispatch(archer, "arrows reload");
        assertEquals(List.of(ChatColor.GREEN + "Fletching Arrows reloaded."), archer.getMessages());
        h.fly(h.shoot(archer, "seeker", 8, 66, 0.5));
        // The seeker hit deals 4 times the effect power: 20 − 4 × 2.0 = 12 health left.
        assertEquals(20 - 4 * 2.0, zombie.getHealth(), 1e-9);

        // 0.01 is below the minimum, so after reload the power is raised to 0.1.
        h.writeData("config.yml", "effect-power: 0.01\n".getBytes());
        h.console("arrows reload");
        h.fly(h.shoot(archer, "seeker", 8, 66, 0.5));
        // Health carries over from the first shot: 12 − 4 × 0.1 = 11.6.
        assertEquals(12 - 4 * 0.1, zombie.getHealth(), 1e-9);
    }

    @Test
    void tabCompletesSubCommandsThenPlayersThenTypes() {
        h.join("Bob", false);
        var console = h.server.getConsole();
        // Subcommands are offered in a fixed order, not sorted.
        assertEquals(List.of("menu", "give", "reload"), h.server.tabComplete(console, "arrows "));
        // Prefix matching ignores case, and a non-operator is still offered give.
        assertEquals(List.of("give"), h.server.tabComplete(alex, "arrows G"));
        // Online player names are listed in join order.
        assertEquals(List.of("Alex", "Bob"), h.server.tabComplete(console, "arrows give "));
        assertEquals(List.of("Bob"), h.server.tabComplete(console, "arrows give b"));
        List<String> types = h.server.tabComplete(console, "arrows give Alex ");
        // 37 entries are "all" first plus the 36 type names, offered in lower case.
        assertEquals(37, types.size());
        assertEquals("all", types.get(0));
        assertTrue(types.contains("ice_wall"));
        // Type completion also matches the prefix ignoring case.
        assertEquals(List.of("frost"), h.server.tabComplete(console, "arrows give Alex FR"));
        // reload takes no argument, so nothing is offered after it.
        assertEquals(List.of(), h.server.tabComplete(console, "arrows reload x"));
    }
}
