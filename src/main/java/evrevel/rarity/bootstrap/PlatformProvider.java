/*
 * Routes config, command and screen calls through one adapter that is created when the class
 * initializes. Config and command calls go through the shared instance. Opening a screen and
 * reading the current screen call static methods on the same adapter class.
 */
package evrevel.rarity.bootstrap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import evrevel.rarity.core.platform.RarityPlatformAdapter;
import evrevel.rarity.family.mc_26_x.platform.PlatformAdapter;

public final class PlatformProvider {
    /**
     * Built during class initialization, so every caller reaches the same instance.
     */
    private static final RarityPlatformAdapter ADAPTER = createAdapter();

    private PlatformProvider() {
    }

    public static RarityPlatformAdapter adapter() {
        return ADAPTER;
    }

    public static void registerCommands(Runnable openConfigAction) {
        ADAPTER.registerCommands(openConfigAction);
    }

    public static <T> T createConfigScreen(T parent) {
        return ADAPTER.createConfigScreen(parent);
    }

    public static void openScreen(Minecraft client, Screen screen) {
        PlatformAdapter.openScreen(client, screen);
    }

    public static Screen getCurrentScreen(Minecraft client) {
        return PlatformAdapter.getCurrentScreen(client);
    }

    private static RarityPlatformAdapter createAdapter() {
        return new PlatformAdapter();
    }
}
