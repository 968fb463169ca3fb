/*
 * Checks what each typed arrow does where it lands. Effect power is set to 2.0, so scaled values
 * show their factor. Each arrow is given through /arrows give, shot at a point and flown with
 * h.fly until it is gone or stuck; results are read from entity health, block types and the
 * world's effect log, whose entries carry a text and a power. Some effects come later, so those
 * tests advance ticks before checking.
 */
package dev.weltanor.fletchingarrows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: what a typed arrow does where it hits. */
class ImpactTest {
    @TempDir File dir;
    ServerHarness h;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        // The config is written before enable, so every impact in these tests uses power 2.0.
        h = new ServerHarness(dir, "effect-power: 2.0\n");
        alex = h.join("Alex", false);
    }

    /**
     * Matches the effect text exactly and keeps the entries so their power can be read, whereas
     * h.effects counts entries by prefix.
     */
    private List<World.Effect> effects(String what) { return h.world.getEffects().stream().filter(e -> e.what().equals(what)).toList(); }

    @Test
    void hitPlaysThreeSoundsPaintsTheGroundRunsTheEffectAndRemovesTheArrow() {
        Monster zombie = h.zombie(8, 65, 0.5);
        Arrow arrow = h.fly(h.shoot(alex, "frost", 8, 66, 0.5));
        // An invalid arrow has been removed from the world after its hit.
        assertFalse(arrow.isValid());
        PotionEffect slowness = zombie.getPotionEffect(PotionEffectType.SLOWNESS);
        assertEquals(2, slowness.getAmplifier());
        assertEquals(180, zombie.getFreezeTicks());
        // The grass under the zombie at 8, 64, 0 is painted to packed ice.
        assertEquals(Material.PACKED_ICE, h.type(8, 64, 0));
        assertEquals(1.5, effects("sound BLOCK_GLASS_BREAK").get(0).power(), 1e-6);
        assertEquals(0.72, effects("sound BLOCK_AMETHYST_BLOCK_CHIME").get(0).power(), 1e-6);
        // The third sound is not played on impact itself, only a few ticks later.
        assertEquals(0, h.effects("sound BLOCK_POWDER_SNOW_BREAK"));
        h.server.tick(3);
        assertEquals(0.58, effects("sound BLOCK_POWDER_SNOW_BREAK").get(0).power(), 1e-6);
    }

    @Test
    void areaDamageAndExplosionsScaleWithPowerAndSpareTheShooter() {
        Monster zombie = h.zombie(2.5, 65, 2.5);
        h.fly(h.shoot(alex, "thunder", 2.5, 64.9, 0.5));
        // Area damage is 6 times the power: 20 − 6 × 2.0 = 8.
        assertEquals(20 - 6 * 2.0, zombie.getHealth(), 1e-9);
        // The shooter keeps full health, so area damage skips it.
        assertEquals(20, alex.getHealth());
        assertEquals(1, h.effects("lightning"));

        h.fly(h.shoot(alex, "explosive", 2.5, 64.9, 0.5));
        // The explosion power is 3.15 times the effect power, here 6.3.
        assertEquals(3.15 * 2.0, effects("explosion").get(0).power(), 1e-5);
        assertEquals(20, alex.getHealth());
    }

    @Test
    void healingHealsEveryoneAndBlossomOnlyPlayersUpToMaxHealthButNeverTheDead() {
        Player bob = h.join("Bob", false), carl = h.join("Carl", false);
        // Moved 9 blocks along x, close to the impact column at x 8.
        bob.teleport(bob.getLocation().add(9, 0, 0));
        bob.setHealth(17);
        carl.teleport(carl.getLocation().add(8, 0, 1));
        // A player at 0 health is dead and must not be revived by the healing below.
        carl.setHealth(0);
        Monster zombie = h.zombie(7.5, 65, 0.5);
        zombie.setHealth(5);
        h.shootDown(alex, "healing", 8, 0);
        assertEquals(20, bob.getHealth());
        // Healing also reaches monsters: the zombie goes from 5 to 11, while the other player is
        // capped at 20.
        assertEquals(5 + 6, zombie.getHealth());
        bob.setHealth(15);
        h.shootDown(alex, "blossom", 8, 0);
        assertEquals(20, bob.getHealth());
        // Blossom heals only players, so the zombie stays at 11.
        assertEquals(5 + 6, zombie.getHealth());
        assertEquals(0, carl.getHealth());

        Arrow leech = h.shoot(alex, "leech", 8.5, 60, 0.5);
        // The shooter dies while the leech arrow is still in the air.
        alex.setHealth(0);
        h.fly(leech);
        // Landing the leech arrow does not bring the dead shooter back.
        assertEquals(0, alex.getHealth());
    }

    @Test
    void enderMovesTheShooterOneBlockUpWhenTheImpactIsInsideASolidBlock() {
        h.zombie(8, 65, 0.5);
        // Makes the impact point a solid block, which should move the shooter one block up.
        h.world.getBlockAt(8, 65, 0).setType(Material.STONE, false);
        h.fly(h.shoot(alex, "ender", 8, 66.7, 0.5));
        assertEquals("8.00 66.60 0.50", alex.getLocation().toString());
    }

    @Test
    void chainStrikesAtMostFiveTargetsWithFallingDamage() {
        List<Monster> zombies = new ArrayList<>();
        // Six zombies: i % 3 gives x 8, 9 and 10, the first three at z 0.5 and the last three at z
        // 3.5.
        for (int i = 0; i < 6; i++) zombies.add(h.zombie(8 + i % 3, 65, i < 3 ? 0.5 : 3.5));
        h.fly(h.shoot(alex, "chain", 8, 66, 0.5));
        // Strikes follow one another over several ticks, so 12 ticks let the chain finish.
        h.server.tick(12);
        // Damage drops by 2 per strike, from 12 down to 4, and the sixth zombie is never struck.
        assertEquals(List.of(20 - 12.0, 20 - 10.0, 20 - 8.0, 20 - 6.0, 20 - 4.0, 20.0), zombies.stream().map(Monster::getHealth).toList());
        assertEquals(5, h.effects("lightning"));
    }

    @Test
    void ricochetBouncesBetweenTargetsAtMostThreeTimes() {
        // The second zombie stands 5.5 blocks along z from the first, within bouncing range.
        Monster first = h.zombie(8, 65, 0.5), second = h.zombie(8, 65, 6);
        h.fly(h.shoot(alex, "ricochet", 8, 66, 0.5));
        // A ricochet arrow keeps flying after each hit, so this ticks until no arrow is left, at
        // most 100 ticks.
        for (int i = 0; i < 100 && h.world.getEntities().stream().anyMatch(Arrow.class::isInstance); i++) h.server.tick();
        assertEquals(3, h.effects("sound BLOCK_SLIME_BLOCK_HIT"));
        // Both zombies lose 16 health, which is 2 × 8.0 each.
        assertEquals(20 - 2 * 8.0, first.getHealth());
        assertEquals(20 - 2 * 8.0, second.getHealth());
    }

    @Test
    void clusterSetsOffSevenBlastsTwoTicksApart() {
        // The log is cleared after the impact, so only the later blasts are counted.
        h.shootDown(alex, "cluster", 8, 0);
        h.world.getEffects().clear();
        List<Integer> blastTicks = new ArrayList<>();
        // 16 ticks cover seven blasts spaced two ticks apart.
        for (int tick = 1; tick <= 16; tick++) {
            h.server.tick();
            for (World.Effect blast : effects("explosion")) {
                blastTicks.add(tick);
                // Each blast's power is 1.05 times the effect power, here 2.1.
                assertEquals(1.05 * 2.0, blast.power(), 1e-5);
            }
            // Clearing after each tick makes every blast count for exactly one tick.
            h.world.getEffects().clear();
        }
        assertEquals(List.of(2, 4, 6, 8, 10, 12, 14), blastTicks);
    }
}
