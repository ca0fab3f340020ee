package evrevel.rarity.core.gui;

import java.util.ArrayList;
import java.util.List;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.RarityGuiSettings;

public final class RarityConfigScreenLayout {
    private enum NavIcon {
        RARITY_CONFIG(64), COMMAND(16), PROFILES(32), SETTINGS(48);
        private final int atlasX;
        NavIcon(int atlasX) { this.atlasX = atlasX; }
        private int atlasX() { return atlasX; }
    }

    private enum ScrollbarTarget { NONE, CONTENT, SIDEBAR, PROFILE }

    private static final String[] LANGUAGE_IDS = {"game", "pl", "en"};
    private static final String[] PANEL_THEME_IDS = {"standard", "color1", "color2"};
    private record CardBounds(int x, int y, int width, int height) {}
    private final RarityScreenHost host;
    private final RarityScreenState state = new RarityScreenState();
    private final List<RarityButton> buttons = new ArrayList<>();
    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editingRarityName;
    private RarityButton openConfigButton;
    private RarityButton resetButton;
    private RarityButton closeButton;
    private RarityButton typeButton;
    private RarityButton colorButton;

    /**
     * Requires the whole button height to lie within the content area; a partly scrolled-out
     * button does not count.
     */
    private boolean isDisplayInsideContent(RarityButton button) {
        return button.displayY() >= contentTop() && button.displayY() + button.displayHeight() <= contentBottom();
    }

    /**
     * Everything except the three fixed window buttons is treated as content.
     */
    private boolean isContentButton(RarityButton button) {
        return button != openConfigButton && button != resetButton && button != closeButton;
    }

    private RarityButton panelColorButton;
    private RarityButton languageButton;
    private RarityButton panelThemeButton;

    /**
     * Indices 11, 8 and 10 map to the picker buttons whatever section is selected, because they
     * are checked first. In settings, any index not listed falls back to the panel colour picker.
     * Commands and items cards have no control. Elsewhere only cards 0 and 1 get the rarity
     * toggles.
     */
    private RarityButton controlForCard(int index) {
        if (index == 11) return panelColorButton;
        if (index == 8) return languageButton;
        if (index == 10) return panelThemeButton;
        if (settingsSelected) return switch (index) {
            case 0 -> languageButton;
            case 2 -> panelThemeButton;
            case 3 -> panelColorButton;
            default -> panelColorButton;
        };
        if (commandsSelected || itemsSelected) return null;
        if (index == 0) return typeButton;
        if (index == 1) return colorButton;
        return null;
    }

    /**
     * Comparisons are strict, so rectangles that only share an edge, such as x 0 to 10 and x 10 to
     * 20, do not overlap.
     */
    private static boolean overlaps(int firstX, int firstY, int firstWidth, int firstHeight, int secondX, int secondY, int secondWidth, int secondHeight) {
        return firstX < secondX + secondWidth && firstX + firstWidth > secondX
                && firstY < secondY + secondHeight && firstY + firstHeight > secondY;
    }

    private boolean isDropdownButton(RarityButton button) {
        return false;
    }

    private boolean isArrowPickerButton(RarityButton button) {
        return button == panelColorButton || button == languageButton || button == panelThemeButton;
    }

    private boolean isToggleButton(RarityButton button) {
        return isRarityToggle(button);
    }

    private boolean isRarityToggle(RarityButton button) {
        return button == typeButton || button == colorButton;
    }

    /**
     * Any button other than typeButton reads hotbarEnabled, so this is meaningful only for the two
     * rarity toggles.
     */
    private boolean toggleEnabled(RarityButton button) {
        return button == typeButton ? RarityGuiSettings.inventoryEnabled : RarityGuiSettings.hotbarEnabled;
    }

    private void setRarityToggleColors(RarityButton button, boolean enabled) {
        // Green pair when enabled and red pair when disabled, each given as a darker and a lighter
        // shade.
        button.setColors(buttonBackground(enabled ? 0xFF1F5630 : 0xFF5A2026), buttonBackground(enabled ? 0xFF28763C : 0xFF772B33));
    }

