// Stand-in for Minecraft's server player: where the player stands.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerPlayer {
    private final ServerLevel level;
    private final BlockPos pos;

    public ServerPlayer(ServerLevel level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public BlockPos blockPosition() {
        return pos;
    }
}
