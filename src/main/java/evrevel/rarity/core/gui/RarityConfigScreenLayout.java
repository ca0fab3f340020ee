package evrevel.rarity.core.gui;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.RarityGuiSettings;

public final class RarityConfigScreenLayout {
    private enum ScrollbarTarget {
        NONE,
        CONTENT,
        SIDEBAR,
        PROFILE
    }
    private enum NavIcon {
        RARITY_CONFIG(64),
        COMMAND(16),
        PROFILES(32),
        SETTINGS(48);

        private final int atlasX;

        NavIcon(int atlasX) {
            this.atlasX = atlasX;
        }

        private int atlasX() {
            return atlasX;
        }
    }

    /**
     * Largest window size; presumably shrunk to fit smaller screens, keeping WINDOW_MARGIN free
     * around it.
     */
    private static final int WINDOW_MAX_WIDTH = 660;
    private static final int WINDOW_MAX_HEIGHT = 370;
    private static final int WINDOW_MARGIN = 12;
    private static final int SIDEBAR_WIDTH = 150;
    private static final int SIDEBAR_NARROW_WIDTH = 122;
    private static final int TOP_BAR_HEIGHT = 42;
    private static final int FOOTER_HEIGHT = 38;
    private static final int CONTENT_PADDING = 10;
    private static final int CARD_GAP = 8;
    private static final int CARD_HEIGHT = 54;
    private static final int CARD_SHORT_HEIGHT = 52;
    private static final int CARD_COMPACT_HEIGHT = 44;
    private static final int BUTTON_HEIGHT = 15;
    private static final int CONTROL_WIDTH = 84;
    private static final int DROPDOWN_ITEM_HEIGHT = 20;
    private static final int DROPDOWN_VERTICAL_PADDING = 2;
    private static final int DROPDOWN_ARROW_WIDTH = 7;
    private static final int DROPDOWN_ARROW_HEIGHT = 4;
    private static final int DROPDOWN_ARROW_RIGHT_PADDING = 9;
    private static final int NAV_ROW_HEIGHT = 18;
    private static final int SIDEBAR_ROW_GAP = 3;
    private static final int SIDEBAR_SEPARATOR_GAP = 4;
    private static final int SLIDER_KNOB_SIZE = 16;
    private static final int CONFIG_ICON_ATLAS_WIDTH = 128;
    private static final int CONFIG_ICON_ATLAS_HEIGHT = 48;
    private static final int SLIDER_KNOB_ATLAS_X = 96;
    /**
     * Colours are packed ARGB ints, so any colour with a high alpha byte is a negative int.
     */
    private static final int ENABLED_COLOR = -11152278;
    private static final int DISABLED_COLOR = -42149;
    private static final int TYPE_CARD = 0;
    private static final int COLOR_CARD = 1;
    private static final int STYLE_CARD = 2;
    private static final int COMMAND_OPEN_CARD = 0;
    private static final int COMMAND_RELOAD_CARD = 1;
    private static final int SETTINGS_LANGUAGE_CARD = 0;
    private static final int SETTINGS_SCROLL_SPEED_CARD = 1;
    private static final int SETTINGS_PANEL_THEME_CARD = 2;
    private static final int SETTINGS_COLOR_CARD = 3;
    /**
     * Settings cards as numbered in search results: each is its SETTINGS_* counterpart plus 8,
     * which keeps them apart from the 0-3 page indices.
     */
    private static final int SEARCH_SETTINGS_LANGUAGE_CARD = 8;
    private static final int SEARCH_SETTINGS_SCROLL_SPEED_CARD = 9;
    private static final int SEARCH_SETTINGS_PANEL_THEME_CARD = 10;
    private static final int SEARCH_SETTINGS_COLOR_CARD = 11;
    private static final int BADGE_WIDTH = 96;
    private static final int BADGE_CONTROL_GAP = 6;
    private static final String[] PANEL_COLOR_IDS = new String[]{"red", "green", "blue", "pink", "yellow", "violet"};
    private static final String[] LANGUAGE_IDS = new String[]{"game", "pl", "en"};
    private static final String[] PANEL_THEME_IDS = new String[]{"standard", "color1", "color2"};
    private static final int ITEM_ENCHANT_FIELD_BASE = 4;

