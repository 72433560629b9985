/*
 * Vetoes a dispense before it starts when the block the dispenser faces is protected from that
 * dispenser. The whole check is skipped when dispenser protection is off in the config or no
 * protections exist.
 */
package com.selnovex.simpleprotect.mixin;

import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.ProtectionsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code DispenserBlock.dispenseFrom} when the block in front of the dispenser is protected
 * against it; level event 1001 plays the dispense-fail sound as feedback.
 */
@Mixin(DispenserBlock.class)
public abstract class DispenserBlockMixin {

    @Inject(method = "dispenseFrom", at = @At("HEAD"), cancellable = true)
    private void simpleprotect$checkProtections(ServerLevel level, BlockState state, BlockPos pos, CallbackInfo ci) {
        // These cheap checks come first, so the common case needs no position or dimension lookup.
        if (!SimpleProtectConfig.getProtectFromDispensers() || !ProtectionsManager.hasAny()) {
            return;
        }
        // The target is one block away along FACING; for example, a dispenser at (0,64,0) facing
        // north targets (0,64,-1).
        BlockPos target = pos.relative(state.getValue(DispenserBlock.FACING));
        // The dispenser's own position is passed as the source, so the check concerns this
        // dispenser reaching the faced block.
        if (ProtectionsManager.cannotAffect(pos, target, ProtectionsManager.dimensionId(level))) {
            level.levelEvent(1001, pos, 0);
            // Cancelling at HEAD skips the whole vanilla dispense.
            ci.cancel();
        }
    }
}
