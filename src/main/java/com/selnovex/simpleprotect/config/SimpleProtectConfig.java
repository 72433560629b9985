/*
 * Keeps the mod's settings in static state that is read from and written to a JSON file with Gson.
 * load parses the file into a ConfigData, fills null fields from a default instance, rewrites the
 * file when any field was null or absent, and then validate clamps the numbers and resolves the
 * block id into protectionBlock. The getters read whatever config currently holds, so until load
 * or createDefault runs they return the ConfigData initializer values. If the file cannot be read
 * or parsed, defaults are used in memory and the file is left untouched.
 */
package com.selnovex.simpleprotect.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selnovex.simpleprotect.SimpleProtect;
import com.selnovex.simpleprotect.util.MessagesHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Handles mod configuration, serialized to a JSON file at {@link SimpleProtect#CONFIG_FILE}.
 *
 * Field values are read straight from the top-level of the JSON object as a direct mapping
 */
public class SimpleProtectConfig {
    /**
     * Pretty printing writes one indented key per line, so the saved file can be edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Field names are used verbatim as JSON keys, so renaming a field makes older files lose that
     * value and get it refilled from the default. Boxed types let a key written as null arrive as
     * null, which load then detects.
     */
    public static class ConfigData {
        public Integer SimpleProtect_Radius = 30;
        public String SimpleProtect_Block = "minecraft:emerald_block";
        public Integer SimpleProtect_MaxProtectionsPerPlayer = 10;
        public Integer SimpleProtect_MinExtensionDistance = 15;
        public Boolean SimpleProtect_ProtectEntities = true;
        public Boolean SimpleProtect_ProtectFromExplosions = true;
        public Boolean SimpleProtect_ProtectFromFireSpread = true;
        public Boolean SimpleProtect_ProtectFromPistons = true;
        public Boolean SimpleProtect_ProtectFromFluids = true;
        public Boolean SimpleProtect_ProtectFromDispensers = true;
    }

    /**
     * Never reassigned; it supplies the fallback for each null field and the default block id
     * shown in the validate warning.
     */
    private static final ConfigData config_Default = new ConfigData();
    /**
     * Replaced wholesale by createDefault and load; every getter except getProtectionBlock reads
     * from it.
     */
    private static ConfigData config = new ConfigData();
    /**
     * The resolved Block for SimpleProtect_Block, kept apart because the config holds only the id
     * string; it is set by validate, by createDefault and by the load failure path.
     */
    private static Block protectionBlock = Blocks.EMERALD_BLOCK;

    /** Regenerates the configuration file at default values. */
    public static boolean createDefault() {
        // protectionBlock is reset here as well, so it matches the default id without a validate
        // pass; the result is whatever save returns.
        config = new ConfigData();
        protectionBlock = Blocks.EMERALD_BLOCK;
        return save();
    }

    /** Saves the current configuration to the configuration file. */
    public static boolean save() {
        try {
            // The whole file is overwritten with the current config, including any values validate
            // would later clamp.
            Files.writeString(SimpleProtect.CONFIG_FILE, GSON.toJson(config), StandardCharsets.UTF_8);
            MessagesHelper.Logger(0,
                    String.format("Saved configuration file: %s", SimpleProtect.CONFIG_FILE));
            return true;
        } catch (IOException e) {
            MessagesHelper.Logger(2,
                    String.format("Failed to save SimpleProtect config: %s", e.getMessage()));
            return false;
        }
    }

    /**
     * Loads the config file as a JSON object, then compares its keys to the field names in {@link ConfigData}.
     * If the config file contains any missing keys, it updates the config then overwrites the existing file to fill in
     * the missing keys at their default values.
     */
    public static void load() {
        boolean updated = false;
        try {
            String text = Files.readString(SimpleProtect.CONFIG_FILE, StandardCharsets.UTF_8);
            // Syntax errors throw JsonParseException, which is caught below; an empty file makes
            // fromJson return null and takes the else branch.
            ConfigData loaded = GSON.fromJson(text, ConfigData.class);
            if (loaded != null) {
                // The parsed object replaces config before the null checks, so values set in the
                // file are kept and only null ones fall back to defaults.
                config = loaded;
                if (config.SimpleProtect_Radius == null) {
                    config.SimpleProtect_Radius = config_Default.SimpleProtect_Radius;
                    updated = true;
                }
                if (config.SimpleProtect_Block == null) {
                    config.SimpleProtect_Block = config_Default.SimpleProtect_Block;
                    updated = true;
                }
                if (config.SimpleProtect_MaxProtectionsPerPlayer == null) {
                    config.SimpleProtect_MaxProtectionsPerPlayer = config_Default.SimpleProtect_MaxProtectionsPerPlayer;
                    updated = true;
                }
                if (config.SimpleProtect_MinExtensionDistance == null) {
                    config.SimpleProtect_MinExtensionDistance = config_Default.SimpleProtect_MinExtensionDistance;
                    updated = true;
                }
                if (config.SimpleProtect_ProtectEntities == null) {
                    config.SimpleProtect_ProtectEntities = config_Default.SimpleProtect_ProtectEntities;
                    updated = true;
                }
                if (config.SimpleProtect_ProtectFromExplosions == null) {
                    config.SimpleProtect_ProtectFromExplosions = config_Default.SimpleProtect_ProtectFromExplosions;
                    updated = true;
                }
                if (config.SimpleProtect_ProtectFromFireSpread == null) {
                    config.SimpleProtect_ProtectFromFireSpread = config_Default.SimpleProtect_ProtectFromFireSpread;
                    updated = true;
                }
                if (config.SimpleProtect_ProtectFromPistons == null) {
                    config.SimpleProtect_ProtectFromPistons = config_Default.SimpleProtect_ProtectFromPistons;
                    updated = true;
                }
                if (config.SimpleProtect_ProtectFromFluids == null) {
                    config.SimpleProtect_ProtectFromFluids = config_Default.SimpleProtect_ProtectFromFluids;
                    updated = true;
                }
                if (config.SimpleProtect_ProtectFromDispensers == null) {
                    config.SimpleProtect_ProtectFromDispensers = config_Default.SimpleProtect_ProtectFromDispensers;
                    updated = true;
                }
                // Gson builds ConfigData through its no-argument constructor, so a key absent from
                // the file keeps its initializer value rather than becoming null; the null checks
                // above catch keys written as null, and this key comparison catches absent ones.
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                // The expected keys come from serializing config itself. Every field was just
                // filled, so none is dropped as null and each one appears in this set.
                for (var key : GSON.toJsonTree(config).getAsJsonObject().keySet()) {
                    if (!json.has(key)) {
                        updated = true;
                    }
                }
                MessagesHelper.Logger(0, "Successfully loaded configuration.");
            } else {
                MessagesHelper.Logger(1,
                        "Failed to load configuration due to malformed JSON. Loading default settings.");
                // Setting updated makes the defaults overwrite the unusable file, and validate
                // below resolves protectionBlock.
                config = new ConfigData();
                updated = true;
            }
        } catch (IOException | JsonParseException e) {
            MessagesHelper.Logger(2,
                    String.format("Failed to load SimpleProtect config (using the defaults for now): %s", e.getMessage()));
            config = new ConfigData();
            protectionBlock = Blocks.EMERALD_BLOCK;
            return;
        }
        // save runs before validate, so out-of-range numbers stay in the file as written and are
        // clamped again on each load.
        if (updated) {
            save();
        }
        validate();
    }

    /**
     * Ensures values are correct if the config was modified externally or incorrectly.
     */
    private static void validate() {
        // Radius must be at least 1, while the other two may be 0; for example, a radius of -5 is
        // logged and replaced by 1. The Integer fields unbox safely here because load has already
        // filled every null.
        config.SimpleProtect_Radius = atLeast("SimpleProtect_Radius", config.SimpleProtect_Radius, 1);
        config.SimpleProtect_MaxProtectionsPerPlayer = atLeast("SimpleProtect_MaxProtectionsPerPlayer",
                config.SimpleProtect_MaxProtectionsPerPlayer, 0);
        config.SimpleProtect_MinExtensionDistance = atLeast("SimpleProtect_MinExtensionDistance",
                config.SimpleProtect_MinExtensionDistance, 0);
        // Only protectionBlock falls back on failure; the invalid id string stays in config and is
        // saved as written.
        protectionBlock = findBlock(config.SimpleProtect_Block);
        if (protectionBlock == null) {
            MessagesHelper.Logger(1,
                    String.format("Config value SimpleProtect_Block = %s is not a block, using %s instead.",
                            config.SimpleProtect_Block, config_Default.SimpleProtect_Block));
            protectionBlock = Blocks.EMERALD_BLOCK;
        }
    }

    /**
     * Returns the value unchanged when it meets the minimum; otherwise it logs the key and returns
     * the minimum. For example, with value -3 and minimum 0 it returns 0, and with value 0 it
     * returns 0.
     */
    private static int atLeast(String key, int value, int minimum) {
        if (value >= minimum) {
            return value;
        }
        MessagesHelper.Logger(1,
                String.format("Config value %s = %d is not valid, using %d instead.",
                        key, value, minimum));
        return minimum;
    }

    private static Block findBlock(String id) {
        // tryParse yields null instead of throwing when the id is not a well-formed identifier.
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) {
            return null;
        }
        // An id missing from the block registry gives an empty Optional, which becomes null.
        Block block = BuiltInRegistries.BLOCK.get(identifier).map(Holder::value).orElse(null);
        // Blocks without an item form are rejected too; this includes minecraft:air, whose item is
        // Items.AIR.
        return (block != null && block.asItem() != Items.AIR) ? block : null;
    }

    public static int getRadius() {
        return config.SimpleProtect_Radius;
    }

    /**
     * Reflects the last validate, createDefault or load failure, not the raw SimpleProtect_Block
     * string.
     */
    public static Block getProtectionBlock() {
        return protectionBlock;
    }

    public static int getMaxProtectionsPerPlayer() {
        return config.SimpleProtect_MaxProtectionsPerPlayer;
    }

    public static int getMinExtensionDistance() {
        return config.SimpleProtect_MinExtensionDistance;
    }

    /**
     * The boolean flags are returned as stored, because validate has no range to enforce on them.
     */
    public static boolean getProtectEntities() {
        return config.SimpleProtect_ProtectEntities;
    }

    public static boolean getProtectFromExplosions() {
        return config.SimpleProtect_ProtectFromExplosions;
    }

    public static boolean getProtectFromFireSpread() {
        return config.SimpleProtect_ProtectFromFireSpread;
    }

    public static boolean getProtectFromPistons() {
        return config.SimpleProtect_ProtectFromPistons;
    }

    public static boolean getProtectFromFluids() {
        return config.SimpleProtect_ProtectFromFluids;
    }

    public static boolean getProtectFromDispensers() {
        return config.SimpleProtect_ProtectFromDispensers;
    }
}
