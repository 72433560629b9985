package com.selnovex.simpleprotect.mixin;

import com.selnovex.simpleprotect.util.EventHandlers;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes an entity invulnerable to a damage source when {@code EventHandlers.blocksDamage} says the
 * damage must be blocked; entities that are already invulnerable are left as they are.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {

    @Inject(method = "isInvulnerableToBase", at = @At("RETURN"), cancellable = true)
    private void simpleprotect$protectEntities(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        // A true result from vanilla is kept as it is; this hook can only add invulnerability,
        // never remove it.
        if (cir.getReturnValue()) {
            return;
        }
        // The cast goes through a static helper because the mixin class is not itself an Entity at
        // compile time.
        if (EventHandlers.blocksDamage(simpleprotect$self(this), source)) {
            cir.setReturnValue(true);
        }
    }

    @Unique
    private static Entity simpleprotect$self(Object mixin) {
        return (Entity) mixin;
    }
}
