package evrevel.rarity.core.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.ConfiguredRarityCatalog;

public final class RarityConfigScreenLayout {

    private final RarityScreenHost host;
    private float itemRarityDropdownAnimation;
    private float pageEditorAnimation;
    private String editorMaterial = "";
    private String editorName = "";
    private String editorCustomModelData = "0";
    private String editorRarity = "COMMON";
    private List<String> editorEnchantments = List.of();
    private final List<String> editorEnchantLevels = new ArrayList<>();
    private int itemEditorField;
    private String editingRarityName;
    private String rarityEditorName = "";
    private String rarityEditorPriority = "0";
    private final List<String> rarityEditorColors = new ArrayList<>();
    private int rarityEditorField;
    private boolean editorTextSelected;

    private record CardBounds(int x, int y, int width, int height) {}

    private void drawItemRarityDropdown(CardBounds card, ConfiguredItemCatalog.ConfiguredItem item, int x, int width, int mouseX, int mouseY) {
        List<String> rarities = rarityNames();
        int fullHeight = Math.min(rarities.size(), 6) * 20;
        // The dropdown shows at most 6 rows of 20 pixels, grown by the animation. A zero height
        // draws nothing.
        int height = Math.max(0, Math.round(fullHeight * itemRarityDropdownAnimation));
        if (height == 0) return;
        int y = card.y + card.height - 5;
        // Row text fades in with the same progress that opens the dropdown.
        int alpha = Math.round(itemRarityDropdownAnimation * 255.0F);
        host.fill(x - 1, y, x + width + 1, y + height + 1, lineColor(0xFF4A444C));
        host.fill(x, y + 1, x + width, y + height, inputBackground());
        for (int row = 0; row < Math.min(rarities.size(), 6); row++) {
            // Rows are drawn only when fully revealed by the opening animation. With six rarities
            // at half progress the height is 60, so rows 0 and 1 draw and row 2 (bottom at y + 61)
            // stops the loop.
            String name = rarities.get(row); int rowY = y + 1 + row * 20; if (rowY + 20 > y + height) break; boolean hovered = isInside(x, rowY, width, 20, mouseX, mouseY); if (hovered) host.fill(x + 1, rowY, x + width - 1, rowY + 20, accentTint());
            drawContentText(fitText(rarityDisplayName(rarities().get(name), name), width - 8), x + width / 2, rowY + 6, withAlpha(rarityColor(name), alpha));
        }
    }

    private void drawRarityColorSwatches(CardBounds card, List<String> colors) {
        // A null or empty color list falls back to one white swatch. At most three are drawn, each
        // 16 to 32 wide with 4 pixel gaps. Example: a 120 wide card with 3 colors gives 32 pixel
        // swatches, 104 in total, starting 8 from the card's left.
        List<String> values = colors == null || colors.isEmpty() ? List.of("#FFFFFF") : colors; int count = Math.min(3, values.size()); int swatchWidth = Math.max(16, Math.min(32, (card.width - 24) / count)); int totalWidth = count * swatchWidth + (count - 1) * 4; int x = card.x + (card.width - totalWidth) / 2; int y = card.y + 31;
        for (int index = 0; index < count; index++) { int color = parseRarityColor(values.get(index)); host.fill(x - 1, y - 1, x + swatchWidth + 1, y + 8, lineColor(0xFF4A444C)); host.fill(x, y, x + swatchWidth, y + 7, color); x += swatchWidth + 4; }
    }

