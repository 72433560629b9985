// Stand-in for Minecraft's Entity: a name, a level and a block position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

/**
 * isInvulnerableToBase always gives false here, unlike Minecraft, where removed or invulnerable
 * entities can be immune.
 */
public class Entity {
    private final UUID id;
    private final String name;
    private Level level;
    private BlockPos position = new BlockPos(0, 64, 0);

    public Entity(Level level, UUID id, String name) {
        this.level = level;
        this.id = id;
        this.name = name;
    }

    public UUID getUUID() {
        return id;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void moveTo(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public void sendSystemMessage(Component message) {
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        return false;
    }
}
