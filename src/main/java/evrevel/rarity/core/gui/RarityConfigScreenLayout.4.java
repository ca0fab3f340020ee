package evrevel.rarity.core.gui;

import java.util.List;

import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredItemCatalog;

public final class RarityConfigScreenLayout {
    private final RarityScreenHost host;
    private final RarityScreenState state = new RarityScreenState();

    private boolean itemsSelected;
    private boolean raritiesSelected;
    private String profileName = "";
    private boolean profileNameFocused;
    private int itemFilterIndex;
    private float pageEditorAnimation;
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editorMaterial = "";
    private String editorName = "";
    private String editorCustomModelData = "0";
    private String editorRarity = "COMMON";
    private int itemEditorField;
    private String editingRarityName;
    private int lastMouseX;
    private int lastMouseY;
    private String toastTitle = "";
    private String toastConfig = "";
    /**
     * Starting above TOAST_DURATION means no toast is visible until showToast resets the age to 0.
     */
    private float toastAge = 1000.0F;
    private RarityButton openConfigButton;
    private RarityButton resetButton;
    private RarityButton closeButton;
    private RarityButton panelColorButton;
    private RarityButton languageButton;
    private RarityButton panelThemeButton;

    private record CardBounds(int x, int y, int width, int height) {}

    private void drawProfilesPage(int mouseX, int mouseY) {
        CardBounds area = new CardBounds(contentX(), contentTop(), contentWidth(), contentViewportHeight());
        int inputY = profileInputY();
        int saveWidth = profileSaveWidth();
        // The input keeps at least 80 pixels even if the save button then overflows the area.
        int inputRight = area.x() + Math.max(80, area.width() - saveWidth - 10);
        host.fill(area.x(), inputY, inputRight, inputY + 18, this.profileNameFocused ? accent() : lineColor(0xFF4A444C));
        host.fill(area.x() + 1, inputY + 1, inputRight - 1, inputY + 17, cardSurfaceBackground());
        String profileText = this.profileName.isBlank() ? tr("profiles.placeholder") : this.profileName;
        int profileTextWidth = Math.max(40, inputRight - area.x() - 14);
        host.drawText(fitText(profileText, profileTextWidth), area.x() + 7, inputY + guiInt("profiles", "inputTextY", 5), this.profileName.isBlank() ? mutedAccent() : accent(), true);
        int saveX = inputRight + 10;
        int saveY = inputY + 1;
        // A name of only whitespace cannot be saved.
        boolean canSave = !this.profileName.trim().isEmpty();
        int saveColor = canSave ? accent() : mutedAccent();
        drawFramedButton(saveX, saveY, saveWidth, 15, pickerBackground(saveColor, canSave && isInside(saveX, saveY, saveWidth, 15, mouseX, mouseY)), saveColor);
        host.drawCenteredText(fitText(tr("profiles.save"), saveWidth - 8), saveX + saveWidth / 2, saveY + guiInt("profiles", "saveTextY", 3), saveColor);
        int dividerY = profileDividerY();
        host.fill(area.x(), dividerY, area.x() + area.width(), dividerY + 1, lineColor(0xFF3A3942));
        // Rows are 18 tall on a 21 pitch, giving a 3 pixel gap. Rows above the list top still
        // advance rowY so later rows keep their positions, and the loop stops at the first row
        // below the area.
        int rowY = profileListTop(area) - Math.round(profileScroll());
        // The scissor clips rows to the list region below the divider. The finally block always
        // releases it.
        host.enableScissor(area.x(), profileListTop(area), area.x() + area.width(), area.y() + area.height());
        try {
            for (String profile : configEntries()) {
                if (rowY >= area.y() + area.height()) {
                    break;
                }
                if (rowY + 18 <= profileListTop(area)) {
                    rowY += 21;
                    continue;
                }
                int firstActionX = profileFirstActionX(area);
                // The hover highlight stops 2 pixels before the action buttons, so hovering an
                // action does not highlight the row.
                boolean hovered = mouseX >= area.x()
                        && mouseX < firstActionX - 2
                        && mouseY >= rowY
                        && mouseY <= rowY + 18;
                host.fill(area.x(), rowY, firstActionX - 2, rowY + 18, hovered ? accentTint() : cardSurfaceBackground());
                host.drawText(fitText(displayConfigName(profile), firstActionX - area.x() - 14), area.x() + 7, rowY + guiInt("profiles", "listTextY", 5), accent(), true);
                boolean bundled = isBundledConfig(profile);
                // The second action sits 21 pixels right (15 wide plus a 6 gap) and is disabled
                // for bundled configs.
                drawProfileActionButton(firstActionX, rowY + 1, 64, true, mouseX, mouseY);
                drawProfileActionButton(firstActionX + 21, rowY + 1, 80, !bundled, mouseX, mouseY);
                rowY += 21;
            }
        } finally {
            host.disableScissor();
        }
        drawProfileScrollbar(area);
    }

