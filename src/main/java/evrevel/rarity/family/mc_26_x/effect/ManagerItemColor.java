/*
 * Loads rarity definitions and item rules from JSON files in the mod's config folder and answers,
 * for an item stack, which gradient colors it should get. applyConfig can first unpack a bundled
 * zip over those files. loadConfig then parses rarities into hex colors and a priority, and
 * compiles each item rule against them into an array sorted highest priority first, published
 * through activeRules. Rarities must load before items, because a rule whose rarity is not yet
 * parsed is dropped. Lookups go through an identity-keyed cache and a per-item rule filter, and
 * both are emptied on every reload.
 */
package evrevel.rarity.family.mc_26_x.effect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.Enchantment;

import evrevel.rarity.core.config.ConfigDefaultItems;
import evrevel.rarity.core.config.ConfigItemRule;
import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredRarityCatalog;

public final class ManagerItemColor {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Both JSON files live here; loadConfig creates the folder if it is missing.
     */
    private static final File MOD_CONFIG_DIR =
            new File(FabricLoader.getInstance().getConfigDir().toFile(), "TD-Rarity");
    private static final File RARITIES_FILE =
            new File(MOD_CONFIG_DIR, "rarities.json");
    private static final File ITEMS_FILE =
            new File(MOD_CONFIG_DIR, "items.json");

    /**
     * Normalized rarity key to parsed colors and priority, rebuilt from scratch by each
     * loadRarities call and only read while items are compiled.
     */
    private static final Map<String, ParsedRarity> PARSED_RARITIES = new HashMap<>();
    /**
     * Per item, the subset of activeRules whose material matches it, kept in priority order;
     * identity keys work because each Item is one registry instance.
     */
    private static final Map<Item, CompiledRule[]> CANDIDATE_RULES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Shared empty results; callers compare lengths, never identity, except for EMPTY_COLOR below.
     */
    private static final CompiledRule[] NO_RULES = new CompiledRule[0];
    private static final String[] NO_ENCHANTMENTS = new String[0];

    // Set-associative cache keyed by stack identity, with round-robin eviction inside each set.
    private static final int CACHE_WAYS = 4;
    /**
     * The set count must stay a power of two so that CACHE_SET_MASK picks a set by masking the low
     * bits.
     */
    private static final int CACHE_SET_COUNT = 128;
    private static final int CACHE_SET_MASK = CACHE_SET_COUNT - 1;
    private static final int CACHE_SIZE = CACHE_WAYS * CACHE_SET_COUNT;
    private static final ItemStack[] CACHE_KEYS = new ItemStack[CACHE_SIZE];
    private static final int[][] CACHE_VALUES = new int[CACHE_SIZE][];
    /**
     * One round-robin pointer per set, used only once all four ways of that set are taken.
     */
    private static final byte[] CACHE_NEXT_WAY = new byte[CACHE_SET_COUNT];
    // Marks a cached "no matching rule" result.
    private static final int[] EMPTY_COLOR = new int[0];

    /**
     * Replaced whole by loadItems, never edited in place, so a reader that copies the reference
     * sees one consistent rule list.
     */
    private static volatile CompiledRule[] activeRules = NO_RULES;
    /**
     * Incremented after each finished reload, so callers can notice that colors they computed
     * earlier may be out of date.
     */
    private static final AtomicInteger configVersion = new AtomicInteger(0);

    private ManagerItemColor() {
    }

    public static File getConfigDirectory() {
        return MOD_CONFIG_DIR;
    }