    private void drawItemEditor(int mouseX, int mouseY) {
        // The field ends 10 pixels before the status icon at width - 26.
        int width = Math.min(300, contentWidth() - 16), x = contentX() + (contentWidth() - width) / 2, height = itemEditorHeight(), y = editorY(height), fieldWidth = width - 46;
        drawEditorLabel(tr("item.material"), x + width / 2, y + 7); drawEditorField(x + 10, y + 18, fieldWidth, editorMaterial, itemEditorField == 0); drawFieldStatus(x + width - 26, y + 18, isValidItemMaterial());
        drawEditorLabel(tr("item.name"), x + width / 2, y + 43); drawEditorField(x + 10, y + 54, fieldWidth, editorName, itemEditorField == 1); drawFieldStatus(x + width - 26, y + 54, true, editorName.isBlank());
        drawEditorLabel(tr("item.custom_model_data"), x + width / 2, y + 79); drawEditorField(x + 10, y + 90, fieldWidth, editorCustomModelData, itemEditorField == 2); drawFieldStatus(x + width - 26, y + 90, isValidCustomModelData());
        drawEditorLabel(tr("item.rarity"), x + width / 2, y + 115); drawRaritySelector(x + 10, y + 126, fieldWidth, editorRarity, itemEditorField == 3, mouseX, mouseY); drawFieldStatus(x + width - 26, y + 126, rarities().containsKey(editorRarity));
        drawEditorLabel(tr("item.enchantments"), x + width / 2, y + 154);
        for (int index = 0; index < editorEnchantments.size(); index++) {
            // Enchantment level fields use focus indices from 4 upward, after the four fixed
            // fields.
            int rowY = itemEnchantmentRowY(y, index); String level = editorEnchantLevels.get(index); host.drawText(fitText(enchantmentLabel(editorEnchantments.get(index)), width - 96), x + 10, rowY + 5, mutedAccent(), true); drawEditorField(x + width - 72, rowY, 40, level, itemEditorField == 4 + index); drawFieldStatus(x + width - 26, rowY, !level.isBlank() && isValidEnchantmentLevel(level), level.isBlank());
        }
    }

    private void drawRarityEditor(int mouseX, int mouseY) {
        // The field width leaves room for the toggle button at width - 48 and the status icon at
        // width - 26.
        int width = Math.min(300, contentWidth() - 16), x = contentX() + (contentWidth() - width) / 2, height = 224, y = editorY(height), fieldWidth = width - 68;
        drawEditorLabel(tr("rarity.name"), x + width / 2, y + 7); drawEditorField(x + 10, y + 18, fieldWidth, rarityEditorName, rarityEditorField == 0); drawFieldStatus(x + width - 26, y + 18, isValidRarityName());
        drawEditorLabel(tr("rarity.priority"), x + width / 2, y + 43); drawEditorField(x + 10, y + 54, fieldWidth, rarityEditorPriority, rarityEditorField == 1); drawFieldStatus(x + width - 26, y + 54, isValidPriority());
        // Color field i has focus index i + 2. Only the second and third colors get a +/- toggle,
        // and only they may be left blank.
        for (int index = 0; index < 3; index++) { String value = index < rarityEditorColors.size() ? rarityEditorColors.get(index) : ""; int fieldY = y + 90 + index * 36; drawEditorLabel(tr("rarity.color") + " #" + (index + 1), x + width / 2, fieldY - 11); drawEditorField(x + 10, fieldY, fieldWidth, value, rarityEditorField == index + 2); if (index > 0) { boolean present = !value.isBlank(); drawColorToggleButton(x + width - 48, fieldY, present ? "-" : "+", true, present ? buttonColor(0xFFFF5B5B) : 0xFF55D46A, mouseX, mouseY); } drawFieldStatus(x + width - 26, fieldY, index == 0 ? isValidColor(value) : value.isBlank() || isValidColor(value), index > 0 && value.isBlank()); }
    }

    private void drawPageEditorBackdrop() { host.fill(contentX(), contentTop(), contentRight(), contentBottom(), 0xB8000000); }

    private int pageEditorSlideOffset() {
        // Smoothstep easing of the 0..1 animation progress. At 0 the editor sits 16 pixels lower,
        // at 0.5 eased is 0.5 and the offset is 8, and at 1 the offset is 0.
        float eased = pageEditorAnimation * pageEditorAnimation * (3.0F - 2.0F * pageEditorAnimation);
        return Math.round((1.0F - eased) * 16.0F);
    }

    private void drawEditorLabel(String label, int centerX, int y) {
        host.drawCenteredText(label, centerX, y, mutedAccent());
    }

    private void drawEditorField(int x, int y, int width, String value, boolean focused) {
        host.fill(x, y, x + width, y + 18, focused ? accent() : lineColor(0xFF4A444C)); host.fill(x + 1, y + 1, x + width - 1, y + 17, inputBackground());
        boolean selected = focused && editorTextSelected;
        host.drawText(fitText(value, width - 12), x + 6, y + 5, accent(), true);
    }

    private void drawFieldStatus(int x, int y, boolean valid) { drawFieldStatus(x, y, valid, false); }

