/*
 * Runs a scripted game client through GameRun to test the mod's two key bindings. The first test
 * binds the open key to code 82 and checks that the config screen opens only once over two presses
 * and that the controls list shows both entries. It then restarts on the same game folder to check
 * that the binding was kept. The second test hovers a stone, closes the inventory and binds
 * quick-add to code 83. It then checks that items.json gains exactly one COMMON stone rule and
 * that the slot edge takes the COMMON colour.
 */
package evrevel.rarity;

import static evrevel.rarity.Pixels.assertNear;
import static evrevel.rarity.Pixels.inventorySlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyMappingTest {
    @TempDir
    Path gameDir;

    @Test
    void boundOpenKeyOpensTheScreenOnceAndBothKeysAreListed() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            String opened = game.send("join", "bind key.evrevel.rarity.open_gui 82", "key 82", "key 82", "tick");
            // The limit -1 keeps a trailing empty piece, so the count of pieces minus one is the
            // number of screen lines even when the last line ends the output: "x[screen]
            // RarityConfigScreen" gives 2 pieces, so 1.
            assertEquals(1, opened.split("\\[screen] RarityConfigScreen", -1).length - 1, opened);
            String controls = game.send("tick", "controls");
            int open = controls.indexOf("[key] TD-Rarity | Open config screen | 82");
            int add = controls.indexOf("[key] TD-Rarity | Add hovered item | -1");
            // Three pieces means the label "TD-Rarity |" occurs exactly twice; neither entry line
            // ends with it, so no trailing piece is dropped.
            assertTrue(open >= 0 && open < add && controls.split("TD-Rarity \\|").length == 3, controls);
        }
        // A fresh run on the same folder only opens the screen if the code-82 binding was saved.
        try (GameRun restarted = new GameRun(gameDir)) {
            restarted.settle();
            String opened = restarted.send("join", "key 82", "tick");
            assertTrue(opened.contains("[screen] RarityConfigScreen"), opened);
        }
    }

    @Test
    void quickAddKeyAddsTheLastHoveredItemOnceWithTheLowestRarity() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send("join", "give 9 stone", "inventory", "tick");
            assertNear(Pixels.SLOT, inventorySlot(game, 0), "stone without a rule");
            // leftPos + 16 and topPos + 26 are 8 px right of and below the top-left corner that
            // Pixels.inventorySlot probes for k = 0, so the pointer lands inside slot 9.
            int x = (int) GameRun.get(game.screen(), "leftPos") + 16;
            int y = (int) GameRun.get(game.screen(), "topPos") + 26;
            // Escape (256) closes the inventory before code 83 is pressed, so the item added is
            // the one hovered last, not one under the pointer now.
            game.send("move " + x + " " + y, "tick", "key 256", "bind key.evrevel.rarity.quick_add_hovered_item 83", "key 83", "tick");
            JsonArray items = JsonParser.parseString(game.file("items.json")).getAsJsonArray();
            // Eight is the seven default rules plus the new stone rule.
            assertEquals(8, items.size(), game.file("items.json"));
            JsonObject added = items.asList().stream().map(e -> e.getAsJsonObject())
                    .filter(rule -> rule.get("Material").getAsString().equals("minecraft:stone")).findFirst().orElseThrow();
            assertEquals("COMMON", added.get("Rarity").getAsString());
            // A second press must not add a duplicate rule.
            game.send("key 83", "tick");
            assertEquals(8, JsonParser.parseString(game.file("items.json")).getAsJsonArray().size());
            // The pointer is moved to 0 0, away from the probed slot, before the frame is read.
            game.send("inventory", "move 0 0", "tick");
            assertNear(Pixels.COMMON, inventorySlot(game, 0), "stone after quick-add");
        }
    }
}
