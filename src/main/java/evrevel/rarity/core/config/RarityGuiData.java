/*
 * Immutable record of the six GUI settings exchanged between RarityGuiSettings and RarityGuiStore.
 */
package evrevel.rarity.core.config;

public record RarityGuiData(
        boolean inventoryEnabled,
        boolean hotbarEnabled,
        String panelColor,
        String panelTheme,
        String guiLanguage,
        int scrollSpeed
) {
}
