// Stand-in for Fabric loader's FabricLoader: knows the one mod whose fabric.mod.json is on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class FabricLoader {
    public static FabricLoader getInstance() {
        // A fresh instance each call, where Fabric returns one shared loader.
        return new FabricLoader();
    }

    public Optional<ModContainer> getModContainer(String id) {
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String version = mod.get("version").getAsString();
        return mod.get("id").getAsString().equals(id) ? Optional.of(() -> () -> () -> version) : Optional.empty();
    }
}
