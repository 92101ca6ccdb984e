// Stand-in for Minecraft's item: just its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;

    public Item(ResourceLocation id) {
        this.id = id;
    }

    /** "minecraft:oak_log" reads "Oak Log". */
    public String getName() {
        // Builds a plain String from the id's path, whereas Minecraft's item name is a translated
        // Component.
        StringBuilder out = new StringBuilder();
        for (String word : id.getPath().split("_"))
            if (!word.isEmpty()) out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return out.toString();
    }
}