    private final RarityScreenHost host;
    private final RarityScreenState state = new RarityScreenState();

    private final List<RarityButton> buttons = new ArrayList<>();

    private Map<String, ConfigRarity> rarityCache = new LinkedHashMap<>();
    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;
    private String profileName = "";
    private boolean profileNameFocused;
    private boolean scrollSpeedDragging;
    private float scrollSpeedAnimated = 5.0F;
    private int editorReturnScroll;
    private float editorReturnScrollAnimated;
    private boolean editorReturnScrollSaved;
    private String functionSearch = "";
    private boolean functionSearchFocused;
    private String itemSearch = "";
    private boolean itemSearchFocused;
    private String raritySearch = "";
    private boolean raritySearchFocused;
    private int lastContentColumns = -1;
    private int lastContentViewportHeight = -1;
    private int itemFilterIndex;
    /**
     * Starts at a value that differs from itemFilterIndex (which starts at 0), so the first
     * filtered-item lookup cannot match this cache.
     */
    private int cachedItemFilterIndex = Integer.MIN_VALUE;
    private String cachedItemSearch = "";
    private List<ConfiguredItemCatalog.ConfiguredItem> cachedFilteredItems = List.of();
    /**
     * -1 means no item rarity dropdown is open; animatePagePanels treats any value >= 0 as open.
     */
    private int itemRarityDropdownIndex = -1;
    /**
     * Keeps the last open index while the dropdown closes, so its content can still be drawn as it
     * animates shut; cleared to -1 only when the animation reaches 0.
     */
    private int itemRarityDropdownDisplayIndex = -1;
    private float itemRarityDropdownAnimation;
    private float pageEditorAnimation;
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editorMaterial = "";
    private String editorName = "";
    private String editorCustomModelData = "0";
    private String editorRarity = "COMMON";
    private List<String> editorEnchantments = List.of();
    private final List<String> editorEnchantLevels = new ArrayList<>();
    private final List<String> editorAdditionalEnchantments = new ArrayList<>();
    private int itemEditorField;
    private String editingRarityName;
    private String rarityEditorName = "";
    private String rarityEditorPriority = "0";
    private final List<String> rarityEditorColors = new ArrayList<>();
    private int rarityEditorField;
    private boolean editorTextSelected;
    private int lastMouseX;
    private int lastMouseY;
    private String toastTitle = "";
    private String toastConfig = "";
    private float toastAge = 1000.0F;
    private ScrollbarTarget draggedScrollbar = ScrollbarTarget.NONE;
    private int scrollbarDragOffset;
    private RarityButton openConfigButton;
    private RarityButton resetButton;
    private RarityButton closeButton;
    private RarityButton typeButton;
    private RarityButton colorButton;
    private RarityButton panelColorButton;
    private RarityButton languageButton;
    private RarityButton panelThemeButton;

    public RarityConfigScreenLayout(RarityScreenHost host) {
        this.host = host;
    }

