/*
 * Starts a full game, gives items into main-inventory slots 9 to 13 and opens the inventory. It
 * then compares each slot's edge pixel, read by Pixels.inventorySlot for slot 9 + k, with the
 * rarity colours. The tests cover the default rules, a custom items.json with name and model-data
 * rules, and the Inventory switch set from the screen or from config.json before start.
 */
package evrevel.rarity;

import static evrevel.rarity.Pixels.assertNear;
import static evrevel.rarity.Pixels.inventorySlot;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlotColourTest {
    @TempDir
    Path gameDir;

    @Test
    void defaultRulesMatchMaterialAndEnchantmentLevelsUntilSwitchedOffInTheScreen() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send("join", "give 9 diamond_sword ench=sharpness:5,unbreaking:3", "give 10 diamond_sword ench=unbreaking:3,sharpness:4",
                    "give 11 diamond_sword ench=sharpness:5", "give 12 stick", "inventory", "tick");
            // Slot 9 holds sharpness 5 with unbreaking 3 and shows MYSTIC. Slot 10 lists
            // unbreaking first and holds sharpness 4, giving LEGENDARY. Sharpness 5 alone meets
            // only the plain sword rule (COMMON), and the stick has no rule, so its slot stays
            // grey.
            assertNear(Pixels.MYSTIC, inventorySlot(game, 0), "sharpness 5 + unbreaking 3");
            assertNear(Pixels.LEGENDARY, inventorySlot(game, 1), "sharpness 4 + unbreaking 3");
            assertNear(Pixels.COMMON, inventorySlot(game, 2), "plain diamond sword rule");
            assertNear(Pixels.SLOT, inventorySlot(game, 3), "stick");
            game.send("modmenu", "tick");
            // The button is found by reflection through the screen's layout field; Escape then
            // closes the config screen, and the switch must be saved as Inventory false.
            game.click(GameRun.get(GameRun.get(game.screen(), "layout"), "inventoryButton"));
            game.send("key 256", "tick");
            assertNear(Pixels.SLOT, inventorySlot(game, 0), "inventory switched off");
            assertFalse(JsonParser.parseString(game.file("config.json")).getAsJsonObject()
                    .getAsJsonObject("Rarity").get("Inventory").getAsBoolean());
        }
    }

    @Test
    void nameFragmentAndModelDataRulesMatchWithTheHighestPriorityFirst() throws Exception {
        Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
        // Only items.json is written, so the rarities come from the defaults and these three rules
        // are the only ones for stone and diamond.
        Files.writeString(gameDir.resolve("config/TD-Rarity/items.json"), """
                [{"Rarity":"COMMON","Material":"stone"},{"Rarity":"EPIC","Material":"stone","Name":"Gem"},
                 {"Rarity":"RARE","Material":"minecraft:diamond","CustomModelData":7}]""");
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send("join", "give 9 stone", "give 10 stone name=Shiny Gem", "give 11 diamond cmd=7", "give 12 diamond cmd=8",
                    "give 13 diamond", "inventory", "tick");
            assertNear(Pixels.COMMON, inventorySlot(game, 0), "stone");
            // EPIC shows although the plain COMMON stone rule matches too.
            assertNear(Pixels.EPIC, inventorySlot(game, 1), "stone named Shiny Gem");
            assertNear(Pixels.RARE, inventorySlot(game, 2), "diamond cmd 7");
            // The diamond rule needs model data 7, so cmd 8 and a plain diamond stay grey.
            assertNear(Pixels.SLOT, inventorySlot(game, 3), "diamond cmd 8");
            assertNear(Pixels.SLOT, inventorySlot(game, 4), "diamond");
        }
    }

    @Test
    void inventorySwitchOffInConfigFileHidesGradientsFromTheStart() throws Exception {
        Files.createDirectories(gameDir.resolve("config/TD-Rarity"));
        // The switch is read at start, so the sword that shows MYSTIC in the first test gets no
        // colour here.
        Files.writeString(gameDir.resolve("config/TD-Rarity/config.json"),
                "{\"Rarity\":{\"Inventory\":false,\"Hotbar\":true},\"Panel\":{}}");
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send("join", "give 9 diamond_sword ench=sharpness:5,unbreaking:3", "inventory", "tick");
            assertNear(Pixels.SLOT, inventorySlot(game, 0), "inventory switched off");
        }
    }
}
