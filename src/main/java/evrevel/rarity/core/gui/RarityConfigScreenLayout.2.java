package evrevel.rarity.core.gui;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.ConfiguredRarityCatalog;
import evrevel.rarity.core.config.RarityGuiSettings;

public final class RarityConfigScreenLayout {
    private final RarityScreenHost host;
    private Map<String, ConfigRarity> rarityCache = new LinkedHashMap<>();
    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;
    private float scrollSpeedAnimated = 5.0F;
    private String itemSearch = "";
    private boolean itemSearchFocused;
    private String raritySearch = "";
    private boolean raritySearchFocused;
    private int itemFilterIndex;
    /**
     * Integer.MIN_VALUE never equals a real filter index, so the first filteredItems call always
     * rebuilds the list.
     */
    private int cachedItemFilterIndex = Integer.MIN_VALUE;
    private String cachedItemSearch = "";
    private List<ConfiguredItemCatalog.ConfiguredItem> cachedFilteredItems = List.of();
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editingRarityName;
    private RarityButton closeButton;

    private record CardBounds(int x, int y, int width, int height) {
    }

    private void drawTopBar() {
        int y = windowY();
        int right = windowX() + windowWidth();
        int barX = windowX() + sidebarWidth() + 1;
        int panelY = y + guiInt("topbar", "panelY", 2);
        // The height subtracts the panel offset so the panel still ends at topBarHeight.
        fillRoundedRect(barX, panelY, right - 2 - barX, topBarHeight() - (panelY - y), styleInt("topBarRadius", 0), topBarBackground());
        // A "size" entry wins over "scale", and the default is 1.98.
        float titleScale = guiFloat("text.brand", "size", guiFloat("text.brand", "scale", 1.98F));
        int letterSpacing = guiInt("text.brand", "letterSpacing", 0);
        int titleWidth = right - 2 - barX;
        // The limit is in unscaled text units: width 220 at scale 2 allows (220 - 20) / 2 = 100,
        // with a floor of 20.
        String title = fitText(currentSectionTitle(), Math.max(20, Math.round((titleWidth - 20) / titleScale)));
        int titleX = barX + (titleWidth - brandTitleWidth(title, titleScale, letterSpacing)) / 2;
        drawGradientText(title, titleX, y + guiInt("text.section_title", "y", 10), titleScale, letterSpacing);
        int dividerY = y + guiInt("topbar", "dividerY", topBarHeight());
        host.fill(windowX() + sidebarWidth() + 1, dividerY, right - 2, dividerY + 1, structuralLineColor());
    }

    private void drawCards(int mouseX, int mouseY) {
        // An active search overrides the selected page. Flags are tested in this order, so the
        // earlier one wins if several are set.
        if (searchActive()) {
            drawSearchResults(mouseX, mouseY);
            return;
        }
        if (profilesSelected) {
            drawProfilesPage(mouseX, mouseY);
            return;
        }
        if (itemsSelected) {
            if (editingItem != null) {
                drawItemEditor(mouseX, mouseY);
            } else {
                drawItemsPage(mouseX, mouseY);
            }
            return;
        }
        if (raritiesSelected) {
            if (editingRarityName != null) {
                drawRarityEditor(mouseX, mouseY);
            } else {
                drawRaritiesPage(mouseX, mouseY);
            }
            return;
        }
        if (commandsSelected) {
            drawCommandCard(0, tr("command.open"), tr("command_desc"), mouseX, mouseY);
            drawCommandCard(1, tr("command.reload"), tr("command_reload_desc"), mouseX, mouseY);
            return;
        }
        if (settingsSelected) {
            drawCard(0, tr("settings.language"), languageName(), accent(), mouseX, mouseY);
            drawScrollSpeedCard(mouseX, mouseY);
            drawCard(2, tr("settings.panel_theme"), panelThemeName(), accent(), mouseX, mouseY);
            drawCard(3, tr("settings.panel_color"), panelColorName(), accent(), mouseX, mouseY);
            return;
        }
        drawConfigCards(mouseX, mouseY);
    }