    /**
     * The label alone is not enough: a "+" or "-" button wider than 30px is not treated as a
     * stepper.
     */
    private boolean isStepperButton(RarityButton button) {
        return ("+".equals(button.message) || "-".equals(button.message)) && button.width <= 30;
    }

    /**
     * Only the panel colour and language buttons have open flags; every other button reports
     * closed.
     */
    private boolean isDropdownOpen(RarityButton button) {
        return button == panelColorButton ? state.panelColorDropdownOpen
                : button == languageButton && state.languageDropdownOpen;
    }

    /**
     * Each entry is 20px plus 4px padding, capped at the space left above contentBottom. Three
     * languages want 64px. A y at or below contentBottom gives 0.
     */
    private int dropdownHeight(int y, int length) {
        return Math.min(length * 20 + 4, Math.max(0, contentBottom() - y));
    }

    /**
     * Opens upward only when the full list does not fit below and there is strictly more room
     * above; a tie opens downward.
     */
    private boolean dropdownOpensUp(RarityButton button, int length, int totalHeight) {
        int buttonTop = Math.round(button.displayY());
        int below = Math.max(0, contentBottom() - (buttonTop + button.height));
        int above = Math.max(0, buttonTop - contentClipTop());
        return below < totalHeight && above > below;
    }

    private int dropdownAvailableHeight(RarityButton button, int length, int totalHeight) {
        int buttonTop = Math.round(button.displayY());
        int below = Math.max(0, contentBottom() - (buttonTop + button.height));
        int above = Math.max(0, buttonTop - contentClipTop());
        return Math.min(totalHeight, dropdownOpensUp(button, length, totalHeight) ? above : below);
    }

    private RarityButton activeStandardDropdown() {
        if (state.panelColorDropdownOpen) {
            return panelColorButton;
        }
        if (state.languageDropdownOpen) {
            return languageButton;
        }
        return null;
    }

    private int standardDropdownLength(RarityButton button) {
        if (button == panelColorButton) {
            return PANEL_COLOR_IDS.length;
        }
        return LANGUAGE_IDS.length;
    }

