/*
 * Runs the game to check that hotbar and offhand slots are drawn in their rarity colours, that
 * switching the hotbar setting off removes them, and that it stays off after a restart.
 */
package evrevel.rarity;

import static evrevel.rarity.Pixels.assertNear;
import static evrevel.rarity.Pixels.hotbarSlot;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotbarTest {
    /**
     * Slot 0 gets an enchanted sword, slot 1 a stick with no rule, and slot 40, which is checked
     * below as the offhand, a plain sword.
     */
    private static final String[] ITEMS = {"join", "give 0 diamond_sword ench=sharpness:5,unbreaking:3", "give 1 stick",
            "give 40 diamond_sword", "tick"};

    @TempDir
    Path gameDir;

    @Test
    void hotbarAndOffhandShowRaritiesUntilSwitchedOffAlsoAfterRestart() throws Exception {
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send(ITEMS);
            assertNear(Pixels.MYSTIC, hotbarSlot(game, 0), "hotbar 0");
            assertNear(Pixels.HOTBAR_SLOT, hotbarSlot(game, 1), "stick in hotbar 1");
            // The plain sword is COMMON.
            assertNear(Pixels.COMMON, hotbarSlot(game, -1), "offhand");
            game.send("chat /td-rarity", "tick");
            game.click(GameRun.get(GameRun.get(game.screen(), "layout"), "hotbarButton"));
            game.send("key 256", "tick");
            assertNear(Pixels.HOTBAR_SLOT, hotbarSlot(game, 0), "hotbar switched off");
        }
        try (GameRun game = new GameRun(gameDir)) {
            game.settle();
            game.send(ITEMS);
            assertNear(Pixels.HOTBAR_SLOT, hotbarSlot(game, 0), "hotbar off after restart");
            // The hotbar setting covers the offhand too.
            assertNear(Pixels.HOTBAR_SLOT, hotbarSlot(game, -1), "offhand off after restart");
        }
    }
}
