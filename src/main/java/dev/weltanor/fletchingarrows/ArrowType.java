/*
 * Defines the catalogue of special arrow kinds, each carrying a display name, an icon material, a
 * chat colour and a one-line lore description. The static lookup turns loose user text into one of
 * these constants. Because the lookup returns null on failure, callers must check its result
 * before using it.
 */
package dev.weltanor.fletchingarrows;

import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;

/**
 * Constants follow Java naming with underscores, while the display text uses spaces, so ICE_WALL
 * shows as "Ice Wall" and the lookup below maps between the two forms.
 */
enum ArrowType {
    INFERNO("Inferno", Material.BLAZE_POWDER, ChatColor.RED, "Ignites a fiery blast"),
    FROST("Frost", Material.ICE, ChatColor.AQUA, "Freezes and slows targets"),
    THUNDER("Thunder", Material.COPPER_INGOT, ChatColor.YELLOW, "Calls a crackling lightning strike"),
    EXPLOSIVE("Explosive", Material.GUNPOWDER, ChatColor.GOLD, "Detonates with force and leaves a temporary blast scar"),
    ENDER("Ender", Material.ENDER_PEARL, ChatColor.DARK_PURPLE, "Teleports the shooter to impact"),
    GRAVITY("Gravity", Material.OBSIDIAN, ChatColor.DARK_GRAY, "Drags enemies into a singularity"),
    REPULSOR("Repulsor", Material.WIND_CHARGE, ChatColor.WHITE, "Violently launches nearby foes away"),
    POISON("Poison", Material.SPIDER_EYE, ChatColor.DARK_GREEN, "Poisons the struck victim"),
    WITHER("Wither", Material.WITHER_ROSE, ChatColor.DARK_GRAY, "Inflicts withering decay"),
    HEALING("Healing", Material.GLISTERING_MELON_SLICE, ChatColor.LIGHT_PURPLE, "Heals nearby living targets"),
    LEECH("Leech", Material.FERMENTED_SPIDER_EYE, ChatColor.DARK_RED, "Steals life from a victim"),
    WEB("Web", Material.STRING, ChatColor.GRAY, "Creates temporary binding webs"),
    ICE_WALL("Ice Wall", Material.PACKED_ICE, ChatColor.BLUE, "Raises a temporary wall of ice"),
    CRYSTAL("Crystal", Material.AMETHYST_SHARD, ChatColor.LIGHT_PURPLE, "Erupts temporary amethyst spikes"),
    QUAKE("Quake", Material.MUD_BRICKS, ChatColor.GOLD, "Rattles the ground and launches enemies"),
    TORNADO("Tornado", Material.FEATHER, ChatColor.WHITE, "Whips targets skyward"),
    VOID("Void", Material.ECHO_SHARD, ChatColor.DARK_PURPLE, "Darkens and damages an area"),
    SONIC("Sonic", Material.SCULK_SENSOR, ChatColor.AQUA, "Unleashes a concussive sonic ring"),
    FLASH("Flash", Material.GLOWSTONE_DUST, ChatColor.YELLOW, "Blinds nearby enemies"),
    SMOKE("Smoke", Material.INK_SAC, ChatColor.DARK_GRAY, "Creates a disorienting smoke cloud"),
    CHAIN("Chain", Material.REDSTONE, ChatColor.YELLOW, "Jumps lightning between nearby enemies"),
    SEEKER("Seeker", Material.ENDER_EYE, ChatColor.GREEN, "Curves toward the nearest target"),
    RICOCHET("Ricochet", Material.SLIME_BALL, ChatColor.GREEN, "Bounces through nearby targets"),
    CLUSTER("Cluster", Material.FIREWORK_STAR, ChatColor.GOLD, "Triggers a timed spread of secondary blasts"),
    MARK("Mark", Material.GLOW_INK_SAC, ChatColor.AQUA, "Marks a target with glow and weakness"),
    NECROTIC("Necrotic", Material.ROTTEN_FLESH, ChatColor.DARK_GREEN, "Weakens and withers living targets"),
    SOLAR("Solar", Material.SUNFLOWER, ChatColor.GOLD, "Burns monsters with radiant force"),
    LUNAR("Lunar", Material.PRISMARINE_CRYSTALS, ChatColor.BLUE, "Slows and levitates under cold light"),
    BLOSSOM("Blossom", Material.PINK_PETALS, ChatColor.LIGHT_PURPLE, "Heals nearby players in a flower burst"),
    HONEY("Honey", Material.HONEY_BOTTLE, ChatColor.GOLD, "Slows targets with sticky honey"),
    BERSERK("Berserk", Material.MAGMA_CREAM, ChatColor.RED, "Causes a brutal close-range blast"),
    PHANTOM("Phantom", Material.PHANTOM_MEMBRANE, ChatColor.GRAY, "Phases damage through nearby enemies"),
    MAGNETIC("Magnetic", Material.IRON_INGOT, ChatColor.GRAY, "Pulls creatures and loose items inward"),
    DRAGON("Dragon", Material.DRAGON_BREATH, ChatColor.LIGHT_PURPLE, "Leaves a poisonous magical breath"),
    WARDEN("Warden", Material.SCULK_CATALYST, ChatColor.DARK_AQUA, "Heavy sonic damage with darkness"),
    PRISMATIC("Prismatic", Material.PRISMARINE_SHARD, ChatColor.AQUA, "Splits into six elemental rays on impact");

    /**
     * Human-readable title; it may contain spaces and mixed case, unlike the constant name.
     */
    final String display;
    /**
     * Material that represents this arrow kind.
     */
    final Material icon;
    /**
     * Chat colour tied to this kind; several kinds share a colour, so it does not identify a kind
     * on its own.
     */
    final ChatColor color;
    /**
     * Short description of the arrow's effect, as plain text.
     */
    final String lore;

    ArrowType(String display, Material icon, ChatColor color, String lore) {
        this.display = display;
        this.icon = icon;
        this.color = color;
        this.lore = lore;
    }

    /**
     * Resolves free text to a constant by upper-casing in the root locale, so case rules of the
     * server's locale cannot change the letters, then turning hyphens and spaces into underscores.
     * For example, "ice wall" and "Ice-Wall" both become "ICE_WALL" and match ICE_WALL. Input is
     * not trimmed, so " frost" becomes "_FROST" and matches nothing. Both null input and an
     * unknown name return null rather than throwing.
     */
    static ArrowType from(String input) {
        if (input == null) {
            return null;
        }
        try {
            // valueOf needs the exact constant name, which is why the text is normalised first.
            return ArrowType.valueOf(input.toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_'));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