    private void drawSearchResults(int mouseX, int mouseY) {
        drawConfigCards(mouseX, mouseY);
        // Settings results use indices 8 to 11 so they don't reuse slots 0 and 1, which the config
        // cards drawn above already take.
        if (isSettingsCardSearchMatch(8)) {
            drawCard(8, tr("settings.language"), languageName(), accent(), mouseX, mouseY);
        }
        if (isSettingsCardSearchMatch(9)) {
            drawScrollSpeedCard(mouseX, mouseY, 9);
        }
        if (isSettingsCardSearchMatch(10)) {
            drawCard(10, tr("settings.panel_theme"), panelThemeName(), accent(), mouseX, mouseY);
        }
        if (isSettingsCardSearchMatch(11)) {
            drawCard(11, tr("settings.panel_color"), panelColorName(), accent(), mouseX, mouseY);
        }
    }

    private void drawConfigCards(int mouseX, int mouseY) {
        if (isConfigCardSearchMatch(0)) {
            drawCard(0, tr("inventory"), null, accent(), mouseX, mouseY);
        }
        if (isConfigCardSearchMatch(1)) {
            drawCard(1, tr("hotbar"), null, accent(), mouseX, mouseY);
        }
    }

    private void drawScrollSpeedCard(int mouseX, int mouseY) {
        drawScrollSpeedCard(mouseX, mouseY, 1);
    }

    private void drawScrollSpeedCard(int mouseX, int mouseY, int index) {
        CardBounds card = cardBounds(index);
        if (!isCardVisible(card)) {
            return;
        }
        // Hover also requires the pointer inside the content area, so cards scrolled under the
        // bars don't highlight. The edges are inclusive.
        boolean hovered = isInsideContent(mouseX, mouseY)
                && mouseX >= card.x
                && mouseX <= card.x + card.width
                && mouseY >= card.y
                && mouseY <= card.y + card.height;
        int background = hovered ? accentTint() : cardSurfaceBackground();
        fillRoundedRect(card.x, card.y, card.width, card.height, styleInt("cardRadius", 0), hovered ? accent() : lineColor(0xFF35323A));
        fillRoundedRect(card.x + 1, card.y + 1, card.width - 2, card.height - 2, styleInt("cardInnerRadius", 0), background);
        String key = cardKey(index);
        drawContentText(tr("settings.scroll_speed"), card.x + card.width / 2, card.y + guiInt("text." + key + ".title", "y", 8), accent());

        int sliderX = card.x + 10;
        int sliderY = card.y + card.height - 12;
        int sliderWidth = card.width - 20;
        // Maps a speed of 1 to 10 onto 0 to 1, so 5.5 gives 0.5. The knob is 16 px wide, so it
        // travels sliderWidth - 16. A width of 100 puts the knob 42 px in.
        float progress = clamp((scrollSpeedAnimated - 1.0F) / 9.0F, 0.0F, 1.0F);
        int knobX = sliderX + Math.round(progress * Math.max(0, sliderWidth - 16));
        host.fill(sliderX + 8, sliderY + 4, sliderX + sliderWidth - 8, sliderY + 5, accent());
        host.drawTexture("textures/gui/icons.png", knobX, sliderY - 4, 0, 32, 16, 16, 128, 48, accent());
        // The label shows the stored setting, while the knob follows the animated value, so the
        // two can differ mid-animation.
        String value = String.valueOf(RarityGuiSettings.scrollSpeed);
        int valueX = sliderX + sliderWidth - 8 - host.textWidth(value);
        int valueY = sliderY + guiInt("text.slider.value", "y", -10);
        drawContentTextAt(value, valueX, valueY, accent());
    }

