/*
 * Connects the core platform interface to this family's classes. Config loading goes to
 * ManagerItemColor, command registration to CommandRarity, and the config screen is built around a
 * parent screen. The static helpers open or read the client's current screen through reflection.
 * Each tries several lookups in turn, and any exception moves on to the next lookup.
 */
package evrevel.rarity.family.mc_26_x.platform;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import evrevel.rarity.core.platform.RarityPlatformAdapter;
import evrevel.rarity.family.mc_26_x.command.CommandRarity;
import evrevel.rarity.family.mc_26_x.effect.ManagerItemColor;
import evrevel.rarity.family.mc_26_x.gui.RarityConfigScreen;

public final class PlatformAdapter implements RarityPlatformAdapter {
    @Override
    public CompletableFuture<Void> loadConfig() {
        return ManagerItemColor.loadConfig();
    }

    @Override
    public void registerCommands(Runnable openConfigAction) {
        CommandRarity.register(openConfigAction);
    }

    @Override
    public <T> T createConfigScreen(T parent) {
        // The parent must be a Screen, or this cast throws ClassCastException.
        return (T) new RarityConfigScreen((Screen) parent);
    }

    // Helper methods for reflection
    public static void openScreen(Minecraft client, Screen screen) {
        if (client == null) return;

        // Try setScreen(Screen) first
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter is
            // exactly Screen.
            java.lang.reflect.Method m = client.getClass().getMethod("setScreen", Screen.class);
            m.invoke(client, screen);
            return;
        } catch (Exception e) {
            // ignore
        }

        // Fallback: any public single-parameter method taking a Screen
        try {
            // The first public method whose single parameter is exactly Screen is used, in
            // whatever order getMethods returns them. When none matches, the call does nothing.
            for (java.lang.reflect.Method m : client.getClass().getMethods()) {
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Screen.class) {
                    m.invoke(client, screen);
                    return;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static Screen getCurrentScreen(Minecraft client) {
        if (client == null) return null;

        try {
            // Try field "screen"
            java.lang.reflect.Field f = client.getClass().getDeclaredField("screen");
            f.setAccessible(true);
            return (Screen) f.get(client);
        } catch (Exception e) {
            // ignore
        }

        try {
            // Try nested gui.screen()
            java.lang.reflect.Field guiF = client.getClass().getField("gui");
            Object gui = guiF.get(client);
            java.lang.reflect.Method m = gui.getClass().getMethod("screen");
            // If the gui field holds null, the resulting exception is caught and the field scan
            // below runs.
            return (Screen) m.invoke(gui);
        } catch (Exception e) {
            // ignore
        }

        try {
            // Fallback: search for any field of type Screen
            for (java.lang.reflect.Field f : client.getClass().getDeclaredFields()) {
                // The first declared field whose type is exactly Screen is used, with no fixed
                // field order.
                if (f.getType() == Screen.class) {
                    f.setAccessible(true);
                    return (Screen) f.get(client);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // Null results when every lookup fails.
        return null;
    }
}
