// Stand-in for Minecraft's FlowingFluid: the mixin target only.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * spreadTo places no fluid here, unlike Minecraft's.
 */
public abstract class FlowingFluid {
    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
    }
}
