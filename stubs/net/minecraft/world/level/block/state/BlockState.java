// Stand-in for Minecraft's BlockState: a block without properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock) {
    public boolean is(Block block) {
        return getBlock == block;
    }

    /**
     * Gives null; Minecraft throws for a property the state lacks.
     */
    public <T> T getValue(String property) {
        return null;
    }
}
