// Stand-in for Minecraft's FireBlock: the mixin target only.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class FireBlock extends Block {
    private void checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age) {
    }
}
