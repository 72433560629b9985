/*
 * Decides on the server side whether a player may break, use, place a protection block at, use a
 * bucket on, or touch an entity at a position, by asking ProtectionsManager which protection
 * covers it. Refusals message the player and return false or FAIL, while PASS leaves the game's
 * own handling in place. Two pieces of static state are shared: the set of players in admin
 * bypass, which every build check consults first, and a queue of post-break checks that
 * runQueuedBreaks drains on each server tick. clear empties both when the server stops.
 */
package com.selnovex.simpleprotect.util;

import com.selnovex.simpleprotect.SimpleProtect;
import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.Protection;
import com.selnovex.simpleprotect.storage.ProtectionsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Loader-independent protection rules; both entry points pass their events here. Client-side
 * levels always pass, since the server decides.
 */
public class EventHandlers {
    /** Players whose admin bypass is on; it ends when they leave. */
    private static final Set<UUID> bypass = new HashSet<>();
    /**
     * Checks queued by queueAfterBlockBreak, held until the next runQueuedBreaks so that
     * afterBlockBreak reads the level as the break left it.
     */
    private static final List<Runnable> queuedBreaks = new ArrayList<>();

    public static boolean beforeBlockBreak(Level level, Player player, BlockPos pos) {
        if (level.isClientSide()) {
            return true;
        }
        // The area check runs first, so a stranger gets the general refusal rather than the
        // owner-only one.
        if (!mayBuild(player, level, pos)) {
            MessagesHelper.PrivateMessage(player, "You cannot break blocks in this protection.");
            return false;
        }
        // Allowed players may build, but only the owner removes the protection itself.
        Optional<Protection> block = ProtectionsManager.findBlockAt(pos, ProtectionsManager.dimensionId(level));
        // findBlockAt needs the exact x, y and z of a stored block, so breaking any other block in
        // that column is not this case.
        if (block.isPresent() && !block.get().owner.equals(player.getUUID()) && !bypass.contains(player.getUUID())) {
            MessagesHelper.PrivateMessage(player, "Only the owner can break this protection block.");
            return false;
        }
        return true;
    }

    /** Removes the protection whose block stood at pos, once that block is really gone. */
    public static void afterBlockBreak(Level level, Player player, BlockPos pos) {
        // If the protection block still stands at pos, the break did not happen, so the protection
        // is kept.
        if (level.isClientSide() || level.getBlockState(pos).is(SimpleProtectConfig.getProtectionBlock())) {
            return;
        }
        // Only a protection whose own block was at pos is removed; a break elsewhere in the area
        // changes nothing.
        ProtectionsManager.findBlockAt(pos, ProtectionsManager.dimensionId(level)).ifPresent(p -> {
            ProtectionsManager.removeProtections(List.of(p));
            MessagesHelper.PrivateMessage(player, String.format("Removed the protection at %d, %d, %d.", p.x, p.y, p.z));
        });
    }

    public static void queueAfterBlockBreak(Level level, Player player, BlockPos pos) {
        queuedBreaks.add(() -> afterBlockBreak(level, player, pos));
    }

