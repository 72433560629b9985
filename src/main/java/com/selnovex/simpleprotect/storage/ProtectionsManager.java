package com.selnovex.simpleprotect.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selnovex.simpleprotect.SimpleProtect;
import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.util.MessagesHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Keeps every protection in memory and in protections.json beside the config file.
 *
 * A protection covers the full height of the columns within Radius of its block on x and z, in its
 * own dimension.
 */
public class ProtectionsManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = SimpleProtect.CONFIG_FILE.resolveSibling("protections.json");

    private static List<Protection> protections = new ArrayList<>();
    /** Off after a failed load, so a file that could not be read is never overwritten by an empty list. */
    private static boolean writable = true;

    public static boolean load() {
        List<Protection> loaded = read(FILE, new TypeToken<List<Protection>>() { }.getType(), new ArrayList<>());
        // Only a successful read, including a missing or empty file, allows saving.
        writable = loaded != null;
        protections = writable ? loaded : new ArrayList<>();
        return writable;
    }

    public static void save() {
        // After a failed load, add and remove still change the list in memory, but nothing reaches
        // the file.
        if (writable) {
            write(FILE, protections);
        }
    }

    public static void clear() {
        protections = new ArrayList<>();
    }

    /** A missing or empty file gives the empty value; a file that fails to load gives null. */
    static <T> T read(Path file, Type type, T empty) {
        // A missing file counts as a first start, not as a failure.
        if (!Files.exists(file)) {
            return empty;
        }
        try {
            T value = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), type);
            // Gson returns null for empty text, which is turned into the empty value.
            return value != null ? value : empty;
        } catch (IOException | JsonParseException e) {
            MessagesHelper.Logger(2, String.format("Failed to load %s, it is left as it is: %s", file, e.getMessage()));
            // null is distinct from the empty value, so callers can tell a failed read from an
            // empty one.
            return null;
        }
    }

    static void write(Path file, Object value) {
        try {
            // The file is written in place. If the write fails, the change made in memory stays.
            Files.writeString(file, GSON.toJson(value), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MessagesHelper.Logger(2, String.format("Failed to save %s: %s", file, e.getMessage()));
        }
    }

    public static boolean hasAny() {
        // The mixins call this first, so the list is only searched when there is something to
        // find.
        return !protections.isEmpty();
    }

    public static String dimensionId(Level level) {
        return level.dimension().identifier().toString();
    }

    public static Optional<Protection> findAt(BlockPos pos, String dimension) {
        // findFirst returns the earliest match in list order. A player's own protections may
        // overlap.
        return find(p -> within(p, pos, dimension, SimpleProtectConfig.getRadius()));
    }

    public static Optional<Protection> findByOwnerAt(UUID owner, BlockPos pos, String dimension) {
        return find(p -> p.owner.equals(owner) && within(p, pos, dimension, SimpleProtectConfig.getRadius()));
    }

    /** The protection whose block stands exactly at pos. */
    public static Optional<Protection> findBlockAt(BlockPos pos, String dimension) {
        // Distance 0 on x and z plus an equal y means the block itself, not its area.
        return find(p -> within(p, pos, dimension, 0) && p.y == pos.getY());
    }

    private static Optional<Protection> find(Predicate<Protection> test) {
        return protections.stream().filter(test).findFirst();
    }

    public static List<Protection> ownedBy(UUID owner) {
        return protections.stream().filter(p -> p.owner.equals(owner)).toList();
    }

    /** Two areas overlap when their blocks are within twice the radius of each other. */
    public static boolean overlapsOther(UUID owner, BlockPos pos, String dimension) {
        // With a radius of 30, blocks 60 apart overlap, since the column at 30 is shared. Blocks
        // 61 apart do not.
        return find(p -> !p.owner.equals(owner) && within(p, pos, dimension, 2 * SimpleProtectConfig.getRadius())).isPresent();
    }

    /** Closer than MinExtensionDistance means within one block less; a distance of 0 matches nothing. */
    public static boolean tooCloseToOwn(UUID owner, BlockPos pos, String dimension) {
        // With a distance of 15, blocks 14 apart are refused and 15 apart allowed. A distance of 0
        // gives -1, which no position is within.
        return find(p -> p.owner.equals(owner)
                && within(p, pos, dimension, SimpleProtectConfig.getMinExtensionDistance() - 1)).isPresent();
    }

    /** p and the same owner's protections whose areas overlap it, directly or through another part. */
    public static List<Protection> groupOf(Protection start) {
        List<Protection> group = new ArrayList<>(List.of(start));
        // The group grows while it is walked by index, so each part added is searched in turn.
        for (int i = 0; i < group.size(); i++) {
            Protection part = group.get(i);
            BlockPos pos = new BlockPos(part.x, part.y, part.z);
            for (Protection p : protections) {
                if (!group.contains(p) && p.owner.equals(part.owner)
                        && within(p, pos, part.dimension, 2 * SimpleProtectConfig.getRadius())) {
                    group.add(p);
                }
            }
        }
        return group;
    }

    public static void add(Protection protection) {
        protections.add(protection);
        save();
    }

    public static void removeProtections(List<Protection> removed) {
        // Protection does not override equals, so only these exact objects are removed.
        protections.removeAll(removed);
        save();
    }

    /** Whether source may not change target: target is protected and source is in none of that owner's protections. */
    public static boolean cannotAffect(BlockPos source, BlockPos target, String dimension) {
        // With a radius of 30 and a protection at 0, 0, a source at 31, 30 may not change 30, 30.
        // A source at -30, -30 may.
        return findAt(target, dimension)
                .map(p -> findByOwnerAt(p.owner, source, dimension).isEmpty())
                .orElse(false);
    }

    private static boolean within(Protection p, BlockPos pos, String dimension, int distance) {
        // y is not compared, so an area reaches from the bottom of the world to the top.
        return p.dimension.equals(dimension)
                && Math.abs(p.x - pos.getX()) <= distance && Math.abs(p.z - pos.getZ()) <= distance;
    }
}
