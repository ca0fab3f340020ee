package evrevel.rarity.core.gui;

import java.text.Normalizer;
import java.util.Locale;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.RarityGuiSettings;

public final class RarityConfigScreenLayout {
    private final RarityScreenHost host;
    private final RarityScreenState state = new RarityScreenState();
    private boolean commandsSelected;
    private boolean settingsSelected;
    private boolean profilesSelected;
    private boolean itemsSelected;
    private boolean raritiesSelected;
    private float scrollSpeedAnimated = 5.0f;
    private int editorReturnScroll;
    private float editorReturnScrollAnimated;
    private boolean editorReturnScrollSaved;
    private String functionSearch = "";
    private ConfiguredItemCatalog.ConfiguredItem editingItem;
    private String editingRarityName;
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

    /**
     * Buttons are matched by identity. Any button other than the listed fields gets "custom".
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
        if (button == this.typeButton) {
            return "type";
        }
        if (button == this.colorButton) {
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
     * Index 0 toggles the inventory setting. Any other index toggles the hotbar setting. The
     * change is saved right away.
     */
    private void toggleRarityOption(int index) {
        this.state.closeDropdowns();
        if (index == 0) {
            RarityGuiSettings.inventoryEnabled = !RarityGuiSettings.inventoryEnabled;
        } else {
            RarityGuiSettings.hotbarEnabled = !RarityGuiSettings.hotbarEnabled;
        }
        RarityGuiSettings.save();
        this.updateButtonMessages();
    }