    private void drawProfileScrollbar(CardBounds area) {
        int maxScroll = maxProfileScroll();
        // Returning here also keeps the scroll/maxScroll ratio below from dividing by zero.
        if (maxScroll <= 0) {
            return;
        }
        int trackX = area.x() + area.width() - 5;
        int trackY = profileListTop(area);
        int trackHeight = area.y() + area.height() - trackY - 2;
        int thumbHeight = profileScrollbarThumbHeight(trackHeight);
        // Travel is at least 1, so the thumb position stays defined when the thumb fills the
        // track. For example, with a track of 100, a thumb of 20 and scroll at half of maxScroll,
        // the thumb sits 40 below trackY.
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (profileScroll() / maxScroll));
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, lineColor(0xFF777782));
    }

    private int profileSaveWidth() {
        // Matches the close button's width, falling back to 68 before that button exists, but is
        // never narrower than the label plus 16.
        int closeWidth = this.closeButton == null ? 68 : this.closeButton.width;
        return Math.max(closeWidth, host.textWidth(tr("profiles.save")) + 16);
    }

    private void drawProfileActionButton(int x, int y, int textureU, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && isInside(x, y, 15, 15, mouseX, mouseY);
        int color = enabled ? accent() : mutedAccent();
        int background = RarityButton.lerpArgb(color, 0xFF000000, hovered ? 0.4F : 0.75F);
        drawFramedButton(x, y, 15, 15, background, color);
        // The icon at texture U 64 is drawn one pixel further left than the others.
        int iconX = textureU == 64 ? x - 1 : x;
        host.drawTexture("textures/gui/icons.png", iconX, y - 1, textureU, 16, 16, 16, 128, 48, color);
    }

    /**
     * This draws a light bevel on the top and left, a dark one on the bottom and right, and a 1
     * pixel border outside the rectangle. The button therefore covers x-1 to x+width+1, and
     * neighbours need that margin.
     */
    private void drawFramedButton(int x, int y, int width, int height, int background, int border) {
        host.fill(x, y, x + width, y + height, background);
        host.fill(x, y, x + width, y + 1, 0x22FFFFFF);
        host.fill(x, y, x + 1, y + height, 0x22FFFFFF);
        host.fill(x, y + height - 1, x + width, y + height, 0x44000000);
        host.fill(x + width - 1, y, x + width, y + height, 0x44000000);
        host.fill(x - 1, y - 1, x + width + 1, y, border);
        host.fill(x - 1, y + height, x + width + 1, y + height + 1, border);
        host.fill(x - 1, y, x, y + height, border);
        host.fill(x + width, y, x + width + 1, y + height, border);
    }

    private void drawFooter() {
        int x = windowX() + sidebarWidth() + 1;
        int y = windowY() + windowHeight() - footerHeight();
        int right = windowX() + windowWidth();
        int dividerY = y + guiInt("footer", "dividerY", 0);
        host.fill(x, dividerY, right - 2, dividerY + 1, structuralLineColor());
        int panelY = y + guiInt("footer", "panelY", 1);
        fillRoundedRect(x, panelY, right - 2 - x, footerHeight() - (panelY - y) - 2, styleInt("footerRadius", 0), footerBackground());
        // While an item or rarity editor is open, its save/cancel pair replaces that page's footer
        // actions. The mouse position comes from the last recorded move, because drawFooter
        // receives none.
        if (this.editingItem != null || this.editingRarityName != null) {
            drawEditorFooterActions(this.lastMouseX, this.lastMouseY);
        }
        if (this.itemsSelected && this.editingItem == null) {
            drawItemFooterActions();
        }
        if (this.raritiesSelected && this.editingRarityName == null) {
            drawRarityFooterActions();
        }
    }

    private void drawEditorFooterActions(int mouseX, int mouseY) {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        int width = 74;
        boolean canSave = this.editingItem != null
                ? isItemEditorValid()
                : isRarityEditorValid();
        int saveColor = canSave ? accent() : mutedAccent();
        drawFramedButton(x, y, width, 15, pickerBackground(saveColor, canSave && isInside(x, y, width, 15, mouseX, mouseY)), saveColor);
        host.drawCenteredText(fitText(tr("rarity.save"), width - 8), x + width / 2, y + guiInt("text.button.save", "y", 3), saveColor);
        int cancelX = x + width + 6;
        int cancelColor = buttonColor(0xFFFF5B5B);
        drawFramedButton(cancelX, y, width, 15, pickerBackground(cancelColor, isInside(cancelX, y, width, 15, mouseX, mouseY)), cancelColor);
        host.drawCenteredText(fitText(tr("item.cancel"), width - 8), cancelX + width / 2, y + guiInt("text.button.cancel", "y", 3), cancelColor);
    }

    private boolean handleEditorFooterClick(double mouseX, double mouseY) {
        if (this.editingItem == null && this.editingRarityName == null) {
            return false;
        }
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        int width = 74;
        // The geometry must match drawEditorFooterActions: 74 wide, with cancel 6 pixels to the
        // right. A save click on an invalid editor is still consumed, even though nothing is
        // saved.
        if (isInside(x, y, width, 15, mouseX, mouseY)) {
            if (this.editingItem != null && isItemEditorValid()) {
                saveItemEditor();
            } else if (this.editingRarityName != null && isRarityEditorValid()) {
                saveRarityEditor();
            }
            return true;
        }
        int cancelX = x + width + 6;
        // Cancel drops whichever editor is open and restores the scroll position saved when it
        // opened.
        if (isInside(cancelX, y, width, 15, mouseX, mouseY)) {
            if (this.editingItem != null) {
                this.editingItem = null;
            }
            if (this.editingRarityName != null) {
                this.editingRarityName = null;
            }
            restoreEditorScroll();
            return true;
        }
        return false;
    }

    private void showToast(String title, String config) {
        this.toastTitle = title;
        // A null config shows no second line, and other names pass through displayConfigName.
        this.toastConfig = config == null ? "" : displayConfigName(config);
        this.toastAge = 0.0F;
    }

    /**
     * Names matching the two bundled names, ignoring case, are shown as fixed display strings. Any
     * other name is returned unchanged, and null becomes an empty string.
     */
    private String displayConfigName(String name) {
        if (name == null) {
            return "";
        }
        if (name.equalsIgnoreCase("default")) {
            return "\u1d05\u1d07\u1d00\ua730\u1d1c\u029f\u1d1b";
        }
        if (name.equalsIgnoreCase("minestar")) {
            return "\u1d0d\u026a\u0274\u1d07\ua731\u1d1b\u1d00\u0280";
        }
        return name;
    }

    private static final float TOAST_DURATION = 120.0f;

    private void drawToast(float delta) {
        if (this.toastAge >= TOAST_DURATION || this.toastTitle.isBlank()) {
            return;
        }
        // Only drawToast advances toastAge, and a negative delta is clamped so the toast never
        // runs backwards. toastCoverProgress and toastMaskRight read the age without moving it.
        this.toastAge += Math.max(0.0F, delta);
        int x = windowX() + 2;
        int y = windowY() + guiInt("sidebar", "panelY", 2);
        int bottom = windowY() + guiInt("sidebar", "brandDividerY", 42);
        int width = Math.max(1, sidebarWidth() - 2);
        int height = Math.max(1, bottom - y + 1);
        // Progress climbs from 0 to 1 over the first 12 units of toastAge, holds at 1 until 96,
        // then falls back to 0 over the last 24 (120 - 96). The result is eased with smoothstep
        // p*p*(3-2p). For example, age 6 gives p = 0.5 and eased 0.5, while age 3 gives p = 0.25
        // and eased about 0.156. This formula is repeated in toastCoverProgress, so the two must
        // change together.
        float progress = this.toastAge < 12.0F
            ? this.toastAge / 12.0F
            : this.toastAge > 96.0F ? (TOAST_DURATION - this.toastAge) / 24.0F : 1.0F;
        float eased = progress * progress * (3.0F - 2.0F * progress);
        // The toast starts one full width left of x, hidden by the scissor, and slides right until
        // toastX equals x at eased 1.
        int toastX = x - width + Math.round(width * eased);
        int border = accent();
        int background = RarityButton.lerpArgb(sidebarBackground(), accent(), 0.20F);
        int highlight = RarityButton.lerpArgb(background, accent(), 0.16F);
        // Forces the alpha byte to 0xFF so the toast is fully opaque whatever alpha
        // sidebarBackground or accent carry.
        background = 0xFF000000 | (background & 0x00FFFFFF);
        highlight = 0xFF000000 | (highlight & 0x00FFFFFF);
        // The scissor is one pixel wider than the toast because the right border is drawn at
        // toastX + width.
        host.enableScissor(x, y, x + width + 1, y + height);
        try {
            host.fill(toastX, y, toastX + width, y + height, highlight);
            host.fill(toastX, y, toastX + width, y + 1, border);
            host.fill(toastX, bottom, toastX + width, bottom + 1, border);
            host.fill(toastX, y, toastX + 1, y + height, border);
            host.fill(toastX + width, y, toastX + width + 1, y + height, border);
            host.drawCenteredText(fitText(this.toastTitle, width - 12), toastX + width / 2, y + height / 2 - 9, border);
            int secondaryTextColor = RarityButton.lerpArgb(accent(), 0xFFFFFFFF, 0.48F);
            host.drawCenteredText(fitText(this.toastConfig, width - 12), toastX + width / 2, y + height / 2 + 2, secondaryTextColor);
        } finally {
            host.disableScissor();
        }
    }

    private float toastCoverProgress() {
        if (this.toastAge >= TOAST_DURATION || this.toastTitle.isBlank()) {
            return 0.0F;
        }
        float progress = this.toastAge < 12.0F
            ? this.toastAge / 12.0F
            : this.toastAge > 96.0F ? (TOAST_DURATION - this.toastAge) / 24.0F : 1.0F;
        return progress * progress * (3.0F - 2.0F * progress);
    }

    private int toastMaskRight() {
        int left = windowX() + 2;
        int width = Math.max(1, sidebarWidth() - 2);
        if (this.toastAge >= TOAST_DURATION || this.toastTitle.isBlank()) {
            return left;
        }
        // The result is clamped to [left, left + width], so the mask edge follows the toast's
        // right side and never leaves the sidebar strip.
        int toastX = left - width + Math.round(width * toastCoverProgress());
        return Math.max(left, Math.min(left + width, toastX + width));
    }

    private void drawItemFooterActions() {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;

        int filterWidth = 112;
        boolean filterHovered = isInside(x, y, filterWidth, 15, this.lastMouseX, this.lastMouseY);
        drawFramedButton(x, y, filterWidth, 15, pickerBackground(accent(), filterHovered), accent());
        int arrowY = y + 7;
        drawHorizontalChevron(x + 9, arrowY, true, accent());
        drawHorizontalChevron(x + filterWidth - 9, arrowY, false, accent());
        drawContentText(fitText(itemFilterName(), filterWidth - 38), x + filterWidth / 2, y + 3, accent());

        int addX = x + filterWidth + 8;
        drawFramedButton(addX, y, 74, 15, pickerBackground(accent(), isInside(addX, y, 74, 15, this.lastMouseX, this.lastMouseY)), accent());
        host.drawCenteredText(tr("item.add"), addX + 37, y + 3, accent());
    }

    private void drawRarityFooterActions() {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        drawFramedButton(x, y, 74, 15, pickerBackground(accent(), isInside(x, y, 74, 15, this.lastMouseX, this.lastMouseY)), accent());
        host.drawCenteredText(tr("item.add"), x + 37, y + 3, accent());
    }

    private String itemFilterName() {
        List<String> rarities = rarityNames();
        // Any index outside 1..size, including 0, shows the "all" label.
        if (this.itemFilterIndex > 0 && this.itemFilterIndex <= rarities.size()) {
            String rarity = rarities.get(this.itemFilterIndex - 1);
            return rarityDisplayName(rarities().get(rarity), rarity);
        }
        return tr("all");
    }

    private boolean handleItemFooterClick(double mouseX, double mouseY) {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        if (isInside(x, y, 112, 15, mouseX, mouseY)) {
            List<String> rarities = rarityNames();
            // Index 0 means "all" and 1..n select rarity n-1, so stepping wraps modulo n+1. A
            // click in the left 28 pixels steps back and anywhere else steps forward. With 3
            // rarities, back from 0 gives 3 and forward from 3 gives 0.
            this.itemFilterIndex = mouseX < x + 28
                    ? Math.floorMod(this.itemFilterIndex - 1, rarities.size() + 1)
                    : Math.floorMod(this.itemFilterIndex + 1, rarities.size() + 1);
            invalidateItemsCache();
            resetContentScroll();
            return true;
        }
        // x + 120 is the add button drawn at x + 112 + 8 in drawItemFooterActions. These hit boxes
        // must move with the drawn layout.
        if (isInside(x + 120, y, 74, 15, mouseX, mouseY)) {
            // The scroll is saved before it is reset, so restoreEditorScroll on cancel returns to
            // the list position.
            saveEditorScroll();
            resetContentScroll();
            this.editingItem = new ConfiguredItemCatalog.ConfiguredItem("", "COMMON", "", 0, List.of());
            this.pageEditorAnimation = 0.0F;
            this.editorMaterial = "minecraft:stone";
            this.editorName = "";
            this.editorCustomModelData = "0";
            // Defaults to the first configured rarity, or COMMON when none exist.
            this.editorRarity = rarityNames().isEmpty() ? "COMMON" : rarityNames().get(0);
            resetEditorEnchantments(List.of());
            this.itemEditorField = 0;
            return true;
        }
        return false;
    }

    private void drawButton(RarityButton button, int mouseX, int mouseY, float delta) {
        // Buttons faded to near zero alpha are skipped entirely.
        float alpha = button.animate(delta);
        if (alpha <= 0.01F) {
            return;
        }
        boolean contentClip = isContentButton(button);
        // Content buttons are clipped to the content area widened by 1 pixel so their outer border
        // survives. The finally block releases the scissor on every early return.
        if (contentClip) {
            host.enableScissor(contentX() - 1, contentClipTop(), contentRight() + 1, contentBottom() + 1);
        }
        try {
            int x = button.displayX();
            int y = button.displayY();
            int width = button.displayWidth();
            int height = button.displayHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            // Arrow pickers and dropdowns have their own rendering and return before the generic
            // frame is drawn.
            if (button == this.panelColorButton || button == this.languageButton || button == this.panelThemeButton) {
                drawArrowPicker(
                    x,
                    y,
                    width,
                    height,
                    alpha,
                    buttonPickerColor(button),
                    button == this.panelColorButton ? panelColorName() : button == this.languageButton ? languageName() : panelThemeName(),
                    isInside(button, mouseX, mouseY)
                );
                return;
            }
            if (isDropdownButton(button)) {
                drawDropdownInfo(button, x, y, width, height, alpha, isInside(button, mouseX, mouseY));
                return;
            }
            int background = button.animatedColor(mouseX, mouseY, delta);
            int border = button == this.closeButton ? buttonColor(0xFFFF0000) : isRarityToggle(button) ? buttonColor(toggleEnabled(button) ? 0xFF55D46A : 0xFFFF5B5B) : lineColor(0xFF4A444C);
            // Reset and open-config override the border chosen above with the accent colour.
            if (button == this.resetButton || button == this.openConfigButton) {
                background = pickerBackground(accent(), isInside(button, mouseX, mouseY));
                border = accent();
            }
            if (button == this.closeButton) {
                int closeColor = buttonColor(0xFFFF0000);
                background = pickerBackground(closeColor, isInside(button, mouseX, mouseY));
            }
            host.fill(x, y, x + width, y + height, withAlpha(background, alpha));
            host.fill(x, y, x + width, y + 1, withAlpha(0x22FFFFFF, alpha));
            host.fill(x, y, x + 1, y + height, withAlpha(0x22FFFFFF, alpha));
            host.fill(x, y + height - 1, x + width, y + height, withAlpha(0x44000000, alpha));
            host.fill(x + width - 1, y, x + width, y + height, withAlpha(0x44000000, alpha));
            host.fill(x - 1, y - 1, x + width + 1, y, withAlpha(border, alpha));
            host.fill(x - 1, y + height, x + width + 1, y + height + 1, withAlpha(border, alpha));
            host.fill(x - 1, y, x, y + height, withAlpha(border, alpha));
            host.fill(x + width, y, x + width + 1, y + height, withAlpha(border, alpha));
            int textColor = button == this.closeButton ? buttonColor(0xFFFF0000) : isRarityToggle(button) ? buttonColor(toggleEnabled(button) ? 0xFF55D46A : 0xFFFF5B5B) : button == this.resetButton || button == this.openConfigButton ? accent() : button.enabled ? 0xFFEDEDF2 : 0xFF87878F;
            textColor = withAlpha(textColor, alpha);
            // The text offset can come from per-button gui settings, defaulting to vertical
            // centring.
            int textY = y + guiInt("text.button." + buttonKey(button), "y", (height - 8) / 2);
            if (isStepperButton(button)) {
                drawStepperIcon(button.message, x, y, width, height, textColor);
                return;
            }
            String message = fitText(button.message, width - 8);
            if (isContentButton(button)) {
                drawContentText(message, x + width / 2, textY, textColor);
            } else {
                host.drawCenteredText(message, x + width / 2, textY, textColor);
            }
        } finally {
            if (contentClip) {
                host.disableScissor();
            }
        }
    }

    private int dropdownColor(RarityButton button) {
        return button == this.panelColorButton ? panelColorHex(panelColorIndex()) : accent();
    }

    private float dropdownAnimation(RarityButton button) {
        if (button == this.panelColorButton) {
            return this.state.panelColorAnimation;
        }
        if (button == this.languageButton) {
            return this.state.languageAnimation;
        }
        return 0.0F;
    }

    private void drawDropdownInfo(RarityButton button, int x, int y, int width, int height, float alpha, boolean hovered) {
        int baseColor = dropdownColor(button);
        int color = withAlpha(baseColor, alpha);
        drawPickerBackground(x, y, width, height, baseColor, alpha, hovered);
        drawContentText(fitText(button.message, width - 20), x + width / 2, y + Math.max(1, (height - 8) / 2), color);
        int arrowCenterX = x + width - 9 - 3;
        int arrowTopY = y + (height - 4) / 2;
        // The chevron shows as expanded as soon as the open animation passes 0.01. Buttons with no
        // animation always show collapsed.
        boolean expanded = dropdownAnimation(button) > 0.01F;
        // A dark copy offset 1 pixel right and down is drawn first as a shadow under the real
        // chevron.
        drawDropdownChevron(arrowCenterX + 1, arrowTopY + 1, expanded, withAlpha(0x66000000, alpha));
        drawDropdownChevron(arrowCenterX, arrowTopY, expanded, color);
    }

    private void drawArrowPicker(int x, int y, int width, int height, float alpha, String label, boolean hovered) {
        drawArrowPicker(x, y, width, height, alpha, accent(), label, hovered);
    }

    private void drawArrowPicker(int x, int y, int width, int height, float alpha, int baseColor, String label, boolean hovered) {
        int color = withAlpha(baseColor, alpha);
        drawPickerBackground(x, y, width, height, baseColor, alpha, hovered);
        int centerY = y + height / 2;
        // The shadows sit 1 pixel right and down of the coloured chevrons drawn after them.
        drawHorizontalChevron(x + 9, centerY + 1, true, withAlpha(0x66000000, alpha));
        drawHorizontalChevron(x + width - 8, centerY + 1, false, withAlpha(0x66000000, alpha));
        drawHorizontalChevron(x + 8, centerY, true, color);
        drawHorizontalChevron(x + width - 9, centerY, false, color);
        // 38 pixels are reserved so the label does not run into the chevrons.
        host.drawCenteredText(fitText(label, width - 38), x + width / 2, y + Math.max(1, (height - 8) / 2), color);
    }

    /**
     * This is the same frame as drawFramedButton, with the fade alpha applied to every layer.
     */
    private void drawPickerBackground(int x, int y, int width, int height, int color, float alpha, boolean hovered) {
        int border = withAlpha(color, alpha);
        int background = withAlpha(pickerBackground(color, hovered), alpha);
        host.fill(x, y, x + width, y + height, background);
        host.fill(x, y, x + width, y + 1, withAlpha(0x22FFFFFF, alpha));
        host.fill(x, y, x + 1, y + height, withAlpha(0x22FFFFFF, alpha));
        host.fill(x, y + height - 1, x + width, y + height, withAlpha(0x44000000, alpha));
        host.fill(x + width - 1, y, x + width, y + height, withAlpha(0x44000000, alpha));
        host.fill(x - 1, y - 1, x + width + 1, y, border);
        host.fill(x - 1, y + height, x + width + 1, y + height + 1, border);
        host.fill(x - 1, y, x, y + height, border);
        host.fill(x + width, y, x + width + 1, y + height, border);
    }

}
