// Stand-in for the game's options (only the key mapping list).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public KeyMapping[] keyMappings = {
        new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, KeyMapping.Category.MOVEMENT),
        new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, KeyMapping.Category.INVENTORY),
        new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, KeyMapping.Category.MULTIPLAYER)
    };
}