    /**
     * Uses the same up/down choice and clipped height as dropdownAvailableHeight, so the hit area
     * ends where the list is cut off. Edges count as inside.
     */
    private boolean isInsideStandardDropdown(RarityButton button, double mouseX, double mouseY) {
        int length = standardDropdownLength(button);
        int totalHeight = length * 20 + 4;
        int buttonTop = Math.round(button.displayY());
        int height = dropdownAvailableHeight(button, length, totalHeight);
        int y = dropdownOpensUp(button, length, totalHeight) ? buttonTop - height : buttonTop + button.height;
        return mouseX >= button.x && mouseX <= button.x + button.width
                && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Visible rows exclude the 4px padding and never drop below one. Six colours with 64px
     * available gives 3 rows, so the maximum scroll is 3.
     */
    private int maxStandardDropdownScroll(RarityButton button, int length) {
        int visibleRows = Math.max(1, (dropdownAvailableHeight(button, length, length * 20 + 4) - 4) / 20);
        return maxStandardDropdownScrollAt(visibleRows, length);
    }

    private int maxStandardDropdownScrollAt(int visibleRows, int length) {
        return Math.max(0, length - visibleRows);
    }

    private void drawSidebarSection(String text, int x, int y) {
        String fitted = fitText(text, sidebarWidth() - 20);
        host.drawCenteredText(fitted, windowX() + sidebarWidth() / 2, y, accent());
    }

    private void drawSidebarDivider(int x, int y, int width) {
        host.fill(x + 8, y, x + width - 8, y + 1, lineColor(0xFF1F2026));
    }

    private void drawSidebarFullDivider(int x, int y, int width) {
        host.fill(x + 2, y, x + width, y + 1, lineColor(0xFF1F2026));
    }

    /**
     * The row box starts 3px above y and is 18px tall. Icon and text offsets can be overridden per
     * layoutKey under "text.sidebar.<key>". The default icon offset is (18 - 16) / 2 = 1.
     */
    private void drawSidebarRow(int x, int y, String label, String layoutKey, NavIcon icon, boolean selected, int mouseX, int mouseY) {
        int width = sidebarWidth() - 16;
        int rowTop = y - 3;
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowTop && mouseY <= rowTop + 18;
        if (selected) {
            drawGradientRect(x, rowTop, width, 18, selectedBackgroundStart(), selectedBackgroundEnd());
        } else if (hovered) {
            drawGradientRect(x, rowTop, width, 18, RarityButton.lerpArgb(selectedBackgroundStart(), 0xFF000000, 0.25F),
                    RarityButton.lerpArgb(selectedBackgroundEnd(), 0xFF000000, 0.25F));
        }
        int textColor = selected || hovered ? accent() : mutedAccent();
        int iconColor = textColor;
        int iconY = rowTop + guiInt("text.sidebar." + layoutKey, "iconY", (18 - navIconHeight(icon)) / 2);
        int textY = rowTop + guiInt("text.sidebar." + layoutKey, "y", guiInt("sidebar", "navTextY", 5));
        drawNavIcon(x + 3, iconY, iconColor, icon);
        // 26px is reserved for the icon drawn at x + 3; the label starts at x + 22.
        host.drawText(fitText(label, width - 26), x + 22, textY, textColor, true);
    }


    private void drawNavIcon(int x, int y, int color, NavIcon icon) {
        host.drawTexture("textures/gui/icons.png", x, y, icon.atlasX(), 0, 16, 16, 128, 48, color);
    }

    private int navIconHeight(NavIcon icon) {
        return 16;
    }

    private void drawGradientRect(int x, int y, int width, int height, int from, int to) {
        host.fillHorizontalGradient(x, y, x + width, y + height, from, to);
    }

    private void drawGradientText(String text, int x, int y, float scale, int letterSpacing) {
        drawGradientTextMasked(text, x, y, scale, letterSpacing, Integer.MIN_VALUE);
    }

    /**
     * Characters left of maskRight still advance the pen but are not drawn. Integer.MIN_VALUE
     * therefore draws every character.
     */
    private void drawGradientTextMasked(String text, int x, int y, float scale, int letterSpacing, int maskRight) {
        int currentX = x;
        for (int i = 0; i < text.length(); i++) {
            String character = String.valueOf(text.charAt(i));
            // Spreads the gradient from 0 on the first character to 1 on the last. A single
            // character gets 0, because the divisor is at least 1.
            float progress = i / (float) Math.max(1, text.length() - 1);
            int characterWidth = Math.round(host.textWidth(character) * scale) + letterSpacing;
            if (currentX >= maskRight) {
                int color = RarityButton.lerpArgb(accent(), accentEnd(), progress);
                host.drawTextScaled(character, currentX, y, color, true, scale);
            }
            currentX += characterWidth;
        }
    }

    /**
     * Spacing is counted only between characters: five characters with spacing 2 add 8px.
     */
    private int brandTitleWidth(String text, float scale, int letterSpacing) {
        return Math.round(host.textWidth(text) * scale) + Math.max(0, text.length() - 1) * letterSpacing;
    }

    private void drawBadge(int x, int y, String text, int color) {
        drawBadge(x, y, 96, 11, text, color);
    }

    private void drawBadge(int x, int y, int width, int height, String text, int color) {
        // Size is clamped to at least 8 by 6 so the strip and the text area stay non-negative.
        width = Math.max(8, width);
        height = Math.max(6, height);
        String fitted = fitText(text, width - 12);
        int background = withAlpha(color, 0.20F);
        fillRoundedRect(x, y, width, height, styleInt("badgeRadius", 0), background);
        fillRoundedRect(x, y, 4, height, styleInt("badgeAccentRadius", 0), color);
        // The text is centred in the area right of the 4px accent strip: 4 + (width - 4) / 2 =
        // (width + 4) / 2. A height of 11 puts the text 1px down.
        drawContentText(fitted, x + (width + 4) / 2, y + Math.max(1, (height - 8) / 2), color);
    }

    private void drawPlainBadge(int x, int y, int width, int height, String text, int color) {
        width = Math.max(8, width);
        height = Math.max(6, height);
        String fitted = fitText(text, width - 8);
        fillRoundedRect(x, y, width, height, styleInt("badgeRadius", 0), withAlpha(color, 0.20F));
        drawContentText(fitted, x + width / 2, y + Math.max(1, (height - 8) / 2), color);
    }

    private void drawCenteredBadge(int centerX, int y, String text, int color) {
        // 96 matches the default badge width used by the short drawBadge overload.
        drawBadge(centerX - 96 / 2, y, text, color);
    }

    /**
     * Row offset is offset * 2 + 1 pixels wide, so the last row is 7px. When open the narrow row
     * is on top; when closed the wide row is.
     */
    private void drawDropdownChevron(int centerX, int topY, boolean open, int color) {
        for (int offset = 0; offset < 4; offset++) {
            int y = open ? topY + offset : topY + 3 - offset;
            host.fill(centerX - offset, y, centerX + offset + 1, y + 1, color);
        }
    }

    /**
     * Editors take priority over search, and search over the sidebar sections. An empty material
     * or rarity name means a new entry is being created.
     */
    private String currentSectionTitle() {
        if (editingItem != null) {
            return tr(editingItem.material().isEmpty() ? "item.creator" : "item.editor");
        }
        if (editingRarityName != null) {
            return tr(editingRarityName.isEmpty() ? "rarity.creator" : "rarity.editor");
        }
        if (searchActive()) {
            return tr("search");
        }
        if (commandsSelected) {
            return tr("nav.commands");
        }
        if (profilesSelected) {
            return tr("nav.profiles");
        }
        if (itemsSelected) {
            return tr("nav.items");
        }
        if (raritiesSelected) {
            return tr("nav.rarities");
        }
        return settingsSelected ? tr("nav.settings") : tr("rarity_config");
    }

    private int styleBadgeColor() {
        return buttonColor(0xFF55D46A);
    }

    private String toggleText(boolean enabled) {
        return tr(enabled ? "on" : "off");
    }

    private static final String[] PANEL_COLOR_IDS = {"red", "green", "blue", "pink", "yellow", "violet"};

    private String panelColorName() {
        return panelColorName(panelColorIndex());
    }

    private String panelColorName(int index) {
        return tr("panel." + PANEL_COLOR_IDS[index]);
    }

    /**
     * Unknown or unset settings fall back to index 0. The constant-first equals also covers a null
     * setting.
     */
    private int panelColorIndex() {
        for (int i = 0; i < PANEL_COLOR_IDS.length; i++) {
            if (PANEL_COLOR_IDS[i].equals(RarityGuiSettings.panelColor)) {
                return i;
            }
        }
        return 0;
    }

    private int panelColorHex(int index) {
        return switch (PANEL_COLOR_IDS[index]) {
            case "green" -> 0xFF55D46A;
            case "blue" -> 0xFF5792FF;
            case "pink" -> 0xFFFF63B5;
            case "yellow" -> 0xFFFFD447;
            case "violet" -> 0xFFB772FF;
            // Any id not listed, including "red", resolves to red, matching the index-0 fallback.
            default -> 0xFFE71516;
        };
    }

    private String languageName() {
        return languageName(languageIndex());
    }

    private String languageName(int index) {
        return tr("language." + LANGUAGE_IDS[index]);
    }

    private String panelThemeName() {
        return panelThemeName(panelThemeIndex());
    }

    private String panelThemeName(int index) {
        return tr("panel_theme." + PANEL_THEME_IDS[index]);
    }

    private int panelThemeIndex() {
        for (int i = 0; i < PANEL_THEME_IDS.length; i++) {
            if (PANEL_THEME_IDS[i].equals(RarityGuiSettings.panelTheme)) {
                return i;
            }
        }
        return 0;
    }

    private int languageIndex() {
        for (int i = 0; i < LANGUAGE_IDS.length; i++) {
            if (LANGUAGE_IDS[i].equals(RarityGuiSettings.guiLanguage)) {
                return i;
            }
        }
        return 0;
    }

    private int accent() {
        return panelColorHex(panelColorIndex());
    }

    private int cardBackground() {
        return panelBackground(4);
    }

    private int cardSurfaceBackground() {
        if ("standard".equals(RarityGuiSettings.panelTheme)) {
            return cardBackground();
        }
        return RarityButton.lerpArgb(cardBackground(), accent(), 0.12F);
    }

    private int dropdownBackground() {
        return "standard".equals(RarityGuiSettings.panelTheme) ? 0xFF121015 : RarityButton.lerpArgb(cardBackground(), accent(), 0.08F);
    }

    /**
     * Only the colour toggle's list is tinted by its own dropdown colour; every other button uses
     * the plain theme background.
     */
    private int dropdownBackground(RarityButton button) {
        int background = dropdownBackground();
        return button != colorButton ? background
                : RarityButton.lerpArgb(background, dropdownColor(button), 0.20F);
    }

    private int dropdownLineColor(RarityButton button) {
        return RarityButton.lerpArgb(dropdownBackground(button), dropdownColor(button), 0.44F);
    }

    private int dropdownHoverBackground(RarityButton button) {
        return "standard".equals(RarityGuiSettings.panelTheme)
                ? button.hoverColor
                : RarityButton.lerpArgb(dropdownBackground(button), dropdownColor(button), 0.36F);
    }

    private int inputBackground() {
        return "standard".equals(RarityGuiSettings.panelTheme) ? 0xFF15151A : RarityButton.lerpArgb(cardSurfaceBackground(), 0xFF000000, 0.10F);
    }

    private int trackColor() {
        return "standard".equals(RarityGuiSettings.panelTheme) ? 0xFF26262D : RarityButton.lerpArgb(cardBackground(), accent(), 0.18F);
    }

    /**
     * Section 2 is the top bar, 3 the sidebar, 4 cards and 6 the footer. The standard theme
     * ignores the accent. The last branch handles any theme id not listed by brightening the tone
     * towards the accent and then darkening it.
     */
    private int panelBackground(int section) {
        if ("standard".equals(RarityGuiSettings.panelTheme)) {
            return switch (section) {
                case 2 -> 0xFF0B0C0F;
                case 3 -> 0xFF060709;
                case 6 -> 0xFF0A0B0D;
                default -> 0xFF121015;
            };
        }
        if ("color1".equals(RarityGuiSettings.panelTheme)) {
            return switch (section) {
                case 3 -> panelThemeTone(0.82F);
                case 4 -> panelThemeTone(0.92F);
                default -> panelThemeTone(0.76F);
            };
        }
        if ("color2".equals(RarityGuiSettings.panelTheme)) {
            return section == 4 ? panelThemeTone(0.90F) : panelThemeTone(0.82F);
        }
        float darkness = section == 4 ? 0.90F : 0.82F;
        int brighterTone = RarityButton.lerpArgb(panelThemeTone(darkness), accent(), 0.25F);
        return RarityButton.lerpArgb(brighterTone, 0xFF000000, 0.15F);
    }

    private int panelThemeTone(float darkness) {
        return RarityButton.lerpArgb(accent(), 0xFF000000, darkness);
    }

    private int lineColor(int fallback) {
        return "standard".equals(RarityGuiSettings.panelTheme) ? 0xFF35323A : RarityButton.lerpArgb(cardBackground(), accent(), 0.34F);
    }

    private int structuralLineColor() {
        return lineColor(0xFF35323A);
    }

    private int buttonColor(int distinctColor) {
        return distinctColor;
    }

    private int buttonBackground(int distinctColor) {
        return distinctColor;
    }

    private int sidebarBackground() {
        return panelBackground(3);
    }

    private int topBarBackground() {
        return panelBackground(2);
    }

    private int footerBackground() {
        return panelBackground(6);
    }

    private int accentEnd() {
        return RarityButton.lerpArgb(accent(), 0xFF111111, 0.30F);
    }

    private int selectedBackgroundStart() {
        return RarityButton.lerpArgb(accent(), 0xFF0A0B0D, 0.40F);
    }

    private int selectedBackgroundEnd() {
        return RarityButton.lerpArgb(accentEnd(), 0xFF0A0B0D, 0.40F);
    }

    private int accentTint() {
        return RarityButton.lerpArgb(0xFF121114, accent(), 0.16F);
    }

    private int mutedAccent() {
        return RarityButton.lerpArgb(0xFF76767D, accent(), 0.72F);
    }

    private static boolean isInside(RarityButton button, int mouseX, int mouseY) {
        return mouseX >= button.displayX() && mouseX <= button.displayX() + button.displayWidth()
                && mouseY >= button.displayY() && mouseY <= button.displayY() + button.displayHeight();
    }

    private static boolean isInside(int x, int y, int width, int height, double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private String tr(String suffix) {
        String key = "evrevel.rarity.gui." + suffix;
        return GuiTranslations.translate(RarityGuiSettings.guiLanguage, key,
                host.translate(key), host.translate("evrevel.rarity.gui.close"));
    }

    /**
     * A non-positive width yields an empty string. Trimming stops at one character, so a very
     * narrow width can still return text wider than maxWidth.
     */
    private String fitText(String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (host.textWidth(text) <= maxWidth) return text;
        String trimmed = text;
        while (trimmed.length() > 1 && host.textWidth(trimmed + "...") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    private RarityButton addButton(int x, int y, int width, int height, String message, Runnable action, int background, int hover) {
        RarityButton button = new RarityButton(x, y, width, height, message, action, background, hover);
        buttons.add(button);
        return button;
    }

    private void drawGradientBorder(int x, int y, int width, int height) {
        fillRoundedRect(x, y, width, height, styleInt("panelRadius", 0), accent());
        fillRoundedRect(x + 2, y + 2, width - 4, height - 4, styleInt("panelInnerRadius", 0), 0xFF0A0B0D);
    }

    private void fillRoundedRect(int x, int y, int width, int height, int radius, int color) {
        if (width <= 0 || height <= 0) return;
        // Radius is clamped to half the shorter side so opposite corners never cross, and anything
        // at or below 1 is drawn as a plain rectangle. For r = 4 the corner rows get insets 3, 1,
        // 1, 1 from the arc test below.
        int r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        if (r <= 1) {
            host.fill(x, y, x + width, y + height, color);
            return;
        }
        // These two overlapping bands form a cross that leaves only the r-by-r corner squares
        // empty; the loop then fills those corner rows.
        host.fill(x + r, y, x + width - r, y + height, color);
        host.fill(x, y + r, x + width, y + height - r, color);
        // Trim each corner row to follow the circular arc
        for (int row = 0; row < r; row++) {
            double dy = r - row - 0.5D;
            int inset = Math.max(0, (int) Math.ceil(r - Math.sqrt(r * r - dy * dy)));
            host.fill(x + inset, y + row, x + width - inset, y + row + 1, color);
            host.fill(x + inset, y + height - row - 1, x + width - inset, y + height - row, color);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Moves one step towards 1 when open and towards 0 when closed, clamped: 0.95 plus 0.1 stays
     * at 1.
     */
    private static float animate(float current, boolean open, float speed) {
        return clamp(current + (open ? speed : -speed), 0.0F, 1.0F);
    }

    /**
     * Scales the colour's existing alpha rather than replacing it. An opaque colour at 0.20
     * becomes alpha round(255 * 0.2) = 51.
     */
    private static int withAlpha(int color, float alpha) {
        int baseAlpha = color >>> 24;
        int scaledAlpha = Math.max(0, Math.min(255, Math.round(baseAlpha * clamp(alpha, 0.0F, 1.0F))));
        return (color & 0xFFFFFF) | (scaledAlpha << 24);
    }

}
