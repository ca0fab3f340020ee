/*
 * Drives the rarities page through ConfigUi and reads rarities.json and items.json back. The tests
 * add, rename and delete rarities, check that tiles scrolled out of view ignore clicks, and check
 * that a bad colour keeps Save from writing. They also check that item rules of a deleted rarity
 * are reassigned to a rarity that still exists.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaritiesPageTest {
    private static final int SAVE = 37;
    private static final int EDITOR_HEIGHT = 224;

    @TempDir
    Path gameDir;

    private static List<String> names(ConfigUi ui) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement rarity : ui.json("rarities.json").getAsJsonObject().getAsJsonArray("Rarities")) {
            names.add(rarity.getAsJsonObject().get("Name").getAsString());
        }
        return names;
    }

    @Test
    void addRenameAndDeleteARarity() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("raritiesNavY");
            // Two footer presses leave seven rarities, the six defaults plus NEW_RARITY_1.
            ui.footer(SAVE);
            ui.footer(SAVE);
            assertEquals(7, names(ui).size());
            assertTrue(names(ui).contains("NEW_RARITY_1"), names(ui).toString());

            // Tile 5 is COMMON; it keeps its place and the typed case "Basic" in rarities.json,
            // while item rules point to it as BASIC.
            ui.tile(5, false);
            ui.fill(EDITOR_HEIGHT, 18, "Basic");
            ui.footer(SAVE);
            assertEquals(List.of("MYSTIC", "LEGENDARY", "EPIC", "RARE", "UNCOMMON", "Basic", "NEW_RARITY_1"), names(ui));
            assertTrue(game.file("items.json").contains("\"Rarity\": \"BASIC\""));
            assertFalse(game.file("items.json").contains("\"COMMON\""));

            // Removing tile 6 deletes NEW_RARITY_1, the last in the list.
            ui.tile(6, true);
            assertEquals(6, names(ui).size());
            assertFalse(names(ui).contains("NEW_RARITY_1"));
        }
    }

    @Test
    void tilesScrolledAboveTheListTakeNoClicks() throws Exception {
        // A 480x270 window makes the list scroll; after scrolling down, the first tiles lie above
        // the list.
        try (GameRun game = new GameRun(gameDir, "--size", "480x270")) {
            ConfigUi ui = ConfigUi.open(game, true);
            for (String page : new String[] {"raritiesNavY", "itemsNavY"}) {
                ui.nav(page);
                game.send("scroll " + (ui.at("contentX") + 20) + " " + (ui.at("pageListTop") + 20) + " -10", "tick 30");
                ui.tile(0, true);
                ui.tile(1, true);
            }
            // Unchanged counts (six rarities, seven rules) show that neither the four clicks on
            // tiles 0 and 1 nor the page switches deleted anything.
            assertEquals(6, names(ui).size());
            assertEquals(7, ui.json("items.json").getAsJsonArray().size());
        }
    }

    @Test
    void invalidColourKeepsSaveFromWriting() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            String before = game.file("rarities.json");
            ui.nav("raritiesNavY");
            ui.tile(0, false);
            // "#12" is too short to be a colour, so the file stays unchanged and the editor stays
            // open.
            ui.fill(EDITOR_HEIGHT, 90, "#12");
            ui.footer(SAVE);
            assertEquals(before, game.file("rarities.json"));
            assertNotNull(ui.field("editingRarityName"));
        }
    }

    @Test
    void itemsOfADeletedRarityMoveToAnotherRarity() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("raritiesNavY");
            // Removing tile 0 (MYSTIC) leaves five rarities, and every rule must name one of them.
            ui.tile(0, true);
            List<String> rarities = names(ui);
            assertEquals(5, rarities.size());
            int moved = 0;
            for (JsonElement item : ui.json("items.json").getAsJsonArray()) {
                String rarity = item.getAsJsonObject().get("Rarity").getAsString();
                assertTrue(rarities.contains(rarity), rarity);
                moved += item.toString().contains("SHARPNESS 5") || item.toString().contains("PROTECTION 4") ? 1 : 0;
            }
            assertEquals(7, ui.json("items.json").getAsJsonArray().size());
            // The two rules whose text holds SHARPNESS 5 or PROTECTION 4 are kept rather than
            // dropped, so all seven remain.
            assertEquals(2, moved);
        }
    }
}
