/*
 * Holds the mutable state of a screen: which dropdowns are open, their animation progress, and the
 * target and animated scroll offsets for the content, sidebar and profile lists.
 */
package evrevel.rarity.core.gui;

final class RarityScreenState {
    boolean panelColorDropdownOpen;
    boolean languageDropdownOpen;
    boolean panelThemeDropdownOpen;
    float panelColorAnimation;
    float languageAnimation;
    int dropdownScroll;
    int contentScroll;
    float contentScrollAnimated;
    int sidebarScroll;
    float sidebarScrollAnimated;
    int profileScroll;
    float profileScrollAnimated;

    void closeDropdowns() {
        this.panelColorDropdownOpen = false;
        this.languageDropdownOpen = false;
        this.panelThemeDropdownOpen = false;
        // Resets the scroll so the next dropdown opens at its top; animations and the other scroll
        // offsets are left as they are.
        this.dropdownScroll = 0;
    }
}
