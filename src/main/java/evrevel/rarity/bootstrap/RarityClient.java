/*
 * Sets up the client side: it loads the GUI settings and the adapter's config, and registers
 * commands. A tick handler then adds two key mappings to the game options once, drains their
 * presses and opens the config screen when one was requested. Commands and the config key only set
 * a flag, and the screen opens at the end of the same tick handler. The quick-add key turns the
 * hovered stack into material, name, model data and enchantments, and reloads config when a new
 * rule was saved.
 */
package evrevel.rarity.bootstrap;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

import evrevel.rarity.core.client.HoveredItemQuickAdder;
import evrevel.rarity.core.client.HoveredItemStackSource;
import evrevel.rarity.core.config.RarityGuiSettings;

@Environment(EnvType.CLIENT)
public final class RarityClient implements ClientModInitializer {

    private static final KeyMapping.Category RARITY_KEY_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("evrevel", "rarity.general"));
    /**
     * Key code -1 leaves these keys with no default binding.
     */
    private static final KeyMapping OPEN_CONFIG_KEY = new KeyMapping("key.evrevel.rarity.open_gui", InputConstants.Type.KEYSYM, -1, RARITY_KEY_CATEGORY);
    private static final KeyMapping QUICK_ADD_HOVERED_ITEM_KEY = new KeyMapping("key.evrevel.rarity.quick_add_hovered_item", InputConstants.Type.KEYSYM, -1, RARITY_KEY_CATEGORY);
    /**
     * Set once both mappings are in the options array, so the tick handler adds them only once.
     */
    private static boolean keyRegistered = false;
    /**
     * Defers opening to the tick handler, so commands and key presses share one path.
     */
    private static boolean pendingOpenConfigScreen;

    @Override
    public void onInitializeClient() {
        // The saved inventory and hotbar switches apply from the start, not only once the screen opens.
        RarityGuiSettings.load();
        PlatformProvider.adapter().loadConfig();
        // Commands get a callback that only sets the pending flag, so the screen opens on a later
        // tick instead of inside the command handler.
        PlatformProvider.registerCommands(RarityClient::requestOpenConfigScreen);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Tried on every tick until it succeeds, because the options may not be ready early
            // on.
            registerKeyMapping(client);

            // consumeClick is true once for each buffered press, so every press since the last
            // tick is drained; several presses still set the same single flag.
            while (OPEN_CONFIG_KEY.consumeClick()) {
                requestOpenConfigScreen();
            }

            while (QUICK_ADD_HOVERED_ITEM_KEY.consumeClick()) {
                addHoveredItem(client);
            }

            // Runs after key handling, so a press made in this tick opens the screen in this same
            // tick.
            openPendingConfigScreen(client);
        });
    }

    public static void openConfigScreen(Minecraft client, Screen parent) {
        PlatformProvider.openScreen(client, PlatformProvider.createConfigScreen(parent));
    }

    public static void requestOpenConfigScreen() {
        pendingOpenConfigScreen = true;
    }

    private static void addHoveredItem(Minecraft client) {
        Screen currentScreen = PlatformProvider.getCurrentScreen(client);
        // Uses the screen's own hovered stack first. If the screen is not a source, or it returns
        // null, the last remembered stack is used.
        Object hovered = currentScreen instanceof HoveredItemStackSource source ? source.td_rarity$getHoveredItemStack() : HoveredItemStackSource.getRememberedHoveredItemStack();
        if (hovered == null) {
            hovered = HoveredItemStackSource.getRememberedHoveredItemStack();
        }

        // Null or anything that is not a non-empty ItemStack ends the quick add silently.
        if (!(hovered instanceof ItemStack stack) || stack.isEmpty()) {
            return;
        }

        String material = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String name = stack.getHoverName().getString();
        CustomModelData modelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // Takes the first float of the custom model data and truncates it, so 3.7 becomes 3;
        // missing or empty data gives 0.
        int customModelData = modelData != null && !modelData.floats().isEmpty() ? modelData.floats().getFirst().intValue() : 0;
        List<String> enchantments = new ArrayList<>();

        for (var enchantment : stack.getEnchantments().keySet()) {
            int level = stack.getEnchantments().getLevel(enchantment);
            // Each enchantment becomes its id path plus its level, for example sharpness 5;
            // entries without a registry key are skipped.
            enchantment.unwrapKey().ifPresent(key -> enchantments.add(key.identifier().getPath().toLowerCase(Locale.ROOT) + " " + level));
        }

        // Reloads only when a rule was really written, and join waits for that reload to finish.
        if (HoveredItemQuickAdder.addIfMissing(material, name, customModelData, enchantments)) {
            PlatformProvider.adapter().loadConfig().join();
        }
    }

    private static void openPendingConfigScreen(Minecraft client) {
        if (!pendingOpenConfigScreen) {
            return;
        }

        pendingOpenConfigScreen = false;
        // The screen shown now becomes the parent, so closing the config returns to it.
        openConfigScreen(client, PlatformProvider.getCurrentScreen(client));
    }

    private static void registerKeyMapping(Minecraft client) {
        if (keyRegistered || client == null || client.options == null) {
            return;
        }

        try {
            Field field = client.options.getClass().getDeclaredField("keyMappings");
            field.setAccessible(true);
            KeyMapping[] currentMappings = (KeyMapping[]) field.get(client.options);
            // Copies the array two slots larger, so 80 mappings become 82, with the config key and
            // then the quick-add key at the end.
            KeyMapping[] newMappings = Arrays.copyOf(currentMappings, currentMappings.length + 2);
            newMappings[newMappings.length - 2] = OPEN_CONFIG_KEY;
            newMappings[newMappings.length - 1] = QUICK_ADD_HOVERED_ITEM_KEY;
            field.set(client.options, newMappings);
            keyRegistered = true;
            // The options were read before the keys were listed, so they are read again to give
            // the keys their saved bindings.
            client.options.load();
        } catch (Exception ignored) {
            // If the options field cannot be accessed, registration is retried on the next tick.
        }
    }
}