    /**
     * DEFAULT always comes first; each bundled zip adds its file name with the extension removed
     * and upper-cased, so "gold.zip" lists as "GOLD". Any error while scanning is swallowed, which
     * can leave DEFAULT as the only entry.
     */
    public static List<String> getAvailableConfigs() {
        List<String> configs = new ArrayList<>();
        configs.add("DEFAULT");

        FabricLoader.getInstance().getModContainer("td_rarity").ifPresent(mod -> {
            try {
                Optional<Path> optionalPath = mod.findPath("assets/rarity/configs");
                if (optionalPath.isPresent()) {
                    try (Stream<Path> stream = Files.walk(optionalPath.get(), 1)) {
                        stream.filter(p -> p.toString().endsWith(".zip"))
                                .forEach(p -> {
                                    String fileName = p.getFileName().toString();
                                    String name = fileName.replace(".zip", "");
                                    configs.add(name.toUpperCase(Locale.ROOT));
                                });
                    }
                }
            } catch (Exception ignored) {
            }
        });

        return configs;
    }

    /**
     * Completes with false when the name has no bundled zip, the folder cannot be made, or any
     * step throws; the reload is joined inside the task, so true means the new rules are already
     * active.
     */
    public static CompletableFuture<Boolean> applyConfig(String configName) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // DEFAULT deletes both files so that loadConfig writes the built-in defaults back.
                if (configName.equalsIgnoreCase("default")) {
                    clearActiveConfig();
                    loadConfig().join();
                    return true;
                }

                // The name is lower-cased here, so the upper-case names from getAvailableConfigs
                // map back to their zip files.
                String resourcePath = "/assets/rarity/configs/" + configName.toLowerCase(Locale.ROOT) + ".zip";

