// Stand-in for Minecraft's ServerPlayer; its chat lines go to standard output.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(Level level, UUID id, String name) {
        super(level, id, name);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("to " + getName().getString() + ": " + message.getString());
    }
}
