package com.selnovex.simpleprotect.storage;

import com.google.gson.reflect.TypeToken;
import com.selnovex.simpleprotect.SimpleProtect;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The last name seen for every player who joined, in names.json beside the config file, so
 * commands find offline players by name.
 */
public class NameCache {
    /**
     * resolveSibling places this file in the same folder as config.json.
     */
    private static final Path FILE = SimpleProtect.CONFIG_FILE.resolveSibling("names.json");

    private static Map<UUID, String> names = new HashMap<>();

    public static boolean load() {
        Map<UUID, String> loaded = ProtectionsManager.read(FILE, new TypeToken<Map<UUID, String>>() { }.getType(), new HashMap<>());
        // After a failed read the map starts empty and load reports false.
        names = loaded != null ? loaded : new HashMap<>();
        return loaded != null;
    }

    public static void clear() {
        names = new HashMap<>();
    }

    public static void remember(UUID id, String name) {
        // Saved only when the name is new or changed, not on every join.
        if (!name.equals(names.put(id, name))) {
            ProtectionsManager.write(FILE, names);
        }
    }

    /** Case-insensitive; null when nobody by that name has joined. */
    public static UUID findByName(String name) {
        // If two names differ only in case, which one is returned depends on HashMap order.
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static String getName(UUID id) {
        return names.get(id);
    }

    public static Collection<String> names() {
        // A view of the current map, not a copy.
        return names.values();
    }
}