    private void togglePanelColorDropdown() {
        // The new state is read before closeDropdowns clears every flag. This way a second click
        // closes the same dropdown, and at most one dropdown is open at a time.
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

    private void animateDropdowns(float delta) {
        // The factor grows linearly with delta and is not clamped.
        float factor = delta * 0.15f;
        this.state.panelColorAnimation = RarityConfigScreenLayout.animate(this.state.panelColorAnimation, this.state.panelColorDropdownOpen, factor);
        this.state.languageAnimation = RarityConfigScreenLayout.animate(this.state.languageAnimation, this.state.languageDropdownOpen, factor);
    }

    private void closeDropdowns() {
        this.state.closeDropdowns();
        this.updateButtonVisibilities();
    }
    private int windowWidth() {
        // The width is clamped to 300..660 even when a width is configured. For example, an
        // 800-wide screen gives a default of 776, which is clamped to 660.
        return Math.max(300, Math.min(660, RarityGuiSettings.guiInt("window", "width", this.host.screenWidth() - 24)));
    }

    private int windowHeight() {
        return Math.max(220, Math.min(370, RarityGuiSettings.guiInt("window", "height", this.host.screenHeight() - 24)));
    }

    private int windowX() {
        // The configured x is not clamped. The default centres the already-clamped window on the
        // screen.
        return RarityGuiSettings.guiInt("window", "x", (this.host.screenWidth() - this.windowWidth()) / 2);
    }

    private int windowY() {
        return RarityGuiSettings.guiInt("window", "y", (this.host.screenHeight() - this.windowHeight()) / 2);
    }

    private int sidebarWidth() {
        return RarityGuiSettings.guiInt("sidebar", "width", this.windowWidth() < 520 ? 122 : 150);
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

    private int contentClipTop() {
        if (this.hasPageSearch()) {
            return this.pageListTop() - 1;
        }
        // The profile page starts clipping at its input field, not at the top of the content.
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

    private int contentWidth() {
        return Math.max(90, this.contentRight() - this.contentX());
    }

    private int contentViewportHeight() {
        return Math.max(1, this.contentBottom() - this.contentTop());
    }

    private boolean hasPageSearch() {
        // && binds tighter than ||. The page search shows on the item list or the rarity list when
        // no entry is being edited and no function search is active.
        return (this.itemsSelected && this.editingItem == null || this.raritiesSelected && this.editingRarityName == null) && !this.searchActive();
    }

    private int pageSearchY() {
        return this.sidebarSearchY();
    }

    private int pageSearchDividerY() {
        return this.searchDividerY();
    }

    private int pageListTop() {
        return this.hasPageSearch() ? this.pageSearchDividerY() + 8 : this.contentTop();
    }

    private int columns() {
        return this.contentWidth() >= 370 ? 2 : 1;
    }

    /**
     * Item and rarity lists always use a single column. Other pages use up to 3 columns, depending
     * on width.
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

    private int cardHeight() {
        if (this.commandsSelected && !this.searchActive()) {
            return this.windowHeight() < 330 ? 52 : 54;
        }
        return 44;
    }

    private int topBarHeight() {
        return RarityGuiSettings.guiInt("window", "topbarHeight", 42);
    }

    private int footerHeight() {
        return RarityGuiSettings.guiInt("window", "footerHeight", 38);
    }

    private int footerButtonY() {
        int footerY = this.windowY() + this.windowHeight() - this.footerHeight();
        int top = footerY + this.guiInt("footer", "dividerY", 0);
        int bottom = this.windowY() + this.windowHeight() - 2;
        // Centres a 15-pixel-tall button between the footer divider and 2 pixels above the window
        // bottom. For example, with windowY 0, height 370 and footer 38: top is 332, bottom is
        // 368, and the result is 332 + (368 - 332 - 15) / 2 + 1 = 343.
        return top + Math.max(0, (bottom - top - 15) / 2) + 1;
    }

    private int contentPadding() {
        return RarityGuiSettings.guiInt("window", "contentPadding", 10);
    }

    private int cardGap() {
        return RarityGuiSettings.guiInt("window", "cardGap", 8);
    }

    private int cardWidth() {
        int columns = this.columns();
        // The gaps come out of the width before dividing. For example, width 400 in 2 columns with
        // gap 8 gives (400 - 8) / 2 = 196.
        return (this.contentWidth() - (columns - 1) * this.cardGap()) / columns;
    }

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
        // Override coordinates are stored relative to the window and before scrolling. The default
        // adds the scroll back, and the result subtracts it again. For example, with windowY 100,
        // contentTop 152, row 1, height 44, gap 8 and scroll 30: defaultY is 174, the stored
        // default is 104, and y is 100 + 104 - 30 = 174.
        int y = this.windowY() + RarityGuiSettings.guiInt("card." + id, "y", defaultY - this.windowY() + Math.round(this.contentScroll())) - Math.round(this.contentScroll());
        return new CardBounds(x, y, RarityGuiSettings.guiInt("card." + id, "width", this.cardWidth()), RarityGuiSettings.guiInt("card." + id, "height", this.cardHeight()));
    }

    private int totalCards() {
        // Search results replace the current page's cards. With no page selected, the 2 option
        // cards are shown.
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

    private boolean searchActive() {
        return !this.functionSearch.trim().isEmpty();
    }

    /**
     * The order of checks does not matter here, because only the count is used. Positions come
     * from searchDisplayIndex.
     */
    private int searchResultCount() {
        int count = 0;
        for (int i = 0; i < 2; ++i) {
            if (!this.isSearchResultMatch(i)) continue;
            ++count;
        }
        if (this.isSearchResultMatch(11)) {
            ++count;
        }
        if (this.isSearchResultMatch(8)) {
            ++count;
        }
        if (this.isSearchResultMatch(10)) {
            ++count;
        }
        if (this.isSearchResultMatch(9)) {
            ++count;
        }
        return count;
    }

    /**
     * Result cards are laid out with indices 0 and 1 first, then 8 to 11 in ascending order,
     * skipping cards that do not match. A target that is not a match returns 0.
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
        for (int i = 8; i <= 11; ++i) {
            if (!this.isSearchResultMatch(i)) continue;
            if (i == target) {
                return index;
            }
            ++index;
        }
        return 0;
    }

    private boolean isConfigCardSearchMatch(int index) {
        if (!this.searchActive()) {
            return true;
        }
        if (index == 0) {
            return this.matchesSearch(this.tr("inventory"), this.toggleText(RarityGuiSettings.inventoryEnabled));
        }
        if (index == 1) {
            return this.matchesSearch(this.tr("hotbar"), this.toggleText(RarityGuiSettings.hotbarEnabled));
        }
        return false;
    }

    private boolean isSettingsCardSearchMatch(int index) {
        if (!this.searchActive()) {
            return true;
        }
        return switch (index) {
            case 8 -> this.matchesSearch(this.tr("settings.language"), this.languageName());
            case 9 -> this.matchesSearch(this.tr("settings.scroll_speed"), String.valueOf(RarityGuiSettings.scrollSpeed));
            case 10 -> this.matchesSearch(this.tr("settings.panel_theme"), this.panelThemeName());
            case 11 -> this.matchesSearch(this.tr("settings.panel_color"), this.panelColorName());
            default -> false;
        };
    }

    private boolean isSearchResultMatch(int index) {
        if (index >= 8 && index <= 11) {
            return this.isSettingsCardSearchMatch(index);
        }
        return this.isConfigCardSearchMatch(index);
    }

    private boolean matchesSearch(String ... values) {
        // A null value matches as if it were empty.
        String needle = RarityConfigScreenLayout.normalizeSearch(this.functionSearch);
        for (String value : values) {
            if (!RarityConfigScreenLayout.normalizeSearch(value).contains(needle)) continue;
            return true;
        }
        return false;
    }

    // Maps small-capital letters to plain ASCII and strips diacritics so searches ignore styling
    private static String normalizeSearch(String input) {
        // Lowercasing happens before the replacements. Underscores become spaces, so key-like text
        // matches typed words.
        String normalized = (input == null ? "" : input).toLowerCase(Locale.ROOT).replace('\u1d00', 'a').replace('\u0299', 'b').replace('\u1d04', 'c').replace('\u1d05', 'd').replace('\u1d07', 'e').replace('\ua731', 's').replace('\u0262', 'g').replace('\u029c', 'h').replace('\u026a', 'i').replace('\u1d0a', 'j').replace('\u1d0b', 'k').replace('\u029f', 'l').replace('\u1d0d', 'm').replace('\u0274', 'n').replace('\u1d0f', 'o').replace('\u1d18', 'p').replace('\u0280', 'r').replace('\u1d1b', 't').replace('\u1d1c', 'u').replace('\u1d20', 'v').replace('\u1d21', 'w').replace('\u028f', 'y').replace('\u1d22', 'z').replace('\u0237', 'j').replace('\u0142', 'l').replace('_', ' ');
        return Normalizer.normalize(normalized, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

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
            // Counts the gap between contentTop and the list start, plus rows rounded up. For
            // example, 5 items in 1 column with 26-pixel tiles and an 8-pixel gap give 5 * 26 + 4
            // * 8 = 162, plus that offset.
            return this.pageListTop() - this.contentTop() + rows * this.pageTileHeight() + Math.max(0, rows - 1) * this.cardGap();
        }
        // Ceiling division, so a partly filled last row still counts. Zero cards give height 0.
        int rows = (this.totalCards() + this.columns() - 1) / this.columns();
        int gap = this.cardGap();
        return rows * this.cardHeight() + Math.max(0, rows - 1) * gap;
    }

    private int maxContentScroll() {
        // Never negative. Content shorter than the viewport means no scrolling.
        return Math.max(0, this.contentTotalHeight() - this.contentViewportHeight());
    }

    private void clampContentScroll() {
        this.state.leftScroll = Math.max(0, Math.min(this.maxContentScroll(), this.state.leftScroll));
    }

    private void resetContentScroll() {
        this.state.leftScroll = 0;
        this.state.leftScrollAnimated = 0.0f;
    }

    private void saveEditorScroll() {
        this.editorReturnScroll = this.state.leftScroll;
        this.editorReturnScrollAnimated = this.state.leftScrollAnimated;
        this.editorReturnScrollSaved = true;
    }

    /**
     * One-shot: the saved position is used once and then discarded. Without a prior save, nothing
     * changes.
     */
    private void restoreEditorScroll() {
        if (!this.editorReturnScrollSaved) {
            return;
        }
        this.state.leftScroll = this.editorReturnScroll;
        this.state.leftScrollAnimated = this.editorReturnScrollAnimated;
        this.editorReturnScrollSaved = false;
        // Re-clamped because the list may have changed height while the editor was open.
        this.clampContentScroll();
    }

    private float contentScroll() {
        // The animated value is clamped on read, so rendering never goes past the end while the
        // animation is still catching up after content shrinks.
        return RarityConfigScreenLayout.clamp(this.state.leftScrollAnimated, 0.0f, this.maxContentScroll());
    }

    private void animateContentScroll(float delta) {
        float target = this.state.leftScroll;
        float factor = RarityConfigScreenLayout.smoothScrollFactor(delta);
        this.state.leftScrollAnimated += (target - this.state.leftScrollAnimated) * factor;
        // Snaps to the target once within 0.05, so the animation ends exactly on it instead of
        // approaching it forever.
        if (Math.abs(target - this.state.leftScrollAnimated) < 0.05f) {
            this.state.leftScrollAnimated = target;
        }
    }

    private float sidebarScroll() {
        return RarityConfigScreenLayout.clamp(this.state.sidebarScrollAnimated, 0.0f, this.maxSidebarScroll());
    }

    private void animateSidebarScroll(float delta) {
        float target = this.state.sidebarScroll;
        float factor = RarityConfigScreenLayout.smoothScrollFactor(delta);
        this.state.sidebarScrollAnimated += (target - this.state.sidebarScrollAnimated) * factor;
        if (Math.abs(target - this.state.sidebarScrollAnimated) < 0.05f) {
            this.state.sidebarScrollAnimated = target;
        }
    }

    private float profileScroll() {
        return RarityConfigScreenLayout.clamp(this.state.profileScrollAnimated, 0.0f, this.maxProfileScroll());
    }

    private void animateProfileScroll(float delta) {
        float target = this.state.profileScroll;
        float factor = RarityConfigScreenLayout.smoothScrollFactor(delta);
        this.state.profileScrollAnimated += (target - this.state.profileScrollAnimated) * factor;
        if (Math.abs(target - this.state.profileScrollAnimated) < 0.05f) {
            this.state.profileScrollAnimated = target;
        }
    }

    private void animateScrollSpeed(float delta) {
        // The displayed speed moves toward the setting, clamped to 1..10.
        float target = Math.max(1, Math.min(10, RarityGuiSettings.scrollSpeed));
        float factor = RarityConfigScreenLayout.smoothScrollFactor(delta);
        this.scrollSpeedAnimated += (target - this.scrollSpeedAnimated) * factor;
        if (Math.abs(target - this.scrollSpeedAnimated) < 0.05f) {
            this.scrollSpeedAnimated = target;
        }
    }

    /**
     * Exponential smoothing factor, always between 0 and 1. Negative deltas count as 0. For a
     * delta of 1 the factor is 1 - e^-0.16, about 0.148. For a delta of 10 it is about 0.80.
     */
    private static float smoothScrollFactor(float delta) {
        return RarityConfigScreenLayout.clamp(1.0f - (float)Math.exp(-Math.max(0.0f, delta) * 0.16f), 0.0f, 1.0f);
    }

    private int contentScrollbarThumbHeight(int trackHeight) {
        int total = this.contentTotalHeight();
        // The thumb height is proportional to viewport over total, and never below 18 pixels. For
        // example, a 200 track with viewport 200 and total 400 gives 100. The total is kept at
        // least 1 to avoid dividing by zero.
        return Math.max(18, Math.round((float)trackHeight * ((float)this.contentViewportHeight() / (float)Math.max(1, total))));
    }

    private boolean handleContentScrollbarClick(double mouseX, double mouseY) {
        int max = this.maxContentScroll();
        // Only the rightmost 10 pixels of the window, within the content area, count as a hit, and
        // only when there is something to scroll.
        if (max <= 0 || !(mouseX >= (double)(this.windowX() + this.windowWidth() - 11)) || !(mouseX <= (double)(this.windowX() + this.windowWidth() - 1)) || !(mouseY >= (double)this.contentTop()) || !(mouseY <= (double)this.contentBottom())) {
            return false;
        }
        int trackY = this.contentScrollbarTrackY();
        int trackHeight = this.contentScrollbarTrackHeight();
        int thumb = this.contentScrollbarThumbHeight(trackHeight);
        // At least 1, so a thumb that fills the whole track does not divide by zero.
        int available = Math.max(1, trackHeight - thumb);
        int thumbY = trackY + Math.round((float)available * (this.contentScroll() / (float)max));
        // A press on the thumb keeps the grab point, so dragging moves the thumb without snapping
        // it to the cursor.
        if (mouseY >= (double)thumbY && mouseY <= (double)(thumbY + thumb)) {
            this.draggedScrollbar = ScrollbarTarget.CONTENT;
            this.scrollbarDragOffset = (int)mouseY - thumbY;
            return true;
        }
        // Clicking the track centres the thumb on the cursor
        float normalized = RarityConfigScreenLayout.clamp((float)(mouseY - (double)trackY - (double)((float)thumb / 2.0f)) / (float)available, 0.0f, 1.0f);
        this.state.leftScroll = Math.round(normalized * (float)max);
        this.draggedScrollbar = ScrollbarTarget.CONTENT;
        this.scrollbarDragOffset = thumb / 2;
        return true;
    }

    private boolean dragContentScrollbar(double mouseY) {
        int max = this.maxContentScroll();
        int trackY = this.contentScrollbarTrackY();
        int trackHeight = this.contentScrollbarTrackHeight();
        int available = Math.max(1, trackHeight - this.contentScrollbarThumbHeight(trackHeight));
        // normalized is clamped to 0..1, so the result is already within 0..max. The extra clamp
        // guards against max changing.
        float normalized = RarityConfigScreenLayout.clamp((float)(mouseY - (double)trackY - (double)this.scrollbarDragOffset) / (float)available, 0.0f, 1.0f);
        this.state.leftScroll = Math.round(normalized * (float)max);
        this.clampContentScroll();
        return true;
    }

    private boolean handleSidebarScrollbarClick(double mouseX, double mouseY) {
        int max = this.maxSidebarScroll();
        int top = this.sidebarNavigationTop() + 2;
        int trackHeight = Math.max(8, this.sidebarNavigationBottom() - 2 - top);
        if (max <= 0 || !(mouseX >= (double)(this.windowX() + this.sidebarWidth() - 11)) || !(mouseX <= (double)(this.windowX() + this.sidebarWidth() - 1)) || !(mouseY >= (double)top) || !(mouseY <= (double)(top + trackHeight))) {
            return false;
        }
        int thumb = this.sidebarScrollbarThumbHeight(trackHeight);
        int available = Math.max(1, trackHeight - thumb);
        int thumbY = top + Math.round((float)available * (this.sidebarScroll() / (float)max));
        // On the thumb the grab point is kept. Elsewhere the thumb is centred on the cursor. In
        // both cases the scroll is recomputed right away, so a press on the thumb leaves it in
        // place.
        this.scrollbarDragOffset = mouseY >= (double)thumbY && mouseY <= (double)(thumbY + thumb) ? (int)mouseY - thumbY : thumb / 2;
        float normalized = RarityConfigScreenLayout.clamp((float)(mouseY - (double)top - (double)this.scrollbarDragOffset) / (float)available, 0.0f, 1.0f);
        this.state.sidebarScroll = Math.round(normalized * (float)max);
        this.draggedScrollbar = ScrollbarTarget.SIDEBAR;
        this.clampSidebarScroll();
        return true;
    }

    private boolean dragSidebarScrollbar(double mouseY) {
        int max = this.maxSidebarScroll();
        int top = this.sidebarNavigationTop() + 2;
        int trackHeight = Math.max(8, this.sidebarNavigationBottom() - 2 - top);
        int available = Math.max(1, trackHeight - this.sidebarScrollbarThumbHeight(trackHeight));
        float normalized = RarityConfigScreenLayout.clamp((float)(mouseY - (double)top - (double)this.scrollbarDragOffset) / (float)available, 0.0f, 1.0f);
        this.state.sidebarScroll = Math.round(normalized * (float)max);
        this.clampSidebarScroll();
        return true;
    }

    private boolean handleProfileScrollbarClick(double mouseX, double mouseY) {
        if (!this.profilesSelected || this.searchActive()) {
            return false;
        }
        CardBounds list = new CardBounds(this.contentX(), this.contentTop(), this.contentWidth(), this.contentViewportHeight());
        int max = this.maxProfileScroll();
        int trackX = list.x() + list.width() - 5;
        int trackY = this.profileListTop(list);
        int trackHeight = list.y() + list.height() - trackY - 2;
        if (max <= 0 || !(mouseX >= (double)(trackX - 4)) || !(mouseX <= (double)(trackX + 6)) || !(mouseY >= (double)trackY) || !(mouseY <= (double)(trackY + trackHeight))) {
            return false;
        }
        int thumb = this.profileScrollbarThumbHeight(trackHeight);
        int available = Math.max(1, trackHeight - thumb);
        int thumbY = trackY + Math.round((float)available * (this.profileScroll() / (float)max));
        this.scrollbarDragOffset = mouseY >= (double)thumbY && mouseY <= (double)(thumbY + thumb) ? (int)mouseY - thumbY : thumb / 2;
        float normalized = RarityConfigScreenLayout.clamp((float)(mouseY - (double)trackY - (double)this.scrollbarDragOffset) / (float)available, 0.0f, 1.0f);
        this.state.profileScroll = Math.round(normalized * (float)max);
        this.draggedScrollbar = ScrollbarTarget.PROFILE;
        this.clampProfileScroll();
        return true;
    }

    private boolean dragProfileScrollbar(double mouseY) {
        int trackHeight;
        CardBounds list = new CardBounds(this.contentX(), this.contentTop(), this.contentWidth(), this.contentViewportHeight());
        int trackY = this.profileListTop(list);
        // trackHeight is assigned inside this expression, before the thumb height is measured from
        // it.
        int available = Math.max(1, (trackHeight = list.y() + list.height() - trackY - 2) - this.profileScrollbarThumbHeight(trackHeight));
        float normalized = RarityConfigScreenLayout.clamp((float)(mouseY - (double)trackY - (double)this.scrollbarDragOffset) / (float)available, 0.0f, 1.0f);
        this.state.profileScroll = Math.round(normalized * (float)this.maxProfileScroll());
        this.clampProfileScroll();
        return true;
    }

    /**
     * Which scrollbar the current mouse drag moves. NONE means no drag is in progress.
     */
    private static enum ScrollbarTarget {
        NONE,
        CONTENT,
        SIDEBAR,
        PROFILE;

    }

    /**
     * Screen rectangle in pixels, with x and y at the top-left corner.
     */
    private static record CardBounds(int x, int y, int width, int height) {
    }
}
