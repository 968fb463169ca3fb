// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** Items are marked ITEM and blocks that nothing stands on PASSABLE; every other constant is a solid block. */
public enum Material {
    AIR(Form.PASSABLE), FIRE(Form.PASSABLE), SOUL_FIRE(Form.PASSABLE), COBWEB(Form.PASSABLE), PINK_PETALS(Form.PASSABLE),
    WITHER_ROSE(Form.PASSABLE), SUNFLOWER(Form.PASSABLE),
    AMETHYST_SHARD(Form.ITEM), ARROW(Form.ITEM), BLAZE_POWDER(Form.ITEM), COPPER_INGOT(Form.ITEM), DRAGON_BREATH(Form.ITEM),
    ECHO_SHARD(Form.ITEM), ENDER_EYE(Form.ITEM), ENDER_PEARL(Form.ITEM), FEATHER(Form.ITEM), FERMENTED_SPIDER_EYE(Form.ITEM),
    FIREWORK_STAR(Form.ITEM), GLISTERING_MELON_SLICE(Form.ITEM), GLOWSTONE_DUST(Form.ITEM), GLOW_INK_SAC(Form.ITEM),
    GUNPOWDER(Form.ITEM), HONEY_BOTTLE(Form.ITEM), INK_SAC(Form.ITEM), IRON_INGOT(Form.ITEM), MAGMA_CREAM(Form.ITEM),
    PHANTOM_MEMBRANE(Form.ITEM), PRISMARINE_CRYSTALS(Form.ITEM), PRISMARINE_SHARD(Form.ITEM), REDSTONE(Form.ITEM),
    ROTTEN_FLESH(Form.ITEM), SLIME_BALL(Form.ITEM), SPIDER_EYE(Form.ITEM), STRING(Form.ITEM), WIND_CHARGE(Form.ITEM),
    AMETHYST_BLOCK, ANDESITE, BLACKSTONE, BLUE_ICE, BUDDING_AMETHYST, CALCITE, CLAY, COAL_BLOCK, COARSE_DIRT,
    COBBLED_DEEPSLATE, COBBLESTONE, COPPER_BLOCK, CRYING_OBSIDIAN, CUT_COPPER, DEEPSLATE, DIORITE, DIRT, EMERALD_BLOCK,
    END_STONE, EXPOSED_COPPER, FLETCHING_TABLE, GLOWSTONE, GOLD_BLOCK, GRANITE, GRASS_BLOCK, GRAVEL, GREEN_CONCRETE,
    HONEYCOMB_BLOCK, HONEY_BLOCK, ICE, IRON_BLOCK, LIGHT_BLUE_CONCRETE, LIME_CONCRETE, MAGMA_BLOCK, MOSS_BLOCK, MUD,
    MUD_BRICKS, NETHERRACK, NETHER_WART_BLOCK, OBSIDIAN, ORANGE_CONCRETE, PACKED_ICE, PALE_MOSS_BLOCK, PALE_OAK_PLANKS,
    PODZOL, PURPLE_CONCRETE, PURPUR_BLOCK, PURPUR_PILLAR, QUARTZ_BLOCK, REDSTONE_BLOCK, RED_CONCRETE, RED_SAND,
    RESPAWN_ANCHOR, ROOTED_DIRT, SAND, SCULK, SCULK_CATALYST, SCULK_SENSOR, SEA_LANTERN, SLIME_BLOCK, SNOW_BLOCK,
    SOUL_SOIL, SPAWNER, STONE, TUFF, WHITE_CONCRETE, YELLOW_CONCRETE;

    private enum Form { ITEM, PASSABLE, SOLID }

    private final Form form;

    Material() { this(Form.SOLID); }
    Material(Form form) { this.form = form; }

    public boolean isAir() { return this == AIR; }
    public boolean isBlock() { return form != Form.ITEM; }
    public boolean isSolid() { return form == Form.SOLID; }

    public BlockData createBlockData() {
        if (!isBlock()) throw new IllegalArgumentException(this + " is not a block");
        return new BlockData(this);
    }

    /** "stone", "STONE" and "minecraft:stone" all give STONE; an unknown name gives null. */
    public static Material matchMaterial(String name) {
        try {
            // Only single spaces become underscores in this stub, and other punctuation makes the
            // name unknown, whereas Bukkit collapses runs of whitespace and strips other non-word
            // characters before the lookup.
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
