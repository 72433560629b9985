// Example host: plays the server and the loader (fabric or neoforge) for SimpleProtect, one action a line from standard input.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.selnovex.simpleprotect.fabric.SimpleProtectFabric;
import com.selnovex.simpleprotect.neoforge.SimpleProtectNeoForge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.event.player.*;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.*;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.*;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ExampleHost {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private final boolean fabric;
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerLevel> levels = new HashMap<>();
    private final Map<String, LivingEntity> entities = new HashMap<>();

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost(args.length > 0 ? args[0] : "fabric");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                host.handle(line);
            }
        }
        // Only the stopped event fires here; a real Fabric or NeoForge server fires a stopping
        // event first.
        host.fire(() -> ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(host.server)), new ServerStoppedEvent());
    }

    /** Loads the mod through its entry class, registers its command and starts the server. */
    private ExampleHost(String loader) {
        fabric = loader.equals("fabric");
        if (fabric) {
            new SimpleProtectFabric().onInitialize();
        } else {
            new SimpleProtectNeoForge(new ModContainer());
        }
        // The build context is passed as null, where a real server supplies one.
        fire(() -> CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(dispatcher, null, Commands.CommandSelection.DEDICATED)),
                new RegisterCommandsEvent(dispatcher));
        fire(() -> ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server)), new ServerStartedEvent(server));
    }

    private void handle(String line) {
        String[] w = line.trim().split(" +");
        LivingEntity actor = w.length > 1 ? entities.get(w[1]) : null;
        Player player = actor instanceof Player p ? p : null;
        switch (w[0]) {
            case "join" -> {
                ServerPlayer joined = new ServerPlayer(level("minecraft:overworld"),
                        UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8)), w[1]);
                entities.put(w[1], joined);
                server.getPlayerList().placeNewPlayer(joined);
                if (w.length > 2 && w[2].equals("op")) {
                    server.getPlayerList().op(new NameAndId(joined.getUUID(), w[1]));
                }
                fire(() -> ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(new ServerGamePacketListenerImpl(joined), null, server)),
                        new PlayerEvent.PlayerLoggedInEvent(joined));
            }
            case "leave" -> {
                server.getPlayerList().remove((ServerPlayer) player);
                entities.remove(w[1]);
                fire(() -> ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(new ServerGamePacketListenerImpl((ServerPlayer) player), server)),
                        new PlayerEvent.PlayerLoggedOutEvent(player));
            }
            // An unknown name brings a mob of that name into the world.
            case "move" -> entities.computeIfAbsent(w[1], name -> new LivingEntity(null, UUID.randomUUID(), name))
                    .moveTo(level(w.length > 5 ? w[5] : "minecraft:overworld"), pos(w));
            case "hold" -> player.setItemInHand(HAND, new ItemStack(w[2].equals("bucket") ? Items.BUCKET
                    : BuiltInRegistries.BLOCK.get(Identifier.tryParse(w[2])).orElseThrow().value().asItem()));
            case "use" -> {
                BlockHitResult hit = new BlockHitResult(pos(w), Direction.valueOf(w[5].toUpperCase()));
                InteractionResult result = fabric
                        ? first(UseBlockCallback.EVENT.listeners().stream().map(l -> l.interact(player, player.level(), HAND, hit)))
                        : post(new PlayerInteractEvent.RightClickBlock(player, HAND, hit));
                print("use", result);
                if (result == InteractionResult.PASS && player.getItemInHand(HAND).getItem() instanceof BlockItem item) {
                    player.level().setBlock(hit.getBlockPos().relative(hit.getDirection()), item.getBlock().defaultBlockState(), 3);
                }
            }
            case "break" -> {
                Level level = player.level();
                BlockPos pos = pos(w);
                boolean allowed = fabric
                        ? PlayerBlockBreakEvents.BEFORE.listeners().stream().allMatch(l -> l.beforeBlockBreak(level, player, pos, level.getBlockState(pos), null))
                        : !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, player)).isCanceled();
                print("break", allowed ? "broken" : "refused");
                if (allowed) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    if (fabric) {
                        PlayerBlockBreakEvents.AFTER.listeners().forEach(l -> l.afterBlockBreak(level, player, pos, level.getBlockState(pos), null));
                    }
                }
            }
            case "bucket" -> {
                player.lookAt(new BlockHitResult(pos(w), Direction.UP));
                print("bucket", fabric
                        ? first(UseItemCallback.EVENT.listeners().stream().map(l -> l.interact(player, player.level(), HAND)))
                        : post(new PlayerInteractEvent.RightClickItem(player, HAND)));
            }
            case "attack" -> {
                LivingEntity target = entities.get(w[2]);
                DamageSource source = new DamageSource(player);
                print("attack", fabric
                        ? first(AttackEntityCallback.EVENT.listeners().stream().map(l -> l.interact(player, player.level(), HAND, target, null)))
                        : NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled() ? InteractionResult.FAIL : InteractionResult.PASS);
                // Damage is always checked at a fixed amount of 1.0, not the amount a real hit
                // would deal.
                print("damage", (fabric
                        ? ServerLivingEntityEvents.ALLOW_DAMAGE.listeners().stream().allMatch(l -> l.allowDamage(target, source, 1.0F))
                        : !NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(target, source)).isCanceled()) ? "dealt" : "blocked");
            }
            case "interact" -> print("interact", fabric
                    ? first(UseEntityCallback.EVENT.listeners().stream().map(l -> l.interact(player, player.level(), HAND, entities.get(w[2]), null)))
                    : post(new PlayerInteractEvent.EntityInteract(player, HAND, entities.get(w[2]))));
            // Only start-of-tick events fire; a real server also fires end-of-tick events.
            case "tick" -> fire(() -> ServerTickEvents.START_SERVER_TICK.listeners().forEach(l -> l.onStartTick(server)), new ServerTickEvent.Pre(server));
            case "cmd", "suggest" -> {
                CommandSourceStack source = new CommandSourceStack(server, w[1].equals("console") ? null : actor);
                // The rest of the line as typed: a trailing space asks for the next word.
                String command = line.stripLeading().split(" +", 3)[2];
                try {
                    print(w[0], w[0].equals("cmd") ? dispatcher.execute(command, source)
                            : dispatcher.getCompletionSuggestions(command, source).join().getList());
                } catch (IllegalArgumentException e) {
                    print(w[0], e.getMessage());
                }
            }
            default -> print("unknown action", w[0]);
        }
    }

    /** Walks Fabric's listeners, or posts the event on NeoForge's bus. */
    private void fire(Runnable onFabric, Event onNeoForge) {
        if (fabric) {
            onFabric.run();
        } else {
            NeoForge.EVENT_BUS.post(onNeoForge);
        }
    }

    /** Fabric's rule for interaction callbacks: the first result other than PASS wins. */
    private static InteractionResult first(Stream<InteractionResult> results) {
        return results.filter(r -> r != InteractionResult.PASS).findFirst().orElse(InteractionResult.PASS);
    }

    private static InteractionResult post(PlayerInteractEvent event) {
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    private ServerLevel level(String dimension) {
        return levels.computeIfAbsent(dimension, id -> new ServerLevel(new ResourceKey<>(Identifier.tryParse(id))));
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }

    private static void print(String action, Object result) {
        System.out.println(action + ": " + result);
    }
}
