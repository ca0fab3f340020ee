/*
 * Checks how the rarity and item catalogs read rarities.json and items.json: which entries
 * survive, how names become keys, the sort order, and when the built-in defaults replace what was
 * read. Each test gets a fresh temporary game directory, so a test that writes nothing sees the
 * defaults.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evrevel.rarity.core.config.ConfigDefaultItems;
import evrevel.rarity.core.config.ConfigDefaultRarities;
import evrevel.rarity.core.config.ConfigRarity;
import evrevel.rarity.core.config.ConfiguredItemCatalog;
import evrevel.rarity.core.config.ConfiguredItemCatalog.ConfiguredItem;
import evrevel.rarity.core.config.ConfiguredRarityCatalog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogTest {
    @TempDir
    Path gameDir;
    Path dir;

    @BeforeEach
    void loader() throws Exception {
        // The catalogs are expected to find their files in config/TD-Rarity under this directory.
        new FabricLoader(gameDir);
        dir = Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
    }

    private void write(String name, String json) throws Exception {
        // Single quotes become double quotes, so the test JSON can't hold a literal single quote.
        Files.writeString(dir.resolve(name), json.replace('\'', '"'));
    }

    @Test
    void raritiesAreKeyedByNormalisedNameAndSortedByPriorityThenKey() throws Exception {
        write("rarities.json", "{'Rarities':[{'Name':'rare','Priority':30},{'Name':' \u1d22\u1d07\u1d1b\u1d00 ','Priority':40},"
                + "{'name':'Epic','priority':40,'color':['#222222']},{'Name':'  ','Priority':99}]}");
        Map<String, ConfigRarity> rarities = ConfiguredRarityCatalog.read();
        // Priority runs from high to low, then by key: EPIC and ZETA tie at 40 with EPIC first,
        // RARE at 30 comes last, and the blank name is dropped despite its priority of 99.
        assertEquals(List.of("EPIC", "ZETA", "RARE"), List.copyOf(rarities.keySet()));
        assertEquals("\u1d22\u1d07\u1d1b\u1d00", rarities.get("ZETA").name);
        // The Epic entry's lower-case field names, including the singular color, are still read.
        assertEquals(List.of("#222222"), rarities.get("EPIC").colors);
    }

    @Test
    void raritiesFallBackToDefaultsButAnEmptyArrayGivesNone() throws Exception {
        List<String> defaults = List.copyOf(ConfigDefaultRarities.getDefaultRarities().keySet());
        assertEquals(defaults, List.copyOf(ConfiguredRarityCatalog.read().keySet()));
        for (String broken : List.of("{not json", "{'Other':[]}", "[]")) {
            write("rarities.json", broken);
            assertEquals(defaults, List.copyOf(ConfiguredRarityCatalog.read().keySet()), broken);
        }
        // An explicit empty Rarities array means no rarities, whereas unreadable files fall back
        // to the defaults.
        write("rarities.json", "{'Rarities':[]}");
        assertTrue(ConfiguredRarityCatalog.read().isEmpty());
    }

    @Test
    void itemsGetNormalisedRaritiesAndSortByPriorityNameMaterial() throws Exception {
        write("rarities.json", "{'Rarities':[{'Name':'A','Priority':50},{'Name':'B','Priority':10}]}");
        write("items.json", "[{'Rarity':'b','Material':'stone','Name':'Zed'},{'Rarity':'ghost','Material':'elytra'},"
                + "{'Rarity':'\u1d00','Material':'stick'},{'Rarity':'A','Material':'  '},{'Rarity':'','Material':'Diamond','Name':'Alpha'},"
                + "{'Rarity':'B','Material':'apple','Name':'\u1d00\u029f\u1d18\u029c\u1d00'}]");
        List<ConfiguredItem> items = ConfiguredItemCatalog.read();
        // The blank-material rule is dropped; stick, whose rarity normalises to A at priority 50,
        // leads, and elytra with the unconfigured GHOST comes last.
        assertEquals(List.of("stick", "apple", "Diamond", "stone", "elytra"), items.stream().map(ConfiguredItem::material).toList());
        // Rarities are upper-cased, and the rule with an empty rarity ends up as B.
        assertEquals(List.of("A", "B", "B", "B", "GHOST"), items.stream().map(ConfiguredItem::rarity).toList());
    }

    @Test
    void itemsFallBackToDefaultsWhenNothingUsableIsRead() throws Exception {
        int defaults = ConfigDefaultItems.getDefaultItems().values().stream().mapToInt(List::size).sum();
        assertEquals(defaults, ConfiguredItemCatalog.read().size());
        // An empty array, like an array whose only rule has a blank material, falls back to the
        // defaults here, unlike in the rarity catalog.
        for (String unusable : List.of("[{broken", "[]", "[{'Material':' '}]")) {
            write("items.json", unusable);
            assertEquals(defaults, ConfiguredItemCatalog.read().size(), unusable);
        }
    }
}
