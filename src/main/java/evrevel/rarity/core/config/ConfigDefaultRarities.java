/*
 * Provides six default rarities in insertion order, from MYSTIC at priority 60 down to COMMON at
 * 10 in steps of 10, each with two hex colors. COMMON has the lowest priority, so its items sort
 * last.
 */
package evrevel.rarity.core.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigDefaultRarities {
    public static Map<String, ConfigRarity> getDefaultRarities() {
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>();

        rarities.put("MYSTIC",    new ConfigRarity("MYSTIC", 60, List.of("#FF6262", "#FF0000")));
        rarities.put("LEGENDARY", new ConfigRarity("LEGENDARY", 50, List.of("#FFA162", "#FF6600")));
        rarities.put("EPIC",      new ConfigRarity("EPIC", 40, List.of("#C081FF", "#9900FF")));
        rarities.put("RARE",      new ConfigRarity("RARE", 30, List.of("#7691FF", "#0033FF")));
        rarities.put("UNCOMMON",  new ConfigRarity("UNCOMMON", 20, List.of("#91FF91", "#009900")));
        rarities.put("COMMON",    new ConfigRarity("COMMON", 10, List.of("#CCCCCC", "#555555")));

        return rarities;
    }
}
