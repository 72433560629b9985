/*
 * Sends log text to one SLF4J logger at a level chosen by number, and sends players chat lines
 * marked with the mod's tag.
 */
package com.selnovex.simpleprotect.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.slf4j.LoggerFactory;

public class MessagesHelper {
    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger("SimpleProtect");

    /** Level 0 is info, 1 a warning and 2 an error. */
    public static void Logger(int level, String text) {
        switch (level) {
            case 1 -> LOGGER.warn(text);
            case 2 -> LOGGER.error(text);
            // Any other number, including a negative one, logs as info.
            default -> LOGGER.info(text);
        }
    }

    public static void PrivateMessage(Player player, String text) {
        player.sendSystemMessage(Component.literal("[SimpleProtect] " + text));
    }
}