    /**
     * Settings must be loaded before scrollSpeed is read and before the buttons are built, since
     * their labels come from the loaded settings.
     */
    public void init() {
        RarityGuiSettings.load();
        this.scrollSpeedAnimated = RarityGuiSettings.scrollSpeed;
        this.refreshRarityCache();
        // Clearing first lets init run again without leaving duplicate buttons in the list.
        this.buttons.clear();
        this.openConfigButton = this.addButton(0, 0, 118, BUTTON_HEIGHT, this.tr("open_config"), this.host::openConfigDirectory, -13487560, -11842732);
        // After a reset, labels are refreshed so the buttons show the default values.
        this.resetButton = this.addButton(0, 0, 116, BUTTON_HEIGHT, this.tr("reset_defaults"), () -> {
            RarityGuiSettings.resetDefaults();
            this.updateButtonMessages();
        }, -14277075, -13355971);
        this.closeButton = this.addButton(0, 0, 68, BUTTON_HEIGHT, this.tr("close"), this.host::closeScreen, -12451840, -7733248);
        this.typeButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.toggleText(RarityGuiSettings.inventoryEnabled), () -> this.toggleRarityOption(TYPE_CARD), -14343125, -13422022);
        this.colorButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.toggleText(RarityGuiSettings.hotbarEnabled), () -> this.toggleRarityOption(COLOR_CARD), -14343125, -13422022);
        // The three picker buttons have no-op actions; their clicks are handled in mouseClicked by
        // the dropdown handlers and handleArrowPickerClick.
        this.panelColorButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.panelColorName(), () -> {
        }, -14343125, -13422022);
        this.languageButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.languageName(), () -> {
        }, -14343125, -13422022);
        this.panelThemeButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.panelThemeName(), () -> {
        }, -14343125, -13422022);
        this.updateButtonMessages();
        this.updateButtonVisibilities(true);
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        // Focus is dropped before any handler can consume the click, so clicking elsewhere always
        // blurs the search fields.
        if (this.functionSearchFocused && !this.isInsideSidebarSearch(mouseX, mouseY)) {
            this.functionSearchFocused = false;
        }
        if (!this.isInsidePageSearch(mouseX, mouseY)) {
            this.itemSearchFocused = false;
            this.raritySearchFocused = false;
        }

        // Visibility and bounds are refreshed before hit-testing so that clicks match what was
        // last laid out.
        this.updateButtonVisibilities();
        // Open dropdowns are checked before the window bounds, so they capture clicks even outside
        // the window.
        if (this.switchOpenDropdown(mouseX, mouseY)) {
            return true;
        }
        if (this.state.panelColorDropdownOpen) {
            return this.handleOpenDropdown(this.panelColorButton, PANEL_COLOR_IDS.length, 4, mouseX, mouseY);
        }
        if (this.state.languageDropdownOpen) {
            return this.handleOpenDropdown(this.languageButton, LANGUAGE_IDS.length, 5, mouseX, mouseY);
        }
        if (!this.isInsideWindow(mouseX, mouseY)) {
            return false;
        }
        if (this.handlePageSearchClick(mouseX, mouseY)) {
            return true;
        }
        // Scrollbar hits come before sidebar and button hits so that a scrollbar drag can start
        // over any overlapping control.
        if (this.handleContentScrollbarClick(mouseX, mouseY)) {
            return true;
        }
        if (this.handleSidebarScrollbarClick(mouseX, mouseY)) {
            return true;
        }
        if (this.handleProfileScrollbarClick(mouseX, mouseY)) {
            return true;
        }
        if (this.handleSidebarClick(mouseX, mouseY)) {
            return true;
        }
        if (this.settingsSelected && this.handleScrollSpeedClick(mouseX, mouseY)) {
            return true;
        }
        if (this.handleEditorFooterClick(mouseX, mouseY)) {
            return true;
        }
        if (this.openConfigButton.click(mouseX, mouseY) || this.resetButton.click(mouseX, mouseY) || this.closeButton.click(mouseX, mouseY)) {
            return true;
        }
        // Page-specific handlers are skipped while a search is active, because the search results
        // replace the page content.
        if (this.itemsSelected && this.editingItem == null && !this.searchActive() && this.handleItemFooterClick(mouseX, mouseY)) {
            return true;
        }
        if (this.raritiesSelected && !this.searchActive() && this.handleRarityClick(mouseX, mouseY)) {
            return true;
        }
        // The profiles page is decisive: its result is returned directly and never falls through
        // to the picker or button checks below.
        if (this.profilesSelected && !this.searchActive()) {
            return this.handleProfilesClick(mouseX, mouseY);
        }
        if (this.itemsSelected && !this.searchActive() && this.handleItemsClick(mouseX, mouseY)) {
            return true;
        }
        if (this.handleArrowPickerClick(this.languageButton, mouseX, mouseY)
                || this.handleArrowPickerClick(this.panelColorButton, mouseX, mouseY)
                || this.handleArrowPickerClick(this.panelThemeButton, mouseX, mouseY)) {
            return true;
        }

        for (RarityButton button : this.buttons) {
            // Content buttons scrolled outside the clipped content area are not drawn, so they
            // must not react to clicks.
            if (this.isContentButton(button) && !this.isButtonInsideContent(button)) {
                continue;
            }
            if (button.click(mouseX, mouseY)) {
                return true;
            }
        }
        // Any click inside the window is consumed, even one that hit nothing.
        return true;
    }

    /**
     * Scroll targets are tried from innermost to outermost: open dropdown, sidebar, profile list,
     * then page content.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        this.updateButtonVisibilities();
        RarityButton openDropdown = this.activeStandardDropdown();
        if (openDropdown != null && this.isInsideStandardDropdown(openDropdown, mouseX, mouseY)) {
            int length = this.standardDropdownLength(openDropdown);
            int step = this.scrollStep(verticalAmount);
            // A positive amount is a wheel-up, which lowers the scroll offset.
            this.state.dropdownScroll += verticalAmount > 0.0 ? -step : step;
            // Clamped to [0, max] so the list can't scroll past either end.
            this.state.dropdownScroll = Math.max(0, Math.min(this.maxStandardDropdownScroll(openDropdown, length), this.state.dropdownScroll));
            return true;
        }
        if (this.isInsideSidebarScrollableArea(mouseX, mouseY) && this.maxSidebarScroll() > 0) {
            int step = this.scrollStep(verticalAmount);
            if (verticalAmount > 0.0) {
                this.state.sidebarScroll -= step;
            } else if (verticalAmount < 0.0) {
                this.state.sidebarScroll += step;
            }
            this.clampSidebarScroll();
            return true;
        }
        if (this.profilesSelected && this.isInsideContent(mouseX, mouseY) && this.maxProfileScroll() > 0) {
            int step = this.scrollStep(verticalAmount);
            this.state.profileScroll += verticalAmount > 0.0 ? -step : step;
            this.clampProfileScroll();
            return true;
        }
        if (this.isInsideContent(mouseX, mouseY) && this.maxContentScroll() > 0) {
            int step = this.scrollStep(verticalAmount);
            if (verticalAmount > 0.0) {
                this.state.leftScroll -= step;
            } else if (verticalAmount < 0.0) {
                this.state.leftScroll += step;
            }
            this.clampContentScroll();
            // Content buttons follow the new scroll offset immediately, not only on the next
            // render.
            this.updateButtonVisibilities();
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY) {
        // A slider drag takes precedence over any scrollbar drag.
        if (this.scrollSpeedDragging) {
            this.updateScrollSpeed(mouseX);
            return true;
        }
        return switch (this.draggedScrollbar) {
            case CONTENT -> this.dragContentScrollbar(mouseY);
            case SIDEBAR -> this.dragSidebarScrollbar(mouseY);
            case PROFILE -> this.dragProfileScrollbar(mouseY);
            case NONE -> false;
        };
    }

    public boolean mouseReleased() {
        // Reports whether a drag ended, so the caller only consumes releases that ended a drag.
        boolean wasDragging = this.draggedScrollbar != ScrollbarTarget.NONE || this.scrollSpeedDragging;
        this.draggedScrollbar = ScrollbarTarget.NONE;
        this.scrollSpeedDragging = false;
        return wasDragging;
    }

    public void render(int mouseX, int mouseY, float delta) {
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        this.animateDropdowns(delta);
        this.animatePagePanels(delta);
        this.animateContentScroll(delta);
        this.animateSidebarScroll(delta);
        this.animateProfileScroll(delta);
        this.animateScrollSpeed(delta);
        // The viewport is synced before clamping; a smaller viewport after a resize can leave the
        // scroll offsets above their new maximum.
        this.syncContentViewport();
        this.clampContentScroll();
        this.clampSidebarScroll();
        this.clampProfileScroll();
        this.updateButtonVisibilities();
        this.drawWindow();
        this.drawSidebar(mouseX, mouseY);
        this.drawTopBar();
        if (this.hasPageSearch()) {
            this.drawPageSearch(this.raritiesSelected);
        }
        // With a page search bar, the cards are clipped just below it, so scrolled cards never
        // cover the search field.
        int cardsClipTop = this.hasPageSearch() ? this.pageListTop() - 1 : this.contentClipTop();
        // The clip is widened by 1 px on each side so card borders at the edges stay visible.
        this.host.enableScissor(this.contentX() - 1, cardsClipTop, this.contentRight() + 1, this.contentBottom() + 1);
        // The finally block guarantees the scissor is disabled even if drawing the cards throws,
        // so later drawing is never clipped.
        try {
            this.drawCards(mouseX, mouseY);
        } finally {
            this.host.disableScissor();
        }
        this.drawFooter();
        this.drawContentScrollbar();
        // Buttons, dropdowns and the toast are drawn after the cards and footer so they sit on
        // top.
        for (RarityButton button : this.buttons) {
            this.drawButton(button, mouseX, mouseY, delta);
        }
        this.drawDropdowns(mouseX, mouseY);
        this.drawToast(delta);
    }

    private void animatePagePanels(float delta) {
        boolean dropdownOpen = this.itemRarityDropdownIndex >= 0;
        // The dropdown animates slightly faster than the editor panel (0.16 vs 0.14 per delta).
        this.itemRarityDropdownAnimation = animate(this.itemRarityDropdownAnimation, dropdownOpen, delta * 0.16F);
        if (!dropdownOpen && this.itemRarityDropdownAnimation <= 0.0F) {
            this.itemRarityDropdownDisplayIndex = -1;
        }
        boolean editorOpen = this.editingItem != null || this.editingRarityName != null;
        this.pageEditorAnimation = animate(this.pageEditorAnimation, editorOpen, delta * 0.14F);
    }

    private void drawWindow() {
        int x = this.windowX();
        int y = this.windowY();
        int width = this.windowWidth();
        int height = this.windowHeight();
        // Dims the whole screen behind the window.
        this.host.fill(0, 0, this.host.screenWidth(), this.host.screenHeight(), -1728053248);
        this.drawGradientBorder(x, y, width, height);
        // Non-standard themes paint the content area; the 1 px sidebar separator is drawn
        // afterwards so it stays on top of that fill.
        if (!"standard".equals(RarityGuiSettings.panelTheme)) {
            this.host.fill(x + this.sidebarWidth() + 1, y + 2, x + width - 2, y + height - 2, this.panelBackground(4));
        }
        this.host.fill(x + this.sidebarWidth(), y + 2, x + this.sidebarWidth() + 1, y + height - 2, this.structuralLineColor());
    }

    private void drawSidebar(int mouseX, int mouseY) {
        int x = this.windowX();
        int y = this.windowY();
        int width = this.sidebarWidth();
        int bottom = y + this.windowHeight();
        // guiInt/guiFloat read layout values by section and key, with the last argument used as
        // the default.
        int sidebarPanelY = y + this.guiInt("sidebar", "panelY", 2);
        this.fillRoundedRect(x + 2, sidebarPanelY, width - 2, bottom - sidebarPanelY - 2, this.styleInt("sidebarRadius", 0), this.sidebarBackground());
        int brandDividerY = y + this.guiInt("sidebar", "brandDividerY", TOP_BAR_HEIGHT);
        if (!"standard".equals(RarityGuiSettings.panelTheme)) {
            this.host.fill(x + 2, sidebarPanelY, x + width, brandDividerY, this.panelBackground(1));
        }
        int authorDividerY = this.sidebarAuthorDividerY();
        if (!"standard".equals(RarityGuiSettings.panelTheme)) {
            this.host.fill(x + 2, authorDividerY + 1, x + width, bottom - 2, this.panelBackground(5));
        }
        String title = this.fitText(this.tr("title"), width - 20);
        // "size" takes priority; when it is absent, "scale" is used, then 1.98.
        float titleScale = this.guiFloat("text.brand", "size", this.guiFloat("text.brand", "scale", 1.98F));
        int letterSpacing = this.guiInt("text.brand", "letterSpacing", 0);
        this.drawGradientTextMasked(title, x + (width - this.brandTitleWidth(title, titleScale, letterSpacing)) / 2 + this.guiInt("text.brand", "x", 0), y + this.guiInt("text.brand", "y", 12), titleScale, letterSpacing, this.toastMaskRight());
        this.drawSidebarFullDivider(x, brandDividerY, width);
        int searchY = this.sidebarSearchY();
        int searchHeight = this.guiInt("sidebar", "searchHeight", 18);
        // The outer fill acts as a 1 px border; the inner fill is inset by one pixel on each side.
        this.host.fill(x + 10, searchY, x + width - 10, searchY + searchHeight, this.functionSearchFocused ? this.accent() : this.lineColor(-11910068));
        this.host.fill(x + 11, searchY + 1, x + width - 11, searchY + searchHeight - 1, this.inputBackground());
        // Blank input, including whitespace only, shows the placeholder in the muted colour
        // instead.
        String searchText = this.functionSearch.isBlank() ? this.tr("search") : this.functionSearch;
        int searchColor = this.functionSearch.isBlank() ? this.mutedAccent() : this.accent();
        this.host.drawText(this.fitText(searchText, width - 34), x + 16, searchY + this.guiInt("text.sidebar.search", "y", this.guiInt("sidebar", "searchTextY", 5)), searchColor, true);
        this.drawSidebarDivider(x, this.searchDividerY(), width);
        // Only the navigation rows scroll, so they alone are clipped to the navigation area.
        this.host.enableScissor(x + 2, this.sidebarNavigationTop(), x + width - 2, this.sidebarNavigationBottom());
        int sidebarScroll = Math.round(this.sidebarScroll());
        int rarityConfigY = this.configNavY() - sidebarScroll;
        // Visibility is tested from 3 px above the row, so a row whose top edge is just outside
        // the area is still drawn.
        if (this.isSidebarElementVisible(rarityConfigY - 3, NAV_ROW_HEIGHT)) {
            // The rarity config row is the default page: it is selected when no other page flag is
            // set.
            this.drawSidebarRow(x + 8, rarityConfigY, this.tr("rarity_config"), "rarityConfig", NavIcon.RARITY_CONFIG, !this.commandsSelected && !this.settingsSelected && !this.profilesSelected && !this.itemsSelected && !this.raritiesSelected, mouseX, mouseY);
        }
        int itemsY = this.itemsNavY() - sidebarScroll;
        int raritiesY = this.raritiesNavY() - sidebarScroll;
        if (this.isSidebarElementVisible(raritiesY - 3, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, raritiesY, this.tr("nav.rarities"), "rarities", NavIcon.RARITY_CONFIG, this.raritiesSelected, mouseX, mouseY);
        }
        if (this.isSidebarElementVisible(itemsY - 3, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, itemsY, this.tr("nav.items"), "items", NavIcon.RARITY_CONFIG, this.itemsSelected, mouseX, mouseY);
        }
        int commandsY = this.commandsNavY() - sidebarScroll;
        if (this.isSidebarElementVisible(commandsY - 3, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, commandsY, this.tr("nav.commands"), "commands", NavIcon.COMMAND, this.commandsSelected, mouseX, mouseY);
        }
        int configY = this.profilesNavY() - sidebarScroll;
        // The profiles group is set apart by a divider 7 px above its row.
        int profileDividerY = configY - 7;
        if (this.isSidebarElementVisible(profileDividerY, 1)) {
            this.drawSidebarDivider(x, profileDividerY, width);
        }
        if (this.isSidebarElementVisible(configY - 3, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, configY, this.tr("nav.profiles"), "profiles", NavIcon.PROFILES, this.profilesSelected, mouseX, mouseY);
        }
        int settingsY = this.settingsNavY() - sidebarScroll;
        if (this.isSidebarElementVisible(settingsY - 3, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, settingsY, this.tr("nav.settings"), "settings", NavIcon.SETTINGS, this.settingsSelected, mouseX, mouseY);
        }
        // The author section below is fixed and drawn unclipped.
        this.host.disableScissor();

        this.drawSidebarFullDivider(x, authorDividerY, width);
        int authorY = this.centeredAuthorY(authorDividerY);
        this.drawSidebarSection(this.tr("section.author"), x + 10, authorY);
        this.host.drawCenteredText(this.tr("author.nick"), x + width / 2, authorY + 12, this.accent());
        this.drawSidebarScrollbar(x, width, bottom);
    }

}
