// Stand-in for Minecraft's PistonStructureResolver: what the piston mixin reads.
package net.minecraft.world.level.block.piston;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Returns fixed values: resolve fails, the direction is up and both lists are empty.
 */
public class PistonStructureResolver {
    public boolean resolve() {
        return false;
    }

    public Direction getPushDirection() {
        return Direction.UP;
    }

    public List<BlockPos> getToPush() {
        return List.of();
    }

    public List<BlockPos> getToDestroy() {
        return List.of();
    }
}
