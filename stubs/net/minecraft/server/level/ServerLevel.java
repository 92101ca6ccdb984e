// Stand-in for Minecraft's server-side level; the stand-in world holds a single one, the overworld.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
