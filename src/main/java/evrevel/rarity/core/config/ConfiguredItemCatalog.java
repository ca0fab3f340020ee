/*
 * Reads and writes the item rules in TD-Rarity/items.json under the Fabric config directory,
 * converting between Gson rule objects and ConfiguredItem records. Reading drops rules without a
 * material and fills a missing rarity with the lowest-priority one. It falls back to the built-in
 * defaults when the file is missing, unreadable or yields no usable rule. Reading and saving both
 * sort by rarity priority from highest down, then by name with small capitals folded to Latin,
 * then by material.
 */
package evrevel.rarity.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfiguredItemCatalog {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic List<ConfigItemRule> type, so Gson builds rule objects
     * rather than plain maps.
     */
    private static final Type RULE_LIST = new TypeToken<List<ConfigItemRule>>() {
    }.getType();

    private ConfiguredItemCatalog() {
    }

    public static List<ConfiguredItem> read() {
        File file = itemsFile();
        List<ConfiguredItem> items = new ArrayList<>();

        if (file.isFile()) {
            try (FileReader reader = new FileReader(file)) {
                // An empty file or JSON null yields null here, which counts the same as no rules.
                List<ConfigItemRule> rules = GSON.fromJson(reader, RULE_LIST);
                if (rules != null) {
                    addRules(items, rules);
                }
            } catch (Exception ignored) {
            }
        }

        // Defaults also apply when the file parses but every rule lacks a material.
        if (items.isEmpty()) {
            Map<String, List<ConfigItemRule>> defaults = ConfigDefaultItems.getDefaultItems();
            for (List<ConfigItemRule> rules : defaults.values()) {
                addRules(items, rules);
            }
        }

        sortItems(items);
        return items;
    }

    public static boolean save(List<ConfiguredItem> items) {
        File file = itemsFile();
        File parent = file.getParentFile();
        // Creates the config folder first; if that fails, nothing is written and false is
        // returned.
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }

        // Sorts a copy, so the caller's list keeps its order.
        List<ConfiguredItem> sortedItems = new ArrayList<>(items);
        sortItems(sortedItems);
        List<ConfigItemRule> rules = new ArrayList<>();
        for (ConfiguredItem item : sortedItems) {
            ConfigItemRule rule = new ConfigItemRule();
            rule.material = item.material();
            // The rarity passes through normalizeKey, as it does on read.
            rule.rarity = ConfiguredRarityCatalog.normalizeKey(item.rarity());
            rule.name = item.name();
            rule.customModelData = item.customModelData();
            rule.enchantments = new ArrayList<>(item.enchantments());
            rules.add(rule);
        }

        // FileWriter replaces the whole file; any write or serialization error returns false
        // instead of throwing.
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(rules, RULE_LIST, writer);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static File itemsFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("TD-Rarity/items.json").toFile();
    }

    private static void addRules(List<ConfiguredItem> items, List<ConfigItemRule> rules) {
        for (ConfigItemRule rule : rules) {
            if (rule == null || rule.material == null || rule.material.isBlank()) {
                continue;
            }
            items.add(new ConfiguredItem(
                    rule.material,
                    rule.rarity == null || rule.rarity.isBlank() ? lowestRarity() : ConfiguredRarityCatalog.normalizeKey(rule.rarity),
                    rule.name == null ? "" : rule.name,
                    rule.customModelData,
                    rule.enchantments == null ? List.of() : List.copyOf(rule.enchantments)
            ));
        }
    }

    /**
     * Makes the same choice as the quick adder: the smallest priority, ties broken by key ignoring
     * case, otherwise COMMON.
     */
    private static String lowestRarity() {
        return ConfiguredRarityCatalog.read().entrySet().stream()
                .filter(entry -> entry.getKey() != null && !entry.getKey().isBlank() && entry.getValue() != null)
                .min(Comparator.comparingInt((Map.Entry<String, ConfigRarity> entry) -> entry.getValue().priority).thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                .map(Map.Entry::getKey)
                .map(ConfiguredRarityCatalog::normalizeKey)
                .orElse("COMMON");
    }

    private static void sortItems(List<ConfiguredItem> items) {
        // Rarities are read once per sort, not once per comparison.
        Map<String, ConfigRarity> rarities = ConfiguredRarityCatalog.read();
        items.sort(Comparator.comparingInt((ConfiguredItem item) -> {
                    ConfigRarity rarity = rarities.get(ConfiguredRarityCatalog.normalizeKey(item.rarity()));
                    // Unknown rarities get Integer.MIN_VALUE, so after reversing they come after
                    // every known one: MYSTIC 60, then COMMON 10, then unknown.
                    return rarity == null ? Integer.MIN_VALUE : rarity.priority;
                }).reversed()
                .thenComparing(item -> itemNameSortKey(item.name()))
                .thenComparing(ConfiguredItem::material, String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * Folds small capitals to Latin and upper-cases the result, so ʀᴀʀᴇ ꜱᴡᴏʀᴅ and Rare Sword both
     * give RARE SWORD and sort together.
     */
    public static String itemNameSortKey(String value) {
        StringBuilder result = new StringBuilder();
        value.codePoints().forEach(codePoint -> result.appendCodePoint(smallCapitalToLatin(codePoint)));
        return result.toString().toUpperCase(Locale.ROOT);
    }

    private static int smallCapitalToLatin(int codePoint) {
        // Only the listed code points are mapped. Q, X and all other characters pass through
        // unchanged.
        return switch (codePoint) {
            case 0x1D00 -> 'A'; // ᴀ
            case 0x0299 -> 'B'; // ʙ
            case 0x1D04 -> 'C'; // ᴄ
            case 0x1D05 -> 'D'; // ᴅ
            case 0x1D07 -> 'E'; // ᴇ
            case 0xA730 -> 'F'; // ꜰ
            case 0x0262 -> 'G'; // ɢ
            case 0x029C -> 'H'; // ʜ
            case 0x026A -> 'I'; // ɪ
            case 0x1D0A -> 'J'; // ᴊ
            case 0x1D0B -> 'K'; // ᴋ
            case 0x029F -> 'L'; // ʟ
            case 0x1D0D -> 'M'; // ᴍ
            case 0x0274 -> 'N'; // ɴ
            case 0x1D0F -> 'O'; // ᴏ
            case 0x1D18 -> 'P'; // ᴘ
            case 0x0280 -> 'R'; // ʀ
            case 0xA731 -> 'S'; // ꜱ
            case 0x1D1B -> 'T'; // ᴛ
            case 0x1D1C -> 'U'; // ᴜ
            case 0x1D20 -> 'V'; // ᴠ
            case 0x1D21 -> 'W'; // ᴡ
            case 0x028F -> 'Y'; // ʏ
            case 0x1D22 -> 'Z'; // ᴢ
            default -> codePoint;
        };
    }

    /**
     * Items built by addRules always have a non-null name and an unmodifiable enchantment list.
     */
    public record ConfiguredItem(String material, String rarity, String name, int customModelData,
                                 List<String> enchantments) {
    }
}
