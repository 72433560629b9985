/*
 * Vetoes piston moves that would disturb protected blocks by wrapping the structure-resolution
 * call inside moveBlocks. The vanilla resolve runs first, and only a move it already accepts is
 * checked against ProtectionsManager. The piston's position is the source in every check.
 * Returning false gives moveBlocks the same answer as a structure vanilla could not move.
 */
package com.selnovex.simpleprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.ProtectionsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PistonBaseBlock.class)
public abstract class PistonBaseBlockMixin {

    /** Wraps {@code PistonStructureResolver.resolve()} in {@code moveBlocks} so a move that
     *  pushes a protected block, pushes anything into one, or breaks one is rejected entirely. */
    @WrapOperation(method = "moveBlocks",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/piston/PistonStructureResolver;resolve()Z"))
    private boolean simpleprotect$checkProtections(PistonStructureResolver resolver,
            Operation<Boolean> original, Level level, BlockPos pos, Direction direction, boolean extending) {
        // A move that vanilla already rejects stays rejected, without any protection lookups.
        if (!original.call(resolver)) {
            return false;
        }
        // When piston protection is disabled or no protections are stored, the vanilla result
        // stands.
        if (!SimpleProtectConfig.getProtectFromPistons() || !ProtectionsManager.hasAny()) {
            return true;
        }
        // The dimension is resolved once because every check below uses it.
        String dim = ProtectionsManager.dimensionId(level);
        Direction push = resolver.getPushDirection();
        // Each pushed block is checked at its current position and at its destination, one step
        // along the resolver's push direction. A protected block anywhere on either side therefore
        // stops the move.
        for (BlockPos moving : resolver.getToPush()) {
            if (ProtectionsManager.cannotAffect(pos, moving, dim)
                    || ProtectionsManager.cannotAffect(pos, moving.relative(push), dim)) {
                return false;
            }
        }
        // Blocks that the move would break do not travel, so they are checked only where they
        // stand.
        for (BlockPos doomed : resolver.getToDestroy()) {
            if (ProtectionsManager.cannotAffect(pos, doomed, dim)) {
                return false;
            }
        }
        return true;
    }
}
