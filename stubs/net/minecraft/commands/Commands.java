// Stand-in for Minecraft's Commands: node builders for the dispatcher.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public class Commands {
    /**
     * Only DEDICATED; Minecraft's enum also has ALL and INTEGRATED.
     */
    public enum CommandSelection { DEDICATED }

    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return ArgumentBuilder.literal(name);
    }

    public static ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return ArgumentBuilder.argument(name, type);
    }
}
