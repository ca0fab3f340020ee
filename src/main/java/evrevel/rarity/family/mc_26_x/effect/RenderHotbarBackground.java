/*
 * Draws colored gradient backgrounds behind the nine hotbar slots and the offhand slot by baking
 * them into one dynamic texture. Each render call runs refreshIfNeeded, which uses updateSlot to
 * compare every slot's stack and color array with the cached ones. If any slot changed,
 * rebuildTexture clears the image, writes a vertical gradient square for each colored slot and
 * uploads the result. The hotbar strip occupies u 0 to HOTBAR_WIDTH and the offhand square sits
 * right after it, and render blits those two regions to their screen positions. Colors are
 * recomputed when the config version changes or once the System.nanoTime second changes; otherwise
 * a slot holding the same stack reference is skipped.
 */
package evrevel.rarity.family.mc_26_x.effect;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import evrevel.rarity.core.config.RarityGuiSettings;

public final class RenderHotbarBackground {
    private static final int SLOT_SIZE = 16;
    private static final int MAX_STEP = SLOT_SIZE - 1;
    private static final int HOTBAR_SLOTS = 9;
    /**
     * Slots are 20 px apart and 16 px wide, so the strip spans 8 * 20 + 16 = 176 px from the first
     * slot's left edge to the last slot's right edge.
     */
    private static final int HOTBAR_WIDTH = (HOTBAR_SLOTS - 1) * 20 + SLOT_SIZE;
    /**
     * The offhand square starts at u = 176, which makes the texture 176 + 16 = 192 px wide.
     */
    private static final int OFFHAND_U = HOTBAR_WIDTH;
    private static final int TEXTURE_WIDTH = HOTBAR_WIDTH + SLOT_SIZE;
    private static final int TEXTURE_HEIGHT = SLOT_SIZE;
    /**
     * Index HOTBAR_SLOTS (9) holds the offhand entry in both cache arrays.
     */
    private static final int CACHE_SLOT_COUNT = HOTBAR_SLOTS + 1;
    private static final Identifier TEXTURE_ID =
        Identifier.fromNamespaceAndPath("td_rarity", "dynamic/hotbar_background_cache");

    private final Minecraft minecraft;
    private final ItemStack[] cachedStacks = new ItemStack[CACHE_SLOT_COUNT];
    /**
     * A null entry means that slot has no background. updateSlot compares entries by reference,
     * not by content.
     */
    private final int[][] cachedColors = new int[CACHE_SLOT_COUNT][];

    private DynamicTexture texture;
    private NativeImage image;
    /**
     * Sentinel values make the first refresh see a change for any real config version and any
     * nanoTime second.
     */
    private int lastConfigVersion = Integer.MIN_VALUE;
    private long lastPeriodicRefresh = Long.MIN_VALUE;
    /**
     * Both flags are set only by rebuildTexture and tell render which texture regions to draw.
     */
    private boolean hasHotbarBackground;
    private boolean hasOffhandBackground;

    public RenderHotbarBackground(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphicsExtractor graphics, Player player) {
        if (!RarityGuiSettings.hotbarEnabled) {
            return;
        }

        refreshIfNeeded(player);

        // The texture stays null until the first rebuild, so nothing is drawn before some slot has
        // had a change.
        if (this.texture == null || (!this.hasHotbarBackground && !this.hasOffhandBackground)) {
            return;
        }

        graphics.nextStratum();
        int centerX = graphics.guiWidth() / 2;
        // Backgrounds are drawn 19 px above the bottom edge and are 16 px tall. For a GUI 480 px
        // wide, centerX is 240 and hotbarX is 240 - 88 = 152.
        int itemY = graphics.guiHeight() - 19;
        int hotbarX = centerX - HOTBAR_WIDTH / 2;

        if (this.hasHotbarBackground) {
            graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TEXTURE_ID,
                hotbarX,
                itemY,
                0.0f,
                0.0f,
                HOTBAR_WIDTH,
                TEXTURE_HEIGHT,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
            );
        }