    public static void runQueuedBreaks() {
        // The list is copied and cleared before running, so checks queued while these run wait for
        // the next tick instead of changing the list being walked.
        List<Runnable> breaks = new ArrayList<>(queuedBreaks);
        queuedBreaks.clear();
        breaks.forEach(Runnable::run);
    }

    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        // Holding the protection block turns the click into a placement attempt, and the normal
        // build check is not applied.
        if (player.getItemInHand(hand).is(SimpleProtectConfig.getProtectionBlock().asItem())) {
            // The block lands beside the clicked face: clicking 0, 63, 0 from above gives 0, 64,
            // 0.
            return placeProtection(player, level, hit.getBlockPos().relative(hit.getDirection()));
        }
        return mayBuild(player, level, hit.getBlockPos()) ? InteractionResult.PASS
                : refuse(player, "You cannot use blocks in this protection.");
    }

    /** PASS lets the protection block be placed; the protection then already exists. */
    private static InteractionResult placeProtection(Player player, Level level, BlockPos pos) {
        UUID owner = player.getUUID();
        String dimension = ProtectionsManager.dimensionId(level);
        String refusal = null;
        // The checks run in this order, and only the first one that fails is reported.
        if (!SimpleProtect.SimpleProtectInitialized) {
            refusal = "Mod has not initialized.";
        } else if (ProtectionsManager.overlapsOther(owner, pos, dimension)) {
            refusal = "This protection would overlap another player's protection.";
        } else if (ProtectionsManager.ownedBy(owner).size() >= SimpleProtectConfig.getMaxProtectionsPerPlayer()) {
            refusal = String.format("You already have the most protection blocks allowed (%d).",
                    SimpleProtectConfig.getMaxProtectionsPerPlayer());
        } else if (ProtectionsManager.tooCloseToOwn(owner, pos, dimension)) {
            // With MinExtensionDistance 15, a block 14 away from one of the player's own is
            // refused, because tooCloseToOwn tests 15 − 1.
            refusal = String.format("This protection block must stand at least %d blocks from your others.",
                    SimpleProtectConfig.getMinExtensionDistance());
        }
        if (refusal != null) {
            return refuse(player, refusal);
        }
        // The owner's current name is stored with the protection.
        ProtectionsManager.add(new Protection(owner, player.getName().getString(), pos, dimension));
        MessagesHelper.PrivateMessage(player, String.format("This land is now protected, %d blocks around %d, %d, %d.",
                SimpleProtectConfig.getRadius(), pos.getX(), pos.getY(), pos.getZ()));
        return InteractionResult.PASS;
    }

    public static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
        // Only bucket items are checked here; any other held item passes.
        if (level.isClientSide() || !(player.getItemInHand(hand).getItem() instanceof BucketItem)) {
            return InteractionResult.PASS;
        }
        // 5 blocks is the survival reach; fluids count, since an empty bucket aims at a source.
        if (player.pick(5.0D, 0.0F, true) instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !mayBuild(player, level, hit.getBlockPos())) {
            return refuse(player, "You cannot use buckets in this protection.");
        }
        return InteractionResult.PASS;
    }

    public static InteractionResult onEntityInteraction(Player player, Level level, Entity entity) {
        // With entity protection off, every interaction passes.
        if (level.isClientSide() || !SimpleProtectConfig.getProtectEntities()
                || mayBuild(player, level, entity.blockPosition())) {
            return InteractionResult.PASS;
        }
        return refuse(player, "You cannot interact with entities in this protection.");
    }

    private static InteractionResult refuse(Player player, String why) {
        MessagesHelper.PrivateMessage(player, why);
        return InteractionResult.FAIL;
    }

    /** Silent, and cheap when nothing is protected, since the entity mixin asks for every entity. */
    public static boolean blocksDamage(Entity entity, DamageSource source) {
        if (!SimpleProtectConfig.getProtectEntities() || !ProtectionsManager.hasAny()) {
            return false;
        }
        // Only damage whose source entity is a player is blocked, judged at the target entity's
        // block position.
        return source.getEntity() instanceof Player player && !entity.level().isClientSide()
                && !mayBuild(player, entity.level(), entity.blockPosition());
    }

    /** Returns the state after the toggle. */
    public static boolean toggleBypass(UUID id) {
        // Set.remove reports whether the id was present, so one call both tests for bypass and
        // switches it off.
        if (bypass.remove(id)) {
            return false;
        }
        bypass.add(id);
        return true;
    }

    public static void endBypass(UUID id) {
        bypass.remove(id);
    }

    public static void clear() {
        // Runs when the server stops, so no bypass or pending check carries into a later server
        // run in the same process.
        bypass.clear();
        queuedBreaks.clear();
    }

    /** No protection at pos, or the player owns it, is allowed in it, or is in bypass. */
    private static boolean mayBuild(Player player, Level level, BlockPos pos) {
        UUID id = player.getUUID();
        // Bypass is tested first and skips the lookup; a position that no protection covers maps
        // to true.
        return bypass.contains(id) || ProtectionsManager.findAt(pos, ProtectionsManager.dimensionId(level))
                .map(p -> p.owner.equals(id) || p.allowed.contains(id))
                .orElse(true);
    }
}
