/*
 * Exposes the drawing, text, item and config operations a screen needs, so GUI code reaches the
 * game only through this interface. The defaults build gradients and centred text from fill,
 * textWidth and drawText, and the scissor calls do nothing unless overridden.
 */
package evrevel.rarity.core.gui;

import java.util.List;

public interface RarityScreenHost {
    int screenWidth();

    int screenHeight();

    String translate(String key, Object... args);

    int textWidth(String text);

    void fill(int x1, int y1, int x2, int y2, int color);

    default void fillHorizontalGradient(int x1, int y1, int x2, int y2, int from, int to) {
        int width = x2 - x1;
        if (width <= 0 || y2 <= y1) {
            return;
        }
        for (int column = 0; column < width; column++) {
            // Each one-pixel column gets its own colour and the last column gets exactly "to":
            // width 3 gives 0, 0.5 and 1. A single column uses 0 to avoid dividing by zero.
            float progress = width <= 1 ? 0.0F : column / (float) (width - 1);
            fill(x1 + column, y1, x1 + column + 1, y2, RarityButton.lerpArgb(from, to, progress));
        }
    }

    void drawText(String text, int x, int y, int color, boolean shadow);

    void drawTextScaled(String text, int x, int y, int color, boolean shadow, float scale);

    void drawTextClipped(String text, int x, int y, int color, boolean shadow, int left, int top, int right, int bottom);

    default void enableScissor(int left, int top, int right, int bottom) {
    }

    default void disableScissor() {
    }

    void drawTexture(String texture, int x, int y, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color);

    void drawItemIcon(String itemId, String displayName, int customModelData, int x, int y);

    boolean itemExists(String itemId);

    List<String> availableEnchantments();

    String translateVanilla(String key);

    void openConfigDirectory();

    void reloadConfig();

    List<String> availableConfigs();

    void applyConfig(String name);

    void closeScreen();

    default void drawCenteredText(String text, int centerX, int y, int color) {
        // Integer halving centres the text, so a width of 11 starts 5 pixels left of centre;
        // shadow is always on.
        drawText(text, centerX - textWidth(text) / 2, y, color, true);
    }
}