    private void drawFieldStatus(int x, int y, boolean valid, boolean optionalMissing) {
        // The optional-missing state wins over valid/invalid: yellow uses icon u 48, valid uses
        // green at 16, invalid uses red at 0.
        int color = optionalMissing ? 0xFFFFD34D : valid ? 0xFF55D46A : 0xFFFF5B5B, textureU = optionalMissing ? 48 : valid ? 16 : 0;
        drawFramedButton(x + 1, y + 1, 16, 16, pickerBackground(color, false), color);
        // The optional-missing icon sits one pixel lower than the others.
        drawAtlasIconSized(x + 1, y + (optionalMissing ? 1 : 0), textureU, 16, color, 14);
    }

    private void drawAtlasIcon(int x, int y, int u, int v, int color) {
        host.drawTexture("textures/gui/icons.png", x, y, u, v, 16, 16, 128, 48, color);
    }

    private void drawAtlasIconSized(int x, int y, int u, int v, int color, int size) {
        host.drawTexture("textures/gui/icons.png", x, y, u, v, size, size, 128, 48, color);
    }

    private void drawRaritySelector(int x, int y, int width, String rarity, boolean focused, int mouseX, int mouseY) {
        List<Integer> colors = rarityColors(rarity);
        boolean hovered = isInside(x, y, width, 18, mouseX, mouseY);
        drawRarityGradient(x, y, width, 18, colors, hovered ? 0.06F : 0.20F);
        drawRarityGradient(x, y, width, 1, colors, 0.0F);
        drawRarityGradient(x, y + 17, width, 1, colors, 0.0F);
        host.fill(x, y, x + 1, y + 18, rarityGradientColor(colors, 0.0F));
        host.fill(x + width - 1, y, x + width, y + 18, rarityGradientColor(colors, 1.0F));
        if (focused) drawRarityGradient(x, y + 1, width, 1, colors, 0.0F);
        drawHorizontalChevron(x + 8, y + 9, true, rarityContrastColor(colors, 0.08F));
        drawHorizontalChevron(x + width - 8, y + 9, false, rarityContrastColor(colors, 0.92F));
        String displayName = rarityDisplayName(rarities().get(rarity), rarity);
        drawContentText(fitText(displayName, width - 28), x + (width - 1) / 2, y + 5, rarityContrastColor(colors, 0.5F));
    }

    private int rarityGradientColor(List<Integer> colors, float progress) {
        if (colors.size() == 1) return colors.get(0);
        // Assumes at least one color. Progress picks a fractional position between stops: with 3
        // colors and progress 0.75, scaled is 1.5, so it blends colors 1 and 2 halfway. Progress
        // 1.0 gives from = to = 2, the last color unblended.
        float scaled = clamp(progress, 0.0F, 1.0F) * (colors.size() - 1);
        int from = Math.min(colors.size() - 1, (int) scaled);
        int to = Math.min(colors.size() - 1, from + 1);
        return RarityButton.lerpArgb(colors.get(from), colors.get(to), scaled - from);
    }

    // Blends the gradient color toward white or near-black depending on its perceived brightness.
    private int rarityContrastColor(List<Integer> colors, float progress) {
        int color = rarityGradientColor(colors, progress);
        // Perceived brightness uses 0.299/0.587/0.114 weights. Pure red gives 0.299, below 0.52,
        // so the result moves 62% toward white.
        int red = color >> 16 & 255; int green = color >> 8 & 255; int blue = color & 255; float luminance = (0.299F * red + 0.587F * green + 0.114F * blue) / 255.0F;
        return RarityButton.lerpArgb(color, luminance < 0.52F ? 0xFFFFFFFF : 0xFF111111, 0.62F);
    }

    private void drawColorToggleButton(
            int x,
            int y,
            String text,
            boolean enabled,
            int color,
            int mouseX,
            int mouseY
    ) {
        int displayColor = enabled ? color : mutedAccent();
        // Shifts the 16 pixel button one pixel down to center it in an 18 pixel field row.
        y += 1;
        boolean hovered = enabled && isInside(x, y, 16, 16, mouseX, mouseY);
        drawFramedButton(x, y, 16, 16, pickerBackground(displayColor, hovered), displayColor);
        // Icon u 48 draws the minus glyph and 32 the plus, both from the row at v 16 of the 128x48
        // atlas.
        int u = "-".equals(text) ? 48 : 32;
        host.drawTexture("textures/gui/icons.png", x, y, u, 16, 16, 16, 128, 48, displayColor);
    }

    private int editorY(int height) {
        // The editor is centered only if it fits with 24 pixels to spare, and it stays at least 12
        // below the top. Otherwise it scrolls with the content.
        if (height <= contentViewportHeight() - 24) {
            return contentTop() + Math.max(12, (contentViewportHeight() - height) / 2);
        }
        return contentTop() + 12 - Math.round(contentScroll());
    }

