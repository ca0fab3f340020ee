package evrevel.rarity.core.gui;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.RarityGuiSettings;

/**
 * Layout, hit-testing, section selection, text input and key handling for the rarity config screen.
 */
public final class RarityConfigScreenLayout {
    private static final int SIDEBAR_ROW_HEIGHT = 18;
    private static final int SIDEBAR_ITEM_STEP = 21;
    private static final int CONFIG_SIDEBAR_ITEM_GAP = 3;

    private final RarityScreenHost host;
    private final RarityScreenState state = new RarityScreenState();

    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;
    private String profileName = "";
    private boolean profileNameFocused;
    private String functionSearch = "";
    private boolean functionSearchFocused;
    private String itemSearch = "";
    private boolean itemSearchFocused;
    private String raritySearch = "";
    private boolean raritySearchFocused;
    private int lastContentColumns = -1;
    private int lastContentViewportHeight = -1;
    private int itemRarityDropdownIndex = -1;
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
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

    private void syncContentViewport() {
        // Items and rarities use page columns unless a search is active. Any change in columns or
        // viewport height invalidates the old scroll offsets, and the -1 initial values force a
        // reset on the first call.
        int columns = (itemsSelected || raritiesSelected) && !searchActive() ? pageColumns() : columns();
        int viewportHeight = contentViewportHeight();
        if (columns != lastContentColumns || viewportHeight != lastContentViewportHeight) {
            resetContentScroll();
            state.profileScroll = 0;
            state.profileScrollAnimated = 0.0f;
            state.sidebarScrollAnimated = state.sidebarScroll;
            lastContentColumns = columns;
            lastContentViewportHeight = viewportHeight;
        }
    }

    private boolean isInsideSidebarScrollableArea(double mouseX, double mouseY) {
        return mouseX >= this.windowX()
                && mouseX <= this.windowX() + this.sidebarWidth()
                && mouseY >= this.sidebarNavigationTop()
                && mouseY <= this.sidebarNavigationBottom();
    }

    private int sidebarNavigationTop() {
        return this.sidebarSearchY()
                + this.guiInt("sidebar", "searchDividerY", 22) + 1;
    }

    private int sidebarAuthorDividerY() {
        return this.windowY() + this.windowHeight() - 38;
    }

    private int sidebarNavigationBottom() {
        return sidebarAuthorDividerY();
    }

    private int sidebarContentBottom() {
        return sidebarAuthorDividerY() - 3;
    }

    private int maxSidebarScroll() {
        int lastNavY = this.settingsNavY();
        // This is the bottom edge of the settings row, the lowest sidebar entry. For example,
        // settingsNavY 300 gives 315, which against a content bottom of 280 allows 35 px of
        // scroll.
        int contentHeight = lastNavY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT;
        return Math.max(0, contentHeight - sidebarContentBottom());
    }

    private void clampSidebarScroll() {
        state.sidebarScroll = Math.max(0, Math.min(this.maxSidebarScroll(), state.sidebarScroll));
    }

    private int maxProfileScroll() {
        List<String> profiles = this.configEntries();
        // With no profiles there is no list, so the scroll limit stays 0 rather than being
        // measured from an empty range.
        if (profiles.isEmpty()) {
            return 0;
        }

        CardBounds area = new CardBounds(this.contentX(), this.contentTop(), this.contentWidth(), this.contentViewportHeight());
        int listStart = this.profileListTop(area);
        // Each profile row takes 21 px, and the trailing 3 px gap is dropped. For example, 5
        // profiles end 102 px below listStart.
        int listBottom = listStart + profiles.size() * 21 - 3;
        return Math.max(0, listBottom - this.contentBottom());
    }

    private int profileScrollbarThumbHeight(int trackHeight) {
        // Uses the same proportional sizing as the sidebar thumb, but the minimum is one row
        // height (18) rather than 12.
        return Math.max(SIDEBAR_ROW_HEIGHT, Math.round(trackHeight * (trackHeight / (float) (trackHeight + this.maxProfileScroll()))));
    }

    private int profileListTop(CardBounds area) {
        int dividerY = this.profileDividerY();
        return dividerY + 8;
    }

