// Stand-in for Minecraft's CommandSourceStack: who runs a command; no entity means the console.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public record CommandSourceStack(MinecraftServer getServer, Entity getEntity) {
}
