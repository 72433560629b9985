// Stand-in for Minecraft's Registry: ids to values.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> entries = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // A duplicate id silently replaces the old value; Minecraft's registry rejects duplicates.
        entries.put(id, value);
        return value;
    }

    public Optional<Holder<T>> get(Identifier id) {
        T value = entries.get(id);
        return value == null ? Optional.empty() : Optional.of(() -> value);
    }
}
