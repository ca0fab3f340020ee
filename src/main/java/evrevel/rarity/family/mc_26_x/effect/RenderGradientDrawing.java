/*
 * Paints a 16-by-16 square with one, two or three rarity colors as vertical gradients.
 */
package evrevel.rarity.family.mc_26_x.effect;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class RenderGradientDrawing {

    private static final int SIZE = 16;

    private RenderGradientDrawing() {
    }

    /**
     * Two colors blend top to bottom; three or more draw two 8-pixel bands meeting at colors[1],
     * ignoring extras; an empty array draws nothing.
     */
    public static void fillVerticalGradient(GuiGraphicsExtractor graphics, int x, int y, int[] colors) {
        if (colors.length == 1) {
            graphics.fillGradient(x, y, x + SIZE, y + SIZE, colors[0], colors[0]);
        } else if (colors.length == 2) {
            graphics.fillGradient(x, y, x + SIZE, y + SIZE, colors[0], colors[1]);
        } else if (colors.length >= 3) {
            graphics.fillGradient(x, y, x + SIZE, y + 8, colors[0], colors[1]);
            graphics.fillGradient(x, y + 8, x + SIZE, y + SIZE, colors[1], colors[2]);
        }
    }
}
