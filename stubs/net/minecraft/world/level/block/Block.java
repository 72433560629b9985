// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState state = new BlockState(this);
    Item item;

    public Item asItem() {
        return item;
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
