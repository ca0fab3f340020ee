/*
 * Checks that the config screen opened from the mod menu keeps, in its parent field, the exact
 * screen it came from. The test also checks that it returns to that same instance, both by Escape
 * (256) from the title screen and by its Close button from the inventory.
 */
package evrevel.rarity;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModMenuTest {
    @TempDir
    Path gameDir;

    @Test
    void factoryScreenReturnsToItsParentOnEscapeOrClose() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            Object title = game.screen();
            assertTrue(game.send("modmenu", "tick").contains("[screen] RarityConfigScreen"));
            // parent is read by reflection, so renaming that field breaks this check.
            assertSame(title, GameRun.get(game.screen(), "parent"));
            assertTrue(game.send("key 256").contains("[screen] TitleScreen"));
            assertSame(title, game.screen());
            game.send("join", "inventory");
            Object inventory = game.screen();
            game.send("modmenu", "tick");
            assertTrue(game.clickButton("Close").contains("[screen] InventoryScreen"));
            assertSame(inventory, game.screen());
        }
    }
}