    private void drawItemsPage(int mouseX, int mouseY) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = filteredItems();
        for (int index = 0; index < items.size(); index++) {
            CardBounds card = pageTileBounds(index);
            if (!isCardVisible(card)) {
                continue;
            }
            ConfiguredItemCatalog.ConfiguredItem item = items.get(index);
            ConfigRarity rarity = rarities().get(item.rarity());
            boolean hovered = isInsideContent(mouseX, mouseY)
                    && mouseX >= card.x
                    && mouseX <= card.x + card.width
                    && mouseY >= card.y
                    && mouseY <= card.y + card.height;
            drawRarityCardBackground(card, rarity == null ? List.of() : rarity.colors, hovered);

            int iconX = card.x + 7;
            int iconY = card.y + (card.height - 16) / 2;
            host.fill(iconX - 2, iconY - 2, iconX + 18, iconY + 18, lineColor(0xFF4A444C));
            host.fill(iconX - 1, iconY - 1, iconX + 17, iconY + 17, inputBackground());
            host.drawItemIcon(item.material(), item.name(), item.customModelData(), iconX, iconY);
            // A blank name falls back to the material, so "DIAMOND_SWORD" shows as "diamond
            // sword".
            String material = item.name().isBlank() ? item.material().toLowerCase(Locale.ROOT).replace('_', ' ') : item.name();
            // Centres the 15 px button and rounds odd remainders down-shifted by one. Height 30
            // gives (30 - 14) / 2 = 8.
            int actionY = card.y + (card.height - 15 + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            int materialRight = editX - 8;
            drawContentTextAt(fitText(material, Math.max(40, materialRight - iconX - 38)), iconX + 24, card.y + (card.height - 8) / 2, 0xFFF5F6F8);
            drawItemActionButton(editX, actionY, actionWidth, tr("item.edit"), accent(), mouseX, mouseY);
            drawItemActionButton(deleteX, actionY, actionWidth, tr("item.delete"), buttonColor(0xFFFF5B5B), mouseX, mouseY);
        }
    }

