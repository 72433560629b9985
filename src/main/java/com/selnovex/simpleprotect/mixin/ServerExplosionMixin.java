package com.selnovex.simpleprotect.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.ProtectionsManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Drops from an explosion's block list every position its centre may not affect, so the
 * explosion still happens but leaves protected blocks standing.
 */
@Mixin(ServerExplosion.class)
public abstract class ServerExplosionMixin {
    /**
     * Shadowed fields must keep the names they have in ServerExplosion.
     */
    @Shadow @Final private ServerLevel level;
    @Shadow @Final private Vec3 center;

    @ModifyReturnValue(method = "calculateExplodedPositions", at = @At("RETURN"))
    private List<BlockPos> simpleprotect$checkProtections(List<BlockPos> positions) {
        if (!SimpleProtectConfig.getProtectFromExplosions() || !ProtectionsManager.hasAny()) {
            return positions;
        }
        // The block holding the centre decides. An explosion inside the owner's own land may still
        // break their protected blocks.
        BlockPos source = BlockPos.containing(center);
        String dim = ProtectionsManager.dimensionId(level);
        // A new list, since vanilla shuffles the one it gets back.
        List<BlockPos> kept = new ArrayList<>(positions);
        // Each position is judged on its own, so an explosion across a border still breaks the
        // unprotected side.
        kept.removeIf(pos -> ProtectionsManager.cannotAffect(source, pos, dim));
        return kept;
    }
}
