/*
 * Runs the game and checks the /td-rarity command: the bare command opens the config screen one
 * tick later, and reload rereads the edited rule files and repaints the slots.
 */
package evrevel.rarity;

import static evrevel.rarity.Pixels.assertNear;
import static evrevel.rarity.Pixels.inventorySlot;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    Path gameDir;

    @Test
    void commandOpensTheConfigScreenOnTheNextTick() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send("join");
            // The chat line alone prints no screen line; the screen change waits for the following
            // tick.
            assertFalse(game.send("chat /td-rarity").contains("[screen]"));
            assertTrue(game.send("tick").contains("[screen] RarityConfigScreen"));
        }
    }

    @Test
    void reloadRereadsEditedRuleFilesAndReports() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send("join", "give 9 diamond_sword ench=sharpness:5,unbreaking:3", "give 10 stick", "inventory", "tick");
            assertNear(Pixels.MYSTIC, inventorySlot(game, 0), "sword before reload");
            assertNear(Pixels.SLOT, inventorySlot(game, 1), "stick before reload");
            // The new files define only MYSTIC, green then blue, and one rule that makes stick
            // MYSTIC, so no rule is left for the sword.
            Files.writeString(game.configDir.resolve("rarities.json"),
                    "{\"Rarities\":[{\"Name\":\"MYSTIC\",\"Priority\":60,\"Colors\":[\"#00FF00\",\"#0000FF\"]}]}");
            Files.writeString(game.configDir.resolve("items.json"), "[{\"Rarity\":\"MYSTIC\",\"Material\":\"stick\"}]");
            game.send("chat /td-rarity reload");
            // settle waits for background work and two ticks before the test looks for the chat
            // confirmation.
            assertTrue(game.settle().contains("[chat] TD-Rarity config reloaded."), game.output());
            assertNear(Pixels.SLOT, inventorySlot(game, 0), "sword after reload");
            // The stick takes the first colour, 0x00FF00.
            assertNear(0x00FF00, inventorySlot(game, 1), "stick after reload");
        }
    }
}
