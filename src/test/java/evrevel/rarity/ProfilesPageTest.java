/*
 * Works the profiles page through ConfigUi clicks. The first test saves a profile named mine and
 * overwrites it, then restores and deletes it. It checks each file copy, the toast titles and the
 * item and config changes. The second test deletes a rarity and an item rule, then restores the
 * DEFAULT row and expects the default rules back. Click positions are computed from layout fields
 * read off the screen, so these helpers must follow any change to that layout.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfilesPageTest {
    @TempDir
    Path gameDir;

    private static void save(ConfigUi ui) throws Exception {
        int saveWidth = ui.at("profileSaveWidth");
        // The input is at least 80 px wide; with contentWidth 300 and saveWidth 60 it ends at
        // contentX + max(80, 230) = contentX + 230, and the click lands at contentX + 270, the
        // middle of the save button.
        int inputRight = ui.at("contentX") + Math.max(80, ui.at("contentWidth") - saveWidth - 10);
        ui.click(inputRight + 10 + saveWidth / 2, ui.at("profileInputY") + 8);
    }

    /** Clicks the restore (or delete) action of the row-th profile row. */
    private static void row(ConfigUi ui, int row, boolean delete) throws Exception {
        // Restore sits 48 px from the content's right edge and delete 21 px to its right; rows are
        // 21 px apart from 8 px under the divider, so row 1 is clicked at searchDividerY + 37.
        int restoreX = ui.at("contentX") + ui.at("contentWidth") - 48;
        ui.click(restoreX + (delete ? 21 : 0) + 7, ui.at("searchDividerY") + 8 + row * 21 + 8);
    }

    private static int items(ConfigUi ui) throws Exception {
        return ui.json("items.json").getAsJsonArray().size();
    }

    @Test
    void saveOverwriteRestoreAndDeleteAProfile() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            Path profile = game.configDir.resolve("saved-configs/mine");
            ui.nav("profilesNavY");
            ui.click(ui.at("contentX") + 20, ui.at("profileInputY") + 9);
            game.send("type mine", "tick");
            save(ui);
            // The saved profile must be a byte-for-byte copy of each live file.
            for (String file : new String[] {"config.json", "rarities.json", "items.json"}) {
                assertEquals(game.file(file), Files.readString(profile.resolve(file)), file);
            }
            assertEquals("Profile saved", ui.field("toastTitle"));

            ui.nav("itemsNavY");
            // With the true flag, tile removes the first rule, so the seven defaults drop to six
            // before the overwrite.
            ui.tile(0, true);
            ui.nav("profilesNavY");
            save(ui);
            assertEquals("Profile replaced", ui.field("toastTitle"));
            assertEquals(game.file("items.json"), Files.readString(profile.resolve("items.json")));

            // After a second removal five rules remain and the inventory switch goes off;
            // restoring row 1 (mine, below DEFAULT) must bring back six rules and Inventory true.
            ui.nav("itemsNavY");
            ui.tile(0, true);
            assertEquals(5, items(ui));
            ui.nav("configNavY");
            ui.press("inventoryButton");
            assertTrue(game.file("config.json").contains("\"Inventory\": false"));
            ui.nav("profilesNavY");
            row(ui, 1, false);
            // The restore is waited on before files are read.
            game.settle();
            assertEquals(6, items(ui));
            assertTrue(game.file("config.json").contains("\"Inventory\": true"));
            assertEquals("Profile loaded", ui.field("toastTitle"));

            // Deleting the row removes the folder and leaves only DEFAULT listed.
            row(ui, 1, true);
            assertFalse(Files.exists(profile));
            assertEquals(List.of("DEFAULT"), ui.invoke("configEntries"));
        }
    }

    @Test
    void defaultPresetRestoresTheDefaultRules() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            ConfigUi ui = ConfigUi.open(game, true);
            ui.nav("raritiesNavY");
            ui.tile(0, true);
            ui.nav("itemsNavY");
            ui.tile(0, true);
            // With MYSTIC and one rule removed, restoring row 0 (DEFAULT) must give back MYSTIC,
            // seven rules and six cached rarities.
            assertFalse(game.file("rarities.json").contains("MYSTIC"));
            assertEquals(6, items(ui));
            ui.nav("profilesNavY");
            row(ui, 0, false);
            game.settle();
            assertTrue(game.file("rarities.json").contains("MYSTIC"));
            assertEquals(7, items(ui));
            assertEquals(6, ((Map<?, ?>) ui.field("rarityCache")).size());
        }
    }
}
