// Stand-in for Minecraft's level: names the overworld.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceLocation;

public class Level {
    public static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");
}
