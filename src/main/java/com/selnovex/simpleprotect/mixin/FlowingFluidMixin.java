package com.selnovex.simpleprotect.mixin;

import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.ProtectionsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code FlowingFluid.spreadTo} into a protected block from a fluid block that may not
 * affect it.
 */
@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {

    /**
     * Cancelling at HEAD stops the spread before any block is changed.
     */
    @Inject(method = "spreadTo", at = @At("HEAD"), cancellable = true)
    private void simpleprotect$checkProtections(LevelAccessor level, BlockPos pos, BlockState state,
            Direction direction, FluidState fluidState, CallbackInfo ci) {
        // World generation spreads fluids through other accessors; only real levels hold protections.
        if (!SimpleProtectConfig.getProtectFromFluids() || !ProtectionsManager.hasAny()
                || !(level instanceof Level real)) {
            // Returning lets the vanilla spread go ahead.
            return;
        }
        // direction points from the fluid to pos, so the fluid block is one step back.
        BlockPos source = pos.relative(direction.getOpposite());
        // With a radius of 30 and a protection at 0, 0, water at 31, 64, 0 may not flow into 30,
        // 64, 0. Water already inside that owner's land may.
        if (ProtectionsManager.cannotAffect(source, pos, ProtectionsManager.dimensionId(real))) {
            ci.cancel();
        }
    }
}
