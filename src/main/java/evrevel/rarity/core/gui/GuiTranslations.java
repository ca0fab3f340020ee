/*
 * Looks up GUI strings for a locale from JSON language files bundled with the mod, and caches each
 * locale's key-to-string map after its first use. translate normalises the locale and resolves the
 * "game" setting to pl or en from a probe string. load then turns aliases into a resource file
 * name, and loadResource reads that file through the class loader or, failing that, through the
 * mod container's path. A missing or unreadable file caches an empty map, so every later lookup
 * for that locale returns the caller's fallback without retrying.
 */
package evrevel.rarity.core.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import evrevel.rarity.core.platform.RarityConstants;

final class GuiTranslations {
    /**
     * Keyed by the normalised locale, not by file name, so "en" and "en_us" each cache their own
     * copy of en_us.json.
     */
    private static final Map<String, Map<String, String>> TRANSLATIONS = new HashMap<>();

    private GuiTranslations() {
    }

    static String translate(String locale, String key, String fallback, String gameLanguageProbe) {
        // A null locale behaves as "game"; otherwise " PL " becomes "pl".
        locale = locale == null ? "game" : locale.trim().toLowerCase(Locale.ROOT);
        if ("game".equals(locale)) {
            // The probe is a translated game string; its Polish forms select Polish, anything else English.
            String probe = gameLanguageProbe == null ? "" : gameLanguageProbe.trim().toLowerCase(Locale.ROOT);
            locale = "zamknij".equals(probe) || "ᴢᴀᴍᴋɴɪᴊ".equals(probe) ? "pl" : "en";
        }
        Map<String, String> translation = TRANSLATIONS.computeIfAbsent(locale, GuiTranslations::load);
        return translation.getOrDefault(key, fallback);
    }

    private static Map<String, String> load(String locale) {
        String resourceLocale = switch (locale) {
            case "en", "en_us", "english" -> "en_us";
            case "pl", "pl_pl", "polish", "polski" -> "pl_pl";
            // Any other code is doubled, so "de" reads de_de.json and "fr_fr" would look for
            // fr_fr_fr_fr.json.
            default -> locale + "_" + locale;
        };
        return loadResource(resourceLocale);
    }

    private static Map<String, String> loadResource(String resourceName) {
        Map<String, String> values = new HashMap<>();
        String path = "assets/" + RarityConstants.ASSET_NAMESPACE + "/lang/" + resourceName + ".json";
        InputStream resource = GuiTranslations.class.getClassLoader().getResourceAsStream(path);
        if (resource == null) {
            // If the class loader cannot see the file, the mod container's own path is tried; a
            // failure to open it yields null, just like a missing file.
            resource = FabricLoader.getInstance().getModContainer(RarityConstants.MOD_ID)
                    .flatMap(mod -> mod.findPath(path))
                    .map(GuiTranslations::open)
                    .orElse(null);
        }
        // try-with-resources closes whichever stream was found and skips closing when it is null.
        try (InputStream stream = resource) {
            if (stream == null) {
                return values;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // Only primitive values are kept; nested objects, arrays and JSON nulls are
                // dropped.
                if (entry.getValue().isJsonPrimitive()) {
                    values.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (Exception ignored) {
        }
        // After a parse failure this is whatever was collected, usually empty, and computeIfAbsent
        // caches it.
        return values;
    }

    private static InputStream open(Path path) {
        try {
            return Files.newInputStream(path);
        } catch (Exception ignored) {
            return null;
        }
    }
}