                try (InputStream inputStream = ManagerItemColor.class.getResourceAsStream(resourcePath)) {
                    // Checked before clearActiveConfig, so an unknown name leaves the current
                    // files untouched.
                    if (inputStream == null) {
                        return false;
                    }

                    clearActiveConfig();

                    if (!MOD_CONFIG_DIR.exists()) {
                        if (!MOD_CONFIG_DIR.mkdirs()) {
                            return false;
                        }
                    }

                    // The trailing separator stops a sibling folder whose name merely starts with
                    // the config folder's name from passing the prefix test.
                    String configDirPrefix = MOD_CONFIG_DIR.getCanonicalPath() + File.separator;

                    try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                        ZipEntry entry;
                        while ((entry = zipInputStream.getNextEntry()) != null) {
                            File outFile = new File(MOD_CONFIG_DIR, entry.getName());

                            // Skip entries that would be extracted outside the config directory.
                            if (!outFile.getCanonicalPath().startsWith(configDirPrefix)) {
                                continue;
                            }

                            if (entry.isDirectory()) {
                                if (!outFile.exists()) {
                                    outFile.mkdirs();
                                }
                            } else {
                                File parent = outFile.getParentFile();
                                if (parent != null && !parent.exists()) {
                                    parent.mkdirs();
                                }

                                try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
                                    byte[] buffer = new byte[2048];
                                    int len;
                                    while ((len = zipInputStream.read(buffer)) > 0) {
                                        outputStream.write(buffer, 0, len);
                                    }
                                }
                            }
                        }
                    }
                }

                loadConfig().join();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Also works on a plain file: listFiles returns null for it, so only the final delete runs.
     */
    private static void deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
            directory.delete();
        }
    }

    private static void clearActiveConfig() {
        deleteDirectory(RARITIES_FILE);
        deleteDirectory(ITEMS_FILE);
    }

    /**
     * The folder is created on the calling thread before the async part, which then runs strictly
     * in order: rarities, items, cache clear, version bump.
     */
    public static CompletableFuture<Void> loadConfig() {
        if (!MOD_CONFIG_DIR.exists()) {
            MOD_CONFIG_DIR.mkdirs();
        }

        return CompletableFuture.runAsync(() -> {
            loadRarities();
            loadItems();
            clearRuntimeCaches();
            configVersion.incrementAndGet();
        });
    }

    public static int getConfigVersion() {
        return configVersion.get();
    }

    /**
     * Synchronized with getColors and refreshColors, so a lookup that read the old rules stores
     * its result before the clear, never after it.
     */
    private static synchronized void clearRuntimeCaches() {
        Arrays.fill(CACHE_KEYS, null);
        Arrays.fill(CACHE_VALUES, null);
        Arrays.fill(CACHE_NEXT_WAY, (byte) 0);
        CANDIDATE_RULES.clear();
    }

    /**
     * Writes the catalog out only when rarities.json is missing, then keeps just rarities with a
     * key and at least one color. Only the first three colors are used, and one unparsable color
     * drops the whole rarity through the caught exception.
     */
    private static void loadRarities() {
        Map<String, ConfigRarity> rarities = ConfiguredRarityCatalog.read();

        if (!RARITIES_FILE.exists()) {
            ConfiguredRarityCatalog.save(rarities);
        }

        PARSED_RARITIES.clear();
        for (Map.Entry<String, ConfigRarity> entry : rarities.entrySet()) {
            ConfigRarity config = entry.getValue();
            if (entry.getKey() == null
                    || config == null
                    || config.colors == null
                    || config.colors.isEmpty()) {
                continue;
            }

            try {
                int colorCount = Math.min(config.colors.size(), 3);
                int[] parsedColors = new int[colorCount];
                for (int index = 0; index < colorCount; index++) {
                    parsedColors[index] = parseHexColor(config.colors.get(index));
                }

                PARSED_RARITIES.put(
                        ConfiguredRarityCatalog.normalizeKey(entry.getKey()),
                        new ParsedRarity(parsedColors, config.priority)
                );
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * A missing items.json is filled with the flattened defaults and those defaults are used;
     * write errors are ignored. An existing file may hold an array of rules or one rule object;
     * unreadable JSON leaves the list empty, so getColors then returns null for every stack.
     */
    private static void loadItems() {
        List<ConfigItemRule> loadedRules = new ArrayList<>();

        if (!ITEMS_FILE.exists()) {
            Map<String, List<ConfigItemRule>> defaultItems = ConfigDefaultItems.getDefaultItems();
            for (List<ConfigItemRule> rules : defaultItems.values()) {
                if (rules != null) {
                    loadedRules.addAll(rules);
                }
            }

            try (FileWriter writer = new FileWriter(ITEMS_FILE)) {
                GSON.toJson(loadedRules, writer);
            } catch (Exception ignored) {
            }
        } else {
            try (FileReader reader = new FileReader(ITEMS_FILE)) {
                JsonElement jsonElement = JsonParser.parseReader(reader);
                Type listType = new TypeToken<List<ConfigItemRule>>() {
                }.getType();

                if (jsonElement.isJsonArray()) {
                    List<ConfigItemRule> rules = GSON.fromJson(jsonElement, listType);
                    if (rules != null) {
                        loadedRules.addAll(rules);
                    }
                } else if (jsonElement.isJsonObject()) {
                    ConfigItemRule rule = GSON.fromJson(jsonElement, ConfigItemRule.class);
                    if (rule != null) {
                        loadedRules.add(rule);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        List<CompiledRule> compiledRules = new ArrayList<>(loadedRules.size());
        for (ConfigItemRule rule : loadedRules) {
            if (rule == null) {
                continue;
            }

            CompiledRule compiled = compileRule(rule);
            if (compiled != null) {
                compiledRules.add(compiled);
            }
        }

        // Sorts by descending priority; List.sort is stable, so rules of equal priority keep their
        // file order, and that order decides which one matches first.
        compiledRules.sort((first, second) -> Integer.compare(second.priority(), first.priority()));
        activeRules = compiledRules.toArray(CompiledRule[]::new);
    }

    /**
     * Returns null, and the rule is dropped, when its rarity was not parsed. A blank rarity means
     * the lowest-priority one, and a negative customModelData becomes 0, which means no check.
     */
    private static CompiledRule compileRule(ConfigItemRule rule) {
        String rarityName = rule.rarity == null || rule.rarity.isBlank()
                ? lowestRarityName()
                : ConfiguredRarityCatalog.normalizeKey(rule.rarity);
        ParsedRarity rarityData = PARSED_RARITIES.get(rarityName);
        if (rarityData == null) {
            return null;
        }

        // The colors array is shared by every rule of the same rarity and is what getColors hands
        // out, so callers must not modify it.
        return new CompiledRule(
                normalizeRegistryPath(rule.material),
                emptyToNull(rule.name),
                Math.max(rule.customModelData, 0),
                compileEnchantments(rule.enchantments),
                rarityData.colors(),
                rarityData.priority()
        );
    }
    
    /**
     * Picks the lowest priority, breaking ties by key ignoring case; with no rarities it gives
     * "COMMON", which then finds nothing in the empty map.
     */
    private static String lowestRarityName() {
        return PARSED_RARITIES.entrySet().stream()
                .min(Comparator.<Map.Entry<String, ParsedRarity>>comparingInt(entry -> entry.getValue().priority())
                        .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                .map(Map.Entry::getKey)
                .orElse("COMMON");
    }

    /**
     * Trims, lower-cases and drops the namespace, so "Minecraft:Sharpness 5" becomes "sharpness
     * 5", the same "path level" form built from the stack in calculateColorsForStack. A colon at
     * the very end is kept as is.
     */
    private static String[] compileEnchantments(List<String> enchantments) {
        if (enchantments == null || enchantments.isEmpty()) {
            return NO_ENCHANTMENTS;
        }

        List<String> result = new ArrayList<>(enchantments.size());
        for (String enchantment : enchantments) {
            if (enchantment == null) {
                continue;
            }
            String normalized = enchantment.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) {
                continue;
            }
            int namespaceSeparator = normalized.indexOf(':');
            if (namespaceSeparator >= 0 && namespaceSeparator + 1 < normalized.length()) {
                normalized = normalized.substring(namespaceSeparator + 1);
            }
            result.add(normalized);
        }

        return result.isEmpty() ? NO_ENCHANTMENTS : result.toArray(String[]::new);
    }

    /**
     * Null or blank means the rule applies to any item; otherwise "Minecraft:Diamond_Sword"
     * becomes "diamond_sword", matching the registry path compared in getCandidateRules.
     */
    private static String normalizeRegistryPath(String value) {
        String normalized = emptyToNull(value);
        if (normalized == null) {
            return null;
        }

        normalized = normalized.toLowerCase(Locale.ROOT);
        int namespaceSeparator = normalized.indexOf(':');
        if (namespaceSeparator >= 0 && namespaceSeparator + 1 < normalized.length()) {
            normalized = normalized.substring(namespaceSeparator + 1);
        }
        return normalized;
    }

    private static String emptyToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Six digits get an opaque alpha prefix: "#FF0000" becomes "FFFF0000", parsed as a long to
     * 4294901760 and cast to the int -65536, an ARGB value. Any other length, or a non-hex digit,
     * throws.
     */
    private static int parseHexColor(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Color cannot be null");
        }

        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        if (hex.length() == 6) {
            hex = "FF" + hex;
        }

        if (hex.length() != 8) {
            throw new IllegalArgumentException("Expected RRGGBB or AARRGGBB, got: " + value);
        }

        return (int) Long.parseLong(hex, 16);
    }

    /**
     * Returns null for an empty stack, when no rules are loaded, or when no rule matches. Entries
     * are keyed by object identity, so a stack that is changed in place keeps its old result until
     * refreshColors or a reload.
     */
    public static synchronized int[] getColors(ItemStack stack) {
        if (stack == null || stack.isEmpty() || activeRules.length == 0) {
            return null;
        }

        int hash = System.identityHashCode(stack);
        // Folds the high half into the low bits, because the mask only keeps the lowest seven. For
        // example, a hash of 0x00050003 becomes 0x00050006, set 6, slots 24 to 27.
        hash ^= (hash >>> 16);
        int set = hash & CACHE_SET_MASK;
        int base = set * CACHE_WAYS;
        int emptySlot = -1;

        for (int way = 0; way < CACHE_WAYS; way++) {
            int cacheIndex = base + way;
            ItemStack cachedStack = CACHE_KEYS[cacheIndex];
            if (cachedStack == stack) {
                int[] cached = CACHE_VALUES[cacheIndex];
                // EMPTY_COLOR marks a cached miss, so a stack with no match is not recomputed on
                // every call.
                return cached == EMPTY_COLOR ? null : cached;
            }
            if (cachedStack == null && emptySlot < 0) {
                emptySlot = cacheIndex;
            }
        }

        int[] calculated = calculateColorsForStack(stack);
        int targetSlot;
        if (emptySlot >= 0) {
            targetSlot = emptySlot;
        } else {
            // With all ways full, the set's pointer picks the victim and moves on, cycling 0, 1,
            // 2, 3.
            int nextWay = CACHE_NEXT_WAY[set] & (CACHE_WAYS - 1);
            targetSlot = base + nextWay;
            CACHE_NEXT_WAY[set] = (byte) ((nextWay + 1) & (CACHE_WAYS - 1));
        }

        CACHE_KEYS[targetSlot] = stack;
        CACHE_VALUES[targetSlot] = calculated != null ? calculated : EMPTY_COLOR;
        return calculated;
    }

    /**
     * Always recomputes and overwrites this stack's slot, for when its components changed but the
     * object stayed the same.
     */
    public static synchronized int[] refreshColors(ItemStack stack) {
        if (stack == null || stack.isEmpty() || activeRules.length == 0) {
            return null;
        }

        int[] calculated = calculateColorsForStack(stack);
        storeCacheValue(stack, calculated);
        return calculated;
    }

    /**
     * Same slot choice as getColors; it is called only from refreshColors, inside its lock.
     */
    private static void storeCacheValue(ItemStack stack, int[] value) {
        int hash = System.identityHashCode(stack);
        hash ^= (hash >>> 16);
        int set = hash & CACHE_SET_MASK;
        int base = set * CACHE_WAYS;
        int emptySlot = -1;

        for (int way = 0; way < CACHE_WAYS; way++) {
            int cacheIndex = base + way;
            ItemStack cachedStack = CACHE_KEYS[cacheIndex];
            if (cachedStack == stack) {
                CACHE_VALUES[cacheIndex] = value != null ? value : EMPTY_COLOR;
                return;
            }
            if (cachedStack == null && emptySlot < 0) {
                emptySlot = cacheIndex;
            }
        }

        int targetSlot;
        if (emptySlot >= 0) {
            targetSlot = emptySlot;
        } else {
            int nextWay = CACHE_NEXT_WAY[set] & (CACHE_WAYS - 1);
            targetSlot = base + nextWay;
            CACHE_NEXT_WAY[set] = (byte) ((nextWay + 1) & (CACHE_WAYS - 1));
        }

        CACHE_KEYS[targetSlot] = stack;
        CACHE_VALUES[targetSlot] = value != null ? value : EMPTY_COLOR;
    }

    /**
     * Returns the colors of the first candidate, in priority order, that passes all of its set
     * checks: custom model data, name fragment and enchantments.
     */
    private static int[] calculateColorsForStack(ItemStack stack) {
        CompiledRule[] candidates = getCandidateRules(stack.getItem());
        if (candidates.length == 0) {
            return null;
        }

        // Stack properties are computed lazily, only when a rule needs them.
        int parsedCustomModelData = Integer.MIN_VALUE;
        String strippedName = null;
        Set<String> parsedEnchantments = null;

        for (CompiledRule rule : candidates) {
            if (rule.customModelData > 0) {
                if (parsedCustomModelData == Integer.MIN_VALUE) {
                    CustomModelData component = stack.get(DataComponents.CUSTOM_MODEL_DATA);
                    // Only the first float is used, truncated toward zero, so 7.9 matches a rule
                    // value of 7.
                    parsedCustomModelData = component != null && !component.floats().isEmpty()
                            ? component.floats().getFirst().intValue()
                            : -1;
                }

                if (parsedCustomModelData != rule.customModelData) {
                    continue;
                }
            }

            if (rule.nameFragment != null) {
                if (strippedName == null) {
                    strippedName = stripFormattingCodes(stack.getHoverName().getString());
                }
                // The check is case-sensitive and runs on the display name with section-sign codes
                // removed.
                if (!strippedName.contains(rule.nameFragment)) {
                    continue;
                }
            }

            if (rule.enchantments.length != 0) {
                if (parsedEnchantments == null) {
                    // Each entry is the enchantment path plus its level, such as "sharpness 5", so
                    // a rule needs the exact level, not a minimum.
                    Set<String> enchantmentSet = new HashSet<>(Math.max(4, stack.getEnchantments().size() * 2));
                    for (Holder<Enchantment> enchantment : stack.getEnchantments().keySet()) {
                        int level = stack.getEnchantments().getLevel(enchantment);
                        enchantment.unwrapKey().ifPresent(key -> enchantmentSet.add(
                                key.identifier().getPath().toLowerCase(Locale.ROOT) + " " + level
                        ));
                    }
                    parsedEnchantments = enchantmentSet;
                }

                boolean hasEveryEnchantment = true;
                for (String required : rule.enchantments) {
                    if (!parsedEnchantments.contains(required)) {
                        hasEveryEnchantment = false;
                        break;
                    }
                }
                if (!hasEveryEnchantment) {
                    continue;
                }
            }

            return rule.colors;
        }

        return null;
    }

    /**
     * The first call per item scans every rule twice, once to count and once to fill. When all
     * rules match, the shared activeRules array is reused rather than copied.
     */
    private static CompiledRule[] getCandidateRules(Item item) {
        CompiledRule[] cached = CANDIDATE_RULES.get(item);
        if (cached != null) {
            return cached;
        }

        String itemPath = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
        // Read once, so a reload in between cannot give the count and the fill different rules.
        CompiledRule[] rules = activeRules;
        int candidateCount = 0;
        for (CompiledRule rule : rules) {
            if (rule.materialPath == null || rule.materialPath.equals(itemPath)) {
                candidateCount++;
            }
        }

        CompiledRule[] candidates;
        if (candidateCount == 0) {
            candidates = NO_RULES;
        } else if (candidateCount == rules.length) {
            candidates = rules;
        } else {
            candidates = new CompiledRule[candidateCount];
            int index = 0;
            for (CompiledRule rule : rules) {
                if (rule.materialPath == null || rule.materialPath.equals(itemPath)) {
                    candidates[index++] = rule;
                }
            }
        }

        CANDIDATE_RULES.put(item, candidates);
        return candidates;
    }

    /**
     * Removes each section sign together with the code letter after it, so "§6Gold§x" becomes
     * "Gold§x": a sign before a non-code character, or at the end, is kept.
     */
    private static String stripFormattingCodes(String value) {
        int firstMarker = value.indexOf('\u00A7');
        if (firstMarker < 0) {
            return value;
        }

        StringBuilder builder = new StringBuilder(value.length());
        builder.append(value, 0, firstMarker);
        for (int index = firstMarker; index < value.length(); index++) {
            char current = value.charAt(index);
            if (current == '\u00A7' && index + 1 < value.length() && isFormattingCode(value.charAt(index + 1))) {
                index++;
                continue;
            }
            builder.append(current);
        }
        return builder.toString();
    }

    /**
     * Accepts either case of the color digits 0-9 and a-f, the style codes k-o, and r for reset.
     */
    private static boolean isFormattingCode(char value) {
        char normalized = Character.toLowerCase(value);
        return (normalized >= '0' && normalized <= '9')
                || (normalized >= 'a' && normalized <= 'f')
                || (normalized >= 'k' && normalized <= 'o')
                || normalized == 'r';
    }

    /**
     * Holds one to three ARGB colors, in file order.
     */
    private record ParsedRarity(int[] colors, int priority) {
    }

    /**
     * A null material or name, a zero model-data value or an empty enchantment list each mean that
     * check is skipped.
     */
    private record CompiledRule(
            String materialPath,
            String nameFragment,
            int customModelData,
            String[] enchantments,
            int[] colors,
            int priority
    ) {
    }
}
