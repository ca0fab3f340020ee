/*
 * Adapts a shared RarityConfigScreenLayout to a Minecraft Screen by implementing the
 * RarityScreenHost callbacks the layout uses. Input events go to the layout first and fall through
 * to Screen handling only when the layout returns false. The layout draws through host methods
 * that forward to the GuiGraphicsExtractor. That context is held in renderContext only while
 * extractRenderState runs, and context() rejects drawing requested at any other time. Item and
 * enchantment lookups come from the game registries, config actions delegate to ManagerItemColor,
 * and closing reopens the parent screen.
 */
package evrevel.rarity.family.mc_26_x.gui;

import java.awt.Desktop;
import java.io.File;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

import evrevel.rarity.core.gui.RarityConfigScreenLayout;
import evrevel.rarity.core.gui.RarityScreenHost;
import evrevel.rarity.family.mc_26_x.effect.ManagerItemColor;
import evrevel.rarity.family.mc_26_x.platform.PlatformAdapter;

public class RarityConfigScreen extends Screen implements RarityScreenHost {
    private final Screen parent;
    private final RarityConfigScreenLayout layout = new RarityConfigScreenLayout(this);
    private GuiGraphicsExtractor renderContext;

    public RarityConfigScreen(Screen parent) {
        super(Component.translatable("evrevel.rarity.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // The layout is reinitialized on every init call, after the base Screen has run its own
        // init.
        this.layout.init();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // The layout receives only coordinates; a true result consumes the event, so Screen never
        // sees it.
        return this.layout.mouseClicked(mouseButtonEvent.x(), mouseButtonEvent.y())
            || super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        return this.layout.mouseDragged(mouseButtonEvent.x(), mouseButtonEvent.y())
            || super.mouseDragged(mouseButtonEvent, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        return this.layout.mouseReleased() || super.mouseReleased(mouseButtonEvent);
    }

    @Override
    public boolean charTyped(CharacterEvent characterEvent) {
        return this.layout.charTyped(characterEvent.codepoint())
            || super.charTyped(characterEvent);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        return this.layout.keyPressed(keyEvent.key(), keyEvent.modifiers())
            || super.keyPressed(keyEvent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only vertical scrolling reaches the layout.
        return this.layout.mouseScrolled(mouseX, mouseY, verticalAmount)
            || super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(
        GuiGraphicsExtractor context,
        int mouseX,
        int mouseY,
        float delta
    ) {
        // Stores the context for the host drawing methods. The finally block clears it even if
        // rendering throws, so no stale context is kept.
        this.renderContext = context;
        try {
            // The base screen draws first, so the layout paints over it.
            super.extractRenderState(context, mouseX, mouseY, delta);
            this.layout.render(mouseX, mouseY, delta);
        } finally {
            this.renderContext = null;
        }
    }

    @Override
    public void onClose() {
        PlatformAdapter.openScreen(this.minecraft, this.parent);
    }

    @Override
    public int screenWidth() {
        return this.width;
    }

    @Override
    public int screenHeight() {
        return this.height;
    }

    @Override
    public String translate(String key, Object... arguments) {
        return Component.translatable(key, arguments).getString();
    }

    @Override
    public int textWidth(String text) {
        return this.font.width(text);
    }

    @Override
    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.context().fill(x1, y1, x2, y2, color);
    }

    @Override
    public void fillHorizontalGradient(
        int x1,
        int y1,
        int x2,
        int y2,
        int from,
        int to
    ) {
        // Empty or inverted rectangles draw nothing.
        int width = x2 - x1;
        int height = y2 - y1;
        if (width <= 0 || height <= 0) {
            return;
        }

        GuiGraphicsExtractor context = this.context();
        context.pose().pushMatrix();
        try {
            context.pose().translate(x1, y1);
            // Rotated a quarter turn so the vertical gradient runs left to right
            context.pose().rotate((float) (-Math.PI / 2.0));
            // After the translate and rotate, a local point (x, y) lands at (x1 + y, y1 - x). The
            // local box from (-height, 0) to (0, width) therefore covers x1..x2 by y1..y2, with
            // the from color at the left edge.
            context.fillGradient(-height, 0, 0, width, from, to);
        } finally {
            context.pose().popMatrix();
        }
    }

    @Override
    public void drawText(
        String text,
        int x,
        int y,
        int color,
        boolean shadow
    ) {
        this.context().text(this.font, Component.literal(text), x, y, color, shadow);
    }

    @Override
    public void drawTextScaled(
        String text,
        int x,
        int y,
        int color,
        boolean shadow,
        float scale
    ) {
        GuiGraphicsExtractor context = this.context();
        context.pose().pushMatrix();
        context.pose().translate(x, y);
        // Scaling after the translate keeps the text anchored at (x, y) and scales only its size.
        context.pose().scale(scale, scale);
        context.text(this.font, Component.literal(text), 0, 0, color, shadow);
        context.pose().popMatrix();
    }

    @Override
    public void drawTexture(
        String texturePath,
        int x,
        int y,
        int u,
        int v,
        int regionWidth,
        int regionHeight,
        int textureWidth,
        int textureHeight,
        int color
    ) {
        // Texture paths are resolved in the "rarity" namespace, and color is passed through as the
        // tint.
        this.context().blit(
            RenderPipelines.GUI_TEXTURED,
            Identifier.parse("rarity:" + texturePath),
            x,
            y,
            u,
            v,
            regionWidth,
            regionHeight,
            textureWidth,
            textureHeight,
            color
        );
    }

    @Override
    public void drawItemIcon(
        String material,
        String displayName,
        int customModelData,
        int x,
        int y
    ) {
        // Names without a namespace get "minecraft:" added, so "DIAMOND_SWORD" becomes
        // "minecraft:diamond_sword".
        String id = material.contains(":")
            ? material.toLowerCase(Locale.ROOT)
            : "minecraft:" + material.toLowerCase(Locale.ROOT);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
        // A positive value is stored as the single float of the custom model data; zero or
        // negative values leave the component unset.
        if (customModelData > 0) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                List.of(Float.valueOf(customModelData)),
                List.of(),
                List.of(),
                List.of()
            ));
        }
        // A blank name leaves the item's default name in place.
        if (!displayName.isBlank()) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(displayName));
        }
        this.context().item(stack, x, y);
    }

    @Override
    public boolean itemExists(String material) {
        // Any exception while building or looking up the identifier gives false instead of
        // propagating.
        try {
            String id = material.contains(":")
                ? material.toLowerCase(Locale.ROOT)
                : "minecraft:" + material.toLowerCase(Locale.ROOT);
            return BuiltInRegistries.ITEM.containsKey(Identifier.parse(id));
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public List<String> availableEnchantments() {
        // Without a loaded level there is no registry to read, so the list is empty.
        if (this.minecraft == null || this.minecraft.level == null) {
            return List.of();
        }

        // Keeps only the path, so "minecraft:sharpness" becomes "sharpness" and enchantments from
        // different namespaces can share a name.
        return this.minecraft.level.registryAccess()
            .lookupOrThrow(Registries.ENCHANTMENT)
            .keySet()
            .stream()
            .map(identifier -> identifier.getPath().toLowerCase(Locale.ROOT))
            .toList();
    }

    @Override
    public String translateVanilla(String key) {
        return Component.translatable(key).getString();
    }

    @Override
    public void drawTextClipped(
        String text,
        int x,
        int y,
        int color,
        boolean shadow,
        int minX,
        int minY,
        int maxX,
        int maxY
    ) {
        GuiGraphicsExtractor context = this.context();
        // The scissor limits only this text and is disabled in finally even if drawing fails.
        context.enableScissor(minX, minY, maxX, maxY);
        try {
            context.text(this.font, Component.literal(text), x, y, color, shadow);
        } finally {
            context.disableScissor();
        }
    }

    @Override
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        // Callers must pair this with disableScissor inside the same render pass.
        this.context().enableScissor(minX, minY, maxX, maxY);
    }

    @Override
    public void disableScissor() {
        this.context().disableScissor();
    }

    @Override
    public void openConfigDirectory() {
        try {
            File folder = ManagerItemColor.getConfigDirectory();
            // Creates the folder if it is missing; any failure, including a desktop that cannot
            // open folders, is silently ignored.
            if (!folder.exists()) folder.mkdirs();
            Desktop.getDesktop().open(folder);
        } catch (Exception ignored) {}
    }

    @Override public void reloadConfig() { ManagerItemColor.loadConfig(); }
    @Override public List<String> availableConfigs() { return ManagerItemColor.getAvailableConfigs(); }
    /**
     * join blocks the calling thread until the future returned by applyConfig completes.
     */
    @Override public void applyConfig(String name) { ManagerItemColor.applyConfig(name).join(); }
    @Override public void closeScreen() { this.onClose(); }

    /**
     * Every drawing host method goes through this check, so a call made outside extractRenderState
     * throws IllegalStateException instead of drawing.
     */
    private GuiGraphicsExtractor context() {
        if (this.renderContext == null) {
            throw new IllegalStateException("GUI drawing requested outside render");
        }

        return this.renderContext;
    }
}
