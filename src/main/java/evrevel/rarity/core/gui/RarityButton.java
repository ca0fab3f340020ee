/*
 * Holds a clickable rectangle's layout, label, colours and press action, plus the animation state
 * for fading in and out and for blending the hover colour. Each frame the caller runs animate,
 * which copies the logical bounds into the display bounds and steps the fade, and then
 * animatedColor, which steps the hover blend against those display bounds. click tests the logical
 * bounds and runs the action only while the button is visible and enabled. Both progress values
 * move linearly with delta and are eased by smoothstep when read.
 */
package evrevel.rarity.core.gui;

final class RarityButton {
    int x;
    int y;
    int width;
    int height;
    String message;
    int backgroundColor;
    int hoverColor;
    boolean visible = true;
    boolean enabled = true;
    private final Runnable onPress;
    private float displayX;
    private float displayY;
    private float displayWidth;
    private float displayHeight;
    /**
     * Ranges from 0 to 1 and moves by 0.20 per unit of delta.
     */
    private float hoverProgress;
    /**
     * Ranges from 0 to 1 and starts at 1, so a new button is fully shown.
     */
    private float visibilityProgress = 1.0F;
    /**
     * Only the first setBounds seeds the display bounds; later calls change the logical bounds,
     * which reach the display values at the next animate.
     */
    private boolean boundsInitialized;

    RarityButton(int x, int y, int width, int height, String message, Runnable onPress, int backgroundColor, int hoverColor) {
        setBounds(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
        setColors(backgroundColor, hoverColor);
    }

    void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        if (!boundsInitialized) {
            setDisplayBounds(x, y, width, height);
            boundsInitialized = true;
        }
    }

    void setColors(int backgroundColor, int hoverColor) {
        this.backgroundColor = backgroundColor;
        this.hoverColor = hoverColor;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    void setVisible(boolean visible, boolean instant) {
        this.visible = visible;
        if (instant) {
            // Without instant, animate eases toward the target instead, taking 6 calls at delta 1.
            this.visibilityProgress = visible ? 1.0F : 0.0F;
        }
    }

    float animate(float delta) {
        this.displayX = this.x;
        this.displayY = this.y;
        this.displayWidth = this.width;
        this.displayHeight = this.height;
        // At delta 1 a hidden button regains full visibility after 6 calls: 5 steps reach 0.9 and
        // the sixth reaches 1.08, which is clamped to 1.
        float visibilityStep = delta * 0.18F;
        if (this.visible) {
            this.visibilityProgress = Math.min(1.0F, this.visibilityProgress + visibilityStep);
        } else {
            this.visibilityProgress = Math.max(0.0F, this.visibilityProgress - visibilityStep);
        }
        // The eased value is returned, e.g. a raw 0.25 gives 0.15625.
        return smoothStep(this.visibilityProgress);
    }

    float visibilityProgress() {
        return smoothStep(this.visibilityProgress);
    }

    int displayX() {
        return Math.round(this.displayX);
    }

    int displayY() {
        return Math.round(this.displayY);
    }

    int displayWidth() {
        return Math.round(this.displayWidth);
    }

    int displayHeight() {
        return Math.round(this.displayHeight);
    }

    int animatedColor(int mouseX, int mouseY, float delta) {
        // Hover uses the display bounds, so it follows the position set by the last animate.
        boolean hovered = this.containsDisplay(mouseX, mouseY);
        // A disabled button still lowers its hover progress, so re-enabling it starts from the
        // base colour.
        if (hovered && this.enabled) {
            this.hoverProgress = Math.min(1.0F, this.hoverProgress + delta * 0.20F);
        } else {
            this.hoverProgress = Math.max(0.0F, this.hoverProgress - delta * 0.20F);
        }
        // A disabled button ignores its colours and returns a fixed dark grey.
        return this.enabled ? lerpArgb(this.backgroundColor, this.hoverColor, this.hoverProgress) : 0xFF222222;
    }

    boolean click(double mouseX, double mouseY) {
        // The visible flag is checked, not the fade, so a button that is fading out stops taking
        // clicks at once.
        if (!this.visible || !this.enabled || !this.contains(mouseX, mouseY)) {
            return false;
        }
        this.onPress.run();
        return true;
    }

    boolean contains(double mouseX, double mouseY) {
        // Both edges are inclusive: x 10 with width 20 accepts mouse x from 10 to 30.
        return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
    }

    static int lerpArgb(int from, int to, float progress) {
        // An unsigned shift keeps alpha within 0 to 255 even when its top bit sets the sign.
        int a = interpolate(from >>> 24, to >>> 24, progress);
        int r = interpolate((from >>> 16) & 0xFF, (to >>> 16) & 0xFF, progress);
        int g = interpolate((from >>> 8) & 0xFF, (to >>> 8) & 0xFF, progress);
        int b = interpolate(from & 0xFF, to & 0xFF, progress);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private boolean containsDisplay(double mouseX, double mouseY) {
        return mouseX >= this.displayX && mouseX <= this.displayX + this.displayWidth
                && mouseY >= this.displayY && mouseY <= this.displayY + this.displayHeight;
    }

    private static int interpolate(int from, int to, float progress) {
        // The result is truncated, so going from 0 to 255 at progress 0.5 gives 127.
        return (int) (from + (to - from) * progress);
    }

    private static float smoothStep(float value) {
        // Computes 3v²−2v³, which maps 0 to 0, 0.5 to 0.5 and 1 to 1 and flattens near both ends.
        return value * value * (3.0F - 2.0F * value);
    }

    private void setDisplayBounds(int x, int y, int width, int height) {
        this.displayX = x;
        this.displayY = y;
        this.displayWidth = width;
        this.displayHeight = height;
    }
}
