package com.selnovex.simpleprotect;

import com.selnovex.simpleprotect.config.SimpleProtectConfig;
import com.selnovex.simpleprotect.storage.NameCache;
import com.selnovex.simpleprotect.storage.ProtectionsManager;
import com.selnovex.simpleprotect.util.EventHandlers;
import com.selnovex.simpleprotect.util.MessagesHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-independent core: both entry points hand their lifecycle events to these methods.
 */
public class SimpleProtect {
    /** Relative to the server's working folder; protections and names are stored beside it. */
    public static final Path CONFIG_FILE = Path.of("config", "simpleprotect", "config.json");

    /** Set once protections and names are loaded; player commands and new protections wait for it. */
    public static boolean SimpleProtectInitialized = false;

    public static void init(String version) {
        MessagesHelper.Logger(0, String.format("SimpleProtect %s is starting.", version));
        try {
            // A failure here is only logged, and startup goes on to the config steps below.
            Files.createDirectories(CONFIG_FILE.getParent());
        } catch (IOException e) {
            MessagesHelper.Logger(2, String.format("Failed to create %s: %s", CONFIG_FILE.getParent(), e.getMessage()));
        }
        // Only a missing file is replaced by the defaults. An existing one is handed to load, even
        // when it cannot be parsed.
        if (Files.exists(CONFIG_FILE)) {
            SimpleProtectConfig.load();
        } else {
            SimpleProtectConfig.createDefault();
        }
    }

    public static void onServerStarted(MinecraftServer server) {
        // Both are loaded even when the first fails, so each logs its own problem.
        boolean protections = ProtectionsManager.load();
        boolean names = NameCache.load();
        // A failed load of either file leaves this false until the next start, so placing
        // protections stays refused.
        SimpleProtectInitialized = protections && names;
    }

    public static void onPlayerJoin(ServerPlayer player) {
        // Every join records the name, so an offline player can later be found by it.
        NameCache.remember(player.getUUID(), player.getName().getString());
    }

    public static void onPlayerLeave(ServerPlayer player) {
        // Bypass does not outlive the session. A rejoining admin starts with it off.
        EventHandlers.endBypass(player.getUUID());
    }

    public static void onServerTick(MinecraftServer server) {
        EventHandlers.runQueuedBreaks();
    }

    public static void onServerStopped() {
        // These stores are static. Clearing them here keeps a later server start in the same JVM
        // from seeing this run's data.
        SimpleProtectInitialized = false;
        ProtectionsManager.clear();
        NameCache.clear();
        EventHandlers.clear();
    }
}
