/*
 * Defines the /sprotection command tree, which lets a player manage the protection they stand in
 * and lets admins inspect, delete or ignore protections. Every handler first passes through
 * readyPlayer. Most then locate a protection at the player's block position and dimension through
 * ProtectionsManager and expand it with groupOf, so that a change applies to every protection
 * block of the same protection. Changes to allowed players are written to each part and then saved
 * once. Tab completion draws names from online players, NameCache and the stored allowed names.
 */
package com.selnovex.simpleprotect.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.selnovex.simpleprotect.SimpleProtect;
import com.selnovex.simpleprotect.storage.NameCache;
import com.selnovex.simpleprotect.storage.Protection;
import com.selnovex.simpleprotect.storage.ProtectionsManager;
import com.selnovex.simpleprotect.util.EventHandlers;
import com.selnovex.simpleprotect.util.MessagesHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public class ProtectionCommands {
    /**
     * add, remove, info and list without an argument are open to everyone. list with a player,
     * bypass and delete are wrapped in requires(isAdmin), so they are hidden from and refused for
     * non-admins.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sprotection")
            .then(Commands.literal("add")
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests(ProtectionCommands::suggestKnownPlayers)
                    .executes(ProtectionCommands::add)))
            .then(Commands.literal("remove")
                .then(Commands.argument("player", StringArgumentType.word())
                    .suggests(ProtectionCommands::suggestAllowedPlayers)
                    .executes(ProtectionCommands::remove)))
            .then(Commands.literal("info").executes(ProtectionCommands::info))
            .then(Commands.literal("list")
                .executes(ProtectionCommands::listOwn)
                .then(Commands.argument("player", StringArgumentType.word())
                    .requires(ProtectionCommands::isAdmin)
                    .suggests(ProtectionCommands::suggestKnownPlayers)
                    .executes(ProtectionCommands::listOther)))
            .then(Commands.literal("bypass")
                .requires(ProtectionCommands::isAdmin)
                .executes(ProtectionCommands::bypass))
            .then(Commands.literal("delete")
                .requires(ProtectionCommands::isAdmin)
                .executes(ProtectionCommands::delete)));
    }

    /**
     * Works only when the executor stands inside a protection they own. The target is resolved to
     * a UUID before any change, and each part of the group is updated before a single save.
     */
    private static int add(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer executor = readyPlayer(ctx);
        if (executor == null) {
            return 0;
        }

        Optional<Protection> protectionOpt = findOwnedProtectionAt(executor);
        if (protectionOpt.isEmpty()) {
            MessagesHelper.PrivateMessage(executor, "You are not standing inside one of your protections.");
            return 0;
        }

        MinecraftServer server = ctx.getSource().getServer();
        String targetName = StringArgumentType.getString(ctx, "player");

        UUID targetId;
        String name;
        // An online player is checked first, so the name stored is the player's current spelling.
        // Offline players fall back to NameCache.
        ServerPlayer online = server.getPlayerList().getPlayerByName(targetName);
        if (online != null) {
            targetId = online.getUUID();
            name = online.getName().getString();
        } else {
            targetId = NameCache.findByName(targetName);
            name = targetId != null ? NameCache.getName(targetId) : null;
        }
        if (targetId == null) {
            MessagesHelper.PrivateMessage(executor, String.format("Player not found: %s.", targetName));
            return 0;
        }

        Protection p = protectionOpt.get();
        // The owner is rejected as a target because owning already grants access.
        if (p.owner.equals(targetId)) {
            MessagesHelper.PrivateMessage(executor, "You already own this protection.");
            return 0;
        }

        List<Protection> group = ProtectionsManager.groupOf(p);
        // "Already allowed" is reported only when every part contains the target. If, say, two of
        // three parts contain them, the loop below adds them to all three, which brings the parts
        // back in step.
        if (group.stream().allMatch(protection -> protection.allowed.contains(targetId))) {
            MessagesHelper.PrivateMessage(executor, String.format("%s is already allowed in this protection.", name));
            return 0;
        }

        for (Protection part : group) {
            part.addAllowed(targetId, name);
        }
        ProtectionsManager.save();

        MessagesHelper.PrivateMessage(executor, String.format("Added %s to this protection.", name));
        // Only an online target can be told; offline targets get no notice.
        if (online != null) {
            MessagesHelper.PrivateMessage(online, String.format("You have been added to %s's protection.", executor.getName().getString()));
        }
        return 1;
    }

    /**
     * Unlike add, the name is resolved only against the group's allowed lists, so a player who is
     * not in any of them cannot be found even if the server knows them.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer executor = readyPlayer(ctx);
        if (executor == null) {
            return 0;
        }

        Optional<Protection> protectionOpt = findOwnedProtectionAt(executor);
        if (protectionOpt.isEmpty()) {
            MessagesHelper.PrivateMessage(executor, "You are not standing inside one of your protections.");
            return 0;
        }

        MinecraftServer server = ctx.getSource().getServer();
        List<Protection> group = ProtectionsManager.groupOf(protectionOpt.get());
        String targetName = StringArgumentType.getString(ctx, "player");

        // Look the player up in each part of the group until one of them knows the name.
        UUID targetId = null;
        for (Protection part : group) {
            targetId = findAllowed(server, part, targetName);
            if (targetId != null) {
                break;
            }
        }
        if (targetId == null) {
            MessagesHelper.PrivateMessage(executor, String.format("%s was not in this protection's allowed list.", targetName));
            return 0;
        }

        // The display name starts as the typed text and is replaced by each part's stored name
        // where one exists. It is read before removeAllowed runs on that part.
        String name = targetName;
        for (Protection part : group) {
            name = part.allowedNames.getOrDefault(targetId, name);
            part.removeAllowed(targetId);
        }
        ProtectionsManager.save();

        MessagesHelper.PrivateMessage(executor, String.format("Removed %s from this protection.", name));
        // The UUID lookup finds the target even if the typed text was a stored name or a raw UUID.
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        if (target != null) {
            MessagesHelper.PrivateMessage(target, String.format("You have been removed from %s's protection.", executor.getName().getString()));
        }
        return 1;
    }

    /**
     * Any player may inspect any protection, not only their own.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = readyPlayer(ctx);
        if (player == null) {
            return 0;
        }

        Optional<Protection> protectionOpt = ProtectionsManager.findAt(player.blockPosition(), dimensionOf(player));
        if (protectionOpt.isEmpty()) {
            MessagesHelper.PrivateMessage(player, "You are not standing inside a protection.");
            return 0;
        }

        List<Protection> group = ProtectionsManager.groupOf(protectionOpt.get());
        Protection p = protectionOpt.get();
        // A case-insensitive TreeSet merges the allowed lists of all parts into one sorted list
        // without duplicates. Names differing only in case collapse into one entry. An id without
        // a stored name is shown as its UUID string.
        Set<String> allowed = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Protection part : group) {
            for (UUID id : part.allowed) {
                allowed.add(part.allowedNames.getOrDefault(id, id.toString()));
            }
        }

        // The owner name comes from the part found at the player's position, and the count is the
        // number of parts in the group.
        MessagesHelper.PrivateMessage(player, String.format("This is %s's protection (%d protection block(s)).", p.ownerName, group.size()));
        MessagesHelper.PrivateMessage(player, String.format("Allowed players: %s", allowed.isEmpty() ? "nobody" : String.join(", ", allowed)));
        return 1;
    }

    private static int listOwn(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = readyPlayer(ctx);
        if (player == null) {
            return 0;
        }
        sendList(player, player.getUUID(), player.getName().getString());
        return 1;
    }

    /**
     * Mirrors the target lookup in add: an online player first, then NameCache.
     */
    private static int listOther(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = readyPlayer(ctx);
        if (player == null) {
            return 0;
        }

        String targetName = StringArgumentType.getString(ctx, "player");
        ServerPlayer online = ctx.getSource().getServer().getPlayerList().getPlayerByName(targetName);
        UUID targetId = online != null ? online.getUUID() : NameCache.findByName(targetName);
        if (targetId == null) {
            MessagesHelper.PrivateMessage(player, String.format("Player not found: %s.", targetName));
            return 0;
        }

        String name = online != null ? online.getName().getString() : NameCache.getName(targetId);
        sendList(player, targetId, name);
        return 1;
    }

    /**
     * Prints one line per protection block owned by the given UUID, listing its coordinates and
     * dimension id, or a single "no protections" line when there are none.
     */
    private static void sendList(ServerPlayer player, UUID owner, String ownerName) {
        List<Protection> owned = ProtectionsManager.ownedBy(owner);
        if (owned.isEmpty()) {
            MessagesHelper.PrivateMessage(player, String.format("%s has no protections.", ownerName));
            return;
        }

        MessagesHelper.PrivateMessage(player, String.format("%s's protection blocks (%d):", ownerName, owned.size()));
        for (Protection p : owned) {
            MessagesHelper.PrivateMessage(player, String.format("- %d, %d, %d in %s", p.x, p.y, p.z, p.dimension));
        }
    }

    private static int bypass(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = readyPlayer(ctx);
        if (player == null) {
            return 0;
        }

        // toggleBypass returns the new state, which selects the message.
        boolean on = EventHandlers.toggleBypass(player.getUUID());
        MessagesHelper.PrivateMessage(player, on
            ? "Admin bypass is on: you can build in every protection. Run the command again to turn it off."
            : "Admin bypass is off.");
        return 1;
    }

    /**
     * Deletes the whole group at the player's position regardless of owner, then records the
     * deletion in the log as well as telling the admin.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = readyPlayer(ctx);
        if (player == null) {
            return 0;
        }

        Optional<Protection> protectionOpt = ProtectionsManager.findAt(player.blockPosition(), dimensionOf(player));
        if (protectionOpt.isEmpty()) {
            MessagesHelper.PrivateMessage(player, "You are not standing inside a protection.");
            return 0;
        }

        List<Protection> group = ProtectionsManager.groupOf(protectionOpt.get());
        ProtectionsManager.removeProtections(group);

        MessagesHelper.PrivateMessage(player, String.format("Deleted %s's protection (%d protection block(s)).", protectionOpt.get().ownerName, group.size()));
        MessagesHelper.Logger(0, String.format("%s deleted %s's protection (%d protection block(s)).", player.getName().getString(), protectionOpt.get().ownerName, group.size()));
        return 1;
    }

    // Resolves the executing player and refuses to do anything before the mod has initialized.
    private static ServerPlayer readyPlayer(CommandContext<CommandSourceStack> ctx) {
        // Sources that are not players, such as the console, get only a log line and result 0. The
        // console passes isAdmin but is still refused here.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            MessagesHelper.Logger(1, "This command can only be used by players.");
            return null;
        }
        // Commands do nothing until the mod's initialized flag is set.
        if (!SimpleProtect.SimpleProtectInitialized) {
            MessagesHelper.PrivateMessage(player, "Mod has not initialized.");
            return null;
        }
        return player;
    }

    /**
     * Players count as admins when the player list reports them as operators. Sources without an
     * entity also count. Any exception during the check yields false, which hides the admin
     * branches.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        try {
            if (source.getEntity() instanceof ServerPlayer player) {
                return source.getServer().getPlayerList().isOp(new NameAndId(player.getUUID(), player.getName().getString()));
            }
            return source.getEntity() == null; // non-entity sources such as the console
        } catch (Exception ignored) {
            return false;
        }
    }

    // Finds an allowed UUID by online name, stored name, or raw UUID string (last-resort fallback).
    private static UUID findAllowed(MinecraftServer server, Protection p, String name) {
        // Matching by online name counts only when that player's UUID is in this part's allowed
        // set. The stored-name lookup comes next. A name that parses as a UUID is accepted only if
        // it is in the set, and a parse failure gives null.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null && p.allowed.contains(online.getUUID())) {
            return online.getUUID();
        }
        UUID stored = p.findAllowedByName(name);
        if (stored != null) {
            return stored;
        }
        try {
            UUID id = UUID.fromString(name);
            return p.allowed.contains(id) ? id : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Online names and cached names go into one case-insensitive sorted set, so a player known
     * both ways is suggested once.
     */
    private static CompletableFuture<Suggestions> suggestKnownPlayers(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        names.addAll(Arrays.asList(ctx.getSource().getServer().getPlayerList().getPlayerNamesArray()));
        names.addAll(NameCache.names());
        for (String name : names) {
            suggestIfMatching(builder, name);
        }
        return builder.buildFuture();
    }

    /**
     * Suggestions come only from the single part at the player's position, not the whole group.
     * Names resolve through the stored name, then the online player, then the UUID string, so a
     * raw UUID suggestion still matches findAllowed's last fallback.
     */
    private static CompletableFuture<Suggestions> suggestAllowedPlayers(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = ctx.getSource().getServer();
            findOwnedProtectionAt(player).ifPresent(p -> {
                for (UUID id : p.allowed) {
                    String name = p.allowedNames.get(id);
                    if (name == null) {
                        ServerPlayer online = server.getPlayerList().getPlayer(id);
                        name = online != null ? online.getName().getString() : id.toString();
                    }
                    suggestIfMatching(builder, name);
                }
            });
        }
        return builder.buildFuture();
    }

    /**
     * The prefix test ignores case on both sides, so typing "al" suggests "Alex".
     */
    private static void suggestIfMatching(SuggestionsBuilder builder, String name) {
        if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(name);
        }
    }

    /**
     * Finds only protections owned by this player at the player's block position and dimension.
     */
    private static Optional<Protection> findOwnedProtectionAt(ServerPlayer player) {
        return ProtectionsManager.findByOwnerAt(player.getUUID(), player.blockPosition(), dimensionOf(player));
    }

    /**
     * The dimension id string is produced by ProtectionsManager, so lookups use the same key
     * format as stored protections.
     */
    private static String dimensionOf(ServerPlayer player) {
        return ProtectionsManager.dimensionId(player.level());
    }
}
