// Stand-in for Minecraft's ServerExplosion: the mixin target only.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;

public class ServerExplosion {
    private List<BlockPos> calculateExplodedPositions() {
        return List.of();
    }
}