    /**
     * The name is not required. Blank enchantment levels are accepted.
     */
    private boolean isItemEditorValid() {
        return isValidItemMaterial()
                && isValidCustomModelData()
                && rarities().containsKey(editorRarity)
                && editorEnchantLevels.stream().allMatch(level -> level.isBlank() || isValidEnchantmentLevel(level));
    }

    /**
     * The fixed part ends below the enchantments label, and each enchantment adds a 20 pixel row.
     * This must stay consistent with itemEnchantmentRowY.
     */
    private int itemEditorHeight() { return 199 + editorEnchantments.size() * 20; }
    private int itemEnchantmentRowY(int editorY, int index) { return editorY + 166 + index * 20; }

    private boolean isValidEnchantmentLevel(String level) {
        // Levels must be integers from 1 to 256 inclusive.
        try { int value = Integer.parseInt(level); return value >= 1 && value <= 256; }
        catch (NumberFormatException ignored) { return false; }
    }

    private static String sanitizeEnchantmentLevel(String value) {
        String digits = value == null ? "" : value.replaceAll("[^0-9]", ""); if (digits.isEmpty()) return "";
        // Digits too long for an int still mean "too high", so they collapse to the cap. For
        // example "99999999999" gives "256", and "3a00" becomes "300", then "256".
        try { return Integer.toString(Math.min(256, Integer.parseInt(digits))); } catch (NumberFormatException ignored) { return "256"; }
    }

    private String enchantmentLabel(String id) {
        String translated = tr("enchantment." + id);
        // A translation equal to its own key means the mod has none, so the vanilla enchantment
        // key is tried next.
        if (translated.equals("evrevel.rarity.gui.enchantment." + id)) translated = host.translateVanilla("enchantment.minecraft." + id);
        // If vanilla is also untranslated, the id is shown humanized: "fire_aspect" becomes "FIRE
        // ASPECT".
        return translated.startsWith("enchantment.minecraft.") ? id.replace('_', ' ').toUpperCase(Locale.ROOT) : translated;
    }

    private List<String> availableEnchantments() { return host.availableEnchantments(); }

    private boolean isValidItemMaterial() {
        // The material is trimmed before the lookup, but a blank value fails without asking the
        // host.
        return !editorMaterial.isBlank() && host.itemExists(editorMaterial.trim());
    }

