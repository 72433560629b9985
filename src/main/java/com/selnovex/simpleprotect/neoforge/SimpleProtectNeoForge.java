/*
 * Connects NeoForge game events to the shared protection core, turning each event into a call on
 * SimpleProtect or EventHandlers and applying the answer back to the event. The constructor first
 * initializes the core with the mod's version, then registers every listener on the game event
 * bus. Lifecycle and tick events only forward the server or player. Protection events are checked
 * at HIGHEST priority and canceled when a handler disallows them. Block breaks also get a
 * LOWEST-priority listener that queues follow-up work once the break has survived all other
 * listeners.
 */
package com.selnovex.simpleprotect.neoforge;

import com.selnovex.simpleprotect.SimpleProtect;
import com.selnovex.simpleprotect.commands.ProtectionCommands;
import com.selnovex.simpleprotect.util.EventHandlers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge entrypoint for SimpleProtect.
 *
 * Bridges NeoForge game events into the shared {@link SimpleProtect} core.
 *
 * NeoForge notes:
 *  - Block break is handled twice: at HIGHEST priority the break may be canceled,
 *    and at LOWEST priority the destroy-classification is queued.
 *  - Damage blocking uses {@link LivingIncomingDamageEvent} (cancellable).
 *  - Server ticks use {@link ServerTickEvent.Pre}.
 */
@Mod("simpleprotect")
public class SimpleProtectNeoForge {

    /**
     * NeoForge constructs this once at mod load. init runs before any listener exists, so the core
     * is ready before the first event can arrive.
     */
    public SimpleProtectNeoForge(ModContainer container) {
        SimpleProtect.init(container.getModInfo().getVersion().toString());

        // Every listener goes on the game event bus rather than the mod bus, because server,
        // player and block events are posted there.
        final var bus = NeoForge.EVENT_BUS;

        // --- Server lifecycle ---
        bus.addListener(ServerStartedEvent.class, event ->
                SimpleProtect.onServerStarted(event.getServer()));

        // The instanceof check passes only server-side players to the core and ignores any other
        // player type.
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                SimpleProtect.onPlayerJoin(player);
            }
        });

        // Uses the same ServerPlayer filter as the join listener, so join and leave calls are made
        // for the same kind of player.
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                SimpleProtect.onPlayerLeave(player);
            }
        });

        // Pre fires at the start of each server tick, before the server's own tick work.
        bus.addListener(ServerTickEvent.Pre.class, event ->
                SimpleProtect.onServerTick(event.getServer()));

        bus.addListener(ServerStoppedEvent.class, event ->
                SimpleProtect.onServerStopped());

        // --- Block destroy protection ---
        // Highest priority: cancel disallowed breaks
        bus.addListener(EventPriority.HIGHEST, BreakBlockEvent.class, event -> {
            // getLevel gives a LevelAccessor. Only a full Level is checked, so a break in any
            // other accessor goes through unchecked.
            if (!(event.getLevel() instanceof Level level)) return;
            boolean allowed = EventHandlers.beforeBlockBreak(level, event.getPlayer(), event.getPos());
            if (!allowed) {
                event.setCanceled(true);
                // Also tells the client about the canceled break, so its view of the block can be
                // corrected.
                event.setNotifyClient(true);
            }
        });
        // Lowest priority: queue the classification
        bus.addListener(EventPriority.LOWEST, BreakBlockEvent.class, event -> {
            // Listeners registered without receiving canceled events are skipped for breaks
            // canceled earlier. So only breaks that actually go ahead are queued.
            if (!(event.getLevel() instanceof Level level)) return;
            EventHandlers.queueAfterBlockBreak(level, event.getPlayer(), event.getPos());
        });

        // --- Block use protection ---
        bus.addListener(EventPriority.HIGHEST, PlayerInteractEvent.RightClickBlock.class, event -> {
            InteractionResult result = EventHandlers.onUseBlock(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            // PASS means the handler has no objection. Any other result, for example FAIL, cancels
            // the click and becomes its reported result.
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });

        // --- Item use protection ---
        bus.addListener(EventPriority.HIGHEST, PlayerInteractEvent.RightClickItem.class, event -> {
            InteractionResult result = EventHandlers.onUseItem(
                    event.getEntity(), event.getLevel(), event.getHand());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });

        // --- Entity interaction protection (right-click) ---
        bus.addListener(EventPriority.HIGHEST, PlayerInteractEvent.EntityInteract.class, event -> {
            InteractionResult result = EventHandlers.onEntityInteraction(
                    event.getEntity(), event.getLevel(), event.getTarget());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });

        // --- Entity attack protection (left-click / melee) ---
        bus.addListener(EventPriority.HIGHEST, AttackEntityEvent.class, event -> {
            // Melee attacks reuse the right-click entity check, with the level taken from the
            // attacking player. This event carries no cancellation result, so it is only canceled.
            InteractionResult result = EventHandlers.onEntityInteraction(
                    event.getEntity(), event.getEntity().level(), event.getTarget());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
            }
        });

        // --- Damage protection ---
        bus.addListener(EventPriority.HIGHEST, LivingIncomingDamageEvent.class, event -> {
            // A true answer cancels the whole incoming hit, so no part of the damage is applied.
            if (EventHandlers.blocksDamage(event.getEntity(), event.getSource())) {
                event.setCanceled(true);
            }
        });

        // --- Commands ---
        bus.addListener(RegisterCommandsEvent.class, event ->
                ProtectionCommands.register(event.getDispatcher()));
    }
}