    private void drawRaritiesPage(int mouseX, int mouseY) {
        int index = 0;
        for (Map.Entry<String, ConfigRarity> entry : filteredRarities()) {
            CardBounds card = pageTileBounds(index++);
            if (!isCardVisible(card)) {
                continue;
            }
            boolean hovered = isInside(card.x, card.y, card.width, card.height, mouseX, mouseY);
            drawRarityCardBackground(card, entry.getValue().colors, hovered);
            int actionY = card.y + (card.height - 15 + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            drawContentTextAt(fitText(rarityDisplayName(entry.getValue(), entry.getKey()), editX - card.x - 16), card.x + 8, card.y + (card.height - 8) / 2, 0xFFF5F6F8);
            drawItemActionButton(editX, actionY, actionWidth, tr("rarity.edit"), accent(), mouseX, mouseY);
            drawItemActionButton(deleteX, actionY, actionWidth, tr("rarity.delete"), buttonColor(0xFFFF5B5B), mouseX, mouseY);
        }
    }

    private boolean handleRarityClick(double mouseX, double mouseY) {
        if (editingRarityName != null) {
            return handleRarityEditorClick(mouseX, mouseY);
        }
        int footerY = footerButtonY();
        int footerX = windowX() + sidebarWidth() + 12;
        if (isInside(footerX, footerY, 74, 15, mouseX, mouseY)) {
            int number = 1;
            Map<String, ConfigRarity> rarities = rarities();
            String name;
            // Picks the first unused name, e.g. NEW_RARITY_1, then NEW_RARITY_2 if that key
            // exists. The key check is case-sensitive.
            do {
                name = "NEW_RARITY_" + number++;
            } while (rarities.containsKey(name));
            openRarityEditor(null, name, List.of("#FFFFFF"));
            return true;
        }
        int index = 0;
        // Hit-testing walks the same filteredRarities order and pageTileBounds as
        // drawRaritiesPage. Both must change together or clicks land on the wrong rarity. Delete
        // is tested before edit, and each branch returns at once.
        for (Map.Entry<String, ConfigRarity> entry : filteredRarities()) {
            CardBounds card = pageTileBounds(index++);
            int actionY = card.y + (card.height - 15 + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            if (isInside(deleteX, actionY, actionWidth, 15, mouseX, mouseY)) {
                removeRarity(entry.getKey());
                return true;
            }
            if (isInside(editX, actionY, actionWidth, 15, mouseX, mouseY)) {
                openRarityEditor(entry.getKey(), rarityDisplayName(entry.getValue(), entry.getKey()), entry.getValue().colors);
                return true;
            }
        }
        return false;
    }

    /**
     * Tiles fill the grid row by row. For example, contentWidth 300, gap 6 and 2 columns give
     * width 147. Index 3 is then row 1, column 1, at contentX + 153. Pixels lost to integer
     * division stay at the right edge.
     */
    private CardBounds pageTileBounds(int index) {
        int columns = pageColumns();
        int row = index / columns;
        int column = index % columns;
        int gap = cardGap();
        int width = (contentWidth() - gap * (columns - 1)) / columns;
        return new CardBounds(
                contentX() + column * (width + gap),
                pageListTop() + row * (pageTileHeight() + gap) - Math.round(contentScroll()),
                width,
                pageTileHeight()
        );
    }

    /**
     * The width is capped by the close button width, or 58 without one, and by half the card minus
     * 24 padding. It is floored at 38. Card width 200 gives min(58, 88) = 58. Card width 80 gives
     * 28, raised to 38.
     */
    private int pageActionWidth(CardBounds card) {
        int closeWidth = closeButton == null ? 58 : closeButton.width;
        return Math.max(38, Math.min(closeWidth, (card.width - 24) / 2));
    }

    /**
     * Blank entries are skipped and there is no three-colour cap here. An empty result falls back
     * to mutedAccent. Hover lightens the fill (0.12 vs 0.24), and the borders are drawn at full
     * colour.
     */
    private void drawRarityCardBackground(CardBounds card, List<String> values, boolean hovered) {
        List<Integer> colors = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (!value.isBlank()) {
                    colors.add(parseRarityColor(value));
                }
            }
        }
        if (colors.isEmpty()) {
            colors.add(mutedAccent());
        }
        drawRarityGradient(card.x, card.y, card.width, card.height, colors, hovered ? 0.12F : 0.24F);
        drawRarityGradient(card.x, card.y, card.width, 1, colors, 0.0F);
        drawRarityGradient(card.x, card.y + card.height - 1, card.width, 1, colors, 0.0F);
        host.fill(card.x, card.y, card.x + 1, card.y + card.height, rarityGradientColor(colors, 0.0F));
        host.fill(card.x + card.width - 1, card.y, card.x + card.width, card.y + card.height, rarityGradientColor(colors, 1.0F));
    }

    /**
     * Results are cached on the filter index and search text only. Anything else that changes the
     * list, such as a rarity reload, has to call invalidateItemsCache, or stale tiles stay on
     * screen.
     */
    private List<ConfiguredItemCatalog.ConfiguredItem> filteredItems() {
        if (cachedItemFilterIndex == itemFilterIndex && cachedItemSearch.equals(itemSearch)) {
            return cachedFilteredItems;
        }
        List<ConfiguredItemCatalog.ConfiguredItem> all = ConfiguredItemCatalog.read();
        List<String> rarities = rarityNames();
        // Index 0 means all rarities. Indices 1 to n pick rarityNames() in sortedRarities order.
        // Any out-of-range index also falls back to the full, sorted list.
        if (itemFilterIndex > 0 && itemFilterIndex <= rarities.size()) {
            String selected = rarities.get(itemFilterIndex - 1);
            // A single-rarity filter matches names case-insensitively and keeps the catalog order
            // without sorting.
            cachedFilteredItems = all.stream().filter(item -> selected.equalsIgnoreCase(item.rarity())).toList();
        } else {
            // Sorted by rarity priority, highest first. Unknown rarities get Integer.MIN_VALUE and
            // so land last. Ties go to the item name key, then the material, ignoring case.
            cachedFilteredItems = all.stream()
                    .sorted(Comparator.comparingInt((ConfiguredItemCatalog.ConfiguredItem item) -> rarityPriority(item.rarity())).reversed()
                            .thenComparing(item -> ConfiguredItemCatalog.itemNameSortKey(item.name()))
                            .thenComparing(ConfiguredItemCatalog.ConfiguredItem::material, String.CASE_INSENSITIVE_ORDER))
                    .toList();
        }
        // The search runs after the filter and sort, so the matches keep that order.
        String query = normalizeSearch(itemSearch);
        if (!query.isEmpty()) {
            cachedFilteredItems = cachedFilteredItems.stream().filter(item -> matchesItemSearch(item, query)).toList();
        }
        cachedItemFilterIndex = itemFilterIndex;
        cachedItemSearch = itemSearch;
        return cachedFilteredItems;
    }

