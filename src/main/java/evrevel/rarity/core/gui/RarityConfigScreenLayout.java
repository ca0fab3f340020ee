/*
 * Lays out, draws and handles input for a rarity configuration window, drawn entirely through a
 * RarityScreenHost. The window has a sidebar of sections, a top bar, a scrollable card area and a
 * footer of buttons. The sections are the main toggles, rarities, items, commands, profiles and
 * settings. The host calls init once, then render every frame and the mouse, char and key methods
 * as events arrive. Window and card geometry is recomputed from RarityGuiSettings and the screen
 * size on each call, never stored, and render advances every animation and re-clamps scroll state
 * before drawing. Section flags, search strings, editor buffers and scroll targets live in fields
 * and in a RarityScreenState. Rarity and item edits are written through ConfiguredRarityCatalog
 * and ConfiguredItemCatalog, after which the host reloads its config and the local caches are
 * rebuilt.
 */
package evrevel.rarity.core.gui;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.text.Normalizer;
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

/**
 * Has no drawing backend of its own: every fill, text and texture call goes through host. Mutable
 * UI state is split between the fields below and the shared state object, which holds the scroll
 * targets, their animated values and the dropdown flags.
 */
public final class RarityConfigScreenLayout {
    /**
     * Names the scrollbar that the current mouse drag moves. A press on a track or thumb sets it,
     * mouseDragged reads it on every drag event, and mouseReleased puts it back to NONE.
     */
    private enum ScrollbarTarget {
        NONE,
        CONTENT,
        SIDEBAR,
        PROFILE
    }
    /**
     * Icons for the sidebar rows. atlasX is the horizontal pixel offset of the icon in the 128x48
     * icon atlas; drawNavIcon reads a 16x16 cell at v=0 from there.
     */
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
     * Largest window size; smaller screens shrink it, keeping WINDOW_MARGIN free around it.
     */
    private static final int WINDOW_MAX_WIDTH = 660;
    private static final int WINDOW_MAX_HEIGHT = 370;
    private static final int WINDOW_MARGIN = 12;
    /**
     * The wide sidebar is used for windows at least 520 pixels wide and the narrow one below that.
     * A sidebar.width gui setting overrides both (see sidebarWidth).
     */
    private static final int SIDEBAR_WIDTH = 150;
    private static final int SIDEBAR_NARROW_WIDTH = 122;
    private static final int TOP_BAR_HEIGHT = 42;
    private static final int FOOTER_HEIGHT = 38;
    private static final int CONTENT_PADDING = 10;
    private static final int CARD_GAP = 8;
    /**
     * Command cards use CARD_HEIGHT, or CARD_SHORT_HEIGHT when the window is under 330 pixels
     * tall. Every other card grid uses CARD_COMPACT_HEIGHT; see cardHeight.
     */
    private static final int CARD_HEIGHT = 54;
    private static final int CARD_SHORT_HEIGHT = 52;
    private static final int CARD_COMPACT_HEIGHT = 44;
    private static final int BUTTON_HEIGHT = 15;
    private static final int CONTROL_WIDTH = 84;
    /**
     * A dropdown list is its row count times DROPDOWN_ITEM_HEIGHT plus DROPDOWN_VERTICAL_PADDING
     * above and below. For the six panel colours that is 6*20 + 2*2 = 124 pixels, before
     * dropdownAvailableHeight cuts it to the space left in the content area.
     */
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
    private static final int ENABLED_COLOR = 0xFF55D46A;
    private static final int DISABLED_COLOR = 0xFFFF5B5B;
    /**
     * Card indices of the main page. cardKey, controlForCard and cardBounds read the same number
     * differently depending on which section is selected.
     */
    private static final int INVENTORY_CARD = 0;
    private static final int HOTBAR_CARD = 1;
    private static final int STYLE_CARD = 2;
    private static final int COMMAND_OPEN_CARD = 0;
    private static final int COMMAND_RELOAD_CARD = 1;
    /**
     * Settings page indices, laid out as a plain grid in this order: language, scroll speed,
     * theme, colour.
     */
    private static final int SETTINGS_LANGUAGE_CARD = 0;
    private static final int SETTINGS_SCROLL_SPEED_CARD = 1;
    private static final int SETTINGS_PANEL_THEME_CARD = 2;
    private static final int SETTINGS_COLOR_CARD = 3;
    /**
     * While the sidebar search is active, settings cards take indices 8 to 11. That way they never
     * share a number with the main-page toggles 0 and 1, which appear in the same result list.
     * searchDisplayIndex packs all matches into consecutive grid slots.
     */
    private static final int SEARCH_SETTINGS_LANGUAGE_CARD = 8;
    private static final int SEARCH_SETTINGS_SCROLL_SPEED_CARD = 9;
    private static final int SEARCH_SETTINGS_PANEL_THEME_CARD = 10;
    private static final int SEARCH_SETTINGS_COLOR_CARD = 11;
    /**
     * Default badge width, and the gap kept between a badge and a card control when drawCard has
     * to move the badge aside.
     */
    private static final int BADGE_WIDTH = 96;
    private static final int BADGE_CONTROL_GAP = 6;
    /**
     * These are the values stored in RarityGuiSettings. Picker arrows step through them with
     * floorMod, dropdown rows select them by position, and the translation keys are built as
     * panel.<id>, language.<id> and panel_theme.<id>.
     */
    private static final String[] PANEL_COLOR_IDS = new String[]{"red", "green", "blue", "pink", "yellow", "violet"};
    private static final String[] LANGUAGE_IDS = new String[]{"game", "pl", "en"};
    private static final String[] PANEL_THEME_IDS = new String[]{"standard", "color1", "color2"};
    /**
     * Item editor focus numbers: 0 material, 1 name, 2 custom model data and 3 the rarity
     * selector. The i-th enchantment level field is ITEM_ENCHANT_FIELD_BASE + i, and -1 means no
     * field has focus.
     */
    private static final int ITEM_ENCHANT_FIELD_BASE = 4;

    private final RarityScreenHost host;
    private final RarityScreenState state = new RarityScreenState();

    /**
     * Every RarityButton made by addButton, in creation order. render draws them in this order and
     * the fallback click loop tries them in it.
     */
    private final List<RarityButton> buttons = new ArrayList<>();

    /**
     * A LinkedHashMap copy of ConfiguredRarityCatalog.read(). Only refreshRarityCache replaces it,
     * and it then also drops the filtered-item cache, because item sort order depends on rarity
     * priority.
     */
    private Map<String, ConfigRarity> rarityCache = new LinkedHashMap<>();
    /**
     * selectSection sets all five flags together, so at most one is true afterwards. All false
     * means the main rarity config page.
     */
    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;
    private String profileName = "";
    private boolean profileNameFocused;
    private boolean scrollSpeedDragging;
    /**
     * Displayed slider position, eased toward RarityGuiSettings.scrollSpeed each frame. Only the
     * knob uses it; the printed number shows the stored setting.
     */
    private float scrollSpeedAnimated = 5.0F;
    /**
     * Content scroll saved when an editor opens and written back by restoreEditorScroll when it
     * closes, so the list returns to where it was. The saved flag stops a second restore from
     * reusing stale values.
     */
    private int editorReturnScroll;
    private float editorReturnScrollAnimated;
    private boolean editorReturnScrollSaved;
    private String functionSearch = "";
    private boolean functionSearchFocused;
    private String itemSearch = "";
    private boolean itemSearchFocused;
    private String raritySearch = "";
    private boolean raritySearchFocused;
    /**
     * Grid shape seen on the last syncContentViewport call. The starting value of -1 never matches
     * a real column count, so the first render treats the grid as changed.
     */
    private int lastContentColumns = -1;
    private int lastContentViewportHeight = -1;
    /**
     * 0 shows all items sorted by rarity; n > 0 shows only items of the n-th name in
     * rarityNames(). The cached pair records which filter and search produced cachedFilteredItems.
     * Integer.MIN_VALUE never equals a real index, so it marks the cache as empty.
     */
    private int itemFilterIndex;
    private int cachedItemFilterIndex = Integer.MIN_VALUE;
    private String cachedItemSearch = "";
    private List<ConfiguredItemCatalog.ConfiguredItem> cachedFilteredItems = List.of();
    /**
     * The display index outlives the open index until the close animation reaches zero;
     * animatePagePanels clears it then.
     */
    private int itemRarityDropdownIndex = -1;
    private int itemRarityDropdownDisplayIndex = -1;
    private float itemRarityDropdownAnimation;
    private float pageEditorAnimation;
    /**
     * Non-null while the item editor is open. An item with an empty material stands for a new
     * item: saveItemEditor adds it instead of replacing it, and currentSectionTitle shows the
     * creator title.
     */
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editorMaterial = "";
    private String editorName = "";
    private String editorCustomModelData = "0";
    private String editorRarity = "COMMON";
    /**
     * Rows of the item editor: each enchantment id the host offers, with a parallel level string
     * per row where blank means not applied. Entries from the item that no row can represent are
     * kept aside in editorAdditionalEnchantments and written back unchanged on save.
     */
    private List<String> editorEnchantments = List.of();
    private final List<String> editorEnchantLevels = new ArrayList<>();
    private final List<String> editorAdditionalEnchantments = new ArrayList<>();
    private int itemEditorField;
    /**
     * Null while the rarity editor is closed, empty while a new rarity is being created, and
     * otherwise the key being edited.
     */
    private String editingRarityName;
    private String rarityEditorName = "";
    private String rarityEditorPriority = "0";
    /**
     * Has exactly three slots after openRarityEditor runs. Slot 0 is required; blank slots 1 and 2
     * count as absent colours.
     */
    private final List<String> rarityEditorColors = new ArrayList<>();
    /**
     * Rarity editor focus: 0 name, 1 priority, 2 to 4 the three colour slots, and -1 for no focus.
     */
    private int rarityEditorField;
    /**
     * Set by the select-all shortcut. The next typed character, backspace or paste first empties
     * the focused field and then clears this flag.
     */
    private boolean editorTextSelected;
    /**
     * Last pointer position given to render. The footer drawing methods take no mouse arguments
     * and read these for hover states.
     */
    private int lastMouseX;
    private int lastMouseY;
    private String toastTitle = "";
    private String toastConfig = "";
    /**
     * The toast shows while toastAge is below TOAST_DURATION. Starting at 1000 keeps it hidden
     * until showToast resets the age to 0.
     */
    private float toastAge = 1000.0F;
    private ScrollbarTarget draggedScrollbar = ScrollbarTarget.NONE;
    /**
     * Distance from the thumb's top edge to the pointer at the start of a drag. The drag methods
     * subtract it so the thumb stays put under the cursor.
     */
    private int scrollbarDragOffset;
    private RarityButton openConfigButton;
    private RarityButton resetButton;
    private RarityButton closeButton;
    private RarityButton inventoryButton;
    private RarityButton hotbarButton;
    private RarityButton panelColorButton;
    private RarityButton languageButton;
    private RarityButton panelThemeButton;

    public RarityConfigScreenLayout(RarityScreenHost host) {
        this.host = host;
    }

