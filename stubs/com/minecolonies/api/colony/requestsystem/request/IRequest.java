// Stand-in for MineColonies' request: an id, the stack it asks for, and what is requested.
package com.minecolonies.api.colony.requestsystem.request;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class IRequest<R> {
    private final String id;
    private final ItemStack stack;
    private final R request;

    public IRequest(String id, ItemStack stack, R request) {
        this.id = id;
        this.stack = stack;
        this.request = request;
    }

    public String getId() {
        return id;
    }

    public R getRequest() {
        return request;
    }

    public List<ItemStack> getDisplayStacks() {
        return List.of(stack.copy());
    }

    /** For example "16 Oak Log". */
    public Component getShortDisplayString() {
        return Component.literal(stack.getCount() + " " + stack.getItem().getName());
    }
}