        if (this.hasOffhandBackground) {
            HumanoidArm offhandSide = player.getMainArm().getOpposite();
            // The offhand square goes 117 px left of center or 101 px right of it; with centerX
            // 240 that gives 123 or 341.
            int offhandX = offhandSide == HumanoidArm.LEFT
                ? centerX - 117
                : centerX + 101;
            graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TEXTURE_ID,
                offhandX,
                itemY,
                OFFHAND_U,
                0.0f,
                SLOT_SIZE,
                SLOT_SIZE,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
            );
        }

        graphics.nextStratum();
    }

    private void refreshIfNeeded(Player player) {
        int configVersion = ManagerItemColor.getConfigVersion();
        boolean forceRefresh = configVersion != this.lastConfigVersion;
        this.lastConfigVersion = configVersion;
        // Integer seconds of nanoTime. At 5.4 s and 5.9 s the value is 5, so only the first call
        // refreshes; the next refresh happens at 6.0 s.
        long refreshSecond = System.nanoTime() / 1000000000L;
        boolean refreshMutableStacks = refreshSecond != this.lastPeriodicRefresh;
        this.lastPeriodicRefresh = refreshSecond;
        boolean textureDirty = false;

        for (int slot = 0; slot < HOTBAR_SLOTS; slot++) {
            textureDirty |= this.updateSlot(
                slot,
                player.getInventory().getItem(slot),
                forceRefresh,
                refreshMutableStacks
            );
        }
        textureDirty |= this.updateSlot(
            HOTBAR_SLOTS,
            player.getOffhandItem(),
            forceRefresh,
            refreshMutableStacks
        );

        // The texture is uploaded only when at least one of the ten slots reported a change.
        if (textureDirty) {
            this.rebuildTexture();
        }
    }

    /**
     * Returns true when the slot's cached color array was replaced or cleared, which means the
     * texture must be rebuilt.
     */
    private boolean updateSlot(int slot, ItemStack stack, boolean forceRefresh, boolean refreshMutableStacks) {
        // For an empty slot, the stack is recorded, and a change is reported only if the slot had
        // colors before.
        if (stack == null || stack.isEmpty()) {
            this.cachedStacks[slot] = stack;
            if (this.cachedColors[slot] == null) {
                return false;
            }

            this.cachedColors[slot] = null;
            return true;
        }

        // Without a forced or periodic refresh, the same stack instance keeps its cached colors.
        if (!forceRefresh && !refreshMutableStacks && this.cachedStacks[slot] == stack) {
            return false;
        }

        this.cachedStacks[slot] = stack;
        int[] colors = forceRefresh || refreshMutableStacks
            ? ManagerItemColor.refreshColors(stack)
            : ManagerItemColor.getColors(stack);
        // Identity check: getting back the same array means no change, but a new array with equal
        // contents still triggers a rebuild.
        if (this.cachedColors[slot] == colors) {
            return false;
        }

        this.cachedColors[slot] = colors;
        return true;
    }

    private void rebuildTexture() {
        this.ensureTexture();
        // Clearing everything to transparent first removes the backgrounds of slots whose colors
        // were dropped.
        this.image.fillRect(0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, 0);

        boolean hotbarVisible = false;

        for (int slot = 0; slot < HOTBAR_SLOTS; slot++) {
            int[] colors = this.cachedColors[slot];
            if (colors == null) {
                continue;
            }

            hotbarVisible = true;
            // The x offset matches the 20 px slot spacing; slot 3, for example, starts at x 60.
            this.writeGradient(slot * 20, colors);
        }

        int[] offhandColors = this.cachedColors[HOTBAR_SLOTS];
        boolean offhandVisible = offhandColors != null;
        if (offhandVisible) {
            this.writeGradient(OFFHAND_U, offhandColors);
        }

        this.hasHotbarBackground = hotbarVisible;
        this.hasOffhandBackground = offhandVisible;
        this.texture.upload();
    }

    /**
     * Creates the texture and its pixel image once and registers it under TEXTURE_ID, so the blits
     * in render can resolve it.
     */
    private void ensureTexture() {
        if (this.texture != null) {
            return;
        }

        this.texture = new DynamicTexture(
            "TD-Rarity hotbar cache",
            TEXTURE_WIDTH,
            TEXTURE_HEIGHT,
            false
        );
        this.image = this.texture.getPixels();
        this.minecraft.getTextureManager().register(TEXTURE_ID, this.texture);
    }

    /**
     * Fills a 16x16 square one row at a time, using one color for the whole row. One color gives a
     * solid fill, and two colors blend from top to bottom. With three or more colors, only the
     * first three are used: halfStep is 7, so rows 0 to 7 blend color 0 into color 1 and rows 8 to
     * 15 blend color 1 into color 2 over 8 steps.
     */
    private void writeGradient(int startX, int[] colors) {
        for (int y = 0; y < SLOT_SIZE; y++) {
            int argb;
            if (colors.length == 1) {
                argb = colors[0];
            } else if (colors.length == 2) {
                argb = interpolateArgb(colors[0], colors[1], y, MAX_STEP);
            } else {
                int halfStep = MAX_STEP / 2;
                if (y <= halfStep) {
                    argb = interpolateArgb(colors[0], colors[1], y, halfStep);
                } else {
                    argb = interpolateArgb(
                        colors[1],
                        colors[2],
                        y - halfStep,
                        MAX_STEP - halfStep
                    );
                }
            }

            // setPixelABGR expects ABGR order, so red and blue are swapped first.
            int abgr = argbToAbgr(argb);
            for (int x = 0; x < SLOT_SIZE; x++) {
                this.image.setPixelABGR(startX + x, y, abgr);
            }
        }
    }

    private static int interpolateArgb(int start, int end, int step, int maxStep) {
        // Guards the division in interpolateChannel when there are no steps.
        if (maxStep <= 0) {
            return start;
        }

        int inverse = maxStep - step;
        int alpha = interpolateChannel(start >>> 24, end >>> 24, step, inverse, maxStep);
        int red = interpolateChannel(start >>> 16, end >>> 16, step, inverse, maxStep);
        int green = interpolateChannel(start >>> 8, end >>> 8, step, inverse, maxStep);
        int blue = interpolateChannel(start, end, step, inverse, maxStep);

        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int interpolateChannel(
        int start,
        int end,
        int step,
        int inverse,
        int maxStep
    ) {
        start &= 0xFF;
        end &= 0xFF;
        // Rounded linear blend. For start 0, end 255, step 7 and maxStep 15: (0 * 8 + 255 * 7 + 7)
        // / 15 = 1792 / 15 = 119.
        return (start * inverse + end * step + maxStep / 2) / maxStep;
    }

    private static int argbToAbgr(int argb) {
        int alpha = argb & 0xFF000000;
        int red = argb >>> 16 & 0xFF;
        int green = argb >>> 8 & 0xFF;
        int blue = argb & 0xFF;
        // For example, 0xFF112233 becomes 0xFF332211.
        return alpha | blue << 16 | green << 8 | red;
    }
}