    /**
     * Must run before render or any input method, because those use the button fields created
     * here. Settings are loaded first so that labels and the slider start from stored values.
     * Every button is created at 0,0 and placed by the final updateButtonVisibilities call, which
     * passes instant=true.
     */
    public void init() {
        RarityGuiSettings.load();
        this.scrollSpeedAnimated = RarityGuiSettings.scrollSpeed;
        this.refreshRarityCache();
        // Clearing first means a second call to init does not double the button list.
        this.buttons.clear();
        this.openConfigButton = this.addButton(0, 0, 118, BUTTON_HEIGHT, this.tr("open_config"), this.host::openConfigDirectory, 0xFF323238, 0xFF4B4B54);
        // Resetting relabels the buttons afterwards, so the on/off toggles show the default values
        // at once.
        this.resetButton = this.addButton(0, 0, 116, BUTTON_HEIGHT, this.tr("reset_defaults"), () -> {
            RarityGuiSettings.resetDefaults();
            this.updateButtonMessages();
        }, 0xFF26262D, 0xFF34343D);
        this.closeButton = this.addButton(0, 0, 68, BUTTON_HEIGHT, this.tr("close"), this.host::closeScreen, 0xFF420000, 0xFF8A0000);
        this.inventoryButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.toggleText(RarityGuiSettings.inventoryEnabled), () -> this.toggleRarityOption(INVENTORY_CARD), 0xFF25242B, 0xFF33323A);
        this.hotbarButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.toggleText(RarityGuiSettings.hotbarEnabled), () -> this.toggleRarityOption(HOTBAR_CARD), 0xFF25242B, 0xFF33323A);
        // The three picker buttons get empty actions. Their clicks are handled by
        // handleArrowPickerClick, which mouseClicked tries before the generic button loop.
        this.panelColorButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.panelColorName(), () -> {
        }, 0xFF25242B, 0xFF33323A);
        this.languageButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.languageName(), () -> {
        }, 0xFF25242B, 0xFF33323A);
        this.panelThemeButton = this.addButton(0, 0, CONTROL_WIDTH, BUTTON_HEIGHT, this.panelThemeName(), () -> {
        }, 0xFF25242B, 0xFF33323A);
        this.updateButtonMessages();
        this.updateButtonVisibilities(true);
    }

    /**
     * Tries the click handlers in a fixed priority order, and the first one that claims the click
     * wins. Open dropdowns come first because their lists float over other content. Then come the
     * window bounds, search boxes, scrollbars, sidebar, slider, editor footer, fixed footer
     * buttons, page handlers, pickers and finally the remaining buttons.
     */
    public boolean mouseClicked(double mouseX, double mouseY) {
        // Focus is dropped before routing, so a click anywhere else stops typing into a search box
        // even when another handler consumes the click.
        if (this.functionSearchFocused && !this.isInsideSidebarSearch(mouseX, mouseY)) {
            this.functionSearchFocused = false;
        }
        if (!this.isInsidePageSearch(mouseX, mouseY)) {
            this.itemSearchFocused = false;
            this.raritySearchFocused = false;
        }

        // Bounds are refreshed first, so the hit tests below use current positions rather than
        // those from the last render.
        this.updateButtonVisibilities();
        // A click that misses both the open dropdown and its button closes the dropdown here and
        // then goes on as a normal click; this call never consumes it.
        if (this.switchOpenDropdown(mouseX, mouseY)) {
            return true;
        }
        // If a dropdown is still open, the click landed on its button or its list.
        // handleOpenDropdown takes the whole click, choosing a row and closing the list.
        if (this.state.panelColorDropdownOpen) {
            return this.handleOpenDropdown(this.panelColorButton, PANEL_COLOR_IDS.length, 4, mouseX, mouseY);
        }
        if (this.state.languageDropdownOpen) {
            return this.handleOpenDropdown(this.languageButton, LANGUAGE_IDS.length, 5, mouseX, mouseY);
        }
        // Clicks outside the window are not consumed, so the host can handle them itself.
        if (!this.isInsideWindow(mouseX, mouseY)) {
            return false;
        }
        if (this.handlePageSearchClick(mouseX, mouseY)) {
            return true;
        }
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
        // The slider reacts only where its card is shown: on the settings page, or among search
        // results when the scroll speed card matches the query.
        if ((this.searchActive() ? this.isSearchResultMatch(SEARCH_SETTINGS_SCROLL_SPEED_CARD) : this.settingsSelected) && this.handleScrollSpeedClick(mouseX, mouseY)) {
            return true;
        }
        if (this.handleEditorFooterClick(mouseX, mouseY)) {
            return true;
        }
        if (this.openConfigButton.click(mouseX, mouseY) || this.resetButton.click(mouseX, mouseY) || this.closeButton.click(mouseX, mouseY)) {
            return true;
        }
        // The items footer controls work only on the list view. While an editor is open, its save
        // and cancel were already handled by handleEditorFooterClick above.
        if (this.itemsSelected && this.editingItem == null && !this.searchActive() && this.handleItemFooterClick(mouseX, mouseY)) {
            return true;
        }
        if (this.raritiesSelected && !this.searchActive() && this.handleRarityClick(mouseX, mouseY)) {
            return true;
        }
        // On the profiles page, handleProfilesClick owns every remaining click and returns true
        // even on empty space, so nothing after this runs.
        if (this.profilesSelected && !this.searchActive()) {
            return this.handleProfilesClick(mouseX, mouseY);
        }
        if (this.itemsSelected && !this.searchActive() && this.handleItemsClick(mouseX, mouseY)) {
            return true;
        }
        // The middle of a picker swallows the click, and only the outer 18 pixels on each side
        // step the value.
        if (this.handleArrowPickerClick(this.languageButton, mouseX, mouseY)
                || this.handleArrowPickerClick(this.panelColorButton, mouseX, mouseY)
                || this.handleArrowPickerClick(this.panelThemeButton, mouseX, mouseY)) {
            return true;
        }

        // Content buttons that are partly scrolled outside the card area are skipped, so their
        // clipped parts cannot be clicked.
        for (RarityButton button : this.buttons) {
            if (this.isContentButton(button) && !this.isButtonInsideContent(button)) {
                continue;
            }
            if (button.click(mouseX, mouseY)) {
                return true;
            }
        }
        // Any click inside the window is consumed, even if nothing reacted to it.
        return true;
    }

    /**
     * Scrolls whatever is under the pointer, checking in this order: the open dropdown, the
     * sidebar, the profile list, the card area. A positive verticalAmount scrolls up, which lowers
     * the offset. Returns false when nothing under the pointer can scroll, so the host may use the
     * wheel event.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        this.updateButtonVisibilities();
        RarityButton openDropdown = this.activeStandardDropdown();
        if (openDropdown != null && this.isInsideStandardDropdown(openDropdown, mouseX, mouseY)) {
            int length = this.standardDropdownLength(openDropdown);
            // The dropdown offset counts whole rows, not pixels. At speed 5 a single notch asks
            // for 5 rows, so the clamp on the next line usually takes the list straight to an end.
            int step = this.scrollStep(verticalAmount);
            this.state.dropdownScroll += verticalAmount > 0.0 ? -step : step;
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
        // The profiles page has its own offset and covers the same area as the card grid, so it is
        // checked before the generic content scroll would claim the event.
        if (this.profilesSelected && this.isInsideContent(mouseX, mouseY) && this.maxProfileScroll() > 0) {
            int step = this.scrollStep(verticalAmount);
            this.state.profileScroll += verticalAmount > 0.0 ? -step : step;
            this.clampProfileScroll();
            return true;
        }
        if (this.isInsideContent(mouseX, mouseY) && this.maxContentScroll() > 0) {
            int step = this.scrollStep(verticalAmount);
            if (verticalAmount > 0.0) {
                this.state.contentScroll -= step;
            } else if (verticalAmount < 0.0) {
                this.state.contentScroll += step;
            }
            this.clampContentScroll();
            // Buttons are placed for the new target offset straight away, so hit tests during the
            // easing already match.
            this.updateButtonVisibilities();
            return true;
        }
        return false;
    }

    /**
     * Continues a drag begun by a click. Only scrollSpeedDragging and draggedScrollbar decide what
     * moves, so the pointer may leave the control while the button is held.
     */
    public boolean mouseDragged(double mouseX, double mouseY) {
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

    /**
     * Ends any drag and reports whether one was active, so the host can treat the release as
     * consumed.
     */
    public boolean mouseReleased() {
        boolean wasDragging = this.draggedScrollbar != ScrollbarTarget.NONE || this.scrollSpeedDragging;
        this.draggedScrollbar = ScrollbarTarget.NONE;
        this.scrollSpeedDragging = false;
        return wasDragging;
    }

    /**
     * Order matters here. Animations advance first, then syncContentViewport may reset scroll
     * after a resize, scroll targets are clamped and buttons placed, and only then is anything
     * drawn. Later draws cover earlier ones, so buttons, dropdown lists and the toast come last
     * and sit on top of the cards.
     */
    public void render(int mouseX, int mouseY, float delta) {
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        this.animateDropdowns(delta);
        this.animatePagePanels(delta);
        this.animateContentScroll(delta);
        this.animateSidebarScroll(delta);
        this.animateProfileScroll(delta);
        this.animateScrollSpeed(delta);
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
        // Under a page search, cards are clipped just below the search divider, so scrolled tiles
        // never cover the search box.
        int cardsClipTop = this.hasPageSearch() ? this.pageListTop() - 1 : this.contentClipTop();
        this.host.enableScissor(this.contentX() - 1, cardsClipTop, this.contentRight() + 1, this.contentBottom() + 1);
        // The finally block removes the scissor even if drawing throws, so later draws are not
        // clipped.
        try {
            this.drawCards(mouseX, mouseY);
        } finally {
            this.host.disableScissor();
        }
        this.drawFooter();
        this.drawContentScrollbar();
        for (RarityButton button : this.buttons) {
            this.drawButton(button, mouseX, mouseY, delta);
        }
        this.drawDropdowns(mouseX, mouseY);
        this.drawToast(delta);
    }

    /**
     * Moves two 0..1 values linearly toward open or closed: 0.16 per delta unit for the item
     * rarity dropdown and 0.14 for the editor panel. At a delta of 1 the editor takes eight frames
     * to go from 0 to 1, since 1/0.14 is about 7.1.
     */
    private void animatePagePanels(float delta) {
        boolean dropdownOpen = this.itemRarityDropdownIndex >= 0;
        this.itemRarityDropdownAnimation = animate(this.itemRarityDropdownAnimation, dropdownOpen, delta * 0.16F);
        // The display index is cleared only after the close animation has fully run, so the list
        // keeps showing its rows while it shrinks.
        if (!dropdownOpen && this.itemRarityDropdownAnimation <= 0.0F) {
            this.itemRarityDropdownDisplayIndex = -1;
        }
        boolean editorOpen = this.editingItem != null || this.editingRarityName != null;
        this.pageEditorAnimation = animate(this.pageEditorAnimation, editorOpen, delta * 0.14F);
    }

    /**
     * Dims the whole screen, draws the accent frame and, for coloured themes, tints the content
     * side. The one-pixel line at sidebarWidth separates sidebar from content.
     */
    private void drawWindow() {
        int x = this.windowX();
        int y = this.windowY();
        int width = this.windowWidth();
        int height = this.windowHeight();
        this.host.fill(0, 0, this.host.screenWidth(), this.host.screenHeight(), 0x99000000);
        this.drawGradientBorder(x, y, width, height);
        if (!"standard".equals(RarityGuiSettings.panelTheme)) {
            this.host.fill(x + this.sidebarWidth() + 1, y + 2, x + width - 2, y + height - 2, this.panelBackground(4));
        }
        this.host.fill(x + this.sidebarWidth(), y + 2, x + this.sidebarWidth() + 1, y + height - 2, this.structuralLineColor());
    }

    /**
     * Draws the sidebar from top to bottom: panel, brand title, search box, scrollable navigation
     * rows, author block and scrollbar. Each row y comes from its nav y method minus the rounded
     * animated sidebar scroll. A row is skipped when it lies entirely outside the navigation band.
     */
    private void drawSidebar(int mouseX, int mouseY) {
        int x = this.windowX();
        int y = this.windowY();
        int width = this.sidebarWidth();
        int bottom = y + this.windowHeight();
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
        float titleScale = this.guiFloat("text.brand", "size", this.guiFloat("text.brand", "scale", 1.98F));
        int letterSpacing = this.guiInt("text.brand", "letterSpacing", 0);
        // toastMaskRight is where the sliding toast's right edge is now. Letters starting left of
        // it are not drawn, so the title never shows through the toast.
        this.drawGradientTextMasked(title, x + (width - this.brandTitleWidth(title, titleScale, letterSpacing)) / 2 + this.guiInt("text.brand", "x", 0), y + this.guiInt("text.brand", "y", 12), titleScale, letterSpacing, this.toastMaskRight());
        this.drawSidebarFullDivider(x, brandDividerY, width);
        int searchY = this.sidebarSearchY();
        int searchHeight = this.guiInt("sidebar", "searchHeight", SIDEBAR_ROW_HEIGHT);
        this.host.fill(x + 10, searchY, x + width - 10, searchY + searchHeight, this.functionSearchFocused ? this.accent() : this.lineColor(0xFF4A444C));
        this.host.fill(x + 11, searchY + 1, x + width - 11, searchY + searchHeight - 1, this.inputBackground());
        // A blank search shows the translated placeholder in the muted colour; typed text uses the
        // accent colour.
        String searchText = this.functionSearch.isBlank() ? this.tr("search") : this.functionSearch;
        int searchColor = this.functionSearch.isBlank() ? this.mutedAccent() : this.accent();
        this.host.drawText(this.fitText(searchText, width - 34), x + 16, searchY + this.guiInt("text.sidebar.search", "y", this.guiInt("sidebar", "searchTextY", 5)), searchColor, true);
        this.drawSidebarDivider(x, this.searchDividerY(), width);
        // This scissor clips rows that are partly scrolled under the search divider or the author
        // divider. isSidebarElementVisible skips the ones entirely out of view.
        this.host.enableScissor(x + 2, this.sidebarNavigationTop(), x + width - 2, this.sidebarNavigationBottom());
        int sidebarScroll = Math.round(this.sidebarScroll());
        int rarityConfigY = this.configNavY() - sidebarScroll;
        // A row's band starts CONFIG_SIDEBAR_ITEM_GAP above its nav y, so visibility is tested
        // from that top edge with the full NAV_ROW_HEIGHT.
        if (this.isSidebarElementVisible(rarityConfigY - CONFIG_SIDEBAR_ITEM_GAP, NAV_ROW_HEIGHT)) {
            // The main config row counts as selected when none of the five section flags is set.
            this.drawSidebarRow(x + 8, rarityConfigY, this.tr("rarity_config"), "rarityConfig", NavIcon.RARITY_CONFIG, !this.commandsSelected && !this.settingsSelected && !this.profilesSelected && !this.itemsSelected && !this.raritiesSelected, mouseX, mouseY);
        }
        int itemsY = this.itemsNavY() - sidebarScroll;
        // Rows sit at fixed steps from configNavY: rarities at +21 and items at +42. The order of
        // the draw calls only affects overdraw, not position.
        int raritiesY = this.raritiesNavY() - sidebarScroll;
        if (this.isSidebarElementVisible(raritiesY - CONFIG_SIDEBAR_ITEM_GAP, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, raritiesY, this.tr("nav.rarities"), "rarities", NavIcon.RARITY_CONFIG, this.raritiesSelected, mouseX, mouseY);
        }
        if (this.isSidebarElementVisible(itemsY - CONFIG_SIDEBAR_ITEM_GAP, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, itemsY, this.tr("nav.items"), "items", NavIcon.RARITY_CONFIG, this.itemsSelected, mouseX, mouseY);
        }
        int commandsY = this.commandsNavY() - sidebarScroll;
        if (this.isSidebarElementVisible(commandsY - CONFIG_SIDEBAR_ITEM_GAP, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, commandsY, this.tr("nav.commands"), "commands", NavIcon.COMMAND, this.commandsSelected, mouseX, mouseY);
        }
        int profilesY = this.profilesNavY() - sidebarScroll;
        // The divider sits 7 pixels above the profiles row, the same 7 pixels naturalProfilesNavY
        // adds after the separator gap.
        int profileDividerY = profilesY - 7;
        if (this.isSidebarElementVisible(profileDividerY, 1)) {
            this.drawSidebarDivider(x, profileDividerY, width);
        }
        if (this.isSidebarElementVisible(profilesY - CONFIG_SIDEBAR_ITEM_GAP, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, profilesY, this.tr("nav.profiles"), "profiles", NavIcon.PROFILES, this.profilesSelected, mouseX, mouseY);
        }
        int settingsY = this.settingsNavY() - sidebarScroll;
        if (this.isSidebarElementVisible(settingsY - CONFIG_SIDEBAR_ITEM_GAP, NAV_ROW_HEIGHT)) {
            this.drawSidebarRow(x + 8, settingsY, this.tr("nav.settings"), "settings", NavIcon.SETTINGS, this.settingsSelected, mouseX, mouseY);
        }
        this.host.disableScissor();

        this.drawSidebarFullDivider(x, authorDividerY, width);
        int authorY = this.centeredAuthorY(authorDividerY);
        this.drawSidebarSection(this.tr("section.author"), x + 10, authorY);
        this.host.drawCenteredText(this.tr("author.nick"), x + width / 2, authorY + 12, this.accent());
        this.drawSidebarScrollbar(x, width, bottom);
    }

    /**
     * Screen rectangle of a card or tile in pixels, already shifted by the current scroll.
     */
    private record CardBounds(int x, int y, int width, int height) {
    }

    /**
     * fitText measures unscaled text, so the title's allowed width is divided by the brand scale.
     * For example, a 400-pixel bar at scale 1.98 allows round((400-20)/1.98) = 192 unscaled
     * pixels. The title is then centred using its scaled width.
     */
    private void drawTopBar() {
        int y = windowY();
        int right = windowX() + windowWidth();
        int barX = windowX() + sidebarWidth() + 1;
        int panelY = y + guiInt("topbar", "panelY", 2);
        fillRoundedRect(barX, panelY, right - 2 - barX, topBarHeight() - (panelY - y), styleInt("topBarRadius", 0), topBarBackground());
        float titleScale = guiFloat("text.brand", "size", guiFloat("text.brand", "scale", 1.98F));
        int letterSpacing = guiInt("text.brand", "letterSpacing", 0);
        int titleWidth = right - 2 - barX;
        String title = fitText(currentSectionTitle(), Math.max(20, Math.round((titleWidth - 20) / titleScale)));
        int titleX = barX + (titleWidth - brandTitleWidth(title, titleScale, letterSpacing)) / 2;
        drawGradientText(title, titleX, y + guiInt("text.section_title", "y", 10), titleScale, letterSpacing);
        int dividerY = y + guiInt("topbar", "dividerY", topBarHeight());
        host.fill(windowX() + sidebarWidth() + 1, dividerY, right - 2, dividerY + 1, structuralLineColor());
    }

    /**
     * Draws exactly one page. Search results take precedence over every section, and on the items
     * and rarities pages an open editor replaces the list.
     */
    private void drawCards(int mouseX, int mouseY) {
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
            drawCommandCard(COMMAND_OPEN_CARD, tr("command.open"), tr("command_desc"), mouseX, mouseY);
            drawCommandCard(COMMAND_RELOAD_CARD, tr("command.reload"), tr("command_reload_desc"), mouseX, mouseY);
            return;
        }
        if (settingsSelected) {
            drawCard(SETTINGS_LANGUAGE_CARD, tr("settings.language"), languageName(), accent(), mouseX, mouseY);
            drawScrollSpeedCard(mouseX, mouseY);
            drawCard(SETTINGS_PANEL_THEME_CARD, tr("settings.panel_theme"), panelThemeName(), accent(), mouseX, mouseY);
            drawCard(SETTINGS_COLOR_CARD, tr("settings.panel_color"), panelColorName(), accent(), mouseX, mouseY);
            return;
        }
        drawConfigCards(mouseX, mouseY);
    }

    /**
     * Main toggles come first, then matching settings cards at indices 8 to 11. cardBounds passes
     * each index through searchDisplayIndex, so the matches pack into consecutive grid slots.
     */
    private void drawSearchResults(int mouseX, int mouseY) {
        drawConfigCards(mouseX, mouseY);
        if (isSettingsCardSearchMatch(SEARCH_SETTINGS_LANGUAGE_CARD)) {
            drawCard(SEARCH_SETTINGS_LANGUAGE_CARD, tr("settings.language"), languageName(), accent(), mouseX, mouseY);
        }
        if (isSettingsCardSearchMatch(SEARCH_SETTINGS_SCROLL_SPEED_CARD)) {
            drawScrollSpeedCard(mouseX, mouseY, SEARCH_SETTINGS_SCROLL_SPEED_CARD);
        }
        if (isSettingsCardSearchMatch(SEARCH_SETTINGS_PANEL_THEME_CARD)) {
            drawCard(SEARCH_SETTINGS_PANEL_THEME_CARD, tr("settings.panel_theme"), panelThemeName(), accent(), mouseX, mouseY);
        }
        if (isSettingsCardSearchMatch(SEARCH_SETTINGS_COLOR_CARD)) {
            drawCard(SEARCH_SETTINGS_COLOR_CARD, tr("settings.panel_color"), panelColorName(), accent(), mouseX, mouseY);
        }
    }

    private void drawConfigCards(int mouseX, int mouseY) {
        if (isConfigCardSearchMatch(INVENTORY_CARD)) {
            drawCard(INVENTORY_CARD, tr("inventory"), null, accent(), mouseX, mouseY);
        }
        if (isConfigCardSearchMatch(HOTBAR_CARD)) {
            drawCard(HOTBAR_CARD, tr("hotbar"), null, accent(), mouseX, mouseY);
        }
    }

    private void drawScrollSpeedCard(int mouseX, int mouseY) {
        drawScrollSpeedCard(mouseX, mouseY, SETTINGS_SCROLL_SPEED_CARD);
    }

    /**
     * The slider maps speeds 1..10 to progress 0..1 through (speed-1)/9. For example, speed 5
     * gives 4/9, about 0.44, so on a 200-wide slider the knob sits round(0.44*184) = 82 pixels
     * right of sliderX. The 184 is the width minus the 16-pixel knob.
     */
    private void drawScrollSpeedCard(int mouseX, int mouseY, int index) {
        CardBounds card = cardBounds(index);
        if (!isCardVisible(card)) {
            return;
        }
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
        float progress = clamp((scrollSpeedAnimated - 1.0F) / 9.0F, 0.0F, 1.0F);
        int knobX = sliderX + Math.round(progress * Math.max(0, sliderWidth - SLIDER_KNOB_SIZE));
        // The track runs from sliderX+8 to the right end minus 8, the same inset updateScrollSpeed
        // uses when it maps the pointer to a value.
        host.fill(sliderX + 8, sliderY + 4, sliderX + sliderWidth - 8, sliderY + 5, accent());
        host.drawTexture("textures/gui/icons.png", knobX, sliderY - 4, 0, 32, SLIDER_KNOB_SIZE, SLIDER_KNOB_SIZE, CONFIG_ICON_ATLAS_WIDTH, CONFIG_ICON_ATLAS_HEIGHT, accent());
        // The number shows the stored setting, so it changes at once while the knob is still
        // easing.
        String value = String.valueOf(RarityGuiSettings.scrollSpeed);
        int valueX = sliderX + sliderWidth - 8 - host.textWidth(value);
        int valueY = sliderY + guiInt("text.slider.value", "y", -10);
        drawContentTextAt(value, valueX, valueY, accent());
    }

    /**
     * Draws one tile per filtered item and skips tiles scrolled out of view. The tile index is the
     * item's position in filteredItems(), which handleItemsClick relies on to map a click back to
     * the same item.
     */
    private void drawItemsPage(int mouseX, int mouseY) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = filteredItems();
        for (int index = 0; index < items.size(); index++) {
            CardBounds card = pageTileBounds(index);
            if (!isCardVisible(card)) {
                continue;
            }
            ConfiguredItemCatalog.ConfiguredItem item = items.get(index);
            // A rarity key missing from the cache gives null, and the tile then falls back to the
            // muted background colour.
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
            // Unnamed items show their material in lower case with underscores as spaces.
            String material = item.name().isBlank() ? item.material().toLowerCase(Locale.ROOT).replace('_', ' ') : item.name();
            // Buttons are laid out from the right: delete ends 8 pixels before the tile edge and
            // edit sits 4 pixels left of delete. The page click handlers repeat this arithmetic,
            // so change it in every copy together.
            int actionY = card.y + (card.height - BUTTON_HEIGHT + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            int materialRight = editX - 8;
            // The label always gets at least 40 pixels, even when the buttons leave less room.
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
            int actionY = card.y + (card.height - BUTTON_HEIGHT + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            drawContentTextAt(fitText(rarityDisplayName(entry.getValue(), entry.getKey()), editX - card.x - 16), card.x + 8, card.y + (card.height - 8) / 2, 0xFFF5F6F8);
            drawItemActionButton(editX, actionY, actionWidth, tr("rarity.edit"), accent(), mouseX, mouseY);
            drawItemActionButton(deleteX, actionY, actionWidth, tr("rarity.delete"), buttonColor(0xFFFF5B5B), mouseX, mouseY);
        }
    }

    /**
     * While an editor is open, the whole click goes to it. Otherwise the footer add button opens
     * an empty editor for a new rarity, and tile buttons delete or edit the rarity they sit on.
     */
    private boolean handleRarityClick(double mouseX, double mouseY) {
        if (editingRarityName != null) {
            return handleRarityEditorClick(mouseX, mouseY);
        }
        int footerY = footerButtonY();
        int footerX = windowX() + sidebarWidth() + 12;
        if (isInside(footerX, footerY, 74, BUTTON_HEIGHT, mouseX, mouseY)) {
            // Picks the first free default key. With NEW_RARITY_1 and NEW_RARITY_2 taken, the loop
            // tries 1, then 2, and settles on NEW_RARITY_3. The null first argument marks the
            // editor as creating.
            int number = 1;
            Map<String, ConfigRarity> rarities = rarities();
            String name;
            do {
                name = "NEW_RARITY_" + number++;
            } while (rarities.containsKey(name));
            openRarityEditor(null, name, List.of("#FFFFFF"));
            return true;
        }
        // Tiles are clipped to the list, so a click outside it reaches none of them.
        if (mouseY < pageListTop() || !isInsideContent(mouseX, mouseY)) {
            return false;
        }
        int index = 0;
        for (Map.Entry<String, ConfigRarity> entry : filteredRarities()) {
            CardBounds card = pageTileBounds(index++);
            int actionY = card.y + (card.height - BUTTON_HEIGHT + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            if (isInside(deleteX, actionY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) {
                removeRarity(entry.getKey());
                return true;
            }
            if (isInside(editX, actionY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) {
                // The editor is filled with the display name, not the key. Saving normalises that
                // name back into a key through ConfiguredRarityCatalog.normalizeKey.
                openRarityEditor(entry.getKey(), rarityDisplayName(entry.getValue(), entry.getKey()), entry.getValue().colors);
                return true;
            }
        }
        return false;
    }

    /**
     * Grid cell for a list tile: row is index / columns and column is index % columns. Items and
     * rarities use one column, so with 26-pixel tiles and the default 8-pixel gap, tile 3 sits
     * 3*34 = 102 pixels below pageListTop, minus the scroll.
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
     * The action width follows the close button, clamped between 38 and half the tile less 12. For
     * example, a 300-wide tile with a 58-wide close button gives max(38, min(58, 138)) = 58.
     */
    private int pageActionWidth(CardBounds card) {
        int closeWidth = closeButton == null ? 58 : closeButton.width;
        return Math.max(38, Math.min(closeWidth, (card.width - 24) / 2));
    }

    /**
     * Blank strings are skipped, and an empty or null list falls back to the muted accent, so the
     * gradient always has a colour. The fill is darkened 24% toward black, or 12% when hovered.
     * The one-pixel edges use the undarkened colours at each end.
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
     * The result is memoised on the pair of filter index and item search; anything else that
     * changes the catalogue must call invalidateItemsCache. With filter 0, items sort by rarity
     * priority descending, then by name sort key, then by material ignoring case. A rarity filter
     * keeps catalogue order, and the search query is applied after either.
     */
    private List<ConfiguredItemCatalog.ConfiguredItem> filteredItems() {
        if (cachedItemFilterIndex == itemFilterIndex && cachedItemSearch.equals(itemSearch)) {
            return cachedFilteredItems;
        }
        List<ConfiguredItemCatalog.ConfiguredItem> all = ConfiguredItemCatalog.read();
        List<String> rarities = rarityNames();
        // An index past the rarity count, left after rarities were removed, takes the else branch
        // and shows every item.
        if (itemFilterIndex > 0 && itemFilterIndex <= rarities.size()) {
            String selected = rarities.get(itemFilterIndex - 1);
            cachedFilteredItems = all.stream().filter(item -> selected.equalsIgnoreCase(item.rarity())).toList();
        } else {
            // reversed() applies only to the priority comparison. Items whose rarity is not in the
            // cache get Integer.MIN_VALUE from rarityPriority and so sort last.
            cachedFilteredItems = all.stream()
                    .sorted(Comparator.comparingInt((ConfiguredItemCatalog.ConfiguredItem item) -> rarityPriority(item.rarity())).reversed()
                            .thenComparing(item -> ConfiguredItemCatalog.itemNameSortKey(item.name()))
                            .thenComparing(ConfiguredItemCatalog.ConfiguredItem::material, String.CASE_INSENSITIVE_ORDER))
                    .toList();
        }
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

    /**
     * An entry matches when the normalised query is found in either its key or its display name,
     * so either spelling finds it.
     */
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
     * A null rarity, a null name and a blank name all fall back to the key passed in.
     */
    private String rarityDisplayName(ConfigRarity rarity, String fallback) {
        return rarity == null || rarity.name == null || rarity.name.isBlank() ? fallback : rarity.name;
    }

    /**
     * Keys in sortedRarities order. The item filter index and the item editor's rarity cycling
     * both index into this list.
     */
    private List<String> rarityNames() {
        return sortedRarities().stream().map(Map.Entry::getKey).toList();
    }

    private Map<String, ConfigRarity> rarities() {
        return rarityCache;
    }

    private void refreshRarityCache() {
        rarityCache = new LinkedHashMap<>(ConfiguredRarityCatalog.read());
        invalidateItemsCache();
    }

    private void invalidateItemsCache() {
        cachedItemFilterIndex = Integer.MIN_VALUE;
        cachedItemSearch = "";
        cachedFilteredItems = List.of();
    }

    /**
     * One widget serves both list pages, and the flag picks which text and focus state it shows.
     * It uses the sidebar search's y, so both boxes line up across the window.
     */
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
     * Highest priority first, with ties broken by key in natural String order. For example, EPIC
     * 5, RARE 5 and COMMON 0 sort as EPIC, RARE, COMMON.
     */
    private List<Map.Entry<String, ConfigRarity>> sortedRarities() {
        return rarities().entrySet().stream()
                .sorted(Comparator.<Map.Entry<String, ConfigRarity>>comparingInt(entry -> entry.getValue().priority).reversed()
                        .thenComparing(Map.Entry::getKey))
                .toList();
    }

    /**
     * Unknown rarities get Integer.MIN_VALUE, which puts them below every real priority.
     */
    private int rarityPriority(String rarity) {
        ConfigRarity config = rarities().get(rarity);
        return config == null ? Integer.MIN_VALUE : config.priority;
    }

    private int rarityColor(String rarity) {
        return rarityColor(rarities().get(rarity));
    }

    /**
     * Uses only the first colour string. A null or empty list gives the muted accent.
     */
    private int rarityColor(ConfigRarity config) {
        if (config == null || config.colors == null || config.colors.isEmpty()) {
            return mutedAccent();
        }
        return parseRarityColor(config.colors.get(0));
    }

    /**
     * normalizeRarityColor always returns '#' plus six hex digits, so the substring parses as
     * RRGGBB and the alpha byte is forced to opaque. A short value such as '3a7' fails the
     * six-digit check and becomes white.
     */
    private int parseRarityColor(String value) {
        try {
            return 0xFF000000 | Integer.parseInt(normalizeRarityColor(value).substring(1), 16);
        } catch (Exception ignored) {
            return mutedAccent();
        }
    }

    /**
     * Trims the value, removes every '#', and accepts exactly six hex digits. For example, '
     * #a1b2c3 ' becomes '#A1B2C3', while anything else, null included, becomes '#FFFFFF'.
     */
    private String normalizeRarityColor(String value) {
        String hex = value == null ? "" : value.trim().replace("#", "");
        if (!hex.matches("[0-9A-Fa-f]{6}")) {
            return "#FFFFFF";
        }
        return "#" + hex.toUpperCase(Locale.ROOT);
    }

    /**
     * Takes at most the first three entries. Unlike drawRarityCardBackground it keeps blank
     * strings, which parse to white.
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
        boolean hovered = isInside(x, y, width, BUTTON_HEIGHT, mouseX, mouseY);
        int color = rarityColor(rarity);
        drawFramedButton(x, y, width, BUTTON_HEIGHT, pickerBackground(color, hovered), color);
        drawHorizontalChevron(x + 8, y + 7, true, color);
        drawHorizontalChevron(x + width - 8, y + 7, false, color);
        drawContentText(fitText(rarity, width - 28), x + width / 2, y + 3, color);
    }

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
     * Splits the rectangle into colours.size()-1 horizontal segments, each a gradient between
     * neighbouring colours darkened toward black by darkness. A single colour gives one flat
     * segment, and colours must not be empty. Three colours over 90 pixels give segments 0..45 and
     * 45..90; the integer division leaves no gaps.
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
        drawFramedButton(x, y, width, BUTTON_HEIGHT, pickerBackground(color, isInside(x, y, width, BUTTON_HEIGHT, mouseX, mouseY)), color);
        host.drawCenteredText(fitText(label, width - 8), x + width / 2, y + 3, color);
    }

    private void drawItemRarityDropdown(CardBounds card, ConfiguredItemCatalog.ConfiguredItem item, int x, int width, int mouseX, int mouseY) {
        List<String> rarities = rarityNames();
        int fullHeight = Math.min(rarities.size(), 6) * DROPDOWN_ITEM_HEIGHT;
        int height = Math.max(0, Math.round(fullHeight * itemRarityDropdownAnimation));
        if (height == 0) return;
        int y = card.y + card.height - 5;
        int alpha = Math.round(itemRarityDropdownAnimation * 255.0F);
        host.fill(x - 1, y, x + width + 1, y + height + 1, lineColor(0xFF4A444C));
        host.fill(x, y + 1, x + width, y + height, inputBackground());
        for (int row = 0; row < Math.min(rarities.size(), 6); row++) {
            String name = rarities.get(row); int rowY = y + 1 + row * DROPDOWN_ITEM_HEIGHT; if (rowY + DROPDOWN_ITEM_HEIGHT > y + height) break; boolean hovered = isInside(x, rowY, width, DROPDOWN_ITEM_HEIGHT, mouseX, mouseY); if (hovered) host.fill(x + 1, rowY, x + width - 1, rowY + DROPDOWN_ITEM_HEIGHT, accentTint());
            drawContentText(fitText(rarityDisplayName(rarities().get(name), name), width - 8), x + width / 2, rowY + 6, withAlpha(rarityColor(name), alpha));
        }
    }

    private void drawRarityColorSwatches(CardBounds card, List<String> colors) {
        List<String> values = colors == null || colors.isEmpty() ? List.of("#FFFFFF") : colors; int count = Math.min(3, values.size()); int swatchWidth = Math.max(16, Math.min(32, (card.width - 24) / count)); int totalWidth = count * swatchWidth + (count - 1) * 4; int x = card.x + (card.width - totalWidth) / 2; int y = card.y + 31;
        for (int index = 0; index < count; index++) { int color = parseRarityColor(values.get(index)); host.fill(x - 1, y - 1, x + swatchWidth + 1, y + 8, lineColor(0xFF4A444C)); host.fill(x, y, x + swatchWidth, y + 7, color); x += swatchWidth + 4; }
    }

    /**
     * Rows sit 36 pixels apart, each a label and a field: material at +18, name +54, custom model
     * data +90, rarity +126. Enchantment rows follow from +166, one per available enchantment, 20
     * pixels apart. handleItemEditorClick tests the same offsets. Status icons show green for
     * valid, red for invalid and yellow for an optional value left blank.
     */
    private void drawItemEditor(int mouseX, int mouseY) {
        int width = Math.min(300, contentWidth() - 16), x = contentX() + (contentWidth() - width) / 2, height = itemEditorHeight(), y = editorY(height), fieldWidth = width - 46;
        drawEditorLabel(tr("item.material"), x + width / 2, y + 7); drawEditorField(x + 10, y + 18, fieldWidth, editorMaterial, itemEditorField == 0); drawFieldStatus(x + width - 26, y + 18, isValidItemMaterial());
        // The name is optional: it is passed as valid and shows yellow when blank.
        drawEditorLabel(tr("item.name"), x + width / 2, y + 43); drawEditorField(x + 10, y + 54, fieldWidth, editorName, itemEditorField == 1); drawFieldStatus(x + width - 26, y + 54, true, editorName.isBlank());
        drawEditorLabel(tr("item.custom_model_data"), x + width / 2, y + 79); drawEditorField(x + 10, y + 90, fieldWidth, editorCustomModelData, itemEditorField == 2); drawFieldStatus(x + width - 26, y + 90, isValidCustomModelData());
        drawEditorLabel(tr("item.rarity"), x + width / 2, y + 115); drawRaritySelector(x + 10, y + 126, fieldWidth, editorRarity, itemEditorField == 3, mouseX, mouseY); drawFieldStatus(x + width - 26, y + 126, rarities().containsKey(editorRarity));
        drawEditorLabel(tr("item.enchantments"), x + width / 2, y + 154);
        for (int index = 0; index < editorEnchantments.size(); index++) {
            // A blank level counts as optional-missing, and a filled one must be a whole number
            // from 1 to 256.
            int rowY = itemEnchantmentRowY(y, index); String level = editorEnchantLevels.get(index); host.drawText(fitText(enchantmentLabel(editorEnchantments.get(index)), width - 96), x + 10, rowY + 5, mutedAccent(), true); drawEditorField(x + width - 72, rowY, 40, level, itemEditorField == ITEM_ENCHANT_FIELD_BASE + index); drawFieldStatus(x + width - 26, rowY, !level.isBlank() && isValidEnchantmentLevel(level), level.isBlank());
        }
    }

    /**
     * The panel is a fixed 224 pixels: name at +18, priority at +54, then three colour fields at
     * +90, +126 and +162, each with its label 11 pixels above. Colour slots 2 and 3 get a toggle:
     * '-' clears a present colour and '+' adds white to an empty one.
     */
    private void drawRarityEditor(int mouseX, int mouseY) {
        int width = Math.min(300, contentWidth() - 16), x = contentX() + (contentWidth() - width) / 2, height = 224, y = editorY(height), fieldWidth = width - 68;
        drawEditorLabel(tr("rarity.name"), x + width / 2, y + 7); drawEditorField(x + 10, y + 18, fieldWidth, rarityEditorName, rarityEditorField == 0); drawFieldStatus(x + width - 26, y + 18, isValidRarityName());
        drawEditorLabel(tr("rarity.priority"), x + width / 2, y + 43); drawEditorField(x + 10, y + 54, fieldWidth, rarityEditorPriority, rarityEditorField == 1); drawFieldStatus(x + width - 26, y + 54, isValidPriority());
        for (int index = 0; index < 3; index++) { String value = index < rarityEditorColors.size() ? rarityEditorColors.get(index) : ""; int fieldY = y + 90 + index * 36; drawEditorLabel(tr("rarity.color") + " #" + (index + 1), x + width / 2, fieldY - 11); drawEditorField(x + 10, fieldY, fieldWidth, value, rarityEditorField == index + 2); if (index > 0) { boolean present = !value.isBlank(); drawColorToggleButton(x + width - 48, fieldY, present ? "-" : "+", true, present ? buttonColor(0xFFFF5B5B) : 0xFF55D46A, mouseX, mouseY); } drawFieldStatus(x + width - 26, fieldY, index == 0 ? isValidColor(value) : value.isBlank() || isValidColor(value), index > 0 && value.isBlank()); }
    }

    private void drawPageEditorBackdrop() { host.fill(contentX(), contentTop(), contentRight(), contentBottom(), 0xB8000000); }

    private int pageEditorSlideOffset() {
        float eased = pageEditorAnimation * pageEditorAnimation * (3.0F - 2.0F * pageEditorAnimation);
        return Math.round((1.0F - eased) * 16.0F);
    }

    private void drawEditorLabel(String label, int centerX, int y) {
        host.drawCenteredText(label, centerX, y, mutedAccent());
    }

    /**
     * The field is drawn 18 pixels tall, with text 6 in and 5 down. Hit tests elsewhere use the
     * same 18-pixel height.
     */
    private void drawEditorField(int x, int y, int width, String value, boolean focused) {
        host.fill(x, y, x + width, y + 18, focused ? accent() : lineColor(0xFF4A444C)); host.fill(x + 1, y + 1, x + width - 1, y + 17, inputBackground());
        boolean selected = focused && editorTextSelected;
        String text = fitText(value, width - 12);
        // A select-all shows as a tint behind the text, which the next key replaces.
        if (selected && !text.isEmpty()) host.fill(x + 5, y + 4, x + 7 + host.textWidth(text), y + 14, RarityButton.lerpArgb(inputBackground(), accent(), 0.35F));
        host.drawText(text, x + 6, y + 5, accent(), true);
    }

    private void drawFieldStatus(int x, int y, boolean valid) { drawFieldStatus(x, y, valid, false); }

    /**
     * optionalMissing overrides valid, so a blank optional field shows yellow whatever valid says.
     * The three states read atlas columns 48, 16 and 0 in the row at v=16.
     */
    private void drawFieldStatus(int x, int y, boolean valid, boolean optionalMissing) {
        int color = optionalMissing ? 0xFFFFD34D : valid ? 0xFF55D46A : 0xFFFF5B5B, textureU = optionalMissing ? 48 : valid ? 16 : 0;
        drawFramedButton(x + 1, y + 1, 16, 16, pickerBackground(color, false), color);
        drawAtlasIconSized(x + 1, y + (optionalMissing ? 1 : 0), textureU, 16, color, 14);
    }

    private void drawAtlasIcon(int x, int y, int u, int v, int color) {
        host.drawTexture("textures/gui/icons.png", x, y, u, v, 16, 16, CONFIG_ICON_ATLAS_WIDTH, CONFIG_ICON_ATLAS_HEIGHT, color);
    }

    private void drawAtlasIconSized(int x, int y, int u, int v, int color, int size) {
        host.drawTexture("textures/gui/icons.png", x, y, u, v, size, size, CONFIG_ICON_ATLAS_WIDTH, CONFIG_ICON_ATLAS_HEIGHT, color);
    }

    /**
     * The whole field is a gradient of the rarity's first three colours, and its left and right
     * halves act as previous and next in handleItemEditorClick. The chevrons and label are tinted
     * for contrast against the gradient colour under them: at 8%, 92% and the centre.
     */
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

    /**
     * Samples the gradient at progress 0..1: scaled = progress*(n-1), then colour floor(scaled) is
     * blended toward the next by the fraction. With three colours and progress 0.75, scaled is
     * 1.5, so it returns the halfway point between colours 1 and 2. The list must not be empty.
     */
    private int rarityGradientColor(List<Integer> colors, float progress) {
        if (colors.size() == 1) return colors.get(0);
        float scaled = clamp(progress, 0.0F, 1.0F) * (colors.size() - 1);
        int from = Math.min(colors.size() - 1, (int) scaled);
        int to = Math.min(colors.size() - 1, from + 1);
        return RarityButton.lerpArgb(colors.get(from), colors.get(to), scaled - from);
    }

    // Blends the gradient color toward white or near-black depending on its perceived brightness.
    private int rarityContrastColor(List<Integer> colors, float progress) {
        int color = rarityGradientColor(colors, progress);
        // Luminance uses the 0.299, 0.587 and 0.114 channel weights. Pure yellow 0xFFFF00 scores
        // about 0.886, above 0.52, so it is blended 62% toward near-black.
        int red = color >> 16 & 255; int green = color >> 8 & 255; int blue = color & 255; float luminance = (0.299F * red + 0.587F * green + 0.114F * blue) / 255.0F;
        return RarityButton.lerpArgb(color, luminance < 0.52F ? 0xFFFFFFFF : 0xFF111111, 0.62F);
    }

    /**
     * Draws one 16x16 frame moved down a pixel to centre on an 18-pixel field, which is why
     * handleRarityEditorClick tests fieldY+1. A '-' label reads atlas column 48 and anything else
     * column 32, both at v=16.
     */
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
        y += 1;
        boolean hovered = enabled && isInside(x, y, 16, 16, mouseX, mouseY);
        drawFramedButton(x, y, 16, 16, pickerBackground(displayColor, hovered), displayColor);
        int u = "-".equals(text) ? 48 : 32;
        host.drawTexture("textures/gui/icons.png", x, y, u, 16, 16, 16, CONFIG_ICON_ATLAS_WIDTH, CONFIG_ICON_ATLAS_HEIGHT, displayColor);
    }

    /**
     * Centres a panel that fits with 24 pixels to spare, keeping at least 12 from the top; a
     * taller panel is pinned 12 below the top and scrolls. For example, a 260 viewport and the 224
     * rarity panel: 224 <= 236, so y = top + max(12, 18) = top + 18.
     */
    private int editorY(int height) {
        if (height <= contentViewportHeight() - 24) {
            return contentTop() + Math.max(12, (contentViewportHeight() - height) / 2);
        }
        return contentTop() + 12 - Math.round(contentScroll());
    }

    /**
     * Material must exist on the host, custom model data must be a non-negative int, the rarity
     * must be a cached key, and each level must be blank or 1 to 256. The item name is not
     * checked.
     */
    private boolean isItemEditorValid() {
        return isValidItemMaterial()
                && isValidCustomModelData()
                && rarities().containsKey(editorRarity)
                && editorEnchantLevels.stream().allMatch(level -> level.isBlank() || isValidEnchantmentLevel(level));
    }

    /**
     * 199 pixels of fixed rows plus 20 per enchantment row. contentTotalHeight adds 24 to this to
     * get the scroll range.
     */
    private int itemEditorHeight() { return 199 + editorEnchantments.size() * 20; }
    private int itemEnchantmentRowY(int editorY, int index) { return editorY + 166 + index * 20; }

    /**
     * 0, negative numbers, text and anything above 256 are all rejected.
     */
    private boolean isValidEnchantmentLevel(String level) {
        try { int value = Integer.parseInt(level); return value >= 1 && value <= 256; }
        catch (NumberFormatException ignored) { return false; }
    }

    /**
     * Keeps only digits and caps the value at 256: '3x' gives '3', '999' gives '256', and digits
     * too long for an int also give '256'. Empty input stays empty, which means the enchantment is
     * not applied.
     */
    private static String sanitizeEnchantmentLevel(String value) {
        String digits = value == null ? "" : value.replaceAll("[^0-9]", ""); if (digits.isEmpty()) return "";
        try { return Integer.toString(Math.min(256, Integer.parseInt(digits))); } catch (NumberFormatException ignored) { return "256"; }
    }

    /**
     * When the result equals the full gui key, the id has no GUI-specific text, so the platform's
     * enchantment key is tried instead. If that comes back unchanged as well, the id itself is
     * shown upper-cased with spaces, so fire_aspect becomes FIRE ASPECT.
     */
    private String enchantmentLabel(String id) {
        String translated = tr("enchantment." + id);
        if (translated.equals("evrevel.rarity.gui.enchantment." + id)) translated = host.translateVanilla("enchantment.minecraft." + id);
        return translated.startsWith("enchantment.minecraft.") ? id.replace('_', ' ').toUpperCase(Locale.ROOT) : translated;
    }

    private List<String> availableEnchantments() { return host.availableEnchantments(); }

    private boolean isValidItemMaterial() {
        return !editorMaterial.isBlank() && host.itemExists(editorMaterial.trim());
    }

    /**
     * Blank, non-numeric, negative and out-of-int-range values are invalid. Typing accepts only
     * digits, but a pasted value may keep a leading minus and then fails here.
     */
    private boolean isValidCustomModelData() {
        try {
            return !editorCustomModelData.isBlank() && Integer.parseInt(editorCustomModelData) >= 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Requires a free non-blank key, an int priority, a valid first colour, and slots 2 and 3
     * either blank or valid. The size check keeps the get calls in bounds if openRarityEditor has
     * not filled the list.
     */
    private boolean isRarityEditorValid() {
        if (!isValidRarityName()
                || !isValidPriority()
                || rarityEditorColors.size() < 3
                || !isValidColor(rarityEditorColors.get(0))
        ) return false;
        for (int index = 1; index < 3; index++) { String color = rarityEditorColors.get(index); if (!color.isBlank() && !isValidColor(color)) return false; }
        return true;
    }

    /**
     * Compares normalised keys. Keeping the key under edit, in any letter case, is allowed, while
     * any other existing key is rejected.
     */
    private boolean isValidRarityName() {
        String name = ConfiguredRarityCatalog.normalizeKey(rarityEditorName);
        return !name.isBlank()
                && (name.equalsIgnoreCase(editingRarityName) || !rarities().containsKey(name));
    }

    /**
     * Surrounding spaces are allowed, but '-' alone or an empty string fails.
     */
    private boolean isValidPriority() {
        try {
            Integer.parseInt(rarityEditorPriority.trim());
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Requires the leading '#' followed by exactly six hex digits; surrounding spaces are ignored.
     */
    private boolean isValidColor(String value) {
        return value != null && value.trim().matches("#[0-9A-Fa-f]{6}");
    }

    /**
     * Draws a settings or toggle card with its title and, when its control is not a picker, a
     * badge. The card is highlighted when hovered or while its control's dropdown is open.
     */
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

        if (badge != null && (control == null || (!isDropdownButton(control) && !isArrowPickerButton(control)))) {
            int badgeX = card.x + guiInt("text." + key + ".badge", "x", 10);
            int badgeY = card.y + guiInt("text." + key + ".badge", "y", card.height - 12 - 5);
            int badgeWidth = guiInt("text." + key + ".badge", "width", BADGE_WIDTH);
            int badgeHeight = guiInt("text." + key + ".badge", "height", 11);
            // A badge that would touch the control's one-pixel frame is moved. First it goes to
            // the control's left, then to its right, and as a last resort it is narrowed to fit
            // left of it.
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
                // A 96-wide badge fits on the left only if the control starts at least 6 + 96 + 8
                // = 110 pixels into the card.
                int leftAlignedBadgeX = control.x - BADGE_CONTROL_GAP - badgeWidth;
                if (leftAlignedBadgeX >= card.x + 8) {
                    badgeX = leftAlignedBadgeX;
                } else {
                    int rightAlignedBadgeX = control.x + control.width + BADGE_CONTROL_GAP;
                    if (rightAlignedBadgeX + badgeWidth <= card.x + card.width - 8) {
                        badgeX = rightAlignedBadgeX;
                    } else {
                        badgeWidth = Math.max(32, control.x - card.x - 18);
                    }
                }
            }
            drawBadge(badgeX, badgeY, badgeWidth, badgeHeight, badge, badgeColor);
        }
    }

    /**
     * The command text at y+28 and the description at y+42 sit above a full-width label badge 6
     * pixels from the card bottom. gui settings under text.<key>.title and text.<key>.description
     * can move or narrow them.
     */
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

    /**
     * The name input and save button use the sidebar search row's y, and the list starts 8 pixels
     * under the shared divider. Rows are 18 tall on a 21-pixel pitch. handleProfilesClick walks
     * the same rows with the same pitch, so the two must change together.
     */
    private void drawProfilesPage(int mouseX, int mouseY) {
        CardBounds area = new CardBounds(contentX(), contentTop(), contentWidth(), contentViewportHeight());
        int inputY = profileInputY();
        int saveWidth = profileSaveWidth();
        int inputRight = area.x() + Math.max(80, area.width() - saveWidth - 10);
        host.fill(area.x(), inputY, inputRight, inputY + 18, this.profileNameFocused ? accent() : lineColor(0xFF4A444C));
        host.fill(area.x() + 1, inputY + 1, inputRight - 1, inputY + 17, cardSurfaceBackground());
        String profileText = this.profileName.isBlank() ? tr("profiles.placeholder") : this.profileName;
        int profileTextWidth = Math.max(40, inputRight - area.x() - 14);
        host.drawText(fitText(profileText, profileTextWidth), area.x() + 7, inputY + guiInt("profiles", "inputTextY", 5), this.profileName.isBlank() ? mutedAccent() : accent(), true);
        int saveX = inputRight + 10;
        int saveY = inputY + 1;
        boolean canSave = !this.profileName.trim().isEmpty();
        int saveColor = canSave ? accent() : mutedAccent();
        drawFramedButton(saveX, saveY, saveWidth, BUTTON_HEIGHT, pickerBackground(saveColor, canSave && isInside(saveX, saveY, saveWidth, BUTTON_HEIGHT, mouseX, mouseY)), saveColor);
        host.drawCenteredText(fitText(tr("profiles.save"), saveWidth - 8), saveX + saveWidth / 2, saveY + guiInt("profiles", "saveTextY", 3), saveColor);
        int dividerY = profileDividerY();
        host.fill(area.x(), dividerY, area.x() + area.width(), dividerY + 1, lineColor(0xFF3A3942));
        int rowY = profileListTop(area) - Math.round(profileScroll());
        host.enableScissor(area.x(), profileListTop(area), area.x() + area.width(), area.y() + area.height());
        try {
            // Rows above the list top still advance rowY, so later rows keep their positions. The
            // loop stops at the first row below the area.
            for (String profile : configEntries()) {
                if (rowY >= area.y() + area.height()) {
                    break;
                }
                if (rowY + 18 <= profileListTop(area)) {
                    rowY += 21;
                    continue;
                }
                int firstActionX = profileFirstActionX(area);
                boolean hovered = mouseX >= area.x()
                        && mouseX < firstActionX - 2
                        && mouseY >= rowY
                        && mouseY < rowY + 18;
                host.fill(area.x(), rowY, firstActionX - 2, rowY + 18, hovered ? accentTint() : cardSurfaceBackground());
                host.drawText(fitText(displayConfigName(profile), firstActionX - area.x() - 14), area.x() + 7, rowY + guiInt("profiles", "listTextY", 5), accent(), true);
                boolean bundled = isBundledConfig(profile);
                // The first icon restores a profile and the second deletes it. Delete is drawn
                // disabled for bundled configs, which handleProfilesClick never deletes.
                drawProfileActionButton(firstActionX, rowY + 1, 64, true, mouseX, mouseY);
                drawProfileActionButton(firstActionX + 21, rowY + 1, 80, !bundled, mouseX, mouseY);
                rowY += 21;
            }
        } finally {
            host.disableScissor();
        }
        drawProfileScrollbar(area);
    }

    /**
     * The thumb moves over the free track in proportion to profileScroll()/maxScroll.
     */
    private void drawProfileScrollbar(CardBounds area) {
        int maxScroll = maxProfileScroll();
        if (maxScroll <= 0) {
            return;
        }
        int trackX = area.x() + area.width() - 5;
        int trackY = profileListTop(area);
        int trackHeight = area.y() + area.height() - trackY - 2;
        int thumbHeight = profileScrollbarThumbHeight(trackHeight);
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (profileScroll() / maxScroll));
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, lineColor(0xFF777782));
    }

    /**
     * At least as wide as the close button, and wide enough for the label plus 8 pixels on each
     * side.
     */
    private int profileSaveWidth() {
        int closeWidth = this.closeButton == null ? 68 : this.closeButton.width;
        return Math.max(closeWidth, host.textWidth(tr("profiles.save")) + 16);
    }

    /**
     * The icon is drawn one pixel up, and column 64 also one pixel left, to sit inside the
     * 15-pixel frame.
     */
    private void drawProfileActionButton(int x, int y, int textureU, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && isInside(x, y, 15, 15, mouseX, mouseY);
        int color = enabled ? accent() : mutedAccent();
        int background = RarityButton.lerpArgb(color, 0xFF000000, hovered ? 0.4F : 0.75F);
        drawFramedButton(x, y, 15, 15, background, color);
        int iconX = textureU == 64 ? x - 1 : x;
        host.drawTexture("textures/gui/icons.png", iconX, y - 1, textureU, 16, 16, 16, CONFIG_ICON_ATLAS_WIDTH, CONFIG_ICON_ATLAS_HEIGHT, color);
    }

    /**
     * Draws a bevel inside the rectangle (faint white top and left, dark bottom and right) and a
     * border one pixel outside it. The finished button covers width+2 by height+2 pixels.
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
        // Editor actions are drawn only while an editor is open. The list actions check for an
        // editor themselves and are skipped then.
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

    /**
     * Save and cancel are 74 wide and 6 apart at the footer's left, the same rectangles
     * handleEditorFooterClick tests. Save is muted and shows no hover while the open editor's data
     * is invalid.
     */
    private void drawEditorFooterActions(int mouseX, int mouseY) {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        int width = 74;
        boolean canSave = this.editingItem != null
                ? isItemEditorValid()
                : isRarityEditorValid();
        int saveColor = canSave ? accent() : mutedAccent();
        drawFramedButton(x, y, width, BUTTON_HEIGHT, pickerBackground(saveColor, canSave && isInside(x, y, width, BUTTON_HEIGHT, mouseX, mouseY)), saveColor);
        host.drawCenteredText(fitText(tr("rarity.save"), width - 8), x + width / 2, y + guiInt("text.button.save", "y", 3), saveColor);
        int cancelX = x + width + 6;
        int cancelColor = buttonColor(0xFFFF5B5B);
        drawFramedButton(cancelX, y, width, BUTTON_HEIGHT, pickerBackground(cancelColor, isInside(cancelX, y, width, BUTTON_HEIGHT, mouseX, mouseY)), cancelColor);
        host.drawCenteredText(fitText(tr("item.cancel"), width - 8), cancelX + width / 2, y + guiInt("text.button.cancel", "y", 3), cancelColor);
    }

    /**
     * A click on save is consumed even when the data is invalid, so it cannot reach the buttons
     * underneath. Cancel drops the editor state without writing anything and restores the list
     * scroll.
     */
    private boolean handleEditorFooterClick(double mouseX, double mouseY) {
        if (this.editingItem == null && this.editingRarityName == null) {
            return false;
        }
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        int width = 74;
        if (isInside(x, y, width, BUTTON_HEIGHT, mouseX, mouseY)) {
            if (this.editingItem != null && isItemEditorValid()) {
                saveItemEditor();
            } else if (this.editingRarityName != null && isRarityEditorValid()) {
                saveRarityEditor();
            }
            return true;
        }
        int cancelX = x + width + 6;
        if (isInside(cancelX, y, width, BUTTON_HEIGHT, mouseX, mouseY)) {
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

    /**
     * Restarts the slide-in from age 0. A null config gives an empty second line.
     */
    private void showToast(String title, String config) {
        this.toastTitle = title;
        this.toastConfig = config == null ? "" : displayConfigName(config);
        this.toastAge = 0.0F;
    }

    /**
     * Two config names get fixed display labels, matched ignoring case; every other name is shown
     * as given.
     */
    private String displayConfigName(String name) {
        if (name == null) {
            return "";
        }
        if (name.equalsIgnoreCase("default")) {
            return "\u1d05\u1d07\ua730\u1d00\u1d1c\u029f\u1d1b";
        }
        if (name.equalsIgnoreCase("minestar")) {
            return "\u1d0d\u026a\u0274\u1d07\ua731\u1d1b\u1d00\u0280";
        }
        return name;
    }

    /**
     * Toast lifetime in delta units. It slides in over the first 12, holds, then slides out from
     * 96 to 120.
     */
    private static final float TOAST_DURATION = 120.0f;

    /**
     * The age advances here, so the toast ages only on frames where it is drawn. progress rises 0
     * to 1 over ages 0 to 12, holds at 1, and falls back to 0 over 96 to 120; smoothstep then
     * eases it. At age 6, progress is 0.5 and the eased value is also 0.5, so half the toast has
     * slid over the brand area.
     */
    private void drawToast(float delta) {
        if (this.toastAge >= TOAST_DURATION || this.toastTitle.isBlank()) {
            return;
        }
        this.toastAge += Math.max(0.0F, delta);
        int x = windowX() + 2;
        int y = windowY() + guiInt("sidebar", "panelY", 2);
        int bottom = windowY() + guiInt("sidebar", "brandDividerY", TOP_BAR_HEIGHT);
        int width = Math.max(1, sidebarWidth() - 2);
        int height = Math.max(1, bottom - y + 1);
        float progress = this.toastAge < 12.0F
            ? this.toastAge / 12.0F
            : this.toastAge > 96.0F ? (TOAST_DURATION - this.toastAge) / 24.0F : 1.0F;
        float eased = progress * progress * (3.0F - 2.0F * progress);
        int toastX = x - width + Math.round(width * eased);
        int border = accent();
        int background = RarityButton.lerpArgb(sidebarBackground(), accent(), 0.20F);
        int highlight = RarityButton.lerpArgb(background, accent(), 0.16F);
        // Forces full opacity so the brand title underneath cannot show through the toast.
        background = 0xFF000000 | (background & 0x00FFFFFF);
        highlight = 0xFF000000 | (highlight & 0x00FFFFFF);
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

    /**
     * Same easing as drawToast, without advancing the age. drawSidebar reaches it through
     * toastMaskRight before drawToast runs in the same frame.
     */
    private float toastCoverProgress() {
        if (this.toastAge >= TOAST_DURATION || this.toastTitle.isBlank()) {
            return 0.0F;
        }
        float progress = this.toastAge < 12.0F
            ? this.toastAge / 12.0F
            : this.toastAge > 96.0F ? (TOAST_DURATION - this.toastAge) / 24.0F : 1.0F;
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * Returns the left inner edge when no toast is showing, which lets every title letter pass the
     * mask test. Otherwise it returns the toast's current right edge, clamped to the sidebar.
     */
    private int toastMaskRight() {
        int left = windowX() + 2;
        int width = Math.max(1, sidebarWidth() - 2);
        if (this.toastAge >= TOAST_DURATION || this.toastTitle.isBlank()) {
            return left;
        }
        int toastX = left - width + Math.round(width * toastCoverProgress());
        return Math.max(left, Math.min(left + width, toastX + width));
    }

    /**
     * The filter picker is 112 wide with arrows on both sides, and the add button sits 8 pixels to
     * its right. handleItemFooterClick tests x to x+112 and x+120 to x+194.
     */
    private void drawItemFooterActions() {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;

        int filterWidth = 112;
        boolean filterHovered = isInside(x, y, filterWidth, BUTTON_HEIGHT, this.lastMouseX, this.lastMouseY);
        drawFramedButton(x, y, filterWidth, BUTTON_HEIGHT, pickerBackground(accent(), filterHovered), accent());
        int arrowY = y + 7;
        drawHorizontalChevron(x + 9, arrowY, true, accent());
        drawHorizontalChevron(x + filterWidth - 9, arrowY, false, accent());
        drawContentText(fitText(itemFilterName(), filterWidth - 38), x + filterWidth / 2, y + 3, accent());

        int addX = x + filterWidth + 8;
        drawFramedButton(addX, y, 74, BUTTON_HEIGHT, pickerBackground(accent(), isInside(addX, y, 74, BUTTON_HEIGHT, this.lastMouseX, this.lastMouseY)), accent());
        host.drawCenteredText(tr("item.add"), addX + 37, y + 3, accent());
    }

    private void drawRarityFooterActions() {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        drawFramedButton(x, y, 74, BUTTON_HEIGHT, pickerBackground(accent(), isInside(x, y, 74, BUTTON_HEIGHT, this.lastMouseX, this.lastMouseY)), accent());
        host.drawCenteredText(tr("item.add"), x + 37, y + 3, accent());
    }

    /**
     * Shows 'all' for index 0 and for any index past the rarity list; otherwise the rarity's
     * display name.
     */
    private String itemFilterName() {
        List<String> rarities = rarityNames();
        if (this.itemFilterIndex > 0 && this.itemFilterIndex <= rarities.size()) {
            String rarity = rarities.get(this.itemFilterIndex - 1);
            return rarityDisplayName(rarities().get(rarity), rarity);
        }
        return tr("all");
    }

    /**
     * The filter cycles over rarities.size()+1 positions, where 0 means all. A click in the left
     * 28 pixels steps back and anywhere else steps forward. With 3 rarities, stepping back from 0
     * gives floorMod(-1, 4) = 3, the last rarity.
     */
    private boolean handleItemFooterClick(double mouseX, double mouseY) {
        int y = footerButtonY();
        int x = windowX() + sidebarWidth() + 12;
        if (isInside(x, y, 112, BUTTON_HEIGHT, mouseX, mouseY)) {
            List<String> rarities = rarityNames();
            // The cache is dropped and the scroll reset because the list length and order change.
            this.itemFilterIndex = mouseX < x + 28
                    ? Math.floorMod(this.itemFilterIndex - 1, rarities.size() + 1)
                    : Math.floorMod(this.itemFilterIndex + 1, rarities.size() + 1);
            invalidateItemsCache();
            resetContentScroll();
            return true;
        }
        // Opens a blank item whose empty material marks it as new. The editor is prefilled with
        // stone and the first rarity in sorted order, or COMMON when there are none.
        if (isInside(x + 120, y, 74, BUTTON_HEIGHT, mouseX, mouseY)) {
            saveEditorScroll();
            resetContentScroll();
            this.editingItem = new ConfiguredItemCatalog.ConfiguredItem("", "COMMON", "", 0, List.of());
            this.pageEditorAnimation = 0.0F;
            this.editorMaterial = "minecraft:stone";
            this.editorName = "";
            this.editorCustomModelData = "0";
            this.editorRarity = rarityNames().isEmpty() ? "COMMON" : rarityNames().get(0);
            resetEditorEnchantments(List.of());
            this.itemEditorField = 0;
            return true;
        }
        return false;
    }

    /**
     * Skips buttons whose fade alpha is near zero and clips content buttons to the card area.
     * Pickers are drawn as arrow pickers and everything else as a bevelled frame in colours chosen
     * per button. Every colour's alpha is scaled by the fade, and '+' or '-' stepper buttons get
     * an icon instead of text.
     */
    private void drawButton(RarityButton button, int mouseX, int mouseY, float delta) {
        float alpha = button.animate(delta);
        if (alpha <= 0.01F) {
            return;
        }
        boolean contentClip = isContentButton(button);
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
            // The close button is framed red, and the two rarity toggles green or red by their
            // setting. The reset and open-config buttons are switched to the accent just below.
            int border = button == this.closeButton ? buttonColor(0xFFFF0000) : isRarityToggle(button) ? buttonColor(toggleEnabled(button) ? ENABLED_COLOR : DISABLED_COLOR) : lineColor(0xFF4A444C);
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
            int textColor = button == this.closeButton ? buttonColor(0xFFFF0000) : isRarityToggle(button) ? buttonColor(toggleEnabled(button) ? ENABLED_COLOR : DISABLED_COLOR) : button == this.resetButton || button == this.openConfigButton ? accent() : button.enabled ? 0xFFEDEDF2 : 0xFF87878F;
            textColor = withAlpha(textColor, alpha);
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
        int arrowCenterX = x + width - DROPDOWN_ARROW_RIGHT_PADDING - DROPDOWN_ARROW_WIDTH / 2;
        int arrowTopY = y + (height - DROPDOWN_ARROW_HEIGHT) / 2;
        boolean expanded = dropdownAnimation(button) > 0.01F;
        drawDropdownChevron(arrowCenterX + 1, arrowTopY + 1, expanded, withAlpha(0x66000000, alpha));
        drawDropdownChevron(arrowCenterX, arrowTopY, expanded, color);
    }

    private void drawArrowPicker(int x, int y, int width, int height, float alpha, String label, boolean hovered) {
        drawArrowPicker(x, y, width, height, alpha, accent(), label, hovered);
    }

    /**
     * Each chevron is drawn twice: a dark copy one pixel off as a shadow, then the coloured one on
     * top. The label leaves 19 pixels on each side for the arrows.
     */
    private void drawArrowPicker(int x, int y, int width, int height, float alpha, int baseColor, String label, boolean hovered) {
        int color = withAlpha(baseColor, alpha);
        drawPickerBackground(x, y, width, height, baseColor, alpha, hovered);
        int centerY = y + height / 2;
        drawHorizontalChevron(x + 9, centerY + 1, true, withAlpha(0x66000000, alpha));
        drawHorizontalChevron(x + width - 8, centerY + 1, false, withAlpha(0x66000000, alpha));
        drawHorizontalChevron(x + 8, centerY, true, color);
        drawHorizontalChevron(x + width - 9, centerY, false, color);
        host.drawCenteredText(fitText(label, width - 38), x + width / 2, y + Math.max(1, (height - 8) / 2), color);
    }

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

    /**
     * Darkens the colour 60% toward black, or 40% when hovered, so hovering makes it brighter.
     */
    private int pickerBackground(int color, boolean hovered) {
        return RarityButton.lerpArgb(color, 0xFF000000, hovered ? 0.40F : 0.60F);
    }

    /**
     * Four one-pixel columns whose heights shrink 7, 5, 3, 1 toward the tip. With left=true the
     * tip is at centerX and the wide base at centerX+3, so it points left.
     */
    private void drawHorizontalChevron(int centerX, int centerY, boolean left, int color) {
        for (int row = 0; row < 4; row++) {
            int x = left ? centerX + 3 - row : centerX - 3 + row;
            host.fill(x, centerY - 3 + row, x + 1, centerY + 4 - row, color);
        }
    }

    /**
     * Always draws a 9-pixel horizontal bar, and adds the vertical bar only for '+'.
     */
    private void drawStepperIcon(String message, int x, int y, int width, int height, int color) {
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        host.fill(centerX - 4, centerY, centerX + 5, centerY + 1, color);
        if ("+".equals(message)) {
            host.fill(centerX, centerY - 4, centerX + 1, centerY + 5, color);
        }
    }

    /**
     * Keeps drawing while a close animation runs, so lists shrink away after closing. They are
     * clipped to the card area like the cards.
     */
    private void drawDropdowns(int mouseX, int mouseY) {
        if (state.panelColorAnimation <= 0.01F && state.languageAnimation <= 0.01F) return;
        host.enableScissor(contentX() - 1, contentClipTop(), contentRight() + 1, contentBottom() + 1);
        try {
            if (state.panelColorAnimation > 0.01F) {
                drawDropdown(panelColorButton, PANEL_COLOR_IDS.length, panelColorIndex(), mouseX, mouseY, 4, state.panelColorAnimation);
            }
            if (state.languageAnimation > 0.01F) {
                drawDropdown(languageButton, LANGUAGE_IDS.length, languageIndex(), mouseX, mouseY, 5, state.languageAnimation);
            }
        } finally {
            host.disableScissor();
        }
    }

    private void drawContentText(String text, int centerX, int y, int color) {
        drawContentTextAt(text, centerX - host.textWidth(text) / 2, y, color);
    }

    // Draws the text in horizontal segments, skipping the spans covered by open dropdowns.
    private void drawContentTextAt(String text, int x, int y, int color) {
        int right = x + host.textWidth(text);
        int position = x;
        while (position < right) {
            // Once the pen is inside a hidden span it keeps jumping to each mask's end, because
            // the two dropdowns may overlap and one's end can lie inside the other.
            int nextHidden = contentMaskEndAt(y, 9, position, right);
            if (nextHidden > position) {
                position = nextHidden;
                int expandedHidden;
                while (position < right && (expandedHidden = contentMaskEndAt(y, 9, position, right)) > position) {
                    position = expandedHidden;
                }
                continue;
            }
            // The visible run ends at the next mask start, or at the text's right edge if no mask
            // follows. drawTextClipped gets the run as its clip rectangle, one pixel above and
            // below the 9-pixel line.
            int visibleEnd = nextContentMaskStart(y, 9, position, right);
            host.drawTextClipped(text, x, y, color, true,
                    position, y - 1, visibleEnd, y + 10);
            position = visibleEnd;
        }
    }

    /**
     * The farthest right edge among open dropdowns that cover position on this text line, or
     * position itself when none covers it.
     */
    private int contentMaskEndAt(int maskY, int maskHeight, int position, int right) {
        return Math.max(
                dropdownMaskEndAt(panelColorButton, PANEL_COLOR_IDS.length, state.panelColorAnimation, maskY, maskHeight, position, right),
                dropdownMaskEndAt(languageButton, LANGUAGE_IDS.length, state.languageAnimation, maskY, maskHeight, position, right)
        );
    }

    /**
     * The nearest left edge of a dropdown starting right of position on this line, or right when
     * none does.
     */
    private int nextContentMaskStart(int maskY, int maskHeight, int position, int right) {
        return Math.min(
                dropdownMaskStartAfter(panelColorButton, PANEL_COLOR_IDS.length, state.panelColorAnimation, maskY, maskHeight, position, right),
                dropdownMaskStartAfter(languageButton, LANGUAGE_IDS.length, state.languageAnimation, maskY, maskHeight, position, right)
        );
    }

    /**
     * Rebuilds the dropdown's current rectangle as drawDropdown does, widened by its one-pixel
     * side borders and the border row under it.
     */
    private int dropdownMaskEndAt(RarityButton button, int length, float animation, int maskY, int maskHeight, int position, int right) {
        if (button == null || animation <= 0.01F) return position;
        int buttonY = button.displayY();
        int totalHeight = length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING;
        int available = dropdownAvailableHeight(button, length, totalHeight);
        int height = Math.round(available * animation);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int dropdownY = opensUp ? buttonY - height : buttonY + button.height;
        int dropdownBottom = dropdownY + height + 1;
        int dropdownLeft = button.x - 1;
        int dropdownRight = button.x + button.width + 1;
        boolean overlapsText = maskY < dropdownBottom
                && maskY + maskHeight > dropdownY
                && dropdownLeft <= position
                && dropdownRight > position;
        return overlapsText ? Math.min(dropdownRight, right) : position;
    }

    private int dropdownMaskStartAfter(RarityButton button, int length, float animation, int maskY, int maskHeight, int position, int right) {
        if (button == null || animation <= 0.01F) return right;
        int buttonY = button.displayY();
        int totalHeight = length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING;
        int available = dropdownAvailableHeight(button, length, totalHeight);
        int height = Math.round(available * animation);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int dropdownY = opensUp ? buttonY - height : buttonY + button.height;
        int dropdownBottom = dropdownY + height + 1;
        int dropdownLeft = button.x - 1;
        int dropdownRight = button.x + button.width + 1;
        boolean overlapsText = maskY < dropdownBottom
                && maskY + maskHeight > dropdownY
                && dropdownLeft > position
                && dropdownLeft < right
                && dropdownRight > position;
        return overlapsText ? dropdownLeft : right;
    }

    /**
     * A row with less than 15 pixels before the bottom is left blank rather than drawn cut off.
     */
    private void drawColorDropdownItem(int x, int width, int itemY, int itemBottom, int bottom, int index, int which) {
        if (itemY + 15 > bottom) return;
        int itemColor = which == 6 ? accent() : panelColorHex(index);
        String itemText = which == 6 ? panelThemeName(index) : panelColorName(index);
        itemText = fitText(itemText, width - 8);
        host.drawText(itemText, x + width / 2 - host.textWidth(itemText) / 2, itemY + guiInt("dropdown", "itemTextY", 6), itemColor, true);
    }

    /**
     * Height is the usable space times the animation, so the list grows out from the button edge.
     * Rows are shifted by state.dropdownScroll whole rows; rows above the viewport are skipped and
     * drawing stops at the first row below it. which selects the labels: 4 for panel colours, each
     * in its own colour, 5 for languages.
     */
    private void drawDropdown(RarityButton button, int length, int current, double mouseX, double mouseY, int which, float animation) {
        int x = button.x;
        int buttonY = button.displayY();
        int width = button.width;
        int totalHeight = length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING;
        int available = dropdownAvailableHeight(button, length, totalHeight);
        int height = Math.round(available * animation);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int y = opensUp ? buttonY - height : buttonY + button.height;
        int bottom = y + height;
        // Below 4 pixels nothing is drawn, which also covers a dropdown with no room at all.
        if (height <= 3) return;

        int line = dropdownColor(button);
        host.fill(x, y, x + width, y + 1, line);
        host.fill(x, y + 1, x + width, y + height, dropdownBackground(button));
        host.fill(x - 1, y, x, y + height, line);
        host.fill(x + width, y, x + width + 1, y + height, line);
        host.fill(x - 1, y + height, x + width + 1, y + height + 1, line);
        int viewportTop = y + DROPDOWN_VERTICAL_PADDING;
        int viewportBottom = bottom - DROPDOWN_VERTICAL_PADDING;
        for (int i = 0; i < length; i++) {
            int itemY = viewportTop + (i - state.dropdownScroll) * DROPDOWN_ITEM_HEIGHT;
            int itemBottom = itemY + DROPDOWN_ITEM_HEIGHT;
            if (itemBottom <= viewportTop) continue;
            if (itemY >= viewportBottom) break;
            itemBottom = Math.min(itemBottom, viewportBottom);
            boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= itemY && mouseY < itemY + DROPDOWN_ITEM_HEIGHT;
            if (hovered) {
                host.fill(x + 2, Math.max(viewportTop + 1, itemY), x + width - 2,
                        Math.min(viewportBottom - 1, itemBottom), dropdownHoverBackground(button));
            }
            // Separators go under every row but the last, and only where the whole row fits.
            if (i < length - 1 && itemY + DROPDOWN_ITEM_HEIGHT <= viewportBottom) {
                host.fill(x + 3, itemY + DROPDOWN_ITEM_HEIGHT - 1, x + width - 3, itemY + DROPDOWN_ITEM_HEIGHT, dropdownLineColor(button));
            }
            if (which == 4 || which == 6) {
                drawColorDropdownItem(x, width, itemY, itemBottom, viewportBottom, i, which);
                continue;
            }
            if (itemY + 15 > viewportBottom) continue;
            String itemText = switch (which) {
                case 5 -> languageName(i);
                default -> "";
            };
            itemText = fitText(itemText, width - 8);
            host.drawText(itemText, x + width / 2 - host.textWidth(itemText) / 2, itemY + guiInt("dropdown", "itemTextY", 6), line, true);
        }
        drawStandardDropdownScrollbar(x, y, width, length, animation, available);
    }

    /**
     * Shown only when fully open and when more rows exist than fit. For example, 6 colours in 84
     * usable pixels give (84-4)/20 = 4 visible rows, a maximum scroll of 2 rows and a thumb of
     * round(80*4/6) = 53 pixels.
     */
    private void drawStandardDropdownScrollbar(int x, int y, int width, int length, float animation, int available) {
        if (animation < 0.99F) return;
        int visibleRows = Math.max(1, (available - 2 * DROPDOWN_VERTICAL_PADDING) / DROPDOWN_ITEM_HEIGHT);
        if (length <= visibleRows) return;
        int trackX = x + width - 5;
        int trackY = y + DROPDOWN_VERTICAL_PADDING;
        int trackHeight = Math.max(1, available - 2 * DROPDOWN_VERTICAL_PADDING);
        int thumbHeight = Math.max(10, Math.round(trackHeight * (visibleRows / (float) length)));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (state.dropdownScroll / (float) maxStandardDropdownScrollAt(visibleRows, length)));
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, lineColor(0xFF777782));
    }

    /**
     * Thumb length is the viewport's share of the total content, at least 18 pixels. A 200-pixel
     * track, a 250 viewport and 600 pixels of content give a thumb of round(200*250/600) = 83.
     */
    private void drawContentScrollbar() {
        int max = maxContentScroll();
        if (max <= 0) return;
        int trackX = windowX() + windowWidth() - 6;
        int trackY = contentScrollbarTrackY();
        int trackHeight = contentScrollbarTrackHeight();
        int totalHeight = contentTotalHeight();
        int viewportHeight = contentViewportHeight();
        int thumbHeight = Math.max(18, Math.round(trackHeight * (viewportHeight / (float) Math.max(1, totalHeight))));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (contentScroll() / max));
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, lineColor(0xFF777782));
    }

    /**
     * Under a page search the track starts at the list top, so it never runs beside the search
     * box.
     */
    private int contentScrollbarTrackY() {
        return hasPageSearch() ? pageListTop() : contentTop() + 2;
    }

    private int contentScrollbarTrackHeight() {
        return Math.max(1, contentBottom() - contentScrollbarTrackY() - 2);
    }

    /**
     * Every click is consumed and closes the dropdown, and a click on a row applies that row
     * first. The row is dropdownScroll plus the whole 20-pixel rows below the viewport top. A
     * click 45 pixels down at scroll 1 picks row 1 + 2 = 3.
     */
    private boolean handleOpenDropdown(RarityButton button, int length, int which, double mouseX, double mouseY) {
        int buttonY = button.displayY();
        int totalHeight = length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING;
        int height = dropdownAvailableHeight(button, length, totalHeight);
        boolean opensUp = dropdownOpensUp(button, length, totalHeight);
        int dropdownY = opensUp ? buttonY - height : buttonY + button.height;
        // With no room at all, the click just closes the list.
        if (height <= 0) {
            closeDropdowns();
            return true;
        }
        if (mouseX >= button.x && mouseX <= button.x + button.width
                && mouseY >= dropdownY && mouseY <= dropdownY + height) {
            int viewportTop = dropdownY + DROPDOWN_VERTICAL_PADDING;
            int viewportBottom = dropdownY + height - DROPDOWN_VERTICAL_PADDING;
            if (mouseY >= viewportTop && mouseY < viewportBottom) {
                int index = state.dropdownScroll + (int) ((mouseY - viewportTop) / DROPDOWN_ITEM_HEIGHT);
                if (index >= 0 && index < length) selectDropdownItem(index, which);
            }
            closeDropdowns();
            return true;
        }
        closeDropdowns();
        return true;
    }

    /**
     * Closes the open dropdown when the click misses both its button and its list. Returns false
     * in every case, so mouseClicked carries on routing the click.
     */
    private boolean switchOpenDropdown(double mouseX, double mouseY) {
        RarityButton openButton = activeStandardDropdown();
        if (openButton == null) return false;
        if (openButton.contains(mouseX, mouseY) || isInsideOpenDropdownList(openButton, mouseX, mouseY)) {
            return false;
        }
        closeDropdowns();
        return false;
    }

    private RarityButton openDropdownButton() {
        if (state.panelColorDropdownOpen) return panelColorButton;
        if (state.languageDropdownOpen) return languageButton;
        return null;
    }

    /**
     * Uses the fully open height, not the animated one, so a list that is still growing accepts
     * clicks over its final area.
     */
    private boolean isInsideOpenDropdownList(RarityButton button, double mouseX, double mouseY) {
        int length = standardDropdownLength(button);
        int totalHeight = length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING;
        int buttonY = button.displayY();
        int height = dropdownAvailableHeight(button, length, totalHeight);
        int y = dropdownOpensUp(button, length, totalHeight) ? buttonY - height : buttonY + button.height;
        return mouseX >= button.x && mouseX <= button.x + button.width && mouseY >= y && mouseY <= y + height;
    }

    private boolean handlePanelThemeClick(double mouseX, double mouseY) {
        return handleArrowPickerClick(panelThemeButton, mouseX, mouseY);
    }

    /**
     * Only the outer 18 pixels on each side step the value, and the middle consumes the click
     * without a change. Steps wrap with floorMod: stepping left from the first language, index 0,
     * gives floorMod(-1, 3) = 2, the last one. The new value is saved at once.
     */
    private boolean handleArrowPickerClick(RarityButton button, double mouseX, double mouseY) {
        if (!button.visible || !button.contains(mouseX, mouseY)) return false;
        int arrowWidth = 18;
        if (mouseX >= button.x + arrowWidth && mouseX <= button.x + button.width - arrowWidth) return true;
        int current = button == panelColorButton ? panelColorIndex()
                : button == languageButton ? languageIndex() : panelThemeIndex();
        current += mouseX < button.x + arrowWidth ? -1 : 1;
        if (button == panelColorButton) {
            RarityGuiSettings.panelColor = PANEL_COLOR_IDS[Math.floorMod(current, PANEL_COLOR_IDS.length)];
        } else if (button == languageButton) {
            RarityGuiSettings.guiLanguage = LANGUAGE_IDS[Math.floorMod(current, LANGUAGE_IDS.length)];
        } else {
            RarityGuiSettings.panelTheme = PANEL_THEME_IDS[Math.floorMod(current, PANEL_THEME_IDS.length)];
        }
        RarityGuiSettings.save();
        updateButtonMessages();
        return true;
    }

    private int buttonPickerColor(RarityButton button) {
        return button == panelColorButton ? panelColorHex(panelColorIndex()) : accent();
    }

    /**
     * The hit area is the slider width, from 5 pixels above the slider line to 13 below it. A hit
     * starts a drag and jumps the value to the pointer.
     */
    private boolean handleScrollSpeedClick(double mouseX, double mouseY) {
        int cardIndex = searchActive() ? SEARCH_SETTINGS_SCROLL_SPEED_CARD : SETTINGS_SCROLL_SPEED_CARD;
        CardBounds card = cardBounds(cardIndex);
        int sliderX = card.x + 10;
        int sliderY = card.y + card.height - 12;
        int sliderWidth = card.width - 20;
        if (mouseX < sliderX || mouseX > sliderX + sliderWidth || mouseY < sliderY - 5 || mouseY > sliderY + 13) {
            return false;
        }
        scrollSpeedDragging = true;
        updateScrollSpeed(mouseX, sliderX, sliderWidth);
        return true;
    }

    /**
     * The slider rectangle is recomputed for each drag event, so a scroll during the drag keeps
     * the mapping right.
     */
    private void updateScrollSpeed(double mouseX) {
        int cardIndex = searchActive() ? SEARCH_SETTINGS_SCROLL_SPEED_CARD : SETTINGS_SCROLL_SPEED_CARD;
        CardBounds card = cardBounds(cardIndex);
        updateScrollSpeed(mouseX, card.x + 10, card.width - 20);
    }

    /**
     * Maps the pointer over the inner span, 8 pixels in from each end, to 1..10 and saves every
     * change. On a 200-wide slider with the pointer 100 past sliderX: (100-8)/184 = 0.5, and 1 +
     * round(4.5) = 6.
     */
    private void updateScrollSpeed(double mouseX, int sliderX, int sliderWidth) {
        float progress = clamp((float) ((mouseX - sliderX - 8.0) / Math.max(1, sliderWidth - 16)), 0.0F, 1.0F);
        RarityGuiSettings.scrollSpeed = Math.max(1, Math.min(10, 1 + Math.round(progress * 9.0F)));
        RarityGuiSettings.save();
    }

    /**
     * The wheel amount is rounded up to whole notches, at least 1, then multiplied by the clamped
     * speed. An amount of 0.3 at speed 3 moves 3, and an amount of 2.0 moves 6.
     */
    private int scrollStep(double verticalAmount) {
        int direction = Math.max(1, (int) Math.ceil(Math.abs(verticalAmount)));
        return direction * Math.max(1, Math.min(10, RarityGuiSettings.scrollSpeed));
    }

    /**
     * which 4 sets the panel colour, 5 the language and 6 the panel theme, each saved at once.
     * index must lie within the matching id array.
     */
    private void selectDropdownItem(int index, int which) {
        if (which == 4) {
            RarityGuiSettings.panelColor = PANEL_COLOR_IDS[index];
            RarityGuiSettings.save();
        } else if (which == 5) {
            RarityGuiSettings.guiLanguage = LANGUAGE_IDS[index];
            RarityGuiSettings.save();
        } else if (which == 6) {
            RarityGuiSettings.panelTheme = PANEL_THEME_IDS[index];
            RarityGuiSettings.save();
        }
        updateButtonMessages();
        updateButtonVisibilities();
    }

    /**
     * Relabels every button from the current language and settings. updateButtonVisibilities also
     * ends with this call, so labels follow a language switch in the same frame.
     */
    private void updateButtonMessages() {
        openConfigButton.message = tr("open_config");
        resetButton.message = tr("reset_defaults");
        closeButton.message = tr("close");
        inventoryButton.message = toggleText(RarityGuiSettings.inventoryEnabled);
        hotbarButton.message = toggleText(RarityGuiSettings.hotbarEnabled);
        setRarityToggleColors(inventoryButton, RarityGuiSettings.inventoryEnabled);
        setRarityToggleColors(hotbarButton, RarityGuiSettings.hotbarEnabled);
        panelColorButton.message = panelColorName();
        languageButton.message = languageName();
        panelThemeButton.message = panelThemeName();
    }

    private void updateButtonVisibilities() {
        updateButtonVisibilities(false);
    }

    /**
     * Places every button, then shows each only when its page is active, it matches any search,
     * and its card is inside the viewport. Pickers follow the search-result indices while
     * searching and the settings indices otherwise. Footer buttons line up right to left from the
     * close button and narrow below 430 or 520 pixels of window width.
     */
    private void updateButtonVisibilities(boolean instant) {
        // Clamping first keeps cardBounds from using a scroll offset past the content's end.
        clampContentScroll();
        placeDropdownButton(inventoryButton, INVENTORY_CARD, CONTROL_WIDTH);
        placeDropdownButton(hotbarButton, HOTBAR_CARD, CONTROL_WIDTH);
        placeDropdownButton(panelColorButton, searchActive() ? SEARCH_SETTINGS_COLOR_CARD : SETTINGS_COLOR_CARD, CONTROL_WIDTH);
        placeDropdownButton(languageButton, searchActive() ? SEARCH_SETTINGS_LANGUAGE_CARD : SETTINGS_LANGUAGE_CARD, CONTROL_WIDTH);
        placeDropdownButton(panelThemeButton, searchActive() ? SEARCH_SETTINGS_PANEL_THEME_CARD : SETTINGS_PANEL_THEME_CARD, CONTROL_WIDTH);

        boolean mainPage = searchActive()
                || (!commandsSelected && !settingsSelected && !profilesSelected && !itemsSelected && !raritiesSelected);
        boolean settingsPage = searchActive() || settingsSelected;
        // Each test uses the card bounds for the current mode, so a card scrolled fully away hides
        // its button.
        inventoryButton.setVisible(mainPage && isConfigCardSearchMatch(INVENTORY_CARD) && isCardVisible(cardBounds(INVENTORY_CARD)), instant);
        hotbarButton.setVisible(mainPage && isConfigCardSearchMatch(HOTBAR_CARD) && isCardVisible(cardBounds(HOTBAR_CARD)), instant);
        // isSettingsCardSearchMatch returns true whenever no search is active, so the search index
        // can be passed on the settings page too.
        panelColorButton.setVisible(settingsPage && isSettingsCardSearchMatch(SEARCH_SETTINGS_COLOR_CARD) && isCardVisible(cardBounds(searchActive() ? SEARCH_SETTINGS_COLOR_CARD : SETTINGS_COLOR_CARD)), instant);
        languageButton.setVisible(settingsPage && isSettingsCardSearchMatch(SEARCH_SETTINGS_LANGUAGE_CARD) && isCardVisible(cardBounds(searchActive() ? SEARCH_SETTINGS_LANGUAGE_CARD : SETTINGS_LANGUAGE_CARD)), instant);
        panelThemeButton.setVisible(settingsPage && isSettingsCardSearchMatch(SEARCH_SETTINGS_PANEL_THEME_CARD) && isCardVisible(cardBounds(searchActive() ? SEARCH_SETTINGS_PANEL_THEME_CARD : SETTINGS_PANEL_THEME_CARD)), instant);

        int footerY = footerButtonY();
        int openConfigWidth = windowWidth() < 430 ? 84 : 100;
        int closeWidth = windowWidth() < 430 ? 50 : 58;
        int closeX = windowX() + windowWidth() - 12 - closeWidth;
        setConfiguredBounds(closeButton, "close", closeX, footerY, closeWidth, BUTTON_HEIGHT);
        setConfiguredBounds(openConfigButton, "openConfig", closeButton.x - 6 - openConfigWidth, footerY, openConfigWidth, BUTTON_HEIGHT);
        int resetWidth = windowWidth() < 520 ? 94 : 116;
        setConfiguredBounds(resetButton, "reset", windowX() + sidebarWidth() + 12, footerY, resetWidth, BUTTON_HEIGHT);
        // Open-config shows on the settings and profiles pages, and reset only on the main page.
        openConfigButton.setVisible(settingsSelected || profilesSelected, instant);
        resetButton.setVisible(!commandsSelected && !settingsSelected && !profilesSelected && !itemsSelected && !raritiesSelected, instant);
        updateButtonMessages();
    }

    private void placeDropdownButton(RarityButton button, int cardIndex, int preferredWidth) {
        CardBounds card = cardBounds(cardIndex);
        int width = Math.max(58, card.width - 20);
        setConfiguredBounds(button, buttonKey(button), card.x + 10, card.y + card.height - BUTTON_HEIGHT - 6, width, BUTTON_HEIGHT);
    }

    private void placeToggleButton(RarityButton button, int cardIndex) {
        CardBounds card = cardBounds(cardIndex);
        setConfiguredBounds(button, buttonKey(button), card.x + card.width - 40, card.y + card.height - 20, 30, 13);
    }

    /**
     * gui settings under button.<key> may override each of x, y, width and height. Positions are
     * stored relative to the window, so the defaults are converted to relative and back to screen
     * coordinates.
     */
    private void setConfiguredBounds(RarityButton button, String key, int x, int y, int width, int height) {
        button.setBounds(
                windowX() + guiInt("button." + key, "x", x - windowX()),
                windowY() + guiInt("button." + key, "y", y - windowY()),
                guiInt("button." + key, "width", width),
                guiInt("button." + key, "height", height)
        );
    }

    /**
     * Names the button's layout entry in gui settings. The inventory and hotbar toggles use 'type'
     * and 'color', the same keys cardKey gives their cards.
     */
    private String buttonKey(RarityButton button) {
        if (button == this.openConfigButton) {
            return "openConfig";
        }
        if (button == this.resetButton) {
            return "reset";
        }
        if (button == this.closeButton) {
            return "close";
        }
        if (button == this.inventoryButton) {
            return "type";
        }
        if (button == this.hotbarButton) {
            return "color";
        }
        if (button == this.panelColorButton) {
            return "panelColor";
        }
        if (button == this.languageButton) {
            return "language";
        }
        if (button == this.panelThemeButton) {
            return "panelTheme";
        }
        return "custom";
    }
    /**
     * Any index other than INVENTORY_CARD flips the hotbar setting. Dropdowns are closed first and
     * the setting is saved before relabelling.
     */
    private void toggleRarityOption(int index) {
        this.state.closeDropdowns();
        if (index == INVENTORY_CARD) {
            RarityGuiSettings.inventoryEnabled = !RarityGuiSettings.inventoryEnabled;
        } else {
            RarityGuiSettings.hotbarEnabled = !RarityGuiSettings.hotbarEnabled;
        }
        RarityGuiSettings.save();
        this.updateButtonMessages();
    }

    private void togglePanelColorDropdown() {
        boolean next = !this.state.panelColorDropdownOpen;
        this.state.closeDropdowns();
        this.state.panelColorDropdownOpen = next;
        this.updateButtonVisibilities();
    }

    private void toggleLanguageDropdown() {
        boolean next = !this.state.languageDropdownOpen;
        this.state.closeDropdowns();
        this.state.languageDropdownOpen = next;
        this.updateButtonVisibilities();
    }

    private void togglePanelThemeDropdown() {
        boolean next = !this.state.panelThemeDropdownOpen;
        this.state.closeDropdowns();
        this.state.panelThemeDropdownOpen = next;
        this.updateButtonVisibilities();
    }

    /**
     * Moves 0.15 per delta unit, so a dropdown opens or closes in about seven frames at a delta of
     * 1.
     */
    private void animateDropdowns(float delta) {
        float factor = delta * 0.15f;
        this.state.panelColorAnimation = animate(this.state.panelColorAnimation, this.state.panelColorDropdownOpen, factor);
        this.state.languageAnimation = animate(this.state.languageAnimation, this.state.languageDropdownOpen, factor);
    }

    private void closeDropdowns() {
        this.state.closeDropdowns();
        this.updateButtonVisibilities();
    }
    /**
     * Screen width minus both margins, or a configured width, clamped to 300..660. A 500-wide
     * screen gives 476.
     */
    private int windowWidth() {
        return Math.max(300, Math.min(WINDOW_MAX_WIDTH, RarityGuiSettings.guiInt("window", "width", this.host.screenWidth() - 2 * WINDOW_MARGIN)));
    }

    /**
     * Screen height minus both margins, or a configured height, clamped to 220..370.
     */
    private int windowHeight() {
        return Math.max(220, Math.min(WINDOW_MAX_HEIGHT, RarityGuiSettings.guiInt("window", "height", this.host.screenHeight() - 2 * WINDOW_MARGIN)));
    }

    /**
     * Centred on the screen unless window.x is configured.
     */
    private int windowX() {
        return RarityGuiSettings.guiInt("window", "x", (this.host.screenWidth() - this.windowWidth()) / 2);
    }

    private int windowY() {
        return RarityGuiSettings.guiInt("window", "y", (this.host.screenHeight() - this.windowHeight()) / 2);
    }

    private int sidebarWidth() {
        return RarityGuiSettings.guiInt("sidebar", "width", this.windowWidth() < 520 ? SIDEBAR_NARROW_WIDTH : SIDEBAR_WIDTH);
    }

    private int sidebarSearchY() {
        return this.windowY() + this.guiInt("sidebar", "searchY", 47);
    }

    private int searchDividerY() {
        return this.sidebarSearchY() + this.guiInt("sidebar", "searchDividerY", 22);
    }

    private int contentX() {
        return this.windowX() + this.sidebarWidth() + this.contentPadding();
    }

    private int contentTop() {
        return this.windowY() + this.topBarHeight() + this.contentPadding();
    }

    /**
     * Top edge for clipping content: just above the list under a page search, just above the name
     * input on the profiles page, and just above the content top elsewhere.
     */
    private int contentClipTop() {
        if (this.hasPageSearch()) {
            return this.pageListTop() - 1;
        }
        if (this.profilesSelected && !this.searchActive()) {
            return this.profileInputY() - 1;
        }
        return this.contentTop() - 1;
    }

    private int contentRight() {
        return this.windowX() + this.windowWidth() - this.contentPadding();
    }

    private int contentBottom() {
        return this.windowY() + this.windowHeight() - this.footerHeight() - this.contentPadding();
    }

    /**
     * Never narrower than 90 pixels, even when the window leaves less.
     */
    private int contentWidth() {
        return Math.max(90, this.contentRight() - this.contentX());
    }

    private int contentViewportHeight() {
        return Math.max(1, this.contentBottom() - this.contentTop());
    }

    /**
     * True on the items or rarities list with no editor open, and never while the sidebar search
     * is active.
     */
    private boolean hasPageSearch() {
        return (this.itemsSelected && this.editingItem == null || this.raritiesSelected && this.editingRarityName == null) && !this.searchActive();
    }

    private int pageSearchY() {
        return this.sidebarSearchY();
    }

    private int pageSearchDividerY() {
        return this.searchDividerY();
    }

    /**
     * Under a page search, the list starts 8 pixels below the search divider.
     */
    private int pageListTop() {
        return this.hasPageSearch() ? this.pageSearchDividerY() + 8 : this.contentTop();
    }

    /**
     * The main card grids use two columns from a content width of 370 pixels.
     */
    private int columns() {
        return this.contentWidth() >= 370 ? 2 : 1;
    }

    /**
     * The items and rarities lists are single-column.
     */
    private int pageColumns() {
        if (this.itemsSelected || this.raritiesSelected) {
            return 1;
        }
        if (this.contentWidth() >= 390) {
            return 3;
        }
        if (this.contentWidth() >= 260) {
            return 2;
        }
        return 1;
    }

    private int pageTileHeight() {
        return this.itemsSelected || this.raritiesSelected ? 26 : 72;
    }

    /**
     * Command cards are taller than every other card, and their height depends on the window
     * height.
     */
    private int cardHeight() {
        if (this.commandsSelected && !this.searchActive()) {
            return this.windowHeight() < 330 ? CARD_SHORT_HEIGHT : CARD_HEIGHT;
        }
        return CARD_COMPACT_HEIGHT;
    }

    private int topBarHeight() {
        return RarityGuiSettings.guiInt("window", "topbarHeight", TOP_BAR_HEIGHT);
    }

    private int footerHeight() {
        return RarityGuiSettings.guiInt("window", "footerHeight", FOOTER_HEIGHT);
    }

    /**
     * Centres a button between the footer divider and the window's inner bottom edge, then moves
     * it one pixel down. A 38-pixel footer with the divider at its top leaves 36 pixels, so
     * (36-15)/2 = 10 and the button starts 11 below the divider.
     */
    private int footerButtonY() {
        int footerY = this.windowY() + this.windowHeight() - this.footerHeight();
        int top = footerY + this.guiInt("footer", "dividerY", 0);
        int bottom = this.windowY() + this.windowHeight() - 2;
        return top + Math.max(0, (bottom - top - BUTTON_HEIGHT) / 2) + 1;
    }

    private int contentPadding() {
        return RarityGuiSettings.guiInt("window", "contentPadding", CONTENT_PADDING);
    }

    private int cardGap() {
        return RarityGuiSettings.guiInt("window", "cardGap", CARD_GAP);
    }

    /**
     * Splits the width evenly after gaps. A 400-pixel content area in two columns with an 8-pixel
     * gap gives cards (400-8)/2 = 196 wide.
     */
    private int cardWidth() {
        int columns = this.columns();
        return (this.contentWidth() - (columns - 1) * this.cardGap()) / columns;
    }

    /**
     * Card slot for index, mapped through searchDisplayIndex while searching. gui settings under
     * card.<key> may fix x, y, width or height, and the stored y is an unscrolled window-relative
     * value.
     */
    private CardBounds cardBounds(int index) {
        int columns = this.columns();
        int visualIndex = this.searchActive() ? this.searchDisplayIndex(index) : index;
        int col = visualIndex % columns;
        int row = visualIndex / columns;
        int gap = this.cardGap();
        int defaultX = this.contentX() + col * (this.cardWidth() + gap);
        int defaultY = this.contentTop() + row * (this.cardHeight() + gap) - Math.round(this.contentScroll());
        String id = this.cardKey(index);
        int x = this.windowX() + RarityGuiSettings.guiInt("card." + id, "x", defaultX - this.windowX());
        // The default adds the scroll back before the lookup and subtracts it after, so configured
        // cards scroll with the rest.
        int y = this.windowY() + RarityGuiSettings.guiInt("card." + id, "y", defaultY - this.windowY() + Math.round(this.contentScroll())) - Math.round(this.contentScroll());
        return new CardBounds(x, y, RarityGuiSettings.guiInt("card." + id, "width", this.cardWidth()), RarityGuiSettings.guiInt("card." + id, "height", this.cardHeight()));
    }

    /**
     * Number of cards in the current grid, which contentTotalHeight turns into rows.
     */
    private int totalCards() {
        if (this.searchActive()) {
            return this.searchResultCount();
        }
        if (this.profilesSelected) {
            return 0;
        }
        if (this.itemsSelected) {
            return ConfiguredItemCatalog.read().size();
        }
        if (this.raritiesSelected) {
            return this.rarities().size();
        }
        if (this.commandsSelected) {
            return 2;
        }
        if (this.settingsSelected) {
            return 4;
        }
        return 2;
    }

    /**
     * Whitespace alone does not count as a search.
     */
    private boolean searchActive() {
        return !this.functionSearch.trim().isEmpty();
    }

    /**
     * Counts the same matches that searchDisplayIndex numbers, so the result grid and the scroll
     * height agree.
     */
    private int searchResultCount() {
        int count = 0;
        for (int i = 0; i < 2; ++i) {
            if (!this.isSearchResultMatch(i)) continue;
            ++count;
        }
        if (this.isSearchResultMatch(SEARCH_SETTINGS_COLOR_CARD)) {
            ++count;
        }
        if (this.isSearchResultMatch(SEARCH_SETTINGS_LANGUAGE_CARD)) {
            ++count;
        }
        if (this.isSearchResultMatch(SEARCH_SETTINGS_PANEL_THEME_CARD)) {
            ++count;
        }
        if (this.isSearchResultMatch(SEARCH_SETTINGS_SCROLL_SPEED_CARD)) {
            ++count;
        }
        return count;
    }

    /**
     * Position of target among matching results: matching toggles first, then settings cards in
     * index order 8 to 11. If only hotbar and scroll speed match, hotbar is slot 0 and scroll
     * speed slot 1, both in the first row of two columns. A target that does not match falls to
     * slot 0.
     */
    private int searchDisplayIndex(int target) {
        int index = 0;
        for (int i = 0; i < 2; ++i) {
            if (!this.isSearchResultMatch(i)) continue;
            if (i == target) {
                return index;
            }
            ++index;
        }
        // Settings cards use indices 8 to 11
        for (int i = SEARCH_SETTINGS_LANGUAGE_CARD; i <= SEARCH_SETTINGS_COLOR_CARD; ++i) {
            if (!this.isSearchResultMatch(i)) continue;
            if (i == target) {
                return index;
            }
            ++index;
        }
        return 0;
    }

    /**
     * Matches on the card title or its current on/off text, so searching for the translated 'on'
     * word lists the enabled toggles.
     */
    private boolean isConfigCardSearchMatch(int index) {
        if (!this.searchActive()) {
            return true;
        }
        if (index == INVENTORY_CARD) {
            return this.matchesSearch(this.tr("inventory"), this.toggleText(RarityGuiSettings.inventoryEnabled));
        }
        if (index == HOTBAR_CARD) {
            return this.matchesSearch(this.tr("hotbar"), this.toggleText(RarityGuiSettings.hotbarEnabled));
        }
        return false;
    }

    private boolean isSettingsCardSearchMatch(int index) {
        if (!this.searchActive()) {
            return true;
        }
        return switch (index) {
            case SEARCH_SETTINGS_LANGUAGE_CARD -> this.matchesSearch(this.tr("settings.language"), this.languageName());
            case SEARCH_SETTINGS_SCROLL_SPEED_CARD -> this.matchesSearch(this.tr("settings.scroll_speed"), String.valueOf(RarityGuiSettings.scrollSpeed));
            case SEARCH_SETTINGS_PANEL_THEME_CARD -> this.matchesSearch(this.tr("settings.panel_theme"), this.panelThemeName());
            case SEARCH_SETTINGS_COLOR_CARD -> this.matchesSearch(this.tr("settings.panel_color"), this.panelColorName());
            default -> false;
        };
    }

    private boolean isSearchResultMatch(int index) {
        if (index >= SEARCH_SETTINGS_LANGUAGE_CARD && index <= SEARCH_SETTINGS_COLOR_CARD) {
            return this.isSettingsCardSearchMatch(index);
        }
        return this.isConfigCardSearchMatch(index);
    }

    /**
     * A value matches when its normalised form contains the normalised query.
     */
    private boolean matchesSearch(String ... values) {
        String needle = normalizeSearch(this.functionSearch);
        for (String value : values) {
            if (!normalizeSearch(value).contains(needle)) continue;
            return true;
        }
        return false;
    }

    // Maps small-capital letters to plain ASCII and strips diacritics so searches ignore styling
    private static String normalizeSearch(String input) {
        // Lower-casing comes before the replacements. Underscores become spaces, so keys such as
        // NEW_RARITY_1 match 'new rarity'.
        String normalized = (input == null ? "" : input).toLowerCase(Locale.ROOT).replace('\u1d00', 'a').replace('\u0299', 'b').replace('\u1d04', 'c').replace('\u1d05', 'd').replace('\u1d07', 'e').replace('\ua731', 's').replace('\u0262', 'g').replace('\u029c', 'h').replace('\u026a', 'i').replace('\u1d0a', 'j').replace('\u1d0b', 'k').replace('\u029f', 'l').replace('\u1d0d', 'm').replace('\u0274', 'n').replace('\u1d0f', 'o').replace('\u1d18', 'p').replace('\u0280', 'r').replace('\u1d1b', 't').replace('\u1d1c', 'u').replace('\u1d20', 'v').replace('\u1d21', 'w').replace('\u028f', 'y').replace('\u1d22', 'z').replace('\u0237', 'j').replace('\u0142', 'l').replace('_', ' ');
        // NFD splits accented letters into a base letter plus combining marks, and removing \p{M}
        // drops the marks, so 'é' is found by 'e'.
        return Normalizer.normalize(normalized, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    /**
     * The content height: the item editor panel plus 24, the rarity editor's fixed 248 (224 plus
     * 24), the list rows below a page search, or the card grid. Seven rarities in one column give
     * 7*26 + 6*8 = 230 pixels, plus the offset of the list below the content top.
     */
    private int contentTotalHeight() {
        if (this.editingItem != null) {
            return Math.max(this.contentViewportHeight(), this.itemEditorHeight() + 24);
        }
        if (this.editingRarityName != null) {
            return Math.max(this.contentViewportHeight(), 248);
        }
        if ((this.itemsSelected || this.raritiesSelected) && !this.searchActive()) {
            int count = this.itemsSelected ? this.filteredItems().size() : this.filteredRarities().size();
            int rows = (count + this.pageColumns() - 1) / this.pageColumns();
            return this.pageListTop() - this.contentTop() + rows * this.pageTileHeight() + Math.max(0, rows - 1) * this.cardGap();
        }
        int rows = (this.totalCards() + this.columns() - 1) / this.columns();
        int gap = this.cardGap();
        return rows * this.cardHeight() + Math.max(0, rows - 1) * gap;
    }

    private int maxContentScroll() {
        return Math.max(0, this.contentTotalHeight() - this.contentViewportHeight());
    }

    private void clampContentScroll() {
        this.state.contentScroll = Math.max(0, Math.min(this.maxContentScroll(), this.state.contentScroll));
    }

    /**
     * Sets the target and the animated value together, so the jump happens without easing.
     */
    private void resetContentScroll() {
        this.state.contentScroll = 0;
        this.state.contentScrollAnimated = 0.0f;
    }

    private void saveEditorScroll() {
        this.editorReturnScroll = this.state.contentScroll;
        this.editorReturnScrollAnimated = this.state.contentScrollAnimated;
        this.editorReturnScrollSaved = true;
    }

    /**
     * Clamped afterwards, because the list may have shrunk while the editor was open.
     */
    private void restoreEditorScroll() {
        if (!this.editorReturnScrollSaved) {
            return;
        }
        this.state.contentScroll = this.editorReturnScroll;
        this.state.contentScrollAnimated = this.editorReturnScrollAnimated;
        this.editorReturnScrollSaved = false;
        this.clampContentScroll();
    }

    /**
     * The eased offset, clamped to the current range, which may have shrunk since the target was
     * set.
     */
    private float contentScroll() {
        return clamp(this.state.contentScrollAnimated, 0.0f, this.maxContentScroll());
    }

    /**
     * Eases toward the target by a frame-rate-aware factor and snaps once within 0.05 pixels, so
     * it settles on the exact value.
     */
    private void animateContentScroll(float delta) {
        float target = this.state.contentScroll;
        float factor = smoothScrollFactor(delta);
        this.state.contentScrollAnimated += (target - this.state.contentScrollAnimated) * factor;
        if (Math.abs(target - this.state.contentScrollAnimated) < 0.05f) {
            this.state.contentScrollAnimated = target;
        }
    }

    private float sidebarScroll() {
        return clamp(this.state.sidebarScrollAnimated, 0.0f, this.maxSidebarScroll());
    }

    private void animateSidebarScroll(float delta) {
        float target = this.state.sidebarScroll;
        float factor = smoothScrollFactor(delta);
        this.state.sidebarScrollAnimated += (target - this.state.sidebarScrollAnimated) * factor;
        if (Math.abs(target - this.state.sidebarScrollAnimated) < 0.05f) {
            this.state.sidebarScrollAnimated = target;
        }
    }

    private float profileScroll() {
        return clamp(this.state.profileScrollAnimated, 0.0f, this.maxProfileScroll());
    }

    private void animateProfileScroll(float delta) {
        float target = this.state.profileScroll;
        float factor = smoothScrollFactor(delta);
        this.state.profileScrollAnimated += (target - this.state.profileScrollAnimated) * factor;
        if (Math.abs(target - this.state.profileScrollAnimated) < 0.05f) {
            this.state.profileScrollAnimated = target;
        }
    }

    private void animateScrollSpeed(float delta) {
        float target = Math.max(1, Math.min(10, RarityGuiSettings.scrollSpeed));
        float factor = smoothScrollFactor(delta);
        this.scrollSpeedAnimated += (target - this.scrollSpeedAnimated) * factor;
        if (Math.abs(target - this.scrollSpeedAnimated) < 0.05f) {
            this.scrollSpeedAnimated = target;
        }
    }

    /**
     * Computes 1 - e^(-0.16*delta). At a delta of 1 this covers about 0.148 of the remaining
     * distance each frame, and longer frames cover more, so easing speed does not depend on frame
     * rate.
     */
    private static float smoothScrollFactor(float delta) {
        return clamp(1.0f - (float)Math.exp(-Math.max(0.0f, delta) * 0.16f), 0.0f, 1.0f);
    }

    private int contentScrollbarThumbHeight(int trackHeight) {
        int total = this.contentTotalHeight();
        return Math.max(18, Math.round(trackHeight * (this.contentViewportHeight() / (float) Math.max(1, total))));
    }

    /**
     * The hit area is the window's right 10 pixels between content top and bottom, wider than the
     * 2-pixel track. A press on the thumb grabs it; a press on the track jumps there and starts a
     * drag.
     */
    private boolean handleContentScrollbarClick(double mouseX, double mouseY) {
        int max = this.maxContentScroll();
        if (max <= 0 || mouseX < this.windowX() + this.windowWidth() - 11 || mouseX > this.windowX() + this.windowWidth() - 1 || mouseY < this.contentTop() || mouseY > this.contentBottom()) {
            return false;
        }
        int trackY = this.contentScrollbarTrackY();
        int trackHeight = this.contentScrollbarTrackHeight();
        int thumb = this.contentScrollbarThumbHeight(trackHeight);
        int available = Math.max(1, trackHeight - thumb);
        int thumbY = trackY + Math.round(available * (this.contentScroll() / max));
        if (mouseY >= thumbY && mouseY <= thumbY + thumb) {
            this.draggedScrollbar = ScrollbarTarget.CONTENT;
            // The grab offset keeps the thumb still under the pointer during the drag, instead of
            // snapping its top to the cursor.
            this.scrollbarDragOffset = (int)mouseY - thumbY;
            return true;
        }
        // Clicking the track centres the thumb on the cursor
        float normalized = clamp((float) (mouseY - trackY - thumb / 2.0f) / available, 0.0f, 1.0f);
        this.state.contentScroll = Math.round(normalized * max);
        this.draggedScrollbar = ScrollbarTarget.CONTENT;
        this.scrollbarDragOffset = thumb / 2;
        return true;
    }

    /**
     * Reverses the thumb placement: normalized = (mouseY - trackY - offset) / free travel, scaled
     * to max scroll. With 100 pixels of travel and a 300 maximum, a thumb top 40 pixels down the
     * track gives 0.4*300 = 120.
     */
    private boolean dragContentScrollbar(double mouseY) {
        int max = this.maxContentScroll();
        int trackY = this.contentScrollbarTrackY();
        int trackHeight = this.contentScrollbarTrackHeight();
        int available = Math.max(1, trackHeight - this.contentScrollbarThumbHeight(trackHeight));
        float normalized = clamp((float) (mouseY - trackY - this.scrollbarDragOffset) / available, 0.0f, 1.0f);
        this.state.contentScroll = Math.round(normalized * max);
        this.clampContentScroll();
        return true;
    }

    /**
     * Both a thumb press, which keeps its offset, and a track press, which centres the thumb on
     * the pointer, go through the same formula and start a drag.
     */
    private boolean handleSidebarScrollbarClick(double mouseX, double mouseY) {
        int max = this.maxSidebarScroll();
        int top = this.sidebarNavigationTop() + 2;
        int trackHeight = Math.max(8, this.sidebarNavigationBottom() - 2 - top);
        if (max <= 0 || mouseX < this.windowX() + this.sidebarWidth() - 11 || mouseX > this.windowX() + this.sidebarWidth() - 1 || mouseY < top || mouseY > top + trackHeight) {
            return false;
        }
        int thumb = this.sidebarScrollbarThumbHeight(trackHeight);
        int available = Math.max(1, trackHeight - thumb);
        int thumbY = top + Math.round(available * (this.sidebarScroll() / max));
        this.scrollbarDragOffset = mouseY >= thumbY && mouseY <= thumbY + thumb ? (int) mouseY - thumbY : thumb / 2;
        float normalized = clamp((float) (mouseY - top - this.scrollbarDragOffset) / available, 0.0f, 1.0f);
        this.state.sidebarScroll = Math.round(normalized * max);
        this.draggedScrollbar = ScrollbarTarget.SIDEBAR;
        this.clampSidebarScroll();
        return true;
    }

    private boolean dragSidebarScrollbar(double mouseY) {
        int max = this.maxSidebarScroll();
        int top = this.sidebarNavigationTop() + 2;
        int trackHeight = Math.max(8, this.sidebarNavigationBottom() - 2 - top);
        int available = Math.max(1, trackHeight - this.sidebarScrollbarThumbHeight(trackHeight));
        float normalized = clamp((float) (mouseY - top - this.scrollbarDragOffset) / available, 0.0f, 1.0f);
        this.state.sidebarScroll = Math.round(normalized * max);
        this.clampSidebarScroll();
        return true;
    }

    /**
     * Active only on the profiles page without a search. The hit area spans 4 pixels left to 6
     * pixels right of the track.
     */
    private boolean handleProfileScrollbarClick(double mouseX, double mouseY) {
        if (!this.profilesSelected || this.searchActive()) {
            return false;
        }
        CardBounds list = new CardBounds(this.contentX(), this.contentTop(), this.contentWidth(), this.contentViewportHeight());
        int max = this.maxProfileScroll();
        int trackX = list.x() + list.width() - 5;
        int trackY = this.profileListTop(list);
        int trackHeight = list.y() + list.height() - trackY - 2;
        if (max <= 0 || mouseX < trackX - 4 || mouseX > trackX + 6 || mouseY < trackY || mouseY > trackY + trackHeight) {
            return false;
        }
        int thumb = this.profileScrollbarThumbHeight(trackHeight);
        int available = Math.max(1, trackHeight - thumb);
        int thumbY = trackY + Math.round(available * (this.profileScroll() / max));
        this.scrollbarDragOffset = mouseY >= thumbY && mouseY <= thumbY + thumb ? (int) mouseY - thumbY : thumb / 2;
        float normalized = clamp((float) (mouseY - trackY - this.scrollbarDragOffset) / available, 0.0f, 1.0f);
        this.state.profileScroll = Math.round(normalized * max);
        this.draggedScrollbar = ScrollbarTarget.PROFILE;
        this.clampProfileScroll();
        return true;
    }

    private boolean dragProfileScrollbar(double mouseY) {
        CardBounds list = new CardBounds(this.contentX(), this.contentTop(), this.contentWidth(), this.contentViewportHeight());
        int trackY = this.profileListTop(list);
        int trackHeight = list.y() + list.height() - trackY - 2;
        int available = Math.max(1, trackHeight - this.profileScrollbarThumbHeight(trackHeight));
        float normalized = clamp((float) (mouseY - trackY - this.scrollbarDragOffset) / available, 0.0f, 1.0f);
        this.state.profileScroll = Math.round(normalized * this.maxProfileScroll());
        this.clampProfileScroll();
        return true;
    }
    /**
     * A sidebar row is 18 tall, and rows step 21 apart: the row plus a 3-pixel gap.
     */
    private static final int SIDEBAR_ROW_HEIGHT = 18;
    private static final int SIDEBAR_ITEM_STEP = 21;
    private static final int CONFIG_SIDEBAR_ITEM_GAP = 3;

    /**
     * Resets content and profile scroll whenever the column count or viewport height changes, for
     * example after a window resize, because old offsets would point at other rows. The sidebar's
     * eased offset is snapped to its target so it does not animate after the change.
     */
    private void syncContentViewport() {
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

    /**
     * One pixel under the search divider.
     */
    private int sidebarNavigationTop() {
        return this.sidebarSearchY()
                + this.guiInt("sidebar", "searchDividerY", 22) + 1;
    }

    /**
     * Sits 38 pixels above the window bottom, leaving room for the author block.
     */
    private int sidebarAuthorDividerY() {
        return this.windowY() + this.windowHeight() - 38;
    }

    private int sidebarNavigationBottom() {
        return sidebarAuthorDividerY();
    }

    private int sidebarContentBottom() {
        return sidebarAuthorDividerY() - 3;
    }

    /**
     * Settings is the last row, so the content runs to its bottom edge. The maximum scroll is how
     * far that edge sticks out past sidebarContentBottom.
     */
    private int maxSidebarScroll() {
        int lastNavY = this.settingsNavY();
        int contentHeight = lastNavY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT;
        return Math.max(0, contentHeight - sidebarContentBottom());
    }

    private void clampSidebarScroll() {
        state.sidebarScroll = Math.max(0, Math.min(this.maxSidebarScroll(), state.sidebarScroll));
    }

    /**
     * Rows are 21 apart and the last one is 18 tall, so the list ends n*21 - 3 pixels below its
     * top; ten profiles end 207 pixels down. The maximum scroll is how far that end passes the
     * content bottom.
     */
    private int maxProfileScroll() {
        List<String> profiles = this.configEntries();
        if (profiles.isEmpty()) {
            return 0;
        }

        CardBounds area = new CardBounds(this.contentX(), this.contentTop(), this.contentWidth(), this.contentViewportHeight());
        int listStart = this.profileListTop(area);
        int listBottom = listStart + profiles.size() * 21 - 3;
        return Math.max(0, listBottom - this.contentBottom());
    }

    /**
     * Computes track*track/(track+max), with a minimum of 18. A 150-pixel track with 50 pixels of
     * scroll gives round(150*150/200) = 113.
     */
    private int profileScrollbarThumbHeight(int trackHeight) {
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

    /**
     * Centres the 20-pixel block of section label and name between the divider and the sidebar's
     * inner bottom. The divider is 38 above the window bottom, which leaves 35 pixels, so the
     * block starts 1 + (35-20)/2 = 8 below the divider.
     */
    private int centeredAuthorY(int authorDividerY) {
        int sidebarBottom = this.windowY() + this.windowHeight() - 2;
        return authorDividerY + 1 + Math.max(0, (sidebarBottom - authorDividerY - 1 - 20) / 2);
    }

    /**
     * True when any part of the element lies between the navigation top and sidebarContentBottom.
     */
    private boolean isSidebarElementVisible(int y, int height) {
        int top = sidebarNavigationTop();
        int bottom = sidebarContentBottom();
        return y + height > top && y < bottom;
    }

    private void drawSidebarScrollbar(int x, int width, int bottom) {
        int maxScroll = maxSidebarScroll();
        if (maxScroll <= 0) {
            return;
        }

        int trackY = sidebarNavigationTop() + 2;
        int trackHeight = Math.max(8, sidebarNavigationBottom() - 2 - trackY);
        int thumbHeight = sidebarScrollbarThumbHeight(trackHeight);
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (sidebarScroll() / maxScroll));
        int trackX = x + width - 5;
        host.fill(trackX, trackY, trackX + 2, trackY + trackHeight, this.trackColor());
        host.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, this.lineColor(0xFF777782));
    }

    /**
     * Computes track*track/(track+max), with a minimum of 12.
     */
    private int sidebarScrollbarThumbHeight(int trackHeight) {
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
     * Key for per-card gui layout and text offsets. Indices 8 to 11 are checked first since no
     * page uses them. Otherwise the key depends on the page: index 0 is the language card on
     * settings, the open command on commands, and the inventory toggle elsewhere.
     */
    private String cardKey(int index) {
        if (index == SEARCH_SETTINGS_COLOR_CARD) {
            return "settingsColor";
        }
        if (index == SEARCH_SETTINGS_LANGUAGE_CARD) {
            return "settingsLanguage";
        }
        if (index == SEARCH_SETTINGS_PANEL_THEME_CARD) {
            return "settingsPanelTheme";
        }
        if (index == SEARCH_SETTINGS_SCROLL_SPEED_CARD) {
            return "settingsScrollSpeed";
        }
        if (settingsSelected) {
            return switch (index) {
                case SETTINGS_LANGUAGE_CARD -> "settingsLanguage";
                case SETTINGS_SCROLL_SPEED_CARD -> "settingsScrollSpeed";
                case SETTINGS_PANEL_THEME_CARD -> "settingsPanelTheme";
                case SETTINGS_COLOR_CARD -> "settingsColor";
                default -> "settingsColor";
            };
        }
        if (commandsSelected) {
            return index == COMMAND_OPEN_CARD ? "commandOpen" : "commandReload";
        }
        return switch (index) {
            case INVENTORY_CARD -> "type";
            case HOTBAR_CARD -> "color";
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

    /**
     * Focus goes to whichever page search is showing, and the sidebar search and profile input
     * lose focus, so keys reach only one box.
     */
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

    /**
     * Every click inside the sidebar column is consumed. A click on the search row focuses it, one
     * outside the navigation band only drops that focus, and one inside it selects the section
     * whose 18-pixel band holds the pointer. Each band starts 3 pixels above the row's nav y.
     */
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

        // selectSection takes commands, settings, profiles, items and rarities in that order; all
        // false selects the main page.
        if (mouseY >= configY - CONFIG_SIDEBAR_ITEM_GAP && mouseY <= configY - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT) {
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

        functionSearchFocused = false;
        itemSearchFocused = false;
        raritySearchFocused = false;
        return true;
    }

    /**
     * Moving to a different section resets scroll and closes any editor, while reselecting the
     * current one keeps them. Either way every search is cleared, dropdowns are closed and buttons
     * are placed without fading.
     */
    private void selectSection(boolean commands, boolean settings, boolean profiles, boolean items, boolean rarities) {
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

    /**
     * Defaults to 29 pixels below the search row top.
     */
    private int configNavY() {
        return this.windowY() + this.guiInt("sidebar", "configY", this.sidebarSearchY() - this.windowY() + 29);
    }
    private int commandsNavY() {
        return this.windowY() + this.guiInt("sidebar", "commandsY", this.configNavY() - this.windowY() + SIDEBAR_ITEM_STEP);
    }
    /**
     * Both are fixed steps below the config row and do not read any gui setting.
     */
    private int itemsNavY() {
        return this.configNavY() + SIDEBAR_ITEM_STEP * 2;
    }
    private int raritiesNavY() {
        return this.configNavY() + SIDEBAR_ITEM_STEP;
    }
    /**
     * When the lower rows fit, they are anchored to the bottom of the navigation band instead of
     * following commands. Settings then ends at sidebarContentBottom and profiles sits one row
     * above it.
     */
    private int profilesNavY() {
        int naturalY = naturalProfilesNavY();
        if (!sidebarLowerBlockFits()) {
            return naturalY;
        }

        int settingsAnchorY = sidebarContentBottom() - SIDEBAR_ROW_HEIGHT + CONFIG_SIDEBAR_ITEM_GAP;
        return settingsAnchorY - SIDEBAR_ROW_HEIGHT - CONFIG_SIDEBAR_ITEM_GAP;
    }
    private int settingsNavY() {
        if (!sidebarLowerBlockFits()) {
            return naturalSettingsNavY();
        }

        return sidebarContentBottom() - SIDEBAR_ROW_HEIGHT + CONFIG_SIDEBAR_ITEM_GAP;
    }

    /**
     * The row right after commands: the commands row bottom, a 4-pixel separator gap, then 7
     * pixels for the divider drawn above profiles.
     */
    private int naturalProfilesNavY() {
        int commandRowBottom = commandsNavY() - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT;
        int separatorY = commandRowBottom + SIDEBAR_SEPARATOR_GAP;
        return separatorY + 7;
    }
    private int naturalSettingsNavY() {
        return naturalProfilesNavY() + SIDEBAR_ROW_HEIGHT + CONFIG_SIDEBAR_ITEM_GAP;
    }
    /**
     * True when settings at its natural position ends inside the navigation band.
     */
    private boolean sidebarLowerBlockFits() {
        return naturalSettingsNavY() - CONFIG_SIDEBAR_ITEM_GAP + SIDEBAR_ROW_HEIGHT <= sidebarContentBottom();
    }

    /**
     * A typed character goes to the first active target: rarity editor, item editor, page search,
     * sidebar search, then profile name. In an editor every printable character is consumed even
     * when the focused field rejects it. A pending select-all empties the field before the
     * character is added.
     */
    public boolean charTyped(int codepoint) {
        if (editingRarityName != null && !Character.isISOControl(codepoint)) {
            String text = new String(Character.toChars(codepoint));
            clearSelectedEditorText();
            // Limits: the name takes up to 32 chars, and priority up to 10 with '-' allowed only
            // as the first. Colours take up to 7 chars of '#' or hex digits, upper-cased.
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

        // Material and name take up to 64 chars each and custom model data up to 12 digits.
        if (editingItem != null && !Character.isISOControl(codepoint)) {
            String text = new String(Character.toChars(codepoint));
            clearSelectedEditorText();
            if (itemEditorField == 0 && editorMaterial.length() < 64) {
                editorMaterial += text;
            } else if (itemEditorField == 1 && editorName.length() < 64) {
                editorName += text;
            } else if (itemEditorField == 2 && editorCustomModelData.length() < 12 && Character.isDigit(codepoint)) {
                editorCustomModelData += text;
            } else if (itemEditorField >= ITEM_ENCHANT_FIELD_BASE && itemEditorField < ITEM_ENCHANT_FIELD_BASE + editorEnchantments.size()
                    && editorEnchantLevels.get(itemEditorField - ITEM_ENCHANT_FIELD_BASE).length() < 3
                    && Character.isDigit(codepoint)) {
                // Levels take up to 3 digits and are re-sanitised, so typing '9' after '99' gives
                // '256'.
                int index = itemEditorField - ITEM_ENCHANT_FIELD_BASE;
                editorEnchantLevels.set(index, sanitizeEnchantmentLevel(editorEnchantLevels.get(index) + text));
            }
            return true;
        }

        // Reached when neither page search has focus, or when the code point is a control
        // character, which page searches never take.
        if (!itemSearchFocused && !raritySearchFocused || Character.isISOControl(codepoint)) {
            if (functionSearchFocused && !Character.isISOControl(codepoint)) {
                // Capped at 48 chars. Each edit resets scroll and places buttons at once because
                // the result set changes.
                if (functionSearch.length() < 48) functionSearch += new String(Character.toChars(codepoint));
                resetContentScroll();
                updateButtonVisibilities(true);
                return true;
            }
            // Profile names take letters, digits, whitespace, '_', '-' and '.', up to 48 chars.
            if (profilesSelected && profileNameFocused && (Character.isLetterOrDigit(codepoint) || Character.isWhitespace(codepoint) || codepoint == '_' || codepoint == '-' || codepoint == '.')) {
                if (profileName.length() < 48) profileName += new String(Character.toChars(codepoint));
                return true;
            }
            return false;
        }

        // Edits to a page search reset scroll and drop the filtered-item cache, since the result
        // list changes.
        String text = new String(Character.toChars(codepoint));
        if (itemSearchFocused && itemSearch.length() < 48) {
            itemSearch += text;
        } else if (raritySearchFocused && raritySearch.length() < 48) {
            raritySearch += text;
        }
        resetContentScroll();
        invalidateItemsCache();
        return true;
    }

    /**
     * Same as the two-argument form with no modifier bits set.
     */
    public boolean keyPressed(int keyCode) {
        return keyPressed(keyCode, 0);
    }

    /**
     * Keys follow the same order as charTyped, and an open editor consumes every key. Bit 2 of
     * modifiers marks control. With it, key 65 selects the whole field, 67 copies it and 86 pastes
     * over it. Key 259 removes the last code point, or the whole field after a select-all, and 256
     * closes the editor without saving.
     */
    public boolean keyPressed(int keyCode, int modifiers) {
        boolean controlDown = (modifiers & 2) != 0;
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
            // The rarity selector, field 3, has no text to select.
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
                    editorMaterial = editorMaterial.substring(0, editorMaterial.offsetByCodePoints(editorMaterial.length(), -1));
                } else if (itemEditorField == 1 && !editorName.isEmpty()) {
                    editorName = editorName.substring(0, editorName.offsetByCodePoints(editorName.length(), -1));
                } else if (itemEditorField == 2 && !editorCustomModelData.isEmpty()) {
                    editorCustomModelData = editorCustomModelData.substring(0, editorCustomModelData.offsetByCodePoints(editorCustomModelData.length(), -1));
                } else if (itemEditorField >= ITEM_ENCHANT_FIELD_BASE && itemEditorField < ITEM_ENCHANT_FIELD_BASE + editorEnchantments.size()) {
                    int index = itemEditorField - ITEM_ENCHANT_FIELD_BASE;
                    String level = editorEnchantLevels.get(index);
                    if (!level.isEmpty()) {
                        // Levels hold only digits, so removing one char removes one code point.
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

        if (!itemSearchFocused && !raritySearchFocused) {
            if (functionSearchFocused) {
                if (keyCode == 259 && !functionSearch.isEmpty()) {
                    functionSearch = functionSearch.substring(0, functionSearch.offsetByCodePoints(functionSearch.length(), -1));
                    resetContentScroll();
                    updateButtonVisibilities(true); return true;
                }
                if (keyCode == 256) { functionSearch = ""; functionSearchFocused = false; updateButtonVisibilities(true); return true; }
                // Keys 257 and 335 count as handled while a box has focus; other keys are left for
                // the host.
                return keyCode == 257 || keyCode == 335;
            }
            if (profilesSelected && profileNameFocused) {
                if (keyCode == 259 && !profileName.isEmpty()) { profileName = profileName.substring(0, profileName.offsetByCodePoints(profileName.length(), -1)); return true; }
                return keyCode == 257 || keyCode == 335;
            }
            return false;
        }

        // Backspace on a page search also resets scroll and drops the item cache, as typing does.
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
        // Key 256 empties and unfocuses the focused page search and consumes the key.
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
            case 3 -> editorRarity;
            default -> itemEditorField >= ITEM_ENCHANT_FIELD_BASE && itemEditorField < ITEM_ENCHANT_FIELD_BASE + editorEnchantments.size()
                    ? editorEnchantLevels.get(itemEditorField - ITEM_ENCHANT_FIELD_BASE)
                    : "";
        };
    }

    /**
     * A paste replaces the whole focused field with cleaned clipboard text; it does not insert at
     * a cursor.
     */
    private void pasteRarityEditorValue() {
        String value = clipboardText();
        if (rarityEditorField == 0) rarityEditorName = sanitizeName(value, 32);
        else if (rarityEditorField == 1) rarityEditorPriority = sanitizeInteger(value, 10);
        else if (rarityEditorField >= 2 && rarityEditorField <= 4) rarityEditorColors.set(rarityEditorField - 2, sanitizeHex(value));
        editorTextSelected = false;
    }

    private void pasteItemEditorValue() {
        String value = clipboardText();
        if (itemEditorField == 0) editorMaterial = sanitizeText(value, 64);
        else if (itemEditorField == 1) editorName = sanitizeText(value, 64);
        else if (itemEditorField == 2) editorCustomModelData = sanitizeInteger(value, 12);
        else if (itemEditorField >= ITEM_ENCHANT_FIELD_BASE && itemEditorField < ITEM_ENCHANT_FIELD_BASE + editorEnchantments.size()) editorEnchantLevels.set(itemEditorField - ITEM_ENCHANT_FIELD_BASE, sanitizeEnchantmentLevel(value));
        editorTextSelected = false;
    }

    private static String sanitizeName(String value, int maxLength) {
        return sanitizeText(value, maxLength);
    }

    /**
     * Does nothing unless select-all is pending. Otherwise it empties only the focused field of
     * the open editor.
     */
    private void clearSelectedEditorText() {
        if (!editorTextSelected) return;
        if (editingRarityName != null) {
            if (rarityEditorField == 0) rarityEditorName = "";
            else if (rarityEditorField == 1) rarityEditorPriority = "";
            else if (rarityEditorField >= 2 && rarityEditorField <= 4) rarityEditorColors.set(rarityEditorField - 2, "");
        } else if (editingItem != null) {
            if (itemEditorField == 0) editorMaterial = "";
            else if (itemEditorField == 1) editorName = "";
            else if (itemEditorField == 2) editorCustomModelData = "";
            else if (itemEditorField >= ITEM_ENCHANT_FIELD_BASE && itemEditorField < ITEM_ENCHANT_FIELD_BASE + editorEnchantments.size()) editorEnchantLevels.set(itemEditorField - ITEM_ENCHANT_FIELD_BASE, "");
        }
        editorTextSelected = false;
    }

    /**
     * Keeps a leading minus and every digit found anywhere in the text, capped at maxLength
     * including the sign. ' -12a34 ' with a limit of 4 gives '-123'.
     */
    private static String sanitizeInteger(String value, int maxLength) {
        String trimmed = value == null ? "" : value.trim();
        String sign = trimmed.startsWith("-") ? "-" : "";
        String digits = trimmed.replaceAll("[^0-9]", "");
        return sign + digits.substring(0, Math.min(maxLength - sign.length(), digits.length()));
    }

    /**
     * Keeps '#' and hex digits, upper-cased. '#1a2b3c4d' becomes '#1A2B3C', cut to 7 chars with
     * the '#'. Text without a leading '#' is cut to 6 chars, so 'zz1a2b3c4' becomes '1A2B3C'.
     */
    private static String sanitizeHex(String value) {
        String hex = value == null ? "" : value.trim().replaceAll("[^#0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        if (hex.startsWith("#")) return hex.substring(0, Math.min(7, hex.length()));
        return hex.length() > 6 ? hex.substring(0, 6) : hex;
    }

    /**
     * Turns carriage returns, newlines and tabs into spaces, trims, then cuts to maxLength.
     */
    private static String sanitizeText(String value, int maxLength) {
        String clean = value == null ? "" : value.replaceAll("[\\r\\n\\t]", " ").trim();
        return clean.substring(0, Math.min(maxLength, clean.length()));
    }

    /**
     * Any failure, such as a headless AWT environment, is ignored, so the shortcut just does
     * nothing.
     */
    private static void copyToClipboard(String value) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns an empty string when the clipboard holds no text or cannot be read.
     */
    private static String clipboardText() {
        try {
            Object value = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            return value instanceof String text ? text : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Uses drawProfilesPage's layout. The input takes focus, and save stores the typed name with a
     * saved, overwritten or failed toast. In the list, the restore button and the row body both
     * load the profile. Bundled configs load through host.applyConfig and saved profiles through
     * RarityGuiSettings.restoreProfile plus a host reload; delete works only on saved profiles.
     */
    private boolean handleProfilesClick(double mouseX, double mouseY) {
        CardBounds area = new CardBounds(contentX(), contentTop(), contentWidth(), contentViewportHeight());
        int inputY = profileInputY();
        int saveWidth = profileSaveWidth();
        int inputRight = area.x + Math.max(80, area.width - saveWidth - 10);
        int saveX = inputRight + 10;
        int saveY = inputY + 1;
        if (mouseY >= inputY && mouseY <= inputY + 18 && mouseX >= area.x && mouseX <= inputRight) {
            profileNameFocused = true;
            return true;
        }
        if (isInside(saveX, saveY, saveWidth, BUTTON_HEIGHT, mouseX, mouseY) && !profileName.trim().isEmpty()) {
            boolean overwritten = RarityGuiSettings.profileExists(profileName);
            if (RarityGuiSettings.saveProfile(profileName)) showToast(tr(overwritten ? "profiles.overwritten" : "profiles.saved"), profileName);
            else showToast(tr("profiles.save_failed"), profileName);
            profileNameFocused = false;
            return true;
        }
        int rowY = profileListTop(area) - Math.round(profileScroll());
        for (String profile : configEntries()) {
            // Rows above the list top still advance the pitch, so the hit rows line up with the
            // drawn ones.
            if (rowY + 18 < profileListTop(area)) { rowY += 21; continue; }
            if (rowY > area.y + area.height) break;
            int restoreX = profileFirstActionX(area);
            int deleteX = restoreX + 21;
            boolean bundled = isBundledConfig(profile);
            if (isInside(restoreX, rowY + 1, 15, 15, mouseX, mouseY)) {
                if (bundled) {
                    host.applyConfig(profile);
                    refreshRarityCache();
                } else {
                    // A failed restore consumes the click without a toast or cache refresh.
                    if (!RarityGuiSettings.restoreProfile(profile)) return true;
                    refreshRarityCache(); host.reloadConfig();
                }
                showToast(tr("profiles.restored"), profile);
                return true;
            }
            if (isInside(deleteX, rowY + 1, 15, 15, mouseX, mouseY)) {
                if (!bundled && RarityGuiSettings.deleteProfile(profile)) showToast(tr("profiles.deleted"), profile);
                return true;
            }
            if (mouseY >= rowY && mouseY < rowY + 18 && mouseX >= area.x && mouseX < restoreX - 2) {
                if (bundled) {
                    host.applyConfig(profile);
                    refreshRarityCache();
                } else {
                    if (!RarityGuiSettings.restoreProfile(profile)) return true;
                    refreshRarityCache(); host.reloadConfig();
                }
                showToast(tr("profiles.restored"), profile);
                profileNameFocused = false;
                return true;
            }
            rowY += 21;
        }
        profileNameFocused = false;
        return true;
    }

    /**
     * The tile index is the item's position in filteredItems, the same one drawItemsPage uses.
     */
    private boolean handleItemsClick(double mouseX, double mouseY) {
        if (editingItem != null) return handleItemEditorClick(mouseX, mouseY);
        // Tiles are clipped to the list, so a click outside it reaches none of them.
        if (mouseY < pageListTop() || !isInsideContent(mouseX, mouseY)) return false;
        List<ConfiguredItemCatalog.ConfiguredItem> visibleItems = filteredItems();
        for (int index = 0; index < visibleItems.size(); index++) {
            CardBounds card = pageTileBounds(index);
            if (!isCardVisible(card)) continue;
            int actionY = card.y + (card.height - BUTTON_HEIGHT + 1) / 2;
            int actionWidth = pageActionWidth(card);
            int deleteX = card.x + card.width - actionWidth - 8;
            int editX = deleteX - actionWidth - 4;
            if (isInside(editX, actionY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) { openItemEditor(visibleItems.get(index)); return true; }
            if (isInside(deleteX, actionY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) { removeItem(visibleItems.get(index)); return true; }
        }
        return false;
    }

    /**
     * Tests the same rectangles drawItemEditor draws: three text fields 36 apart from +18, the
     * rarity selector at +126, then level fields. The save and cancel tested here sit 10 pixels
     * above the panel bottom. A click anywhere else drops focus and is consumed.
     */
    private boolean handleItemEditorClick(double mouseX, double mouseY) {
        int width = Math.min(300, contentWidth() - 16);
        int x = contentX() + (contentWidth() - width) / 2;
        int height = itemEditorHeight();
        int y = editorY(height);
        int fieldWidth = width - 46;
        for (int field = 0; field < 3; field++) {
            if (isInside(x + 10, y + 18 + field * 36, fieldWidth, 18, mouseX, mouseY)) {
                itemEditorField = field; editorTextSelected = false; return true;
            }
        }
        if (isInside(x + 10, y + 126, fieldWidth, 18, mouseX, mouseY)) {
            List<String> rarityNames = rarityNames();
            if (!rarityNames.isEmpty()) {
                // A rarity not in the list counts as index 0. With [EPIC, RARE, COMMON] and COMMON
                // chosen, a right-half click gives floorMod(3, 3) = 0, EPIC.
                int current = Math.max(0, rarityNames.indexOf(editorRarity));
                int next = mouseX < x + 10 + fieldWidth / 2 ? current - 1 : current + 1;
                editorRarity = rarityNames.get(Math.floorMod(next, rarityNames.size()));
            }
            itemEditorField = 3; editorTextSelected = false; return true;
        }
        for (int index = 0; index < editorEnchantments.size(); index++) {
            if (isInside(x + width - 72, itemEnchantmentRowY(y, index), 40, 18, mouseX, mouseY)) { itemEditorField = ITEM_ENCHANT_FIELD_BASE + index; editorTextSelected = false; return true; }
        }
        int actionWidth = 74;
        int buttonY = y + height - BUTTON_HEIGHT - 10;
        if (isInside(x + 10, buttonY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) {
            if (isItemEditorValid()) saveItemEditor(); return true;
        }
        if (isInside(x + width - actionWidth - 10, buttonY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) { editingItem = null; restoreEditorScroll(); return true; }
        itemEditorField = -1; editorTextSelected = false; return true;
    }

    private boolean handleRarityEditorClick(double mouseX, double mouseY) {
        int width = Math.min(300, contentWidth() - 16);
        int x = contentX() + (contentWidth() - width) / 2;
        int y = editorY(224);
        int fieldWidth = width - 68;
        if (isInside(x + 10, y + 18, fieldWidth, 18, mouseX, mouseY)) { rarityEditorField = 0; editorTextSelected = false; return true; }
        if (isInside(x + 10, y + 54, fieldWidth, 18, mouseX, mouseY)) { rarityEditorField = 1; editorTextSelected = false; return true; }
        for (int index = 0; index < 3; index++) {
            int fieldY = y + 90 + index * 36;
            // The toggle is tested before the field so its area wins. Removing a colour drops
            // focus; adding one focuses the new slot.
            if (index > 0 && isInside(x + width - 48, fieldY + 1, 16, 16, mouseX, mouseY)) {
                boolean present = !rarityEditorColors.get(index).isBlank();
                rarityEditorColors.set(index, present ? "" : "#FFFFFF"); rarityEditorField = present ? -1 : index + 2; editorTextSelected = false; return true;
            }
            if (isInside(x + 10, fieldY, fieldWidth, 18, mouseX, mouseY)) {
                // An absent optional colour cannot be focused; its '+' toggle must add it first.
                if (index > 0 && rarityEditorColors.get(index).isBlank()) { rarityEditorField = -1; editorTextSelected = false; return true; }
                rarityEditorField = index + 2; editorTextSelected = false; return true;
            }
        }
        int actionWidth = 74;
        int buttonY = y + 224 - BUTTON_HEIGHT - 10;
        if (isInside(x + 10, buttonY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) {
            if (isRarityEditorValid()) saveRarityEditor();
            return true;
        }
        if (isInside(x + width - actionWidth - 10, buttonY, actionWidth, BUTTON_HEIGHT, mouseX, mouseY)) { editingRarityName = null; restoreEditorScroll(); return true; }
        rarityEditorField = -1; editorTextSelected = false;
        return true;
    }

    /** Открывает редактор редкости. Пустое исходное имя означает создание. */
    private void openRarityEditor(String originalName, String name, List<String> colors) {
        // The list scroll is saved and reset so the editor opens at the top, and the panel
        // animation restarts from 0.
        saveEditorScroll();
        resetContentScroll();
        pageEditorAnimation = 0F;
        editingRarityName = originalName == null ? "" : originalName;
        rarityEditorName = name;
        // Priority is read from the stored rarity under the key being edited, or 0 when creating.
        ConfigRarity existing = originalName == null ? null : rarities().get(originalName);
        rarityEditorPriority = Integer.toString(existing == null ? 0 : existing.priority);
        rarityEditorColors.clear();
        // Copies at most three colours, then pads: a missing first colour becomes white and
        // missing optional slots become blank.
        if (colors != null) for (String color : colors) {
            if (rarityEditorColors.size() == 3) break;
            rarityEditorColors.add(color);
        }
        if (rarityEditorColors.isEmpty()) rarityEditorColors.add("#FFFFFF");
        while (rarityEditorColors.size() < 3) rarityEditorColors.add("");
        rarityEditorField = 0; editorTextSelected = false;
    }

    /**
     * Builds the new map from a copy of the cache, drops blank colours and normalises the rest.
     * After a successful save, items using the old key move to the new one, the host reloads and
     * the cache is rebuilt. Any failed step returns early and leaves the editor open with its
     * values.
     */
    private void saveRarityEditor() {
        if (!isRarityEditorValid()) return;
        String displayName = rarityEditorName.trim();
        if (displayName.isBlank()) return;
        String name = ConfiguredRarityCatalog.normalizeKey(displayName);
        List<String> colors = new ArrayList<>();
        for (String color : rarityEditorColors) if (!color.isBlank()) colors.add(normalizeRarityColor(color));
        if (colors.isEmpty()) colors.add("#FFFFFF");
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>(rarities());
        String originalName = editingRarityName;
        // The key under edit is removed first, so keeping the same key is not treated as a clash.
        if (!originalName.isEmpty()) rarities.remove(originalName);
        if (rarities.containsKey(name)) return;
        int priority;
        try { priority = Integer.parseInt(rarityEditorPriority.trim()); }
        catch (NumberFormatException ignored) { priority = 0; }
        rarities.put(name, new ConfigRarity(displayName, priority, List.copyOf(colors)));
        if (!ConfiguredRarityCatalog.save(rarities)) return;
        // Items are rewritten only when the key really changed; the match ignores case.
        if (!originalName.isEmpty() && !originalName.equals(name)) {
            List<ConfiguredItemCatalog.ConfiguredItem> updatedItems = new ArrayList<>();
            for (ConfiguredItemCatalog.ConfiguredItem item : ConfiguredItemCatalog.read()) {
                updatedItems.add(originalName.equalsIgnoreCase(item.rarity()) ? withRarity(item, name) : item);
            }
            ConfiguredItemCatalog.save(updatedItems);
        }
        host.reloadConfig();
        refreshRarityCache();
        editingRarityName = null; restoreEditorScroll();
        showToast(tr(originalName.isEmpty() ? "rarity.added" : "rarity.edited"), name);
    }

    /**
     * Items of the removed rarity move to the first key left in the cache's order, or to COMMON
     * when none is left. The filter index returns to 0 if it now points past the end of the list.
     */
    private void removeRarity(String name) {
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>(rarities());
        if (rarities.remove(name) == null || !ConfiguredRarityCatalog.save(rarities)) return;
        String fallback = rarities.isEmpty() ? "COMMON" : rarities.keySet().iterator().next();
        List<ConfiguredItemCatalog.ConfiguredItem> updatedItems = new ArrayList<>();
        for (ConfiguredItemCatalog.ConfiguredItem item : ConfiguredItemCatalog.read()) {
            updatedItems.add(name.equalsIgnoreCase(item.rarity()) ? withRarity(item, fallback) : item);
        }
        ConfiguredItemCatalog.save(updatedItems);
        host.reloadConfig();
        refreshRarityCache();
        if (itemFilterIndex > rarityNames().size()) itemFilterIndex = 0;
        invalidateItemsCache();
        showToast(tr("rarity.deleted"), name);
    }

    /** Открывает редактор позиции конкретного предмета. Пустой материал означает создание. */
    private void openItemEditor(ConfiguredItemCatalog.ConfiguredItem item) {
        // The item itself is kept, so replaceItem can find it in the catalogue by equality when
        // saving.
        saveEditorScroll();
        resetContentScroll();
        pageEditorAnimation = 0F;
        editingItem = item;
        editorMaterial = item.material(); editorName = item.name();
        editorCustomModelData = Integer.toString(item.customModelData()); editorRarity = item.rarity();
        resetEditorEnchantments(item.enchantments());
        itemEditorField = 0; editorTextSelected = false;
    }

    /**
     * The rarity is stored as a normalised key. An empty material on editingItem means add rather
     * than replace. On failure the editor stays open with its values.
     */
    private void saveItemEditor() {
        if (!isItemEditorValid()) return;
        int customModelData;
        try { customModelData = Math.max(0, Integer.parseInt(editorCustomModelData)); }
        catch (NumberFormatException ignored) { customModelData = 0; }
        ConfiguredItemCatalog.ConfiguredItem replacement = new ConfiguredItemCatalog.ConfiguredItem(
                editorMaterial.trim(), ConfiguredRarityCatalog.normalizeKey(editorRarity), editorName.trim(),
                customModelData, configuredEditorEnchantments());
        boolean added = editingItem.material().isEmpty();
        if (added ? !addItem(replacement) : !replaceItem(editingItem, replacement)) return;
        editingItem = null; restoreEditorScroll();
        showToast(tr(added ? "item.added" : "item.edited"), replacement.name().isBlank() ? replacement.material() : replacement.name());
    }

    /**
     * Appends to a fresh read of the catalogue, so entries saved elsewhere since the last read are
     * kept.
     */
    private boolean addItem(ConfiguredItemCatalog.ConfiguredItem item) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        items.add(item);
        if (!ConfiguredItemCatalog.save(items)) return false;
        host.reloadConfig();
        invalidateItemsCache(); return true;
    }

    /**
     * List.remove(Object) drops the first element equal to the item. A failed save leaves the
     * screen as it was and shows no toast.
     */
    private void removeItem(ConfiguredItemCatalog.ConfiguredItem item) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        items.remove(item);
        if (ConfiguredItemCatalog.save(items)) { host.reloadConfig(); invalidateItemsCache(); showToast(tr("item.deleted"), item.name().isBlank() ? item.material() : item.name()); }
    }

    /**
     * Finds the item by equality in a fresh read. If it is gone, nothing is saved and false keeps
     * the editor open.
     */
    private boolean replaceItem(ConfiguredItemCatalog.ConfiguredItem current, ConfiguredItemCatalog.ConfiguredItem replacement) {
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        int index = items.indexOf(current);
        if (index >= 0) items.set(index, replacement);
        if (index < 0 || !ConfiguredItemCatalog.save(items)) return false;
        host.reloadConfig();
        invalidateItemsCache();
        return true;
    }

    /** Возвращает копию предмета с другой редкостью. */
    private ConfiguredItemCatalog.ConfiguredItem withRarity(
            ConfiguredItemCatalog.ConfiguredItem item, String rarity) {
        return new ConfiguredItemCatalog.ConfiguredItem(
                item.material(), rarity, item.name(), item.customModelData(), item.enchantments());
    }

    /**
     * One row per enchantment the host offers, each filled with the item's level for that id or
     * left blank.
     */
    private void resetEditorEnchantments(List<String> enchantments) {
        editorEnchantLevels.clear(); editorAdditionalEnchantments.clear();
        editorEnchantments = availableEnchantments();
        for (String id : editorEnchantments) editorEnchantLevels.add(enchantmentLevel(enchantments, id));
        // Entries whose id has no row, or whose level the row cannot take, are kept as written, so
        // saving does not drop them.
        for (String entry : enchantments) {
            // An entry such as 'minecraft:sharpness 5' gives the id sharpness.
            String entryId = entry.trim().toLowerCase(Locale.ROOT).split("\\s+", 2)[0];
            String id = entryId.startsWith("minecraft:") ? entryId.substring("minecraft:".length()) : entryId;
            if (!editorEnchantments.contains(id) || enchantmentLevel(List.of(entry), id).isEmpty()) editorAdditionalEnchantments.add(entry);
        }
    }

    /**
     * Returns the first valid level given for id, ignoring case and an optional minecraft: prefix,
     * or an empty string when there is none.
     */
    private String enchantmentLevel(List<String> enchantments, String id) {
        if (enchantments == null) return "";
        for (String entry : enchantments) {
            if (entry == null) continue;
            String[] parts = entry.trim().toLowerCase(Locale.ROOT).split("\\s+", 2);
            String entryId = parts[0].startsWith("minecraft:") ? parts[0].substring("minecraft:".length()) : parts[0];
            if (id.equals(entryId) && parts.length == 2 && isValidEnchantmentLevel(parts[1])) return parts[1];
        }
        return "";
    }

    /**
     * Writes 'id level' for every non-blank row, then appends the extra entries unchanged. Saving
     * requires isItemEditorValid, so every non-blank level parses here.
     */
    private List<String> configuredEditorEnchantments() {
        List<String> enchantments = new ArrayList<>();
        for (int index = 0; index < editorEnchantments.size(); index++) {
            String level = editorEnchantLevels.get(index);
            if (!level.isBlank()) enchantments.add(editorEnchantments.get(index) + " " + Integer.parseInt(level));
        }
        enchantments.addAll(editorAdditionalEnchantments);
        return List.copyOf(enchantments);
    }

    /**
     * Bundled configs from the host come first, then saved profiles not already listed. A name in
     * both lists appears once and counts as bundled.
     */
    private List<String> configEntries() {
        List<String> entries = new ArrayList<>(host.availableConfigs());
        for (String profile : RarityGuiSettings.getSavedProfiles()) if (!entries.contains(profile)) entries.add(profile);
        return entries;
    }

    private boolean isBundledConfig(String name) {
        return host.availableConfigs().stream().anyMatch(config -> config.equals(name));
    }

    private boolean isInsideContent(double mouseX, double mouseY) {
        return mouseX >= contentX() && mouseX <= contentRight() && mouseY >= contentTop() && mouseY <= contentBottom();
    }

    /**
     * Partly visible cards count as visible; the scissor in render clips the rest.
     */
    private boolean isCardVisible(CardBounds card) {
        return card.y + card.height > contentTop() && card.y < contentBottom();
    }

    /**
     * Uses the button's target bounds rather than its animated display bounds, and requires the
     * whole button inside the content area.
     */
    private boolean isButtonInsideContent(RarityButton button) {
        return button.y >= contentTop() && button.y + button.height <= contentBottom();
    }

    private boolean isDisplayInsideContent(RarityButton button) {
        return button.displayY() >= contentTop() && button.displayY() + button.displayHeight() <= contentBottom();
    }

    /**
     * Every button except the three footer buttons is clipped to and scrolled with the content.
     */
    private boolean isContentButton(RarityButton button) {
        return button != openConfigButton && button != resetButton && button != closeButton;
    }

    /**
     * The control drawn on a card. drawCard uses it to highlight the card while its dropdown is
     * open and to keep badges clear of it.
     */
    private RarityButton controlForCard(int index) {
        if (index == SEARCH_SETTINGS_COLOR_CARD) return panelColorButton;
        if (index == SEARCH_SETTINGS_LANGUAGE_CARD) return languageButton;
        if (index == SEARCH_SETTINGS_PANEL_THEME_CARD) return panelThemeButton;
        if (settingsSelected) return switch (index) {
            case SETTINGS_LANGUAGE_CARD -> languageButton;
            case SETTINGS_PANEL_THEME_CARD -> panelThemeButton;
            case SETTINGS_COLOR_CARD -> panelColorButton;
            default -> panelColorButton;
        };
        if (commandsSelected || itemsSelected) return null;
        if (index == INVENTORY_CARD) return inventoryButton;
        if (index == HOTBAR_CARD) return hotbarButton;
        return null;
    }

    /**
     * Rectangles that only touch at an edge do not overlap.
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
        return button == inventoryButton || button == hotbarButton;
    }

    /**
     * Any button other than inventoryButton reads hotbarEnabled, so this is meaningful only for the two
     * rarity toggles.
     */
    private boolean toggleEnabled(RarityButton button) {
        return button == inventoryButton ? RarityGuiSettings.inventoryEnabled : RarityGuiSettings.hotbarEnabled;
    }

    /**
     * Green shades when enabled and red when disabled, for the resting and hover states.
     */
    private void setRarityToggleColors(RarityButton button, boolean enabled) {
        button.setColors(buttonBackground(enabled ? 0xFF1F5630 : 0xFF5A2026), buttonBackground(enabled ? 0xFF28763C : 0xFF772B33));
    }

    /**
     * '+' or '-' buttons 30 pixels wide or less are drawn as icons, not text.
     */
    private boolean isStepperButton(RarityButton button) {
        return ("+".equals(button.message) || "-".equals(button.message)) && button.width <= 30;
    }

    private boolean isDropdownOpen(RarityButton button) {
        return button == panelColorButton ? state.panelColorDropdownOpen
                : button == languageButton && state.languageDropdownOpen;
    }

    private int dropdownHeight(int y, int length) {
        return Math.min(length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING, Math.max(0, contentBottom() - y));
    }

    /**
     * Opens upward only when the full list does not fit below and there is more room above. With
     * 40 pixels below, 120 above and a 124-pixel list, it opens up and dropdownAvailableHeight
     * cuts it to 120.
     */
    private boolean dropdownOpensUp(RarityButton button, int length, int totalHeight) {
        int buttonTop = button.displayY();
        int below = Math.max(0, contentBottom() - (buttonTop + button.height));
        int above = Math.max(0, buttonTop - contentClipTop());
        return below < totalHeight && above > below;
    }

    private int dropdownAvailableHeight(RarityButton button, int length, int totalHeight) {
        int buttonTop = button.displayY();
        int below = Math.max(0, contentBottom() - (buttonTop + button.height));
        int above = Math.max(0, buttonTop - contentClipTop());
        return Math.min(totalHeight, dropdownOpensUp(button, length, totalHeight) ? above : below);
    }

    /**
     * Panel colour wins if both flags are set.
     */
    private RarityButton activeStandardDropdown() {
        if (state.panelColorDropdownOpen) {
            return panelColorButton;
        }
        if (state.languageDropdownOpen) {
            return languageButton;
        }
        return null;
    }

    /**
     * Any button other than the panel colour picker is counted as the language list.
     */
    private int standardDropdownLength(RarityButton button) {
        if (button == panelColorButton) {
            return PANEL_COLOR_IDS.length;
        }
        return LANGUAGE_IDS.length;
    }

    private boolean isInsideStandardDropdown(RarityButton button, double mouseX, double mouseY) {
        int length = standardDropdownLength(button);
        int totalHeight = length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING;
        int buttonTop = button.displayY();
        int height = dropdownAvailableHeight(button, length, totalHeight);
        int y = dropdownOpensUp(button, length, totalHeight) ? buttonTop - height : buttonTop + button.height;
        return mouseX >= button.x && mouseX <= button.x + button.width
                && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Visible rows are the usable height less padding, in whole rows and at least one, and the
     * maximum scroll is the number of rows that do not fit.
     */
    private int maxStandardDropdownScroll(RarityButton button, int length) {
        int visibleRows = Math.max(1, (dropdownAvailableHeight(button, length, length * DROPDOWN_ITEM_HEIGHT + 2 * DROPDOWN_VERTICAL_PADDING) - 2 * DROPDOWN_VERTICAL_PADDING) / DROPDOWN_ITEM_HEIGHT);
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
     * The row band starts CONFIG_SIDEBAR_ITEM_GAP above y and is NAV_ROW_HEIGHT tall, the same
     * band handleSidebarClick tests. Hover uses the selected gradient darkened 25%.
     */
    private void drawSidebarRow(int x, int y, String label, String layoutKey, NavIcon icon, boolean selected, int mouseX, int mouseY) {
        int width = sidebarWidth() - 16;
        int rowTop = y - CONFIG_SIDEBAR_ITEM_GAP;
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowTop && mouseY <= rowTop + NAV_ROW_HEIGHT;
        if (selected) {
            drawGradientRect(x, rowTop, width, NAV_ROW_HEIGHT, selectedBackgroundStart(), selectedBackgroundEnd());
        } else if (hovered) {
            drawGradientRect(x, rowTop, width, NAV_ROW_HEIGHT, RarityButton.lerpArgb(selectedBackgroundStart(), 0xFF000000, 0.25F),
                    RarityButton.lerpArgb(selectedBackgroundEnd(), 0xFF000000, 0.25F));
        }
        int textColor = selected || hovered ? accent() : mutedAccent();
        int iconY = rowTop + guiInt("text.sidebar." + layoutKey, "iconY", (NAV_ROW_HEIGHT - navIconHeight(icon)) / 2);
        int textY = rowTop + guiInt("text.sidebar." + layoutKey, "y", guiInt("sidebar", "navTextY", 5));
        drawNavIcon(x + 3, iconY, textColor, icon);
        host.drawText(fitText(label, width - 26), x + 22, textY, textColor, true);
    }


    private void drawNavIcon(int x, int y, int color, NavIcon icon) {
        host.drawTexture("textures/gui/icons.png", x, y, icon.atlasX(), 0, 16, 16, CONFIG_ICON_ATLAS_WIDTH, CONFIG_ICON_ATLAS_HEIGHT, color);
    }

    private int navIconHeight(NavIcon icon) {
        return 16;
    }

    private void drawGradientRect(int x, int y, int width, int height, int from, int to) {
        host.fillHorizontalGradient(x, y, x + width, y + height, from, to);
    }

    /**
     * Integer.MIN_VALUE as the mask lets every letter through.
     */
    private void drawGradientText(String text, int x, int y, float scale, int letterSpacing) {
        drawGradientTextMasked(text, x, y, scale, letterSpacing, Integer.MIN_VALUE);
    }

    /**
     * Draws one char at a time, coloured from the accent at the first letter to accentEnd at the
     * last. A letter starting left of maskRight is skipped, but its width still moves the pen, so
     * the rest stay in place.
     */
    private void drawGradientTextMasked(String text, int x, int y, float scale, int letterSpacing, int maskRight) {
        int currentX = x;
        for (int i = 0; i < text.length(); i++) {
            String character = String.valueOf(text.charAt(i));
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
     * Scaled text width plus one letter spacing between each pair of chars. 5 letters 50 pixels
     * wide at scale 2 with spacing 1 give 100 + 4 = 104.
     */
    private int brandTitleWidth(String text, float scale, int letterSpacing) {
        return Math.round(host.textWidth(text) * scale) + Math.max(0, text.length() - 1) * letterSpacing;
    }

    private void drawBadge(int x, int y, String text, int color) {
        drawBadge(x, y, BADGE_WIDTH, 11, text, color);
    }

    /**
     * A 4-pixel colour strip sits on the left, so the text is centred at x + (width+4)/2 over the
     * rest.
     */
    private void drawBadge(int x, int y, int width, int height, String text, int color) {
        width = Math.max(8, width);
        height = Math.max(6, height);
        String fitted = fitText(text, width - 12);
        int background = withAlpha(color, 0.20F);
        fillRoundedRect(x, y, width, height, styleInt("badgeRadius", 0), background);
        fillRoundedRect(x, y, 4, height, styleInt("badgeAccentRadius", 0), color);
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
        drawBadge(centerX - BADGE_WIDTH / 2, y, text, color);
    }

    /**
     * With open set the narrow tip is on top and the shape widens downward, so it points up;
     * closed points down.
     */
    private void drawDropdownChevron(int centerX, int topY, boolean open, int color) {
        for (int offset = 0; offset < DROPDOWN_ARROW_HEIGHT; offset++) {
            int y = open ? topY + offset : topY + 3 - offset;
            host.fill(centerX - offset, y, centerX + offset + 1, y + 1, color);
        }
    }

    /**
     * An open editor's title wins over search and section. An empty material, or an empty key
     * under edit, shows the creator title.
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

    private String panelColorName() {
        return panelColorName(panelColorIndex());
    }

    private String panelColorName(int index) {
        return tr("panel." + PANEL_COLOR_IDS[index]);
    }

    /**
     * Returns 0 for an unknown stored value, so the first colour id is used.
     */
    private int panelColorIndex() {
        for (int i = 0; i < PANEL_COLOR_IDS.length; i++) {
            if (PANEL_COLOR_IDS[i].equals(RarityGuiSettings.panelColor)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Any id not listed, including the first, falls back to the default colour.
     */
    private int panelColorHex(int index) {
        return switch (PANEL_COLOR_IDS[index]) {
            case "green" -> 0xFF55D46A;
            case "blue" -> 0xFF5792FF;
            case "pink" -> 0xFFFF63B5;
            case "yellow" -> 0xFFFFD447;
            case "violet" -> 0xFFB772FF;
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

    /**
     * The accent is the chosen panel colour and drives most other colours below.
     */
    private int accent() {
        return panelColorHex(panelColorIndex());
    }

    private int cardBackground() {
        return panelBackground(4);
    }

    /**
     * Coloured themes tint the card surface 12% toward the accent.
     */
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
     * Only the hotbar toggle is tinted towards its dropdown colour; every other button uses the
     * plain theme background.
     */
    private int dropdownBackground(RarityButton button) {
        int background = dropdownBackground();
        return button != hotbarButton ? background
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

    /**
     * Coloured themes use the card surface darkened 10%.
     */
    private int inputBackground() {
        return "standard".equals(RarityGuiSettings.panelTheme) ? 0xFF15151A : RarityButton.lerpArgb(cardSurfaceBackground(), 0xFF000000, 0.10F);
    }

    private int trackColor() {
        return "standard".equals(RarityGuiSettings.panelTheme) ? 0xFF26262D : RarityButton.lerpArgb(cardBackground(), accent(), 0.18F);
    }

    /**
     * section picks a surface: 1 the brand band, 2 the top bar, 3 the sidebar, 4 cards and
     * content, 5 the author band, 6 the footer. The standard theme uses fixed dark greys, and
     * color1 and color2 darken the accent by per-section amounts. Any other theme name brightens
     * the color2 tone 25% toward the accent, then darkens it 15%.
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

    /**
     * darkness is the share of black mixed into the accent: 0.90 leaves a tenth of the accent.
     */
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

    /**
     * The accent mixed 30% toward near-black, the end colour of the title gradient.
     */
    private int accentEnd() {
        return RarityButton.lerpArgb(accent(), 0xFF111111, 0.30F);
    }

    private int selectedBackgroundStart() {
        return RarityButton.lerpArgb(accent(), 0xFF0A0B0D, 0.40F);
    }

    private int selectedBackgroundEnd() {
        return RarityButton.lerpArgb(accentEnd(), 0xFF0A0B0D, 0.40F);
    }

    /**
     * A near-black base mixed 16% toward the accent, used for hovered cards and rows.
     */
    private int accentTint() {
        return RarityButton.lerpArgb(0xFF121114, accent(), 0.16F);
    }

    private int mutedAccent() {
        return RarityButton.lerpArgb(0xFF76767D, accent(), 0.72F);
    }

    /**
     * Tests the animated display bounds, edges included.
     */
    private static boolean isInside(RarityButton button, int mouseX, int mouseY) {
        return mouseX >= button.displayX() && mouseX <= button.displayX() + button.displayWidth()
                && mouseY >= button.displayY() && mouseY <= button.displayY() + button.displayHeight();
    }

    /**
     * Edges are included on all sides, so a 74-wide button answers for 75 columns.
     */
    private static boolean isInside(int x, int y, int width, int height, double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Builds the key under the evrevel.rarity.gui. prefix and resolves it through GuiTranslations
     * for the chosen GUI language. The host's translation of the key and of the close label are
     * passed along.
     */
    private String tr(String suffix) {
        String key = "evrevel.rarity.gui." + suffix;
        return GuiTranslations.translate(RarityGuiSettings.guiLanguage, key,
                host.translate(key), host.translate("evrevel.rarity.gui.close"));
    }

    /**
     * A non-positive width gives an empty string. Otherwise one char is removed at a time until
     * the text plus '...' fits, keeping at least one char, so narrow widths still return a char
     * and dots. Each step measures again, so cost grows with text length.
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

    /**
     * A solid accent frame 2 pixels thick around a dark inner fill, both rounded by their own
     * style radii.
     */
    private void drawGradientBorder(int x, int y, int width, int height) {
        fillRoundedRect(x, y, width, height, styleInt("panelRadius", 0), accent());
        fillRoundedRect(x + 2, y + 2, width - 4, height - 4, styleInt("panelInnerRadius", 0), 0xFF0A0B0D);
    }

    /**
     * The radius is clamped to half the shorter side, and 0 or 1 draws a plain rectangle.
     * Otherwise two overlapping rectangles form a cross, and each corner row is filled with an
     * inset of ceil(r - sqrt(r*r - dy*dy)), where dy is measured to the row centre. At r=4 the
     * insets are 3, 1, 1, 1 for rows 0 to 3.
     */
    private void fillRoundedRect(int x, int y, int width, int height, int radius, int color) {
        if (width <= 0 || height <= 0) return;
        int r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        if (r <= 1) {
            host.fill(x, y, x + width, y + height, color);
            return;
        }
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
     * A linear step of speed toward 1 when open or 0 when closed, clamped to that range.
     */
    private static float animate(float current, boolean open, float speed) {
        return clamp(current + (open ? speed : -speed), 0.0F, 1.0F);
    }

    /**
     * Scales the colour's own alpha rather than replacing it, so 0x66000000 at alpha 0.5 becomes
     * alpha 0x33.
     */
    private static int withAlpha(int color, float alpha) {
        int baseAlpha = color >>> 24;
        int scaledAlpha = Math.max(0, Math.min(255, Math.round(baseAlpha * clamp(alpha, 0.0F, 1.0F))));
        return (color & 0xFFFFFF) | (scaledAlpha << 24);
    }
}