    private boolean matchesItemSearch(ConfiguredItemCatalog.ConfiguredItem item, String query) {
        return normalizeSearch(item.name()).contains(query) || normalizeSearch(item.material()).contains(query);
    }

    private List<Map.Entry<String, ConfigRarity>> filteredRarities() {
        String query = normalizeSearch(raritySearch);
        if (query.isEmpty()) {
            return sortedRarities();
        }
        return sortedRarities().stream()
                .filter(entry -> normalizeSearch(entry.getKey()).contains(query) || normalizeSearch(rarityDisplayName(entry.getValue(), entry.getKey())).contains(query))
                .toList();
    }

    /**
     * A null or blank display name falls back to the map key.
     */
    private String rarityDisplayName(ConfigRarity rarity, String fallback) {
        return rarity == null || rarity.name == null || rarity.name.isBlank() ? fallback : rarity.name;
    }

    private List<String> rarityNames() {
        return sortedRarities().stream().map(Map.Entry::getKey).toList();
    }

    private Map<String, ConfigRarity> rarities() {
        return rarityCache;
    }

    private void refreshRarityCache() {
        // Copies the catalog into an insertion-ordered map. The items cache is cleared because
        // item sorting and filtering read rarity priorities and names.
        rarityCache = new LinkedHashMap<>(ConfiguredRarityCatalog.read());
        invalidateItemsCache();
    }

    private void invalidateItemsCache() {
        cachedItemFilterIndex = Integer.MIN_VALUE;
        cachedItemSearch = "";
        cachedFilteredItems = List.of();
    }

    private void drawPageSearch(boolean rarities) {
        int x = contentX();
        int y = pageSearchY();
        int width = contentWidth();
        boolean focused = rarities ? raritySearchFocused : itemSearchFocused;
        String value = rarities ? raritySearch : itemSearch;
        String placeholder = tr(rarities ? "rarity.search" : "item.search");
        host.fill(x, y, x + width, y + 18, focused ? accent() : lineColor(0xFF4A444C));
        host.fill(x + 1, y + 1, x + width - 1, y + 17, inputBackground());
        host.drawText(fitText(value.isBlank() ? placeholder : value, width - 14), x + 7, y + guiInt("pageSearch", "textY", 5), value.isBlank() ? mutedAccent() : accent(), true);
        host.fill(x, pageSearchDividerY(), x + width, pageSearchDividerY() + 1, lineColor(0xFF3A3942));
    }

    /**
     * Highest priority first, with ties broken by key in natural, case-sensitive order. A new list
     * is built on every call.
     */
    private List<Map.Entry<String, ConfigRarity>> sortedRarities() {
        return rarities().entrySet().stream()
                .sorted(Comparator.<Map.Entry<String, ConfigRarity>>comparingInt(entry -> entry.getValue().priority).reversed()
                        .thenComparing(Map.Entry::getKey))
                .toList();
    }

    /**
     * Integer.MIN_VALUE puts unknown rarities last in descending order.
     */
    private int rarityPriority(String rarity) {
        ConfigRarity config = rarities().get(rarity);
        return config == null ? Integer.MIN_VALUE : config.priority;
    }

    private int rarityColor(String rarity) {
        return rarityColor(rarities().get(rarity));
    }

    /**
     * Only the first configured colour is used.
     */
    private int rarityColor(ConfigRarity config) {
        if (config == null || config.colors == null || config.colors.isEmpty()) {
            return mutedAccent();
        }
        return parseRarityColor(config.colors.get(0));
    }

