/*
 * Fabric entry point that passes the mod version to SimpleProtect.init and then attaches Fabric
 * server lifecycle, connection, tick, block, item, entity, damage and command events to the shared
 * SimpleProtect, EventHandlers and ProtectionCommands code. The lambdas adapt each callback's
 * parameters to the shorter signatures those methods take, dropping values such as the hand, block
 * state, block entity and hit result. init runs before any event is registered.
 */
package com.selnovex.simpleprotect.fabric;

import com.selnovex.simpleprotect.SimpleProtect;
import com.selnovex.simpleprotect.commands.ProtectionCommands;
import com.selnovex.simpleprotect.util.EventHandlers;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

public class SimpleProtectFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // The mod version comes from the Fabric mod metadata.
        SimpleProtect.init(FabricLoader.getInstance().getModContainer("simpleprotect")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown"));

        // onServerStarted takes the server instance directly, while onServerStopped takes no
        // argument, so its lambda discards the server.
        ServerLifecycleEvents.SERVER_STARTED.register(SimpleProtect::onServerStarted);
        // Join and disconnect both pass the player taken from the connection handler.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SimpleProtect.onPlayerJoin(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SimpleProtect.onPlayerLeave(handler.getPlayer()));
        // Called at the start of every server tick, before the rest of that tick runs.
        ServerTickEvents.START_SERVER_TICK.register(SimpleProtect::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SimpleProtect.onServerStopped());

        // The boolean from beforeBlockBreak is returned to Fabric, where false cancels the break;
        // the AFTER callback below fires only for breaks that went ahead.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) ->
                EventHandlers.beforeBlockBreak(world, player, pos));
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) ->
                EventHandlers.afterBlockBreak(world, player, pos));

        // Plain method references work here because these handlers take each callback's full
        // parameter list and return its result.
        UseBlockCallback.EVENT.register(EventHandlers::onUseBlock);
        UseItemCallback.EVENT.register(EventHandlers::onUseItem);
        // Attacking an entity and using an entity go through the same check, which ignores the
        // hand and hit result, so both give the same answer for the same player, world and entity.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, result) ->
                EventHandlers.onEntityInteraction(player, world, entity));
        UseEntityCallback.EVENT.register((player, world, hand, entity, result) ->
                EventHandlers.onEntityInteraction(player, world, entity));
        // Damage is allowed unless a protection blocks it.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !EventHandlers.blocksDamage(entity, source));

        // The registration environment and command selection are ignored, so the commands are
        // added to every dispatcher built.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                ProtectionCommands.register(dispatcher));
    }
}
