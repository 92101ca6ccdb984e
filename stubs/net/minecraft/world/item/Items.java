// Stand-in for Minecraft's item constants: those the mod names, each registered in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Only these constants are defined here, whereas Minecraft's Items has one for each vanilla
     * item.
     */
    public static final Item AIR = item("air");
    public static final Item LEATHER_HELMET = item("leather_helmet");
    public static final Item LEATHER_CHESTPLATE = item("leather_chestplate");
    public static final Item LEATHER_LEGGINGS = item("leather_leggings");
    public static final Item LEATHER_BOOTS = item("leather_boots");
    public static final Item IRON_HELMET = item("iron_helmet");
    public static final Item IRON_CHESTPLATE = item("iron_chestplate");
    public static final Item IRON_LEGGINGS = item("iron_leggings");
    public static final Item IRON_BOOTS = item("iron_boots");
    public static final Item DIAMOND_HELMET = item("diamond_helmet");
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate");
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings");
    public static final Item DIAMOND_BOOTS = item("diamond_boots");

    private Items() {}

    private static Item item(String path) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", path));
    }
}