    /**
     * Alpha is forced opaque: "#ff8800" gives 0xFFFF8800. Invalid text reaches here as white, not
     * mutedAccent.
     */
    private int parseRarityColor(String value) {
        try {
            return 0xFF000000 | Integer.parseInt(normalizeRarityColor(value).substring(1), 16);
        } catch (Exception ignored) {
            return mutedAccent();
        }
    }

    /**
     * Trims the value and drops every '#', so " ff8800 " becomes "#FF8800". Anything other than
     * exactly six hex digits becomes "#FFFFFF".
     */
    private String normalizeRarityColor(String value) {
        String hex = value == null ? "" : value.trim().replace("#", "");
        if (!hex.matches("[0-9A-Fa-f]{6}")) {
            return "#FFFFFF";
        }
        return "#" + hex.toUpperCase(Locale.ROOT);
    }

    /**
     * Only the first three colours are used. An unknown rarity or empty list gives mutedAccent.
     */
    private List<Integer> rarityColors(String rarity) {
        ConfigRarity config = rarities().get(rarity);
        if (config == null || config.colors == null || config.colors.isEmpty()) {
            return List.of(mutedAccent());
        }
        List<Integer> colors = new ArrayList<>();
        for (String value : config.colors) {
            if (colors.size() == 3) {
                break;
            }
            colors.add(parseRarityColor(value));
        }
        return colors.isEmpty() ? List.of(mutedAccent()) : colors;
    }

    private void drawRarityPicker(int x, int y, int width, String rarity, boolean open, int mouseX, int mouseY) {
        boolean hovered = isInside(x, y, width, 15, mouseX, mouseY);
        int color = rarityColor(rarity);
        drawFramedButton(x, y, width, 15, pickerBackground(color, hovered), color);
        drawHorizontalChevron(x + 8, y + 7, true, color);
        drawHorizontalChevron(x + width - 8, y + 7, false, color);
        drawContentText(fitText(rarity, width - 28), x + width / 2, y + 3, color);
    }

    /**
     * Capped at three colours and defaulting to white, unlike the card background. The one-pixel
     * frame takes the first colour.
     */
    private void drawRarityPreview(int x, int y, int width, int height, List<String> values) {
        List<Integer> colors = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (colors.size() == 3) {
                    break;
                }
                colors.add(parseRarityColor(value));
            }
        }
        if (colors.isEmpty()) {
            colors.add(0xFFFFFFFF);
        }
        host.fill(x - 1, y - 1, x + width + 1, y + height + 1, colors.get(0));
        drawRarityGradient(x, y, width, height, colors, 0.16F);
        host.fill(x + 1, y + 1, x + width - 1, y + 2, 0x33FFFFFF);
        host.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x66000000);
    }

    /**
     * n colours make n - 1 segments. A single colour still draws one flat segment. Multiplying
     * before dividing lets the segments meet without gaps: width 100 with 3 colours gives 0–50 and
     * 50–100. darkness 0 keeps the colours, and higher values blend toward black.
     */
    private void drawRarityGradient(int x, int y, int width, int height, List<Integer> colors, float darkness) {
        int segments = Math.max(1, colors.size() - 1);
        for (int segment = 0; segment < segments; segment++) {
            int left = x + segment * width / segments;
            int right = x + (segment + 1) * width / segments;
            int from = RarityButton.lerpArgb(colors.get(segment), 0xFF000000, darkness);
            int to = RarityButton.lerpArgb(colors.get(Math.min(segment + 1, colors.size() - 1)), 0xFF000000, darkness);
            host.fillHorizontalGradient(left, y, right, y + height, from, to);
        }
    }

    private void drawItemActionButton(int x, int y, int width, String label, int color, int mouseX, int mouseY) {
        drawFramedButton(x, y, width, 15, pickerBackground(color, isInside(x, y, width, 15, mouseX, mouseY)), color);
        host.drawCenteredText(fitText(label, width - 8), x + width / 2, y + 3, color);
    }

}
