/*
 * Checks cannotAffect directly on the shared in-memory list, using the radius of 30 these cases
 * assume. A source outside all of the target owner's areas is refused, while a source in any of
 * that owner's areas, at any height, is not.
 */
package com.selnovex.simpleprotect.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The rule that pistons, dispensers, explosions, fire and fluids share; the mixins cannot run here. */
class ProtectionsManagerTest {
    @Test
    void onlyTheOwnersProtectionsMayAffectAProtectedBlock() {
        String dim = "minecraft:overworld";
        UUID alice = UUID.randomUUID();
        ProtectionsManager.add(new Protection(alice, "Alice", new BlockPos(0, 64, 0), dim));
        ProtectionsManager.add(new Protection(alice, "Alice", new BlockPos(200, 64, 0), dim));
        ProtectionsManager.add(new Protection(UUID.randomUUID(), "Bob", new BlockPos(0, 64, 100), dim));
        BlockPos inside = new BlockPos(30, 0, 30);
        assertTrue(ProtectionsManager.cannotAffect(new BlockPos(31, 0, 30), inside, dim));
        // The point 0, 64, 70 lies in Bob's area and not in Alice's, so Bob's land still may not
        // reach hers.
        assertTrue(ProtectionsManager.cannotAffect(new BlockPos(0, 64, 70), inside, dim));
        assertFalse(ProtectionsManager.cannotAffect(new BlockPos(-30, 300, -30), inside, dim));
        assertFalse(ProtectionsManager.cannotAffect(new BlockPos(200, 64, 0), new BlockPos(170, 64, 0), dim));
        // No protection exists in that dimension.
        assertFalse(ProtectionsManager.cannotAffect(new BlockPos(31, 0, 30), inside, "minecraft:the_nether"));
        assertFalse(ProtectionsManager.cannotAffect(inside, new BlockPos(31, 0, 30), dim));
    }
}
