// Stand-in for Minecraft's Player: a held item and the block it looks at.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Every hand shares one stack, and pick ignores its range and returns whatever lookAt last set.
 */
public class Player extends LivingEntity {
    private ItemStack held = ItemStack.EMPTY;
    private HitResult target;

    public Player(Level level, UUID id, String name) {
        super(level, id, name);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return held;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        held = stack;
    }

    public void lookAt(HitResult target) {
        this.target = target;
    }

    public HitResult pick(double range, float partialTick, boolean fluids) {
        return target;
    }
}