    private int profileInputY() {
        return this.sidebarSearchY();
    }

    private int profileDividerY() {
        return this.searchDividerY();
    }

    private int profileFirstActionX(CardBounds area) {
        return area.x() + area.width() - 48;
    }

    private void clampProfileScroll() {
        state.profileScroll = Math.max(0, Math.min(this.maxProfileScroll(), state.profileScroll));
    }

    private int centeredAuthorY(int authorDividerY) {
        int sidebarBottom = this.windowY() + this.windowHeight() - 2;
        // Centres a 20 px block between the divider and the bottom edge, 2 px above the window
        // bottom. For example, divider 400 and bottom 436 give 400 + 1 + 7 = 408. If there is too
        // little room, the block starts right under the divider.
        return authorDividerY + 1 + Math.max(0, (sidebarBottom - authorDividerY - 1 - 20) / 2);
    }

    private boolean isSidebarElementVisible(int y, int height) {
        int top = sidebarNavigationTop();
        int bottom = sidebarContentBottom();
        // Rows that are only partly inside the navigation band still count as visible.
        return y + height > top && y < bottom;
    }

    private void drawSidebarScrollbar(int x, int width, int bottom) {
        int maxScroll = maxSidebarScroll();
        // Nothing is drawn when the navigation fits, which also keeps maxScroll from being zero in
        // the division below.
        if (maxScroll <= 0) {
            return;
        }

        int trackY = sidebarNavigationTop() + 2;
        int trackHeight = Math.max(8, sidebarNavigationBottom() - 2 - trackY);
        int thumbHeight = sidebarScrollbarThumbHeight(trackHeight);
        // Travel is kept at least 1, so a thumb that fills the track still maps to a valid
        // position.
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        // Places the thumb by the share of the maximum scroll already used. For example, a travel
        // of 80 with half the maximum scrolled gives trackY + 40.
        int thumbY = trackY + Math.round(thumbTravel * (sidebarScroll() / maxScroll));
        int trackX = x + width - 5;
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, this.trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, this.lineColor(0xFF777782));
    }

    private int sidebarScrollbarThumbHeight(int trackHeight) {
        // The thumb shrinks as the overflow grows, but is never shorter than 12. For example, a
        // 100 track with a maximum scroll of 100 gives 100 * (100 / 200) = 50.
        return Math.max(12, Math.round(trackHeight * (trackHeight / (float) (trackHeight + this.maxSidebarScroll()))));
    }

    private int guiInt(String element, String property, int fallback) {
        return RarityGuiSettings.guiInt(element, property, fallback);
    }

    private int styleInt(String property, int fallback) {
        return this.guiInt("style", property, fallback);
    }

    private float guiFloat(String element, String property, float fallback) {
        return (float) RarityGuiSettings.guiValue(element, property, fallback);
    }

    /**
     * Indices 8 to 11 map to fixed settings keys before the section is checked, so they give the
     * same key in every section. In settings, any other index of 4 or more falls back to
     * settingsColor. In commands, every index except 0 gives commandReload. Elsewhere the fallback
     * yields keys such as "settings5".
     */
    private String cardKey(int index) {
        if (index == 11) {
            return "settingsColor";
        }
        if (index == 8) {
            return "settingsLanguage";
        }
        if (index == 10) {
            return "settingsPanelTheme";
        }
        if (index == 9) {
            return "settingsScrollSpeed";
        }
        if (settingsSelected) {
            return switch (index) {
                case 0 -> "settingsLanguage";
                case 1 -> "settingsScrollSpeed";
                case 2 -> "settingsPanelTheme";
                case 3 -> "settingsColor";
                default -> "settingsColor";
            };
        }
        if (commandsSelected) {
            return index == 0 ? "commandOpen" : "commandReload";
        }
        return switch (index) {
            case 0 -> "type";
            case 1 -> "color";
            default -> "settings" + index;
        };
    }

    private boolean isInsideWindow(double mouseX, double mouseY) {
        return mouseX >= this.windowX()
                && mouseX <= this.windowX() + this.windowWidth()
                && mouseY >= this.windowY()
                && mouseY <= this.windowY() + this.windowHeight();
    }

    private boolean isInsideSidebarSearch(double mouseX, double mouseY) {
        int searchY = this.sidebarSearchY();
        return mouseX >= this.windowX() + 10 && mouseX <= this.windowX() + this.sidebarWidth() - 10 && mouseY >= searchY && mouseY <= searchY + SIDEBAR_ROW_HEIGHT;
    }

    private boolean isInsidePageSearch(double mouseX, double mouseY) {
        return hasPageSearch()
                && mouseX >= this.contentX()
                && mouseX <= this.contentRight()
                && mouseY >= this.pageSearchY()
                && mouseY <= this.pageSearchY() + SIDEBAR_ROW_HEIGHT;
    }

    private boolean handlePageSearchClick(double mouseX, double mouseY) {
        if (!isInsidePageSearch(mouseX, mouseY)) {
            return false;
        }

        itemSearchFocused = itemsSelected;
        raritySearchFocused = raritiesSelected;
        functionSearchFocused = false;
        profileNameFocused = false;
        return true;
    }

    private boolean handleSidebarClick(double mouseX, double mouseY) {
        if (mouseX < this.windowX() || mouseX > this.windowX() + this.sidebarWidth()) {
            return false;
        }

        int searchY = this.sidebarSearchY();
        if (mouseY >= searchY && mouseY <= searchY + SIDEBAR_ROW_HEIGHT) {
            functionSearchFocused = true;
            profileNameFocused = false;
            itemSearchFocused = false;
            raritySearchFocused = false;
            return true;
        }

        // Clicks in the sidebar but outside the navigation band are consumed and only drop the
        // function search focus.
        if (mouseY < this.sidebarNavigationTop() || mouseY > this.sidebarNavigationBottom()) {
            functionSearchFocused = false;
            return true;
        }

        int sidebarScroll = Math.round(this.sidebarScroll());
        int configY = this.configNavY() - sidebarScroll;
        int raritiesY = this.raritiesNavY() - sidebarScroll;
        int itemsY = this.itemsNavY() - sidebarScroll;
        int commandsY = this.commandsNavY() - sidebarScroll;
        int profilesY = this.profilesNavY() - sidebarScroll;
        int settingsY = this.settingsNavY() - sidebarScroll;

        // Nav Y values sit 3 px below the top of their row, so a row spans navY - 3 to navY + 15.
        // Rows are tested in this order, and where two rows overlap the earlier test wins.
        if (mouseY >= configY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= configY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
            // Choosing no section at all shows the config page.
            this.selectSection(false, false, false, false, false);
            return true;
        }

        if (mouseY >= raritiesY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= raritiesY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
            this.selectSection(false, false, false, false, true);
            return true;
        }

        if (mouseY >= itemsY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= itemsY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
            this.selectSection(false, false, false, true, false);
            return true;
        }

        if (mouseY >= commandsY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= commandsY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
            this.selectSection(true, false, false, false, false);
            return true;
        }

        if (mouseY >= profilesY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= profilesY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
            this.selectSection(false, false, true, false, false);
            return true;
        }

        if (mouseY >= settingsY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= settingsY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
            this.selectSection(false, true, false, false, false);
            return true;
        }

        // Any other click inside the sidebar strip is still consumed, so it never reaches the
        // content area.
        functionSearchFocused = false;
        itemSearchFocused = false;
        raritySearchFocused = false;
        return true;
    }

    private void selectSection(boolean commands, boolean settings, boolean profiles, boolean items, boolean rarities) {
        // Scroll and open editors are reset only when the section actually changes. Searches,
        // focus and dropdowns are cleared even when the same section is clicked again.
        if (commandsSelected != commands
                || settingsSelected != settings
                || profilesSelected != profiles
                || itemsSelected != items
                || raritiesSelected != rarities) {
            this.commandsSelected = commands;
            this.settingsSelected = settings;
            this.profilesSelected = profiles;
            this.itemsSelected = items;
            this.raritiesSelected = rarities;
            this.resetContentScroll();
            state.profileScroll = 0;
            state.profileScrollAnimated = 0.0f;
            this.editingItem = null;
            this.editingRarityName = null;
        }
        functionSearchFocused = false;
        this.functionSearch = "";
        this.itemSearchFocused = false;
        this.raritySearchFocused = false;
        this.itemSearch = "";
        this.raritySearch = "";
        this.itemRarityDropdownIndex = -1;
        state.closeDropdowns();
        updateButtonVisibilities(true);
    }

    private int configNavY() {
        return this.windowY() + this.guiInt("sidebar", "configY", this.sidebarSearchY() - this.windowY() + 29);
    }
    private int commandsNavY() {
        return this.windowY() + this.guiInt("sidebar", "commandsY", this.configNavY() - this.windowY() + SIDEBAR_ITEM_STEP);
    }
    private int itemsNavY() {
        return this.configNavY() + SIDEBAR_ITEM_STEP * 2;
    }
    private int raritiesNavY() {
        return this.configNavY() + SIDEBAR_ITEM_STEP;
    }
    private int profilesNavY() {
        int naturalY = naturalProfilesNavY();
        if (!sidebarLowerBlockFits()) {
            return naturalY;
        }

        // When the lower block fits, profiles and settings are pinned to the bottom. The settings
        // row bottom (settingsY - 3 + 18) then lands exactly on sidebarContentBottom. For example,
        // a bottom of 300 gives settings 285 and profiles 264.
        int settingsAnchorY = sidebarContentBottom() - SIDEBAR_ROW_HEIGHT + CONFIG_SIDEBAR_ITEM_GAP;
        return settingsAnchorY - SIDEBAR_ROW_HEIGHT - CONFIG_SIDEBAR_ITEM_GAP;
    }
    private int settingsNavY() {
        if (!sidebarLowerBlockFits()) {
            return naturalSettingsNavY();
        }

        return sidebarContentBottom() - SIDEBAR_ROW_HEIGHT + CONFIG_SIDEBAR_ITEM_GAP;
    }

    private int naturalProfilesNavY() {
        // In the natural layout, the profiles row follows the commands row after a 4 px separator
        // and 7 px of spacing.
        int commandRowBottom = commandsNavY() - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT;
        int separatorY = commandRowBottom + 4;
        return separatorY + 7;
    }
    private int naturalSettingsNavY() {
        return naturalProfilesNavY() + SIDEBAR_ROW_HEIGHT + CONFIG_SIDEBAR_ITEM_GAP;
    }
    private boolean sidebarLowerBlockFits() {
        // The pinned layout is used only when the natural position of the settings row would still
        // end inside the content bottom. Otherwise the rows keep their natural positions and the
        // sidebar scrolls.
        return naturalSettingsNavY() - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT <= sidebarContentBottom();
    }

    public boolean charTyped(int codepoint) {
        // The rarity editor takes input before the item editor, which takes it before any search
        // field. A non-control character is consumed even when the field rejects it.
        if (editingRarityName != null && !Character.isISOControl(codepoint)) {
            String text = new String(Character.toChars(codepoint));
            // Clearing a select-all first makes typing replace the whole field instead of
            // appending to it.
            clearSelectedEditorText();
            if (rarityEditorField == 0 && rarityEditorName.length() < 32) {
                rarityEditorName += text;
            } else if (rarityEditorField == 1 && rarityEditorPriority.length() < 10 && (Character.isDigit(codepoint) || codepoint == '-' && rarityEditorPriority.isEmpty())) {
                rarityEditorPriority += text;
            } else if (rarityEditorField >= 2 && rarityEditorField <= 4 && rarityEditorColors.get(rarityEditorField - 2).length() < 7 && (codepoint == '#' || Character.digit(codepoint, 16) >= 0)) {
                int index = rarityEditorField - 2;
                rarityEditorColors.set(index, rarityEditorColors.get(index) + text.toUpperCase(Locale.ROOT));
            }
            return true;
        }

        if (editingItem != null && !Character.isISOControl(codepoint)) {
            String text = new String(Character.toChars(codepoint));
            clearSelectedEditorText();
            if (itemEditorField == 0 && editorMaterial.length() < 64) {
                editorMaterial += text;
            } else if (itemEditorField == 1 && editorName.length() < 64) {
                editorName += text;
            } else if (itemEditorField == 2 && editorCustomModelData.length() < 12 && Character.isDigit(codepoint)) {
                editorCustomModelData += text;
            } else if (itemEditorField >= 4 && itemEditorField < 4 + editorEnchantments.size()
                    && editorEnchantLevels.get(itemEditorField - 4).length() < 3
                    && Character.isDigit(codepoint)) {
                int index = itemEditorField - 4;
                editorEnchantLevels.set(index, sanitizeEnchantmentLevel(editorEnchantLevels.get(index) + text));
            }
            return true;
        }

        // This branch runs when no page search is focused, or when the character is a control
        // code. A control code returns false here unless the profile-name filter accepts it.
        if (!itemSearchFocused && !raritySearchFocused || Character.isISOControl(codepoint)) {
            if (functionSearchFocused && !Character.isISOControl(codepoint)) {
                if (functionSearch.length() < 48) functionSearch += new String(Character.toChars(codepoint));
                // Any change to the function search alters which rows are shown, so the scroll and
                // buttons are refreshed.
                resetContentScroll();
                updateButtonVisibilities(true);
                return true;
            }
            // Profile names accept only letters, digits, whitespace, '_', '-' and '.', up to 48
            // characters.
            if (profilesSelected && profileNameFocused && (Character.isLetterOrDigit(codepoint) || Character.isWhitespace(codepoint) || codepoint == '_' || codepoint == '-' || codepoint == '.')) {
                if (profileName.length() < 48) profileName += new String(Character.toChars(codepoint));
                return true;
            }
            return false;
        }

        String text = new String(Character.toChars(codepoint));
        if (itemSearchFocused && itemSearch.length() < 48) {
            itemSearch += text;
        } else if (raritySearchFocused && raritySearch.length() < 48) {
            raritySearch += text;
        }
        resetContentScroll();
        // The cached item list depends on the search text and must be rebuilt after each change.
        invalidateItemsCache();
        return true;
    }

    public boolean keyPressed(int keyCode) {
        // Passes no modifiers, so the control shortcuts never fire through this overload.
        return keyPressed(keyCode, 0);
    }

    public boolean keyPressed(int keyCode, int modifiers) {
        // Bit 2 of the modifiers is read as the control flag.
        boolean controlDown = (modifiers & 2) != 0;
        // While the rarity editor is open every key is consumed, and only 256 closes it and
        // restores the earlier scroll.
        if (editingRarityName != null) {
            if (controlDown && keyCode == 65) {
                editorTextSelected = true;
                return true;
            }
            if (controlDown && keyCode == 67) {
                copyToClipboard(rarityEditorValue());
                return true;
            }
            if (controlDown && keyCode == 86) {
                pasteRarityEditorValue();
                return true;
            }
            if (keyCode == 259) {
                if (editorTextSelected) {
                    clearSelectedEditorText();
                } else if (rarityEditorField == 0 && !rarityEditorName.isEmpty()) {
                    // Deleting a whole code point keeps surrogate pairs from being split.
                    rarityEditorName = rarityEditorName.substring(0, rarityEditorName.offsetByCodePoints(rarityEditorName.length(), -1));
                } else if (rarityEditorField == 1 && !rarityEditorPriority.isEmpty()) {
                    rarityEditorPriority = rarityEditorPriority.substring(0, rarityEditorPriority.offsetByCodePoints(rarityEditorPriority.length(), -1));
                } else if (rarityEditorField >= 2 && rarityEditorField <= 4) {
                    int index = rarityEditorField - 2;
                    String value = rarityEditorColors.get(index);
                    if (!value.isEmpty()) rarityEditorColors.set(index, value.substring(0, value.offsetByCodePoints(value.length(), -1)));
                }
                return true;
            }
            if (keyCode == 256) {
                editingRarityName = null;
                restoreEditorScroll();
            }
            return true;
        }

        if (editingItem != null) {
            // Select-all is not offered on field 3, which holds the chosen rarity rather than
            // typed text.
            if (controlDown && keyCode == 65 && itemEditorField != 3) {
                editorTextSelected = true;
                return true;
            }
            if (controlDown && keyCode == 67) {
                copyToClipboard(itemEditorValue());
                return true;
            }
            if (controlDown && keyCode == 86) {
                pasteItemEditorValue();
                return true;
            }
            if (keyCode == 259) {
                if (editorTextSelected) {
                    clearSelectedEditorText();
                } else if (itemEditorField == 0 && !editorMaterial.isEmpty()) {
                    editorMaterial = editorMaterial.substring(0, editorMaterial.length() - 1);
                } else if (itemEditorField == 1 && !editorName.isEmpty()) {
                    editorName = editorName.substring(0, editorName.length() - 1);
                } else if (itemEditorField == 2 && !editorCustomModelData.isEmpty()) {
                    editorCustomModelData = editorCustomModelData.substring(0, editorCustomModelData.length() - 1);
                } else if (itemEditorField >= 4 && itemEditorField < 4 + editorEnchantments.size()) {
                    int index = itemEditorField - 4;
                    String level = editorEnchantLevels.get(index);
                    if (!level.isEmpty()) {
                        editorEnchantLevels.set(index, level.substring(0, level.length() - 1));
                    }
                }
                return true;
            }
            if (keyCode == 256) {
                editingItem = null;
                restoreEditorScroll();
            }
            return true;
        }

        // With no page search focused, keys go to the function search first and then to the
        // profile name. Keys 257 and 335 are reported as handled but change nothing.
        if (!itemSearchFocused && !raritySearchFocused) {
            if (functionSearchFocused) {
                if (keyCode == 259 && !functionSearch.isEmpty()) {
                    functionSearch = functionSearch.substring(0, functionSearch.offsetByCodePoints(functionSearch.length(), -1));
                    resetContentScroll();
                    updateButtonVisibilities(true); return true;
                }
                if (keyCode == 256) { functionSearch = ""; functionSearchFocused = false; updateButtonVisibilities(true); return true; }
                return keyCode == 257 || keyCode == 335;
            }
            if (profilesSelected && profileNameFocused) {
                if (keyCode == 259 && !profileName.isEmpty()) { profileName = profileName.substring(0, profileName.offsetByCodePoints(profileName.length(), -1)); return true; }
                return keyCode == 257 || keyCode == 335;
            }
            return false;
        }

        if (keyCode == 259) {
            if (itemSearchFocused && !itemSearch.isEmpty()) {
                itemSearch = itemSearch.substring(0, itemSearch.offsetByCodePoints(itemSearch.length(), -1));
            } else if (raritySearchFocused && !raritySearch.isEmpty()) {
                raritySearch = raritySearch.substring(0, raritySearch.offsetByCodePoints(raritySearch.length(), -1));
            }
            resetContentScroll();
            invalidateItemsCache();
            return true;
        }
        // Only the focused search text is cleared, and both page searches lose focus.
        if (keyCode == 256) {
            if (itemSearchFocused) itemSearch = "";
            if (raritySearchFocused) raritySearch = "";
            itemSearchFocused = false;
            raritySearchFocused = false;
            invalidateItemsCache();
            return true;
        }
        return keyCode == 257 || keyCode == 335;
    }
    /**
     * Field 0 is the name, 1 the priority and 2 to 4 the colours. Any other field copies as an
     * empty string.
     */
    private String rarityEditorValue() {
        if (rarityEditorField == 0) {
            return rarityEditorName;
        }
        if (rarityEditorField == 1) {
            return rarityEditorPriority;
        }
        return rarityEditorField >= 2 && rarityEditorField <= 4 ? rarityEditorColors.get(rarityEditorField - 2) : "";
    }

    private String itemEditorValue() {
        return switch (itemEditorField) {
            case 0 -> editorMaterial;
            case 1 -> editorName;
            case 2 -> editorCustomModelData;
            // Field 3 can be copied even though it cannot be typed into.
            case 3 -> editorRarity;
            default -> itemEditorField >= 4 && itemEditorField < 4 + editorEnchantments.size()
                    ? editorEnchantLevels.get(itemEditorField - 4)
                    : "";
        };
    }

}
