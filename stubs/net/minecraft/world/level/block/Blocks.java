// Stand-in for Minecraft's Blocks: a few, each registered with its item; air has none.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Items;

public class Blocks {
    public static final Block AIR = register("air", false);
    public static final Block EMERALD_BLOCK = register("emerald_block", true);

    private static Block register(String name, boolean withItem) {
        Block block = new Block();
        block.item = withItem ? new BlockItem(block) : Items.AIR;
        return BuiltInRegistries.BLOCK.register(Identifier.tryParse(name), block);
    }
}
