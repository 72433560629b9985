// Stand-in for Minecraft's DispenserBlock: the mixin target only.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlock extends Block {
    /**
     * Minecraft's is a property.
     */
    public static final String FACING = "facing";

    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
    }
}
