/*
 * Adds a rule for a hovered item to the saved item list unless an equal rule already exists, and
 * gives it the lowest-priority rarity. Inputs are normalized first, so matching ignores material
 * case, spaces around the name, and the order and case of enchantments; negative model data counts
 * as 0.
 */
package evrevel.rarity.core.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.ConfiguredRarityCatalog;

public final class HoveredItemQuickAdder {

    private HoveredItemQuickAdder() {
    }

    /**
     * True only when a new rule was added and saved. A blank material, an existing match or a
     * failed save all give false.
     */
    public static boolean addIfMissing(String material, String name, int customModelData, List<String> enchantments) {
        if (material == null || material.isBlank()) {
            return false;
        }

        List<String> normalizedEnchantments = normalizeEnchantments(enchantments);
        String normalizedMaterial = material.trim().toLowerCase(Locale.ROOT);
        String normalizedName = name == null ? "" : name.trim();
        int normalizedModelData = Math.max(0, customModelData);

        // Copied into a mutable list because the new rule is appended before saving.
        List<ConfiguredItemCatalog.ConfiguredItem> items = new ArrayList<>(ConfiguredItemCatalog.read());
        boolean exists = items.stream().anyMatch(item -> matches(item, normalizedMaterial, normalizedName, normalizedModelData, normalizedEnchantments));
        if (exists) {
            return false;
        }

        // Picks the rarity with the smallest priority and breaks ties by key, ignoring case; with
        // the default rarities that is COMMON at 10. Blank keys and null values are skipped, and
        // COMMON is used when none remain.
        String lowestRarity = ConfiguredRarityCatalog.read().entrySet().stream()
                .filter(entry -> entry.getKey() != null && !entry.getKey().isBlank() && entry.getValue() != null)
                .min(Comparator.comparingInt((Map.Entry<String, ConfigRarity> entry) -> entry.getValue().priority)
                        .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                .map(Map.Entry::getKey)
                .map(ConfiguredRarityCatalog::normalizeKey)
                .orElse("COMMON");

        items.add(new ConfiguredItemCatalog.ConfiguredItem(normalizedMaterial, lowestRarity, normalizedName, normalizedModelData, normalizedEnchantments));
        return ConfiguredItemCatalog.save(items);
    }

    private static boolean matches(ConfiguredItemCatalog.ConfiguredItem item, String material, String name, int customModelData, List<String> enchantments) {
        // Stored values are normalized the same way before comparing, so a saved rule listing
        // SHARPNESS 5 after UNBREAKING 3 still matches.
        return item.material().trim().equalsIgnoreCase(material)
                && item.name().trim().equals(name)
                && item.customModelData() == customModelData
                && normalizeEnchantments(item.enchantments()).equals(enchantments);
    }

    private static List<String> normalizeEnchantments(List<String> enchantments) {
        if (enchantments == null || enchantments.isEmpty()) {
            return List.of();
        }

        // [UNBREAKING 3, sharpness 5] becomes [sharpness 5, unbreaking 3], and blank entries are
        // dropped.
        return enchantments.stream()
                .filter(value -> value != null && !value.isBlank())
                .map(value -> value.trim().toLowerCase(Locale.ROOT))
                .sorted()
                .toList();
    }
}
