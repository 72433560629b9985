package com.selnovex.simpleprotect.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.ProtectionsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FireBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code FireBlock.checkBurnOut} on a protected block, so spreading fire neither burns it
 * nor catches on it.
 */
@Mixin(FireBlock.class)
public abstract class FireBlockMixin {

    // The arguments are taken by type, since NeoForge adds a face argument to this method.
    @Inject(method = "checkBurnOut", at = @At("HEAD"), cancellable = true)
    private void simpleprotect$checkProtections(CallbackInfo ci, @Local(argsOnly = true) Level level,
            @Local(argsOnly = true) BlockPos pos) {
        // This runs for every block fire reaches. With the option off or nothing protected, fire
        // behaves as in vanilla.
        if (!SimpleProtectConfig.getProtectFromFireSpread() || !ProtectionsManager.hasAny()) {
            return;
        }
        // There is no source position to compare, so any protection at pos stops the fire, even
        // one whose owner lit it.
        if (ProtectionsManager.findAt(pos, ProtectionsManager.dimensionId(level)).isPresent()) {
            ci.cancel();
        }
    }
}
