// Stand-in for Minecraft's built-in registries: the item registry, which answers air for an
// unknown id.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    private BuiltInRegistries() {}

    public static final class ItemRegistry {
        private final Map<ResourceLocation, Item> items = new ConcurrentHashMap<>();

        public Item get(ResourceLocation id) {
            Item air = Items.AIR; // loads Items, which registers its constants
            return items.getOrDefault(id, air);
        }

        /** The registered item with this id, registered now if it is new. */
        public Item register(ResourceLocation id) {
            return items.computeIfAbsent(id, Item::new);
        }
    }
}
