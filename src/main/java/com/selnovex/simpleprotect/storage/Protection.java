package com.selnovex.simpleprotect.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * One protection block; Gson stores the fields as they are.
 */
public class Protection {
    /**
     * Gson uses the field names as JSON keys, so renaming a field changes the file format.
     */
    public int x;
    public int y;
    public int z;
    public UUID owner;
    public String ownerName;
    public String dimension;
    /**
     * addAllowed and removeAllowed keep this set and allowedNames in step.
     */
    public Set<UUID> allowed = new HashSet<>();
    /** Names as added, so offline players can be shown and removed by name. */
    public Map<UUID, String> allowedNames = new HashMap<>();

    /**
     * y is kept so findBlockAt can match the exact block. The area itself ignores height.
     */
    public Protection(UUID owner, String ownerName, BlockPos pos, String dimension) {
        this.owner = owner;
        this.ownerName = ownerName;
        this.x = pos.getX();
        this.y = pos.getY();
        this.z = pos.getZ();
        this.dimension = dimension;
    }

    public void addAllowed(UUID id, String name) {
        allowed.add(id);
        allowedNames.put(id, name);
    }

    public void removeAllowed(UUID id) {
        allowed.remove(id);
        allowedNames.remove(id);
    }

    /** Only names of players still in allowed count. */
    public UUID findAllowedByName(String name) {
        for (UUID id : allowed) {
            // equalsIgnoreCase(null) is false, so an id without a stored name never matches.
            if (name.equalsIgnoreCase(allowedNames.get(id))) {
                return id;
            }
        }
        return null;
    }
}
