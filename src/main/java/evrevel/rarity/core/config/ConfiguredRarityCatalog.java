/*
 * Loads and saves the user's rarity definitions as a JSON object whose "Rarities" array holds one
 * ConfigRarity per entry, keyed in memory by a normalized uppercase name. read falls back to
 * ConfigDefaultRarities whenever the file is absent, unreadable or has no such array. Both read
 * and save pass the map through sorted, so callers and the file see the same order: highest
 * priority first, then ties by name. normalizeKey is public so other code can build the same keys
 * used here.
 */
package evrevel.rarity.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads and writes the user rarity file located at {@code config/TD-Rarity/rarities.json}.
 */
public final class ConfiguredRarityCatalog {

    /**
     * Pretty printing keeps the written file readable for hand editing; the same instance also
     * converts each array element to and from ConfigRarity.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfiguredRarityCatalog() {
    }

    public static Map<String, ConfigRarity> read() {
        File file = file();
        if (file.isFile()) {
            try (FileReader reader = new FileReader(file)) {
                // A root that is not a JSON object, or a "Rarities" value that is not an array,
                // throws and lands in the catch, so the defaults are used instead of a partial
                // list.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray rarities = root.getAsJsonArray("Rarities");
                if (rarities != null) {
                    Map<String, ConfigRarity> result = new LinkedHashMap<>();
                    for (JsonElement element : rarities) {
                        ConfigRarity rarity = GSON.fromJson(element, ConfigRarity.class);
                        // Entries with no object, a null name or a blank name are skipped. When
                        // two names normalize to the same key, the later entry replaces the
                        // earlier one; for example "Rare" and " RARE " both become key RARE.
                        if (rarity == null || rarity.name == null || rarity.name.isBlank()) continue;
                        String key = normalizeKey(rarity.name);
                        // The key is computed before trimming, but normalizeKey trims on its own,
                        // so the stored name and its key agree.
                        rarity.name = rarity.name.trim();
                        result.put(key, rarity);
                    }
                    return sorted(result);
                }
            } catch (Exception ignored) {
                // An unreadable file falls back to the default rarities.
            }
        }
        return sorted(ConfigDefaultRarities.getDefaultRarities());
    }

    public static boolean save(Map<String, ConfigRarity> registry) {
        File file = file();
        File parent = file.getParentFile();
        // Returns false without writing when the config folder neither exists nor can be created.
        if (!parent.exists() && !parent.mkdirs()) return false;
        try (FileWriter writer = new FileWriter(file)) {
            JsonObject root = new JsonObject();
            JsonArray rarities = new JsonArray();
            for (var entry : sorted(registry).entrySet()) {
                ConfigRarity rarity = entry.getValue();
                // An entry with a blank name gets its map key as its name; this changes the
                // caller's ConfigRarity object itself.
                if (rarity.name == null || rarity.name.isBlank()) rarity.name = entry.getKey();
                rarities.add(GSON.toJsonTree(rarity));
            }
            root.add("Rarities", rarities);
            GSON.toJson(root, writer);
            return true;
        } catch (Exception ignored) {
            // Any failure while serializing or writing is reported only through the false result.
            return false;
        }
    }

    /**
     * Trims the name, replaces each code point listed in smallCapitalToLatin with the Latin
     * capital shown there, and uppercases with the root locale so the key does not depend on the
     * user's language settings. For example "  Epic " becomes "EPIC", and null gives an empty
     * string.
     */
    public static String normalizeKey(String name) {
        if (name == null) return "";
        StringBuilder result = new StringBuilder();
        name.trim().codePoints().forEach(codePoint -> result.appendCodePoint(smallCapitalToLatin(codePoint)));
        return result.toString().toUpperCase(Locale.ROOT);
    }

    private static File file() {
        return FabricLoader.getInstance().getConfigDir().resolve("TD-Rarity/rarities.json").toFile();
    }

    /**
     * Drops entries with a null key or value, then orders by priority descending and, on equal
     * priority, by key ignoring case; the LinkedHashMap keeps that order. For example EPIC=5,
     * COMMON=1, RARE=5 come out as EPIC, RARE, COMMON.
     */
    private static LinkedHashMap<String, ConfigRarity> sorted(Map<String, ConfigRarity> registry) {
        return registry.entrySet().stream()
                .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                .sorted(Comparator.comparingInt((Map.Entry<String, ConfigRarity> entry) -> entry.getValue().priority)
                        .reversed()
                        .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                .collect(LinkedHashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()), HashMap::putAll);
    }

    /**
     * Maps each code point in the table to the Latin capital beside it. There are no cases for Q
     * or X, and every other code point is returned unchanged.
     */
    private static int smallCapitalToLatin(int codePoint) {
        return switch (codePoint) {
            case 0x1D00 -> 'A';
            case 0x0299 -> 'B';
            case 0x1D04 -> 'C';
            case 0x1D05 -> 'D';
            case 0x1D07 -> 'E';
            case 0xA730 -> 'F';
            case 0x0262 -> 'G';
            case 0x029C -> 'H';
            case 0x026A -> 'I';
            case 0x1D0A -> 'J';
            case 0x1D0B -> 'K';
            case 0x029F -> 'L';
            case 0x1D0D -> 'M';
            case 0x0274 -> 'N';
            case 0x1D0F -> 'O';
            case 0x1D18 -> 'P';
            case 0x0280 -> 'R';
            case 0xA731 -> 'S';
            case 0x1D1B -> 'T';
            case 0x1D1C -> 'U';
            case 0x1D20 -> 'V';
            case 0x1D21 -> 'W';
            case 0x028F -> 'Y';
            case 0x1D22 -> 'Z';
            default -> codePoint;
        };
    }
}
