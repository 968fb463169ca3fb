/*
 * Checks shooting typed arrows. Each shot is tagged on the arrow entity and on the item it drops
 * when picked up, plays a launch sound and leaves trail particles tick by tick; seeker arrows also
 * steer toward a nearby monster. Arrows tagged under older keys shoot as the same type, while
 * plain arrows get no tag, sound or particle.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: shooting typed arrows. */
class ShootTest {
    @TempDir File dir;
    ServerHarness h;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        h = new ServerHarness(dir);
        alex = h.join("Alex", false);
    }

    @Test
    void typedShotIsTaggedLeavesATrailAndSeekerTurnsTowardATarget() {
        // The zombie stands off to the side at z 4, away from the straight line of flight.
        h.zombie(6, 65, 4);
        // The aim point shares the shooter's z, so any later z velocity comes only from seeking.
        Arrow arrow = h.shoot(alex, "seeker", 30, 66.62, 0.5);
        assertEquals("SEEKER", ServerHarness.tag(arrow.getPersistentDataContainer()));
        assertEquals("SEEKER", ServerHarness.tag(arrow.getItemStack()));
        // The picked-up item is a single arrow, not the whole stack.
        assertEquals(1, arrow.getItemStack().getAmount());
        assertEquals(1, h.effects("sound ENTITY_ARROW_SHOOT"));
        assertEquals(0, arrow.getVelocity().getZ(), 1e-9);
        h.server.tick(2);
        assertTrue(arrow.getVelocity().getZ() > 0.1, "velocity " + arrow.getVelocity());
        // One trail particle per tick, so two after two ticks.
        assertEquals(2, h.effects("particle HAPPY_VILLAGER"));
    }

    @Test
    void trailParticlesMeantForEveryFewTicksAreNotSentOnTheOthers() {
        h.shoot(alex, "healing", 60, 70, 0.5);
        h.server.tick(10);
        // HEART particles appear on only two of the ten ticks, while HAPPY_VILLAGER appears on
        // every tick.
        assertEquals(2, h.effects("particle HEART"));
        assertEquals(10, h.effects("particle HAPPY_VILLAGER"));
    }

    /**
     * Builds a plain arrow tagged under any key given as "namespace:key", puts it in slot 0 and
     * shoots it 20 blocks along x.
     */
    private Arrow shootTaggedWith(String key, String type) {
        ItemStack item = ServerHarness.plainArrows(1);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(NamespacedKey.fromString(key), PersistentDataType.STRING, type);
        item.setItemMeta(meta);
        alex.getInventory().setItem(0, item);
        return h.server.shoot(alex, alex.getLocation().add(20, 1, 0));
    }

    @Test
    void olderKeysShootAsTheSameTypeAndPlainArrowsAreUntouched() {
        // Both older keys must be read and written back under the current key with the same type.
        Arrow frost = shootTaggedWith("arrowsplus:arrow_type", "FROST"), thunder = shootTaggedWith("arcanearrows:arcane_arrow_type", "THUNDER");
        assertEquals("FROST", ServerHarness.tag(frost.getPersistentDataContainer()));
        assertEquals("THUNDER", ServerHarness.tag(thunder.getPersistentDataContainer()));
        // Removed, with the log cleared, so their trails and sounds do not count against the plain
        // arrow.
        frost.remove();
        thunder.remove();
        h.world.getEffects().clear();

        alex.getInventory().setItem(0, ServerHarness.plainArrows(1));
        Arrow plain = h.server.shoot(alex, alex.getLocation().add(20, 1, 0));
        h.server.tick(2);
        assertNull(ServerHarness.tag(plain.getPersistentDataContainer()));
        assertNull(ServerHarness.tag(plain.getItemStack()));
        // A plain shot plays no sound from the plug-in and leaves no trail.
        assertEquals(0, h.effects("sound"));
        assertEquals(0, h.effects("particle"));
    }
}
