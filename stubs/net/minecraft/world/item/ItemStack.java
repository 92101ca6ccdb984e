// Stand-in for Minecraft's item stack: an item and a count (at most 64 to a stack).
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /**
     * This stub gives every item the same limit, whereas in Minecraft the limit depends on the
     * item (armour, for one, stacks to 1).
     */
    public static final int MAX_STACK_SIZE = 64;

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || item == Items.AIR;
    }

    public ItemStack copy() {
        return new ItemStack(item, count);
    }
}
