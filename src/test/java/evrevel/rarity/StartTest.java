package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    /** The loader finds the mod through fabric.mod.json, applies its mixins and starts it. */
    @Test
    void startWritesTheDefaultRaritiesAndItems() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            var rarities = JsonParser.parseString(game.file("rarities.json")).getAsJsonObject().getAsJsonArray("Rarities");
            assertEquals(6, rarities.size());
            assertEquals("MYSTIC", rarities.get(0).getAsJsonObject().get("Name").getAsString());
            assertEquals("COMMON", rarities.get(5).getAsJsonObject().get("Name").getAsString());
            assertEquals(7, JsonParser.parseString(game.file("items.json")).getAsJsonArray().size());
            // The compareTo mixin is applied: the open key sorts before the quick-add key.
            String controls = game.send("controls");
            assertTrue(controls.indexOf("key.evrevel") < 0 && controls.indexOf("Open config") < controls.indexOf("Add hovered"), controls);
        }
    }
}
