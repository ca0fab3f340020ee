/*
 * Calls HoveredItemQuickAdder.addIfMissing directly against hand-written rarity and item files,
 * then reads items.json back. It checks that duplicates are found and that new rules are
 * normalised.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import evrevel.rarity.core.client.HoveredItemQuickAdder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuickAddTest {
    @TempDir
    Path gameDir;

    @Test
    void addsANormalisedRuleWithTheLowestRarityOnlyWhenMissing() throws Exception {
        new FabricLoader(gameDir);
        Path dir = Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
        // low and Also share the lowest priority, 5, and the later one in the file, Also, is
        // picked and stored as ALSO.
        Files.writeString(dir.resolve("rarities.json"),
                "{'Rarities':[{'Name':'High','Priority':50},{'Name':'low','Priority':5},{'Name':'Also','Priority':5}]}".replace('\'', '"'));
        Files.writeString(dir.resolve("items.json"),
                "[{'Rarity':'High','Material':' DIAMOND_SWORD ','Name':' Blade ','Enchantments':['Unbreaking 3','SHARPNESS 5']}]".replace('\'', '"'));

        // The existing rule matches despite case, spaces, a missing namespace and a different
        // enchantment order, so nothing is added.
        assertFalse(HoveredItemQuickAdder.addIfMissing("diamond_sword", "Blade ", -3, List.of("sharpness 5", "unbreaking 3")));
        // A blank material adds nothing.
        assertFalse(HoveredItemQuickAdder.addIfMissing(" ", "Blade", 0, List.of()));
        // Sharpness 4 differs from the stored level 5, so a new rule is written with a trimmed,
        // lower-cased material and name and lower-cased enchantments.
        assertTrue(HoveredItemQuickAdder.addIfMissing(" Diamond_Sword", " Blade", 0, List.of("Sharpness 4")));
        // The rule just added now counts as present.
        assertFalse(HoveredItemQuickAdder.addIfMissing("diamond_sword", "Blade", 0, List.of("sharpness 4")));

        JsonArray items = JsonParser.parseString(Files.readString(dir.resolve("items.json"))).getAsJsonArray();
        assertEquals(2, items.size());
        JsonObject added = items.get(1).getAsJsonObject();
        assertEquals("diamond_sword", added.get("Material").getAsString());
        assertEquals("Blade", added.get("Name").getAsString());
        assertEquals("ALSO", added.get("Rarity").getAsString());
        assertEquals("[\"sharpness 4\"]", added.get("Enchantments").toString());
    }
}
