// Stand-in for NeoForge's ModContainer: the version comes from neoforge.mods.toml on the class path.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    /**
     * Rereads the toml each call, unlike NeoForge.
     */
    public IModInfo getModInfo() {
        // The mod's lines are key="value", which Properties reads with the quotes kept.
        Properties toml = new Properties();
        try (InputStream in = ModContainer.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            toml.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return () -> toml.getProperty("version").replace("\"", "");
    }
}
