// Stand-in for Minecraft's BlockHitResult: the block hit and the face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(BlockPos getBlockPos, Direction getDirection) implements HitResult {
    @Override
    public Type getType() {
        return Type.BLOCK;
    }
}