    private boolean isValidCustomModelData() {
        try {
            // There is no trim here, so surrounding spaces make the value invalid. Zero is allowed
            // and negatives are not.
            return !editorCustomModelData.isBlank() && Integer.parseInt(editorCustomModelData) >= 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private boolean isRarityEditorValid() {
        // The size check must come before get(0): fewer than three color slots is invalid rather
        // than an index error.
        if (!isValidRarityName()
                || !isValidPriority()
                || rarityEditorColors.size() < 3
                || !isValidColor(rarityEditorColors.get(0))
        ) return false;
        // Colors 2 and 3 are optional. They may be blank, but if filled they must be valid.
        for (int index = 1; index < 3; index++) { String color = rarityEditorColors.get(index); if (!color.isBlank() && !isValidColor(color)) return false; }
        return true;
    }

    private boolean isValidRarityName() {
        String name = ConfiguredRarityCatalog.normalizeKey(rarityEditorName);
        // The normalized name must not clash with an existing rarity, unless it is the rarity
        // being edited (compared ignoring case).
        return !name.isBlank()
                && (name.equalsIgnoreCase(editingRarityName) || !rarities().containsKey(name));
    }

    private boolean isValidPriority() {
        try {
            // The priority is trimmed and may be any int, including negatives.
            Integer.parseInt(rarityEditorPriority.trim());
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private boolean isValidColor(String value) {
        // Colors must be "#" followed by exactly six hex digits. Surrounding whitespace is
        // ignored.
        return value != null && value.trim().matches("#[0-9A-Fa-f]{6}");
    }

    private void drawCard(
            int index,
            String title,
            String badge,
            int badgeColor,
            int mouseX,
            int mouseY
    ) {
        CardBounds card = cardBounds(index);
        if (!isCardVisible(card)) return;

        RarityButton control = controlForCard(index);
        boolean dropdownOpen = control != null && isDropdownOpen(control);
        // Hover also requires the pointer inside the content area, so cards scrolled partly out of
        // view do not highlight there.
        boolean hovered = isInsideContent(mouseX, mouseY) && mouseX >= card.x && mouseX <= card.x + card.width && mouseY >= card.y && mouseY <= card.y + card.height;
        boolean highlighted = hovered || dropdownOpen;
        int background = highlighted ? accentTint() : cardSurfaceBackground();
        fillRoundedRect(card.x, card.y, card.width, card.height, styleInt("cardRadius", 0), highlighted ? accent() : lineColor(0xFF35323A));
        fillRoundedRect(card.x + 1, card.y + 1, card.width - 2, card.height - 2, styleInt("cardInnerRadius", 0), background);
        String key = cardKey(index);
        String fittedTitle = fitText(title, guiInt("text." + key + ".title", "width", card.width - 32));
        int titleX = card.x + card.width / 2 + guiInt("text." + key + ".title", "x", 0);
        int titleY = card.y + guiInt("text." + key + ".title", "y", 8);
        drawContentText(fittedTitle, titleX, titleY, accent());

        // Dropdown and arrow picker controls show their own value, so the badge is skipped for
        // them.
        if (badge != null && (control == null || (!isDropdownButton(control) && !isArrowPickerButton(control)))) {
            int badgeX = card.x + guiInt("text." + key + ".badge", "x", 10);
            int badgeY = card.y + guiInt("text." + key + ".badge", "y", card.height - 12 - 5);
            int badgeWidth = guiInt("text." + key + ".badge", "width", 96);
            int badgeHeight = guiInt("text." + key + ".badge", "height", 11);
            // The control's rectangle is grown by one pixel on each side, so a badge touching the
            // control's frame also counts as overlapping.
            if (control != null && overlaps(
                    badgeX,
                    badgeY,
                    badgeWidth,
                    badgeHeight,
                    control.x - 1,
                    control.y - 1,
                    control.width + 2,
                    control.height + 2
            )) {
                // First try placing the badge left of the control with a 6 pixel gap, keeping an 8
                // pixel card margin. Otherwise try the right side, and as a last resort shrink the
                // badge in place.
                int leftAlignedBadgeX = control.x - 6 - badgeWidth;
                if (leftAlignedBadgeX >= card.x + 8) {
                    badgeX = leftAlignedBadgeX;
                } else {
                    int rightAlignedBadgeX = control.x + control.width + 6;
                    if (rightAlignedBadgeX + badgeWidth <= card.x + card.width - 8) {
                        badgeX = rightAlignedBadgeX;
                    } else {
                        // With the default badge x of 10, this width ends the badge 8 pixels
                        // before the control. The width never drops below 32.
                        badgeWidth = Math.max(32, control.x - card.x - 18);
                    }
                }
            }
            drawBadge(badgeX, badgeY, badgeWidth, badgeHeight, badge, badgeColor);
        }
    }

    private void drawCommandCard(
            int index,
            String command,
            String description,
            int mouseX,
            int mouseY
    ) {
        CardBounds card = cardBounds(index);
        if (!isCardVisible(card)) return;

        boolean hovered = isInsideContent(mouseX, mouseY) && mouseX >= card.x && mouseX <= card.x + card.width && mouseY >= card.y && mouseY <= card.y + card.height;
        fillRoundedRect(card.x, card.y, card.width, card.height, styleInt("cardRadius", 0), hovered ? accent() : lineColor(0xFF35323A));
        fillRoundedRect(card.x + 1, card.y + 1, card.width - 2, card.height - 2, styleInt("cardInnerRadius", 0), hovered ? accentTint() : cardSurfaceBackground());
        String key = cardKey(index);
        drawPlainBadge(card.x + 10, card.y + card.height - 15 - 6, card.width - 20, 15, tr("command.label"), accent());
        String commandText = fitText(command, guiInt("text." + key + ".title", "width", card.width - 22));
        int commandX = card.x + card.width / 2 + guiInt("text." + key + ".title", "x", 0);
        int commandY = card.y + guiInt("text." + key + ".title", "y", 28);
        drawContentText(commandText, commandX, commandY, accent());
        String commandDescription = fitText(description, guiInt("text." + key + ".description", "width", card.width - 22));
        int commandDescriptionX = card.x + card.width / 2 + guiInt("text." + key + ".description", "x", 0);
        int commandDescriptionY = card.y + guiInt("text." + key + ".description", "y", 42);
        drawContentText(commandDescription, commandDescriptionX, commandDescriptionY, RarityButton.lerpArgb(accent(), 0xFFFFFFFF, 0.35F));
    }

}
