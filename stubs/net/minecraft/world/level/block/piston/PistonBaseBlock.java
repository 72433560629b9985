// Stand-in for Minecraft's PistonBaseBlock: the mixin target only.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * moveBlocks here moves nothing and gives false, unlike Minecraft's, which pushes blocks.
 */
public class PistonBaseBlock extends Block {
    private boolean moveBlocks(Level level, BlockPos pos, Direction direction, boolean extending) {
        return false;
    }
}
