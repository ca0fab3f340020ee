/*
 * Builds the built-in item rules that the catalog uses when no saved rules load, grouped under a
 * file-name key. Diamond swords with unbreaking 3 get their rarity from the sharpness level, from
 * MYSTIC at sharpness 5 down to UNCOMMON at sharpness 1. A plain diamond sword with no
 * enchantments is COMMON. The armor group holds one MYSTIC diamond chestplate with protection 4
 * and unbreaking 3.
 */
package evrevel.rarity.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigDefaultItems {
    /**
     * Builds a new map on every call, so changing the result never alters later defaults.
     */
    public static Map<String, List<ConfigItemRule>> getDefaultItems() {
        // Используем LinkedHashMap, чтобы порядок файлов был всегда одинаковым
        Map<String, List<ConfigItemRule>> defaults = new LinkedHashMap<>();

        // --- Файл swords.json ---
        List<ConfigItemRule> swords = new ArrayList<>();

        ConfigItemRule diamondSwordS5U3 = new ConfigItemRule();
        diamondSwordS5U3.rarity = "MYSTIC";
        diamondSwordS5U3.material = "DIAMOND_SWORD";
        diamondSwordS5U3.name = "";
        diamondSwordS5U3.customModelData = 0;
        // Arrays.asList gives a fixed-size list, which ConfiguredItemCatalog copies with
        // List.copyOf when it builds items.
        diamondSwordS5U3.enchantments = Arrays.asList(
                "SHARPNESS 5",
                "UNBREAKING 3"
        );
        swords.add(diamondSwordS5U3);

        ConfigItemRule diamondSwordS4U3 = new ConfigItemRule();
        diamondSwordS4U3.rarity = "LEGENDARY";
        diamondSwordS4U3.material = "DIAMOND_SWORD";
        diamondSwordS4U3.name = "";
        diamondSwordS4U3.customModelData = 0;
        diamondSwordS4U3.enchantments = Arrays.asList(
                "SHARPNESS 4",
                "UNBREAKING 3"
        );
        swords.add(diamondSwordS4U3);

        ConfigItemRule diamondSwordS3U3 = new ConfigItemRule();
        diamondSwordS3U3.rarity = "EPIC";
        diamondSwordS3U3.material = "DIAMOND_SWORD";
        diamondSwordS3U3.name = "";
        diamondSwordS3U3.customModelData = 0;
        diamondSwordS3U3.enchantments = Arrays.asList(
                "SHARPNESS 3",
                "UNBREAKING 3"
        );
        swords.add(diamondSwordS3U3);

        ConfigItemRule diamondSwordS2U3 = new ConfigItemRule();
        diamondSwordS2U3.rarity = "RARE";
        diamondSwordS2U3.material = "DIAMOND_SWORD";
        diamondSwordS2U3.name = "";
        diamondSwordS2U3.customModelData = 0;
        diamondSwordS2U3.enchantments = Arrays.asList(
                "SHARPNESS 2",
                "UNBREAKING 3"
        );
        swords.add(diamondSwordS2U3);

        ConfigItemRule diamondSwordS1U3 = new ConfigItemRule();
        diamondSwordS1U3.rarity = "UNCOMMON";
        diamondSwordS1U3.material = "DIAMOND_SWORD";
        diamondSwordS1U3.name = "";
        diamondSwordS1U3.customModelData = 0;
        diamondSwordS1U3.enchantments = Arrays.asList(
                "SHARPNESS 1",
                "UNBREAKING 3"
        );
        swords.add(diamondSwordS1U3);

        ConfigItemRule diamondSword = new ConfigItemRule();
        diamondSword.rarity = "COMMON";
        diamondSword.material = "DIAMOND_SWORD";
        diamondSword.name = "";
        diamondSword.customModelData = 0;
        // An empty list rather than null, so this rule carries no enchantments to match.
        diamondSword.enchantments = new ArrayList<>();
        swords.add(diamondSword);

        // ConfiguredItemCatalog.read uses only the values of this map and merges every group into
        // one list, so the key names do not reach the items.
        defaults.put("swords.json", swords);

        // --- Файл armors.json ---
        List<ConfigItemRule> armors = new ArrayList<>();

        ConfigItemRule diamondChestplateP4U3 = new ConfigItemRule();
        diamondChestplateP4U3.rarity = "MYSTIC";
        diamondChestplateP4U3.material = "DIAMOND_CHESTPLATE";
        diamondChestplateP4U3.name = "";
        diamondChestplateP4U3.customModelData = 0;
        diamondChestplateP4U3.enchantments = Arrays.asList(
                "PROTECTION 4",
                "UNBREAKING 3"
        );
        armors.add(diamondChestplateP4U3);

        // Insertion order keeps swords ahead of armor when the groups are merged, before read
        // sorts them.
        defaults.put("armors.json", armors);

        return defaults;
    }
}
